/*
 * Drives the sign-in, sign-up and generic web windows that LEGOIDCommLayer opens as dialogs, and
 * checks what each tells the game. The test plays the page's part itself by calling the WebView's
 * client directly. Other checks cover window placement from screen fractions, closing windows on
 * request or by button, and rebuilding the open window on rotation from either thread. Each
 * window's WebView is taken from the frame that UnityHost.windowFrame returns, after the main
 * looper has run the call that builds the dialog.
 */
package com.ALNOLIN.UCL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Point;
import android.os.Looper;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;

import com.alnolin.android.api.legoid.LegoIdRegisterHandler;
import com.alnolin.android.api.legoid.LegoIdService;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import signinservice.SignInServiceStandIn;

public class WindowsTest extends UnityHost {

    /**
     * This is the WebView currently being driven. takeWebView must set it before any client call.
     */
    private WebView webView;
    /**
     * This is the client that the code under test gave that WebView. Calling it stands in for the
     * page events that Robolectric's WebView never fires.
     */
    private WebViewClient client;

    /** The WebView of the holder, checked to load that URL, and its client. */
    private void takeWebView(ViewGroup holder, String url) {
        // The WebView is the holder's first child. In a shared holder, later windows follow it at
        // higher indexes.
        webView = (WebView) holder.getChildAt(0);
        client = shadowOf(webView).getWebViewClient();
        // The checked URL includes whatever experience query the configuration added.
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());
    }

    /**
     * This runs the tasks posted to the main looper, which is where window builds, closings and
     * game messages happen.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns the default display's size in pixels, the base for every fractional placement
     * checked below.
     */
    private Point screen() {
        Point size = new Point();
        activity.getWindowManager().getDefaultDisplay().getSize(size);
        return size;
    }

    @Test
    public void signInReportsLoadingThenTheCurrentUserOnTheSuccessUrl() throws Exception {
        configure();
        comm.SignIn();
        idle();
        // The experience "exp" from configure is appended to the sign-in URL.
        String login = service.url("login?experience=exp");
        takeWebView(windowFrame(), login);
        client.onPageStarted(webView, login, null);
        assertEquals("", await(CALLBACK_TYPES.LOG_IN_STARTED));
        client.onPageFinished(webView, login);
        assertEquals("", await(CALLBACK_TYPES.LOG_IN_FINISHED_LOAD));
        // The session cookies are set before the success URL starts, so the current user that
        // follows carries identity abc-123.
        CookieManager.getInstance().setCookie(service.url("current"), SignInServiceStandIn.IDENTITY_COOKIE + "=abc-123");
        CookieManager.getInstance().setCookie(service.url("current"), SignInServiceStandIn.VERSION_COOKIE + "=2");
        // It is the start of loading the success URL, not its finish, that makes the window report
        // the signed-in user.
        client.onPageStarted(webView, service.url("login/success"), null);
        assertTrue(await(CALLBACK_TYPES.LOG_IN_JSON_UPDATE).contains("\"Identity\":\"abc-123\""));
    }

    @Test
    public void pageErrorsOfTheAndroidCallersWindowsFailTheSignIn() throws Exception {
        configure();
        // Here the handlers come straight from LegoIdService with a plain FrameLayout, not through
        // comm. Both WebViews land in that one holder: sign-in at index 0, sign-up at index 1.
        LEGOIDEventHandler observer = new LEGOIDEventHandler(activity, "Game", names(""));
        FrameLayout holder = new FrameLayout(activity);
        LegoIdService.getLegoIdSignInHandler(holder, activity, observer).StartLoginProcedure();
        LegoIdRegisterHandler signUp = LegoIdService.getLegoIdSignUpHandler(holder, activity, observer);
        signUp.executeRequest();
        String login = service.url("login?experience=exp");
        takeWebView(holder, login);
        // Browser error -2 on the sign-in page reaches the game as a failure naming the error
        // number and the URL.
        client.onReceivedError(webView, -2, "host lookup", login);
        assertTrue(await(CALLBACK_TYPES.LOG_IN_FAILED).startsWith("Browser error number -2 while trying to access " + login));
        // A paused sign-up window still reports what its WebView goes on to do.
        signUp.onPause();
        webView = (WebView) holder.getChildAt(1);
        client = shadowOf(webView).getWebViewClient();
        // An error in the sign-up WebView is reported through the same sign-in failure slot.
        client.onReceivedError(webView, -6, "connect", service.url("register"));
        assertTrue(await(CALLBACK_TYPES.LOG_IN_FAILED).startsWith("Browser error number -6 while trying to access " + service.url("register")));
        // The sign-up completes when its success URL starts loading, and the completion message
        // carries empty text.
        client.onPageStarted(webView, service.url("register/success"), null);
        assertEquals("", await(CALLBACK_TYPES.REGISTER_COMPLETE));
    }

    @Test
    public void registerReportsLoadingThenCompletesOnTheSuccessUrl() throws Exception {
        configure();
        comm.SignUp();
        idle();
        // As with sign-in, the registration URL gets the experience query.
        String register = service.url("register?experience=exp");
        takeWebView(windowFrame(), register);
        client.onPageStarted(webView, register, null);
        assertEquals("", await(CALLBACK_TYPES.REGISTER_STARTED));
        client.onPageFinished(webView, register);
        assertEquals("", await(CALLBACK_TYPES.REGISTER_FINISHED_LOAD));
        client.onPageStarted(webView, service.url("register/success"), null);
        assertEquals("", await(CALLBACK_TYPES.REGISTER_COMPLETE));
    }

    @Test
    public void genericWebViewReportsLoadingAndItsButtonClosesAllWindows() throws Exception {
        configure();
        comm.SignIn();
        idle();
        Dialog signIn = ShadowDialog.getLatestDialog();
        // After the URL come four screen fractions for the button: width 0.25, height 0.1, x 0.5,
        // y 0.4. The last argument is the button's label.
        comm.ShowGenericWebView(service.url("news"), 0.25f, 0.1f, 0.5f, 0.4f, null, "Back");
        idle();
        ViewGroup frame = windowFrame();
        takeWebView(frame, service.url("news?experience=exp"));
        // The client events use the plain news URL, without the experience query the WebView was
        // loaded with.
        client.onPageStarted(webView, service.url("news"), null);
        assertEquals("", await(CALLBACK_TYPES.GENERIC_WEB_VIEW_LOAD_STARTED));
        client.onPageFinished(webView, service.url("news"));
        assertEquals("", await(CALLBACK_TYPES.GENERIC_WEB_VIEW_LOAD_COMPLETE));
        client.onReceivedError(webView, -6, "connect", service.url("news"));
        // The error message ends with the failing URL and the browser's error code.
        assertTrue(await(CALLBACK_TYPES.GENERIC_WEB_VIEW_ERROR).endsWith(service.url("news") + " and error code -6"));

        // The button is the frame's second child, after the WebView.
        Button button = (Button) frame.getChildAt(1);
        assertEquals("Back", button.getText().toString());
        // Each size is the screen size times its fraction, cut to an int. For example, a screen
        // 480 wide gives a button (int)(480*0.25)=120 wide.
        assertEquals((int) (screen().x * 0.25f), button.getLayoutParams().width);
        assertEquals((int) (screen().y * 0.1f), button.getLayoutParams().height);
        assertEquals(screen().x * 0.5f, button.getX(), 0.5f);
        assertEquals(screen().y * 0.4f, button.getY(), 0.5f);
        // One click closes every window: both the generic window and the sign-in window opened
        // before it.
        button.performClick();
        idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(signIn.isShowing());
    }

    @Test
    public void windowsArePlacedByScreenFractionsAndClosedOnRequest() throws Exception {
        configure();
        // The fractions are, in order, top, left, width and height. On a 480x800 screen this gives
        // x=(int)(480*0.2)=96, y=(int)(800*0.1)=80, and a frame of 240 by 480.
        comm.SetUpLocation(0.1f, 0.2f, 0.5f, 0.6f);
        comm.SignIn();
        idle();
        Dialog signIn = ShadowDialog.getLatestDialog();
        WindowManager.LayoutParams place = signIn.getWindow().getAttributes();
        assertEquals((int) (screen().x * 0.2f), place.x);
        assertEquals((int) (screen().y * 0.1f), place.y);
        ViewGroup.LayoutParams size = windowFrame().getLayoutParams();
        assertEquals((int) (screen().x * 0.5f), size.width);
        assertEquals((int) (screen().y * 0.6f), size.height);
        // Opening sign-up leaves the sign-in window showing. CloseWindows then dismisses both.
        comm.SignUp();
        idle();
        Dialog signUp = ShadowDialog.getLatestDialog();
        assertTrue(signIn.isShowing() && signUp.isShowing());
        comm.CloseWindows();
        idle();
        assertFalse(signIn.isShowing() || signUp.isShowing());
    }

    @Test
    public void rotationFromAnotherThreadOrTheUiThreadRebuildsTheOpenWindow() throws Exception {
        configure();
        comm.SignIn();
        idle();
        Dialog before = ShadowDialog.getLatestDialog();
        // SetRotation runs on a thread other than the one that runs the main looper.
        Thread unity = new Thread(() -> comm.SetRotation(1));
        unity.start();
        // Unity's thread spins a while before the UI thread dismisses the window.
        Thread.sleep(1000);
        // While that thread is alive, the main looper is kept running for up to 500 rounds of 10
        // ms. Whatever SetRotation waits for on the UI thread can therefore happen.
        for (int tries = 0; tries < 500 && unity.isAlive(); tries++) {
            idle();
            Thread.sleep(10);
        }
        assertFalse("SetRotation did not return", unity.isAlive());
        idle();
        // A new dialog has replaced the old one: the old one is dismissed and the new one is
        // showing.
        Dialog after = ShadowDialog.getLatestDialog();
        assertNotSame(before, after);
        assertFalse(before.isShowing());
        assertTrue(after.isShowing());
        // On the UI thread a wait for the window's own dismissal never ends: after a while the
        // watchdog ends it from another thread.
        Thread watchdog = new Thread(() -> {
            try {
                Thread.sleep(5000);
                comm.CloseWindows();
            } catch (InterruptedException returned) {
            }
        });
        watchdog.start();
        // Called on the test thread, which runs the main looper, SetRotation rebuilds the window
        // once the watchdog's CloseWindows has ended its wait.
        comm.SetRotation(0);
        // If SetRotation returns before the five seconds are up, the interrupt wakes the watchdog,
        // which then returns without closing anything.
        watchdog.interrupt();
        idle();
        // After the watchdog has acted, a newly built window is showing and the one from before is
        // dismissed.
        assertNotSame(after, ShadowDialog.getLatestDialog());
        assertFalse(after.isShowing());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
