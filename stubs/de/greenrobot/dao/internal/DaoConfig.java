// Stand-in fork of greenDAO 1.3.7's DaoConfig (the jar's copy is final): adds a per-table constructor so one DAO class serves many tables.
package de.greenrobot.dao.internal;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.DaoException;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.identityscope.IdentityScope;
import de.greenrobot.dao.identityscope.IdentityScopeLong;
import de.greenrobot.dao.identityscope.IdentityScopeObject;
import de.greenrobot.dao.identityscope.IdentityScopeType;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

public final class DaoConfig implements Cloneable {

    public final SQLiteDatabase db;
    public final String tablename;
    public final Property[] properties;
    public final String[] allColumns;
    public final String[] pkColumns;
    public final String[] nonPkColumns;
    public final Property pkProperty;
    public final boolean keyIsNumeric;
    public final TableStatements statements;
    private IdentityScope<?, ?> identityScope;

    /** Reads the table name from the DAO class's static TABLENAME field. */
    public DaoConfig(SQLiteDatabase db, Class<? extends AbstractDao<?, ?>> daoClass) {
        this(db, daoClass, readTablename(daoClass));
    }

    /** One config per table: the DAO class gives the columns, the caller gives the table. */
    public DaoConfig(SQLiteDatabase db, Class<? extends AbstractDao<?, ?>> daoClass, String tablename) {
        this.db = db;
        this.tablename = tablename;
        try {
            properties = reflectProperties(daoClass);
        } catch (Exception e) {
            throw new DaoException("Could not init DAOConfig", e);
        }
        allColumns = new String[properties.length];
        List<String> pks = new ArrayList<String>();
        List<String> nonPks = new ArrayList<String>();
        Property lastPk = null;
        for (int i = 0; i < properties.length; i++) {
            Property p = properties[i];
            allColumns[i] = p.columnName;
            if (p.primaryKey) {
                pks.add(p.columnName);
                lastPk = p;
            } else {
                nonPks.add(p.columnName);
            }
        }
        pkColumns = pks.toArray(new String[pks.size()]);
        nonPkColumns = nonPks.toArray(new String[nonPks.size()]);
        pkProperty = pkColumns.length == 1 ? lastPk : null;
        statements = new TableStatements(db, tablename, allColumns, pkColumns);
        if (pkProperty != null) {
            Class<?> type = pkProperty.type;
            keyIsNumeric = type.equals(long.class) || type.equals(Long.class) || type.equals(int.class)
                    || type.equals(Integer.class) || type.equals(short.class) || type.equals(Short.class)
                    || type.equals(byte.class) || type.equals(Byte.class);
        } else {
            keyIsNumeric = false;
        }
    }

    public DaoConfig(DaoConfig source) {
        db = source.db;
        tablename = source.tablename;
        properties = source.properties;
        allColumns = source.allColumns;
        pkColumns = source.pkColumns;
        nonPkColumns = source.nonPkColumns;
        pkProperty = source.pkProperty;
        statements = source.statements;
        keyIsNumeric = source.keyIsNumeric;
    }

    private static String readTablename(Class<?> daoClass) {
        try {
            return (String) daoClass.getField("TABLENAME").get(null);
        } catch (Exception e) {
            throw new DaoException("Could not init DAOConfig", e);
        }
    }

    private static Property[] reflectProperties(Class<?> daoClass) throws ClassNotFoundException,
            IllegalAccessException {
        Class<?> propertiesClass = Class.forName(daoClass.getName() + "$Properties", true, daoClass.getClassLoader());
        List<Property> list = new ArrayList<Property>();
        for (Field field : propertiesClass.getDeclaredFields()) {
            if ((field.getModifiers() & (Modifier.STATIC | Modifier.PUBLIC)) == (Modifier.STATIC | Modifier.PUBLIC)) {
                Object o = field.get(null);
                if (o instanceof Property) {
                    list.add((Property) o);
                }
            }
        }
        Property[] result = new Property[list.size()];
        for (Property p : list) {
            if (result[p.ordinal] != null) {
                throw new DaoException("Duplicate property ordinals");
            }
            result[p.ordinal] = p;
        }
        return result;
    }

    @Override
    public DaoConfig clone() {
        return new DaoConfig(this);
    }

    public IdentityScope<?, ?> getIdentityScope() {
        return identityScope;
    }

    public void setIdentityScope(IdentityScope<?, ?> identityScope) {
        this.identityScope = identityScope;
    }

    public void initIdentityScope(IdentityScopeType type) {
        if (type == IdentityScopeType.None) {
            identityScope = null;
        } else if (type == IdentityScopeType.Session) {
            identityScope = keyIsNumeric ? new IdentityScopeLong<Object>() : new IdentityScopeObject<Object, Object>();
        } else {
            throw new IllegalArgumentException("Unsupported type: " + type);
        }
    }
}
