package com.alnolin.android.api.legoid;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.alnolin.android.api.core.ConnectionErrors;
import com.alnolin.android.api.core.CoreSettings;
import com.alnolin.android.api.legoid.Interfaces.ILegoIdCurrentUser;
import com.alnolin.android.api.legoid.Interfaces.ILegoIdLogin;

/**
 * This class is implementing a method exposed for the developers for getting LEGOID LogIn functionalities.
 * It handles the LogIn procedure and calls other methods from the API to provide an easy way 
 * of getting the functionality implemented.
 */
public class LegoIdLogInHandler implements ILegoIdCurrentUser{
	
	private ViewGroup webviewHolder; //Where we put our WebView
	private Context ctx;
	public Context androidCTX;
	private WebView webView;
	private ILegoIdLogin obs;
	private String loginUrl;
	private LegoIdCurrentUser currentUserHandler;
	
	
	public String getLoginUrl(){
		return loginUrl;
	}
	
	public void setLoginUrl(String url){
		loginUrl = url;
	}
	
	
	/**
	 * Constructor for the class of LegoIdLogInHandler.
	 * @param webviewplaceHolder The view used as container to put the WebView in.
	 * @param ctx The android context
	 * @param obs The interface used as observer for the results of this class and sends back the result outside of the API.
	 */
	public LegoIdLogInHandler(ViewGroup webviewplaceHolder,Context ctx, ILegoIdLogin obs) {
		
		// All WebView cookies are wiped before any login page is shown, so an earlier session
		// cannot silently log the user in again.
		CookieManager.getInstance().removeAllCookie();  
		 
		androidCTX = ctx;
		
		if (CoreSettings.getInstance().isEndpointReady()) {
			
			String tempurl = LegoIdEndpointEntries.getInstance().returnEntryFromResourcesHashMap("MobileLoginUrl");
			String tempExp = CoreSettings.EXPERIENCE;
			
            if (tempExp != null && tempExp.length() != 0) {
                    
                    // The experience parameter is appended with "&" when the URL already has a
                    // query string and "?" otherwise, e.g. "a?b=1" becomes "a?b=1&experience=X".
                    if (tempurl.contains("?")) {
                            
                            tempurl +="&experience="+tempExp;
                    }
                    else {
                    		
                    		 tempurl += "?experience="+tempExp;
                    }
        	} 
            
            // If the endpoint is not ready, loginUrl stays null and the WebView is later asked to
            // load a null URL.
            setLoginUrl(tempurl);
            
        } else {
        	Log.d("LegoIdLogInHandler","Endpoint is not ready");
        }
		
		this.obs = obs;
		webviewHolder = webviewplaceHolder;
		// The WebView is built from the holder's context, not from the context passed in;
		// androidCTX keeps the passed one for the current-user request.
		this.ctx = this.webviewHolder.getContext();
		
	}
	
	/**
	 * Use this method for starting the LogIn procedure.
	 */
	public void StartLoginProcedure() {
		
		// Each call adds a new WebView to the holder, so calling it twice stacks two login pages.
		webviewHolder.addView(setupWebView());
		
	}
	
	
	/**
	 * Builds the WebView showing the login page and starts loading it.
	 * @return WebView
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private WebView setupWebView() {
		// Create web view objects for the WebKit
		webView = new WebView(ctx);
		// Scale 1 together with overview mode and wide viewport makes the page start zoomed out to
		// fit the screen width.
		webView.setInitialScale(1);
		// Fit the page to the screen width
		webView.getSettings().setLoadWithOverviewMode(true);
		// Set the viewport to a wide view
		webView.getSettings().setUseWideViewPort(true);
		
		// Enable Javascript engine
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		
		//--------------------------------------------------------
		//Callback to receive the page results
		webView.setWebViewClient(new CallBack());
		
		//--------------------------------------------------------

		//alter the layout params of the webview so it fits the window.
		android.widget.RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		webView.setLayoutParams(lp);
		
		
		// Give the WebView focus so its input fields can be used
		webView.requestFocus(View.FOCUS_DOWN);

	    // Touches re-request focus so text fields in the page can bring up the keyboard after
	    // focus has moved elsewhere.
	    webView.setOnTouchListener(new View.OnTouchListener() {
	        
	        public boolean onTouch(View v, MotionEvent event) {
	            switch (event.getAction()) {
	                case MotionEvent.ACTION_DOWN:
	                case MotionEvent.ACTION_UP:
	                    if (!v.hasFocus()) {    
	                        v.requestFocus();    
	                    }
	                    break;
	            }
	            // Returning false leaves the event unconsumed so the WebView still scrolls and
	            // clicks normally.
	            return false;
	        }
	    });
		
		//--------------------------------------------------------
		
		webView.loadUrl(getLoginUrl());
		
		return webView;
	}

	
	public void onPause() {
		
	}
	
	
	
	/**
	 * This method checks that the user is logged in to LEGOID.
	 */
	private void checkLogin(){
		// A new request object is made on every check, and cancelRequest only reaches the latest
		// one.
		currentUserHandler = new LegoIdCurrentUser(this, androidCTX);
		currentUserHandler.executeRequest();
	}
	
	/**
	 * This method cancel the GET request for current user.
	 */
	public void cancelRequest(){
		if (currentUserHandler != null) {
			currentUserHandler.cancelRequest();
		}
	}
	
	@Override
	public void onCurrentUserRequestComplete(String result) {
		// Login is reported complete only after the current-user request succeeds, not when the
		// success page is reached.
		obs.onLEGOIdLoginComplete(result);
	}

	@Override
	public void onCurrentUserRequestFailed(ConnectionErrors connectionErrors,
			String errorMsg) {
		obs.onLEGOIdConnectionError(connectionErrors, errorMsg);
	}


	@Override
	public void onCurrentUserRequestCancelled(Boolean cancelled) {
		
	}
	
	/**
     *-----------------------------------------------------------------------------------------------
     * CALLBACK TO RETURN IMPORTANT DATA AFTER REQUEST     
     *-----------------------------------------------------------------------------------------------
     */
	private class CallBack extends WebViewClient {
		
		
		/**
		 * This method will be called when the page starts to load.
		 */
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {

        		if (CoreSettings.getInstance().isEndpointReady()) {
		       		 // Reaching the success URL (compared without case) stops that page from
		       		 // loading and checks the session instead of showing it.
		       		 if ((url.equalsIgnoreCase(LegoIdEndpointEntries.getInstance().returnEntryFromResourcesHashMap("MobileLoginSuccessUrl"))) == true) {
		       			webView.stopLoading();
		       			checkLogin();
		       			 
		       		 } else {
		       			 // Every other page start is only reported as load progress.
		       			 obs.onLEGOIdLogInUrlLoadStarted();
		       		 }
       		} else {
       			Log.d("LegoIdLoginHandler", "Endpoint is not ready");
       		}

        }
        
   
        
        /**
         * This method will be called when the SSL certificate of a page is invalid.
         * Loading such a page is refused.
         */
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        	
                // Any certificate error aborts the load; the observer is not told.
                handler.cancel();
        }
        
        
        
        /**
         * This method will be called when the page is finished loading.
         */
        @Override
        public void onPageFinished(WebView view, String url) {
        		
        		// This fires for every finished page, including the blank page loaded after an
        		// error.
        		obs.onLEGOIdLogInUrlLoadCompleted();
                super.onPageFinished(view, url);
        }
        
        /**
         * This method will be called every time an error happens.
         * If that happens we are cleaning the WebView from loaded data!
         */
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        		
        	
        		String mimeType = "text/html";
                String encoding = null;
                String content = "<html><head></head><body></body></html>";
               
                
                // The failed page is replaced by an empty HTML document so no partial error
                // content stays visible.
                view.loadData(content, mimeType, encoding);
                obs.onLEGOIdLoadUrlErrorReceived(errorCode, failingUrl);
        }
        
	}    
}
