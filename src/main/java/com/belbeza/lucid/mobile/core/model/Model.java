package com.belbeza.lucid.mobile.core.model;

import com.j256.ormlite.field.DatabaseField;

/**
 * A model class with a database id.
 */
public class Model {

    /**
     * The database field name of the id.
     */
    public static final String ID_FIELD = "id";

    @DatabaseField(columnName = ID_FIELD, id = true)
    private int id;

    public int getId() {
        return id;
    }
}
