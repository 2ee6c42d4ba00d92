// Stand-in fork of greenDAO 1.3.7's AbstractDaoSession: DAOs are registered under their table name, as one DAO class serves many tables.
package de.greenrobot.dao;

import android.database.sqlite.SQLiteDatabase;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

public class AbstractDaoSession {
    private final SQLiteDatabase db;
    private final Map<String, AbstractDao<?, ?>> tableToDao;

    public AbstractDaoSession(SQLiteDatabase db) {
        this.db = db;
        this.tableToDao = new HashMap<String, AbstractDao<?, ?>>();
    }

    protected void registerDao(String tablename, AbstractDao<?, ?> dao) {
        tableToDao.put(tablename, dao);
    }

    public AbstractDao<?, ?> getDao(String tablename) {
        AbstractDao<?, ?> dao = tableToDao.get(tablename);
        if (dao == null) {
            throw new DaoException("No DAO registered for table " + tablename);
        }
        return dao;
    }

    /** Used by the jar's AbstractDao and queries: the DAO whose entity class matches. */
    public AbstractDao<?, ?> getDao(Class<? extends Object> entityClass) {
        for (AbstractDao<?, ?> dao : tableToDao.values()) {
            java.lang.reflect.Type type = dao.getClass().getGenericSuperclass();
            if (type instanceof java.lang.reflect.ParameterizedType
                    && ((java.lang.reflect.ParameterizedType) type).getActualTypeArguments()[0] == entityClass) {
                return dao;
            }
        }
        throw new DaoException("No DAO registered for " + entityClass);
    }

    public void runInTx(Runnable runnable) {
        db.beginTransaction();
        try {
            runnable.run();
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public <V> V callInTx(Callable<V> callable) throws Exception {
        db.beginTransaction();
        try {
            V result = callable.call();
            db.setTransactionSuccessful();
            return result;
        } finally {
            db.endTransaction();
        }
    }

    public SQLiteDatabase getDatabase() {
        return db;
    }
}
