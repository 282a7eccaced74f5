package in.mellavo.common;

import android.content.Context;
import android.util.Log;

import in.mellavo.GameSpecific;
import in.mellavo.common.flutter.FlutterBridge;

import java.util.HashMap;

import org.json.JSONObject;

public class User {
    private static Context context = null;

    private String refId = "";
    private String syncId = "";
    private String trackingRefId = "";
    private String gpsid = "";
    private String xpromoId = "";
    private String name = "";
    private String email = "";
    private String gender = "";
    private String fbid = "";
    private String isPayer = "0";
    private String curDevice = "";
    private String deviceId = "";
    private String deviceHash = "";
    private String infoHash = "";
    private String gameUserInfoHash = "";
    private String xpromoHash = "";
    private String created = "";
    private String chosenName = "";
    private String chosenEmail = "";

    public static boolean isFirstLaunch = false;

    // This class is a singleton
    private static User user = null;

    private static final String CLASS_NAME = "User";

    private User() {
    }

    /**
     * Returns the user object, reloading its data from local storage
     *
     * @return User object
     * @throws Exception if the context has not been set
     */
    public static User get() throws Exception {
        if (context == null) {
            throw new Exception("User context must be initialized before asking for user object.");
        }
        if (user == null) {
            user = new User();
        }
        // The singleton is reloaded from storage on every call. Fields that the file does not
        // contain keep the values from the previous load, so they are not reset.
        user.load();
        return user;
    }

    /**
     * Save the context as a member variable, required for working with local storage on a mobile device
     *
     * @param context the current activity
     */
    public static void setContext(Context context) {
        // This must be called before get(), otherwise get() throws. The reference is held
        // statically for the life of the process.
        User.context = context;
    }

    /**
     * Loads the user object from local storage.
     *
     * @return boolean value if user load is successful or not
     */
    private boolean load() {
        try {
            String userData = GameSpecific.loadFromLocalStorage(context, "playerInfo.dat", false);
            if (userData.equals("")) {
                Log.e("DestinationSolitaire", "no data in user file");
                // isFirstLaunch is only ever set to true here; nothing in this class sets it back
                // to false.
                User.isFirstLaunch = true;
            }
            // The stored format is comma-separated key:value pairs, so neither a key nor a value
            // can contain a comma or a colon. An empty file splits into one empty entry, which
            // matches no key, so every field keeps its default.
            String[] arr = userData.split(",");

            for (int ix = 0; ix < arr.length; ix++) {
                String[] arrK = arr[ix].split(":");
                // Entries that do not split into exactly two parts are skipped silently. This
                // covers an empty value ("name:"), since a trailing empty string is dropped by
                // split, and a value holding a colon ("a:b:c").
                if (arrK.length == 2) {
                    // Some keys are short forms: "gi" maps to gameUserInfoHash and "xh" maps to
                    // xpromoHash. Unknown keys are only logged, so extra entries in the file do no
                    // harm.
                    switch (arrK[0]) {
                        case "refId":
                            this.refId = arrK[1];
                            break;
                        case "name":
                            this.name = arrK[1];
                            break;
                        case "email":
                            this.email = arrK[1];
                            break;
                        case "gender":
                            this.gender = arrK[1];
                            break;
                        case "fbid":
                            this.fbid = arrK[1];
                            break;
                        case "curDevice":
                            this.curDevice = arrK[1];
                            break;
                        case "deviceId":
                            this.deviceId = arrK[1];
                            break;
                        case "deviceHash":
                            this.deviceHash = arrK[1];
                            break;
                        case "infoHash":
                            this.infoHash = arrK[1];
                            break;
                        case "created":
                            this.created = arrK[1];
                            break;
                        case "gi":
                            this.gameUserInfoHash = arrK[1];
                            break;
                        case "xh":
                            this.xpromoHash = arrK[1];
                            break;
                        case "trackingRefId":
                            this.trackingRefId = arrK[1];
                            break;
                        case "chosenName":
                            this.chosenName = arrK[1];
                            break;
                        case "chosenEmail":
                            this.chosenEmail = arrK[1];
                            break;
                        case "isPayer":
                            this.isPayer = arrK[1];
                            break;
                        case "syncId":
                            this.syncId = arrK[1];
                            break;
                        case "xpromoId":
                            this.xpromoId = arrK[1];
                            break;
                        case "gpsid":
                            this.gpsid = arrK[1];
                            break;
                        default:
                            Log.i("DestinationSolitaire", "No property mapping for " + arrK[0]);
                            break;
                    }
                }
            }

            // The fallbacks run in a fixed order. gpsid falls back to trackingRefId, so it must
            // come after trackingRefId has already been filled from refId. For example, a file
            // with only refId:abc leaves all four ids equal to "abc".
            if (this.trackingRefId.equals("")) {
                this.trackingRefId = this.refId;
            }
            if (this.syncId.equals("")) {
                this.syncId = this.refId;
            }
            if (this.xpromoId.equals("")) {
                this.xpromoId = this.refId;
            }
            if (this.gpsid.equals("")) {
                this.gpsid = this.trackingRefId;
            }
            return true;
        } catch (Exception e) {
            Log.i("DestinationSolitaire", "No data for user yet.");
            return false;
        }
    }

    /**
     * Loads user info from local storage if needed and returns the current syncId as the refId.
     *
     * @return User refId
     */
    public String getRefId() {
        // This returns syncId, not refId. Because load() fills syncId from refId when it is empty,
        // the two are the same unless a separate syncId was stored. The == "" check compares
        // references, so an empty string that is not the literal "" does not trigger a reload.
        if(syncId == null || syncId == ""){
            load();
        }
        return syncId;
    }

    /**
     * Loads user info from local storage if needed and returns the current refId.
     *
     * @return User refId
     */
    public String getPsId() {
        // This is the raw refId; getRefId returns syncId instead.
        if(refId == null || refId == ""){
            load();
        }
        return refId;
    }

    /**
     * Loads user info from local storage if needed and returns the current syncId.
     *
     * @return syncId
     */
    public String getSyncId() {
        if(syncId == null || syncId == ""){
            load();
        }
        return syncId;
    }

    /**
     * Loads user info from local storage if needed and returns the current trackingRefId.
     *
     * @return trackingRefId
     */
    public String getTrackingRefId() {
        if(trackingRefId == null || trackingRefId == ""){
            load();
        }
        return trackingRefId;
    }

    /**
     * Loads user info from local storage if needed and returns the current xpromoId.
     *
     * @return xpromoId
     */
    public String getXpromoId() {
        if(xpromoId == null || xpromoId == ""){
            load();
        }
        return xpromoId;
    }


    /**
     * Returns the current name.
     *
     * @return User name
     */
    public String getName() {
        return name;
    }

    /**
     * Returns the current email.
     *
     * @return User email
     */
    public String getEmail() {
        return email;
    }

    /**
     * Returns the current gender.
     *
     * @return User gender
     */
    public String getGender() {
        return gender;
    }

    /**
     * Returns the current fbid.
     *
     * @return User fbid
     */
    public String getFbid() {
        return fbid;
    }

    /**
     * Returns the current curDevice.
     *
     * @return User curDevice
     */
    public String getCurDevice() {
        return curDevice;
    }

    /**
     * Returns the current deviceId.
     *
     * @return User deviceId
     */
    public String getDeviceId() {
        return deviceId;
    }

    /**
     * Returns the current deviceHash.
     *
     * @return User deviceHash
     */
    public String getDeviceHash() {
        return deviceHash;
    }

    /**
     * Returns the current infoHash.
     *
     * @return User infoHash
     */
    public String getInfoHash() {
        return infoHash;
    }

    /**
     * Returns the current created value.
     *
     * @return User created
     */
    public String getCreated() {
        return created;
    }

    /**
     * Returns whether the user is a payer or not.
     *
     * @return isPayer
     */
    public String getIsPayer() {
        return isPayer;
    }

    /**
     * Returns the game specific info hash.
     *
     * @return gameUserInfoHash
     */
    public String getGameUserInfoHash() {
        return gameUserInfoHash;
    }

    /**
     * Returns the crosspromo info hash.
     *
     * @return xpromoHash
     */
    public String getXpromoHash() {
        return xpromoHash;
    }

    /**
     * Generates a simple PS purchase token
     *
     * @return Purchase token string
     */
    public static String getPurchaseToken(int quantity) {
        // purchase token is: refId_quantity_currentEpoch
        String refId = "unknown";
        if (User.user != null) {
            refId = User.user.getRefId();
        }
        return refId + "_" + quantity + "_" + PSUtil.getCurrentTimestamp();
    }

    /**
     * Returns the base map for track and analytics calls
     *
     * @return HashMap with key-value pairs
     */
    public static HashMap<String, String> getBaseMap() {
        // This needs get() to have been called at least once; otherwise User.user is null and this
        // throws a NullPointerException. The field created is sent under the key "createdAt".
        HashMap<String, String> map = new HashMap<>();
        map.put("refId", User.user.getPsId());
        map.put("syncId", User.user.getSyncId());
        map.put("xpromoId", User.user.getXpromoId());
        map.put("trackingRefId", User.user.getTrackingRefId());
        map.put("name", User.user.getName());
        map.put("email", User.user.getEmail());
        map.put("gender", User.user.getGender());
        map.put("fbid", User.user.getFbid());
        map.put("curDevice", User.user.getCurDevice());
        map.put("deviceId", User.user.getDeviceId());
        map.put("infoHash", User.user.getInfoHash());
        map.put("deviceHash", User.user.getDeviceHash());
        map.put("gi", User.user.getGameUserInfoHash());
        map.put("xh", User.user.getXpromoHash());
        map.put("createdAt", User.user.getCreated());
        return map;
    }

    /**
     * Returns the current chosen name.
     *
     * @return User chosenName
     */
    public String getChosenName() {
        return chosenName;
    }

    /**
     * Returns the current chosen email.
     *
     * @return User chosenEmail
     */
    public String getChosenEmail() {
        return chosenEmail;
    }

    /**
     * Update name & email of the user
     *
     * @param name  the name user is sending
     * @param email the email user is sending
     */
    public void updateNameEmail(String name, String email) {
        // The chosen values are held only in memory here and are not written to playerInfo.dat by
        // this method. They are passed on to the game as the "cn" and "ce" keys.
        this.chosenName = name;
        this.chosenEmail = email;

        JSONObject jObj = new JSONObject();
        try {
            jObj.put("cn", this.chosenName);
            jObj.put("ce", this.chosenEmail);
        } catch (Exception e) {
        }

        GameSpecific.sendCallBack(CLASS_NAME, "updateNameEmail", jObj.toString());
    }

    /**
     * The route, g and c values are fixed. The call is sent as an activity and marked critical, so
     * it is queued if the channels are not ready yet.
     */
    public static void showPrivacy(String theme, String refId, String trackingRefId, String countryCode, String subDivision, String law) {
        JSONObject flutterData = new JSONObject();
        try {
            flutterData.put("route", "privacy");
            flutterData.put("theme", theme);
            flutterData.put("r", refId);
            flutterData.put("tr", trackingRefId);
            flutterData.put("g", "18");
            flutterData.put("c", "0");
            flutterData.put("cc", countryCode);
            flutterData.put("su", subDivision);
            flutterData.put("law", law);
        } catch (Exception e) {
        }
        FlutterBridge.sendDataToFlutterModule(flutterData.toString(), true, true);
    }

    public void updateChosenCountry(String chosenCountry) {
        JSONObject jObj = new JSONObject();
        try {
            jObj.put("cc", chosenCountry);
        } catch (Exception e) {
        }
        GameSpecific.sendCallBack(CLASS_NAME, "updateChosenCountry", jObj.toString());
    }

    public void updateAgeRange(String cmin, String cmax) {
        JSONObject jObj = new JSONObject();
        try {
            jObj.put("cmin", cmin);
            jObj.put("cmax", cmax);
        } catch (Exception e) {
        }
        GameSpecific.sendCallBack(CLASS_NAME, "updateAgeRange", jObj.toString());
    }

    /**
     * This sends an empty JSON object, "{}", as the payload.
     */
    public void acceptPrivacyPolicy() {
        JSONObject jObj = new JSONObject();
        GameSpecific.sendCallBack(CLASS_NAME, "acceptPrivacyPolicy", jObj.toString());
    }

}
