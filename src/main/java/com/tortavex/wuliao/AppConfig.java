/*
 * Central constants and process-wide settings: endpoint URLs built by appending fixed paths to one
 * server base, plus device, version and directory values that stay unset until init runs. init
 * must run before the path or version fields are read. WuLiaoApplication.onCreate calls it first,
 * then hands the debug-log and image-cache paths to the SDK configuration. initDataDir derives
 * each data directory from the root returned by FileUtils and creates those directories. It sets
 * the image save folder only when external storage exists.
 */
package com.tortavex.wuliao;

import android.content.Context;

import com.xd.sdk.utils.DeviceUtils;
import com.xd.sdk.utils.FileUtils;
import com.xd.sdk.utils.L;

/**
 * 
 * 配置文件
 * 
 */
public class AppConfig {

	/**
	 * Not final. Its value is copied into the SDK config during application start, so changing it
	 * later does not reach that config.
	 */
	public static boolean DEBUG = false;

	/**
	 * Month-day followed by 24-hour hour:minute, with no year.
	 */
	public static final String DATE_FORMAT = "MM-dd HH:mm";

	// The system property wuliao.server points the app at another server, e.g. the stand-in in stubs/.
	public static final String URL_SERVER = System.getProperty("wuliao.server", "https://api.funapp.example");

	/**
	 * Each URL is joined once when the class initializes, so the base cannot change afterwards for
	 * these constants.
	 */
	public static final String URL_DEVICE_SIGNUP = URL_SERVER + "/device/signup";

	public static final String URL_UPGRADE = URL_SERVER + "/device/upgrade";

	public static final String URL_LIKE = URL_SERVER + "/action/like";

	public static final String URL_FAVORITES_CREATE = URL_SERVER + "/action/favorites_create";

	public static final String URL_USERS_SHOW = URL_SERVER + "/users/show";

	public static final String URL_JONAPP_PUBLIC_TIMELINE = URL_SERVER + "/app/public_timeline";

	public static final String URL_JONAPP_PUBLIC_HOT = URL_SERVER + "/app/public_hot";

	public static final String URL_JONAPP_SHOW = URL_SERVER + "/app/show";

	/**
	 * The comment-list endpoints use a v2 path family, unlike the other app endpoints; paths are
	 * spelled exactly as written, including the mixed V2/v2 prefixes.
	 */
	public static final String URL_JONAPP_COMMENTS_SHOW = URL_SERVER + "/v2/apps/comments";

	public static final String URL_JONAPP_COMMENTS_CREATE = URL_SERVER + "/app/comment_create";

	public static final String URL_POSER_PUBLIC_TIMELINE = URL_SERVER + "/poser/public_timeline";
	public static final String URL_POSER_HOME_TIMELINE = URL_SERVER + "/poser/home_timeline";

	public static final String URL_POSER_PUBLIC_HOT = URL_SERVER + "/poser/public_hot";

	public static final String URL_POSER_SHOW = URL_SERVER + "/poser/show";

	public static final String URL_POSER_COMMENTS_SHOW = URL_SERVER + "/v2/news/comments";

	public static final String URL_POSER_COMMENTS_CREATE = URL_SERVER + "/poser/comment_create";

	public static final String URL_DISUOPIC_PUBLIC_TIMELINE = URL_SERVER + "/disuopic/public_timeline";

	public static final String URL_DISUOPIC_PUBLIC_HOT = URL_SERVER + "/disuopic/public_hot";

	public static final String URL_DISUOPIC_SHOW = URL_SERVER + "/disuopic/show";

	public static final String URL_DISUOPIC_COMMENTS_SHOW = URL_SERVER + "/v2/images/comments";

	public static final String URL_DISUOPIC_COMMENTS_CREATE = URL_SERVER + "/disuopic/comment_create";

	// 玩相关
	public static final String URL_WAN_SHOW_BASE = URL_SERVER + "/V2/Play/get_base_info";

	public static final String URL_WAN_PUBLIC_TIMELINE = URL_SERVER + "/V2/play/public_timeline";

	public static final String URL_WAN_COMMENTS_SHOW = URL_SERVER + "/v2/play/comments";

	public static final String URL_WAN_COMMENTS_CREATE = URL_SERVER + "/v2/Play/comment_create";

	/**
	 * Ends in a slash, so anything appended to it starts a new path segment.
	 */
	public static final String URL_WAN_DIGG = URL_SERVER + "/V2/Play/Digg/";

	// 分享相关
	public static final String URL_POSER_SHARE = URL_SERVER + "/poser/share";
	
	public static final String URL_SHARE_WEIBO = URL_SERVER + "/thirdoauth/share";

	// 第三方相关
	public static final String URL_THIRD_OAUTH_AUTHORIZE = URL_SERVER + "/thirdoauth/authorize";

	public static final String URL_THIRD_OAUTH_REMOVE_BIND = URL_SERVER + "/thirdoauth/remove_bind";

	public static final String URL_THIRD_OAUTH_AUTHORIZE_CALLBACK = URL_SERVER + "/thirdoauth/callback";

	// 帐号相关
	public static final String URL_ACCOUNT_PROFILE = URL_SERVER + "/account/profile_basic";

	public static final String URL_ACCOUNT_VERIFY_CREDENTIALS = URL_SERVER + "/account/verify_credentials";

	public static final String URL_ACCOUNT_OAUTH_PROFILE = URL_SERVER + "/account/oauth/profile";

	public static final String URL_ACCOUNT_OAUTH_CREATE = URL_SERVER + "/account/oauth/create";

	public static final String URL_ACCOUNT_OAUTH_update = URL_SERVER + "/account/oauth/update";

	public static final String URL_ACCOUNT_THIRD_OAUTH_SIGNUP = URL_SERVER + "/account/signup_third_oauth";

	public static final String URL_ACCOUNT_THIRD_OAUTH_LOGIN = URL_SERVER + "/account/login_third_oauth";

	public static final String URL_ACCOUNT_BASIC_UPDATE = URL_SERVER + "/account/profile_update";

	public static final String URL_ACCOUNT_PWD_UPDATE = URL_SERVER + "/account/pwd_update";

	// 登陆注册相关
	public static final String URL_ACCOUNT_SIGNUP = URL_SERVER + "/account/signup";

	public static final String URL_ACCOUNT_LONGIN = URL_SERVER + "/account/login";

	public static final String URL_ACCOUNT_LOGOUT = URL_SERVER + "/account/logout";

	// 参数相关
	public static final int CONST_AUTH_VERSION = 2;

	/**
	 * Filled by init from the installed package; it is zero until then.
	 */
	public static int APP_VERSION_CODE;
	// 版本唯一标识
	public static String CLIENT_CODE;

	/**
	 * Set by init from DeviceUtils; it is null before that.
	 */
	public static String IMEI;

	// 相关目录
	public static String PATH_DATA_ROOT;
	public static String PATH_DATA_DEBUG_LOG;
	public static String PATH_DATA_APP_DOWNLOAD;
	public static String PATH_DATA_UPGRADE;
	public static String PATH_DATA_IMAGE_CACHE;
	/**
	 * Private: used only to build the camera temp path and to create its directory, so other code
	 * reads PATH_DATA_TEMP_CAMERA_FILE instead.
	 */
	private static String PATH_DATA_TEMP;
	public static String PATH_DATA_TEMP_CAMERA_FILE;
	/**
	 * Stays null when no external storage is present at init time.
	 */
	public static String PATH_IMAGE_SAVE;

	/**
	 * Queried on every call rather than cached, so it follows connection changes.
	 */
	public static String getNetworkType() {
		return DeviceUtils.getConnectType();
	}

	public static void init(Context context) {
		APP_VERSION_CODE = DeviceUtils.getAppVersionCode();
		AppConfig.IMEI = DeviceUtils.getIMEI();
		// Prefix 100 plus the version code padded to at least four digits. Version 17 gives
		// 1000017, and 12345 gives 10012345, since %04d never truncates.
		AppConfig.CLIENT_CODE = "100" + String.format("%04d", APP_VERSION_CODE);

		initDataDir(context);
	}

	private static void initDataDir(Context context) {
		PATH_DATA_ROOT = FileUtils.getDataDir(context);

		// Directory paths end with a slash, so file names can be appended directly.
		PATH_DATA_DEBUG_LOG = AppConfig.PATH_DATA_ROOT + "/debug/";

		PATH_DATA_TEMP = AppConfig.PATH_DATA_ROOT + "/.temp/";
		PATH_DATA_TEMP_CAMERA_FILE = PATH_DATA_TEMP + ".camera_temp.png";
		L.e(PATH_DATA_TEMP_CAMERA_FILE);
		PATH_DATA_IMAGE_CACHE = AppConfig.PATH_DATA_ROOT + "/images/.cache/";

		PATH_DATA_UPGRADE = AppConfig.PATH_DATA_ROOT + "/upgrade/";
		PATH_DATA_APP_DOWNLOAD = AppConfig.PATH_DATA_ROOT + "/apps/download/";

		// Creating the temp directory gives the camera temp file a parent directory before
		// anything writes to it.
		FileUtils.createDir(AppConfig.PATH_DATA_TEMP);
		FileUtils.createDir(AppConfig.PATH_DATA_DEBUG_LOG);
		FileUtils.createDir(AppConfig.PATH_DATA_IMAGE_CACHE);
		FileUtils.createDir(AppConfig.PATH_DATA_UPGRADE);
		FileUtils.createDir(AppConfig.PATH_DATA_APP_DOWNLOAD);

		if (FileUtils.hasExternalStorage()) {
			PATH_IMAGE_SAVE = FileUtils.createSDCardDir("/WuLiaoShiKe/");
		}

	}

}
