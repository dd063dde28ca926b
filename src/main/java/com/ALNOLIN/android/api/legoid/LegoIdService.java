package com.alnolin.android.api.legoid;

import android.content.Context;
import android.view.ViewGroup;

import com.alnolin.android.api.legoid.Interfaces.ILegoIdLogin;
import com.alnolin.android.api.legoid.Interfaces.ILegoIdRegister;

/**
 * LEGO IDService class this is used for getting objects of the classes:
 * LegoIdLogInHandler and LegoIdRegisterHandler 
 */
public final class LegoIdService { 

	    	    /**
	         * Use this method to get instance for the LegoIdLogInHandler for calling it's methods.
	         * @param webviewplaceHolder The view used as container to put the WebView in.
	         * @param context The android context
	         * @param observer The observer receiving the login results.
	         * @return A new LegoIdLogInHandler
	         */
	        public static LegoIdLogInHandler getLegoIdSignInHandler(ViewGroup webviewplaceHolder, Context context,ILegoIdLogin observer) {
	        	
    	        // Return linked class.
    	        return new LegoIdLogInHandler(webviewplaceHolder,context,observer);
	        }
	        
	        /**
	         * Use this method to get instance for the LegoIdRegisterHandler for calling it's methods.
	         * @param webviewplaceHolder The view used as container to put the WebView in.
	         * @param ctx The android context
	         * @param observer The observer receiving the registration results.
	         * @return A new LegoIdRegisterHandler
	         */
	        public static LegoIdRegisterHandler getLegoIdSignUpHandler(ViewGroup webviewplaceHolder, Context ctx,
        			ILegoIdRegister observer) {
        	
        			// Return linked class.
        			return new LegoIdRegisterHandler(webviewplaceHolder, ctx, observer);
	        }
}
