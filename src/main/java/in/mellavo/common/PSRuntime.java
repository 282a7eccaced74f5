/*
 * Keeps runtime settings as one static JSON object read from a local runtime.dat file and serves
 * single values from it by key. init sets the context before loading because load passes that
 * context to the storage call.
 */
package in.mellavo.common;

import android.content.Context;
import android.util.Log;

import in.mellavo.GameSpecific;

import org.json.JSONObject;

public class PSRuntime {

    private static Context context = null;
    /**
     * Starts empty, and a failed load leaves the previous object in place, so lookups before a
     * successful load find nothing.
     */
    private static JSONObject rawRuntime = new JSONObject();

    public PSRuntime() {}

    public static void init(Context ctx){
        setContext(ctx);
        load();
    }

    public static void setContext(Context ctx){
        context = ctx;
    }

    /**
     * Returns false when reading or parsing fails, leaving rawRuntime unchanged.
     */
    public static boolean load(){
        try {
            String localData = GameSpecific.loadFromLocalStorage(context, "runtime.dat", false);
            Log.d("DestinationSolitaire", localData);
            rawRuntime = new JSONObject(localData);
            return true;
        }catch (Exception e) {
            Log.i("DestinationSolitaire","No data for PSRuntime yet.");
            return false;
        }
    }

    public static String getRawRuntimeString(String key){
        Log.d("DestinationSolitaire", "calling getRawRuntime PSRuntime" + key);

        // A missing key is logged through Analytics and yields null.
        String value = null;
        try{

            value = rawRuntime.getString(key);
            Log.d("DestinationSolitaire", "value getRawRuntime PSRuntime" + value);
        }catch (Exception e){
            Analytics.logException(e);
        }

        return value;
    }

    public static int getRawRuntimeInt(String key){
        Log.d("DestinationSolitaire", "calling getRawRuntime PSRuntime" + key);

        // A missing or non-numeric key yields 0, so a stored 0 cannot be told apart from an absent
        // value.
        int value = 0;
        try{

            value = rawRuntime.getInt(key);
            Log.d("DestinationSolitaire", "value getRawRuntime PSRuntime" + value);
        }catch (Exception e){
            Analytics.logException(e);
        }

        return value;
    }


}
