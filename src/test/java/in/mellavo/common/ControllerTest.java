/*
 * Checks that Controller's POST forms and GETs reach a local server and that the success reply or
 * error comes back through the app's log.
 */
package in.mellavo.common;

import static in.mellavo.Harness.*;
import static org.junit.Assert.*;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ControllerTest {
    @Test
    public void formsAndGetsReachTheServerAndTheReplyOrErrorComesBack() throws Exception {
        launch();
        try (Server server = new Server()) {
            // The reply text must show up unchanged in the success log line.
            server.reply = "{\"ok\":1}";
            HashMap<String, String> form = new HashMap<>();
            form.put("name", "Ann Lee");
            new Controller(server.url()).sendHttpRequest("user", "sync", form);
            // The request finishes off the test thread. await runs the looper until the success
            // log appears.
            assertTrue(await(() -> logs("DestinationSolitaire").contains(
                    "Native call: Controller:user;Action:sync success response{\"ok\":1}")));
            // Server decodes the form body, so the value reads as plain text, and a trailing &
            // follows the last field.
            assertEquals("POST /rest name=Ann Lee&", server.requests.get(0));

            // Status 500 makes the GET fail. The error line carries a null message, and the
            // body-less GET leaves the recorded entry ending in a space.
            server.status = 500;
            new Controller(server.url() + "?id=7").sendHttpGetRequest("user", "get");
            assertTrue(await(() -> logs("DestinationSolitaire").contains("Controller:user;Action:get error response:null")));
            assertEquals("GET /rest?id=7 ", server.requests.get(1));
        }
    }
}
