/*
 * Checks the data shared between games. This game writes its own row to the local database. On
 * reading, it queries each listed game's content provider and hands the newest row to both Unity
 * and Dart. Provider rows are faked through the harness's Provider, and AsyncTasks run inline so
 * results are in place when a call returns.
 */
package in.mellavo.pspn;

import static in.mellavo.Harness.*;
import static org.junit.Assert.*;

import android.database.Cursor;
import android.database.MatrixCursor;

import in.mellavo.PSPNGameSpecific;
import in.mellavo.common.PSUtil;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class SharedDataTest {
    /**
     * Builds a one-row cursor with the allGamesData, lastUpdate and crossGameProgress columns that
     * the reading side looks up.
     */
    private static Cursor row(long lastUpdate, String allGamesData, String crossGameProgress) {
        MatrixCursor cursor = new MatrixCursor(new String[]{"allGamesData", "lastUpdate", "crossGameProgress"});
        cursor.addRow(new Object[]{allGamesData, lastUpdate, crossGameProgress});
        return cursor;
    }

    @Before
    public void launchWithTasksInline() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        launch();
    }

    @Test
    public void thisGamesRowIsWrittenAndTheNewestOtherGameWins() throws Exception {
        PSPNGameSpecific.shareDataBetweenGames("{\"coins\":5}", "{\"lvl\":2}");
        // The row is keyed by this game's id, 18, the same g that the config message carries.
        Cursor mine = new DBHelper(context()).getData(18);
        assertTrue(mine.moveToFirst());
        assertEquals("{\"coins\":5}", mine.getString(mine.getColumnIndex("allGamesData")));
        assertEquals("{\"lvl\":2}", mine.getString(mine.getColumnIndex("crossGameProgress")));
        // lastUpdate holds PSUtil's current timestamp at write time, checked within a tolerance of
        // 5.
        assertTrue(Math.abs(PSUtil.getCurrentTimestamp() - mine.getLong(mine.getColumnIndex("lastUpdate"))) < 5);

        Provider older = Provider.at("in.games.a.PROVIDER");
        older.rows = uri -> row(100, "A", "ca");
        Provider.at("in.games.b.PROVIDER").rows = uri -> row(200, "B", "cb");
        // Packages and ids pair by position: a with 21, b with 22, c with 23. Game c has no
        // provider, a has lastUpdate 100 and b has 200, so b's row wins with game_id 22 and
        // last_update 200.
        PSPNGameSpecific.gettingSharedData("in.games.a,in.games.b,in.games.c", "21,22,23");

        String result = "{\"allGamesData\":\"B\",\"crossGameProgress\":\"cb\",\"game_id\":22,\"last_update\":200}";
        // Provider a saw one query, carrying its id 21.
        assertEquals("[content://in.games.a.PROVIDER null [21]]", older.queries.toString());
        assertEquals("[UnitySendMessage Quests.questsObj.executingFunctionsAfterGettingSharedData " + result + "]",
                unity().toString());
        JSONObject toFlutter = new JSONObject(toDart().get(toDart().size() - 1));
        assertEquals("processSharedData", toFlutter.getString("action"));
        assertEquals(result, toFlutter.getString("params"));
    }

    @Test
    public void listsOfOtherLengthsFallBackToTheKnownGames() throws Exception {
        Provider.at("in.cardgame.solitaire.PROVIDER").rows = uri -> row(300, "S", "cs");
        // Two packages against one id, and empty lists, both fall back to the built-in game list,
        // where the solitaire package pairs with id 16.
        PSPNGameSpecific.gettingSharedData("in.games.a,in.games.b", "21");
        PSPNGameSpecific.gettingSharedData("", "");
        String solitaire = "{\"allGamesData\":\"S\",\"crossGameProgress\":\"cs\",\"game_id\":16,\"last_update\":300}";
        assertEquals("[UnitySendMessage Quests.questsObj.executingFunctionsAfterGettingSharedData " + solitaire
                + ", UnitySendMessage Quests.questsObj.executingFunctionsAfterGettingSharedData " + solitaire + "]",
                unity().toString());
    }
}
