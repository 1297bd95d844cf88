package com.belbeza.lucid.mobile.app.database.dao;

import com.belbeza.lucid.mobile.core.model.Feature;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

/**
 * Reads the key's features (feature_type 1 state, 2 numeric, 3 grouping; group_id).
 */
public class FeatureDaoImpl extends LucidDaoImpl<Feature> {

    public FeatureDaoImpl(ConnectionSource connectionSource, Class<Feature> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    public List<Integer> getFeatureIds() throws SQLException {
        return queryIds("SELECT id FROM feature ORDER BY id");
    }

    public List<Integer> getFeatureIdsByType(byte featureType) throws SQLException {
        return queryIds("SELECT id FROM feature WHERE feature_type = ? ORDER BY id", featureType);
    }

    /**
     * @return the features that can be scored: state and numeric features
     */
    public List<Integer> getBestFeatureIds() throws SQLException {
        return queryIds("SELECT id FROM feature WHERE feature_type IN (?, ?) ORDER BY id", 1, 2);
    }

    public byte getFeatureType(int featureId) throws SQLException {
        return (byte) queryValue("SELECT feature_type FROM feature WHERE id = ?", featureId);
    }

    /**
     * @return the grouping feature that holds the feature, 0 at the top
     */
    public int getGroupId(int featureId) throws SQLException {
        return (int) queryValue("SELECT group_id FROM feature WHERE id = ?", featureId);
    }

    public List<Integer> getFeatureIdsByGroupId(int groupId) throws SQLException {
        return queryIds("SELECT id FROM feature WHERE group_id = ? ORDER BY id", groupId);
    }
}
