/*
 * Drives the API class through the calls a screen makes and reads what comes back. Most tests
 * build an API with a fresh Reply and a projection array from resources, fire one action, and read
 * the resulting MultiMap from reply.await(). Calls that need a session run signIn first, so the
 * API sends that account's session. The last three tests work below API: URL building with awkward
 * values, multipart body assembly in HttpOutputMap, and one HttpTasker run twice.
 */
package com.zalvavik.whitelabel.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.zalvavik.whitelabel.AppTestCase;
import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.component.App;
import com.zalvavik.whitelabel.component.model.MultiMap;
import com.zalvavik.whitelabel.constant.C;
import com.zalvavik.whitelabel.web.ConnectionManager;
import com.zalvavik.whitelabel.web.HttpTasker;
import com.zalvavik.whitelabel.web.model.HttpOutputMap;
import com.zalvavik.whitelabel.web.util.HttpUtil;

import org.junit.Test;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

/**
 * The app's own API class against the replacement server, as the screens call it.
 */
public class APITest extends AppTestCase {

    /**
     * Each call passes the resource array named for its own action, so a wrong id here would test
     * the reply against another action's fields.
     */
    private static String[] projection(int arrayId) {
        return App.getContext().getResources().getStringArray(arrayId);
    }

    @Test
    public void emailLoginReturnsTheSessionAndTheUser() throws Exception {
        Reply reply = new Reply();
        new API(reply, projection(R.array.projection_login_api)).doEmailLogin("alice@example.com", "alice123");

        // await hands back the reply already translated into a MultiMap, so code, session key and
        // the nested user map are read with typed getters rather than from JSON.
        MultiMap result = reply.await();
        assertEquals(200, result.getInt("code"));
        assertFalse(result.getString("session_key", true).isEmpty());
        assertEquals("Alice Andersen", result.getMap("user").getString("name"));
    }

    @Test
    public void wrongPasswordComesBackAsAnError() throws Exception {
        Reply reply = new Reply();
        new API(reply, projection(R.array.projection_login_api)).doEmailLogin("alice@example.com", "nope");

        MultiMap result = reply.await();
        // A refused login still arrives as an ordinary reply map carrying code 401 and the
        // server's error text, not as a thrown exception.
        assertEquals(401, result.getInt("code"));
        assertEquals("Wrong e-mail or password", result.getString("error"));
    }

    @Test
    public void listsArePagedWithMore() throws Exception {
        signIn("alice@example.com", "alice123");
        Reply first = new Reply();
        API api = new API(first, projection(R.array.projection_get_challenge_list));
        // Limit 3 on page 1 must cut the list and set more; the second call asks for up to 50, so
        // the whole list fits and more is false.
        api.setPageLimit(3);
        api.setCurrentPage(1);
        api.getChallengeList(APIConnector.ListScope.GAME, "21");
        MultiMap page1 = first.await();

        Reply rest = new Reply();
        // A new API is built for the second request because each one reports to the Reply it was
        // constructed with.
        api = new API(rest, projection(R.array.projection_get_challenge_list));
        api.setPageLimit(50);
        api.setCurrentPage(1);
        api.getChallengeList(APIConnector.ListScope.GAME, "21");
        MultiMap all = rest.await();

        assertEquals(3, page1.getList("list").size());
        assertTrue(page1.getBoolean("more"));
        assertFalse(all.getBoolean("more"));
        assertTrue(all.getList("list").size() > 3);
        // Equal first ids on both pages show the order does not change with the page size.
        assertEquals(all.getList("list").get(0).getString("id"), page1.getList("list").get(0).getString("id"));
    }

    @Test
    public void aClaimEarnsPointsThatTheWidgetShows() throws Exception {
        signIn("bob@example.com", "bob123");
        Reply claim = new Reply();
        new API(claim, projection(R.array.projection_claim_api))
                .doClaim("101", "Hello there", null, null, null, null, null, null, false, false, null);
        MultiMap claimed = claim.await();
        assertEquals(200, claimed.getInt("code"));
        // The widget total is asserted as 15 + 10: the balance before the claim plus the 10 points
        // this claim just reported, so the claim must be counted before the widget is read.
        assertEquals(10, claimed.getInt("points"));

        Reply widget = new Reply();
        new API(widget, projection(R.array.projection_get_widget_update)).getWidget();
        assertEquals(15 + 10, widget.await().getInt("points"));
    }

    @Test
    public void aPurchaseIsRefusedForWantOfPoints() throws Exception {
        signIn("bob@example.com", "bob123");
        Reply reply = new Reply();
        // The empty projection is enough here because only code and error are read from the reply.
        new API(reply, new String[0]).doPurchaseItem("201");

        MultiMap result = reply.await();
        assertEquals(402, result.getInt("code"));
        assertTrue(result.getString("error").toLowerCase().contains("points"));
    }

    @Test
    public void getValuesAreUrlEncodedAndSearchWordsArriveWhole() throws Exception {
        // The value carries a space, an ampersand, an equals sign and a non-ASCII letter; parsing
        // the URL back gives the same string only if each was percent-encoded, since a raw & or =
        // would split it into other parameters.
        String url = APIConnector.buildUrlFromAction(APIConnector.ActionType.RATE,
                Collections.singletonMap("type", "a b&c=d é"));
        assertEquals("a b&c=d é", Uri.parse(url).getQueryParameter("type"));

        signIn("alice@example.com", "alice123");
        Reply reply = new Reply();
        // The search phrase contains a space and must reach the server as one phrase; the ids are
        // compared as a set so their order in the reply does not matter.
        new API(reply, projection(R.array.projection_get_challenge_list))
                .getChallengeList(APIConnector.ListScope.GAME, "21", "capital quiz");
        HashSet<String> ids = new HashSet<String>();
        for (MultiMap challenge : reply.await().getList("list")) {
            ids.add(challenge.getString("id"));
        }
        assertEquals(new HashSet<String>(Arrays.asList("103", "108")), ids);
    }

    @Test
    public void aMultipartBodyHasNoEmptyPartWhenTheFileComesLast() throws Exception {
        HttpOutputMap body = new HttpOutputMap(true);
        body.putString("a", "Hello");
        body.putFile("b", File.createTempFile("claim", ".jpg"), "claim.jpg", "image/jpeg"); // "b" iterates after "a"
        String text = body.getMultipartParams() + HttpUtil.getMultipartDelimiter(true); // the file part opens so
        // Two delimiters in a row would mean an empty part between the text part and the file
        // part.
        assertFalse(text.contains(C.connection.delimiter.multipart + C.connection.delimiter.multipart));
    }

    @Test
    public void aReusedTaskerForgetsTheFailureOfItsLastRun() throws Exception {
        // The callback writes the response to slot 0 and the exception to slot 1; an array is used
        // because the lambda can only capture effectively final locals.
        final Object[] got = new Object[2];
        HttpTasker tasker = new HttpTasker(C.connection.url.webbase + "nowhere", (response, e) -> {
            got[0] = response;
            got[1] = e;
        });
        tasker.execute();
        waitFor(() -> got[0] != null);
        assertTrue(got[1] instanceof ConnectionManager.ConnectionException);

        // Clearing slot 0 makes the next wait stop on the second run's callback rather than the
        // first run's, and the null check on slot 1 then shows the earlier ConnectionException was
        // not carried over.
        got[0] = null;
        tasker.setUrl(APIConnector.buildUrlFromObject(APIConnector.ObjectType.CHALLENGE, "101", null, null, null));
        tasker.execute();
        waitFor(() -> got[0] != null);
        assertNull(got[1]);
    }
}
