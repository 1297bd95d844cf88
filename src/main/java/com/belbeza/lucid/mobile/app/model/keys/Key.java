package com.belbeza.lucid.mobile.app.model.keys;

/**
 * A key that the player ships: its name and the asset path of the SQL script that holds its data.
 */
public class Key {

    private final String name;

    private final String dataPath;

    public Key(String name, String dataPath) {
        this.name = name;
        this.dataPath = dataPath;
    }

    public String getDataPath() {
        return dataPath;
    }

    /**
     * @return The name of the key's database file
     */
    public String getDatabaseName() {
        return name + ".db";
    }

    @Override
    public String toString() {
        return "Key[name=" + name + ",dataPath=" + dataPath + "]";
    }
}
