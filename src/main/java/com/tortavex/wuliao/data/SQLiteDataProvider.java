/*
 * Stores app data as JSON strings in SQLite through a shared SQLiteHelper, with one table per
 * model type plus a table keyed by an integer type for single records such as the account. Callers
 * run init once with a Context and then use getInstance. Every public save method queues its work
 * on one background thread, so writes run one at a time in the order they were submitted, while
 * every get method queries on the calling thread. Before a batch insert, the list tables are
 * trimmed through removeLastCount. Each batch is then inserted in reverse, so index 0 gets the
 * highest _id and comes first in the "_id desc" reads.
 */
package com.tortavex.wuliao.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tortavex.wuliao.model.AccountInfo;
import com.tortavex.wuliao.model.AppDownloadTaskInfo;
import com.tortavex.wuliao.model.DisuoInfo;
import com.tortavex.wuliao.model.JonAppInfo;
import com.tortavex.wuliao.model.MayPinInfo;
import com.tortavex.wuliao.model.PoserInfo;
import com.tortavex.wuliao.model.WanInfo;
import com.xd.sdk.utils.JsonUtils;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SQLiteDataProvider {
	/**
	 * Gives every method its database handle; each call asks it for a readable or writable
	 * database rather than holding one.
	 */
	private SQLiteHelper mSqliteHelper;
    /**
     * The single worker thread keeps multi-step writes from interleaving, such as
     * delete-then-insert in saveUniqueData or trim-then-insert in the batch saves. Because reads
     * bypass this queue, a get issued right after a save can run before the queued write.
     */
    private ExecutorService executorService = Executors.newSingleThreadExecutor();
	
    public SQLiteDataProvider(Context context) {
    	mSqliteHelper = new SQLiteHelper(context);
    }

    /**
     * Set by the first init call and returned unchanged afterwards.
     */
    private static SQLiteDataProvider mInstance = null;
    /**
     * Only the first call builds an instance; later calls return that instance and ignore the
     * context passed to them.
     */
    public static SQLiteDataProvider init(Context context) {
    	if(mInstance == null) {
    		mInstance = new SQLiteDataProvider(context);
    	}
    	return mInstance;
    }

    /**
     * Returns null until init has run at least once.
     */
    public static SQLiteDataProvider getInstance() {
        return mInstance;
    }

    /**
     * Serializes the account through toString on the worker thread and stores it under unique type
     * 1, replacing any earlier account row.
     */
    public void saveAccountInfo(final AccountInfo entity) {
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                String json = entity.toString();
                saveUniqueData(1, json);
            }
        });
    }

    /**
     * Runs synchronously on the caller's thread against type 1, the same key saveAccountInfo
     * writes.
     */
    public AccountInfo getAccountInfo() {
        return getUniqueData(1, AccountInfo.class);
    }

    /**
     * Deleting before inserting keeps at most one row per type. Saving type 1 twice leaves only
     * the second json.
     */
    private void saveUniqueData(int type, String json) {
        SQLiteDatabase db = mSqliteHelper.getWritableDatabase();
        db.delete(UniqueData.DB_TABLE_NAME, "type=" + type, null);
        ContentValues cvalues = new ContentValues();
        cvalues.put("type", type);
        cvalues.put("json", json);
        db.insert(UniqueData.DB_TABLE_NAME, null, cvalues);
    }

    /**
     * Reads the json from column index 1 of the first row with that type. When no such row exists,
     * the empty string is handed to JsonUtils.getJson and its result is returned.
     */
    private <T> T getUniqueData(int type, Class<T> c) {
        SQLiteDatabase db = mSqliteHelper.getReadableDatabase();
        Cursor cursor = db.query(UniqueData.DB_TABLE_NAME, UniqueData.DB_PROJECTION_ALL, "type=" + type, null, null, null, null);
        String jsonString = "";
        if(cursor.moveToFirst()) {
            jsonString = cursor.getString(1);
        }
        cursor.close();
        return JsonUtils.getJson(jsonString, c);
    }


    /**
     * Looks up the row with this entity's id and, when one is found, rewrites its id and json in
     * place through update.
     */
    private boolean saveWanInfoDo(WanInfo wanInfo) {
        String wanInfoJson = wanInfo.toString();
        SQLiteDatabase db = mSqliteHelper.getWritableDatabase();
        
        // The id goes in as a bound selection argument, and only the row count of this query is
        // used.
        Cursor cursor = db.query(WanInfo.DB_TABLE_NAME, new String[] {"id"}, "id=?", new String[]{ String.valueOf(wanInfo.id)}, null, null, null);
        boolean exites  = false;
        if(cursor.getCount() > 0) {
            exites = true;
        }
        cursor.close();
        
        ContentValues cvalues = new ContentValues();
        cvalues.put("id", wanInfo.id);
        cvalues.put("json", wanInfoJson);
        if(exites) {
            db.update(WanInfo.DB_TABLE_NAME, cvalues, "id=?", new String[]{ String.valueOf(wanInfo.id)});
        }
        return true;
    }

    /**
     * Queues the single-entity write on the worker thread; callers get no result back.
     */
    public void saveWanInfo(final WanInfo entity) {
        executorService.execute(new Runnable() {
            @Override
            public void run() {
            	saveWanInfoDo(entity);
            }
        });
    }

    /**
     * Queues the whole batch as one task, so the trim and every insert finish before any later
     * queued save starts.
     */
    public void saveWanInfo(final WanInfo[] infos) {
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                saveWanInfoDo(infos);
            }
        });
    }
    
    private void saveWanInfoDo(WanInfo[] infos) {
        // A null or empty batch returns before anything is trimmed, so the table is left
        // untouched.
        if(infos == null || infos.length == 0) {
            return;
        }
        // Trimming first makes room for the incoming rows. When infos.length is at least
        // MAX_COUNT, removeLastCount deletes every row.
        removeLastCount(WanInfo.DB_TABLE_NAME, WanInfo.MAX_COUNT, infos.length);
        SQLiteDatabase db = mSqliteHelper.getWritableDatabase();
        // Only the first min entries are stored. With MAX_COUNT 20 and 25 infos, indices 0 to 19
        // are kept and 20 to 24 are dropped.
        int min = Math.min(WanInfo.MAX_COUNT, infos.length);
        // Inserting backwards gives infos[0] the highest _id, so the "_id desc" reads return the
        // batch in array order. For [A,B,C], rows go in as C, B, A and come back as A, B, C.
        for(int i = min - 1; i >= 0; i--) {
            WanInfo wanInfo = infos[i];
            String wanInfoJson = wanInfo.toString();
            ContentValues cvalues = new ContentValues();
            cvalues.put("id", wanInfo.id);
            cvalues.put("json", wanInfoJson);
            db.insert(WanInfo.DB_TABLE_NAME, null, cvalues);
        }
    }

    /**
     * Returns every row, highest _id first. Rows whose json yields null from JsonUtils.getJson are
     * left out of the list.
     */
    public ArrayList<WanInfo> getWanInfos() {

        SQLiteDatabase db = mSqliteHelper.getReadableDatabase();
        Cursor cursor = db.query(WanInfo.DB_TABLE_NAME, WanInfo.DB_PROJECTION_ALL,  null, null, null, null, "_id desc");
        ArrayList<WanInfo> list = new ArrayList<WanInfo>();
        // On an empty table moveToFirst fails and isAfterLast is already true, so the loop is
        // skipped and an empty list is returned.
        cursor.moveToFirst();
        while(!cursor.isAfterLast()) {
            WanInfo newInfo = JsonUtils.getJson(cursor.getString(2), WanInfo.class);
            if(newInfo != null)
                list.add(newInfo);
            cursor.moveToNext();
        }
        cursor.close();
        return list;
    
    }

    /**
     * Among rows whose id column exceeds the given id, picks the one with the smallest _id.
     * Returns null when no row qualifies.
     */
    public WanInfo getNextWanInfo(long id) {
    	SQLiteDatabase db = mSqliteHelper.getReadableDatabase();
        Cursor cursor = db.query(WanInfo.DB_TABLE_NAME, WanInfo.DB_PROJECTION_ALL,  "id>" + id, null, null, null, "_id asc");
        WanInfo newInfo = null;
        if(cursor.moveToFirst()) {
            newInfo = JsonUtils.getJson(cursor.getString(2), WanInfo.class);
        }
        cursor.close();
        return newInfo;
    }

    public WanInfo getWanInfo(long id) {
    	SQLiteDatabase db = mSqliteHelper.getReadableDatabase();
        // If several rows share the id, the one inserted last (highest _id) is used.
        Cursor cursor = db.query(WanInfo.DB_TABLE_NAME, WanInfo.DB_PROJECTION_ALL,  "id=" + id, null, null, null, "_id desc");
        WanInfo newInfo = null;
        if(cursor.moveToFirst()) {
            newInfo = JsonUtils.getJson(cursor.getString(2), WanInfo.class);
        }
        cursor.close();
        return newInfo;
    }

    /**
     * Among rows whose id column is below the given id, picks the one with the highest _id, or
     * null when none exists.
     */
    public WanInfo getLastWanInfo(long id) {
    	SQLiteDatabase db = mSqliteHelper.getReadableDatabase();
        Cursor cursor = db.query(WanInfo.DB_TABLE_NAME, WanInfo.DB_PROJECTION_ALL,  "id<" + id, null, null, null, "_id desc");
        WanInfo newInfo = null;
        if(cursor.moveToFirst()) {
            newInfo = JsonUtils.getJson(cursor.getString(2), WanInfo.class);
        }
        cursor.close();
        return newInfo;
    }

    /**
     * Queues the PoserInfo batch so its trim and inserts run together on the worker thread.
     */
    public void savePoserInfo(final PoserInfo[] poserInfos) {
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                savePoserInfoDo(poserInfos);
            }
        });
    }
    
    /**
     * Uses the same scheme as the WanInfo batch, bounded by PoserInfo.MAX_COUNT: return on null or
     * empty input, trim, then insert in reverse.
     */
    private void savePoserInfoDo(PoserInfo[] poserInfos) {
        if(poserInfos == null || poserInfos.length == 0) {
            return;
        }
        removeLastCount(PoserInfo.DB_TABLE_NAME, PoserInfo.MAX_COUNT, poserInfos.length);
        SQLiteDatabase db = mSqliteHelper.getWritableDatabase();
        int min = Math.min(PoserInfo.MAX_COUNT, poserInfos.length);
        // Reverse order keeps poserInfos[0] at the top of getPoserInfos.
        for(int i = min - 1; i >= 0; i--) {
            PoserInfo poserInfo = poserInfos[i];
            String poserInfoJson = poserInfo.toString();
            ContentValues cvalues = new ContentValues();
            cvalues.put("id", poserInfo.id);
            cvalues.put("json", poserInfoJson);
            db.insert(PoserInfo.DB_TABLE_NAME, null, cvalues);
        }
    }

    /**
     * Finds a stored row with this id and replaces its json through update when the row is
     * present.
     */
    private boolean savePoserInfoDo(PoserInfo poserInfo) {
        String poserInfoJson = poserInfo.toString();
        SQLiteDatabase db = mSqliteHelper.getWritableDatabase();
        
        Cursor cursor = db.query(PoserInfo.DB_TABLE_NAME, new String[] {"id"}, "id=?", new String[]{ String.valueOf(poserInfo.id)}, null, null, null);
        boolean exites  = false;
        if(cursor.getCount() > 0) {
            exites = true;
        }
        cursor.close();
        
        ContentValues cvalues = new ContentValues();
        cvalues.put("id", poserInfo.id);
        cvalues.put("json", poserInfoJson);
        if(exites) {
            db.update(PoserInfo.DB_TABLE_NAME, cvalues, "id=?", new String[]{ String.valueOf(poserInfo.id)});
        }
        return true;
    }

    /**
     * Queues a single-entity write; nothing is returned to the caller.
     */
    public void savePoserInfo(final PoserInfo entity) {
        executorService.execute(new Runnable() {
            @Override
            public void run() {
            	savePoserInfoDo(entity);
            }
        });
    }

    /**
     * Lists rows highest _id first and adds each parse result exactly as JsonUtils.getJson returns
     * it.
     */
    public ArrayList<PoserInfo> getPoserInfos() {

        SQLiteDatabase db = mSqliteHelper.getReadableDatabase();
        Cursor cursor = db.query(PoserInfo.DB_TABLE_NAME, PoserInfo.DB_PROJECTION_ALL,  null, null, null, null, "_id desc");
        ArrayList<PoserInfo> list = new ArrayList<PoserInfo>();
        cursor.moveToFirst();
        while(!cursor.isAfterLast()) {
            PoserInfo newInfo = JsonUtils.getJson(cursor.getString(2), PoserInfo.class);
            list.add(newInfo);
            cursor.moveToNext();
        }
        cursor.close();
        return list;
    
    }

    /**
     * Returns the row with the smallest _id whose id exceeds the argument, or null.
     */
    public PoserInfo getNextPoserInfo(long id) {
    	SQLiteDatabase db = mSqliteHelper.getReadableDatabase();
        Cursor cursor = db.query(PoserInfo.DB_TABLE_NAME, PoserInfo.DB_PROJECTION_ALL,  "id>" + id, null, null, null, "_id asc");
        PoserInfo newInfo = null;
        if(cursor.moveToFirst()) {
            newInfo = JsonUtils.getJson(cursor.getString(2), PoserInfo.class);
        }
        cursor.close();
        return newInfo;
    }

    /**
     * Returns the latest-inserted row carrying that id, or null.
     */
    public PoserInfo getPoserInfo(long id) {
    	SQLiteDatabase db = mSqliteHelper.getReadableDatabase();
        Cursor cursor = db.query(PoserInfo.DB_TABLE_NAME, PoserInfo.DB_PROJECTION_ALL,  "id=" + id, null, null, null, "_id desc");
        PoserInfo newInfo = null;
        if(cursor.moveToFirst()) {
            newInfo = JsonUtils.getJson(cursor.getString(2), PoserInfo.class);
        }
        cursor.close();
        return newInfo;
    }

    /**
     * Returns the row with the highest _id whose id is below the argument, or null.
     */
    public PoserInfo getLastPoserInfo(long id) {
    	SQLiteDatabase db = mSqliteHelper.getReadableDatabase();
        Cursor cursor = db.query(PoserInfo.DB_TABLE_NAME, PoserInfo.DB_PROJECTION_ALL,  "id<" + id, null, null, null, "_id desc");
        PoserInfo newInfo = null;
        if(cursor.moveToFirst()) {
            newInfo = JsonUtils.getJson(cursor.getString(2), PoserInfo.class);
        }
        cursor.close();
        return newInfo;
    }

    /**
     * Returns the latest-inserted DisuoInfo row with this id, or null when there is none.
     */
    public DisuoInfo getDisuoInfo(long id) {
    	SQLiteDatabase db = mSqliteHelper.getReadableDatabase();
        Cursor cursor = db.query(DisuoInfo.DB_TABLE_NAME, PoserInfo.DB_PROJECTION_ALL,  "id=" + id, null, null, null, "_id desc");
        DisuoInfo entity = null;
        if(cursor.moveToFirst()) {
        	entity = JsonUtils.getJson(cursor.getString(2), DisuoInfo.class);
        }
        cursor.close();
        return entity;
    }

    /**
     * Queues the DisuoInfo batch as one task on the worker thread.
     */
    public void saveDisuoInfo(final DisuoInfo[] disuoInfos) {
    	executorService.execute(new Runnable() {
    		@Override
    		public void run() {
    			saveDisuoInfoDo(disuoInfos);
    		}
    	});
    }

    /**
     * Follows the same trim-then-reverse-insert scheme, bounded by DisuoInfo.MAX_COUNT.
     */
    private void saveDisuoInfoDo(DisuoInfo[] disuoInfos) {
    	if(disuoInfos == null || disuoInfos.length == 0) {
    		return;
    	}
    	removeLastCount(DisuoInfo.DB_TABLE_NAME, DisuoInfo.MAX_COUNT, disuoInfos.length);
    	SQLiteDatabase db = mSqliteHelper.getWritableDatabase();
    	int min = Math.min(DisuoInfo.MAX_COUNT, disuoInfos.length);
    	// Counts down so disuoInfos[0] ends up with the highest _id.
    	for(int i = min - 1; i >= 0; i--) {
    		DisuoInfo disuoInfo = disuoInfos[i];
    		String disuoInfoJson = disuoInfo.toString();
    		ContentValues cvalues = new ContentValues();
    		cvalues.put("id", disuoInfo.id);
    		cvalues.put("json", disuoInfoJson);
    		db.insert(DisuoInfo.DB_TABLE_NAME, null, cvalues);
    	}
    }

    /**
     * Checks for an existing row with this id and rewrites its json through update when one
     * exists.
     */
    private boolean saveDisuoInfoDo(DisuoInfo disuoInfo) {
    	String disuoInfoJson = disuoInfo.toString();
    	SQLiteDatabase db = mSqliteHelper.getWritableDatabase();

    	Cursor cursor = db.query(DisuoInfo.DB_TABLE_NAME, new String[] {"id"}, "id=?", new String[]{ String.valueOf(disuoInfo.id)}, null, null, null);
    	boolean exites  = false;
    	if(cursor.getCount() > 0) {
    		exites = true;
    	}
    	cursor.close();

    	ContentValues cvalues = new ContentValues();
    	cvalues.put("id", disuoInfo.id);
    	cvalues.put("json", disuoInfoJson);
    	if(exites) {
    		db.update(DisuoInfo.DB_TABLE_NAME, cvalues, "id=?", new String[]{ String.valueOf(disuoInfo.id)});
    	}
    	return true;
    }

    /**
     * Queues a single DisuoInfo write.
     */
    public void saveDisuoInfo(final DisuoInfo entity) {
    	executorService.execute(new Runnable() {
    		@Override
    		public void run() {
    			saveDisuoInfoDo(entity);
    		}
    	});
    }

    /**
     * Returns all DisuoInfo rows, highest _id first.
     */
    public ArrayList<DisuoInfo> getDisuoInfos() {

    	SQLiteDatabase db = mSqliteHelper.getReadableDatabase();
    	Cursor cursor = db.query(DisuoInfo.DB_TABLE_NAME, DisuoInfo.DB_PROJECTION_ALL,  null, null, null, null, "_id desc");
    	ArrayList<DisuoInfo> list = new ArrayList<DisuoInfo>();
    	cursor.moveToFirst();
    	while(!cursor.isAfterLast()) {
    		DisuoInfo newInfo = JsonUtils.getJson(cursor.getString(2), DisuoInfo.class);
    		list.add(newInfo);
    		cursor.moveToNext();
    	}
    	cursor.close();
    	return list;
    }

    /**
     * Returns the smallest-_id row whose id exceeds the argument, or null.
     */
    public DisuoInfo getNextDisuoInfo(long id) {
    	SQLiteDatabase db = mSqliteHelper.getReadableDatabase();
    	Cursor cursor = db.query(DisuoInfo.DB_TABLE_NAME, DisuoInfo.DB_PROJECTION_ALL,  "id>" + id, null, null, null, "_id asc");
    	DisuoInfo newInfo = null;
    	if(cursor.moveToFirst()) {
    		newInfo = JsonUtils.getJson(cursor.getString(2), DisuoInfo.class);
    	}
    	cursor.close();
    	return newInfo;
    }

    /**
     * Returns the highest-_id row whose id is below the argument, or null.
     */
    public DisuoInfo getLastDisuoInfo(long id) {
    	SQLiteDatabase db = mSqliteHelper.getReadableDatabase();
    	Cursor cursor = db.query(DisuoInfo.DB_TABLE_NAME, DisuoInfo.DB_PROJECTION_ALL,  "id<" + id, null, null, null, "_id desc");
    	DisuoInfo newInfo = null;
    	if(cursor.moveToFirst()) {
    		newInfo = JsonUtils.getJson(cursor.getString(2), DisuoInfo.class);
    	}
    	cursor.close();
    	return newInfo;
    }

    /**
     * Lists the JonAppInfo rows newest-inserted first, decoding the json in column index 2.
     */
    public ArrayList<JonAppInfo> getJonAppInfos() {
        SQLiteDatabase db = mSqliteHelper.getReadableDatabase();
        Cursor cursor = db.query(JonAppInfo.DB_TABLE_NAME, JonAppInfo.DB_PROJECTION_ALL, null, null, null, null, "_id desc");
        ArrayList<JonAppInfo> list = new ArrayList<JonAppInfo>();
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            JonAppInfo entity = JsonUtils.getJson(cursor.getString(2), JonAppInfo.class);
            list.add(entity);
            cursor.moveToNext();
        }
        cursor.close();
        return list;
    }

    /**
     * Queues the JonAppInfo batch on the worker thread.
     */
    public void saveJonAppInfo(final JonAppInfo[] entitys) {
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                saveJonAppInfoDo(entitys);
            }
        });
    }

    private void saveJonAppInfoDo(JonAppInfo[] entitys) {
        // The trim uses JonAppInfo.MAX_COUNT and the batch length before any rows are added.
        removeLastCount(JonAppInfo.DB_TABLE_NAME, JonAppInfo.MAX_COUNT, entitys.length);
        SQLiteDatabase db = mSqliteHelper.getWritableDatabase();
        int min = Math.min(PoserInfo.MAX_COUNT, entitys.length);
        // Inserting in reverse keeps entitys[0] first in getJonAppInfos.
        for(int i = min - 1; i >= 0; i--) {
            JonAppInfo entity = entitys[i];
            String json = entity.toString();
            ContentValues cvalues = new ContentValues();
            cvalues.put("id", entity.id);
            cvalues.put("json", json);
            db.insert(JonAppInfo.DB_TABLE_NAME, null, cvalues);
        }
    }

    /**
     * Queues a single JonAppInfo write.
     */
    public void saveJonAppInfo(final JonAppInfo entity) {
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                saveJonAppInfoDo(entity);
            }
        });
    }

    /**
     * Looks up the row with this id and updates its json when that row exists.
     */
    private boolean saveJonAppInfoDo(JonAppInfo entity) {
        String json = entity.toString();
        SQLiteDatabase db = mSqliteHelper.getWritableDatabase();

        Cursor cursor = db.query(JonAppInfo.DB_TABLE_NAME, new String[]{"id"}, "id=?", new String[]{String.valueOf(entity.id)}, null, null, null);
        boolean exites = false;
        if (cursor.getCount() > 0) {
            exites = true;
        }
        cursor.close();

        ContentValues cvalues = new ContentValues();
        cvalues.put("id", entity.id);
        cvalues.put("json", json);
        if (exites) {
            db.update(JonAppInfo.DB_TABLE_NAME, cvalues, "id=?", new String[]{String.valueOf(entity.id)});
        }
        return true;
    }

    /**
     * Returns the latest-inserted JonAppInfo row with the given id, or null.
     */
    public JonAppInfo getJonAppInfo(long id) {
        SQLiteDatabase db = mSqliteHelper.getReadableDatabase();
        Cursor cursor = db.query(JonAppInfo.DB_TABLE_NAME, JonAppInfo.DB_PROJECTION_ALL, "id=" + id, null, null, null, "_id desc");
        JonAppInfo newInfo = null;
        if (cursor.moveToFirst()) {
            newInfo = JsonUtils.getJson(cursor.getString(2), JonAppInfo.class);
        }
        cursor.close();
        return newInfo;
    }

    /**
     * Lists the MayPinInfo rows newest-inserted first.
     */
    public ArrayList<MayPinInfo> getMayPinInfos() {
        SQLiteDatabase db = mSqliteHelper.getReadableDatabase();
        Cursor cursor = db.query(MayPinInfo.DB_TABLE_NAME, MayPinInfo.DB_PROJECTION_ALL, null, null, null, null, "_id desc");
        ArrayList<MayPinInfo> list = new ArrayList<MayPinInfo>();
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            MayPinInfo entity = JsonUtils.getJson(cursor.getString(2), MayPinInfo.class);
            list.add(entity);
            cursor.moveToNext();
        }
        cursor.close();
        return list;
    }

    /**
     * Queues the MayPinInfo batch on the worker thread.
     */
    public void saveMayPinInfo(final MayPinInfo[] entitys) {
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                saveMayPinInfoDo(entitys);
            }
        });
    }

    private void saveMayPinInfoDo(MayPinInfo[] entitys) {
        // Trims against MayPinInfo.MAX_COUNT before inserting.
        removeLastCount(MayPinInfo.DB_TABLE_NAME, MayPinInfo.MAX_COUNT, entitys.length);
        SQLiteDatabase db = mSqliteHelper.getWritableDatabase();
        int min = Math.min(PoserInfo.MAX_COUNT, entitys.length);
        // Counts down so entitys[0] receives the highest _id.
        for(int i = min - 1; i >= 0; i--) {
            MayPinInfo entity = entitys[i];
            String json = entity.toString();
            ContentValues cvalues = new ContentValues();
            cvalues.put("id", entity.id);
            cvalues.put("json", json);
            db.insert(MayPinInfo.DB_TABLE_NAME, null, cvalues);
        }
    }

    /**
     * Updates the stored json of an existing row with this id.
     */
    private boolean saveMayPinInfoDo(MayPinInfo entity) {
        String json = entity.toString();
        SQLiteDatabase db = mSqliteHelper.getWritableDatabase();

        Cursor cursor = db.query(MayPinInfo.DB_TABLE_NAME, new String[]{"id"}, "id=?", new String[]{ String.valueOf(entity.id) }, null, null, null);
        boolean exites = false;
        if (cursor.getCount() > 0) {
            exites = true;
        }
        cursor.close();

        ContentValues cvalues = new ContentValues();
        cvalues.put("id", entity.id);
        cvalues.put("json", json);
        if (exites) {
            db.update(MayPinInfo.DB_TABLE_NAME, cvalues, "id=?", new String[]{String.valueOf(entity.id)});
        }
        return true;
    }

    /**
     * Queues a single MayPinInfo write.
     */
    public void saveMayPinInfo(final MayPinInfo entity) {
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                saveMayPinInfoDo(entity);
            }
        });
    }

    /**
     * Queues a download-task write; tasks share the same worker thread as every other save.
     */
    public void saveAppDownloadTask(final AppDownloadTaskInfo entity) {
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                saveAppDownloadTaskDo(entity);
            }
        });
    }

    /**
     * Acts as an upsert keyed on id: an existing row is updated, otherwise a new row is inserted.
     * This keeps one row per task id, and the table is never trimmed.
     */
    private void saveAppDownloadTaskDo(AppDownloadTaskInfo entity) {
        String json = entity.toString();
        SQLiteDatabase db = mSqliteHelper.getWritableDatabase();

        Cursor cursor = db.query(AppDownloadTaskInfo.DB_TABLE_NAME, new String[]{"id"}, "id=?", new String[]{ String.valueOf(entity.id) }, null, null, null);
        boolean exites = false;
        if (cursor.getCount() > 0) {
            exites = true;
        }
        cursor.close();

        ContentValues cvalues = new ContentValues();
        cvalues.put("id", entity.id);
        cvalues.put("json", json);
        if (exites) {
            db.update(AppDownloadTaskInfo.DB_TABLE_NAME, cvalues, "id=?", new String[]{String.valueOf(entity.id)});
        } else {
            db.insert(AppDownloadTaskInfo.DB_TABLE_NAME, null, cvalues);
        }
    }

    /**
     * Returns every download task, highest _id first.
     */
    public ArrayList<AppDownloadTaskInfo> getAppDownloadTasks() {
        SQLiteDatabase db = mSqliteHelper.getReadableDatabase();
        Cursor cursor = db.query(AppDownloadTaskInfo.DB_TABLE_NAME, AppDownloadTaskInfo.DB_PROJECTION_ALL, null, null, null, null, "_id desc");
        ArrayList<AppDownloadTaskInfo> list = new ArrayList<AppDownloadTaskInfo>();
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            AppDownloadTaskInfo entity = JsonUtils.getJson(cursor.getString(2), AppDownloadTaskInfo.class);
            list.add(entity);
            cursor.moveToNext();
        }
        cursor.close();
        return list;
    }


    // Trims the oldest rows so that at most maxCount remain after inserting insertCount rows.
    public void removeLastCount(String tableName, int maxCount, int insertCount) {
        // Callers pass the table's cap and the size of the incoming batch, and this method only
        // deletes rows.
        SQLiteDatabase db = mSqliteHelper.getWritableDatabase();
        
        // The default condition matches every row. It is used when insertCount is at least
        // maxCount; for example, a cap of 20 with 20 incoming rows clears the table.
        String sqlWhere = "_id>=0";
        if(insertCount < maxCount) {
            // Fetches only _id to count the stored rows and to find the cut-off row.
            Cursor cursor = db.query(tableName, new String[]{"_id"}, null, null, null, null, null);
            int savedCount = cursor.getCount();
            // With enough room nothing is deleted. For example, 10 stored rows plus 5 incoming
            // stays within a cap of 20.
            if(insertCount + savedCount <= maxCount) {
                cursor.close();
                return;
            }
            // This is the number of rows to remove. With 18 stored, 5 incoming and a cap of 20, it
            // is 3.
            int delectCount = insertCount + savedCount - maxCount;
            int loop = 0;
            cursor.moveToFirst();
            // Steps to the delectCount-th row of the cursor and deletes every row whose _id is at
            // or below that row's _id. If the third row has _id 7, the condition becomes "_id<=7".
            while(!cursor.isAfterLast()) {
                loop ++;
                if(loop == delectCount) {
                    sqlWhere = "_id<=" +  cursor.getLong(0);
                    break;
                }
                cursor.moveToNext();
            }
            cursor.close();
        }
        
        // A single delete applies either the full-table condition or the _id cut-off built above.
        db.delete(tableName, sqlWhere, null);
    }

}
