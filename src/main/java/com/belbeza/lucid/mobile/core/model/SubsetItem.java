package com.belbeza.lucid.mobile.core.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.belbeza.lucid.mobile.app.database.dao.SubsetItemDaoImpl;

/**
 * A junction class between the subset and item tables.
 */
@DatabaseTable(tableName = "subset_items", daoClass = SubsetItemDaoImpl.class)
public class SubsetItem extends Model {

    /**
     * The database field name of the subset id.
     */
    public static final String SUBSET_ID_FIELD = "subset_id";
    /**
     * The database field name of the item id.
     */
    public static final String ITEM_ID_FIELD = "item_id";

    /**
     * Boxed Integer so an unset id stays null rather than 0; toString then prints "null".
     */
    @DatabaseField(columnName = SUBSET_ID_FIELD)
    private Integer subsetId;

    @DatabaseField(columnName = ITEM_ID_FIELD)
    private Integer itemId;

    /**
     * Gets the subset id.
     *
     * @return The subset id
     */
    public Integer getSubsetId() {
        // Id of the subset side of the link; together with the item id it forms one subset-to-item
        // row.
        return subsetId;
    }

    /**
     * Sets the subset id.
     *
     * @param subsetId The subset id to set
     */
    public void setSubsetId(Integer subsetId) {
        this.subsetId = subsetId;
    }

    /**
     * Gets the item id.
     *
     * @return The item id
     */
    public Integer getItemId() {
        return itemId;
    }

    /**
     * Sets the item id.
     *
     * @param itemId The item id to set
     */
    public void setItemId(Integer itemId) {
        // The item id is not checked against any item table here.
        this.itemId = itemId;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();

        builder.append("SubsetItem");
        builder.append("[");
        builder.append("id=").append(getId());
        builder.append(",subsetId=").append(getSubsetId());
        builder.append(",itemId=").append(getItemId());
        builder.append("]");

        return builder.toString();
    }
}
