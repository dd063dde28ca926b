package com.alnolin.android.api.legoid;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.alnolin.android.api.core.CoreSettings;
import com.alnolin.android.api.legoid.Interfaces.ILegoIdRegister;

/**
 * This class is implementing a method exposed for the developers for getting LEGO ID registration functionalities.
 * It handles the registration procedure and calls other methods from the API to provide an easy way 
 * of getting the functionality implemented.
 */
public class LegoIdRegisterHandler {
	private ViewGroup webviewHolder; //Where we put our WebView
	
	private Context ctx;
	private WebView webView;
	private ILegoIdRegister obs;
	private String signUpUrl;
	
	/**
	 * Get the register Url
	 * @return The registration URL
	 */
	public String getRegisterUrl() {
		return signUpUrl;
	}
	
	
	/**
	 * Set the register url
	 * @param url The registration URL
	 */
	public void setSignUpUrl(String url) {
		signUpUrl = url;
	}
	
	
	
	/**
	 * Constructor for the class of LegoIdRegisterHandler.
	 * @param webviewplaceHolder The view used as container to put the WebView in.
	 * @param ctx The android context
	 * @param obs The interface used as observer for the results of this class and sends back the result outside of the API.
	 */
	public LegoIdRegisterHandler(ViewGroup webviewplaceHolder, Context ctx,
			ILegoIdRegister obs) {
	
		String tempExp = CoreSettings.EXPERIENCE;
		String tempUrl;
		
		// Unlike login, registration does not clear cookies first.
		if (CoreSettings.getInstance().isEndpointReady()) {

			tempUrl = LegoIdEndpointEntries.getInstance().returnEntryFromResourcesHashMap("MobileRegistrationUrl");
			
            if (tempExp != null && tempExp.length() != 0) {
                    
                    if (tempUrl.contains("?")) {
                            
                    		tempUrl +="&experience="+tempExp;
                    }
                    else {
                    		
                    		tempUrl += "?experience="+tempExp;
                    }
                    
            } 
            
            // If the endpoint is not ready, signUpUrl stays null and the WebView is later asked to
            // load it.
            setSignUpUrl(tempUrl);
        } else {
            Log.d("LegoRegisterHandler","Endpoint is not ready");
        }

		this.obs = obs;
		webviewHolder = webviewplaceHolder;
		// Here the WebView uses the context passed in, not the holder's context.
		this.ctx = ctx;
	}

	/**
	 * Use this method for starting the registration procedure.
	 */
	public void executeRequest() {
		
		// Each call adds another WebView to the holder.
		webviewHolder.addView(setupWebView());
		
	}
	
	
	/**
	 * Builds the WebView showing the registration page and starts loading it.
	 * @return WebView
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private WebView setupWebView() {
		// Create web view objects for the WebKit
		webView = new WebView(ctx);
		webView.setInitialScale(1);
		// Fit the page to the screen width
		webView.getSettings().setLoadWithOverviewMode(true);
		// Set the viewport to a wide view
		webView.getSettings().setUseWideViewPort(true);
		
		// Enable Javascript engine
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		
		//--------------------------------------------------------
		//Callback for receiving errors and data from our webview
		webView.setWebViewClient(new CallBackSignUp());
		
		//--------------------------------------------------------
		
		

		//alter the layout params of the webview so it fits the window.
		android.widget.RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		webView.setLayoutParams(lp);
		

		// Give the WebView focus so its input fields can be used
		webView.requestFocus(View.FOCUS_DOWN);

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
	            return false;
	        }
	    });
		
		//--------------------------------------------------------
		webView.loadUrl(getRegisterUrl());
		
		return webView;
	}
	
	/**
	 * Use onPause() to stop loading the registration page.
	 */
	public void onPause() {
		// The WebView is only dropped from this object here; it stays attached to the holder, and
		// its callbacks use the view they are given.
		if (webView != null) {
			webView.stopLoading();
			webView = null;
		}
	}
	
	
	/**
     *-----------------------------------------------------------------------------------------------
     * CALLBACK TO RETURN IMPORTANT DATA AFTER REQUEST     
     *-----------------------------------------------------------------------------------------------
     */
	private class CallBackSignUp extends WebViewClient {
		
        @Override
        public void onPageFinished(WebView view, String url) {
        	if (CoreSettings.getInstance().isEndpointReady()) {
                String tempURL = LegoIdEndpointEntries.getInstance().returnEntryFromResourcesHashMap("MobileRegistrationSuccessUrl");
        		// When the success page finishes loading anyway, it is blanked out so its contents
        		// are not shown.
        		if (url.equalsIgnoreCase(tempURL) == true) {
        			String content = "<html><head></head><body></body></html>";
        			view.loadData(content, "text/html", null);
        		}
        		
                // This is reported for every finished page, including the success page and blank
                // pages.
                obs.onLEGOIdRegisterUrlLoadCompleted();
        	}else{
        			Log.d("LegoIdRegisterHandler","Endpoint is not ready");
        	}
        }
        
        /**
         * This method will be called when the page starts to load.
         */
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
        	if (CoreSettings.getInstance().isEndpointReady()) {
        		 String tempURL = LegoIdEndpointEntries.getInstance().returnEntryFromResourcesHashMap("MobileRegistrationSuccessUrl");
        		 // Reaching the success URL (compared without case) means registration is done;
        		 // unlike login, no server check follows.
        		 if (url.equalsIgnoreCase(tempURL) == true) {
                     view.stopLoading();
                     obs.onLEGOIdRegisterComplete(); 
        		 }else{
        			 obs.onLEGOIdRegisterUrlLoadStarted();
        		 }
        	}else{
        		Log.d("LegoIdRegisterHandler","Endpoint is not ready");
        	}
        }
        
        /**
         * This method will be called every time an error happens.
         * If that happens we are cleaning the WebView from loaded data!
         */
        @Override
        public void onReceivedError(WebView view, int errorCode,
        String description, String failingUrl) {
        		String mimeType = "text/html";
                String encoding = null;
                String content = "<html><head></head><body></body></html>";
 
                view.loadData(content, mimeType, encoding);
                obs.onLEGOIdLoadUrlErrorReceived(errorCode, failingUrl);
        }
        
        /**
         * This method will be called when the SSL certificate of a page is invalid.
         * Loading such a page is refused.
         */
        @Override
        public void onReceivedSslError(WebView view,
		                SslErrorHandler handler, SslError error) {
		        // Any certificate error aborts the load; the observer is not told.
		        handler.cancel();
        }
	}   
}
