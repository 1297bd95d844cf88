/*
 * Maps a numeric_score row through ORMLite annotations: the entity, a score code, and two ranges,
 * normal and outside. Each range is kept as a min column and a max column, all exposed through
 * getters only.
 */
package com.belbeza.lucid.mobile.core.model;

import com.belbeza.lucid.mobile.app.database.dao.NumericScoreDaoImpl;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * The score of an entity for a numeric feature (feature_id): its code (as for normal scores) with its normal
 * and outside ranges.
 */
@DatabaseTable(tableName = "numeric_score", daoClass = NumericScoreDaoImpl.class)
public class NumericScore extends Model {

    /**
     * There are no setters; ORMLite fills these fields by reflection when it reads a row.
     */
    @DatabaseField(columnName = "entity_id")
    private int entityId;

    @DatabaseField(columnName = "value")
    private byte value;

    /**
     * Each range is a min and max pair, the form NumericScoreUtils.compareInput takes. With a
     * normal range of 10 to 20, an input of 15 overlaps it, and so does the range 18-25.
     */
    @DatabaseField(columnName = "normal_min")
    private double normalMin;

    @DatabaseField(columnName = "normal_max")
    private double normalMax;

    @DatabaseField(columnName = "outside_min")
    private double outsideMin;

    @DatabaseField(columnName = "outside_max")
    private double outsideMax;

    public int getEntityId() {
        return entityId;
    }

    public byte getValue() {
        return value;
    }

    public double getNormalMin() {
        return normalMin;
    }

    public double getNormalMax() {
        return normalMax;
    }

    public double getOutsideMin() {
        return outsideMin;
    }

    public double getOutsideMax() {
        return outsideMax;
    }
}
