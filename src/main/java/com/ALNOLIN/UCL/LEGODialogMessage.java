package com.ALNOLIN.UCL;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Point;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.alnolin.android.api.legoid.LegoIdLogInHandler;
import com.alnolin.android.api.legoid.LegoIdRegisterHandler;

/**
 * Display dialog messages.
 * <p>
 * Every potential pop-up is represented by a LEGODialogMessage.
 * It's modified and updated by the comm layer.
 */

public class LEGODialogMessage implements Runnable {

    /**
     * Sign-in and sign-up constructor. Location fields stay 0 until SetUpLocation is called. No
     * Dialog exists until run() builds one.
     */
    public LEGODialogMessage(LEGOIDCommLayer comm, Activity parent, LEGOIDEventHandler callbackHandler,
                             LEGO_WINDOW_TYPE windowType) {
        //Just for creating dialogs for signin and sign up
        dismissListener = new OnDismissLEGOIDLoginListener(comm);
        this.parent = parent;
        this.callbackHandler = callbackHandler;
        dialogType = windowType;
    }

    /**
     * Same as the base constructor, but also sets the location. Values are fractions of the screen
     * size.
     */
    public LEGODialogMessage(LEGOIDCommLayer comm, Activity parent, LEGOIDEventHandler callbackHandler,
                             float top, float left, float width, float height, LEGO_WINDOW_TYPE windowType) {
        this(comm, parent, callbackHandler, windowType);
        SetUpLocation(top, left, width, height);
    }

    /* Adjust the size and location of the pop up */
    public void SetUpLocation(float top, float left, float width, float height) {
        // This only stores the values. An open dialog keeps its layout until BuildWindow runs
        // again.
        this.width = width;
        this.height = height;
        this.top = top;
        this.left = left;
    }

    /**
     * Close the dialog box.
     */
    public void Close() {
        // Nulling the field lets the rotation handler and later Close calls tell that no dialog is
        // open.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    /* Prepare a new callback handler to use */
    public void ChangeCallbackHandler(LEGOIDEventHandler callbackHandler) {
        this.callbackHandler = callbackHandler;
    }

    /* Avoid OnDismiss callbacks. */
    public void RemoveListener() {
        // Needs a dialog built by run(); dialog is null before run() and after Close().
        dialog.setOnDismissListener(null);
    }

    /* Prepare the dialog for launching */
    @Override
    public void run() {
        // instantiate the dialog with the custom Theme
        LaunchHandler(BuildWindow());
        // BuildWindow must come first. It creates the Dialog and the container that the handler
        // fills, and show() needs that Dialog.
        dialog.show();
    }

    /**
     * Fix rotation of dialog. Also, prevent incorrect data from displaying.
     */
    public void OnRotationDetected() {
        // A closed dialog is not reopened on rotation. Only an open one is rebuilt with the new
        // screen size.
        if (dialog != null) {
            // Without its listener the dismissal closes no other window, and Close clears the
            // field at once, whichever thread this runs on.
            RemoveListener();
            Close();
            parent.runOnUiThread(this);
        }
    }

    /**
     * Cancel the http connection for this dialog.
     */
    public void CancelHTTPRequest() {
        // handler stays null until run() has launched a request. Only a login request can be
        // cancelled.
        if(handler != null) {
            switch (dialogType) {
                case REGISTER:
                    //currently not supported
                    break;
                case LOG_IN:
                    ((LegoIdLogInHandler)handler).cancelRequest();
                    break;
            }
        }
    }

    /**
     * Listener that closes all windows when the dialog is dismissed (either by hitting the hardware
     * "back " button, or finishing login/register steps, or canceled).
     */
    protected class OnDismissLEGOIDLoginListener implements DialogInterface.OnDismissListener {

        private LEGOIDCommLayer comm;

        public OnDismissLEGOIDLoginListener(LEGOIDCommLayer comm) {
            this.comm = comm;
        }

        /**
         * Any dismissal closes every window the comm layer owns, not only this one.
         */
        public void onDismiss(DialogInterface dialogInterface) {
            comm.CloseWindows();
        }
    }

    /**
     * Create window to use as log in or sign up
     */
    protected ViewGroup BuildWindow() {
        Point screenSize = new Point();
        parent.getWindowManager().getDefaultDisplay().getSize(screenSize);
        // Each call replaces the previous Dialog in the field. Callers close the old one first.
        dialog = new Dialog(parent, android.R.style.Theme_Panel);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setOnDismissListener(dismissListener);
        dialog.setCanceledOnTouchOutside(false);

        // Screen fractions become pixels. Width 0.5 on a 1080 px wide screen gives 540 px. The
        // cast truncates toward zero.
        int relativeWidth = (int) (screenSize.x * width);
        int relativeHeight = (int) (screenSize.y * height);


        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        // With LEFT|TOP gravity, x and y are pixel offsets from the screen's top-left corner. Top
        // 0.1 on a 1920 px tall screen gives y = 192.
        params.gravity = Gravity.LEFT | Gravity.TOP;
        params.x = (int) (screenSize.x * left);
        params.y = (int) (screenSize.y * top);


        LinearLayout mainDialogLayout = new LinearLayout(parent);
        //Hide the status bar while keeping a stable layout
        mainDialogLayout.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_FULLSCREEN);

        mainDialogLayout.setOrientation(LinearLayout.VERTICAL);

        mainDialogLayout.setLayoutParams(new ViewGroup.LayoutParams(relativeWidth, relativeHeight));
        dialog.setContentView(mainDialogLayout);


        FrameLayout frameLayout = new FrameLayout(parent);

        frameLayout.setLayoutParams(new ViewGroup.LayoutParams(relativeWidth, relativeHeight));
        mainDialogLayout.addView(frameLayout);
        return frameLayout;
    }

    private void LaunchHandler(ViewGroup vg) {
        // GENERIC, and any other type, launches no handler here, so handler keeps its last value.
        switch (dialogType) {
            case REGISTER:
                // launch register
                handler = new LegoIdRegisterHandler(vg, parent, callbackHandler);
                ((LegoIdRegisterHandler)handler).executeRequest();
                break;
            case LOG_IN:
                // launch login
                handler = new LegoIdLogInHandler(vg, parent, callbackHandler);
                ((LegoIdLogInHandler)handler).StartLoginProcedure();
                break;
        }
    }

    /**
     * Dialog that acts as the window.
     */
    protected Dialog dialog;

    /**
     * The size and location of the pop-up
     */
    protected float width, height, top, left;

    /**
     * Calls the Event Handler
     */
    protected LEGOIDEventHandler callbackHandler;

    /**
     * Activity that hosts the dialog.
     */
    protected Activity parent;
    /**
     * Listen to see if the dialog is closed.
     */
    protected OnDismissLEGOIDLoginListener dismissListener;

    /**
     * For deciding window contents/HTTP request.
     */
    protected LEGO_WINDOW_TYPE dialogType;

    /**
     * Handler for HTTP requests.
     */
    protected Object handler;

}
