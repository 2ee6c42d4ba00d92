// Stand-in fork of greenDAO 1.3.7's AbstractDaoMaster: configs are kept per DAO class and per table name (registerDaoClass(Class, String)).
package de.greenrobot.dao;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.HashMap;
import java.util.Map;

public abstract class AbstractDaoMaster {
    protected final SQLiteDatabase db;
    protected final int schemaVersion;
    protected final Map<Class<? extends AbstractDao<?, ?>>, Map<String, DaoConfig>> daoConfigMap;

    public AbstractDaoMaster(SQLiteDatabase db, int schemaVersion) {
        this.db = db;
        this.schemaVersion = schemaVersion;
        daoConfigMap = new HashMap<Class<? extends AbstractDao<?, ?>>, Map<String, DaoConfig>>();
    }

    protected void registerDaoClass(Class<? extends AbstractDao<?, ?>> daoClass, String tablename) {
        Map<String, DaoConfig> tables = daoConfigMap.get(daoClass);
        if (tables == null) {
            tables = new HashMap<String, DaoConfig>();
            daoConfigMap.put(daoClass, tables);
        }
        tables.put(tablename, new DaoConfig(db, daoClass, tablename));
    }

    public int getSchemaVersion() {
        return schemaVersion;
    }

    public SQLiteDatabase getDatabase() {
        return db;
    }

    public abstract AbstractDaoSession newSession(String tablename);

    public abstract AbstractDaoSession newSession(IdentityScopeType type, String tablename);
}
