/*
 * Sends form-encoded POST requests and uncached GET requests to one fixed URI through a Volley
 * queue. Each response body or error message is handed to GameSpecific, tagged with the request
 * type and the controller and action names. Those names only label logs and callbacks; they are
 * never added to the URL or the body. setContext must run before any Controller is constructed,
 * because the constructor builds its queue from the static context. Results arrive later through
 * Volley's listeners, so the send methods return before any callback.
 */
package in.mellavo.common;

import android.content.Context;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import in.mellavo.GameSpecific;

import java.util.HashMap;
import java.util.Map;

public class Controller {
    private String uri = null;
    /**
     * Shared by every instance and read only when a Controller is constructed.
     */
    private static Context context;
    private RequestQueue queue = null;

    public Controller(String uri) {
        this.uri = uri;
        // Each Controller gets its own request queue.
        queue = Volley.newRequestQueue(context);
    }

    public static void setContext(Context c) {
        context = c;
    }

    /**
     * The map becomes the form body, which Volley URL-encodes as key=value pairs.
     */
    public void sendHttpRequest(final String controller, final String action, final HashMap<String, String> map) {

        try {
            Log.i("DestinationSolitaire", "Native call: Controller:" + controller + ";Action:" + action + " sending request");


            // Captured when the request is built, so the elapsed time also includes any wait in
            // the queue.
            final long startTime = PSUtil.getCurrentTimestampMs();

            StringRequest sr = new StringRequest(Request.Method.POST, uri, new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {
                    long endTime = PSUtil.getCurrentTimestampMs();
                    // Integer division truncates to whole seconds, so 1999 ms is logged as 1 sec.
                    long time = (endTime - startTime) / 1000;
                    Log.i("DestinationSolitaire", "Native call: Controller:" + controller + ";Action:" + action + " success response time " + time + "sec");
                    Log.i("DestinationSolitaire", "Native call: Controller:" + controller + ";Action:" + action + " success response" + response);
                    processResponse("POST", controller, action, response);
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.i("DestinationSolitaire", "Controller:" + controller + ";Action:" + action + " error response:" + error.getMessage());
                    // Volley can give a null message, for example on a timeout, and it is passed
                    // on unchanged.
                    processError("POST", controller, action, error.getMessage());
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    return map;
                }

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("Content-Type", "application/x-www-form-urlencoded");
                    return params;
                }
            };

            // If building or queuing throws, the exception goes to Crashlytics and the game
            // receives neither a response nor an error callback.
            queue.add(sr);
        } catch (Exception e) {
            Analytics.logException(e);
        }
    }
    public void sendHttpGetRequest(final String controller, final String action) {
        try {
            Log.i("DestinationSolitaire", "Native call: Controller:" + controller + ";Action:" + action + " sending get request");

            final long startTime = PSUtil.getCurrentTimestampMs();

            StringRequest sr = new StringRequest(Request.Method.GET, uri, new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {
                    long endTime = PSUtil.getCurrentTimestampMs();

                    long time = (endTime - startTime) / 1000;
                    Log.i("DestinationSolitaire", "Native call: Controller:" + controller + ";Action:" + action + " success response time " + time + "sec");
                    Log.i("DestinationSolitaire", "Native call: Controller:" + controller + ";Action:" + action + " success response " + response);
                    processResponse("GET", controller, action, response);
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.i("DestinationSolitaire", "Controller:" + controller + ";Action:" + action + " error response:" + error.getMessage());
                    processError("GET", controller, action, error.getMessage());
                }
            }) {

            };

            // Turns off Volley's response cache, so each GET reaches the server.
            sr.setShouldCache(false);

            queue.add(sr);
        } catch (Exception e) {
            Analytics.logException(e);
        }

    }

    private void processResponse(String type, String controller, String action, String response) {
        GameSpecific.processResponse(type, controller, action, response);

    }

    private void processError(String type, String controller, String action, String error) {
        GameSpecific.processError(type, controller, action, error);

    }
}
