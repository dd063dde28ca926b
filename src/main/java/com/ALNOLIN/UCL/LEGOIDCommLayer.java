package com.ALNOLIN.UCL;

import android.app.Activity;

import com.alnolin.android.api.core.CoreSettings;
import com.alnolin.android.api.core.ProjectFile;
import com.alnolin.android.api.legoid.LegoIdEndpointConfigurator;
import com.alnolin.android.api.legoid.LegoIdGetRequest;
import com.alnolin.android.api.legoid.LegoIdGetTexts;
import com.alnolin.android.api.legoid.LegoIdLogOutHandler;
import com.alnolin.android.api.legoid.LegoIdPostByteDataRequest;
import com.alnolin.android.api.legoid.LegoIdPostFilesRequest;
import com.alnolin.android.api.legoid.LegoIdPostRequest;
import com.alnolin.android.api.legoid.LegoIdSessionID;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Main class. Connects callers with the LEGO ID Android APIs and sends callbacks back through the event handler.
 *
 */
public class LEGOIDCommLayer {

    /**
     * Activity parent of this dialog.
     */
    private Activity parentActivity;

    /**
     * Top parameter for pop-ups.
     */
    private float top;

    /**
     * Left parameter for pop-ups.
     */
    private float left;

    /**
     * Width parameter for pop-ups.
     */
    private float width;

    /**
     * Height parameter for pop-ups.
     */
    private float height;

    /**
     * Server with endpoint config info.
     */
    private String endpointConfig;


    /**
     * Component that dispatches callbacks.
     */
    private LEGOIDEventHandler callbackHandler;

    /**
     * Get Call to handle a particular request.
     */
    private LegoIdGetRequest getRequestCaller;

/**
     * Call to handle a logout request.
     */
    private LegoIdLogOutHandler logOutHandler;

    /**
     * Call to fetch the endpoint config.
     */
    private LegoIdEndpointConfigurator endpointConfigurator;

    /*
       Post call to handle a particular request.
     */
    private LegoIdPostRequest postRequestCaller;

    private LEGODialogMessage signInDialog;
    private LEGODialogMessage signUpDialog;
    private LEGOGenericDialogMessage genericDialog;

    /**
     * Init with default values.
     */
    public LEGOIDCommLayer(Activity parent) {
        parentActivity = parent;
        // The default handler has no callback object or names. SetUpCallbackParameters replaces
        // it.
        callbackHandler = new LEGOIDEventHandler(parent);
        signInDialog = new LEGODialogMessage(this, parent, callbackHandler, LEGO_WINDOW_TYPE.LOG_IN);
        signUpDialog = new LEGODialogMessage(this, parent, callbackHandler, LEGO_WINDOW_TYPE.REGISTER);
    }

    /**
     * Init with dialog location and callback parameters.
     * @param parent
     * @param top - top offset for dialog
     * @param left - left offset for dialog
     * @param width - width of dialog
     * @param height - height of dialog
     * @param localization - localization for dialog (unused)
     * @param callbackObject - object tied to the callbacks
     * @param callbacks - callback function names
     */
    public LEGOIDCommLayer(Activity parent, float top, float left, float width, float height,
                           String localization, String callbackObject, String[] callbacks){
    	parentActivity = parent;

        callbackHandler = new LEGOIDEventHandler(parentActivity, callbackObject, callbacks);

        // This location goes only to the sign-in and sign-up dialogs. The fields used by
        // ShowGenericWebView are set only by SetUpLocation and stay 0 until it is called.
        signInDialog = new LEGODialogMessage(this, parent, callbackHandler, top, left, width, height, LEGO_WINDOW_TYPE.LOG_IN);
        signUpDialog = new LEGODialogMessage(this, parent, callbackHandler, top, left, width, height, LEGO_WINDOW_TYPE.REGISTER);
    }

    /**
     * Configure the endpoint/experience version.
     * @param url - location of endpoint config
     * @param experience - version of experience
     */
    public void SetUpConfigurationURLAndExperience(String experience, String url){
        endpointConfig = url;
        // This is a static setting, so every later request from any instance uses it.
        CoreSettings.EXPERIENCE = experience;

        // Each call replaces the stored configurator, so LEGOIDCancelSetupEndpointConfigurator
        // cancels only the latest one.
        endpointConfigurator = new LegoIdEndpointConfigurator(callbackHandler, parentActivity, endpointConfig);
        endpointConfigurator.executeRequest();
    }

    /**
     * Change the endpoint config.
     * @param url - location of endpoint config.
     */
    public void ChangeEndpointConfigurator(String url){
        endpointConfig = url;
        endpointConfigurator = new LegoIdEndpointConfigurator(callbackHandler, parentActivity, endpointConfig);
        endpointConfigurator.executeRequest();
    }

    /**
     * Logout the current user.
     */
    public void LogOut(){
        logOutHandler = new LegoIdLogOutHandler(parentActivity, callbackHandler);
        logOutHandler.executeRequest();
    }

    /**
     * Handler for rotation
     */
    public void SetRotation(int newRotation){
        // newRotation is not read. Every open dialog is closed and rebuilt for the new screen
        // size.
        signInDialog.OnRotationDetected();
        signUpDialog.OnRotationDetected();
        if (genericDialog != null) {
            genericDialog.OnRotationDetected();
        }
    }

    /**
     * Set up the size and location of pop-ups.
     */
    public void SetUpLocation(float top, float left, float width, float height){
    	// These fields are passed only to generic windows created later. An already-created
    	// generic window keeps its old location.
    	signInDialog.SetUpLocation(top, left, width, height);
    	signUpDialog.SetUpLocation(top, left, width, height);
        this.top = top;
        this.left = left;
        this.width = width;
        this.height = height;
    }

    /**
     * Prepare login window.
     */
    public void SignIn(){
        // The dialog builds views, so it must run on the UI thread whichever thread calls this.
        parentActivity.runOnUiThread(signInDialog);
    }

    /**
     * Prepare register window.
     */
    public void SignUp(){
        parentActivity.runOnUiThread(signUpDialog);
    }

    /**
     * Close login window.
     */
    public void CloseSignInWindow(){
    	if (signInDialog != null){
            signInDialog.Close();
        }
    }

    /**
     * Close register window.
     */
    public void CloseSignUpWindow(){
    	if (signUpDialog != null){
            signUpDialog.Close();
        }
    }

    /**
     * Close generic web view window.
     */
    public void CloseGenericWindow(){
        if (genericDialog != null){
            genericDialog.Close();
        }
    }

    /**
     * Closes login, register and generic windows.
     */
    public void CloseWindows(){
    	CloseSignInWindow();
    	CloseSignUpWindow();
        CloseGenericWindow();
    }

    /**
     * Check if user is currently authenticated.
     */
    public void AuthenticateUser(){
        // The result comes back through the callback handler, not as a return value.
        callbackHandler.IsUserAuthenticated();
    }

    /**
     * Set the connection timeout.
     * @param to - connection timeout
     */
    public void SetTimeout(int to){
        // This is a static setting, so it applies to every request started afterwards.
        CoreSettings.TIME_OUT_CONNECTION = to;
    }

    /**
     * Set up the callback names.
     *
     * @param callbackObject - object tied to the callbacks
     * @param callbacks - callback function names
     */
    public void SetUpCallbackParameters(String callbackObject, String[] callbacks) {
        // Only the sign-in and sign-up dialogs switch to the new handler. A generic window already
        // created keeps the handler it was built with.
        callbackHandler = new LEGOIDEventHandler(parentActivity, callbackObject, callbacks);
        signUpDialog.ChangeCallbackHandler(callbackHandler);
        signInDialog.ChangeCallbackHandler(callbackHandler);
    }

    /**
     * HTTP GET request.
     * @param url - url for GET request
     * @param contentType - content type of the request
     */
    public void MakeGetRequest(String url, String contentType) {
        // build GET variable list
        ArrayList<NameValuePair> getVars = new ArrayList<>();

        // The GET list is always empty. Each call replaces the stored caller, so cancelling
        // reaches only the latest GET.
        getRequestCaller = new LegoIdGetRequest(callbackHandler, parentActivity, url, contentType, getVars);

        getRequestCaller.executeRequest();
    }

    /**
     * HTTP POST request.
     * @param url - url for POST request
     * @param contentType - content type of the request
     * @param bodySize - amount of POST values
     * @param bodyKeys - keystrings for POST values
     * @param bodyValues - POST values
     */
    public void MakePostRequest(String url, String contentType, int bodySize, String[] bodyKeys, String[] bodyValues){
        // build POST variable list
    	ArrayList<NameValuePair> postVars = new ArrayList<>();
    	// bodySize must not exceed the length of bodyKeys or bodyValues. Zero sends no fields.
    	for (int k = 0 ; k < bodySize; k++){
    		postVars.add(new BasicNameValuePair(bodyKeys[k], bodyValues[k]));
    	}

        // Replacing the caller means LEGOIDCancelPostRequest reaches only the most recent POST.
        postRequestCaller = new LegoIdPostRequest(callbackHandler, parentActivity, url, contentType, postVars);
        postRequestCaller.executeRequest();

    }

    public void MakeGenericPostRequest(String url, String contentType, byte[] data) {
        // Each call replaces the stored caller, so LEGOIDCancelRawDataPostRequest reaches only the
        // latest one.
        postByteRequestCaller = new LegoIdPostByteDataRequest(callbackHandler, parentActivity, url, contentType, data);
        postByteRequestCaller.executeRequest();
    }

    /* Caller for HTTP POST raw data request */
    private LegoIdPostByteDataRequest postByteRequestCaller;

    /* Caller for HTTP POST file request */
    private LegoIdPostFilesRequest postFileRequestCaller;

    public void MakePostFileRequest(String url, String contentType, int bodySize, String[] bodyKeys, String[] bodyValues,
            int fileCount, String[] fileNames, int[] fileSizes, String[] data, String[] contentTypes){
        // build POST variable list
    	ArrayList<NameValuePair> postVars = new ArrayList<>();
    	int k;
    	for ( k = 0 ; k < bodySize; k++){
    		postVars.add(new BasicNameValuePair(bodyKeys[k], bodyValues[k]));
    	}
        ArrayList<ProjectFile> projectFiles = new ArrayList<>();
        // fileCount must not exceed the length of fileNames, contentTypes or data. fileSizes is
        // not read.
        for(k = 0; k < fileCount; ++k)
        {
            // File contents arrive as strings and are encoded with the platform default charset.
            projectFiles.add(new ProjectFile(fileNames[k], contentTypes[k], data[k].getBytes()));
        }
        postFileRequestCaller = new LegoIdPostFilesRequest(callbackHandler, parentActivity, url, postVars, projectFiles);
        postFileRequestCaller.executeRequest();
    }

    /**
     * Cancel all HTTP requests.
     */
    public void LEGOIDCancelAllRequests(){
        LEGOIDCancelPostFilesRequest();
        LEGOIDCancelRawDataPostRequest();
        LEGOIDCancelCurrentUser();
        LEGOIDCancelPostRequest();
        LEGOIDCancelGetRequest();
        LEGOIDCancelSetupEndpointConfigurator();
        LEGOIDCancelLogout();
        LEGOIDCancelShowLoginWebView();
        LEGOIDCancelShowRegisterWebView();
    }

    public void ShowGenericWebView(String url, float buttonWidth, float buttonHeight, float buttonL, float buttonT, byte[] imageData, String buttonText) {
        // Each call creates a new generic window using the location fields set by SetUpLocation.
        // It replaces the window that Close and rotation handling act on.
        genericDialog = new LEGOGenericDialogMessage(this, parentActivity, callbackHandler, top, left, width, height, url,
                buttonWidth, buttonHeight, buttonL, buttonT, imageData, buttonText);
        parentActivity.runOnUiThread(genericDialog);
    }

    public void GetSessionID(){
        // The handler is not stored, so this request cannot be cancelled afterwards.
        LegoIdSessionID handler = new LegoIdSessionID(callbackHandler, parentActivity);
        handler.executeRequest();
    }

    public void GetTexts() {
        LegoIdGetTexts handler = new LegoIdGetTexts(callbackHandler);
        handler.executeRequest();
    }

    /**
     * Cancels the currently executing POST File request.
     */
    public void LEGOIDCancelPostFilesRequest(){
    	if (postFileRequestCaller != null) {
    		postFileRequestCaller.cancelRequest();
    	}
    }
    public void LEGOIDCancelRawDataPostRequest() { if (postByteRequestCaller != null) { postByteRequestCaller.cancelRequest(); } }

    /**
     * Cancels the currently executing POST request.
     */
    public void LEGOIDCancelPostRequest(){
    	if (postRequestCaller != null) {
    		postRequestCaller.cancelRequest();
    	}
    }

    /**
     * Cancels the currently executing GET request.
     */
    public void LEGOIDCancelGetRequest(){
    	if (getRequestCaller != null) {
    		getRequestCaller.cancelRequest();
    	}
    }

    /**
     * Cancels the currently executing endpointconfigurator request.
     */
    public void LEGOIDCancelSetupEndpointConfigurator(){
    	if (endpointConfigurator != null) {
    		endpointConfigurator.cancelRequest();
    	}
    }

    /**
     * Cancels the currently executing current-user request.
     */
    public void LEGOIDCancelCurrentUser(){
        callbackHandler.CancelUserAuthentication();
    }

    /**
     * Cancels the currently executing Logout request.
     */
    public void LEGOIDCancelLogout() {
        if (logOutHandler != null) {
            logOutHandler.cancelRequest();
        }
    }

    /**
     * Cancels the currently executing request on the login pop-up.
     */
    public void LEGOIDCancelShowLoginWebView() {
    	// This has an effect only after the sign-in window has launched its login handler.
    	signInDialog.CancelHTTPRequest();
    }

    /**
     * Cancels the currently executing request on the register pop-up.
     */
    public void LEGOIDCancelShowRegisterWebView(){
    	signUpDialog.CancelHTTPRequest();
    }
}
