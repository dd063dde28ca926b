package com.ALNOLIN.UCL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;

import com.alnolin.android.api.core.CoreSettings;
import com.alnolin.android.api.legoid.LegoIdEndpointEntries;
import com.unity3d.player.UnityPlayer;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import signinservice.SignInServiceStandIn;

/**
 * Plays Unity for the tests: an Activity, the sign-in service stand-in and a LEGOIDCommLayer whose
 * callback for each slot is the slot's own name on the object "Game".
 */
@RunWith(RobolectricTestRunner.class)
public abstract class UnityHost {

    protected Activity activity;
    protected SignInServiceStandIn service;
    protected LEGOIDCommLayer comm;
    /**
     * Number of "Unity" log lines already consumed; each await takes exactly the next one.
     */
    private int seen;

    @Before
    public void startHost() throws Exception {
        // The settings and the configuration are process-wide: each test starts from none.
        for (Class<?> singleton : new Class<?>[] {CoreSettings.class, LegoIdEndpointEntries.class}) {
            // With _instance cleared, the next use builds a fresh object. The static settings
            // below are reset by hand.
            java.lang.reflect.Field instance = singleton.getDeclaredField("_instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        CoreSettings.TIME_OUT_CONNECTION = CoreSettings.TIME_OUT_SOCKET = 60000;
        // Requests sent before configure() append this experience, as RequestsTest expects.
        CoreSettings.EXPERIENCE = "LEGO_ANDROID_API";
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = activity;
        service = new SignInServiceStandIn();
        // names("") gives each slot its own name, so await(slot) expects "Game.<slot>: ".
        comm = new LEGOIDCommLayer(activity, 0.1f, 0.2f, 0.5f, 0.6f, "en", "Game", names(""));
    }

    @After
    public void stopHost() {
        service.close();
    }

    protected static String[] names(String prefix) {
        // TYPES's ordinal is the slot count; TYPES itself gets no name.
        String[] names = new String[CALLBACK_TYPES.TYPES.ordinal()];
        for (int k = 0; k < names.length; k++) {
            names[k] = prefix + CALLBACK_TYPES.values()[k].name();
        }
        return names;
    }

    protected void configure() throws InterruptedException {
        comm.SetUpConfigurationURLAndExperience("exp", service.url("config"));
        assertEquals("true", await(CALLBACK_TYPES.SET_UP_ENDPOINT_COMPLETE));
    }

    protected String await(CALLBACK_TYPES slot) throws InterruptedException {
        return await("Game", slot.name());
    }

    /** Runs the main looper until the next message reaches the game; it must be for that method. */
    protected String await(String object, String method) throws InterruptedException {
        // About 10 s at most, as in UnityHostExample.await.
        for (int tries = 0; tries < 1000; tries++) {
            shadowOf(Looper.getMainLooper()).idle();
            List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("Unity");
            // Messages are taken strictly in order: an unexpected one fails the test instead of
            // being skipped.
            if (logs.size() > seen) {
                String message = logs.get(seen++).msg;
                String target = object + "." + method + ": ";
                if (!message.startsWith(target)) {
                    fail("expected " + target + " but got " + message);
                }
                // Returns only the argument passed to the game.
                return message.substring(target.length());
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no " + method + " reached " + object);
    }

    /** Runs the main looper a while and fails on any message to the game. */
    protected void assertNoMessage() throws InterruptedException {
        // Idles for about half a second. A message that arrives later is not caught here but fails
        // the next await.
        for (int tries = 0; tries < 50; tries++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("Unity");
        if (logs.size() > seen) {
            fail("unexpected " + logs.get(seen).msg);
        }
    }

    /** The frame that the newest window's handler fills: its WebView, then any button. */
    protected static ViewGroup windowFrame() {
        // The content view's first child holds the frame.
        ViewGroup content = ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
        return (ViewGroup) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
    }
}
