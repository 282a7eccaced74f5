/*
 * Connects the game's script layer to Android services: it reads the contact book, opens SMS or
 * WhatsApp with a message, exchanges saved progress with sibling games, reports Adjust attribution
 * and checks which packages are installed. Every method reads the static activity or context, so
 * setActivity (or setContext, for the methods that need only a context) must run first. Contacts
 * go from showContactBook through the permission check to FetchContacts, whose map is sent as JSON
 * to a script callback while a background task saves each contact's photo. Shared data is written
 * to the local database by one task, and another task queries each game's provider and forwards
 * the newest record to the script and Flutter layers.
 */
package in.mellavo.pspn;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;
import android.util.Log;

import in.mellavo.destinationsolitaire.R;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;

import in.mellavo.PSPNGameSpecific;

import java.net.URLEncoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class XPromoUtil {
    /**
     * Keys of each contact's inner map, which also become the field names in the contacts JSON
     * sent to the script layer.
     */
    final private static String NAME = "NAME";
    final private static String NUMBER = "NUMBER";
    final private static String STARRED = "STARRED";
    final private static String TYPE = "TYPE";
    /**
     * The activity is needed for permission requests and for starting the SMS screen; every other
     * method needs only the context.
     */
    private static Activity activity = null;
    private static Context context = null;

    /**
     * Sets both fields, so the context-only methods work too. Calling setContext alone leaves the
     * activity null, and openSmsWithContact then returns false.
     */
    public static void setActivity(Activity act) {
        activity = act;
        context = act;
    }

    public static void setContext(Context con) {
        context = con;
    }

    /**
     * Without the permission the callback receives an empty string, and a permission request is
     * started instead.
     */
    public static void showContactBook() {
        String allContacts = RequestForContactsPermission();
        PSPNGameSpecific.sendJSCallBack("contactBookObj.showContactBook", allContacts);
    }

    /**
     * The message is URL-encoded as UTF-8, but the phone number goes into the link unchanged. The
     * intent is limited to the WhatsApp package and started only if something resolves it, so
     * nothing happens when the app is absent. NEW_TASK is needed because the context may not be an
     * activity.
     */
    private static void openWhatsAppWithPhone(String message, String phoneNo) {
        PackageManager packageManager = context.getPackageManager();
        Intent i = new Intent(Intent.ACTION_VIEW);
        String url;
        try {
            url = "https://api.whatsapp.com/send?phone=" + phoneNo + "&text=" + URLEncoder.encode(message, "UTF-8");
            i.setPackage("com.whatsapp");
            i.setData(Uri.parse(url));
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (i.resolveActivity(packageManager) != null) {
                context.startActivity(i);
            }
        } catch (Exception e) {
            e.printStackTrace();
            PSPNGameSpecific.logException(e);
        }
    }

    /**
     * Returns false when no activity is set. Returns true once the SMS view intent starts with the
     * number and body as extras. If starting it throws, the user sees a message and the method
     * returns false.
     */
    public static boolean openSmsWithContact(String message, String phoneNum) {
        if (activity == null) {
            return false;
        }
        PSPNGameSpecific.setContext(activity);
        try {
            Intent smsIntent = new Intent(Intent.ACTION_VIEW);
            smsIntent.setData(Uri.parse("sms:"));
            smsIntent.putExtra("address", phoneNum);
            smsIntent.putExtra("sms_body", message);
            activity.startActivity(smsIntent);
            return true;
        } catch (Exception e) {
            PSPNGameSpecific.showMessage("Unable to complete action. Please try again in some time.");
        }
        return false;
    }

    /**
     * Context.checkSelfPermission exists only from API level 23.
     */
    public static boolean CheckForContactsPermission() {
        return context.checkSelfPermission(Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * With the permission, returns a JSON object keyed by contact id, each value holding NAME,
     * NUMBER, STARRED and TYPE. The photo task gets the same map and runs after the JSON string
     * has been built. Without the permission, returns an empty string and asks the activity for
     * READ_CONTACTS using XPromoConstants.CONTACTS_REQUEST_ID.
     */
    public static String RequestForContactsPermission() {
        String contacts_json = "";
        if (CheckForContactsPermission()) {
            HashMap contacts = FetchContacts();
            contacts_json = new JSONObject(contacts).toString();
            new FetchContactPhotosTask().execute(contacts);
        } else {
            activity.requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, XPromoConstants.CONTACTS_REQUEST_ID);
        }
        return contacts_json;
    }

    /**
     * Each CountryCodes entry is read as "dialing code,ISO country". For example, entry "44,GB"
     * gives "44" when the SIM country is "gb". If the SIM value is not two characters, for example
     * empty with no SIM, the default locale's country is used. Returns "" when no entry matches.
     */
    public static String GetCountryZipCode() {
        String countryZipCode = "";
        String[] codesList = context.getResources().getStringArray(R.array.CountryCodes);
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String countryId = manager.getSimCountryIso().toUpperCase();
        if (countryId == null || countryId.length() != 2) {
            countryId = Locale.getDefault().getCountry();
        }
        for (int i = 0; i < codesList.length; i++) {
            String[] code = codesList[i].split(",");
            if (code[1].trim().equals(countryId.trim())) {
                countryZipCode = code[0];
                break;
            }
        }
        return countryZipCode;
    }

    /**
     * Queries one row per phone number of contacts with HAS_PHONE_NUMBER = 1, so one contact id
     * can appear in several rows.
     */
    public static HashMap FetchContacts() {
        // When no country code is found, code is just "+", and the check below then leaves numbers
        // without a prefix.
        String code = "+" + GetCountryZipCode();

        String plusSign = "+";

        StringBuilder phones = new StringBuilder("");
        ContentResolver contentResolver = context.getContentResolver();
        Uri CONTENT_URI = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
        String CONTACT_ID = ContactsContract.CommonDataKinds.Phone.CONTACT_ID;
        String DATA = ContactsContract.CommonDataKinds.Phone.NUMBER;
        String TYPE_COLUMN = ContactsContract.CommonDataKinds.Phone.TYPE;
        String HAS_PHONE_NUMBER = ContactsContract.CommonDataKinds.Phone.HAS_PHONE_NUMBER;
        String DISPLAY_NAME = ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME;
        String STARRED_COLUMN = ContactsContract.CommonDataKinds.Phone.STARRED;
        String[] PROJECTION =
                new String[]{CONTACT_ID, DATA, TYPE_COLUMN, DISPLAY_NAME, STARRED_COLUMN};
        String[] SELECTION = {"1"};
        String SORTORDER = null;
        HashMap<String, HashMap<String, String>> phoneContactsMap = new HashMap();


        Cursor cursor = contentResolver.query(CONTENT_URI, PROJECTION, HAS_PHONE_NUMBER + " = ?", SELECTION, SORTORDER);

        int count = 0;
        String FIELD_SEPARATOR = "::";

        // When the cursor is null or empty the loop is skipped and an empty map is returned.
        if (cursor != null && cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                String id = cursor.getString(cursor.getColumnIndex(CONTACT_ID));
                String name = cursor.getString(cursor.getColumnIndex(DISPLAY_NAME));
                // Names containing "::" or ";;" are skipped because those strings act as field and
                // record separators. An empty name is stored as "#".
                if (name != null && !name.contains(FIELD_SEPARATOR) && !name.contains(";;")) {
                    if(name.equals(""))
                        name="#";
                    String starred = cursor.getString(cursor.getColumnIndex(STARRED_COLUMN));
                    String phoneNumber = cursor.getString(cursor.getColumnIndex(DATA));
                    // stripSeparators removes formatting such as spaces and dashes, so "98765
                    // 43210" becomes "9876543210" before the prefix check.
                    phoneNumber = PhoneNumberUtils.stripSeparators(phoneNumber);
                    if (phoneNumber != null && !phoneNumber.equals("")) {
                        // The country code is added only when the number has no "+" at all. For
                        // example, with code "+44", "7700900123" becomes "+447700900123", while
                        // "+15550100" stays as it is.
                        if (!phoneNumber.contains(plusSign) && !code.equals(plusSign)) {
                            phoneNumber = code + phoneNumber;
                        }
                        int contactsType = cursor.getInt(cursor.getColumnIndex(TYPE_COLUMN));
                        // The first usable row of each contact id is stored, and count tracks the
                        // number of distinct contacts kept.
                        if (!phoneContactsMap.containsKey(id)) {
                            count++;
                            phoneContactsMap.put(id, new HashMap<String, String>());
                            phoneContactsMap.get(id).put(NAME, name);
                            phoneContactsMap.get(id).put(STARRED, starred);
                            phoneContactsMap.get(id).put(TYPE, String.valueOf(contactsType));
                            phoneContactsMap.get(id).put(NUMBER, phoneNumber);
                        } else if (!phoneContactsMap.get(id).get(TYPE).equals(String.valueOf(ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE)) && contactsType == ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE) {
                            // prefer the mobile number when a contact has several
                            phoneContactsMap.get(id).put(TYPE, String.valueOf(contactsType));
                            phoneContactsMap.get(id).put(NUMBER, phoneNumber);
                        }
                    }
                }
            }
        }
        // The cursor is closed on every path, including when it held no rows.
        if (cursor != null) {
            cursor.close();
        }

        for (Map.Entry<String, HashMap<String, String>> entry : phoneContactsMap.entrySet()) {
            HashMap<String, String> contact = entry.getValue();
            if (!phones.toString().equals("")) phones.append(";;");
            phones.append(contact.get(NUMBER) + FIELD_SEPARATOR + contact.get(NAME) + FIELD_SEPARATOR + contact.get(STARRED));
        }
        return phoneContactsMap;
    }

    /**
     * Stores the data on a background thread; the caller gets no result or callback.
     */
    public static void shareDataBetweenGames(String allGamesData, String crossGameProgress) {
        new SaveSharedData().execute(allGamesData, crossGameProgress);
    }

    /**
     * Writes the data through DBHelper with the current time in whole seconds. Any exception is
     * logged and swallowed.
     */
    private static class SaveSharedData extends AsyncTask<String, Void, Void> {

        @Override
        protected Void doInBackground(String... params) {

            try {
                String allGamesData = params[0];
                String crossGameProgress = params[1];
                DBHelper db = new DBHelper(context);
                db.insertContact(allGamesData, getCurrentTimestamp(), crossGameProgress);
            } catch (Exception e) {
                PSPNGameSpecific.logException(e);
            }

            return null;
        }


        @Override
        protected void onPostExecute(Void result) {
        }
    }

    /**
     * Both arguments are comma-separated lists paired by position, bundle id i with game id i.
     * Empty strings select the default lists in XPromoConstants.
     */
    public static void gettingSharedData(String androidBundleIds, String androidGameIds) {
        new FetchSharedData().execute(androidBundleIds, androidGameIds);
    }

    private static class FetchSharedData extends AsyncTask<String, Void, Void> {


        @Override
        protected Void doInBackground(String... params) {

            String androidBundleIds = params[0];
            String androidGameIds = params[1];

            long lastUpdateValue = 0;
            String allGamesDataFinal = "";
            String crossGameProgressFinal = "";
            int gameId = 0;

            int[] androidGameIdsList = XPromoConstants.PSGAMEIDS;
            String[] androidBundleIdsList = XPromoConstants.PSGamesPackageIds;

            // use the given lists instead of the defaults when both are non-empty and of equal length
            if (!androidBundleIds.equals("") && !androidGameIds.equals("")) {
                // A limit of -1 keeps trailing empty entries, so "a,b," gives three entries and
                // the length check below compares true positions.
                String[] tempAndroidGameIdsList = androidGameIds.split(",", -1);
                String[] tempAndroidBundleIdsList = androidBundleIds.split(",", -1);

                // If the lists differ in length, the defaults stay in use.
                if (tempAndroidGameIdsList.length > 0 && tempAndroidGameIdsList.length == tempAndroidBundleIdsList.length) {

                    androidBundleIdsList = tempAndroidBundleIdsList;
                    androidGameIdsList = new int[tempAndroidGameIdsList.length];

                    for (int i = 0; i < tempAndroidGameIdsList.length; i++) {
                        androidGameIdsList[i] = Integer.parseInt(tempAndroidGameIdsList[i]);
                    }

                }
            }
            for (int i = 0; i < androidGameIdsList.length; i++) {
                try {
                    // Each game is reached through the provider authority "<bundle id>.PROVIDER",
                    // with its game id as the only selection argument.
                    Uri sharedData = Uri.parse("content://" + androidBundleIdsList[i] + ".PROVIDER");
                    String[] projection = null;
                    String selection = null;
                    String[] selectionArgs = new String[]{Integer.toString(androidGameIdsList[i])};
                    String sortOrder = null;
                    ContentResolver resolver = context.getContentResolver();
                    Cursor c = null;
                    try {
                        // A failed query is only logged; c stays null, so that game is skipped by
                        // the null checks below.
                        c = resolver.query(sharedData, projection, selection, selectionArgs, sortOrder);
                    } catch (Exception e) {
                        try {
                            Log.d("this is sql content ", e.toString() + " " + androidGameIdsList[i]);
                        } catch (Exception ee) {
                            Log.d("Not data shared", ee.toString() + " " + androidGameIdsList[i]);
                            continue;
                        }
                    }

                    // Only the first row of each provider is read.
                    if (c != null && c.moveToNext()) {
                        String allGamesData = c.getString(c.getColumnIndex("allGamesData"));
                        Long lastUpdate = c.getLong(c.getColumnIndex("lastUpdate"));
                        String crossGameProgress = "";

                        // the crossGameProgress column may be missing
                        try {
                            crossGameProgress = c.getString(c.getColumnIndex("crossGameProgress"));
                        } catch (Exception e) {
                            PSPNGameSpecific.logException(e);
                        }

                        // Keeps the record with the strictly largest lastUpdate. For example,
                        // values 100 and 250 select the 250 game, and a tie keeps the earlier
                        // game. If no provider returns a row, the result has empty strings,
                        // game_id 0 and last_update 0.
                        if (lastUpdate > lastUpdateValue) {
                            lastUpdateValue = lastUpdate;
                            allGamesDataFinal = allGamesData;
                            crossGameProgressFinal = crossGameProgress;
                            gameId = androidGameIdsList[i];
                        }
                    }
                    if (c != null) {
                        c.close();
                    }
                } catch (Exception e) {
                    Log.d("Not data shared", e.toString() + " " + androidGameIdsList[i]);
                    continue;
                }
            }

            JSONObject dataObj = new JSONObject();
            try {
                dataObj.put("allGamesData", allGamesDataFinal);
                dataObj.put("crossGameProgress", crossGameProgressFinal);
                dataObj.put("game_id", gameId);
                dataObj.put("last_update", lastUpdateValue);
            } catch (Exception e) {
                PSPNGameSpecific.logException(e);
                Log.i("DestinationSolitaire", "Exception while updating data sharing obj");
            }

            // The same payload goes first to the script callback and then, wrapped with route,
            // action and controller, to the Flutter module as a JSON string under "params".
            PSPNGameSpecific.sendJSCallBack("questsObj.executingFunctionsAfterGettingSharedData", dataObj.toString());

            // Flutter callback functions
            JSONObject flutterObj = new JSONObject();
            try {
                flutterObj.put("route", "pspn");
                flutterObj.put("action", "processSharedData");
                flutterObj.put("controller", "quests");
                flutterObj.put("params", dataObj.toString());
            } catch (Exception e) {
                PSPNGameSpecific.logException(e);
                Log.i("DestinationSolitaire", "Exception while adding flutter parameters to data sharing obj");
            }

            PSPNGameSpecific.sendDataToFlutterModule(flutterObj.toString(), false);

            return null;
        }


        @Override
        protected void onPostExecute(Void result) {
        }
    }

    public static long getCurrentTimestampMs() {
        return System.currentTimeMillis();
    }

    /**
     * Integer division truncates, so 12345678 ms gives 12345 seconds.
     */
    public static long getCurrentTimestamp() {
        return getCurrentTimestampMs() / 1000L;
    }

    /**
     * Returns the attribution fields as JSON. If getAttribution returns null or anything throws,
     * the exception is swallowed and only the fields already added remain, which is "{}" in the
     * null case.
     */
    public static String getAdjustAttributionInformation() {
        AdjustAttribution attribution = null;
        JSONObject jsonObject = new JSONObject();
        try {
            attribution = Adjust.getAttribution();
            jsonObject.put("trackerToken", attribution.trackerToken);
            jsonObject.put("trackerName", attribution.trackerName);
            jsonObject.put("network", attribution.network);
            jsonObject.put("adgroup", attribution.adgroup);
            jsonObject.put("campaign", attribution.campaign);
            jsonObject.put("creative", attribution.creative);
        } catch (Exception e) {
        }
        return jsonObject.toString();
    }

    //check if any of  the apps are installed or not
    public static boolean areAnyOfTheAppsInstalled(String allPackageNames) {
        // Package names are separated by "^", for example "com.a.b^com.c.d". Returns true on the
        // first installed package found in the list, and false when none match or the lookup
        // throws.
        try {
            String queryApps[] = allPackageNames.split("\\^", -1);
            List<String> listQueryApp = Arrays.asList(queryApps);

            PackageManager pm = context.getPackageManager();
            List<ApplicationInfo> packages = pm.getInstalledApplications(0);

            for (ApplicationInfo packageInfo : packages) {
                //if the package is found then return true
                if (listQueryApp.contains(packageInfo.packageName)) {
                    return true;
                }
            }
        } catch (Exception e) {

        }
        return false;
    }

    /**
     * Runs off the main thread over the map built by FetchContacts. For each contact it reads the
     * photo from that contact's photo subdirectory and saves the bytes as "<number>.png", using
     * the number with its country prefix. Contacts without a photo row are skipped.
     */
    private static class FetchContactPhotosTask extends AsyncTask<HashMap, Void, Void> {


        @Override
        protected Void doInBackground(HashMap... maps) {
            Map<String, String> photoJson = new HashMap();
            HashMap<String, HashMap<String, String>> phoneContactsMap = maps[0];
            for (Map.Entry<String, HashMap<String, String>> entry : phoneContactsMap.entrySet()) {
                String contactId = entry.getKey();
                HashMap<String, String> contact = entry.getValue();
                // The map key is the CONTACT_ID string, parsed back to a long to build the contact
                // URI.
                Uri uri = Uri.withAppendedPath(
                        ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI,
                                Long.parseLong(contactId)), ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);
                Cursor c = context.getContentResolver().query(uri,
                        new String[]{ContactsContract.CommonDataKinds.Photo.PHOTO}, null, null, null);
                if (c != null) {
                    if (c.moveToFirst()) {
                        byte[] photoBytes = c.getBlob(0);
                        String phoneNumber = contact.get(NUMBER);
                        String imageName = phoneNumber + ".png";
                        Log.d("DestinationSolitaire", "in photo function 3 contactId:" + imageName);
                        PSPNGameSpecific.saveFileAs(imageName, photoBytes);
                    }
                    // Each per-contact cursor is closed whether or not it had a row.
                    c.close();
                }
            }
            if (photoJson.size() > 0) {
                String contactsListString = new JSONObject(photoJson).toString();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
        }
    }
}
