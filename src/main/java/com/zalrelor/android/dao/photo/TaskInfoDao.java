/*
 * Maps TaskInfos entities to rows of a ten-column SQLite table through greenDAO's AbstractDao.
 * createTable and dropTable take the table name as an argument, so the same schema can back
 * several tables, such as "taskinfos" and "audio_taskinfos". bindValues writes the fields to
 * statement positions 1 to 10, and both readEntity overloads read them back from cursor columns
 * offset+0 to offset+9. Those methods, the Properties indexes and the CREATE TABLE column list
 * must therefore keep one order. getKey takes the entity key from orignal_url, while readKey reads
 * nothing from the cursor.
 */
package com.zalrelor.android.dao.photo;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

public class TaskInfoDao extends AbstractDao<TaskInfos, String> {

	/**
	 * Static, so every instance shares it, and each DAO built through the session constructor
	 * overwrites it with its own table name.
	 */
	public static String tablename;
	public static final String TABLENAME_TASKINFO = "taskinfos";
	public static final String TABLENAME_AUDIO_TASK_INFO = "audio_taskinfos";


	/**
	 * Properties of entity TaskInfos.<br/>
	 * Can be used for QueryBuilder and for referencing column names.
	 */
	public static class Properties {
	
		/**
		 * The first Property argument is the column's position, the one used as the cursor offset
		 * and as the bind index minus one. No property is marked as primary key, and the table
		 * declares none.
		 */
		public final static Property Local_abs_path = new Property(0,  String.class, "local_abs_path", false, "local_abs_path");
		public final static Property Server_abs_path = new Property(1, String.class, "server_abs_path", false, "server_abs_path");
		public final static Property Thumbnail_url = new Property(2, String.class, "thumbnail_url", false, "thumbnail_url");
		public final static Property Orignal_url = new Property(3, String.class, "orignal_url", false, "orignal_url");
		public final static Property Task_name = new Property(4, String.class, "task_name", false, "task_name");
		public final static Property Down_time = new Property(5, String.class, "down_time", false, "down_time");
		public final static Property Task_result = new Property(6, String.class, "task_result", false, "task_result");
		public final static Property Data_type = new Property(7, String.class, "data_type", false, "data_type");
		public final static Property Total_size = new Property(8, String.class, "total_size", false, "total_size");
		/**
		 * This is the only non-text column; it is stored as INTEGER and read with getInt.
		 */
		public final static Property Load_size = new Property(9, Integer.class, "load_size", false, "load_size");

	};

	public TaskInfoDao(DaoConfig config) {
		super(config);
	}
	public TaskInfoDao(DaoConfig config, TaskInfoDaoSession daoSession, String tablenumber) {
		super(config,daoSession);
		// This assigns the shared static field, so the last constructed DAO decides its value.
		this.tablename = tablenumber;
	}

	
	/** The DAO is bound to its table through its session; the name only says which one. */
	public long insertOrReplace(TaskInfos entity, String tablename) {
		return insertOrReplace(entity);
	}

	/** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists, String tableName) {
    	
        // For example, ifNotExists true with "taskinfos" gives "CREATE TABLE IF NOT EXISTS
        // 'taskinfos'(...)", so an existing table is left alone instead of raising an error.
        String constraint = ifNotExists? "IF NOT EXISTS ":"";
        db.execSQL("CREATE TABLE " + constraint + "'" + tableName + "'" +
                "('local_abs_path' TEXT,'server_abs_path' TEXT,'thumbnail_url' TEXT,'orignal_url' TEXT," +
                "'task_name' TEXT,'down_time' TEXT,'task_result' TEXT,'data_type' TEXT,'total_size' TEXT,'load_size' INTEGER" +
                ");");
    }
    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists, String tableName) {
        // For example, ifExists true with "audio_taskinfos" gives "DROP TABLE IF EXISTS
        // 'audio_taskinfos'".
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'" + tableName + "'";
        db.execSQL(sql);
    }

	@Override
	protected void bindValues(SQLiteStatement stmt, TaskInfos entity) {
		
		// A reused statement keeps its earlier bindings, and every null field below skips binding.
		// Clearing first makes a skipped parameter SQL NULL rather than the previous entity's
		// value.
		stmt.clearBindings();
		String  local_abs_path= entity.getLocal_abs_path();
		if (local_abs_path != null) {
			stmt.bindString(1,local_abs_path );
		}
		
		String server_abs_path = entity.getServer_abs_path();
		if (server_abs_path != null) {
			stmt.bindString(2, server_abs_path);
		}
		
		String thumbnail_url = entity.getThumbnail_url();
		if (thumbnail_url != null) {
			stmt.bindString(3, thumbnail_url);
		}
	
		String orignal_url = entity.getOrignal_url();
		if (orignal_url != null) {
			stmt.bindString(4,orignal_url );
		}
		
		String task_name = entity.getTask_name();
		if (task_name != null) {
			stmt.bindString(5, task_name);
		}
		
		String down_time = entity.getDown_time();
		if (down_time != null) {
			stmt.bindString(6, down_time);
		}
		String task_result = entity.getTask_result();
		if (task_result != null) {
			stmt.bindString(7, task_result);
		}
		
		String data_type = entity.getData_type();
		if (data_type != null) {
			stmt.bindString(8, data_type);
		}
		String total_size = entity.getTotal_size();
		if (total_size != null) {
			stmt.bindString(9, total_size);
		}
		Integer load_size = entity.getLoad_size();
		if (load_size != null) {
			
			// The Integer is widened to long for bindLong; the column's INTEGER affinity keeps it
			// as a number.
			stmt.bindLong(10, load_size.intValue());
		}
	   
	}

	@Override
	public String readKey(Cursor cursor, int offset) {

		// No key is read from the cursor; callers get null for every row.
		return null;
	}

	@Override
	public TaskInfos readEntity(Cursor cursor, int offset) {
		// The arguments follow the TaskInfos constructor's parameter order. Each column is
		// null-checked, so SQL NULL becomes Java null, including the boxed load_size.
		TaskInfos entity = new TaskInfos( //
				
				 cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // local_abs_path 
				cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // server_abs_path
				cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // thumbnail_url
				cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // orignal_url
				cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // task_name
				cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // down_time
				cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // task_result
				cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // data_type
				cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // total_size
				cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9) // load_size
				);
				
		return entity;
	}

	@Override
	public void readEntity(Cursor cursor, TaskInfos entity, int offset) {

		// Uses the same column mapping as the other overload, but fills an existing entity in
		// place instead of creating one.
		entity.setLocal_abs_path( cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
		entity.setServer_abs_path(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
		entity.setThumbnail_url(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));

		entity.setOrignal_url( cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
	
		entity.setTask_name( cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
		entity.setDown_time( cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
		entity.setTask_result( cursor.isNull(offset + 6) ? null :cursor.getString(offset + 6));
		entity.setData_type( cursor.isNull(offset + 7) ? null :cursor.getString(offset + 7));
		entity.setTotal_size( cursor.isNull(offset + 8) ? null :cursor.getString(offset + 8));
		entity.setLoad_size( cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9));
	
	
	}

	@Override
	protected String updateKeyAfterInsert(TaskInfos entity, long rowId) {
		
		// The SQLite row id is turned into decimal text, for example rowId 7 gives "7".
		return String.valueOf(rowId);
	}

	@Override
	protected String getKey(TaskInfos entity) {
		
	  if(entity != null) {      
          // The key is the entity's orignal_url value; a null entity gives a null key.
          return entity.getOrignal_url();
      } else {
          return null;
      }

	}

	@Override
	protected boolean isEntityUpdateable() {
		// Returning true lets AbstractDao run update operations on these entities.
		return true;
	}

}
