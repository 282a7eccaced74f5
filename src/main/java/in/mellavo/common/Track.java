/*
 * Builds colon-separated tracking entries, each ending in '^', and sends them to the tracking
 * server, keeping them in memory and in track.dat when the device is offline. get lazily creates
 * the single instance, which needs setContext first and reloads pending entries from track.dat one
 * per line; syncPendingImmediateTracking later sends all of them in one request and rewrites the
 * file with what is left. Shared state is static: the pending list, the request controller created
 * on first send, and the cached User whose tracking ref id heads each entry.
 */
package in.mellavo.common;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import in.mellavo.GameSpecific;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.StringTokenizer;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

/////////////////////////////////////////////////////////////////////////////////
//
// Tracking class which sends and stores tracking events.
//
/////////////////////////////////////////////////////////////////////////////////

public class Track
{
    static final String actionSync = "sync";
    static final String controller = "track";

    private static User user = null;
    private static Track track = null;
    private static Context context = null;
    private static Controller trackController = null;

    private static boolean attemptImmediateSync = false;
    /**
     * Pending entries waiting for a sync; a copy-on-write list so iteration during sync sees a
     * fixed snapshot while new entries are added.
     */
    private static CopyOnWriteArrayList<String> trackingData = new CopyOnWriteArrayList<String>();
    private static int trackingIndex = 0;
    private static HashMap<String, Boolean> trackingMap = new HashMap<String, Boolean>();

    //The time, in seconds, the stored entries were last sent
    private long lastSync = 0;

    private
    Track()
    {
        // A missing user is only logged; user stays null and a later sync then sends empty rid and
        // gps values.
        try
        {
            user = User.get();
        }
        catch (Exception e)
        {
            Log.i("DestinationSolitaire", "No tracking data yet");
        }
    }

    public static Track
    get()
        throws Exception
    {
        // Throws until setContext has been called; PSUtil.init sets the context before calling
        // this.
        if (context == null)
        {
            throw new Exception("Tracking context needs to be set before getting tracking object.");
        }

        // Created and loaded only once; later calls return the same instance without rereading
        // track.dat.
        if (track == null)
        {
            track = new Track();
            track.load();
        }

        return track;
    }

    public static void
    setContext(
        Context context)
    {
        Track.context = context;
    }

    public static boolean
    attemptSync()
    {
        return attemptImmediateSync;
    }

    private static void
    setAttemptSync(
        boolean sync)
    {
        attemptImmediateSync = sync;
    }

    public long
    getLastSync()
    {
        return lastSync;
    }

    public CopyOnWriteArrayList<String>
    getTrackingData()
    {
        return trackingData;
    }

    public int
    getNumEntries()
    {
        return trackingData.size();
    }

    private void
    load()
    {
        try
        {
            String trackData = GameSpecific.loadFromLocalStorage(context, "track.dat", false);
            // Splits on newlines, one pending entry per line; empty lines produce no token.
            StringTokenizer st = new StringTokenizer(trackData, "\n");

            while (st.hasMoreTokens())
            {
                trackingData.add(st.nextToken());
            }
        }
        catch (Exception e)
        {
            Analytics.logException(e);
        }
    }

    public boolean
    save()
    {
        return true;
    }

    private static String
    sanitizeTrackingFields(
        String field)
    {
        // ':' is the field separator inside an entry and newlines separate entries in track.dat,
        // so both are removed from field values, e.g. "a:b\nc" becomes "a-bc".
        String sanitizeString = field.replace(":", "-");

        sanitizeString = sanitizeString.replace("\n", "");

        return sanitizeString;
    }

    public static void
    trackCounter(
        String  key,
        String  pid,
        String  cid,
        String  items,
        String  eventFlag,
        String  gold,
        String  subPid,
        String  catid,
        String  oppId)
    {
        trackCounterImmediate(key, pid, cid, items, eventFlag, gold, subPid, catid, oppId);
    }

    public static void
    trackCounterImmediate(
        String  key,
        String  pid,
        String  cid,
        String  items,
        String  eventFlag,
        String  gold,
        String  subPid,
        String  catid,
        String  oppId)
    {
        try
        {
            HashMap<String, String> map = new HashMap<String, String>();
            //Create the main data object
            JSONObject data = new JSONObject();
            data.put("c", controller);
            data.put("a", actionSync);
            String trackingEntry = "";

            // An empty or null key drops the event; other null fields become empty strings, except
            // catid, which defaults to "0".
            if ((key == null) || key.isEmpty())
            {
                return;
            }

            if (pid == null)
            {
                pid = "";
            }

            if (cid == null)
            {
                cid = "";
            }

            if (items == null)
            {
                items = "";
            }

            if (eventFlag == null)
            {
                eventFlag = "";
            }

            if (gold == null)
            {
                gold = "";
            }

            if (subPid == null)
            {
                subPid = "";
            }

            if (catid == null)
            {
                catid = "0";
            }

            if (oppId == null)
            {
                oppId = "";
            }

            pid = sanitizeTrackingFields(pid);
            cid = sanitizeTrackingFields(cid);
            items = sanitizeTrackingFields(items);
            eventFlag = sanitizeTrackingFields(eventFlag);
            gold = sanitizeTrackingFields(gold);
            subPid = sanitizeTrackingFields(subPid);
            catid = sanitizeTrackingFields(catid);
            oppId = sanitizeTrackingFields(oppId);

            String trackingRefId = "";
            String psId = "";
            JSONObject info = new JSONObject();

            // A failed user lookup leaves trackingRefId empty, which drops every key except the
            // two first-launch keys below.
            try
            {
                user = User.get();
                trackingRefId = user.getTrackingRefId() + "";

                psId = "" + user.getPsId();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            // First-launch events are still recorded before a ref id exists by using a
            // placeholder; any other event without a ref id is discarded.
            if (
                key.equals("first_launch")
                ||
                key.equals("pii_first_launch")
            )
            {
                if (trackingRefId.isEmpty())
                {
                    trackingRefId = "dummy_refid";
                }
            }
            else if (trackingRefId.isEmpty())
            {
                return;
            }

            String trackFieldSeparator = ":";
            String trackingSeparator = "^";
            // Twelve fields each followed by ':' then '^', e.g. ref id "r1", key "level_up", pid
            // "5", version 42, time 1000, others empty and catid "0" gives
            // "r1:level_up:5:::::42:1000::0:^".
            trackingEntry = trackingRefId + trackFieldSeparator +
                            key + trackFieldSeparator +
                            pid + trackFieldSeparator +
                            cid + trackFieldSeparator +
                            items + trackFieldSeparator +
                            eventFlag + trackFieldSeparator +
                            gold + trackFieldSeparator +
                            subPid + trackFieldSeparator +
                            PSUtil.getVersionCode() + trackFieldSeparator +
                            PSUtil.getCurrentTimestamp() + trackFieldSeparator +
                            oppId + trackFieldSeparator +
                            catid + trackFieldSeparator +
                            trackingSeparator;

            //Create the tracking object
            info.put("tid", "1");
            info.put("gid", "18");
            info.put("cli", "0");
            info.put("or", "1");
            info.put("rid", trackingRefId);
            info.put("gps", psId);
            info.put("tr", trackingEntry);

            data.put("d", info);

            map.put("data", data.toString());

            // Created on first send and shared with syncPendingImmediateTracking.
            if (trackController == null)
            {
                trackController = new Controller("https://tracking.example:11000/rest");
            }

            // Online events go out at once and are not stored; offline ones are kept for a later
            // sync.
            if (PSUtil.isOnline())
            {
                //Send the data to the actual server in the background
                trackController.sendHttpRequest(controller, actionSync, map);
            }
            else
            {
                storeTracking(trackingEntry);
            }
        }
        catch (Exception e)
        {
            Analytics.logException(e);
        }
    }

    private static void
    storeTracking(
        String entry)
    {
        trackingData.add(entry);
        // The entry is also written to track.dat so it survives a restart and is reloaded by load.
        GameSpecific.saveToLocalStorage(context, entry, "track.dat", true);
    }

    /**
     * Sends every stored entry joined together in one request, then drops the sent entries from
     * the list and from track.dat.
     */
    public void
    syncPendingImmediateTracking()
    {
        try
        {
            if (trackingData.isEmpty())
            {
                return;
            }

            HashMap<String, String> map = new HashMap<String, String>();
            //Create the main data object
            JSONObject data = new JSONObject();
            data.put("c", controller);
            data.put("a", actionSync);
            String trackingRefId = "";
            String psId = "";

            try
            {
                // Uses the user cached by the constructor or the last trackCounterImmediate call;
                // without one, rid and gps stay empty.
                if (user != null)
                {
                    trackingRefId = user.getTrackingRefId() + "";
                    psId = "" + user.getPsId();
                }
            }
            catch (Exception e)
            {
            }

            //Create the tracking object
            JSONObject info = new JSONObject();
            info.put("tid", "1");
            info.put("gid", "18");
            info.put("cli", "0");
            info.put("or", "1");
            info.put("rid", trackingRefId);
            info.put("gps", psId);

            StringBuilder sb = new StringBuilder();
            // Copies the list first, so only entries in this request are removed afterwards;
            // entries added during the send stay pending.
            ArrayList<String> sent = new ArrayList<String>(trackingData);

            // Entries are joined without a separator because each already ends in '^'.
            for (String trackingEvent : sent)
            {
                sb.append(trackingEvent);
            }

            info.put("tr", sb.toString());

            data.put("d", info);

            map.put("data", data.toString());

            if (trackController == null)
            {
                trackController = new Controller("https://tracking.example:11000/rest");
            }

            //Send the data to the actual server in the background
            trackController.sendHttpRequest(controller, actionSync, map);

            for (String trackingEvent : sent)
            {
                // remove drops one matching entry per sent copy, so duplicate entries are each
                // removed once.
                trackingData.remove(trackingEvent);
            }
            // Writes the remaining entries one per line, the format load splits on, so unsent ones
            // are reloaded after a restart.
            GameSpecific.saveToLocalStorage(context, TextUtils.join("\n", trackingData), "track.dat", false);
            lastSync = PSUtil.getCurrentTimestamp();
        }
        catch (Exception e)
        {
            Analytics.logException(e);
        }
    }

    private static int
    getNextTrackingIndex()
    {
        trackingIndex++;
        // Wraps the index into 0 to TRACK_MOD_VAL - 1, incrementing before the wrap.
        trackingIndex = trackingIndex % PSConstants.TRACK_MOD_VAL;

        return trackingIndex;
    }

    public static void
    respHandler(
        String action,
        JSONObject data,
        boolean success)
    {
        // Only logs; a sync response does not change the pending list.
        if (action.equals(actionSync))
        {
            Log.d("DestinationSolitaire", "track sync succesfull");
        }
        else
        {
            Log.i("DestinationSolitaire", "Unknown action received from server." +
                                          "Action:" + action + ";Data:" + data);
        }
    }

}
