package com.belbeza.lucid.mobile.core.model;

import com.belbeza.lucid.mobile.app.database.dao.ScopingScoreDaoImpl;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A row (feature_id, entity_id) of an entity that scopes out a feature: the feature does not
 * apply to it. Only read through {@link ScopingScoreDaoImpl}.
 */
@DatabaseTable(tableName = "scoping_score", daoClass = ScopingScoreDaoImpl.class)
public class ScopingScore extends Model {
}
