/*
 * A serializable domain bean of three string fields, read and written through plain getters and
 * setters; the id field is the primary key found through @Id, and only the title carries a
 * validation rule.
 */
package com.welribex.example;

import com.welribex.framework.bean.DomainObject;

import javax.persistence.Id;

import org.hibernate.validator.constraints.NotBlank;

/**
 * The example's bean: a note with a title that must not be blank.
 */
public class Note implements DomainObject {
	private static final long serialVersionUID = 1L;

	@Id
	private String id;

	/**
	 * NotBlank fails a null, empty or whitespace-only title whenever the bean is validated.
	 */
	@NotBlank
	private String title;

	private String text;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}
}
