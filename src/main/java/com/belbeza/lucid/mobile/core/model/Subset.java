package com.belbeza.lucid.mobile.core.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.belbeza.lucid.mobile.app.database.dao.SubsetDaoImpl;

/**
 * A model class to represent a subset in the Lucid SDK.
 */
@DatabaseTable(tableName = "subset", daoClass = SubsetDaoImpl.class)
public class Subset extends Item {
    /**
     * The database field name of the subset uid.
     */
    public static final String UID_FIELD = "uid";

    /**
     * The database field name of the subset type.
     */
    public static final String SUBSET_TYPE_FIELD = "subset_type";

    /**
     * Column names come from the constants above so queries can refer to them by name.
     */
    @DatabaseField(columnName = UID_FIELD)
    private String uid;

    @DatabaseField(columnName = SUBSET_TYPE_FIELD)
    private byte subsetType;

    /**
     * Instantiates a new subset.
     */
    public Subset() {
        // The item type is always SUBSET. ORMLite needs this no-argument constructor to build rows
        // it reads.
        super(ItemType.SUBSET);
        subsetType = 0;
    }

    /**
     * Instantiates a new subset.
     *
     * @param name The name of the subset
     */
    public Subset(String name) {
        // uid stays null and subsetType stays at its default of 0 until set.
        super(ItemType.SUBSET);
        setName(name);
    }

    /**
     * Gets the uid of the subset.
     *
     * @return The subset uid
     */
    public String getUid() {
        return uid;
    }

    /**
     * Sets the uid of the subset.
     *
     * @param uid The subset uid to set
     */
    public void setUid(String uid) {
        this.uid = uid;
    }

    /**
     * Gets the subset type.
     *
     * @return The subset type
     */
    public byte getSubsetType() {
        return subsetType;
    }

    /**
     * Sets the subset type.
     *
     * @param subsetType The subset type to set
     */
    public void setSubsetType(byte subsetType) {
        this.subsetType = subsetType;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();

        builder.append("Subset");
        builder.append("[");
        builder.append("id=").append(getId());
        builder.append(",uid=").append(getUid());
        builder.append(",name=").append(getName());
        // The type is printed as its raw byte value.
        builder.append(",subsetType=").append(getSubsetType());
        builder.append("]");

        return builder.toString();
    }
}
