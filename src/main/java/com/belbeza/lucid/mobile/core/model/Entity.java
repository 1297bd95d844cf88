package com.belbeza.lucid.mobile.core.model;

import com.belbeza.lucid.mobile.app.database.dao.EntityDaoImpl;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A key entity: type 1 is identified, 2 groups other entities (its parent id names the grouping
 * entity). Its fact sheet path is relative to the fact sheet text path.
 */
@DatabaseTable(tableName = "entity", daoClass = EntityDaoImpl.class)
public class Entity extends Item {

    @DatabaseField(columnName = "fact_sheet_path")
    private String factSheetPath;

    public Entity() {
        super(ItemType.ENTITY);
    }

    public String getFactSheetPath() {
        return factSheetPath;
    }
}
