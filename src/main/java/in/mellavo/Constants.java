/*
 * Holds compile-time constants shared by the app: on-device file names, tracking event labels,
 * server endpoints, time spans and not-found sentinels. As static final primitives and strings
 * they are inlined into the classes that use them at compile time, so a changed value takes effect
 * only in code that is rebuilt.
 */
package in.mellavo;

// Application constants
public class Constants {
	
	// Constants for native part of code (bridge to java)
	public static final String UNITY_NATIVE_CALLBACK_MANAGER = "NativeCallbackManager";

	// App specific constants
	public static final String PACKAGE_NAME = "in.mellavo.destinationsolitaire";
	public static final String PREFS_NAME = "GamePrefs";
	/**
	 * Same value as PSPNGameSpecific.GAME_ID, but a separate constant, so editing one leaves the
	 * other unchanged.
	 */
	public static final int GAME_ID = 18;
	public static final int CLIENT = 0;
	/**
	 * Util uses this as its log tag; PSPNGameSpecific.TAG holds the same text as a separate
	 * constant.
	 */
	public static final String TAG = "DestinationSolitaire";
	/**
	 * These file names carry no directory part, which suits Util's file helpers: they join a bare
	 * name onto the internal files directory and onto a second external directory.
	 */
	public static final String NATIVE_TRACK_FILE = "track.dat";
	public static final String RUNTIME_CONFIG_FILE = "runtime.dat";
	public static final String EXPERIMENTS_FILE = "expinfo.dat";
	public static final String USER_DATA_FILE = "playerInfo.dat";
	public static final String GAME_DATA_FILE = "gameInfo.dat";
	/**
	 * Same text as PSPNGameSpecific.QUESTS_DATA, kept as a distinct constant, so the two must be
	 * edited together to stay equal.
	 */
	public static final String QUESTS_DATA = "ds_quests.json";
	public static final String NOTIF_PREF = "notification";
	public static final int DURATION_FOR_RESTART = 5;
	public static final String SUPPORT_EMAIL = "support@games.example";
	public static final String FIREBASE_NOTIF_INFO_FILE = "firebaseInfo.dat";

	
	//Variants
	public static final int EXP_VAR_CONTROL = 0;
	/**
	 * Variants are numbered upward from EXP_VAR_CONTROL at 0.
	 */
	public static final int EXP_VAR_1 = 1;
	public static final int EXP_VAR_2 = 2;

	// Track
	public static final String TRACK_CLOSE = "close";
	/**
	 * Tracking labels are lowercase snake_case text, and a constant's name does not always match
	 * its text; for example, TRACK_INIT_NOT_DONE is "init_not_complete".
	 */
	public static final String TRACK_REQUEST = "request";
	public static final String TRACK_REQUEST_FAIL = "request_fail";
	public static final String TRACK_SUCCESS = "success";
	public static final String TRACK_VIEW = "view";
	public static final String TRACK_LOAD = "load";
	public static final String TRACK_LOAD_FAIL = "load_fail";
	public static final String TRACK_CLICK = "click";
	public static final String TRACK_BLOCKED = "blocked";
	public static final String TRACK_NOT_BLOCKED = "not_blocked";
	public static final String TRACK_FAIL = "fail";
	public static final String TRACK_INIT_NOT_DONE = "init_not_complete";
	public static final String TRACK_SENT = "sent";
	public static final String TRACK_APP_OPEN = "app_open";
	public static final String TRACK_INSTALL = "install";
	public static final String TRACK_DEBUG = "debug";
	public static final String TRACK_INSTALL_GROWTH = "install_growth";
	public static final String TRACK_OTHER = "other";
	public static final String TRACK_CPU_ARCH = "cpu_arch";
	public static final String TRACK_SCREEN = "screen";
	public static final String TRACK_ERROR = "error";

	//trackers
	public static final String TRACK_INCENT = "incent";
	public static final String TRACK_CRASH = "crash";
	public static final String TRACK_EXCEPTION = "exception";
	public static final String TRACK_FB_API = "fb_api";
	public static final String TRACK_DEVICE_ID = "device_id";
	public static final String TRACK_DEVICE_MODEL = "device_model";
	public static final String TRACK_DEVICE_HEIGHT = "device_height";
	public static final String TRACK_DEVICE_WIDTH = "device_width";
	public static final String TRACK_GAME = "game";
	public static final String TRACK_PAYMENTS = "payments";
	public static final String TRACK_FIREBASE = "firebase";
	public static final String TRACK_PUSH = "push";
	public static final String TRACK_ONLINE = "online";

	/**
	 * The game and login servers each have a staging counterpart on another port of the same host,
	 * while the tracking server has none.
	 */
	public static final String GAME_SERVER = "https://games.example:11018/rest";
	public static final String GAME_SERVER_STAGING = "https://games.example:13018/rest";
	public static final String LOGIN_SERVER = "https://games.example:9001/rest";
	public static final String LOGIN_SERVER_STAGING = "https://games.example:12001/rest";
	public static final String TRACKING_SERVER = "https://games.example:11000/rest";
	public static final int TRACK_MOD_VAL = 10000;
	public static final int TRACK_ORIGIN_MAX = 100000;
	public static final int TRACK_SYNC_INTERVAL = 300;
	public static final int PING_CHECK_INTERVAL = 30;
	public static final String ONLINE_CHECK_HOST = "ping.example";
	public static final int MAX_TRACKING_LEN = 600;
	public static final int MAX_TRACKING_FIELD_LEN = 40;
	/**
	 * This base ends in a slash and GRAPH_API_BASE below has none, so paths joined onto them need
	 * different leading slashes.
	 */
	public static final String AD_INTEL_SERVER = "https://adintel.example:2096/";
	public static final String GRAPH_API_BASE = "https://graph.facebook.com";

	// Adjust Event Tokens
	public static final String ADJUST_APP_TOKEN = "YOUR_ADJUST_APP_TOKEN";
	/**
	 * The three event-token constants below hold identical text, so anything that tells events
	 * apart by token cannot distinguish them.
	 */
	public static final String ADJUST_INCENT_LEVEL_REACHED = "YOUR_ADJUST_EVENT_TOKEN";
	public static final String ADJUST_PURCHASE_TOKEN = "YOUR_ADJUST_EVENT_TOKEN";
	public static final String ADJUST_CUSTOM_INSTALL_TOKEN = "YOUR_ADJUST_EVENT_TOKEN";
	public static final int ADJUST_SEC_0 = 0;
	public static final int ADJUST_SEC_1 = 0;
	public static final int ADJUST_SEC_2 = 0;
	public static final int ADJUST_SEC_3 = 0;
	public static final int ADJUST_SEC_4 = 0;

	// time
	public static final int DAY_IN_SECONDS = 86400;
	/**
	 * DAY_IN_SECONDS is 24 × HOUR_IN_SECONDS (24 × 3600 = 86400), and an hour is 60 ×
	 * SECONDS_IN_MINUTE.
	 */
	public static final int HOUR_IN_SECONDS = 3600;
	public static final int SECONDS_IN_MINUTE = 60;

	// Not Found
	public static final int NOT_FOUND = -1;
	/**
	 * NOT_FOUND (-1) is the int sentinel and this is its string counterpart; it works as a
	 * sentinel only while no real value equals "not_defined".
	 */
	public static final String NOT_FOUND_STR = "not_defined";

	/**
	 * The key below is named with the PREFS_MISC prefix, which ties it to this store rather than
	 * to PREFS_NAME.
	 */
	public static final String PREFS_MISC = "prefs_misc";
	public static final String PREFS_MISC_INSTALL_REFERRER_KEY = "install_referrer";
}
