package com.belbeza.lucid.mobile.app.database.dao;

import com.belbeza.lucid.mobile.core.model.DependencyScore;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;
import java.util.Set;

/**
 * Reads the dependencies of features on states (dependency_type 1 negative, 2 positive).
 */
public class DependencyScoreDaoImpl extends LucidDaoImpl<DependencyScore> {

    public DependencyScoreDaoImpl(ConnectionSource connectionSource, Class<DependencyScore> dataClass)
            throws SQLException {
        super(connectionSource, dataClass);
    }

    public List<DependencyScore> getByStateIds(Set<Integer> stateIds, byte dependencyType) throws SQLException {
        return queryObjects("SELECT feature_id FROM dependency_score WHERE dependency_type = ? AND state_id IN "
                + in(stateIds) + " ORDER BY id", dependencyType, stateIds);
    }

    public long countByStateId(int stateId, byte dependencyType) throws SQLException {
        return queryValue("SELECT COUNT(*) FROM dependency_score WHERE state_id = ? AND dependency_type = ?",
                stateId, dependencyType);
    }

    public List<Integer> getFeatureIds(int stateId, byte dependencyType) throws SQLException {
        return queryIds("SELECT feature_id FROM dependency_score WHERE state_id = ? AND dependency_type = ?"
                + " ORDER BY feature_id", stateId, dependencyType);
    }
}
