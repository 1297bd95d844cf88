package com.belbeza.lucid.mobile.app.database.dao;

import com.belbeza.lucid.mobile.core.model.Entity;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

/**
 * Reads the key's entities (entity_type 1 entity, 2 grouping; parent_id; fact_sheet_path).
 */
public class EntityDaoImpl extends LucidDaoImpl<Entity> {

    public EntityDaoImpl(ConnectionSource connectionSource, Class<Entity> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    public List<Integer> getEntityIds() throws SQLException {
        return queryIds("SELECT id FROM entity ORDER BY id");
    }

    public List<Integer> getEntityIdsByType(byte entityType) throws SQLException {
        return queryIds("SELECT id FROM entity WHERE entity_type = ? ORDER BY id", entityType);
    }

    /**
     * @return the grouping entity that holds the entity, 0 at the top
     */
    public int getParentId(int entityId) throws SQLException {
        return (int) queryValue("SELECT parent_id FROM entity WHERE id = ?", entityId);
    }

    public List<Integer> getEntityIdsByFactSheetPath(String factSheetPath) throws SQLException {
        return queryIds("SELECT id FROM entity WHERE fact_sheet_path = ? ORDER BY id", factSheetPath);
    }
}
