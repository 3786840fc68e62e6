package com.fenvolia.common.entities;

/**
 * A row of an AutoDbHelper table: its text id, its name and the key it is found by.
 */
public abstract class BaseEntity {
    public abstract String getId();

    public abstract void setId(String id);

    public abstract String getName();

    public abstract void setName(String name);

    public abstract Object getKey();
}
