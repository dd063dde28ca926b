/*
 * Builds a WebView and a close button inside a container the caller supplies, loads the configured
 * URL with the experience parameter added, and reports page events to the observer. executeRequest
 * fills in a default button and placement when none were given, then adds the web view and the
 * button to the container. The private CallBack client reports load start, finish and errors,
 * syncs cookies after each page finishes, and cancels loads that meet an SSL error.
 */
package com.alnolin.android.api.legoid;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.alnolin.android.api.core.CoreSettings;
import com.alnolin.android.api.legoid.Interfaces.ILegoIdGenericWebviewHandler;

public class LegoIdGenericWebviewHandler
{
    private String requestURL;
    private Context ctx;
    private WebView webView;
    private ViewGroup webviewHolder;
    private ILegoIdGenericWebviewHandler obs;
    private Button button;
    private FrameLayout.LayoutParams buttonLayoutParams;


    public LegoIdGenericWebviewHandler(ViewGroup webviewplaceHolder, Context ctx, ILegoIdGenericWebviewHandler obs, String URL, Button btn, FrameLayout.LayoutParams buttonParams)
    {
        this.ctx = ctx;
        this.webviewHolder = webviewplaceHolder;
        this.obs = obs;
        this.requestURL = URL;
        this.button = btn;
        this.buttonLayoutParams = buttonParams;
    }

    public void onPause()
    {

    }

    public void executeRequest()
    {
        if(this.buttonLayoutParams == null)
        {
            // The default placement puts the button in the top right corner, 10 pixels in from
            // each edge.
            buttonLayoutParams = new FrameLayout.LayoutParams( FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT);
            buttonLayoutParams.topMargin = 10;
            buttonLayoutParams.rightMargin = 10;
        }

        if(this.button == null)
        {
            button = new Button(ctx);

            button.setText("Close");
            button.setWidth(100);
            button.setHeight(60);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The default button closes the screen by treating the observer as an
                    // Activity, so without a supplied button the observer must be an Activity or
                    // the click fails with a ClassCastException.
                    Activity a = (Activity)obs;
                    a.finish();
                }
            });
        }

        webviewHolder.addView(this.setupWebView());
        // The button is added after the web view so that, in a FrameLayout container, it is drawn
        // on top of the page.
        webviewHolder.addView(button, buttonLayoutParams);

    }

    @SuppressLint("SetJavaScriptEnabled")
    private WebView setupWebView() {

        webView = new WebView(ctx);
        // An initial scale of 1 percent, together with overview mode and a wide viewport, makes
        // the page open zoomed out to fit the view's width.
        webView.setInitialScale(1);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);

        webView.getSettings().setJavaScriptEnabled(true);

        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);

        webView.setWebViewClient(new CallBack());
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        webView.setLayoutParams(lp);

        // Force web pages to request and display focus
        webView.requestFocus(View.FOCUS_DOWN);
        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_UP:
                        if (!v.hasFocus()) {
                            v.requestFocus();
                        }
                        break;
                }
                // Returning false leaves the touch to the WebView's own handling, so this listener
                // only adds focus.
                return false;
            }
        });

        webView.loadUrl(this.getRequestURL());
        return webView;
    }

    public String getRequestURL() {

        // The experience parameter is appended to the stored requestURL field, joined with "&" if
        // the URL already has a query string and with "?" otherwise, and that field is returned.
        String experience = CoreSettings.EXPERIENCE;

        if (experience != null && experience.length() != 0)
        {
            if (requestURL.contains("?"))
            {
                requestURL += "&experience=" + experience;
            }
            else
            {
                requestURL += "?experience=" + experience;
            }

        }
        return requestURL;

    }


    private class CallBack extends WebViewClient
    {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon)
        {
            // A page start before the endpoint is ready is only logged and is not passed to the
            // observer.
            if(CoreSettings.getInstance().isEndpointReady())
            {

                obs.onLEGOIdGenericWebviewUrlLoadStarted();
            }
            else{Log.d("LegoIdLoginHandler", "Endpoint is not ready");}
        }

        @Override
        public void onReceivedSslError(WebView view,SslErrorHandler handler,SslError error)
        {
            // Cancelling the handler stops the load instead of going on past the certificate
            // problem; the observer is not told from here.
            handler.cancel();
        }

        @Override
        public void onPageFinished(WebView view, String url)
        {
            // Syncing saves the cookies the page set so that CookieManager readers such as
            // LegoIdCurrentUser can see them; this needs the createInstance call made in
            // LegoIdEndpointConfigurator.
            CookieSyncManager.getInstance().sync();
            obs.onLEGOIdGenericWebviewUrlLoadCompleted();
            super.onPageFinished(view, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode,  String description, String failingUrl)
        {
            //Override the errorUrl with a blank html.
            String htmlErrorString = "<html><head></head><body></body></html>";
            // Loading this blank page is itself a new load, so the start and finish callbacks may
            // run again after the error.
            view.loadData(htmlErrorString, "text/html", null);

            obs.onLEGOIdGenericWebviewLoadUrlError(errorCode, failingUrl);
        }
    }
}
