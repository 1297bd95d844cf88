package com.belbeza.lucid.mobile.core.model;

import com.belbeza.lucid.mobile.app.database.dao.DependencyScoreDaoImpl;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A dependency of a feature on a state (state_id): dependency_type 1 negative (the state holds
 * the feature back), 2 positive (the feature waits for the state).
 */
@DatabaseTable(tableName = "dependency_score", daoClass = DependencyScoreDaoImpl.class)
public class DependencyScore extends Model {

    @DatabaseField(columnName = "feature_id")
    private int featureId;

    public int getFeatureId() {
        return featureId;
    }
}
