/*
 * Fixed values for cross-promotion: a notification channel, the package ids of related games with
 * their numeric game ids, preference and tracking keys, a permission request code, and the keys
 * for shared game data.
 */
package in.mellavo.pspn;

import in.mellavo.destinationsolitaire.R;

public class XPromoConstants {
    /**
     * Channel id and user-visible channel name for push notifications.
     */
    public static String NOTIFICATION_CHANNEL_PUSH = "push_notif";

    public static String NOTIFICATION_CHANNEL_PUSH_NAME = "others";


    /**
     * The app's own string array of country dial codes, one "dialCode,ISO" entry each.
     */
    public static final int CountryCodes = R.array.CountryCodes;
    /**
     * Paired by position with PSGAMEIDS, eight entries each, so the first package maps to game id
     * 9.
     */
    public static final String[] PSGamesPackageIds = {"in.mellavo.wordtrip","in.mellavo.tripcross","in.crossy.daily_crossword",
                                                        "in.WordSearch.WordBliss","in.cardgame.solitaire","com.littleengine.wordpal",
                                                        "in.crossword.wordplanet","in.daily_puzzle.crossword"};
    public static final int[] PSGAMEIDS = {9,11,8,14,16,10,15,17};
    /**
     * Name of the shared-preferences file; the next two constants are keys used inside it.
     */
    public static final String GLOBAL_SHARED_PREF = "wotr_pref";
    public static final String PREF_CONTACTS_PERM = "contacts_permission";
    public static final String GAME_ID_AS_STRING = "game_id";
    public static final String TRACK_XPROMO = "XPROMO";
    public static final String LAST_UPDATE = "last_update";

    /**
     * Request code used to match the result of the contacts permission request.
     */
    public static final int CONTACTS_REQUEST_ID = 3224;

    /**
     * Same strings as the DBHelper column names for the shared game data.
     */
    public static final String ALL_GAMES_DATA = "allGamesData";
    public static final String CROSS_GAME_PROGRESS = "crossGameProgress";


}
