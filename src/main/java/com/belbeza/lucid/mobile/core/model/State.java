package com.belbeza.lucid.mobile.core.model;

import com.belbeza.lucid.mobile.app.database.dao.StateDaoImpl;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A state of a feature (its feature id).
 */
@DatabaseTable(tableName = "state", daoClass = StateDaoImpl.class)
public class State extends Item {

    public State() {
        super(ItemType.STATE);
    }
}
