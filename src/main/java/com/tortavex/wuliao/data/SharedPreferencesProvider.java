/*
 * Wraps Android SharedPreferences as a small key-value store split across four private files:
 * settings, recent comment data, login data and download tasks. Each method opens its file from
 * the stored context, reads or writes a few fixed keys, and saves with commit, which blocks until
 * the write is done. One shared instance is made by init and fetched by getInstance, so init has
 * to run first. App settings and download tasks are stored as the text their toString returns.
 */
package com.tortavex.wuliao.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.tortavex.wuliao.AppSetting;
import com.tortavex.wuliao.model.AppDownloadTaskInfo;
import com.tortavex.wuliao.model.Token;
import com.xd.sdk.utils.DeviceUtils;
import com.xd.sdk.utils.JsonUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class SharedPreferencesProvider {

    private static final String SHAREDNAME_SETTING = "SETTING";
    private static final String SHAREDNAME_DATA = "DATA";
    private static final String SHAREDNAME_TOKEN = "AUTH";
    private static final String SHAREDNAME_APP_DOWNLOAD_TASK = "APP_DOWNLOAD_TASK";

    private Context mContext;

    public SharedPreferencesProvider(Context cxt) {
        mContext = cxt;
    }

    /**
     * Only the first init call sets this. Later calls return the same instance and ignore their
     * context argument.
     */
    private static SharedPreferencesProvider mInstance = null;

    public static SharedPreferencesProvider init(Context cxt) {
        if (mInstance == null) {
            mInstance = new SharedPreferencesProvider(cxt);
        }
        return mInstance;
    }

    /**
     * Returns null until init has run.
     */
    public static SharedPreferencesProvider getInstance() {
        return mInstance;
    }

    // 用户是否看到了引导页
    public boolean isGuidShowed(String module) {
        SharedPreferences db = mContext.getSharedPreferences(SHAREDNAME_SETTING,
                Context.MODE_PRIVATE);
        // Each module gets its own key, GUID_ followed by the module name, which defaults to
        // false.
        return db.getBoolean("GUID_" + module, false);
    }

    // 保存用户看到引导页
    public void setGuidShowed(String module) {
        SharedPreferences db = mContext.getSharedPreferences(SHAREDNAME_SETTING,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = db.edit();
        ed.putBoolean("GUID_" + module, true);
        ed.commit();
    }

    public int getLastVersionCode() {
        SharedPreferences db = mContext.getSharedPreferences(SHAREDNAME_SETTING,
                Context.MODE_PRIVATE);
        return db.getInt("last_version", 0);
    }

    /**
     * True when the saved code is below the running code. With nothing saved the default is 0, so
     * this is true for any positive version code.
     */
    public boolean isNewVersionLoad() {
        return getLastVersionCode() < DeviceUtils.getAppVersionCode();
    }

    /**
     * Records the running version code, so isNewVersionLoad stays false until the code rises.
     */
    public void setNewVersionLoaded() {
        SharedPreferences db = mContext.getSharedPreferences(SHAREDNAME_SETTING,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = db.edit();
        ed.putInt("last_version", DeviceUtils.getAppVersionCode());
        ed.commit();
    }

    // 获取到TOKEN
    public Token getToken() {
        SharedPreferences db = mContext.getSharedPreferences(SHAREDNAME_TOKEN,
                Context.MODE_PRIVATE);
        Token token = null;
        long user_id = db.getLong("user_id", 0L);
        String token_secret = db.getString("token_secret", "");
        // Both parts must be present. A zero id or an empty secret yields null, which is also how
        // removeToken's values read back.
        if (user_id != 0 && !token_secret.equals("")) {
            token = new Token();
            token.userID = user_id;
            token.tokenSecret = token_secret;
        }
        return token;
    }

    // 保存TOKEN
    public void saveToken(Token token) {
        SharedPreferences db = mContext.getSharedPreferences(SHAREDNAME_TOKEN,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = db.edit();
        // Reads both fields directly, so token must not be null.
        ed.putLong("user_id", token.userID);
        ed.putString("token_secret", token.tokenSecret);
        ed.commit();
    }

    // 删除TOKEN
    public void removeToken() {
        SharedPreferences db = mContext.getSharedPreferences(SHAREDNAME_TOKEN,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = db.edit();
        // Writes the same 0 and empty values that getToken treats as absent, instead of removing
        // the keys.
        ed.putLong("user_id", 0L);
        ed.putString("token_secret", "");
        ed.commit();
    }

    // 获取登录过的用户邮箱
    public ArrayList<String> getLoginedEmails() {
        SharedPreferences db = mContext.getSharedPreferences(SHAREDNAME_TOKEN,
                Context.MODE_PRIVATE);
        String strEmails = db.getString("logined_emails", "");
        String[] emailList = strEmails.split(",");
        ArrayList<String> resultEmailList = null;
        // Splitting an empty string gives one empty element, so this case is handled apart to
        // return an empty list instead of a list holding "".
        if (strEmails.length() == 0) {
            resultEmailList = new ArrayList<String>();
        } else {
            resultEmailList = new ArrayList<String>();
            for (String email : emailList) {
                resultEmailList.add(email);
            }
        }
        return resultEmailList;
    }

    // 保存上一次登录密码
    public void saveLastPwd(String pwd) {
        SharedPreferences db = mContext.getSharedPreferences(SHAREDNAME_TOKEN,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = db.edit();
        ed.putString("user_saved_pwd", pwd);
        ed.commit();

    }

    // 获取上一次登录密码
    public String getLastPwd() {
        SharedPreferences db = mContext.getSharedPreferences(SHAREDNAME_TOKEN,
                Context.MODE_PRIVATE);
        return db.getString("user_saved_pwd", null);
    }

    // 保存登录过的用户邮箱
    public void saveLoginedEmail(List<String> emailList) {
        // A null or empty list is ignored, so this cannot clear the saved emails; the earlier
        // value stays.
        if (emailList != null && emailList.size() != 0) {
            StringBuilder sbValue = new StringBuilder("");
            int length = emailList.size();
            for (int currentIndex = 0; currentIndex < length; currentIndex++) {
                sbValue.append(emailList.get(currentIndex));
                // Commas go only between entries: [a, b] becomes "a,b" with no trailing comma,
                // which matches the split in getLoginedEmails.
                if (currentIndex < length - 1) {
                    sbValue.append(",");
                }

            }
            SharedPreferences db = mContext.getSharedPreferences(SHAREDNAME_TOKEN,
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor ed = db.edit();
            ed.putString("logined_emails", sbValue.toString());
            ed.commit();
        }
    }

    // 保存上一次的回复内容和回复时间
    public void saveLastComment(String comment) {
        SharedPreferences db = mContext
                .getSharedPreferences(SHAREDNAME_DATA, Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = db.edit();
        ed.putString("LAST_COMMENT_BODY", comment);
        // The time is saved in milliseconds, and it is what checkLastComment compares against.
        // Only this method writes these keys, so it must be called after a comment is sent for the
        // checks to apply.
        ed.putLong("LAST_COMMENT_DATE", new Date().getTime());
        ed.commit();
    }

    /**
     * 检查上一次回复信息
     * <p>
     * 检查内容:
     * <p>
     * 1.检查上一次回复的时间离现在是不是大于5秒钟
     * <p>
     * 2.检查上一次回复的文本内容和这一次是否匹配
     *
     * @param comment
     * @return <p>
     * 0：可以进行回复
     * <p>
     * -1:提示回复太频繁
     * <p>
     * -2:提示回复内容和上次的回复相同
     */
    public int checkLastComment(String comment) {
        SharedPreferences db = mContext
                .getSharedPreferences(SHAREDNAME_DATA, Context.MODE_PRIVATE);

        String commentBody = db.getString("LAST_COMMENT_BODY", null);
        long lastReplyTime = db.getLong("LAST_COMMENT_DATE", 0);

        long currentTime = new Date().getTime();

        // The window includes its edge. Last saved at 10000 ms and now 15000 ms gives 5000, so -1;
        // at 15001 the check passes. With nothing saved the time is 0, so a first comment passes.
        if (currentTime - lastReplyTime <= 5 * 1000) {// 间隔太短,不可以发评论了
            return -1;
        }
        // Case is ignored, and this runs after the time check, so a repeat sent too soon reports
        // -1, not -2. A null saved body never matches.
        if (comment.equalsIgnoreCase(commentBody)) {
            return -2;
        }
        return 0;
    }

    // 保存配置文件
    public void saveAppSetting(AppSetting setting) {
        SharedPreferences db = mContext.getSharedPreferences(SHAREDNAME_SETTING,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = db.edit();
        ed.putString("app_setting", setting.toString());
        ed.commit();
    }

    // 获取配置文件
    public AppSetting getAppSetting() {
        SharedPreferences db = mContext.getSharedPreferences(SHAREDNAME_SETTING,
                Context.MODE_PRIVATE);
        String json = db.getString("app_setting", null);
        // json is null when no setting was ever saved, and it is passed on as it is.
        return AppSetting.create(json);
    }

    /**
     * 保存一个APP的下载信息
     *
     * @param entity
     */
    public void saveAppDownloadTask(final AppDownloadTaskInfo entity) {
        SharedPreferences db = mContext.getSharedPreferences(SHAREDNAME_APP_DOWNLOAD_TASK,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = db.edit();
        // Keyed by the task id as decimal text, so saving a task with an existing id replaces the
        // earlier entry.
        ed.putString(entity.id + "", entity.toString());
        ed.commit();
    }

    /**
     * 清空所有下载任务
     */
    public void clearAppDownloadTask() {
        SharedPreferences db = mContext.getSharedPreferences(SHAREDNAME_APP_DOWNLOAD_TASK,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = db.edit();
        ed.clear();
        ed.commit();
    }

    /**
     * 清除一个APP的下载信息
     *
     * @param key
     */
    public void removeAppDownloadTask(final long key) {
        SharedPreferences db = mContext.getSharedPreferences(SHAREDNAME_APP_DOWNLOAD_TASK,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = db.edit();
        ed.remove(key + "");
        ed.commit();
    }

    /**
     * 获取到一个下载任务的基本信息
     *
     * @param key
     * @return
     */
    public AppDownloadTaskInfo getAppDownloadTask(long key) {
        SharedPreferences db = mContext.getSharedPreferences(SHAREDNAME_APP_DOWNLOAD_TASK,
                Context.MODE_PRIVATE);
        String json = db.getString(key + "", null);
        // json is null when no task has this id, and it is passed to JsonUtils.getJson as it is.
        return JsonUtils.getJson(json, AppDownloadTaskInfo.class);
    }

    public ArrayList<AppDownloadTaskInfo> getAppDownloadTasks() {

        SharedPreferences db = mContext.getSharedPreferences(SHAREDNAME_APP_DOWNLOAD_TASK,
                Context.MODE_PRIVATE);
        // Stays null, not an empty list, when no tasks are saved, so callers must check for null.
        ArrayList<AppDownloadTaskInfo> taskList = null;
        Map<String, ?> savedList = db.getAll();
        if (savedList != null && savedList.size() > 0) {
            taskList = new ArrayList<AppDownloadTaskInfo>();

            Collection<?> values = savedList.values();
            // Each value is task text written by saveAppDownloadTask. getAll returns a map, so the
            // list comes in no set order.
            for (Object value : values) {
                AppDownloadTaskInfo task = JsonUtils.getJson(
                        value.toString(), AppDownloadTaskInfo.class);

                taskList.add(task);

            }
        }
        return taskList;

    }

}
