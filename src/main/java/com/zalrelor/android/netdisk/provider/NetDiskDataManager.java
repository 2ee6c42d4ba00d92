/*
 * Keeps the app's local SQLite cache for a cloud drive: folder listings, per-type file lists,
 * local folder records, search history, per-folder "loaded" flags, and the queue of download and
 * upload tasks. A single instance is built eagerly and holds one SQLiteDatabase in the db field.
 * Most public methods open that handle lazily through NetDiskCreateDb when it is null, and
 * clearDataBases closes it, nulls it and deletes the file, so the next call starts a fresh
 * database. Download tasks are found by server_path and upload tasks by local_url, each together
 * with the type column holding TASK_TYPE_DOWNLOAD_STRING or TASK_TYPE_UPLOAD_STRING. Most failures
 * are caught and printed, then returned as -1, an empty result or a default bean instead of being
 * thrown.
 */
package com.zalrelor.android.netdisk.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.baidu.pcs.BaiduPCSActionInfo;
import com.zalrelor.android.common.log.Log;
import com.zalrelor.android.netdisk.bean.CommonFileInfoBean;
import com.zalrelor.android.netdisk.bean.DownloadListFileInfoBean;
import com.zalrelor.android.netdisk.bean.LocalFilesBean;
import com.zalrelor.android.netdisk.bean.SearchHistoryBean;
import com.zalrelor.android.netdisk.bean.TaskInfoBean;
import com.zalrelor.android.netdisk.utils.FileUtils;
import com.zalrelor.android.netdisk.utils.Logs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public class NetDiskDataManager {
	/**
	 * Created when the class loads, so getInstance never returns null. Every caller shares this
	 * object and therefore the same db handle and the same instance lock that the synchronized
	 * methods use.
	 */
	private static NetDiskDataManager manager = new NetDiskDataManager();
	public static final String LOG_TAG_DB = "NetDisk_NetDiskDataManager";
	/**
	 * Task type numbers stored in the type column of tbl_task_info: 0 for downloads, 1 for
	 * uploads. Several methods send every other value down the upload branch.
	 */
	public static final int TASK_TYPE_DOWNLOAD_INT = 0;
	public static final int TASK_TYPE_UPLOAD_INT = 1;
	/**
	 * String forms of the two type numbers, "0" and "1". Selection arguments are bound as strings,
	 * so queries use these. If a number changes, its string changes with it because each string is
	 * built from the int.
	 */
	public static final String TASK_TYPE_DOWNLOAD_STRING = "" + TASK_TYPE_DOWNLOAD_INT;
	public static final String TASK_TYPE_UPLOAD_STRING = "" + TASK_TYPE_UPLOAD_INT;
	/**
	 * Shared handle, null until the first call opens it and null again after clearDataBases. Every
	 * method reads this one field instead of holding its own copy.
	 */
	SQLiteDatabase db;
	private static final String AND = " AND ";
	private static final String OR = " OR ";
	/**
	 * Column names are concatenated in front of " = ? " and the values always go in whereArgs, one
	 * per placeholder, in the same order. For example, "server_path" + EQUAL_WEN_STR + AND +
	 * "type" + EQUAL_WEN_STR needs { path, "0" }.
	 */
	private static final String EQUAL_WEN_STR = " = ? ";
	/**
	 * Used only by hasRunningTasks, which builds "task_status <> ?".
	 */
	private static final String NOT_EQUAL_WEN_STR = " <> ? ";
	
	/**
	 * The two task_status values that getDownloadingTasks and getUploadingTasks treat as in
	 * progress. Those methods hard-code exactly two placeholders in their IN list, so this array
	 * must keep exactly two entries or the argument count will not match the clause.
	 */
	public static final String[] TASK_PROCESSING = new String[] { "0", "1" };
	
	/**
	 * Private so the eagerly built instance stays the only one and all callers share one db field.
	 */
	private NetDiskDataManager() {}

	public static NetDiskDataManager getInstance() {
		return manager;
	}
	
	/**
	 * Opens the handle only when none is set. A handle that exists but was closed is left as it is
	 * here; only some writers check isOpen and reopen through getDatabaseEx.
	 */
	public void createDb(Context context) {
		if (null == db) {
			NetDiskCreateDb createDb = new NetDiskCreateDb();
			db = createDb.getDatabase(context);
		}
	}
	
	/**
	 * Upserts one listing row keyed by server_path. If a row with that path exists, its columns
	 * are overwritten with toContentValues; otherwise a new row is inserted. The result is the
	 * update count or the new row id, so any positive value means success. It is -1 for a null
	 * bean, no db, or a failed query or insert. The instance lock keeps the check and the write
	 * together among synchronized callers.
	 */
	public synchronized long insertCachedFiles(Context context, CommonFileInfoBean infoBean) {

        if (null == db) {
            NetDiskCreateDb createDb = new NetDiskCreateDb();
            db = createDb.getDatabase(context);
        }
        
        long index = -1;

        // A null bean skips all work and returns -1 without touching the table.
        if (null != db && null != infoBean) {

            Cursor cursor = null;

            try {
                String[] stringPatams = { infoBean.getServerPath() };

                // The query only decides between update and insert; its rows are never read. The
                // projection uses the listing column set so the check sees the same table shape as
                // the readers.
                cursor = db.query("tbl_file_list", Colums.CachedFiles.COLUMS,
                        "server_path" + EQUAL_WEN_STR, stringPatams, null, null, null);

                if (null != cursor && cursor.getCount() > 0) {
                    index = db.update("tbl_file_list", infoBean.toContentValues(),
                            "server_path" + EQUAL_WEN_STR, stringPatams);
                } else {
                    try {
                        // Only the insert is wrapped separately, so its failure is logged and
                        // returns -1. An update failure falls to the outer catch and leaves index
                        // at -1.
                        index = db.insert("tbl_file_list", null, infoBean.toContentValues());
                    } catch (Exception e2) {

                        // The error message goes to the module log as well as the stack trace, so
                        // the cause of the failed insert can be seen in the log.
                        Logs.d(LOG_TAG_DB, Thread.currentThread().getStackTrace()[2].getLineNumber(), e2.getMessage());
                        e2.printStackTrace();
                        index = -1;
                    }
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                // The cursor is closed in finally, so it is released whether the update or insert
                // ran, failed, or the query itself threw.
                if (null != cursor) {
                    try {
                        cursor.close();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }

        return index;
    }
	
	/**
	 * Returns how many listing rows carry exactly this server_path. When there are none, when the
	 * path is null or when the query fails, it returns -1. It never returns 0, so callers testing
	 * existence should compare the result with -1.
	 */
	public long isFileExist(Context context, String serverPath) {
		if (null == db) {
			NetDiskCreateDb createDb = new NetDiskCreateDb();
			db = createDb.getDatabase(context);
		}

		long index = -1;

		if (null != db) {

			// A null path returns -1 before any query, because null cannot be bound as a selection
			// argument here.
			if (null == serverPath) {
				return -1;
			}

			Cursor cursor = null;

			try {

				String[] stringpParams = new String[] { serverPath };

				cursor = db.query("tbl_file_list", Colums.CachedFiles.COLUMS,
						"server_path" + EQUAL_WEN_STR, stringpParams, null, null, null);

				if (null != cursor && cursor.getCount() > 0) {
					// The count is the number of duplicate rows for the path. Normally this is 1,
					// but it can be higher if the table holds repeats.
					index = cursor.getCount();
				}

			} catch (Exception ex) {
				ex.printStackTrace();
			} finally {
				if (null != cursor) {
					try {
						cursor.close();
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			}
		}

		return index;
	}
	
	/**
	 * Returns the file_md5 of the first listing row for the path. It returns "" when the path is
	 * null, no row matches or the query fails. A row whose md5 column is SQL NULL comes back as
	 * null, not "".
	 */
	public String getImageThumbMd5(Context context, String serverPath) {
		String thumbMd5Str = "";
		
		if (null == db) {
			NetDiskCreateDb createDb = new NetDiskCreateDb();
			db = createDb.getDatabase(context);
		}

		if (null != db) {

			if (null == serverPath) {
				return thumbMd5Str;
			}

			Cursor cursor = null;

			try {

				String[] stringpParams = new String[] { serverPath };
				// Only the two needed columns are projected, so the lookup by the name "file_md5"
				// resolves against this small projection.
				String[] cloums = new String[] {"server_path", "file_md5"};

				cursor = db.query("tbl_file_list", cloums,
						"server_path" + EQUAL_WEN_STR, stringpParams, null, null, null);

				if (null != cursor && cursor.getCount() > 0) {
					// Only the first matching row is read. Any further rows with the same
					// server_path are ignored.
					if(cursor.moveToFirst()) {
						thumbMd5Str = cursor.getString(cursor.getColumnIndex("file_md5"));
					}
				}

			} catch (Exception ex) {
				ex.printStackTrace();
			} finally {
				if (null != cursor) {
					try {
						cursor.close();
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			}
		}

		return thumbMd5Str;
	}
	
	/**
	 * Deletes only the tbl_file_list row for the bean's server_path. The same path's rows in
	 * tbl_type_file, tbl_dirs_cached and tbl_task_info stay, unlike with deleteFiles. Returns the
	 * rows removed, or -1 for a null bean, no db, no matching row or an error.
	 */
	public synchronized long deleteCachedFiles(Context context, CommonFileInfoBean infoBean) {

        if (null == db) {
            NetDiskCreateDb createDb = new NetDiskCreateDb();
            db = createDb.getDatabase(context);
        }

        long index = -1;

        if (null != db && null != infoBean) {

            Cursor cursor = null;

            try {
                String[] stringPatams = { infoBean.getServerPath() };

                cursor = db.query("tbl_file_list", Colums.CachedFiles.COLUMS,
                        "server_path" + EQUAL_WEN_STR, stringPatams, null, null, null);

                // The existence check means a path without a row yields -1 rather than 0, so -1
                // here can mean either "absent" or "failed".
                if (null != cursor && cursor.getCount() > 0) {
                    index = db.delete("tbl_file_list", "server_path" + EQUAL_WEN_STR,
                            stringPatams);
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                if (null != cursor) {
                    try {
                        cursor.close();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }

        return index;
    }
	
	/**
	 * del server path list
	 */
	public synchronized long deleteCachedFiles(Context context, List<String> serverPathList) {

        // Removes each given path, and everything cached below it when the path is a folder, from
        // all four tables by calling deleteFolders once per path. A failure on one path is printed
        // and the loop goes on to the next. The returned value stays -1 whatever happens, so
        // callers cannot learn the number of rows deleted.
        if (null == db) {
            NetDiskCreateDb createDb = new NetDiskCreateDb();
            db = createDb.getDatabase(context);
        }

        long index = -1;

        if (null != db && null != serverPathList) {
        	// One transaction wraps the whole recursive walk, so the many small deletes it
        	// produces are committed together.
        	db.beginTransaction();
        	for (String serverPath : serverPathList) {
				try {
					
		        	// Also works for a plain file: the child query finds nothing, and only that
		        	// path's own rows are removed.
		        	deleteFolders(context, serverPath);
		        	
				} catch (Exception e) {
					e.printStackTrace();
				}
        	}
        	// Marked successful unconditionally, because errors are caught per path inside the
        	// loop. Partial work from a failed path is committed with the rest.
        	db.setTransactionSuccessful();
        	db.endTransaction();
        	
        }
        return index;
    }
	
	/**
	 * Deletes the cached child rows of one folder, so that a new listing replaces them. The
	 * folder's own row, its cached flag and the transfer tasks stay.
	 */
	public synchronized void deleteCachedChildren(Context context, String parentServerPath) {
		// Opens the handle if needed before the delete runs.
		if (null == db) {
			NetDiskCreateDb createDb = new NetDiskCreateDb();
			db = createDb.getDatabase(context);
		}
		// Matches parent_path exactly, so only direct children are removed. Rows deeper in the
		// tree, such as grandchildren, stay until their own folder is relisted or deleted.
		db.delete("tbl_file_list", "parent_path" + EQUAL_WEN_STR, new String[] { parentServerPath });
	}

	/**
	 * recursion delete the folder
	 */
	public void deleteFolders(Context context, String parentServerPath) {
		// Does not open db itself, so a caller such as deleteCachedFiles must have opened it
		// first. With a null db the query throws, the exception is printed and nothing is deleted.
		// Example: for /a holding file /a/x and folder /a/b with file /a/b/y, /a/x is removed,
		// then the call recurses into /a/b, removes /a/b/y and /a/b, and last removes /a itself.
		Cursor cursor = null;
		try {
			String[] stringpParams = new String[] { parentServerPath };
			cursor = db.query("tbl_file_list", Colums.CachedFiles.COLUMS,
					"parent_path" + EQUAL_WEN_STR, stringpParams, null, null, null);

			// Children are found by parent_path, so the walk follows how listings were cached, not
			// the actual file system.
			if (null != cursor && cursor.getCount() > 0) {
				// get all children
				while (cursor.moveToNext()) {
					String serverPath = cursor.getString(cursor.getColumnIndex("server_path"));
					
					// A row whose isdir is 1 is treated as a folder and recursed into. Any other
					// value, including 0, is deleted as a file without looking for children.
					int isDir = cursor.getInt(cursor.getColumnIndex("isdir"));
					if (1 == isDir) {
						// folder, recursive process
						deleteFolders(context, serverPath);
					} else {
						// not folder, just delete
						deleteFiles(context, serverPath);
					}
				}
			}
			
			// Runs whether or not children were found, so the same call also removes a path that
			// is a plain file or an empty folder.
			deleteFiles(context, parentServerPath);
			
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (null != cursor) {
				try {
					cursor.close();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * delete the path from the type file, cached dir, file list and task tables
	 */
	public void deleteFiles(Context context, String serverPath) {
		// Removes one path from the four tables by exact server_path; children are not touched
		// here. Deletes that match nothing are harmless. An exception stops the remaining deletes
		// for this path and is printed. db must already be open.
		try {
			String[] typeFilesFiltParams = new String[] { serverPath };
			db.delete("tbl_type_file", "server_path" + EQUAL_WEN_STR, typeFilesFiltParams);
			
			String[] dirCachedFiltParams = new String[] { serverPath };
			db.delete("tbl_dirs_cached", "server_path" + EQUAL_WEN_STR, dirCachedFiltParams);
			
			String[] fileListFiltParams = new String[] { serverPath };
			db.delete("tbl_file_list", "server_path" + EQUAL_WEN_STR, fileListFiltParams);
			
			String[] taskInfoFiltParams = new String[] { serverPath };
			// Task rows match on server_path whatever their type, so an upload task whose
			// destination equals this path is removed too.
			db.delete("tbl_task_info", "server_path" + EQUAL_WEN_STR, taskInfoFiltParams);
			
			
		} catch (Exception ex) {
			ex.printStackTrace();
		} 
	}
	
	@Deprecated
    public synchronized long updateCachedFilesThumbnail(Context context, HashMap<String, Bitmap> thumbnailHashMap) {

        if (null == db) {
            NetDiskCreateDb createDb = new NetDiskCreateDb();
            db = createDb.getDatabase(context);
        }

        long index = -1;

        if (null != db && null != thumbnailHashMap) {
        	
        	db.beginTransaction();
        	
        	try {
        		
        		db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
        }

        return index;
    }

	/**
	 * The same upsert by server_path as the single-bean insertCachedFiles, with one extra step: a
	 * handle that exists but is closed is replaced through getDatabaseEx before the query. It
	 * returns the update count or the new row id, and -1 for a null bean, no db or a failure.
	 */
	public synchronized long updateCachedFiles(Context context, CommonFileInfoBean infoBean) {

        if (null == db) {
            NetDiskCreateDb createDb = new NetDiskCreateDb();
            db = createDb.getDatabase(context);
        }

        long index = -1;

        if (null != db && null != infoBean) {
        	
        	// The null check above does not notice a handle that was closed elsewhere. This check
        	// reopens it instead of letting the query fail on a closed database.
        	if (!db.isOpen()) {
        		Log.info(LOG_TAG_DB, "updateCachedFiles the db is close");
        		NetDiskCreateDb createDb = new NetDiskCreateDb();
        		db = createDb.getDatabaseEx(context);
			}

            Cursor cursor = null;

            try {
                String[] stringPatams = { infoBean.getServerPath() };

                cursor = db.query("tbl_file_list", Colums.CachedFiles.COLUMS,
                        "server_path" + EQUAL_WEN_STR, stringPatams, null, null, null);

                if (null != cursor && cursor.getCount() > 0) {
                    // An existing row is fully rewritten from the bean's toContentValues, not
                    // merged column by column.
                    index = db.update("tbl_file_list", infoBean.toContentValues(),
                            "server_path" + EQUAL_WEN_STR, stringPatams);
                } else {
                    try {
                        index = db.insert("tbl_file_list", null, infoBean.toContentValues());
                    } catch (Exception e2) {

                        Logs.d(LOG_TAG_DB, Thread.currentThread().getStackTrace()[2].getLineNumber(), e2.getMessage());
                        e2.printStackTrace();
                        index = -1;
                    }
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                if (null != cursor) {
                    try {
                        cursor.close();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }

        return index;
        
    }

    /**
     * Replaces the cached listing of one folder. All rows whose parent_path equals the first
     * bean's parent path are deleted, then every bean is inserted, all in one transaction. The
     * beans are expected to share that parent: rows of any other folder a bean belongs to are not
     * cleared first. Returns 0 once a db is available and -1 only when none can be opened. The
     * list must not be null.
     */
    public synchronized int insertCachedFiles(Context context, List<CommonFileInfoBean> infoBeans) {
        if (null == db) {
            NetDiskCreateDb createDb = new NetDiskCreateDb();
            db = createDb.getDatabase(context);
        }

        int ret = -1;

        if (null != db) {
        	
        	if (!db.isOpen()) {
        		Log.info(LOG_TAG_DB, "insertCachedFiles the db is close");
        		NetDiskCreateDb createDb = new NetDiskCreateDb();
        		db = createDb.getDatabaseEx(context);
			}

            ret = 0;
            // The transaction makes the delete and the inserts visible together, so a reader never
            // sees the folder emptied but not yet refilled.
            db.beginTransaction();
            
            String[] filtParams = null;

            if (infoBeans.size() > 0) {
                // The folder to clear is taken from the first bean only.
                filtParams = new String[] { infoBeans.get(0).getParentPath() };
            }

            // Every row under that parent goes, including rows whose paths are absent from the new
            // list. This is how entries removed on the server disappear from the cache.
            db.delete("tbl_file_list", "parent_path" + EQUAL_WEN_STR, filtParams);

            for (CommonFileInfoBean infoBean : infoBeans) {

                try {
                    // A failed insert is logged and skipped. The rest of the list still goes in
                    // and the method still returns 0.
                    db.insert("tbl_file_list", null, infoBean.toContentValues());
                } catch (Exception e2) {

                    Logs.d(LOG_TAG_DB, Thread.currentThread().getStackTrace()[2].getLineNumber(), e2.getMessage());
                    e2.printStackTrace();
                }
            }
            
            // Marked successful even when some inserts failed, because those failures are caught
            // inside the loop. The delete and the inserts that succeeded commit together.
            db.setTransactionSuccessful();
            db.endTransaction();
        }

        return ret;
    }

	/**
	 * insert3
	 */
	public synchronized int insertCachedFiles3(Context context, List<CommonFileInfoBean> infoBeans) {
        // The same folder replacement as the list form of insertCachedFiles: it deletes by the
        // first bean's parent path, then inserts each bean in one transaction. Returns 0, or -1
        // when no db can be opened.
        if (null == db) {
            NetDiskCreateDb createDb = new NetDiskCreateDb();
            db = createDb.getDatabase(context);
        }

        int ret = -1;

        if (null != db) {
        	
        	if (!db.isOpen()) {
				Log.info(LOG_TAG_DB, "insertCachedFiles2 the db is close");
				NetDiskCreateDb createDb = new NetDiskCreateDb();
				db = createDb.getDatabaseEx(context);
			}

            ret = 0;
            db.beginTransaction();
            
            String[] filtParams = null;

            if (infoBeans.size() > 0) {
            	
            	CommonFileInfoBean infoBean = infoBeans.get(0);
            	
                // The parent path comes from the bean's stored parent value, not from its server
                // path.
                filtParams = new String[] { infoBean.getParentPath() };
            }

            db.delete("tbl_file_list", "parent_path" + EQUAL_WEN_STR, filtParams);

            for (CommonFileInfoBean infoBean : infoBeans) {
            	
            	
				try {
					
					db.insert("tbl_file_list", null, infoBean.toContentValues());
				} catch (Exception e2) {
					
					Logs.d(LOG_TAG_DB, Thread.currentThread().getStackTrace()[2].getLineNumber(), e2.getMessage());
					e2.printStackTrace();
				}
            }
            
            db.setTransactionSuccessful();
            db.endTransaction();
        }

        return ret;
    }
	
	/**
	 * insert2
	 */
	public synchronized int insertCachedFiles2(Context context, List<BaiduPCSActionInfo.PCSCommonFileInfo> infoBeans) {
        // Takes BaiduPCSActionInfo.PCSCommonFileInfo items and converts each one to a
        // CommonFileInfoBean before inserting. The folder to clear is derived with
        // FileUtils.getParentPath from the first item's path field, not from a stored parent, so
        // every item should come from one folder listing.
        if (null == db) {
            NetDiskCreateDb createDb = new NetDiskCreateDb();
            db = createDb.getDatabase(context);
        }

        int ret = -1;

        if (null != db) {
        	
        	if (!db.isOpen()) {
				Log.info(LOG_TAG_DB, "insertCachedFiles2 the db is close");
				NetDiskCreateDb createDb = new NetDiskCreateDb();
				db = createDb.getDatabaseEx(context);
			}

            ret = 0;
            db.beginTransaction();
            
            String[] filtParams = null;

            if (infoBeans.size() > 0) {
            	
            	// Only the first item's path decides which parent_path rows are deleted.
            	String parentPath = FileUtils.getParentPath(infoBeans.get(0).path);
            	
                filtParams = new String[] { parentPath };
            }

            db.delete("tbl_file_list", "parent_path" + EQUAL_WEN_STR, filtParams);

            for (BaiduPCSActionInfo.PCSCommonFileInfo fileInfo : infoBeans) {

                try {
                    
            		// The conversion is inside the try, so an item the constructor rejects is
            		// logged and skipped, just like a failed insert.
            		CommonFileInfoBean infoBean = new CommonFileInfoBean(fileInfo);
                    
                    db.insert("tbl_file_list", null, infoBean.toContentValues());
                } catch (Exception e2) {

                    Logs.d(LOG_TAG_DB, Thread.currentThread().getStackTrace()[2].getLineNumber(), e2.getMessage());
                    e2.printStackTrace();
                }
            }
            
            db.setTransactionSuccessful();
            db.endTransaction();
        }

        return ret;
    }

    /**
     * Reads all direct children of a folder from the listing table, in no defined order since no
     * ORDER BY is given. A null projection is used so cursor2Bean gets every column. Returns an
     * empty list, never null, when there are no rows or an error occurs.
     */
    public synchronized List<CommonFileInfoBean> getSpecifiedFiles(Context context, String parentServerPath) {
        if (null == db) {
            NetDiskCreateDb createDb = new NetDiskCreateDb();
            db = createDb.getDatabase(context);
        }

        List<CommonFileInfoBean> infoBeans = new ArrayList<CommonFileInfoBean>();

        if (null != db) {
            Cursor cursor = null;

            try {
                String[] filtParams = new String[] { parentServerPath };

                // Here parentServerPath is used as given; no trailing-slash trimming is done,
                // unlike getListFolders.
                cursor = db.query("tbl_file_list", null, "parent_path" + EQUAL_WEN_STR,
                        filtParams, null, null, null);

                if (null != cursor && cursor.getCount() > 0) {
                    CommonFileInfoBean infoBean;
                    // A new bean is made for each row, so the list never holds the same object
                    // twice.
                    while (cursor.moveToNext()) {
                        infoBean = new CommonFileInfoBean();

                        infoBean = infoBean.cursor2Bean(cursor);
                        infoBeans.add(infoBean);
                    }
                }

            } catch (Exception ex) {

                Logs.d(LOG_TAG_DB, Thread.currentThread().getStackTrace()[2].getLineNumber(), ex.getMessage());
                ex.printStackTrace();
            } finally {
                if (null != cursor) {
                    try {
                        cursor.close();
                    } catch (Exception ex) {

                        ex.printStackTrace();
                    }
                }
            }
        }

        return infoBeans;
    }
	
	/**
	 * get the CommonFileInfoBean with filePath
	 */
	public synchronized CommonFileInfoBean getSpecifiedFileByServerPath(Context context, String serverPath) {
        // Returns the listing row for a server path. If several rows share the path, the last one
        // read wins. If none match, or the query fails, the caller gets an empty new
        // CommonFileInfoBean rather than null.
        if (null == db) {
            NetDiskCreateDb createDb = new NetDiskCreateDb();
            db = createDb.getDatabase(context);
        }

        // The default bean is what comes back when nothing matches, so callers must check its
        // fields rather than test for null.
        CommonFileInfoBean infoBean = new CommonFileInfoBean();

        if (null != db) {
            Cursor cursor = null;

            try {
                String[] filtParams = new String[] { serverPath };

                cursor = db.query("tbl_file_list", null, "server_path" + EQUAL_WEN_STR,
                        filtParams, null, null, null);

                if (null != cursor && cursor.getCount() > 0) {
                    // Each pass replaces infoBean with the result for the current row, so after
                    // the loop it reflects the last matching row.
                    while (cursor.moveToNext()) {
                        infoBean = infoBean.cursor2Bean(cursor);
                    }
                }

            } catch (Exception ex) {

                Logs.d(LOG_TAG_DB, Thread.currentThread().getStackTrace()[2].getLineNumber(), ex.getMessage());
                ex.printStackTrace();
            } finally {
                if (null != cursor) {
                    try {
                        cursor.close();
                    } catch (Exception ex) {

                        ex.printStackTrace();
                    }
                }
            }
        }

        return infoBean;
    }

    /**
     * folders directly under strDir; an empty strDir means the app root folder
     */
    public synchronized List<CommonFileInfoBean> getListFolders(Context context, String strDir) {
        // Returns only folders (isdir = 1) whose parent_path equals strDir after it is normalised.
        // Results come back in table order; the list is empty on no rows or an error.
        if (null == db) {
            NetDiskCreateDb createDb = new NetDiskCreateDb();
            db = createDb.getDatabase(context);
        }

        List<CommonFileInfoBean> infoBeans = new ArrayList<CommonFileInfoBean>();

        if (null != db) {
            Cursor cursor = null;

            try {
            	
            	// A null or empty strDir is replaced by the fixed default root path written in the
            	// code, so the root listing can be asked for without knowing that path.
            	if (TextUtils.isEmpty(strDir)) {
            		strDir = "/apps/\u9177\u4e91/";
				}
            	
            	// One trailing slash is removed, so "/docs/" queries parent_path "/docs". A bare
            	// "/" becomes "", and only one slash is stripped when there are several.
            	if (!TextUtils.isEmpty(strDir) && strDir.endsWith("/")) {
					strDir = strDir.substring(0, strDir.length() - 1);
				}
            	
                // The second argument "1" binds to isdir, so files in the folder are excluded.
                String[] filtParams = new String[] { strDir, "1" };

                cursor = db.query("tbl_file_list", null, "parent_path" + EQUAL_WEN_STR
                        + AND + "isdir" + EQUAL_WEN_STR, filtParams, null, null, null);

                if (null != cursor && cursor.getCount() > 0) {
                    CommonFileInfoBean infoBean;
                    while (cursor.moveToNext()) {
                        infoBean = new CommonFileInfoBean();

                        infoBean = infoBean.cursor2Bean(cursor);
                        infoBeans.add(infoBean);
                    }
                }

            } catch (Exception ex) {

                Logs.d(LOG_TAG_DB, Thread.currentThread().getStackTrace()[2].getLineNumber(), ex.getMessage());
                ex.printStackTrace();
            } finally {
                if (null != cursor) {
                    try {
                        cursor.close();
                    } catch (Exception ex) {

                        ex.printStackTrace();
                    }
                }
            }
        }

        return infoBeans;
    }
    
    /**
     * Returns the server paths of the direct child folders (isdir = 1) of parentServerPath, in
     * query order. Returns an empty list when there are none or the query fails.
     */
    public synchronized List<String> getSpecifiedFilePaths(Context context, String parentServerPath) {
        if (null == db) {
            NetDiskCreateDb createDb = new NetDiskCreateDb();
            db = createDb.getDatabase(context);
        }

        List<String> infoPathList = new ArrayList<String>();

        if (null != db) {
            Cursor cursor = null;

            try {
            	
                String[] filtParams = new String[] { parentServerPath, "1" };

                cursor = db.query("tbl_file_list", Colums.CachedFiles.COLUMS, "parent_path" + EQUAL_WEN_STR
                        + AND + "isdir" + EQUAL_WEN_STR, filtParams, null, null, null);

                // moveToFirst before the do-while makes sure the first row is read before
                // moveToNext advances. The count check keeps an empty cursor out of the loop.
                if (null != cursor && cursor.getCount() > 0 && cursor.moveToFirst()) {
                	
                	do {
						
                		String serverPath = cursor.getString(cursor.getColumnIndex("server_path"));
						
						infoPathList.add(serverPath);
					} while (cursor.moveToNext());
                }

            } catch (Exception ex) {

                Logs.d(LOG_TAG_DB, Thread.currentThread().getStackTrace()[2].getLineNumber(), ex.getMessage());
                ex.printStackTrace();
            } finally {
                if (null != cursor) {
                    try {
                        cursor.close();
                    } catch (Exception ex) {

                        ex.printStackTrace();
                    }
                }
            }
        }

        return infoPathList;
    }
    
    /**
     * Runs the same child-folder query as getSpecifiedFilePaths but collects the paths into a
     * HashSet, which drops duplicates and answers contains quickly. It is not synchronized, so it
     * runs without taking the instance lock.
     */
    public HashSet<String> getSpecifiedFileSets(Context context, String parentServerPath) {
        if (null == db) {
            NetDiskCreateDb createDb = new NetDiskCreateDb();
            db = createDb.getDatabase(context);
        }

        // The set is returned empty rather than null when nothing is found or the query fails.
        HashSet<String> infoPathList = new HashSet<String>();

        if (null != db) {
            Cursor cursor = null;

            try {
            	
                String[] filtParams = new String[] { parentServerPath, "1" };

                cursor = db.query("tbl_file_list", Colums.CachedFiles.COLUMS, "parent_path" + EQUAL_WEN_STR
                        + AND + "isdir" + EQUAL_WEN_STR, filtParams, null, null, null);

                if (null != cursor && cursor.getCount() > 0 && cursor.moveToFirst()) {
                	
                	do {
						
                		String serverPath = cursor.getString(cursor.getColumnIndex("server_path"));
						
						infoPathList.add(serverPath);
					} while (cursor.moveToNext());
                }

            } catch (Exception ex) {

                Logs.d(LOG_TAG_DB, Thread.currentThread().getStackTrace()[2].getLineNumber(), ex.getMessage());
                ex.printStackTrace();
            } finally {
                if (null != cursor) {
                    try {
                        cursor.close();
                    } catch (Exception ex) {

                        ex.printStackTrace();
                    }
                }
            }
        }

        return infoPathList;
    }

    /**
     * Records one search. An existing row for the same search_text gets its count raised by one
     * and its time set to now. A new text gets a row with count 1 and the current time. Example: a
     * text stored with count 2 is written back with count 3.
     */
    public synchronized void insertSearchHistory(Context context, String searchStr) {
        if (null == db) {
            NetDiskCreateDb createDb = new NetDiskCreateDb();
            db = createDb.getDatabase(context);
        }

        if (null != db) {
        	
            Cursor cursor = null;

            try {
                
                String[] filtParams = new String[] { searchStr };
                
                cursor = db.query("tbl_search_history", Colums.SearchHistory.COLUMS, "search_text" + EQUAL_WEN_STR,
                        filtParams, null, null, null);
                
                // Exact, case-sensitive text equality decides whether this is a repeat; the text
                // is not trimmed or lowercased first.
                if (null != cursor && cursor.getCount() > 0) {
                	
					// The update matches by search_text, so each pass rewrites every row with that
					// text. If duplicates exist, they all end with the last row's count plus one.
					while (cursor.moveToNext()) {
						
						SearchHistoryBean tmpBean = new SearchHistoryBean();
						
						tmpBean.setSearchText(searchStr);
						tmpBean.setSearchTime(System.currentTimeMillis());
						// The new count is read from the stored row, so the increment is based on
						// the database value, not on anything held in memory.
						tmpBean.setSearchCount(cursor.getInt(cursor.getColumnIndex("search_count")) + 1);
                    
						// exist repeat search text records
						db.update("tbl_search_history", tmpBean.toContentValues(),
								"search_text" + EQUAL_WEN_STR, filtParams);
					}
                } else {
                	
                	// First-time texts start at count 1 with the current time in milliseconds.
                	SearchHistoryBean searchHistoryBean = new SearchHistoryBean();
                	searchHistoryBean.setSearchText(searchStr);
                	searchHistoryBean.setSearchTime(System.currentTimeMillis());
					searchHistoryBean.setSearchCount(1);
                	
                	// insert
    				try {
    					db.insert("tbl_search_history", null, searchHistoryBean.toContentValues());
                    } catch (Exception e2) {

                        Logs.d(LOG_TAG_DB, Thread.currentThread().getStackTrace()[2].getLineNumber(), e2.getMessage());
                        e2.printStackTrace();
                    }
                }

            } catch (Exception ex) {

                Logs.d(LOG_TAG_DB, Thread.currentThread().getStackTrace()[2].getLineNumber(), ex.getMessage());
                ex.printStackTrace();
            } finally {
                if (null != cursor) {
                    try {
                        cursor.close();
                    } catch (Exception ex) {

                        ex.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Returns all history rows as beans, with no ordering or limit applied. Any sorting by time or
     * count is left to the caller. Returns an empty list on no rows or an error. Not synchronized.
     */
    public List<SearchHistoryBean> getSearchHistoryBeans(Context context) {
        if (null == db) {
            NetDiskCreateDb createDb = new NetDiskCreateDb();
            db = createDb.getDatabase(context);
        }

        List<SearchHistoryBean> searchTexts = new ArrayList<SearchHistoryBean>();

        if (null != db) {
            Cursor cursor = null;

            try {
                
                cursor = db.query("tbl_search_history", Colums.SearchHistory.COLUMS, null,
                        null, null, null, null);

                // moveToFirst starts the do-while at the first row, so a one-row table still
                // yields one bean.
                if (null != cursor && cursor.getCount() > 0 && cursor.moveToFirst()) {
                	
                    do {
                    	
						SearchHistoryBean bean = new SearchHistoryBean();
						
						bean = bean.cursor2Bean(cursor);
						
						searchTexts.add(bean);
                    } while (cursor.moveToNext());
                }

            } catch (Exception ex) {

                Logs.d(LOG_TAG_DB, Thread.currentThread().getStackTrace()[2].getLineNumber(), ex.getMessage());
                ex.printStackTrace();
            } finally {
                if (null != cursor) {
                    try {
                        cursor.close();
                    } catch (Exception ex) {

                        ex.printStackTrace();
                    }
                }
            }
        }

        return searchTexts;
    }
    
    /**
     * Runs the same full-table query as getSearchHistoryBeans but keeps only the search_text value
     * of each row, in table order.
     */
    public List<String> getSearchHistoryTexts(Context context) {
        if (null == db) {
            NetDiskCreateDb createDb = new NetDiskCreateDb();
            db = createDb.getDatabase(context);
        }

        List<String> searchTexts = new ArrayList<String>();

        if (null != db) {
            Cursor cursor = null;

            try {
                
                cursor = db.query("tbl_search_history", Colums.SearchHistory.COLUMS, null,
                        null, null, null, null);

                if (null != cursor && cursor.getCount() > 0) {
                	
                    while (cursor.moveToNext()) {
                    	
						String searchText = cursor.getString(cursor.getColumnIndex("search_text"));
						
						searchTexts.add(searchText);
                    }
                }

            } catch (Exception ex) {

                Logs.d(LOG_TAG_DB, Thread.currentThread().getStackTrace()[2].getLineNumber(), ex.getMessage());
                ex.printStackTrace();
            } finally {
                if (null != cursor) {
                    try {
                        cursor.close();
                    } catch (Exception ex) {

                        ex.printStackTrace();
                    }
                }
            }
        }

        return searchTexts;
    }
	
	/**
	 * Upserts one local folder record keyed by folder_path. Returns the update count or the new
	 * row id, and -1 for a null bean, no db or a failed write. Unlike the listing upsert, the
	 * update is wrapped separately too, so its failure also returns -1.
	 */
	public synchronized long insertLocalFiles(Context context, LocalFilesBean infoBean) {

        if (null == db) {
            NetDiskCreateDb createDb = new NetDiskCreateDb();
            db = createDb.getDatabase(context);
        }

        long index = -1;

        if (null != db && null != infoBean) {

            Cursor cursor = null;

            try {
                // The lookup and the update both key on folder_path, so the bean's folder path
                // must be set before this call.
                String[] stringPatams = { infoBean.getFolderPath() };

                cursor = db.query("tbl_local_files", Colums.LocalFiles.COLUMS,
                        "folder_path" + EQUAL_WEN_STR, stringPatams, null, null, null);

                if (null != cursor && cursor.getCount() > 0) {
                    try {
						index = db.update("tbl_local_files", infoBean.toContentValues(),
								"folder_path" + EQUAL_WEN_STR, stringPatams);
                    } catch (Exception e) {
                        Logs.d(LOG_TAG_DB, Thread.currentThread().getStackTrace()[2].getLineNumber(), e.getMessage());
                        e.printStackTrace();
                        index = -1;
					}
                } else {
                    try {
                        index = db.insert("tbl_local_files", null, infoBean.toContentValues());
                    } catch (Exception e2) {

                        Logs.d(LOG_TAG_DB, Thread.currentThread().getStackTrace()[2].getLineNumber(), e2.getMessage());
                        e2.printStackTrace();
                        index = -1;
                    }
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                if (null != cursor) {
                    try {
                        cursor.close();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }

        return index;
    }
	
	/**
	 * A batch upsert of local folder records keyed by folder_path, in one transaction. Each bean's
	 * query and write is wrapped, so a failure only skips that bean. endTransaction runs in
	 * finally, so the transaction is ended even if something escapes the inner catches.
	 */
	public synchronized void insertLocalFiles(Context context, ArrayList<LocalFilesBean> infoBeanList) {

		if (null == db) {
			NetDiskCreateDb createDb = new NetDiskCreateDb();
			db = createDb.getDatabase(context);
		}

		if (null != db && null != infoBeanList) {

			db.beginTransaction();

			try {
				
				// The beans are handled one at a time, so a path repeated in the list is inserted
				// once and then updated by its later copy.
				for (LocalFilesBean infoBean : infoBeanList) {
					
					String[] stringPatams = { infoBean.getFolderPath() };

					// Each bean gets its own cursor, closed in the inner finally, so the batch
					// never holds more than one cursor open.
					Cursor cursor = null;

					try {

						cursor = db.query("tbl_local_files", Colums.LocalFiles.COLUMS,
								"folder_path" + EQUAL_WEN_STR, stringPatams, null, null, null);

						if (null != cursor && cursor.getCount() > 0) {
							try {
								db.update("tbl_local_files",
										infoBean.toContentValues(), "folder_path" + EQUAL_WEN_STR,
										stringPatams);
							} catch (Exception e) {
								Logs.d(LOG_TAG_DB, Thread.currentThread().getStackTrace()[2].getLineNumber(), e.getMessage());
								e.printStackTrace();
							}

						} else {
							try {
								db.insert("tbl_local_files", null, infoBean.toContentValues());
							} catch (Exception e) {
								Logs.d(LOG_TAG_DB, Thread.currentThread().getStackTrace()[2].getLineNumber(), e.getMessage());
								e.printStackTrace();
							}
						}

					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						if (null != cursor) {
							try {
								cursor.close();
							} catch (Exception ex) {
								ex.printStackTrace();
							}
						}
					}
				}
				
				// Only reached after the loop, so an exception outside the per-bean catches ends
				// the transaction without marking it successful.
				db.setTransactionSuccessful();
			} finally {
				
				db.endTransaction();
			}

		}

	}
	
	/**
	 * Looks up exactly the given folder_path, so the set is either empty or holds that one path;
	 * in practice it works as a presence check. A null path or a missing db gives an empty set.
	 */
	public HashSet<String> getLocalFilePaths(Context context, String path) {
		
		if (null == db) {
			NetDiskCreateDb createDb = new NetDiskCreateDb();
			db = createDb.getDatabase(context);
		}

		HashSet<String> pathHashSet = new HashSet<String>();

		if (null != db && null != path) {
			Cursor cursor = null;

			try {

				String[] stringpParams = new String[] { path };

				cursor = db.query("tbl_local_files", Colums.LocalFiles.COLUMS,
						"folder_path" + EQUAL_WEN_STR, stringpParams, null, null, null);

				// The set collapses any duplicate rows for the same folder path into one entry.
				if (null != cursor && cursor.getCount() > 0 && cursor.moveToFirst()) {

					do {

						String folderPath = cursor.getString(cursor.getColumnIndex("folder_path"));

						pathHashSet.add(folderPath);
					} while (cursor.moveToNext());
				}

			} catch (Exception ex) {
				ex.printStackTrace();
			} finally {
				if (null != cursor) {
					try {
						cursor.close();
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			}
		}

		return pathHashSet;
	}
	
	/**
	 * Adds a download task unless one with the same server_path and download type already exists.
	 * Returns the new row id, -2 when a task exists, and -1 for a null bean, no db or an insert
	 * failure. Because the check and the insert run under the instance lock, two synchronized
	 * callers cannot both add the same path.
	 */
	public synchronized long addDownloadTask(Context context, TaskInfoBean infoBean) {
		if (null == db) {
			NetDiskCreateDb createDb = new NetDiskCreateDb();
			db = createDb.getDatabase(context);
		}

		long index = -1;

		if (null != db && null != infoBean) {
			
			if (infoBean.getTaskType() == 0) {
				infoBean.setTaskType(TASK_TYPE_DOWNLOAD_INT);
			}

			Cursor cursor = null;

			try {
				
				// The duplicate check always uses the download type string, whatever type the bean
				// carries.
				String[] stringPatams = new String[] { infoBean.getServerPath(), TASK_TYPE_DOWNLOAD_STRING };

				cursor = db.query("tbl_task_info", Colums.TaskInfo.COLUMS,
						"server_path" + EQUAL_WEN_STR + AND + "type" + EQUAL_WEN_STR, stringPatams,
						null, null, null);

				if (null != cursor && cursor.getCount() > 0) {
					
					// -2 lets callers tell "already queued" apart from -1 for failure.
					index = -2;
				} else {
					
					try {
						
						index = db.insert("tbl_task_info", null, infoBean.toContentValues());
					} catch (Exception e2) {

						Logs.d(LOG_TAG_DB, Thread.currentThread().getStackTrace()[2].getLineNumber(), e2.getMessage());
						e2.printStackTrace();
						index = -1;
					}
				}

			} catch (Exception ex) {
				Logs.d(LOG_TAG_DB, Thread.currentThread().getStackTrace()[2].getLineNumber(), ex.getMessage());
				ex.printStackTrace();
			} finally {
				if (null != cursor) {
					try {
						cursor.close();
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			}
		}

		return index;
	}
	
	/**
	 * Deletes the download rows for a server path. Returns the number of rows removed (0 if none),
	 * or -1 for a null path, no db or an error.
	 */
	public synchronized int removeDownloadTask(Context context, String serverPath) {

		if (null == db) {
			NetDiskCreateDb createDb = new NetDiskCreateDb();
			db = createDb.getDatabase(context);
		}

		int index = -1;

		if (null != db && null != serverPath) {
			
			try {
				
				// The type argument keeps an upload row that has the same server_path from being
				// removed.
				String[] stringPatams = new String[] { serverPath,  TASK_TYPE_DOWNLOAD_STRING};
				
				index = db.delete("tbl_task_info", "server_path" + EQUAL_WEN_STR + AND
						+ "type" + EQUAL_WEN_STR, stringPatams);
			} catch (Exception e) {
				
				Logs.d(LOG_TAG_DB, Thread.currentThread().getStackTrace()[2].getLineNumber(), e.getMessage());
				e.printStackTrace();
			}

			
		}

		return index;
	}
	
	/**
	 * Returns the download task for a server path. When the path is empty, nothing matches or the
	 * query fails, it returns an empty TaskInfoBean, never null, so callers must check its fields
	 * to tell whether a task was found.
	 */
	public TaskInfoBean getDownloadTask(Context context, String serverPath) {
		if (null == db) {
			NetDiskCreateDb createDb = new NetDiskCreateDb();
			db = createDb.getDatabase(context);
		}

		// Made before any checks so every exit path returns a non-null bean.
		TaskInfoBean infoBean = new TaskInfoBean();

		if (null != db && !TextUtils.isEmpty(serverPath)) {
			Cursor cursor = null;

			try {
				String[] stringPatams = new String[] { serverPath, TASK_TYPE_DOWNLOAD_STRING };

				cursor = db.query("tbl_task_info", Colums.TaskInfo.COLUMS,
						"server_path" + EQUAL_WEN_STR + AND + "type" + EQUAL_WEN_STR,
						stringPatams, null, null, null);

				if (null != cursor && cursor.getCount() > 0) {
					// Only the first matching row is read, even if the table holds several
					// downloads for the path.
					if (cursor.moveToFirst()) {
						infoBean.cursor2Bean(cursor);
					}
					
				}

			} catch (Exception ex) {
				Logs.d(LOG_TAG_DB, Thread.currentThread().getStackTrace()[2].getLineNumber(), ex.getMessage());
				ex.printStackTrace();
			} finally {
				if (null != cursor) {
					try {
						cursor.close();
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			}
		}

		return infoBean;
	}
	
	/**
	 * Returns all download tasks, in table order. Returns an empty list on no rows or an error.
	 * Not synchronized.
	 */
	public ArrayList<TaskInfoBean> getDownloadTasks(Context context) {
		if (null == db) {
			NetDiskCreateDb createDb = new NetDiskCreateDb();
			db = createDb.getDatabase(context);
		}

		ArrayList<TaskInfoBean> TaskInfoBeans = new ArrayList<TaskInfoBean>();

		if (null != db) {

			Cursor cursor = null;

			try {

				String[] filtParams = new String[] { TASK_TYPE_DOWNLOAD_STRING };

				cursor = db.query("tbl_task_info", Colums.TaskInfo.COLUMS, "type" + EQUAL_WEN_STR, filtParams, null,
						null, null);

				if (null != cursor && cursor.getCount() > 0) {
					while (cursor.moveToNext()) {
						
						TaskInfoBean infoBean = new TaskInfoBean();
						
						infoBean = infoBean.cursor2Bean(cursor);
						
						TaskInfoBeans.add(infoBean);
					}

				}

			} catch (Exception ex) {
				Logs.d(LOG_TAG_DB, Thread.currentThread().getStackTrace()[2].getLineNumber(), ex.getMessage());
				ex.printStackTrace();
			} finally {
				if (null != cursor) {
					try {
						cursor.close();
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			}
		}
		
		return TaskInfoBeans;
	}

	//upload

	public synchronized long addUploadTask(Context context, TaskInfoBean infoBean) {
		// The upload counterpart of addDownloadTask, keyed by local_url. A bean without a local
		// url is refused with -1. An existing upload row for that url yields -2. Otherwise the
		// result is the new row id, or -1 when the insert fails.
		if (null == db) {
			NetDiskCreateDb createDb = new NetDiskCreateDb();
			db = createDb.getDatabase(context);
		}

		long index = -1;

		// An empty local url is refused because uploads are found by local_url; such a row could
		// never be looked up again.
		if (null != db && null != infoBean && !TextUtils.isEmpty(infoBean.getLocalUrl())) {

			// A bean whose type is 0 would otherwise be stored with the download type and would be
			// missed by the upload queries, which filter on type "1".
			if (infoBean.getTaskType() == 0) {
				infoBean.setTaskType(TASK_TYPE_UPLOAD_INT);
			}

			Cursor cursor = null;

			try {

				String[] stringPatams = new String[] { infoBean.getLocalUrl(), TASK_TYPE_UPLOAD_STRING };
				
				cursor = db.query("tbl_task_info", Colums.TaskInfo.COLUMS,
						"local_url" + EQUAL_WEN_STR + AND + "type" + EQUAL_WEN_STR, stringPatams,
						null, null, null);

				if (null != cursor && cursor.getCount() > 0) {

					// Same -2 convention as addDownloadTask, so callers can handle both kinds of
					// task alike.
					index = -2;
				} else {

					try {

						index = db.insert("tbl_task_info", null, infoBean.toContentValues());
					} catch (Exception e2) {

						Logs.d(LOG_TAG_DB, Thread.currentThread().getStackTrace()[2].getLineNumber(), e2.getMessage());
						e2.printStackTrace();
						index = -1;
					}
				}

			} catch (Exception ex) {
				Logs.d(LOG_TAG_DB, Thread.currentThread().getStackTrace()[2].getLineNumber(), ex.getMessage());
				ex.printStackTrace();
			} finally {
				if (null != cursor) {
					try {
						cursor.close();
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			}
		}

		return index;
	}

	/**
	 * Deletes the upload rows for a local url. Returns the rows removed, or -1 for a null url, no
	 * db or an error.
	 */
	public synchronized int removeUploadTask(Context context, String localUrl) {

		if (null == db) {
			NetDiskCreateDb createDb = new NetDiskCreateDb();
			db = createDb.getDatabase(context);
		}

		int index = -1;

		if (null != db && null != localUrl) {
			try {

				String[] stringPatams = new String[] { localUrl, TASK_TYPE_UPLOAD_STRING };

				index = db.delete("tbl_task_info",
						"local_url" + EQUAL_WEN_STR + AND + "type" + EQUAL_WEN_STR,
						stringPatams);
			} catch (Exception e) {

				Logs.d(LOG_TAG_DB, Thread.currentThread().getStackTrace()[2].getLineNumber(), e.getMessage());
				e.printStackTrace();
			}
		}

		return index;
	}

	/**
	 * Deletes every task row whose server_path equals the argument, whatever its type, so an
	 * upload whose destination matches is removed as well. The argument is compared only against
	 * server_path, never against local_url. Returns the rows removed, or -1.
	 */
	public synchronized int removeTask(Context context, String pathOrId) {

		if (null == db) {
			NetDiskCreateDb createDb = new NetDiskCreateDb();
			db = createDb.getDatabase(context);
		}

		int index = -1;

		if (null != db && null != pathOrId) {
			
			try {

				String[] stringPatams = new String[] { pathOrId };

				// No type filter here, unlike removeDownloadTask.
				index = db.delete("tbl_task_info",
						"server_path" + EQUAL_WEN_STR, stringPatams);
			} catch (Exception e) {

				Logs.d(LOG_TAG_DB, Thread.currentThread().getStackTrace()[2].getLineNumber(), e.getMessage());
				e.printStackTrace();
			}
		}

		return index;
	}
	
	/**
	 * The batch form of removeTask, run in one transaction. index ends as the count from the last
	 * path only, not the total. A null or empty list returns -1 without starting a transaction.
	 */
	public synchronized int removeTask(Context context, List<String> pathOrIdList) {

		if (null == db) {
			NetDiskCreateDb createDb = new NetDiskCreateDb();
			db = createDb.getDatabase(context);
		}

		int index = -1;

		if (null != db && null != pathOrIdList && pathOrIdList.size() > 0) {
			
			db.beginTransaction();
			
			for (String pathOrId : pathOrIdList) {
				
				try {

					String[] stringPatams = new String[] { pathOrId };

					// Each delete overwrites index, so after the loop it reflects only the final
					// path.
					index = db.delete("tbl_task_info",
							"server_path" + EQUAL_WEN_STR, stringPatams);
				} catch (Exception e) {

					Logs.d(LOG_TAG_DB, Thread.currentThread().getStackTrace()[2].getLineNumber(), e.getMessage());
					e.printStackTrace();
				}
			}
			db.setTransactionSuccessful();
			db.endTransaction();
		}

		return index;
	}

	/**
	 * Picks the key column from the type: the download type matches server_path, and any other
	 * value matches local_url. The type is also matched as its decimal string. Returns true when
	 * at least one row matches; returns false on a null key, no db or an error. Example:
	 * isTaskExist(ctx, "/sd/a.jpg", 1) queries local_url = "/sd/a.jpg" AND type = "1".
	 */
	public boolean isTaskExist(Context context, String pathOrId, int type) {
		if (null == db) {
			NetDiskCreateDb createDb = new NetDiskCreateDb();
			db = createDb.getDatabase(context);
		}

		boolean isTaskExist = false;

		if (null != db && null != pathOrId) {
			Cursor cursor = null;

			try {
				
				String columName = "";
				// Only 0 selects server_path. Any other type, not just 1, is looked up by
				// local_url.
				if (type == TASK_TYPE_DOWNLOAD_INT) {
					
					columName = "server_path";
				} else {
					
					columName = "local_url";
				}
				
				String whereClouse = columName + EQUAL_WEN_STR + AND + "type" + EQUAL_WEN_STR;
				
				// The order of the arguments follows the clause: key value first, then the type
				// string.
				String[] stringPatams = new String[] { pathOrId, String.valueOf(type) };

				cursor = db.query("tbl_task_info", Colums.TaskInfo.COLUMS,
						whereClouse, stringPatams, null, null, null);

				if (null != cursor && cursor.getCount() > 0) {

					isTaskExist = true;
				}

			} catch (Exception ex) {
				Logs.d(LOG_TAG_DB, Thread.currentThread().getStackTrace()[2].getLineNumber(), ex.getMessage());
				ex.printStackTrace();
			} finally {
				if (null != cursor) {
					try {
						cursor.close();
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			}
		}

		return isTaskExist;
	}
	
	/**
	 * Like the three-argument isTaskExist, but task_status must also equal state. For example,
	 * type 0 and state 1 queries server_path = ? AND type = "0" AND task_status = "1".
	 */
	public boolean isTaskExist(Context context, String pathOrId, int type, int state) {
		if (null == db) {
			NetDiskCreateDb createDb = new NetDiskCreateDb();
			db = createDb.getDatabase(context);
		}

		boolean isTaskExist = false;

		if (null != db && null != pathOrId) {
			Cursor cursor = null;

			try {
				
				String whereClouse;
				if (type == TASK_TYPE_DOWNLOAD_INT) {
					
					whereClouse = "server_path" + EQUAL_WEN_STR + AND + "type" + EQUAL_WEN_STR
							+ AND + "task_status" + EQUAL_WEN_STR;
				} else {
					
					whereClouse = "local_url" + EQUAL_WEN_STR + AND + "type" + EQUAL_WEN_STR
							+ AND + "task_status" + EQUAL_WEN_STR;
				}
				
				// The state is bound as its decimal string, in the same way as the type.
				String[] stringPatams = new String[] { pathOrId, String.valueOf(type), String.valueOf(state) };

				cursor = db.query("tbl_task_info", Colums.TaskInfo.COLUMS,
						whereClouse, stringPatams, null, null, null);

				if (null != cursor && cursor.getCount() > 0) {

					isTaskExist = true;
				}

			} catch (Exception ex) {
				Logs.d(LOG_TAG_DB, Thread.currentThread().getStackTrace()[2].getLineNumber(), ex.getMessage());
				ex.printStackTrace();
			} finally {
				if (null != cursor) {
					try {
						cursor.close();
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			}
		}

		return isTaskExist;
	}
	
	/**
	 * The upload counterpart of getDownloadTask. It returns a fresh empty bean when nothing
	 * matches. Only a null localUrl skips the query; an empty string is still looked up.
	 */
	public TaskInfoBean getUploadTask(Context context, String localUrl) {
		if (null == db) {
			NetDiskCreateDb createDb = new NetDiskCreateDb();
			db = createDb.getDatabase(context);
		}

		TaskInfoBean infoBean = new TaskInfoBean();

		// Unlike getDownloadTask, this tests only for null, so "" reaches the query.
		if (null != db && null != localUrl) {
			Cursor cursor = null;

			try {
				String[] stringPatams = new String[] { localUrl, TASK_TYPE_UPLOAD_STRING };

				cursor = db.query("tbl_task_info", Colums.TaskInfo.COLUMS,
						"local_url" + EQUAL_WEN_STR + AND + "type" + EQUAL_WEN_STR,
						stringPatams, null, null, null);

				if (null != cursor && cursor.getCount() > 0) {
					if (cursor.moveToFirst()) {
						infoBean.cursor2Bean(cursor);
					}
					
				}

			} catch (Exception ex) {
				Logs.d(LOG_TAG_DB, Thread.currentThread().getStackTrace()[2].getLineNumber(), ex.getMessage());
				ex.printStackTrace();
			} finally {
				if (null != cursor) {
					try {
						cursor.close();
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			}
		}

		return infoBean;
	}

	/**
	 * Returns all upload tasks, in table order. Returns an empty list on no rows or an error. Not
	 * synchronized.
	 */
	public ArrayList<TaskInfoBean> getUploadTasks(Context context) {
		if (null == db) {
			NetDiskCreateDb createDb = new NetDiskCreateDb();
			db = createDb.getDatabase(context);
		}

		ArrayList<TaskInfoBean> TaskInfoBeans = new ArrayList<TaskInfoBean>();

		if (null != db) {

			Cursor cursor = null;

			try {

				String[] filtParams = new String[] { TASK_TYPE_UPLOAD_STRING };

				cursor = db.query("tbl_task_info", Colums.TaskInfo.COLUMS, "type" + EQUAL_WEN_STR, filtParams, null,
						null, null);

				if (null != cursor && cursor.getCount() > 0) {
					while (cursor.moveToNext()) {
						
						TaskInfoBean infoBean = new TaskInfoBean();
						
						infoBean = infoBean.cursor2Bean(cursor);
						
						TaskInfoBeans.add(infoBean);
					}

				}

			} catch (Exception ex) {
				Logs.d(LOG_TAG_DB, Thread.currentThread().getStackTrace()[2].getLineNumber(), ex.getMessage());
				ex.printStackTrace();
			} finally {
				if (null != cursor) {
					try {
						cursor.close();
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			}
		}
		
		return TaskInfoBeans;
	}
	
    /**
     * Upserts one row of the per-type file table keyed by server_path. It uses toContentValues2, a
     * separate column mapping from the toContentValues used for the listing table. Returns the
     * update count or the new row id, or -1 on failure or when the bean is null.
     */
    public synchronized long insertTypeFiles(Context context, CommonFileInfoBean infoBean) {

        if (null == db) {
            NetDiskCreateDb createDb = new NetDiskCreateDb();
            db = createDb.getDatabase(context);
        }

        long index = -1;

        if (null != db && null != infoBean) {

            Cursor cursor = null;

            try {
                String[] stringParam = { infoBean.getServerPath() };

                cursor = db.query("tbl_type_file", Colums.TypeFiles.COLUMS,
                        "server_path" + EQUAL_WEN_STR, stringParam, null, null, null);
                if (null != cursor && cursor.getCount() > 0) {
                    // An update failure here falls to the outer catch and leaves the result at -1,
                    // in the same way as the insert branch.
                    index = db.update("tbl_type_file", infoBean.toContentValues2(),
                            "server_path" + EQUAL_WEN_STR, stringParam);
                } else {
                    try {
                        index = db.insert("tbl_type_file", null, infoBean.toContentValues2());
                    } catch (Exception e2) {
                        Logs.d(LOG_TAG_DB, Thread.currentThread().getStackTrace()[2].getLineNumber(), e2.getMessage());
                        e2.printStackTrace();
                        index = -1;

                    }
                }
            } catch (Exception ex) {

                ex.printStackTrace();
            } finally {
                if (null != cursor) {

                    try {
                        cursor.close();
                    } catch (Exception ex) {

                        ex.printStackTrace();
                    }
                }
            }

        }

        return index;
    }

    /**
     * insert the type files.
     */
    public synchronized int insertTypeFiles(Context context, int fileType, List<CommonFileInfoBean> infoBeans) {

        // Replaces the whole stored list for one file_type in one transaction. With a non-empty
        // list, all rows of that type are deleted and each bean is inserted. With a null or empty
        // list, the type's rows are only deleted. Returns 0 with a db and -1 without. Example:
        // fileType 3 with two beans deletes every row whose file_type is "3", then inserts the two
        // beans.
        if (null == db) {
            NetDiskCreateDb createDb = new NetDiskCreateDb();
            db = createDb.getDatabase(context);
        }

        int ret = -1;

        if (null != db) {

            ret = 0;
            db.beginTransaction();

            if (null != infoBeans && infoBeans.size() > 0) {

                String[] stringParam = new String[] { String.valueOf(fileType) };
                // Clears by file_type only, so other types' rows stay even if the same server path
                // appears under several types.
                int files = db.delete("tbl_type_file", "file_type" + EQUAL_WEN_STR, stringParam);

                if (files < 0) {
                    Logs.d(LOG_TAG_DB, Thread.currentThread().getStackTrace()[2].getLineNumber(), "delete type file "
                            + fileType + " failed!");
                } else {
                    for (CommonFileInfoBean infoBean : infoBeans) {
                        try {
                            db.insert("tbl_type_file", null, infoBean.toContentValues2());
                        } catch (Exception e2) {
                            Logs.d(LOG_TAG_DB, Thread.currentThread().getStackTrace()[2].getLineNumber(),
                                    e2.getMessage());
                            e2.printStackTrace();

                        }
                    }
                }
            } else {

                // An empty result still clears the stored list for this type, so later reads show
                // nothing rather than an older list.
                String[] stringParam = new String[] { String.valueOf(fileType) };
                db.delete("tbl_type_file", "file_type" + EQUAL_WEN_STR, stringParam);

                Logs.d(LOG_TAG_DB, Thread.currentThread().getStackTrace()[2].getLineNumber(),
                        "type files from net failed");
            }

            db.setTransactionSuccessful();
            db.endTransaction();
        }

        return ret;
    }
    
    /**
     * insert the type files. 2
     */
    public synchronized int insertTypeFiles2(Context context, int fileType, List<BaiduPCSActionInfo.PCSCommonFileInfo> infoBeans) {

        // The same per-type replacement as insertTypeFiles, from PCS items converted to
        // CommonFileInfoBean one by one. A null list returns -1 and leaves the table untouched,
        // while an empty list clears that type.
        if (null == db) {
            NetDiskCreateDb createDb = new NetDiskCreateDb();
            db = createDb.getDatabase(context);
        }

        int ret = -1;

        // This null check makes the later null test in the branch always true; only the size test
        // still decides between the branches.
        if (null != db && null != infoBeans) {

            ret = 0;
            db.beginTransaction();

            if (null != infoBeans && infoBeans.size() > 0) {

                String[] stringParam = new String[] { String.valueOf(fileType) };
                int files = db.delete("tbl_type_file", "file_type" + EQUAL_WEN_STR, stringParam);

                if (files < 0) {
                    Logs.d(LOG_TAG_DB, Thread.currentThread().getStackTrace()[2].getLineNumber(), "delete type file "
                            + fileType + " failed!");
                } else {
                	
                	CommonFileInfoBean infoBean;

                	for (BaiduPCSActionInfo.PCSCommonFileInfo comInfo : infoBeans) {
                		
                		infoBean = new CommonFileInfoBean(comInfo);
                		
                        try {
                            db.insert("tbl_type_file", null, infoBean.toContentValues2());
                        } catch (Exception e2) {
                            Logs.d(LOG_TAG_DB, Thread.currentThread().getStackTrace()[2].getLineNumber(),
                                    e2.getMessage());
                            e2.printStackTrace();

                        }
                    }
                }
            } else {

                String[] stringParam = new String[] { String.valueOf(fileType) };
                // As in insertTypeFiles, an empty list wipes the stored rows for that type.
                db.delete("tbl_type_file", "file_type" + EQUAL_WEN_STR, stringParam);

                Logs.d(LOG_TAG_DB, Thread.currentThread().getStackTrace()[2].getLineNumber(),
                        "type files from net failed");
            }

            db.setTransactionSuccessful();
            db.endTransaction();
        }

        return ret;
    }

    /**
     * delete a type file
     */
    public synchronized long deleteTypeFile(Context context, String serverPath) {
        // Removes one path from tbl_type_file only. Returns the rows removed, or -1 when the path
        // has no row, is null, there is no db, or an error occurs.
        if (null == db) {
            NetDiskCreateDb createDb = new NetDiskCreateDb();
            db = createDb.getDatabase(context);
        }

        long ret = -1;

        if (null != db && null != serverPath) {

            Cursor cursor = null;

            try {
                String[] stringPatams = { serverPath };

                cursor = db.query("tbl_type_file", Colums.TypeFiles.COLUMS,
                        "server_path" + EQUAL_WEN_STR, stringPatams, null, null, null);

                // The query before the delete makes an absent path return -1 instead of 0.
                if (null != cursor && cursor.getCount() > 0) {
                    ret = db.delete("tbl_type_file", "server_path" + EQUAL_WEN_STR,
                            stringPatams);
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                if (null != cursor) {
                    try {
                        cursor.close();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }

        return ret;
    }

    /**
     * delete type file list
     */
    public synchronized long deleteTypeFiles(Context context, List<String> serverPathList) {
        // A batch delete from tbl_type_file in one transaction. ret holds the count from the last
        // path that had a row, so it is 1 in the common case and stays -1 when no path matched.
        // Errors on one path are printed and the loop continues.
        if (null == db) {
            NetDiskCreateDb createDb = new NetDiskCreateDb();
            db = createDb.getDatabase(context);
        }

        long ret = -1;

        if (null != db && null != serverPathList) {
            db.beginTransaction();

            for (String serverPath : serverPathList) {

                String[] stringPatams = { serverPath };

                Cursor cursor = null;

                try {

                    cursor = db.query("tbl_type_file", Colums.TypeFiles.COLUMS,
                            "server_path" + EQUAL_WEN_STR, stringPatams, null, null, null);

                    if (null != cursor && cursor.getCount() > 0) {

                        // Only paths with an existing row overwrite ret; absent paths leave the
                        // earlier value unchanged.
                        ret = db.delete("tbl_type_file", "server_path" + EQUAL_WEN_STR,
                                stringPatams);
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                } finally {
                    if (null != cursor) {
                        try {
                            cursor.close();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }
            }

            db.setTransactionSuccessful();
            db.endTransaction();
        }

        return ret;
    }

    /**
     * Returns the beans for one file type, read with cursor2Bean2 through the TypeFiles
     * projection; toContentValues2 is the matching writer for this table. Returns an empty list on
     * no rows or an error.
     */
    public List<CommonFileInfoBean> getTypeFiles(Context context, int fileType) {
        if (null == db) {
            NetDiskCreateDb createDb = new NetDiskCreateDb();
            db = createDb.getDatabase(context);
        }

        List<CommonFileInfoBean> infoBeans = new ArrayList<CommonFileInfoBean>();

        if (null != db) {

            Cursor cursor = null;

            try {

                String[] whereArgs = new String[] { String.valueOf(fileType) };

                cursor = db.query("tbl_type_file", Colums.TypeFiles.COLUMS, "file_type"
                        + EQUAL_WEN_STR, whereArgs, null, null, null);

                if (null != cursor && cursor.getCount() > 0) {

                    CommonFileInfoBean infoBean;

                    while (cursor.moveToNext()) {
                        infoBean = new CommonFileInfoBean();

                        // The result of cursor2Bean2 is not assigned; the bean added to the list
                        // is the instance created just above.
                        infoBean.cursor2Bean2(cursor);
                        infoBeans.add(infoBean);
                    }

                }

            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                if (null != cursor) {
                    try {
                        cursor.close();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }

        }
        return infoBeans;
    }

    /**
     * Merges task beans into the task table. For each bean, its existing row is deleted and the
     * bean is inserted with toContentValues3, so each bean replaces its own row. The row is found
     * by type plus server path for downloads, or type plus local path for uploads. Beans without
     * their key path are skipped. Returns -1 only when no db can be opened; otherwise it returns
     * 0.
     */
    public synchronized int insertTasks(Context context, List<DownloadListFileInfoBean> infoBeans) {

        if (null == db) {
            NetDiskCreateDb createDb = new NetDiskCreateDb();
            db = createDb.getDatabase(context);
        }

        if (null == db) {
            return -1;
        }

        // Reopens a handle that was closed elsewhere, so the batch does not fail on a closed
        // database.
        if (!db.isOpen()) {
            Log.info(LOG_TAG_DB, "insertTasks the db is close");
            NetDiskCreateDb createDb = new NetDiskCreateDb();
            db = createDb.getDatabaseEx(context);
        }

        db.beginTransaction();

        if (null != infoBeans && infoBeans.size() > 0) {

            String whereClause = "";
            String[] stringParam = new String[] {};

            for (DownloadListFileInfoBean infoBean : infoBeans) {

                try {

                    // An upload without a local path, or a download without a server path, is
                    // skipped, because it could not be found again by its key column.
                    if (TextUtils.isEmpty(infoBean.getLocalPath()) && TASK_TYPE_UPLOAD_INT == infoBean.getType()) {
                        continue;
                    } else if (TextUtils.isEmpty(infoBean.getServerPath())
                            && infoBean.getType() == TASK_TYPE_DOWNLOAD_INT) {
                        continue;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {

                    if (infoBean.getType() == TASK_TYPE_DOWNLOAD_INT) {
                        whereClause = "type" + EQUAL_WEN_STR + AND + "server_path"
                                + EQUAL_WEN_STR;

                        stringParam = new String[] { String.valueOf(infoBean.getType()), infoBean.getServerPath() };
                    } else if (TASK_TYPE_UPLOAD_INT == infoBean.getType()) {
                        whereClause = "type" + EQUAL_WEN_STR + AND + "local_url"
                                + EQUAL_WEN_STR;

                        stringParam = new String[] { String.valueOf(infoBean.getType()), infoBean.getLocalPath() };
                    }

                    // Deleting then inserting inside the transaction gives replace semantics
                    // without depending on a unique constraint on the key columns.
                    db.delete("tbl_task_info", whereClause, stringParam);

                    // The insert runs right after the delete in the same try, so if the delete
                    // fails, the insert for that bean is skipped too.
                    db.insert("tbl_task_info", null, infoBean.toContentValues3());

                } catch (Exception e2) {
                    Logs.d(LOG_TAG_DB, Thread.currentThread().getStackTrace()[2].getLineNumber(), e2.getMessage());
                    e2.printStackTrace();

                }
            }
        } else {
            Logs.d(LOG_TAG_DB, Thread.currentThread().getStackTrace()[2].getLineNumber(),
                    "type files from net failed");
        }

        db.setTransactionSuccessful();
        db.endTransaction();

        return 0;
    }

    /**
     * Returns all tasks of one type as DownloadListFileInfoBean, filled by cursor2Bean3, the
     * reader paired with the toContentValues3 format that insertTasks writes. Returns an empty
     * list on no rows or an error.
     */
    public List<DownloadListFileInfoBean> getTasks(Context context, int taskType) {

        if (null == db) {
            NetDiskCreateDb createDb = new NetDiskCreateDb();
            db = createDb.getDatabase(context);
        }

        List<DownloadListFileInfoBean> infoBeans = new ArrayList<DownloadListFileInfoBean>();

        if (null != db) {

            Cursor cursor = null;

            try {

                String[] whereArgs = new String[] { String.valueOf(taskType) };

                cursor = db.query("tbl_task_info", Colums.TaskInfo.COLUMS, "type"
                        + EQUAL_WEN_STR, whereArgs, null, null, null);

                if (null != cursor && cursor.getCount() > 0) {

                    DownloadListFileInfoBean infoBean;

                    while (cursor.moveToNext()) {
                        infoBean = new DownloadListFileInfoBean();

                        // The bean is filled in place and added; cursor2Bean3's return value is
                        // not used here.
                        infoBean.cursor2Bean3(cursor);
                        infoBeans.add(infoBean);
                    }

                }

            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                if (null != cursor) {
                    try {
                        cursor.close();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }

        }
        return infoBeans;
    }

    /**
     * Filters tasks by type and task_status, both bound as decimal strings. Example: getTasks(ctx,
     * 1, 2) queries type = "1" AND task_status = "2".
     */
    public List<DownloadListFileInfoBean> getTasks(Context context, int taskType, int status) {
        if (null == db) {
            NetDiskCreateDb createDb = new NetDiskCreateDb();
            db = createDb.getDatabase(context);
        }

        List<DownloadListFileInfoBean> infoBeans = new ArrayList<DownloadListFileInfoBean>();

        if (null != db) {

            Cursor cursor = null;

            try {

                String whereClouse = "type" + EQUAL_WEN_STR + AND + "task_status"
                        + EQUAL_WEN_STR;

                // The argument order matches the clause: type first, then status.
                String[] whereArgs = new String[] { String.valueOf(taskType), String.valueOf(status) };
                cursor = db.query("tbl_task_info", Colums.TaskInfo.COLUMS, whereClouse, whereArgs, null,
                        null, null);

                if (null != cursor && cursor.getCount() > 0) {

                    DownloadListFileInfoBean infoBean;

                    while (cursor.moveToNext()) {
                        infoBean = new DownloadListFileInfoBean();

                        infoBean.cursor2Bean3(cursor);
                        infoBeans.add(infoBean);
                    }

                }

            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                if (null != cursor) {
                    try {
                        cursor.close();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }

        }
        return infoBeans;
    }
    
	/**
	 * Returns true when any task of either type has a task_status other than "3". An empty table
	 * or an error gives false. Not synchronized.
	 */
	public boolean hasRunningTasks(Context context) {
        if (null == db) {
            NetDiskCreateDb createDb = new NetDiskCreateDb();
            db = createDb.getDatabase(context);
        }
        
        boolean hasProcessingTasks = false;

        if (null != db) {

            Cursor cursor = null;

            try {

                // In SQL, NULL <> '3' is not true, so rows whose task_status is NULL are not
                // counted as running.
                String whereClouse = "task_status" + NOT_EQUAL_WEN_STR;

                String[] whereArgs = new String[] { "3" };
                cursor = db.query("tbl_task_info", Colums.TaskInfo.COLUMS, whereClouse, whereArgs, null,
                        null, null);

                if (null != cursor && cursor.getCount() > 0) {

                	hasProcessingTasks = true;
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                if (null != cursor) {
                    try {
                        cursor.close();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }
		return hasProcessingTasks;
	}

    /**
     * Writes the bean's full toContentValues3 over its task row. The row is found by type plus
     * server path for the download type, or type plus local path for any other type. Returns the
     * rows updated; 0 for a null context or no matching row, and -1 when no db is available.
     */
    public synchronized int updateTaskStatus(Context context, DownloadListFileInfoBean infoBean) {
        
        int ret = 0;

        if (null == context) {

            return ret;
        }
        if (null == db) {
            NetDiskCreateDb createDb = new NetDiskCreateDb();
            db = createDb.getDatabase(context);
        }

        if (null != db) {
        	
            // The same rule as elsewhere: only type 0 is keyed by server_path.
            boolean isDownload = infoBean.getType() == TASK_TYPE_DOWNLOAD_INT;
            String whereClause = "type" + EQUAL_WEN_STR + AND
                    + (isDownload ? "server_path" : "local_url") + EQUAL_WEN_STR;
            
            String[] stringParam = new String[] { String.valueOf(infoBean.getType()),
                    isDownload ? infoBean.getServerPath() : infoBean.getLocalPath() };
            
            try {
            	// An update that matches nothing returns 0 and inserts nothing, so the task must
            	// already exist.
            	ret = db.update("tbl_task_info", infoBean.toContentValues3(), whereClause, stringParam);

			} catch (Exception e2) {

				Logs.d(LOG_TAG_DB, Thread.currentThread().getStackTrace()[2].getLineNumber(), e2.getMessage());
				e2.printStackTrace();
			}
        } else {

        	ret = -1;
        }

        return ret;
    }
    
	/**
	 * update download task status
	 */
    public synchronized int updateDownloadTaskStatus(Context context, String serverPath, int taskStatus) {
        
        // Sets only task_status on the download row for serverPath and leaves the other columns
        // untouched, unlike updateTaskStatus. Returns the rows changed, 0 for a null context or no
        // match, and -1 without a db.
        int ret = 0;

        if (null == context) {

            return ret;
        }
        if (null == db) {
            NetDiskCreateDb createDb = new NetDiskCreateDb();
            db = createDb.getDatabase(context);
        }

        if (null != db) {
        	
            // Matching by type as well keeps an upload row that shares the server path from being
            // changed.
            String whereClause = "server_path" + EQUAL_WEN_STR + AND + "type" + EQUAL_WEN_STR;
            
            String[] stringParam = new String[] { serverPath, TASK_TYPE_DOWNLOAD_STRING };
            
			try {

				ContentValues infoValues = new ContentValues();

				infoValues.put("task_status", taskStatus);

				ret = db.update("tbl_task_info", infoValues, whereClause, stringParam);
			} catch (Exception e2) {

				Logs.d(LOG_TAG_DB, Thread.currentThread().getStackTrace()[2].getLineNumber(), e2.getMessage());
				e2.printStackTrace();
            }
        } else {

        	ret = -1;
        }

        return ret;
    }

	/**
	 * Writes only the date column of one task. The row is chosen as in isTaskExist: the download
	 * type by server_path, any other type by local_url. Returns the rows changed, 0 for a null
	 * context, and -1 without a db.
	 */
	public synchronized int updateTaskDate(Context context, String pathOrId, int type, long date) {

		int ret = 0;

		if (null == context) {

			return ret;
		}
		if (null == db) {
			NetDiskCreateDb createDb = new NetDiskCreateDb();
			db = createDb.getDatabase(context);
		}

		if (null != db) {

			String whereClause;

			// Type 0 uses server_path; every other value uses local_url.
			if (type == TASK_TYPE_DOWNLOAD_INT) {

				whereClause = "server_path" + EQUAL_WEN_STR + AND + "type"
						+ EQUAL_WEN_STR;
			} else {

				whereClause = "local_url" + EQUAL_WEN_STR + AND + "type" + EQUAL_WEN_STR;
			}

			String[] stringParam = new String[] { pathOrId, String.valueOf(type) };

			try {

				ContentValues infoValues = new ContentValues();

				infoValues.put("date", date);

				ret = db.update("tbl_task_info", infoValues, whereClause, stringParam);
			} catch (Exception e2) {

				Logs.d(LOG_TAG_DB, Thread.currentThread().getStackTrace()[2].getLineNumber(), e2.getMessage());
				e2.printStackTrace();
			}
		} else {

			ret = -1;
		}

		return ret;
	}

	/**
	 * update download task progress rate
	 */
    public synchronized int updateDownloadTaskProgressRate(Context context, String serverPath,
												            long progress, 
												            long size) {
        
        // Stores bytes done in offset_size and the total in size on the download row for
        // serverPath. No ratio is computed here: for example, progress 512 and size 2048 are
        // written as-is. Returns the rows changed, 0 for a null context, and -1 without a db.
        int ret = 0;

        if (null == context) {

            return ret;
        }
        if (null == db) {
            NetDiskCreateDb createDb = new NetDiskCreateDb();
            db = createDb.getDatabase(context);
        }

        if (null != db ) {
        	
            String whereClause = "server_path" + EQUAL_WEN_STR + AND + "type" + EQUAL_WEN_STR;
            
            String[] stringParam = new String[] { serverPath, TASK_TYPE_DOWNLOAD_STRING };
            
			try {

				ContentValues infoValues = new ContentValues();

				// Both columns are written together, so a reader never pairs a new offset with an
				// old total from this call.
				infoValues.put("offset_size", progress);
				infoValues.put("size", size);

				ret = db.update("tbl_task_info", infoValues, whereClause, stringParam);
			} catch (Exception e2) {

				Logs.d(LOG_TAG_DB, Thread.currentThread().getStackTrace()[2].getLineNumber(), e2.getMessage());
				e2.printStackTrace();
            }
        } else {

        	ret = -1;
        }

        return ret;
    }
    
    /**
     * update upload task status
     */
    public synchronized int updateUploadTaskStatus(Context context, String localUrl, int taskStatus) {
        
        // The upload counterpart of updateDownloadTaskStatus: it sets task_status on the row with
        // this local_url and upload type. Returns the rows changed, 0 for a null context, and -1
        // without a db.
        int ret = 0;

        if (null == context) {

            return ret;
        }
        if (null == db) {
            NetDiskCreateDb createDb = new NetDiskCreateDb();
            db = createDb.getDatabase(context);
        }

        if (null != db) {
        	
            String whereClause = "local_url" + EQUAL_WEN_STR + AND + "type" + EQUAL_WEN_STR;
            
            String[] stringParam = new String[] { localUrl, TASK_TYPE_UPLOAD_STRING };
            
			try {

				ContentValues infoValues = new ContentValues();

				infoValues.put("task_status", taskStatus);

				ret = db.update("tbl_task_info", infoValues, whereClause, stringParam);
			} catch (Exception e2) {

				Logs.d(LOG_TAG_DB, Thread.currentThread().getStackTrace()[2].getLineNumber(), e2.getMessage());
				e2.printStackTrace();
            }
        } else {

        	ret = -1;
        }

        return ret;
    }
    
	/**
	 * update download task paths
	 */
    public synchronized int updateDownloadTaskPaths(Context context, String localUrl,
												    	String serverPath) {
        
        // Stores a new local_url on the download row found by serverPath and type. An empty
        // serverPath returns -1, the same value as a missing db. Returns the rows changed, or 0
        // for a null context.
        int ret = 0;

        if (null == context) {

            return ret;
        }
        if (null == db) {
            NetDiskCreateDb createDb = new NetDiskCreateDb();
            db = createDb.getDatabase(context);
        }

        // The row is located by server path, so the local url can be changed freely without losing
        // the key.
        if (null != db && !TextUtils.isEmpty(serverPath)) {
        	
            String whereClause = "server_path" + EQUAL_WEN_STR + AND + "type" + EQUAL_WEN_STR;
            
            String[] stringParam = new String[] { serverPath, TASK_TYPE_DOWNLOAD_STRING };
            
			try {

				ContentValues infoValues = new ContentValues();

				infoValues.put("local_url", localUrl);

				ret = db.update("tbl_task_info", infoValues, whereClause, stringParam);
			} catch (Exception e2) {

				Logs.d(LOG_TAG_DB, Thread.currentThread().getStackTrace()[2].getLineNumber(), e2.getMessage());
				e2.printStackTrace();
            }
        } else {
        	
        	ret = -1;
        }

        return ret;
    }
    
	/**
	 * update upload task paths
	 */
    public synchronized int updateUploadTaskPaths(Context context, String localUrl, String serverPath) {
        
        // Sets server_path on the upload row found by local url and type, and keeps file_name in
        // step with the new path through FileUtils.getFileName. An empty localUrl returns -1.
        int ret = 0;

        if (null == context) {

            return ret;
        }
        if (null == db) {
            NetDiskCreateDb createDb = new NetDiskCreateDb();
            db = createDb.getDatabase(context);
        }

        if (null != db && !TextUtils.isEmpty(localUrl)) {
        	
            String whereClause = "local_url" + EQUAL_WEN_STR + AND + "type" + EQUAL_WEN_STR;
            
            String[] stringParam = new String[] { localUrl, TASK_TYPE_UPLOAD_STRING };
            
			try {

				ContentValues infoValues = new ContentValues();

				infoValues.put("server_path", serverPath);
				// file_name is derived here rather than passed in, so it always matches the path
				// just stored.
				infoValues.put("file_name", FileUtils.getFileName(serverPath));

				ret = db.update("tbl_task_info", infoValues, whereClause, stringParam);
			} catch (Exception e2) {

				Logs.d(LOG_TAG_DB, Thread.currentThread().getStackTrace()[2].getLineNumber(), e2.getMessage());
				e2.printStackTrace();
            }
        } else {
        	
        	ret = -1;
        }

        return ret;
    }
	
    public synchronized int updateUploadTaskProgressRate(Context context, String localUrl, 
			            long progress, long size) {
		
		// The upload counterpart of updateDownloadTaskProgressRate: it writes offset_size and size
		// as given on the row with this local_url. Returns the rows changed, 0 for a null context,
		// and -1 without a db.
		int ret = 0;

		if (null == context) {

			return ret;
		}
		if (null == db) {
			NetDiskCreateDb createDb = new NetDiskCreateDb();
			db = createDb.getDatabase(context);
		}

		if (null != db) {

			String whereClause = "local_url" + EQUAL_WEN_STR + AND + "type"
					+ EQUAL_WEN_STR;

			String[] stringParam = new String[] { localUrl, TASK_TYPE_UPLOAD_STRING };

			try {

				ContentValues infoValues = new ContentValues();

				infoValues.put("offset_size", progress);
				infoValues.put("size", size);

				ret = db.update("tbl_task_info", infoValues, whereClause, stringParam);
			} catch (Exception e2) {

				Logs.d(LOG_TAG_DB, Thread.currentThread().getStackTrace()[2].getLineNumber(), e2.getMessage());
				e2.printStackTrace();
			}
		} else {

			ret = -1;
		}

		return ret;
	}
    
    public synchronized int delTasks(Context context, 
										int taskType, 
										List<String> taskIdentifyList) {

        // Deletes tasks of one type by their keys in one transaction: downloads by server_path,
        // uploads by local_url. files ends as the count from the last delete, not a total. Returns
        // 0 for a null context and -1 without a db.
        if (null == context) {

            return 0;
        }
        if (null == db) {
            NetDiskCreateDb createDb = new NetDiskCreateDb();
            db = createDb.getDatabase(context);
        }

        int files = 0;

        if (null != db) {
            db.beginTransaction();
            
            String whereClause = "";

            // Each key is bound after the type string, matching the order of "type = ? AND key =
            // ?".
            if (TASK_TYPE_DOWNLOAD_INT == taskType) {
                
                whereClause = "type" + EQUAL_WEN_STR + AND + "server_path" + EQUAL_WEN_STR;
            } else if (TASK_TYPE_UPLOAD_INT == taskType) {
                
                whereClause = "type" + EQUAL_WEN_STR + AND + "local_url" + EQUAL_WEN_STR;
            }
            
            // With a null or empty list nothing is deleted; the call is only logged.
            if (null != taskIdentifyList && taskIdentifyList.size() > 0) {

                for (String taskIdentify : taskIdentifyList) {
                    String[] stringParam = new String[] { String.valueOf(taskType), String.valueOf(taskIdentify) };

                    try {
                        // Each delete overwrites files, so the result reflects only the last
                        // identifier.
                        files = db.delete("tbl_task_info", whereClause, stringParam);
                    } catch (Exception e2) {
                        Logs.d(LOG_TAG_DB, Thread.currentThread().getStackTrace()[2].getLineNumber(), e2.getMessage());
                        e2.printStackTrace();
                    }
                }
            } else {

                Logs.d(LOG_TAG_DB, Thread.currentThread().getStackTrace()[2].getLineNumber(),
                        "type files from net failed");
            }

            db.setTransactionSuccessful();
            db.endTransaction();
        } else {

            files = -1;
        }

        return files;
    }

    public synchronized int updateSpecifiedPathNotIsFirstLoaded(Context context, String serverPath, boolean isFirstLoaded) {

        // Stores the per-folder cached flag in tbl_dirs_cached. The path's rows are deleted, then
        // one row is inserted with is_cached set to 1 for true or 0 for false, so each path keeps
        // a single row. Returns 0 with a db, even when the write fails, and -1 without.
        if (null == context) {
            
            return 0;
        }
        
        if (null == db) {
            NetDiskCreateDb createDb = new NetDiskCreateDb();
            db = createDb.getDatabase(context);
        }

        int files = 0;

        if (null != db) {

            String[] stringParam = new String[] { serverPath };
            
            ContentValues infoValues = new ContentValues();
            infoValues.put("server_path", serverPath);
            // The boolean is stored as 1 or 0, the two values getSpecifiedPathNotIsFirstLoaded
            // recognises.
            infoValues.put("is_cached", isFirstLoaded ? 1 : 0);

            try {
            	
                // Deleting then inserting, rather than updating, means a path without a row gets
                // one, and a path with duplicates ends with exactly one.
                db.delete("tbl_dirs_cached", "server_path" + EQUAL_WEN_STR, stringParam);
            	
                db.insert("tbl_dirs_cached", null, infoValues);
                
            } catch (Exception e2) {
            	
                try {
					Log.error(LOG_TAG_DB,
							Thread.currentThread().getStackTrace()[2].getLineNumber()
									+ "db exception is " + e2.getMessage());
                	
					e2.printStackTrace();
				} catch (Exception e) {
					Log.error(LOG_TAG_DB, "log exception is " + e.getMessage());
				}
            }
        } else {

            files = -1;
        }

        return files;
    }

    /**
     * Removes the flag rows for each path, without a transaction. A failure stops the loop at that
     * path and is logged. A null list fails inside the try and is caught. Returns 0 with a db,
     * even on error, and -1 without.
     */
    public synchronized int deleteSpecifiedPathNotIsFirstLoaded(Context context, List<String> serverPathList) {

        if (null == context) {
            
            return 0;
        }
        
        if (null == db) {
            NetDiskCreateDb createDb = new NetDiskCreateDb();
            db = createDb.getDatabase(context);
        }

        int files = 0;

        if (null != db) {

            try {
            	
            	String[] stringParam;
       
            	// The iterator is created inside the try, so a null list ends in the catch instead
            	// of escaping.
            	Iterator<String> itor = serverPathList.iterator();
            	
	            while(itor.hasNext()) {
            	
	            	stringParam = new String[] { itor.next()};
	                db.delete("tbl_dirs_cached", "server_path" + EQUAL_WEN_STR, stringParam);
	            }
                
            } catch (Exception e2) {
            	
                Logs.d(LOG_TAG_DB, Thread.currentThread().getStackTrace()[2].getLineNumber(), e2.getMessage());
                e2.printStackTrace();
            }
        } else {

            files = -1;
        }

        return files;
    }

    /**
     * Synchronized with updateSpecifiedPathNotIsFirstLoaded, which deletes and re-inserts the flag:
     * a read between the two would find none and a screen would empty its list.
     */
    public synchronized boolean getSpecifiedPathNotIsFirstLoaded(Context context, String strDir) {

        if (null == db) {
            NetDiskCreateDb createDb = new NetDiskCreateDb();
            db = createDb.getDatabase(context);
        }

        boolean isCacheLoaded = false;

        // An empty or null strDir returns false without a query, the same answer as "not cached".
        if (null != db && !TextUtils.isEmpty(strDir)  ) {

            Cursor cursor = null;

            try {
            	
            	String[] stringParam = new String[] { strDir };

                cursor = db.query("tbl_dirs_cached", Colums.DirsCached.COLUMS, "server_path" + EQUAL_WEN_STR, stringParam, null,
                        null, null);

                if (null != cursor && cursor.getCount() > 0) {

                    // Rows are read in order and the last one holding 0 or 1 decides the result.
                    // Rows with any other value leave the earlier answer, and no row at all gives
                    // false.
                    while (cursor.moveToNext()) {
                    	
                        int isCached = cursor.getInt(cursor.getColumnIndex("is_cached"));
                        
                        // Only exactly 0 and exactly 1 change the answer.
                        if (0 == isCached) {
                        	
                            isCacheLoaded = false;
                        } else if (1 == isCached) {
                        	
                        	isCacheLoaded = true;
                        }
                    }
                }
            } catch (Exception ex) {

                Logs.d(LOG_TAG_DB, Thread.currentThread().getStackTrace()[2].getLineNumber(), ex.getMessage());
                ex.printStackTrace();
            } finally {
                if (null != cursor) {
                    try {
                        cursor.close();
                    } catch (Exception ex) {

                        ex.printStackTrace();
                    }
                }
            }
        }

        return isCacheLoaded;
    }
    
	/**
	 * Returns download tasks whose task_status is one of the TASK_PROCESSING values, using the
	 * clause "(task_status in (?, ?)) AND type = ?". Results come in table order; the list is
	 * empty on no rows or an error.
	 */
	public ArrayList<TaskInfoBean> getDownloadingTasks(Context context) {
		if (null == db) {
			NetDiskCreateDb createDb = new NetDiskCreateDb();
			db = createDb.getDatabase(context);
		}

		ArrayList<TaskInfoBean> TaskInfoBeans = new ArrayList<TaskInfoBean>();

		if (null != db) {

			Cursor cursor = null;

			try {

				// The IN list has exactly two placeholders to match the two TASK_PROCESSING
				// entries.
				String whereClause = (new StringBuilder("(")).append("task_status").append(" in (")
						.append("?").append(", ").append("?").append("))").toString();

				String conditionClause = whereClause + AND + "type" + EQUAL_WEN_STR;

				// The arguments copy TASK_PROCESSING and append the type, giving { "0", "1", "0" }
				// for downloads. Copying leaves the shared constant array unchanged.
				final String[] PROCESSING = new String[TASK_PROCESSING.length + 1];
				System.arraycopy(TASK_PROCESSING, 0, PROCESSING, 0, TASK_PROCESSING.length);
				// The type goes last because the type placeholder comes after the IN list in the
				// clause.
				PROCESSING[PROCESSING.length - 1] = TASK_TYPE_DOWNLOAD_STRING;

				cursor = db.query("tbl_task_info", Colums.TaskInfo.COLUMS, conditionClause, PROCESSING, null,
						null, null);

				if (null != cursor && cursor.getCount() > 0) {
					while (cursor.moveToNext()) {
						
						TaskInfoBean infoBean = new TaskInfoBean();
						
						infoBean = infoBean.cursor2Bean(cursor);
						
						TaskInfoBeans.add(infoBean);
					}

				}

			} catch (Exception ex) {
				Logs.d(LOG_TAG_DB, Thread.currentThread().getStackTrace()[2].getLineNumber(), ex.getMessage());
				ex.printStackTrace();
			} finally {
				if (null != cursor) {
					try {
						cursor.close();
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			}
		}
		
		return TaskInfoBeans;
	}
	
	/**
	 * The upload counterpart of getDownloadingTasks: the same IN clause with the upload type
	 * appended, so the arguments are { "0", "1", "1" }.
	 */
	public ArrayList<TaskInfoBean> getUploadingTasks(Context context) {
		if (null == db) {
			NetDiskCreateDb createDb = new NetDiskCreateDb();
			db = createDb.getDatabase(context);
		}

		ArrayList<TaskInfoBean> TaskInfoBeans = new ArrayList<TaskInfoBean>();

		if (null != db) {

			Cursor cursor = null;

			try {

				String whereClause = (new StringBuilder("(")).append("task_status").append(" in (")
						.append("?").append(", ").append("?").append("))").toString();

				String conditionClause = whereClause + AND + "type" + EQUAL_WEN_STR;

				final String[] PROCESSING = new String[TASK_PROCESSING.length + 1];
				System.arraycopy(TASK_PROCESSING, 0, PROCESSING, 0, TASK_PROCESSING.length);
				// Only the final argument differs from the download version.
				PROCESSING[PROCESSING.length - 1] = TASK_TYPE_UPLOAD_STRING;

				cursor = db.query("tbl_task_info", Colums.TaskInfo.COLUMS, conditionClause, PROCESSING, null,
						null, null);

				if (null != cursor && cursor.getCount() > 0) {
					while (cursor.moveToNext()) {
						
						TaskInfoBean infoBean = new TaskInfoBean();
						
						infoBean = infoBean.cursor2Bean(cursor);
						
						TaskInfoBeans.add(infoBean);
					}

				}

			} catch (Exception ex) {
				Logs.d(LOG_TAG_DB, Thread.currentThread().getStackTrace()[2].getLineNumber(), ex.getMessage());
				ex.printStackTrace();
			} finally {
				if (null != cursor) {
					try {
						cursor.close();
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			}
		}
		
		return TaskInfoBeans;
	}
	
	/**
	 * Returns tasks of either type whose task_status is "1", the second TASK_PROCESSING value.
	 * Results come in table order; the list is empty on no rows or an error.
	 */
	public ArrayList<TaskInfoBean> getProcessingTasks(Context context) {
		
		if (null == db) {
			NetDiskCreateDb createDb = new NetDiskCreateDb();
			db = createDb.getDatabase(context);
		}

		ArrayList<TaskInfoBean> TaskInfoBeans = new ArrayList<TaskInfoBean>();

		if (null != db) {

			Cursor cursor = null;

			try {

				// There is no type filter, so downloads and uploads come back mixed.
				String[] whereArgs = new String[] { String.valueOf(1) };
				
				cursor = db.query("tbl_task_info", Colums.TaskInfo.COLUMS, "task_status"
                        + EQUAL_WEN_STR, whereArgs, null,
                        null, null);

				if (null != cursor && cursor.getCount() > 0) {
					while (cursor.moveToNext()) {
						
						TaskInfoBean infoBean = new TaskInfoBean();
						
						infoBean = infoBean.cursor2Bean(cursor);
						
						TaskInfoBeans.add(infoBean);
					}

				}

			} catch (Exception ex) {
				Logs.d(LOG_TAG_DB, Thread.currentThread().getStackTrace()[2].getLineNumber(), ex.getMessage());
				ex.printStackTrace();
			} finally {
				if (null != cursor) {
					try {
						cursor.close();
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			}
		}
		
		return TaskInfoBeans;
	}
	
	/**
	 * set every task with status 1 back to status 0
	 */
    public synchronized int updateTaskStateByNet(Context context) {
        
        // ret becomes the number of rows changed, or stays -1 when there is no db or the update
        // throws.
        int ret = -1;

        if (null == db) {
            NetDiskCreateDb createDb = new NetDiskCreateDb();
            db = createDb.getDatabase(context);
        }

        if (null != db) {
        	
            try {
                // Only status 1 is matched; tasks at status 0 or any other value keep their
                // status.
                String whereClause = "task_status" + EQUAL_WEN_STR;
                String[] stringParam = new String[] { String.valueOf(1) };
    		
        		ContentValues infoValues = new ContentValues();
        		
        		infoValues.put("task_status", String.valueOf(0));
    			
                ret = db.update("tbl_task_info", infoValues, whereClause, stringParam);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return ret;
        
    }
    
    /**
     * close the db and delete the database file
     */
	public synchronized void clearDataBases(Context context) {
		
		// The handle is closed only if it is open, and it is always set to null, so the next call
		// to any lazily opening method builds a new handle through NetDiskCreateDb.
		try {
			if (null != db && db.isOpen()) {
				db.close();
			}
			// Nulling the field before the file is deleted keeps methods from using a handle to a
			// file that is about to be removed.
			db = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		try {
			// Removes the database file named Netdisk.db through Context.deleteDatabase. A failure
			// here is printed and does not undo the close.
			context.deleteDatabase("Netdisk.db");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Reads the data1 column of the first upload row whose local_url equals srcId and parses it as
	 * a long. Returns -1 when srcId is empty, no row matches, data1 is null, or data1 is not a
	 * number, since the parse failure is caught.
	 */
	public long getUploadTaskFromId(Context context, String srcId) {
		
        if (null == db) {
            NetDiskCreateDb createDb = new NetDiskCreateDb();
            db = createDb.getDatabase(context);
        }

        long fileId = -1;

        if (null != db && !TextUtils.isEmpty(srcId)  ) {

            Cursor cursor = null;

            try {
            	
            	String[] stringParam = new String[] { TASK_TYPE_UPLOAD_STRING, srcId };
            	
            	String whereClause = "type" + EQUAL_WEN_STR + AND + "local_url" + EQUAL_WEN_STR;

                cursor = db.query("tbl_task_info", Colums.TaskInfo.COLUMS, 
                		whereClause, stringParam, null,
                        null, null);

                if (null != cursor && cursor.getCount() > 0) {

                    // Only the first row is read, even when several upload rows share the local
                    // url.
                    cursor.moveToFirst();
                    try {
                    	// Long.parseLong throws on null or non-digit text, which leaves fileId at
                    	// -1.
                    	fileId = Long.parseLong(cursor.getString(cursor.getColumnIndex("data1")));
					} catch (Exception e) {
						e.printStackTrace();
					}
                }
            } catch (Exception ex) {

                Logs.d(LOG_TAG_DB, Thread.currentThread().getStackTrace()[2].getLineNumber(), ex.getMessage());
                ex.printStackTrace();
            } finally {
                if (null != cursor) {
                    try {
                        cursor.close();
                    } catch (Exception ex) {

                        ex.printStackTrace();
                    }
                }
            }
        }

        return fileId;
	}
	
	/**
	 * The download counterpart of getUploadTaskFromId: it parses data1 of the first download row
	 * whose server_path equals srcId, and returns -1 on an empty id, no row, or a value that
	 * cannot be parsed.
	 */
	public long getDownloadTaskFromId(Context context, String srcId) {
		
        if (null == db) {
            NetDiskCreateDb createDb = new NetDiskCreateDb();
            db = createDb.getDatabase(context);
        }

        long fileId = -1;

        if (null != db && !TextUtils.isEmpty(srcId)) {

            Cursor cursor = null;

            try {
            	
            	String[] stringParam = new String[] { TASK_TYPE_DOWNLOAD_STRING, srcId };
            	
            	String whereClause = "type" + EQUAL_WEN_STR + AND + "server_path" + EQUAL_WEN_STR;

                cursor = db.query("tbl_task_info", Colums.TaskInfo.COLUMS, 
                		whereClause, stringParam, null,
                        null, null);

                if (null != cursor && cursor.getCount() > 0) {

                    cursor.moveToFirst();
                    try {
                    	fileId = Long.parseLong(cursor.getString(cursor.getColumnIndex("data1")));
					} catch (Exception e) {
						e.printStackTrace();
					}
                }
            } catch (Exception ex) {

                Logs.d(LOG_TAG_DB, Thread.currentThread().getStackTrace()[2].getLineNumber(), ex.getMessage());
                ex.printStackTrace();
            } finally {
                if (null != cursor) {
                    try {
                        cursor.close();
                    } catch (Exception ex) {

                        ex.printStackTrace();
                    }
                }
            }
        }

        return fileId;
	}
	
	/**
	 * Returns the first download row for srcPath as a DownloadListFileInfoBean. It returns null
	 * when srcPath is empty, no row matches, or the conversion throws, so unlike getDownloadTask a
	 * null result marks a missing task.
	 */
	public DownloadListFileInfoBean getDownloadTaskFromPath(Context context, String srcPath) {
		
        if (null == db) {
            NetDiskCreateDb createDb = new NetDiskCreateDb();
            db = createDb.getDatabase(context);
        }

        DownloadListFileInfoBean infoBean = null;

        if (null != db) {
        	
        	// The empty-path check runs only after db is known to be non-null. With no db, the
        	// method also returns null, through the default value.
        	if (TextUtils.isEmpty(srcPath)) {
        		
        		return null;
        	}

            Cursor cursor = null;

            try {
            	
            	String[] stringParam = new String[] { TASK_TYPE_DOWNLOAD_STRING, srcPath  };
            	
            	String whereClause = "type" + EQUAL_WEN_STR + AND + "server_path" + EQUAL_WEN_STR;

                cursor = db.query("tbl_task_info", Colums.TaskInfo.COLUMS, 
                		whereClause, stringParam, null,
                        null, null);

                // Only the first matching row is converted.
                if (null != cursor && cursor.getCount() > 0) {

                    cursor.moveToFirst();
                    try {
                    	
                    	infoBean = new DownloadListFileInfoBean();
                    	
                    	infoBean = infoBean.cursor2Bean3(cursor);
					} catch (Exception e) {
						e.printStackTrace();
					}
                }
            } catch (Exception ex) {

                Logs.d(LOG_TAG_DB, Thread.currentThread().getStackTrace()[2].getLineNumber(), ex.getMessage());
                ex.printStackTrace();
            } finally {
                if (null != cursor) {
                    try {
                        cursor.close();
                    } catch (Exception ex) {

                        ex.printStackTrace();
                    }
                }
            }
        }

        return infoBean;
	}
	
    /**
     * Rewrites the identifying columns of the upload row found by its local path and upload type.
     * account, file_name, file_type, type and data1 are always written; local_url and server_path
     * are written only when non-empty. Returns the rows changed, 0 for a null context or bean or
     * no match, and -1 without a db.
     */
    public synchronized int updateUploadTaskId(Context context, DownloadListFileInfoBean infoBean) {
        
        int ret = 0;

        if (null == context || null == infoBean) {

            return ret;
        }
        
        if (null == db) {
            NetDiskCreateDb createDb = new NetDiskCreateDb();
            db = createDb.getDatabase(context);
        }

        // A db that cannot be opened is reported as -1, distinct from the 0 returned for null
        // input.
        if (null == db) {
        	
        	return -1;
        }
            String whereClause = "type" + EQUAL_WEN_STR + AND + "local_url" + EQUAL_WEN_STR;
            
            String[] stringParam = new String[] { TASK_TYPE_UPLOAD_STRING, infoBean.getLocalPath() };
            
            try {

            	ContentValues contentValues = new ContentValues();
            	contentValues.put("account", infoBean.getAccount());
            	// An empty local or server path is left out of the values, so it cannot blank out
            	// a stored path.
            	if (!TextUtils.isEmpty(infoBean.getLocalPath())) {
            		
            		contentValues.put("local_url", infoBean.getLocalPath());
				}
            	if (!TextUtils.isEmpty(infoBean.getServerPath())) {
            		
            		contentValues.put("server_path", infoBean.getServerPath());
				}
            	// These columns are written even when their values are empty or null, which
            	// overwrites what the row held.
            	contentValues.put("file_name", infoBean.getFileName());
            	contentValues.put("file_type", infoBean.getFileType());
            	contentValues.put("type", infoBean.getType());
            	contentValues.put("data1", infoBean.getExtend1());

				// The update matches only rows already queued as uploads for this local path;
				// nothing is inserted when none exists.
				ret = db.update("tbl_task_info", contentValues, whereClause, stringParam);
			} catch (Exception e2) {

				try {
					Log.error(LOG_TAG_DB,
							"[thread]" + Thread.currentThread().getStackTrace()[2].getLineNumber()
									+ " updateUploadTaskId exception is " + e2.getMessage());
				} catch (Exception e3) {
					Log.error(LOG_TAG_DB, "log exception is " + e3.getMessage());
				}
            }

        return ret;
    }
    
	/**
	 * The upload counterpart of getDownloadTaskFromPath: it returns the first upload row for
	 * localPath as a DownloadListFileInfoBean, or null for an empty path, no matching row, or a
	 * conversion error.
	 */
	public DownloadListFileInfoBean getUploadTaskFromPath(Context context, String localPath) {
		
        if (null == db) {
            NetDiskCreateDb createDb = new NetDiskCreateDb();
            db = createDb.getDatabase(context);
        }

        DownloadListFileInfoBean infoBean = null;

        if (null != db) {
        	
        	if (TextUtils.isEmpty(localPath)) {
        		
        		return null;
        	}

            Cursor cursor = null;

            try {
            	
            	String[] stringParam = new String[] { TASK_TYPE_UPLOAD_STRING, localPath  };
            	
            	String whereClause = "type" + EQUAL_WEN_STR + AND + "local_url"
						+ EQUAL_WEN_STR;

                cursor = db.query("tbl_task_info", Colums.TaskInfo.COLUMS, 
                		whereClause, stringParam, null,
                        null, null);

                if (null != cursor && cursor.getCount() > 0) {

                    cursor.moveToFirst();
                    try {
                    	
                    	infoBean = new DownloadListFileInfoBean();
                    	
                    	infoBean = infoBean.cursor2Bean3(cursor);
					} catch (Exception e) {
						e.printStackTrace();
					}
                }
            } catch (Exception ex) {

                Logs.d(LOG_TAG_DB, Thread.currentThread().getStackTrace()[2].getLineNumber(), ex.getMessage());
                ex.printStackTrace();
            } finally {
                if (null != cursor) {
                    try {
                        cursor.close();
                    } catch (Exception ex) {

                        ex.printStackTrace();
                    }
                }
            }
        }

        return infoBean;
	}
}
