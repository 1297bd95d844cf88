package com.belbeza.lucid.mobile.core.model;

import com.belbeza.lucid.mobile.app.database.dao.FeatureDaoImpl;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A key feature: type 1 has states, 2 is numeric, 3 groups other features (its group id names
 * the grouping feature it sits in).
 */
@DatabaseTable(tableName = "feature", daoClass = FeatureDaoImpl.class)
public class Feature extends Item {

    @DatabaseField(columnName = "feature_type")
    private byte featureType;

    public Feature() {
        super(ItemType.FEATURE);
    }

    public byte getFeatureType() {
        return featureType;
    }
}
