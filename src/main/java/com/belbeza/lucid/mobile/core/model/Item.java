package com.belbeza.lucid.mobile.core.model;

import com.j256.ormlite.field.DatabaseField;

/**
 * A named key item (feature, state, entity or subset), see {@link ItemType}.
 */
public class Item extends Model {

    /**
     * The database field name of the item name.
     */
    public static final String NAME_FIELD = "name";

    private final byte itemType;

    @DatabaseField(columnName = NAME_FIELD)
    private String name;

    public Item(byte itemType) {
        this.itemType = itemType;
    }

    public byte getItemType() {
        return itemType;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
