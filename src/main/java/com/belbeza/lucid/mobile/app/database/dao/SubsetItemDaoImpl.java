package com.belbeza.lucid.mobile.app.database.dao;

import com.belbeza.lucid.mobile.core.model.SubsetItem;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

/**
 * Reads which items each subset holds.
 */
public class SubsetItemDaoImpl extends LucidDaoImpl<SubsetItem> {

    public SubsetItemDaoImpl(ConnectionSource connectionSource, Class<SubsetItem> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    public List<Integer> getItemIds(int subsetId) throws SQLException {
        return queryIds("SELECT item_id FROM subset_items WHERE subset_id = ? ORDER BY item_id", subsetId);
    }
}
