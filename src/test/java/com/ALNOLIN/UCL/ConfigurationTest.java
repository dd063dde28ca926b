/*
 * Drives the endpoint configuration through LEGOIDCommLayer against the test service and checks
 * what the game is told. The cases are a load followed by a reload from another URL, an unparsable
 * answer, a null experience, an unreachable server, and texts that become available only after a
 * load. Each check waits for the next game message, which must be for the named slot.
 */
package com.ALNOLIN.UCL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;

import org.json.JSONObject;
import org.junit.Test;

public class ConfigurationTest extends UnityHost {

    @Test
    public void loadsTheConfigurationAndLoadsItAgainFromAnotherUrl() throws Exception {
        configure();
        // The second load comes from a URL given after the first load has succeeded, and it
        // reports through the same completion slot.
        comm.ChangeEndpointConfigurator(service.url("config"));
        assertEquals("true", await(CALLBACK_TYPES.SET_UP_ENDPOINT_COMPLETE));
    }

    @Test
    public void unparsableAnswerFailsAndShowsTheExperienceJoinedToTheQuery() throws Exception {
        comm.SetUpConfigurationURLAndExperience("exp", service.url("game"));
        // The service's /game answer begins with the request line it received, so the load fails
        // and the failure message contains that line. When the URL has no query, the experience is
        // joined to it with '?'.
        assertTrue(await(CALLBACK_TYPES.SET_UP_ENDPOINT_FAILED).contains("GET /game?experience=exp\n"));
        // The experience "exp" from the first call is kept for the reload. Because the URL already
        // has a query, the experience is joined with '&': game?x=1 becomes
        // game?x=1&experience=exp.
        comm.ChangeEndpointConfigurator(service.url("game?x=1"));
        assertTrue(await(CALLBACK_TYPES.SET_UP_ENDPOINT_FAILED).contains("GET /game?x=1&experience=exp\n"));
    }

    @Test
    public void withoutAnExperienceNoneIsAppended() throws Exception {
        // A null experience means no experience parameter is sent: not on the configuration load,
        // not on the later GET, and not on the sign-in page. Without this call, requests carry the
        // LEGO_ANDROID_API default that UnityHost sets.
        comm.SetUpConfigurationURLAndExperience(null, service.url("config"));
        assertEquals("true", await(CALLBACK_TYPES.SET_UP_ENDPOINT_COMPLETE));
        comm.MakeGetRequest(service.url("game/scores"), "");
        assertTrue(await(CALLBACK_TYPES.GET_REQUEST_UPDATE).startsWith("GET /game/scores\n"));
        comm.SignIn();
        // SignIn builds its window on the main looper, so the looper has to run before the dialog
        // and its WebView exist.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(service.url("login"), shadowOf((WebView) windowFrame().getChildAt(0)).getLastLoadedUrl());
    }

    @Test
    public void unreachableServerFails() throws Exception {
        String url = service.url("config");
        // The service is closed before the call, so the connection fails and the failure reaches
        // the game with the generic response-error prefix.
        service.close();
        comm.SetUpConfigurationURLAndExperience("exp", url);
        assertTrue(await(CALLBACK_TYPES.SET_UP_ENDPOINT_FAILED).startsWith("Error in response with message "));
    }

    @Test
    public void textsComeFromTheConfigurationOnceItIsLoaded() throws Exception {
        comm.GetTexts();
        // Before any configuration has loaded, GetTexts fails at once, and the message says the
        // endpoint is not ready.
        assertTrue(await(CALLBACK_TYPES.GET_TEXTS_FAILED).contains("Endpoint is not ready"));
        configure();
        comm.GetTexts();
        JSONObject texts = new JSONObject(await(CALLBACK_TYPES.GET_TEXTS_UPDATE));
        // The texts arrive as JSON with one object per group, here exactly the two groups menu and
        // shop, each mapping a key to its text.
        assertEquals(2, texts.length());
        assertEquals("Quit", texts.getJSONObject("menu").getString("quit"));
        assertEquals("Play", texts.getJSONObject("menu").getString("play"));
        // Quotes and line breaks inside a text reach the game intact and parse back unchanged.
        assertEquals("Buy \"Castle\"\nnow", texts.getJSONObject("shop").getString("buy"));
    }
}
