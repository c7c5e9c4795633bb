/*
 * A test entity for the data layer whose fields cover a string id marked with javax.persistence
 * Id, plain strings and an int, a nested bean, a list, a set and a map, and an int array, each
 * reached through a plain getter and setter. Two index declarations sit on it: a compound index
 * named by_group_age at class level and a single-field index on name. The four-argument
 * constructor is the only code that builds a nested Address; the no-argument one leaves every
 * field at its default.
 */
package com.welribex.framework.dao.mongo;

import com.welribex.framework.annotation.Index;
import com.welribex.framework.annotation.Indexes;
import com.welribex.framework.bean.DomainObject;

import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.persistence.Id;

/**
 * Compound index over group then age, where asc = false marks age as descending while group gives
 * no direction of its own.
 */
@Indexes(@Index(name = "by_group_age", fields = { @Index.Field(key = "group"), @Index.Field(key = "age", asc = false) }))
public class Person implements DomainObject {
    private static final long serialVersionUID = 1L;

    public enum Color {
        RED, GREEN
    }

    // Nested bean with one city property, stored inside Person through the address field.
    public static class Address {
        private String city;

        public String getCity() {
            return city;
        }

        public void setCity(String city) {
            this.city = city;
        }
    }

    @Id
    private String id;
    private String group;
    // Field-level index with no explicit name, unlike the named compound index on the class.
    @Index
    private String name;
    private int age;
    private Address address;
    private List<Color> colors;
    private Map<String, Object> props;
    private Set<Color> shades;
    private int[] scores;

    public Person() {
    }

    // Always creates a fresh Address and sets its city, even when city is null, so address is
    // never null after this constructor; id, colors, props, shades and scores stay null.
    public Person(String group, String name, int age, String city) {
        this.group = group;
        this.name = name;
        this.age = age;
        this.address = new Address();
        this.address.setCity(city);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getGroup() {
        return group;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public Address getAddress() {
        return address;
    }

    public void setAddress(Address address) {
        this.address = address;
    }

    public List<Color> getColors() {
        return colors;
    }

    public void setColors(List<Color> colors) {
        this.colors = colors;
    }

    public Map<String, Object> getProps() {
        return props;
    }

    public void setProps(Map<String, Object> props) {
        this.props = props;
    }

    public Set<Color> getShades() {
        return shades;
    }

    public void setShades(Set<Color> shades) {
        this.shades = shades;
    }

    public int[] getScores() {
        return scores;
    }

    public void setScores(int[] scores) {
        this.scores = scores;
    }
}
