package com.belbeza.lucid.mobile.app.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.belbeza.lucid.mobile.app.database.dao.DependencyScoreDaoImpl;
import com.belbeza.lucid.mobile.app.database.dao.EntityDaoImpl;
import com.belbeza.lucid.mobile.app.database.dao.FeatureDaoImpl;
import com.belbeza.lucid.mobile.app.database.dao.NormalScoreDaoImpl;
import com.belbeza.lucid.mobile.app.database.dao.NumericScoreDaoImpl;
import com.belbeza.lucid.mobile.app.database.dao.ScopingScoreDaoImpl;
import com.belbeza.lucid.mobile.app.database.dao.StateDaoImpl;
import com.belbeza.lucid.mobile.app.database.dao.SubsetDaoImpl;
import com.belbeza.lucid.mobile.app.database.dao.SubsetItemDaoImpl;
import com.belbeza.lucid.mobile.app.model.keys.Key;
import com.belbeza.lucid.mobile.core.model.DependencyScore;
import com.belbeza.lucid.mobile.core.model.Entity;
import com.belbeza.lucid.mobile.core.model.Feature;
import com.belbeza.lucid.mobile.core.model.NormalScore;
import com.belbeza.lucid.mobile.core.model.NumericScore;
import com.belbeza.lucid.mobile.core.model.ScopingScore;
import com.belbeza.lucid.mobile.core.model.State;
import com.belbeza.lucid.mobile.core.model.Subset;
import com.belbeza.lucid.mobile.core.model.SubsetItem;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;

import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;
import java.util.Scanner;

/**
 * The database of one key. It is created from the key's SQL script in the assets.
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    private static final int DATABASE_VERSION = 1;

    private final Context mContext;

    private final Key mKey;

    public DatabaseHelper(Context context, Key key) {
        super(context, key.getDatabaseName(), null, DATABASE_VERSION);
        mContext = context;
        mKey = key;
    }

    /**
     * Runs the key's script, one statement per ';'.
     */
    @Override
    public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
        try (InputStream in = mContext.getAssets().open(mKey.getDataPath())) {
            Scanner scanner = new Scanner(in, "UTF-8").useDelimiter(";\\s*");
            while (scanner.hasNext()) {
                db.execSQL(scanner.next());
            }
        } catch (IOException e) {
            throw new IllegalStateException("cannot read key data: " + mKey, e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        // The key data ships with the app at one version.
    }

    public FeatureDaoImpl getFeatureDao() throws SQLException {
        return getDao(Feature.class);
    }

    public StateDaoImpl getStateDao() throws SQLException {
        return getDao(State.class);
    }

    public EntityDaoImpl getEntityDao() throws SQLException {
        return getDao(Entity.class);
    }

    public NormalScoreDaoImpl getNormalScoreDao() throws SQLException {
        return getDao(NormalScore.class);
    }

    public NumericScoreDaoImpl getNumericScoreDao() throws SQLException {
        return getDao(NumericScore.class);
    }

    public DependencyScoreDaoImpl getDependencyScoreDao() throws SQLException {
        return getDao(DependencyScore.class);
    }

    public ScopingScoreDaoImpl getScopingScoreDao() throws SQLException {
        return getDao(ScopingScore.class);
    }

    public SubsetDaoImpl getSubsetDao() throws SQLException {
        return getDao(Subset.class);
    }

    public SubsetItemDaoImpl getSubsetItemDao() throws SQLException {
        return getDao(SubsetItem.class);
    }
}
