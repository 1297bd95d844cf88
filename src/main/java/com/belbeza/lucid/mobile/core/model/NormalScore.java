package com.belbeza.lucid.mobile.core.model;

import com.belbeza.lucid.mobile.app.database.dao.NormalScoreDaoImpl;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * The score of an entity for a state (state_id): 1 normal, 2 outside, 4 uncertain, 8 missing, 16 none.
 */
@DatabaseTable(tableName = "normal_score", daoClass = NormalScoreDaoImpl.class)
public class NormalScore extends Model {

    @DatabaseField(columnName = "entity_id")
    private int entityId;

    @DatabaseField(columnName = "value")
    private byte value;

    public int getEntityId() {
        return entityId;
    }

    public byte getValue() {
        return value;
    }
}
