package com.ALNOLIN.UCL;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dratavel.samsungunity.ZirconiaWrapper;
import com.unity3d.player.UnityPlayer;

import java.util.List;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import signinservice.SignInServiceStandIn;

/**
 * Does Unity's part against the sign-in service stand-in: each call after the answer to the one
 * before, every message to the game printed through the Android log. Run it with
 * mvn -q test -Dtest=UnityHostExample -Drobolectric.logging=stdout
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {

    /**
     * The calls follow the order a game makes them: configuration before texts and sign-in,
     * sign-in before the session id and requests, logout last.
     */
    @Test
    public void run() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = activity;
        try (SignInServiceStandIn service = new SignInServiceStandIn()) {
            // TYPES ends the slots and gets no name of its own, so there is one name for each
            // ordinal from 0 to TYPES - 1. Each name is the slot's own name, which is what await
            // looks for.
            String[] callbacks = new String[CALLBACK_TYPES.TYPES.ordinal()];
            for (int k = 0; k < callbacks.length; k++) {
                callbacks[k] = CALLBACK_TYPES.values()[k].name();
            }
            LEGOIDCommLayer comm = new LEGOIDCommLayer(activity, 0.1f, 0.1f, 0.8f, 0.8f, "en", "Game", callbacks);

            comm.SetUpConfigurationURLAndExperience("example", service.url("config"));
            await("SET_UP_ENDPOINT_COMPLETE");
            comm.GetTexts();
            await("GET_TEXTS_UPDATE");
            comm.AuthenticateUser();
            await("CURRENT_USER");

            comm.SignIn();
            // Lets the sign-in window open before its WebView is looked up.
            shadowOf(Looper.getMainLooper()).idle();
            // Robolectric's WebView loads no page: do its part once. The sign-in page loads, the
            // user signs in, the service sets the session cookies and the success page starts.
            ViewGroup window = ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
            // Content view, then its first child, then the frame whose first child is the WebView.
            // This is the same path as UnityHost.windowFrame.
            WebView webView = (WebView) ((ViewGroup) ((ViewGroup) window.getChildAt(0)).getChildAt(0)).getChildAt(0);
            WebViewClient client = shadowOf(webView).getWebViewClient();
            String loginPage = shadowOf(webView).getLastLoadedUrl();
            client.onPageStarted(webView, loginPage, null);
            client.onPageFinished(webView, loginPage);
            // Set on the current URL so that the current-user check started by the success page
            // finds a session. Each run gets a new random identity.
            CookieManager.getInstance().setCookie(service.url("current"),
                    SignInServiceStandIn.IDENTITY_COOKIE + "=" + UUID.randomUUID());
            CookieManager.getInstance().setCookie(service.url("current"), SignInServiceStandIn.VERSION_COOKIE + "=1");
            client.onPageStarted(webView, service.url("login/success"), null);
            await("LOG_IN_JSON_UPDATE");
            comm.CloseSignInWindow();

            comm.GetSessionID();
            await("SESSION_ID_UPDATE");
            comm.MakeGetRequest(service.url("game/scores"), "application/json");
            await("GET_REQUEST_UPDATE");
            comm.MakePostRequest(service.url("game/scores"), "application/x-www-form-urlencoded", 2,
                    new String[] {"level", "score"}, new String[] {"3", "1200"});
            await("POST_REQUEST_UPDATE");
            comm.LogOut();
            await("LOG_OUT_JSON_UPDATE");

            new ZirconiaWrapper("Licence").checkLicense(false, false);
            await("OnZirconiaCallback");
        }
    }

    /** Lets the main looper run until a new message for that method reaches the game. */
    private static void await(String method) throws InterruptedException {
        // 1000 tries with a 10 ms sleep each: the loop gives up after about 10 s plus idling time.
        for (int tries = 0; tries < 1000; tries++) {
            shadowOf(Looper.getMainLooper()).idle();
            List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("Unity");
            // Messages to the game are logged under the tag "Unity" as "<object>.<method>:
            // <argument>". Only the newest line is checked, so the awaited message must be the
            // last one sent.
            if (!logs.isEmpty() && logs.get(logs.size() - 1).msg.contains("." + method + ": ")) {
                return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no " + method + " reached the game");
    }
}
