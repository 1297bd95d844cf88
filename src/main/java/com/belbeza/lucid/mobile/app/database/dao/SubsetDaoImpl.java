package com.belbeza.lucid.mobile.app.database.dao;

import com.belbeza.lucid.mobile.core.model.Subset;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

/**
 * Reads the key's subsets (subset_type 1 features, 2 entities).
 */
public class SubsetDaoImpl extends LucidDaoImpl<Subset> {

    public SubsetDaoImpl(ConnectionSource connectionSource, Class<Subset> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    public List<Subset> getSubsets() throws SQLException {
        return queryBuilder().orderBy(Subset.ID_FIELD, true).query();
    }

    /**
     * @return the subset, or null when there is none with that id
     */
    public Subset getSubset(int subsetId) throws SQLException {
        return queryForId(subsetId);
    }
}
