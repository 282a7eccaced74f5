/*
 * Holds the daily-quest notification state and the cross-promotion notification settings, loaded
 * from JSON files in local storage. setContext has to run before get, which creates the single
 * instance on first use and reloads it from storage on every call. load reads the quest file,
 * falling back to an older file name, and then takes cross-promotion settings from their own file
 * or, if that is empty, from the quest JSON. The static save methods write the same files that
 * load reads, so a save followed by get returns the new values. Fields are only overwritten for
 * keys present in the JSON, so missing keys keep earlier values.
 */
package in.mellavo.pspn;

import android.content.Context;
import android.util.Log;

import in.mellavo.PSPNGameSpecific;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

// Quests is a singleton.
public class Quests {

    // Singleton
    private static Quests quests = null;
    /**
     * Only checked for null here; get refuses to run until it is set.
     */
    private static Context context = null;
    
    private boolean shouldShowDailyQuestNotif = false;
    private boolean isDailyQuestCompleted = false;
    private long dailyQuestUnlockTime = 0;

    //Xpromo notification stuff
    private boolean shouldObeyGlobalNotifCap = true;
    private int xpromoNotifCap = 0;
    private JSONObject xpromoNotifInformation = new JSONObject();
    private JSONArray xpromoNotifAlarmsInformation = new JSONArray();
    private boolean shouldSetXpromoAlarm = false;
    private ArrayList<String> xpromoNotifStrings = new ArrayList<String>();
    private ArrayList<Double> xpromoNotifRewards = new ArrayList<Double>();
    private ArrayList<Integer> xpromoNotifRewardType = new ArrayList<Integer>();
    private Quests() {
    }

    /**
     * Throws when no context is set; otherwise returns the shared instance after reloading it, so
     * values reflect the files at the time of the call.
     */
    public static Quests get() throws Exception {
        if (context == null)
            throw new Exception("Quest context must be initialized before asking for game object.");

        if (quests == null)
            quests = new Quests();

        quests.load();

        return quests;
    }

    public static void setContext(Context ct) {
        context = ct;
    }

    public static boolean isContextSet() {
        return context != null;
    }

    /**
     * The written file is the first one load reads, so these three values take effect on the next
     * get.
     */
    public static void saveNotifData(int dailyQuestUnlockTime, boolean shouldShowDailyQuestNotif, boolean isDailyQuestCompleted) {
        try {
            JSONObject questJSON = new JSONObject();
            questJSON.put("shouldShowDailyQuestNotif", shouldShowDailyQuestNotif);
            questJSON.put("isDailyQuestCompleted", isDailyQuestCompleted);
            questJSON.put("dailyQuestUnlockTime", dailyQuestUnlockTime);
            String storeData = questJSON.toString();
            String filename = "notif_ds_quests.json";

            PSPNGameSpecific.saveToLocalStorage(filename, storeData);


        } catch (Exception e) {
            PSPNGameSpecific.logException(e);

        }
    }
    static public void saveXpromoNotifData(String xpromoNotifJsonString){
        try {
            String filename = "xpromo_notif_ds_quests.json";
            // Parsing first means a malformed string throws, is logged, and nothing is stored.
            JSONObject xpromoNotifJSON = new JSONObject(xpromoNotifJsonString);
            PSPNGameSpecific.saveToLocalStorage(filename, xpromoNotifJSON.toString());
        } catch (Exception e) {
            PSPNGameSpecific.logException(e);
        }
    }

    // Load stored quest data
    private boolean load() {
        try {
            String filename = "notif_ds_quests.json";
            String newQuestsJS = PSPNGameSpecific.loadFromLocalStorage(filename);
            // fall back to the older quest file
            if(newQuestsJS == null || newQuestsJS.equals(""))
            {
                // Used only when the current file is null or empty; if the older file is also
                // missing, load returns false and the fields keep their previous values.
                filename = "ds_quests.json";
                newQuestsJS = PSPNGameSpecific.loadFromLocalStorage(filename);

                if(newQuestsJS == null)
                    return false;
            }

            // An empty older file, or any invalid JSON, throws here and is caught below, making
            // load return false.
            JSONObject quests = new JSONObject(newQuestsJS);


            if(!quests.isNull("shouldShowDailyQuestNotif"))
                shouldShowDailyQuestNotif = quests.getBoolean("shouldShowDailyQuestNotif");

            if(!quests.isNull("isDailyQuestCompleted"))
                isDailyQuestCompleted = quests.getBoolean("isDailyQuestCompleted");

            if(!quests.isNull("dailyQuestUnlockTime"))
                dailyQuestUnlockTime = quests.getLong("dailyQuestUnlockTime");

            // A dedicated cross-promotion file takes priority; with none stored, the settings come
            // from the "xpromoNotifs" section of the quest JSON.
            String xpromoComebackNotifQuestData = PSPNGameSpecific.loadFromLocalStorage("xpromo_notif_ds_quests.json");
            if(xpromoComebackNotifQuestData == null || xpromoComebackNotifQuestData.isEmpty())
                setUpXpromoNotifInformation(quests);
            else
            {
                JSONObject xpromoComebackNotifJSON = new JSONObject(xpromoComebackNotifQuestData);
                setUpXpromoNotifInformation(xpromoComebackNotifJSON);
            }


        }
        catch (Exception e) {
            PSPNGameSpecific.logException(e);
            Log.i("DestinationSolitaire", "No data for quest yet.");
            return false;
        }

        return true;
    }

    // Gets
    public boolean getShouldShowDailyQuestNotif(){
        return this.shouldShowDailyQuestNotif;
    }

    public boolean getIsDailyQuestCompleted(){
        return this.isDailyQuestCompleted;
    }

    public long getDailyQuestUnlockTime(){
        return this.dailyQuestUnlockTime;
    }
    // Xpromo Notification Stuff
    public JSONArray getXpromoNotifAlarmsInformation(){ return this.xpromoNotifAlarmsInformation; }
    public int getXpromoNotifCap(){ return this.xpromoNotifCap; }
    public boolean getShouldObeyGlobalNotifCap(){ return this.shouldObeyGlobalNotifCap; }
    /**
     * Out-of-range indexes give a default instead of throwing: with notifString ["A","B"], index 2
     * returns "".
     */
    public String getNotifStringForType(int index){
        if (index < xpromoNotifStrings.size())
            return xpromoNotifStrings.get(index);
        else
            return "";
    }
    /**
     * Returns 0 when no reward is stored at this index.
     */
    public double getNotifRewardForType(int index){
        if (index < xpromoNotifRewards.size())
            return xpromoNotifRewards.get(index);
        else
            return 0;
    }
    /**
     * Returns 0 when no reward type is stored at this index.
     */
    public int getNotifRewardType(int index){
        if (index < xpromoNotifRewardType.size())
            return xpromoNotifRewardType.get(index);
        else
            return 0;
    }
    public boolean isShouldSetXpromoAlarm(){ return this.shouldSetXpromoAlarm; }

    /**
     * Does nothing when "xpromoNotifs" is absent; a failure part way through is logged and leaves
     * the fields already read in place.
     */
    public void setUpXpromoNotifInformation(JSONObject xpromoNotifJSON){
        try{
            //Getting different data from the json;
            if(!xpromoNotifJSON.isNull("xpromoNotifs"))
            {
                this.xpromoNotifInformation = xpromoNotifJSON.getJSONObject("xpromoNotifs");
                //Getting List of information about all the alarm time that needs to be set in notification settings.
                if(!xpromoNotifInformation.isNull("xpromoNotfInformation"))
                   this.xpromoNotifAlarmsInformation = xpromoNotifInformation.getJSONArray("xpromoNotfInformation");

                if(!xpromoNotifInformation.isNull("xpromoNotifCap"))
                    this.xpromoNotifCap = xpromoNotifInformation.getInt("xpromoNotifCap");

                if(!xpromoNotifInformation.isNull("globalNotifCap"))
                    this.shouldObeyGlobalNotifCap = xpromoNotifInformation.getBoolean("globalNotifCap");

                if(!xpromoNotifInformation.isNull("shouldSetXpromoAlarm"))
                    this.shouldSetXpromoAlarm = xpromoNotifInformation.getBoolean("shouldSetXpromoAlarm");

                //Getting list of string that shows on notification banner.
                if(!xpromoNotifInformation.isNull("notifString")){
                    JSONArray listOfStrings = xpromoNotifInformation.getJSONArray("notifString");
                    // Each list is emptied only when its key is present, so an absent key keeps
                    // the list from the previous load.
                    xpromoNotifStrings.clear();
                    for(int i =0; i <listOfStrings.length(); i++){
                        xpromoNotifStrings.add((listOfStrings.getString(i)));
                    }
                }

                //Getting list of reward that shows on notification banner;
                if(!xpromoNotifInformation.isNull("notifRewards")){
                    JSONArray listOfRewards = xpromoNotifInformation.getJSONArray("notifRewards");
                    xpromoNotifRewards.clear();
                    for(int i =0; i <listOfRewards.length(); i++){
                        xpromoNotifRewards.add((listOfRewards.getDouble(i)));
                    }
                }

                //Getting list of reward type that shows on notification banner;
                if(!xpromoNotifInformation.isNull("notifRewardType")){
                    JSONArray listOfTypes = xpromoNotifInformation.getJSONArray("notifRewardType");
                    xpromoNotifRewardType.clear();
                    for(int i =0; i <listOfTypes.length(); i++){
                        xpromoNotifRewardType.add((listOfTypes.getInt(i)));
                    }
                }

            }
        }catch(Exception ex){
            PSPNGameSpecific.logException(ex);
        }
    }
}
