package com.belbeza.lucid.mobile.app.database.dao;

import com.belbeza.lucid.mobile.core.model.ScopingScore;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

/**
 * Reads which entities scope out which features.
 */
public class ScopingScoreDaoImpl extends LucidDaoImpl<ScopingScore> {

    public ScopingScoreDaoImpl(ConnectionSource connectionSource, Class<ScopingScore> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    /**
     * @return the features that some entity scopes out
     */
    public List<Integer> getScopedFeatureIds() throws SQLException {
        return queryIds("SELECT DISTINCT feature_id FROM scoping_score ORDER BY feature_id");
    }

    /**
     * @return the entities that the feature does not apply to
     */
    public List<Integer> getNotScopedEntityIds(int featureId) throws SQLException {
        return queryIds("SELECT entity_id FROM scoping_score WHERE feature_id = ? ORDER BY entity_id", featureId);
    }
}
