/*
 * Stages the dialog's settings in public fields and applies them all just before the dialog
 * appears, so it is configured in one place.
 */
package app.text;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * The progress view shown while the SDK talks to the ACS. The public fields are applied on show();
 * style 1 shows the spinner alone, style 2 also the message (the directory server's id).
 */
public class WaitDialog extends ProgressDialog {
    public boolean cancelable;
    public boolean indeterminate;
    public boolean spinning;
    public String messageText;
    public int style = 1;

    public WaitDialog(Activity activity) {
        super(activity);
    }

    public void setStyle(int style) {
        this.style = style;
    }

    /**
     * The fields are read only here, so changes made after show take effect at the next show.
     */
    @Override
    public void show() {
        setCancelable(cancelable);
        setIndeterminate(indeterminate);
        // With spinning false the dialog uses the horizontal bar style.
        setProgressStyle(spinning ? ProgressDialog.STYLE_SPINNER : ProgressDialog.STYLE_HORIZONTAL);
        // Any other style, or a null messageText, leaves the dialog's current message unchanged.
        if (style == 2 && messageText != null) {
            setMessage(messageText);
        }
        super.show();
    }
}
