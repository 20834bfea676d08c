/*
 * Creates and resets the wuliao.db database from the create scripts of five model classes,
 * gathered in one map from table name to SQL. Both callbacks use that map. onCreate runs each
 * script. onUpgrade drops each named table and then calls onCreate, so any version change discards
 * every stored row in those tables.
 */
package com.tortavex.wuliao.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.tortavex.wuliao.model.DisuoInfo;
import com.tortavex.wuliao.model.PoserInfo;
import com.tortavex.wuliao.model.UserInfo;
import com.tortavex.wuliao.model.WanInfo;
import com.xd.sdk.utils.L;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class SQLiteHelper extends SQLiteOpenHelper {

    public SQLiteHelper(Context context) {
        super(context, "wuliao.db", null, db_version);
    }

    private static String TAG = "SQLiteHelper";

    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on existing databases, which drops
     * and rebuilds every mapped table.
     */
    private static int db_version = 4;

    /**
     * The map is built fresh on each call. HashMap keeps no fixed order, so the scripts run in no
     * particular sequence.
     */
    private static Map<String, String> getCreateTableStringSQL() {

        Map<String, String> createTableString = new HashMap<String, String>();
        createTableString.put(UniqueData.DB_TABLE_NAME, UniqueData.DB_CREATESQL);
        createTableString.put(PoserInfo.DB_TABLE_NAME, PoserInfo.DB_CREATESQL);
        createTableString.put(DisuoInfo.DB_TABLE_NAME, DisuoInfo.DB_CREATESQL);
        createTableString.put(UserInfo.DB_TABLE_NAME, UserInfo.DB_CREATESQL);
        createTableString.put(WanInfo.DB_TABLE_NAME, WanInfo.DB_CREATESQL);

        return createTableString;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Set<Map.Entry<String, String>> entrys = getCreateTableStringSQL().entrySet();
        for (Map.Entry<String, String> entry : entrys) {
            String sql;
            db.execSQL(sql = entry.getValue());
            L.v(TAG, "onCreate:" + sql);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Set<Map.Entry<String, String>> entrys = getCreateTableStringSQL().entrySet();
        for (Map.Entry<String, String> entry : entrys) {
            String sql = "DROP TABLE IF EXISTS " + entry.getKey();
            db.execSQL(sql);
            L.v(TAG, "onUpgrade:" + sql);
        }
        onCreate(db);
    }

}
