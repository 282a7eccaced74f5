/*
 * Loads each experiment's chosen variant from the local "expinfo.dat" file into a static
 * name-to-variant map. get() rereads the file on every call, once setContext has supplied a
 * Context. Lookups then read the shared map without touching the file.
 */
package in.mellavo.common;

import android.content.Context;
import android.util.Log;

import in.mellavo.GameSpecific;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Experiment class for retrieving the experiment variants by name
 */
public class Experiment {

    /**
     * Static and shared; loads only add or overwrite entries, so a name dropped from the file
     * keeps its old variant.
     */
    private static HashMap<String, String> map = new HashMap();
    private static Context context = null;
    private static Experiment experiment = null;

    private String chosenVariant = null;
    private String chosenExp = null;


    private Experiment() {
    }

    /**
     * Throws until setContext has been called; a failed load is swallowed, so the map stays as it
     * was.
     */
    public static Experiment get() throws Exception {
        if (context == null) {
            throw new Exception("Experiment context must be initialized before asking for Experiment object.");
        }
        if (experiment == null) {
            experiment = new Experiment();
        }
        experiment.load();
        return experiment;
    }

    public static void setContext(Context context) {
        Experiment.context = context;
    }

    /**
     * Expects {"arr":[{"expName":...,"chosenVariant":...}]}; a parse error stops the loop but
     * keeps the entries already added.
     */
    private boolean load() {
        try {
            String expData = GameSpecific.loadFromLocalStorage(context, "expinfo.dat", false);
            JSONObject jObj = new JSONObject(expData);
            JSONArray arr = jObj.getJSONArray("arr");
            for (int itr = 0; itr < arr.length(); itr++) {
                JSONObject obj = arr.getJSONObject(itr);
                map.put(obj.getString("expName"), obj.getString("chosenVariant"));

            }
            return true;
        } catch (Exception e) {
            Log.i("DestinationSolitaire", "No data for Experiment yet.");
            return false;
        }
    }

    public static String getChosenVariant(String experimentName) {
        if(map.containsKey(experimentName))
            return map.get(experimentName);
        // Unknown names, or names not yet loaded, get variant "0".
        return "0";
    }

    /**
     * Returns the live static map itself, so changes made by the caller affect every later lookup.
     */
    public static HashMap getExpMap() {
        return map;
    }
}
