package com.belbeza.lucid.mobile.app.database.dao;

import com.belbeza.lucid.mobile.core.model.State;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

/**
 * Reads the key's states.
 */
public class StateDaoImpl extends LucidDaoImpl<State> {

    public StateDaoImpl(ConnectionSource connectionSource, Class<State> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    public List<Integer> getStateIds() throws SQLException {
        return queryIds("SELECT id FROM state ORDER BY id");
    }

    public List<Integer> getStateIdsForFeature(int featureId) throws SQLException {
        return queryIds("SELECT id FROM state WHERE feature_id = ? ORDER BY id", featureId);
    }

    public int getFeatureId(int stateId) throws SQLException {
        return (int) queryValue("SELECT feature_id FROM state WHERE id = ?", stateId);
    }
}
