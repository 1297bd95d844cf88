package com.belbeza.lucid.mobile.app.database.dao;

import com.belbeza.lucid.mobile.core.model.NumericScore;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;
import java.util.Set;

/**
 * Reads the entities' scores for numeric features.
 */
public class NumericScoreDaoImpl extends LucidDaoImpl<NumericScore> {

    private static final String COLUMNS =
            "SELECT entity_id, value, normal_min, normal_max, outside_min, outside_max FROM numeric_score";

    public NumericScoreDaoImpl(ConnectionSource connectionSource, Class<NumericScore> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    public List<NumericScore> getScores(int featureId, int entityId) throws SQLException {
        return queryObjects(COLUMNS + " WHERE feature_id = ? AND entity_id = ? ORDER BY id", featureId, entityId);
    }

    public List<NumericScore> getScores(int featureId, Set<Integer> entityIds) throws SQLException {
        return queryObjects(COLUMNS + " WHERE feature_id = ? AND entity_id IN " + in(entityIds) + " ORDER BY id",
                featureId, entityIds);
    }

    public List<Integer> getEntityIdsByFeatureId(int featureId) throws SQLException {
        return queryIds("SELECT DISTINCT entity_id FROM numeric_score WHERE feature_id = ? ORDER BY entity_id",
                featureId);
    }
}
