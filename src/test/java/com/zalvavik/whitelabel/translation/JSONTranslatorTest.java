/*
 * Feeds JSONTranslator, set up with the game-list projection, one well-formed reply and one
 * cut-off reply. The first must come back as a MultiMap with typed values, a nested map and a list
 * of maps, and without the key the projection does not name. The second must throw JSONException.
 */
package com.zalvavik.whitelabel.translation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.zalvavik.whitelabel.AppTestCase;
import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.component.App;
import com.zalvavik.whitelabel.component.model.MultiMap;

import org.json.JSONException;
import org.junit.Test;

import java.util.List;

public class JSONTranslatorTest extends AppTestCase {

    /**
     * The projection array decides which keys survive translation; the "unknown" key in the list
     * item is absent below for that reason.
     */
    private final JSONTranslator translator = new JSONTranslator(
            App.getContext().getResources().getStringArray(R.array.projection_get_game_list));

    @Test
    public void turnsAReplyIntoTypedNestedMapsAndAList() throws Exception {
        MultiMap reply = translator.parseJSONString("{\"code\":200,\"more\":true,"
                + "\"bundle\":{\"id\":\"1\",\"title\":\"City Quest\",\"private\":\"yes\"},"
                + "\"list\":[{\"id\":\"21\",\"title\":\"Old Town\",\"challenge_no\":\"5\",\"joined\":true,\"unknown\":\"x\"}]}");

        assertEquals(200, reply.getInt("code"));
        assertTrue(reply.getBoolean("more"));
        assertEquals("City Quest", reply.getMap("bundle").getString("title"));
        // The reply gives "yes" and "5" as strings, yet they read back as boolean true and int 5
        // through the typed getters.
        assertTrue(reply.getMap("bundle").getBoolean("private"));
        List<MultiMap> games = reply.getList("list");
        assertEquals(1, games.size());
        assertEquals(5, games.get(0).getInt("challenge_no"));
        assertTrue(games.get(0).getBoolean("joined"));
        assertFalse(games.get(0).containsKey("unknown"));
    }

    @Test
    public void reportsABrokenReply() {
        try {
            // The text stops right after an opening bracket, so parsing must throw; reaching fail
            // means it returned instead.
            translator.parseJSONString("{\"code\":200,\"list\":[");
            fail("a broken reply must not translate");
        } catch (JSONException expected) {
        }
    }
}
