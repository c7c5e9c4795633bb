package com.welribex.framework.dao;

/**
 * The write a snapshot records; getType() is the value stored as its "operation".
 */
public enum OperationType {
    CREATE("create"), UPDATE("update"), DELETE("delete");

    private final String type;

    OperationType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
