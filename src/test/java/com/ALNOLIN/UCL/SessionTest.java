/*
 * Checks the session calls of LEGOIDCommLayer. The current user is read from the identity and
 * version cookies, and the anonymous pair is used when either is missing. The file also covers
 * failure and cancellation of that check, the session id, and sign-out, including what a failed
 * sign-out does to the stored cookies. Cookies are written straight into CookieManager under the
 * service's current URL, where the sign-in page would otherwise leave them.
 */
package com.ALNOLIN.UCL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.webkit.CookieManager;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import signinservice.SignInServiceStandIn;

public class SessionTest extends UnityHost {

    /**
     * The cookie is set under the service's "current" URL, the same URL the sign-in flow in
     * WindowsTest uses.
     */
    private void setCookie(String name, String value) {
        CookieManager.getInstance().setCookie(service.url("current"), name + "=" + value);
    }

    /**
     * Each call starts a new check and parses the next game message, which must be for the
     * current-user slot.
     */
    private JSONObject currentUser() throws Exception {
        comm.AuthenticateUser();
        return new JSONObject(await(CALLBACK_TYPES.CURRENT_USER));
    }

    @Test
    public void currentUserIsReadFromTheSessionCookies() throws Exception {
        configure();
        setCookie(SignInServiceStandIn.IDENTITY_COOKIE, "abc-123");
        setCookie(SignInServiceStandIn.VERSION_COOKIE, "7");
        JSONObject user = currentUser();
        assertEquals("abc-123", user.getString("Identity"));
        assertEquals("7", user.getString("Version"));
        // The identity value may appear in messages to the game, but in no log line under any
        // other tag.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            assertFalse(item.tag + ": " + item.msg, !item.tag.equals("Unity") && item.msg.contains("abc-123"));
        }
    }

    @Test
    public void currentUserWithoutSessionCookiesOrWithAMissingValueIsTheAnonymousPair() throws Exception {
        configure();
        // With no cookies at all, the check answers the anonymous identity.
        assertEquals(SignInServiceStandIn.ANONYMOUS, currentUser().getString("Identity"));
        // An unrelated cookie leaves the answer anonymous.
        setCookie("team", "red");
        assertEquals(SignInServiceStandIn.ANONYMOUS, currentUser().getString("Identity"));
        // An identity without a version cookie still gives the anonymous pair, with version "0",
        // so both cookies are needed.
        setCookie(SignInServiceStandIn.IDENTITY_COOKIE, "abc-123");
        JSONObject user = currentUser();
        assertEquals(SignInServiceStandIn.ANONYMOUS, user.getString("Identity"));
        assertEquals("0", user.getString("Version"));
        // An identity set to an empty value counts as missing, even when a version is present.
        setCookie(SignInServiceStandIn.IDENTITY_COOKIE, "");
        setCookie(SignInServiceStandIn.VERSION_COOKIE, "7");
        user = currentUser();
        assertEquals(SignInServiceStandIn.ANONYMOUS, user.getString("Identity"));
        assertEquals("0", user.getString("Version"));
    }

    @Test
    public void currentUserFailsWhenTheServiceIsUnreachable() throws Exception {
        configure();
        // The service is closed after configuration, so only the current-user request fails to
        // connect.
        service.close();
        comm.AuthenticateUser();
        assertTrue(await(CALLBACK_TYPES.CURRENT_USER_FAILED).startsWith("Error in response with message "));
    }

    @Test
    public void cancelledCurrentUserCheckAnswersCancelOnly() throws Exception {
        configure();
        // The service holds its answer for 1000 ms, so the cancel lands before any result. The
        // game then gets only the cancel message, and assertNoMessage confirms that no late
        // current-user message follows.
        service.delayMillis = 1000;
        comm.AuthenticateUser();
        comm.LEGOIDCancelCurrentUser();
        assertEquals("request cancelled", await(CALLBACK_TYPES.CANCEL_CURRENT_USER));
        assertNoMessage();
    }

    @Test
    public void sessionIdIsTheIdentityCookie() throws Exception {
        configure();
        comm.GetSessionID();
        // With no identity cookie, the game gets the no-session slot with empty text.
        assertEquals("", await(CALLBACK_TYPES.NO_SESSION_ID));
        // Another session cookie plus an empty identity still counts as no session: the id comes
        // from the identity cookie alone.
        setCookie(SignInServiceStandIn.LID1_COOKIE, "x");
        setCookie(SignInServiceStandIn.IDENTITY_COOKIE, "");
        comm.GetSessionID();
        assertEquals("", await(CALLBACK_TYPES.NO_SESSION_ID));
        setCookie(SignInServiceStandIn.IDENTITY_COOKIE, "abc-123");
        setCookie(SignInServiceStandIn.VERSION_COOKIE, "7");
        comm.GetSessionID();
        assertEquals("abc-123", await(CALLBACK_TYPES.SESSION_ID_UPDATE));
    }

    @Test
    public void signsOut() throws Exception {
        configure();
        comm.LogOut();
        // A successful sign-out reaches the game as this JSON object with Success set to the text
        // "true".
        assertEquals("{\"Success\":\"true\"}", await(CALLBACK_TYPES.LOG_OUT_JSON_UPDATE));
    }

    @Test
    public void failingSignOutRemovesTheStoredCookies() throws Exception {
        configure();
        // The stored cookies live in the "COOKIES" preferences under "LEGOIDCookies". They are
        // committed before LogOut so that the key is surely present when the request fails.
        SharedPreferences prefs = activity.getSharedPreferences("COOKIES", Context.MODE_PRIVATE);
        prefs.edit().putString("LEGOIDCookies", "session").commit();
        service.close();
        comm.LogOut();
        assertTrue(await(CALLBACK_TYPES.LOG_OUT_FAILED).startsWith("Error in response with message "));
        assertFalse(prefs.contains("LEGOIDCookies"));
    }
}
