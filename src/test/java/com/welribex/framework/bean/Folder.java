/*
 * A named tree node for the DAO tests; the varargs constructor adds each child in argument order
 * through addChildNode with position -1, so a whole tree is built in one expression.
 */
package com.welribex.framework.bean;

public class Folder extends Node<Folder> {
    private static final long serialVersionUID = 1L;

    private String name;

    public Folder() {
    }

    public Folder(String name, Folder... children) {
        this.name = name;
        for (Folder child : children) {
            addChildNode(child, -1);
        }
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
