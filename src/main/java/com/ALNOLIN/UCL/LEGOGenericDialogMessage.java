/*
 * Shows a pop-up whose content comes from a web view handler for a given URL, with a close button
 * sized and placed as fractions of the screen. run builds the button, then the base class window,
 * hands both to the handler and shows the dialog. Clicking the button calls the shared dismiss
 * listener, which asks the comm layer to close every window.
 */
package com.ALNOLIN.UCL;

import android.app.Activity;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import com.alnolin.android.api.legoid.LegoIdGenericWebviewHandler;

import java.io.ByteArrayInputStream;

public class LEGOGenericDialogMessage extends LEGODialogMessage implements View.OnClickListener {

	public LEGOGenericDialogMessage(LEGOIDCommLayer comm, Activity parent, LEGOIDEventHandler callbackHandler,
                                    float top, float left, float width, float height, String url, float buttonWidth, float buttonHeight, float buttonLeft, float buttonTop, byte[] imageData, String buttonText) {
		    super(comm, parent, callbackHandler, top, left, width, height, LEGO_WINDOW_TYPE.GENERIC);
        this.buttonText = buttonText;
		this.url = url;
        this.buttonHeight = buttonHeight;
        this.buttonWidth = buttonWidth;
        this.buttonLeft = buttonLeft;
        this.buttonTop = buttonTop;

        // Without image data the texture stays null and the button keeps its default background.
        if(imageData != null) {
            buttonTexture = Drawable.createFromStream(new ByteArrayInputStream(imageData), "genericViewButton");
        }
	}

    public void run() {
        // instantiate the dialog with the custom Theme
        BuildButton();
        LaunchHandler(BuildWindow());
        dialog.show();
    }

    public void CancelHTTPRequest() {
        //not supported presently
    }

    /**
     * Private, so it hides rather than overrides the base method; only this class's run reaches
     * it, including the rerun after rotation.
     */
    private void LaunchHandler(ViewGroup vg) {
        LegoIdGenericWebviewHandler handler = new LegoIdGenericWebviewHandler(vg, parent, callbackHandler, url, closeButton, buttonLayoutParams);
        handler.executeRequest();
    }

    private FrameLayout.LayoutParams buttonLayoutParams;
    private String url;
    private float buttonWidth;
    private float buttonHeight;
    private float buttonLeft;
    private float buttonTop;
    private Drawable buttonTexture;
    private Button closeButton;
    private String buttonText;

    private void BuildButton() {

        closeButton = new Button(parent);

        if (buttonTexture != null) {
            closeButton.setBackground(buttonTexture);
        }

        if(buttonText != null) {
            closeButton.setText(buttonText);
        }

        closeButton.setOnClickListener(this);

        Point screenSize = new Point();
        parent.getWindowManager().getDefaultDisplay().getSize(screenSize);

        // On a 1080x1920 screen, buttonWidth 0.1 and buttonHeight 0.05 give 108x96 pixels,
        // truncated by the cast.
        buttonLayoutParams = new FrameLayout.LayoutParams((int)(screenSize.x*buttonWidth), (int)(screenSize.y*buttonHeight));
        buttonLayoutParams.gravity = Gravity.LEFT | Gravity.TOP;

        // Placement is set on the view in pixels from the top-left corner, e.g. buttonLeft 0.9
        // gives x = 972 on a 1080-wide screen.
        closeButton.setX(screenSize.x*buttonLeft);
        closeButton.setY(screenSize.y*buttonTop);
    }

    @Override
    public void onClick(View v) {
        // Goes through the listener rather than Close, so the comm layer closes the login,
        // register and generic windows together.
        dismissListener.onDismiss(dialog);
    }
}
