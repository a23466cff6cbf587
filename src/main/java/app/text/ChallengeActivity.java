/*
 * Builds and runs one challenge screen for the current transaction session. renderChallenge reads
 * text from the session's core details and styling from the customization info, then fills the
 * layout with a text field, radio group, checkboxes or out-of-band text, chosen by challenge mode.
 * It also wires the submit, resend, whitelist and expandable-info controls. Submit, retry and
 * cancel each show a wait dialog and do their network work on a background thread; that thread
 * posts to the handler to dismiss the dialog and reports outcomes to the runtime callback
 * delegate. A per-instance timer, started once rendering completes, checks the session's remaining
 * time, and cancellation begins once that time is used up and no wait dialog is showing.
 */
package app.text;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import resources.AppResources;
import resources.Drawables;
import resources.Ids;
import resources.Layouts;

import customization.ButtonConfig;
import customization.ChallengeField;
import customization.ChallengeField.BackgroundType;
import customization.ChallengeInfo;

import static customization.ChallengeField.BackgroundType.EXPANDABLE_INFO;
import static customization.ChallengeField.BackgroundType.EXPANDABLE_INFO_TEXT;
import static customization.ChallengeField.BackgroundType.INFO_HEADER;
import static customization.ChallengeField.BackgroundType.INFO_LABEL;
import static customization.ChallengeField.BackgroundType.INFO_TEXT;
import static customization.ChallengeField.BackgroundType.SELECTION_LIST;
import static customization.ChallengeField.BackgroundType.WHITELIST;
import static customization.ChallengeField.BackgroundType.WHY_INFO;
import static customization.ChallengeField.BackgroundType.WHY_INFO_TEXT;

import com.nsoftware.ipworks3ds.sdk.core.ClientMultiSelectChallengeListener;
import com.nsoftware.ipworks3ds.sdk.core.ClientOutOfBandChallengeListener;
import com.nsoftware.ipworks3ds.sdk.core.ClientSingleSelectorChallengeListener;
import com.nsoftware.ipworks3ds.sdk.core.SDKToolbarLayout;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Main interface for Challenge processing.
 */
public class ChallengeActivity extends AppCompatActivity {

    /**
     * Shared by every instance and passed to each logo BitmapLoadTask, so a logo loaded for one
     * screen can be reused by later screens. onTrimMemory empties it at any trim level.
     */
    public static final Map<String, Bitmap> bitmapCache = new HashMap();

    /*
     * Base id for the generated answer radio buttons
     */
    public static int idBase = 5000;

    // The property's name is a hidden string, which no platform property answers here: the
    // platform's own separator stands in.
    public static final String lineSeparator = System.getProperty(ChallengeHelper.packInts(357, 14, 68), System.lineSeparator());

    /**
     * One LayoutParams object is shared by the radio group, every radio button and every checkbox,
     * so changing a margin or size on it changes all of them at once.
     */
    public static LayoutParams wrapParams = new LayoutParams(
            LayoutParams.WRAP_CONTENT,
            LayoutParams.WRAP_CONTENT);

    // Handler that closes the wait dialog.
    public static class ActivityHandler extends Handler
    {
        /**
         * Held weakly so that queued messages do not keep a finished activity in memory; a cleared
         * reference makes the message a no-op.
         */
        public WeakReference<ChallengeActivity> activityRef;

        public ActivityHandler(ChallengeActivity activity)
        {
            activityRef = new WeakReference<ChallengeActivity>(activity);
        }

        /**
         * The message's what and data are ignored: any message dismisses the current wait dialog.
         * The background threads send empty message 0 for this.
         */
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);

            // The weak reference lets the activity be collected while messages are still queued.
            if(activityRef != null) {
                ChallengeActivity activity = activityRef.get();
                // A null activity or dialog means there is nothing to dismiss, so the reference is
                // left untouched.
                if (activity != null && activity.waitDialog != null) {
                    if (activity.waitDialog.isShowing()) {
                        try {
                            activity.waitDialog.dismiss();
                        } catch (Exception e) {
                            // Dialog was already destroyed or had an error
                        }
                    }
                    // Cleared even when the dialog was not showing, so checkExpiry sees no pending
                    // request and is free to expire the challenge.
                    activity.waitDialog = null;
                }
            }
        }
    }

    /**
     * Set to false before cancel and submit flows, so the pause caused by the screen closing or
     * moving on shows no toast. A pause from any other cause, such as leaving the app, still shows
     * it.
     */
    public boolean showToast = true;
    /**
     * Created once by scheduleExpiryCheck. checkExpiry cancels it and onDestroy cancels and clears
     * it.
     */
    public Timer refreshTimer = null;
    /**
     * Built during construction, so it is tied to the looper of the thread that creates the
     * activity. Its handleMessage therefore runs on that thread, not on the worker threads that
     * send to it.
     */
    public final Handler handler = new ActivityHandler(this);

    /**
     * Static forwarder used by the expand/collapse click listeners.
     */
    public static void applyDrawableTo(ChallengeActivity paramChallengeActivity, TextView paramTextView, Drawable paramDrawable, int paramInt)
    {
        paramChallengeActivity.setDrawableAt(paramTextView, paramDrawable, paramInt);
    }

    /**
     * Static forwarder called from the timer task, which runs on the Timer's own thread.
     */
    public static void checkExpiryFor(ChallengeActivity paramChallengeActivity, AppCompatActivity paramAppCompatActivity, TransportClient paramTransportClient)
    {
        paramChallengeActivity.checkExpiry(paramAppCompatActivity, paramTransportClient);
    }

    public static void postEmptyMessage(ChallengeActivity paramChallengeActivity)
    {
        // Empty message 0 only asks the handler to dismiss the wait dialog.
        paramChallengeActivity.handler.sendEmptyMessage(0);
    }

    /**
     * Sends the session's pending message through its core and returns true, also when there is no
     * core to send. On ChallengeException2 it logs the error, dismisses the wait dialog, and
     * reports the failure in one of three ways. An error code up to 1000 becomes runtimeError.
     * Code 1402 together with a non-positive setting value becomes timedout. Any other code above
     * 1000 becomes protocolError. Every failure path returns false, so callers need not report the
     * error again.
     */
    public static boolean submitChallenge(Handler paramHandler)
    {
        TransportClient localTransportClient = AppState.instance.getSession();
        // Defaults to 1, so a missing, empty or unparseable setting stays positive. For example,
        // code 1402 with an empty setting still goes to protocolError; only a value such as "0" or
        // "-1" leads to timedout.
        int i = 1;
        try
        {
            ChallengeCore localCore = localTransportClient.core;
            if (localCore != null) {
                localCore.send();
            }
            return true;
        }
        catch (ChallengeException2 localChallengeException2)
        {
            AppState localAppState = AppState.instance;
            localAppState.logError(ChallengeHelper.formatException(localChallengeException2));
            if (paramHandler != null) {
                paramHandler.sendEmptyMessage(0);
            }
            CallbackDelegate localCallbackDelegate = localAppState.getRuntime();
            // Without a runtime callback the error is only logged and the dialog dismissed.
            if (localCallbackDelegate == null) {
                return false;
            }
            if (localChallengeException2.errorCode > 1000)
            {
                try
                {
                    String localSetting = localTransportClient.getSetting(ChallengeHelper.packInts(296, 22, 3));
                    if ((localSetting != null) && (localSetting.length() > 0)) {
                        i = Integer.parseInt(localSetting);
                    }
                }
                catch (Exception localException) {}
                if ((i <= 0) && (localChallengeException2.errorCode == 1402))
                {
                    localCallbackDelegate.timedout();
                }
                else
                {
                    // Empty defaults are kept if reading the three settings throws.
                    String str3 = "";
                    String str4 = "";
                    String str5 = "";
                    try
                    {
                        str3 = localTransportClient.getSetting(ChallengeHelper.packInts(318, 9, 21));
                        str4 = localTransportClient.getSetting(ChallengeHelper.packInts(327, 16, 62));
                        str5 = localTransportClient.getSetting(ChallengeHelper.packInts(343, 11, 95));
                    }
                    catch (ChallengeException2 localChallengeException21) {}
                    // If the session gives no error code, the exception's own code is used as text
                    // instead and its formatted description is added to the detail string. For
                    // example, errorCode 1203 gives the code "1203".
                    if (str3.length() == 0)
                    {
                        str3 = StringBuilderUtil.newBuilder("").append(localChallengeException2.errorCode).toString();
                        str5 = StringBuilderUtil.newBuilder(str5).append(ChallengeHelper.formatException(localChallengeException2)).toString();
                    }
                    TransactionError localTransactionError = new TransactionError(localTransportClient.getCipherName(), str3, str4, str5);
                    localCallbackDelegate.protocolError(new SdkErrorInfo(localTransportClient.getCipherName(), localTransactionError));
                }
            }
            else
            {
                localCallbackDelegate.runtimeError(new ChallengeError(localChallengeException2));
            }
            return false;
        }
    }

    /**
     * Acts only when no wait dialog is showing, so an answer already in flight is not cut off, and
     * only once the session reports zero or fewer seconds left. It logs a warning, then runs
     * verifyChallenge on the UI thread, because the timer calls this from its own thread.
     * Cancelling the timer stops further checks. refreshTimer stays non-null, so
     * scheduleExpiryCheck will not start another timer for this instance.
     */
    public final void checkExpiry(final AppCompatActivity paramAppCompatActivity, TransportClient paramTransportClient)
    {
        if (((this.waitDialog == null) || (!this.waitDialog.isShowing())) && (paramTransportClient.getTimeoutSeconds() <= 0))
        {
            AppState localAppState = AppState.instance;
            String msg = ChallengeHelper.packInts(242, 54, 48);
            TransportClient localTransportClient = localAppState.session;
            // The warning is logged only when a session exists.
            if (localTransportClient != null) {
                localTransportClient.log(1, msg, AppState.warningTag);
            }
            paramAppCompatActivity.runOnUiThread(new Runnable()
            {
                public void run()
                {
                    ChallengeActivity.this.verifyChallenge(paramAppCompatActivity);
                }
            });
            if (this.refreshTimer != null) {
                this.refreshTimer.cancel();
            }
        }
    }

    /**
     * Replaces the two-character sequence backslash followed by n with the line separator. For
     * example, the Java literal "Line1\\nLine2" becomes Line1, a separator, then Line2.
     */
    public static String expandNewlines(String paramString) {
        return paramString.replace("\\n", lineSeparator);
    }

    /**
     * Side code 1 puts the drawable on the left, 0 puts it on the right, and any other value
     * removes compound drawables. setCompoundDrawables uses each drawable's existing bounds, which
     * is why renderChallenge sets bounds on its icons first.
     */
    public final void setDrawableAt(TextView paramTextView, Drawable paramDrawable, int paramInt)
    {
        if (paramInt == 1)
        {
            paramTextView.setCompoundDrawables(paramDrawable, null, null, null);
            return;
        }
        if (paramInt == 0)
        {
            paramTextView.setCompoundDrawables(null, null, paramDrawable, null);
            return;
        }
        paramTextView.setCompoundDrawables(null, null, null, null);
    }

    /**
     * Cancel flow, shared by the back key, the toolbar cancel button and expiry. The session
     * setting read and the send run off the UI thread. The outcome is reported as cancelled only
     * when the send succeeds; if it fails, submitChallenge has already reported the error. The
     * finally block dismisses the wait dialog and finishes the activity on every path, including
     * the early return.
     */
    public void verifyChallenge(final AppCompatActivity activity)
    {
        this.showToast = false;
        showWaitDialog(activity);
        new Thread()
        {
            public void run()
            {
                try
                {
                    AppState appState = AppState.instance;
                    TransportClient session = appState.getSession();
                    try {
                        session.getSetting(ChallengeHelper.packInts(159, 33, 124));
                    } catch (ChallengeException2 exception) {
                        // After reporting, the return still passes through the finally block, so
                        // the dialog is dismissed and the screen closes.
                        AppState.instance.reportRuntimeError(exception);
                        return;
                    }
                    if (!ChallengeActivity.submitChallenge(handler)) {
                        appState.logDebug(ChallengeHelper.packInts(192, 50, 16));
                    } else {
                        // Reached only after a successful send.
                        appState.getRuntime().cancelled();
                    }
                }
                finally {
                    ChallengeActivity.postEmptyMessage(ChallengeActivity.this);
                    activity.finish();
                }
            }
        }
                .start();
    }

    /**
     * The superclass method is not called, so the back key does not close the screen directly. It
     * stays until the cancel thread finishes it.
     */
    @Override
    public void onBackPressed() {
        this.verifyChallenge(this);
    }

    @Override
    public void onDestroy()
    {
        // Stops the expiry checks so the timer does not call back into a destroyed activity.
        if (this.refreshTimer != null)
        {
            this.refreshTimer.cancel();
            this.refreshTimer = null;
        }
        SDKToolbarLayout.A = null;
        super.onDestroy();
    }

    @Override
    public void onPause()
    {
        // The toast needs the application context and a non-empty message resource; an empty
        // string shows nothing.
        if (this.showToast)
        {
            AppState localAppState = AppState.instance;
            Context localContext = localAppState.appContext;
            if (localContext != null)
            {
                String str = localContext.getResources().getString(AppResources.pauseMessage);
                if (str.length() > 0) {
                    Toast.makeText(this, str, Toast.LENGTH_LONG).show();
                }
            }
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume(); // Always call the superclass method first
        AppState appState = AppState.instance;
        // Checks expiry immediately on return. A session that ran out while the app was in the
        // background is cancelled at once instead of waiting for the next timer tick.
        checkExpiry(this, appState.getSession());
    }

    @Override
    public void onTrimMemory(int level) {
        // Drops every cached logo whatever the trim level; logos are fetched again the next time a
        // screen renders.
        bitmapCache.clear();
        super.onTrimMemory(level);
    }

    /**
     * Builds the whole screen in a fixed order. It sets the content view, then looks up views
     * inside it, removes views the data does not need, adds answer widgets for the mode, and wires
     * the buttons. Only after that does it start the expiry timer. Any exception stops the build
     * and is reported as a runtimeError; the timer then never starts for this call.
     */
    public void renderChallenge(final AppCompatActivity $activity, Context context, OnClickListener listener) {

        try {
            AppState $s = AppState.instance;
            final TransportClient $m = $s.getSession();

            ChallengeMode $pt = ChallengeHandler.getChallengeType();
            // HTML challenges build nothing here: no layout is set and no expiry timer starts.
            if ($pt == ChallengeMode.HTML)
                return;

            // Falls back to a default customization object when none was supplied, so the styling
            // calls below have a source.
            if ($s.eventListener == null) {
                $s.eventListener = new ChallengeField();
            }
            ChallengeField $cp = $s.eventListener;
            ChallengeInfo $ix = $cp.getInfo();

            // Create the toolbar view
            $activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
            // The layout must be set before any findViewById below; otherwise those lookups return
            // null.
            $activity.setContentView(Layouts.challenge);
            Window $w = $activity.getWindow();
            ChallengeHelper.styleToolbar($w, $activity.getIntent());
            bindCancelButton($activity);

            // Style the background, if one is available
            String bcolor = $cp.getBackgroundColor();
            if (bcolor != null) {
                // Only a color that parses to a non-null value is applied; otherwise the layout's
                // background is kept.
                Integer bc = ChallengeHelper.parseColor(bcolor);
                if (bc != null)
                    $activity.findViewById(Ids.contentRoot).setBackgroundColor(bc);
            }

            // First logo to be displayed (if provided)
            String ologo = $m.getLocalAddress();
            ImageView oimg = $activity.findViewById(Ids.primaryLogo);
            // An empty address skips loading and leaves the image view as the layout defines it.
            if (ologo.length() > 0) {
                BitmapLoadTask task = new BitmapLoadTask(oimg, bitmapCache);
                task.execute(ologo);
            }

            // Second logo to be displayed (if provided)
            String tlogo = $m.getHostAddress();
            ImageView timg = $activity.findViewById(Ids.secondaryLogo);
            if (tlogo.length() > 0) {
                BitmapLoadTask task = new BitmapLoadTask(timg, bitmapCache);
                task.execute(tlogo);
            }

            // Provide header information
            LinearLayout hview = $activity.findViewById(Ids.challengeLayout);
            TextView htext = hview.findViewById(Ids.headerText);
            String header = "";
            // Each text read from the core falls back to an empty string when the session has no
            // core.
            if (null != $m.core) {
                header = $m.core.details.infoHeader.text();
            }
            htext.setText(header);
            ChallengeHelper.styleTextView(htext,
                    ChallengeHelper.getStringOrDefault($ix, INFO_HEADER),
                    $ix.getColor(INFO_HEADER),
                    ChallengeHelper.getHeader($ix, INFO_HEADER),
                    ChallengeHelper.resolveAttribute2($ix, INFO_HEADER),
                    $ix.getTextSize(),
                    $ix.getPadding(INFO_HEADER));

            // Provide challenge information
            LinearLayout iview = $activity.findViewById(Ids.infoLayout);
            TextView itext = iview.findViewById(Ids.infoText);
            String infoText = "";
            if (null != $m.core) {
                infoText = $m.core.details.infoText.text();
            }
            itext.setText(expandNewlines(infoText));
            ChallengeHelper.styleTextViewFromConfig($ix, itext, INFO_TEXT);

            // Determine if we have an image or not
            boolean flag = false;
            if (null != $m.core) {
                // Only the exact value "Y" keeps the info image; any other value, including "y" or
                // an empty string, removes the image view.
                flag = $m.core.details.infoImageFlag.text().equals("Y");
            }
            if (!flag) {
                ImageView iimg = $activity.findViewById(Ids.infoImage);
                iview.removeView(iimg);
            }

            // Show the challenge entry label
            TextView lview = hview.findViewById(Ids.labelText);
            String label = "";
            if (null != $m.core) {
                label = $m.core.details.infoLabel.text();
            }
            // A null or empty label removes the label view from the header layout entirely, not
            // just hides it.
            if ((label == null) || (label.length() == 0)) {
                hview.removeView(lview);
            } else {
                lview.setText(label.replace("\\n", lineSeparator));
                ChallengeHelper.styleTextViewFromConfig($ix, lview, INFO_LABEL);
            }

            // Setup answer processing, based on what kind of field we're dealing
            // with
            RadioGroup rg = null;
            LinearLayout aview = $activity.findViewById(Ids.answerLayout);

            // Text mode adds one single-line field that fills the width, with 20 px of left
            // padding and the other paddings unchanged.
            if ($pt == ChallengeMode.TEXT) {
                EditText ed = new EditText(context);
                ed.setText("");
                ed.setMaxLines(1);
                ed.setSingleLine();
                ed.setPadding(20, ed.getPaddingTop(), ed.getPaddingRight(), ed.getPaddingBottom());
                ed.setBackground(ContextCompat.getDrawable(context, Drawables.textBoxBackground));
                ed.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                ChallengeHelper.styleEditText($cp.getEditTextStyle(), ed);
                aview.addView(ed);
            } else if ($pt == ChallengeMode.SINGLE_SELECT) {
                // The activity passed in must implement the single-select listener. Otherwise the
                // cast throws, and the catch at the end reports it as a runtime error.
                ClientSingleSelectorChallengeListener lis = (ClientSingleSelectorChallengeListener) $activity;
                lis.Q((null == $m.core)? null : $m.core.getSelections());
                String[] vals = lis.S();
                // A null array of option texts stops rendering with an exception, which becomes a
                // runtimeError callback.
                if (vals == null) {
                    throw new RuntimeException(ChallengeHelper.packInts(0, 55, 16));
                }
                rg = new RadioGroup(context);
                rg.setLayoutParams(wrapParams);
                String bg = $ix.getColor(SELECTION_LIST);
                Integer bc = ChallengeHelper.parseColor(bg);
                if (bc != null) {
                    aview.setBackgroundColor(bc);
                }
                for (int ii = 0; ii < vals.length; ii++) {
                    String val = vals[ii];
                    RadioButton item = new RadioButton(context);
                    item.setLayoutParams(wrapParams);
                    item.setText(val);
                    // Ids run from idBase, so three options get 5000, 5001 and 5002, and the
                    // option at index ii has id idBase + ii.
                    item.setId(idBase + ii);
                    ChallengeHelper.styleTextViewFromConfig($ix, item, SELECTION_LIST);
                    rg.addView(item);
                }
                aview.addView(rg);
            } else if ($pt == ChallengeMode.MULTI_SELECT) {
                ClientMultiSelectChallengeListener mlis = (ClientMultiSelectChallengeListener) $activity;
                mlis.Q((null == $m.core) ? null : $m.core.getSelections());
                String[] vals = mlis.S();
                if (vals == null) {
                    throw new RuntimeException(ChallengeHelper.packInts(55, 55, 95));
                }
                // Checkboxes go straight into the answer layout with no group and no ids; the
                // selection background is applied after they are added.
                CheckBox[] cboxes = new CheckBox[vals.length];
                for (int ii = 0; ii < vals.length; ii++) {
                    cboxes[ii] = new CheckBox(context);
                    cboxes[ii].setLayoutParams(wrapParams);
                    cboxes[ii].setText(vals[ii]);
                    ChallengeHelper.styleTextViewFromConfig($ix, cboxes[ii], SELECTION_LIST);
                    aview.addView(cboxes[ii]);
                }
                String bg = $ix.getColor(BackgroundType.SELECTION_LIST);
                Integer bc = ChallengeHelper.parseColor(bg);
                if (bc != null) {
                    aview.setBackgroundColor(bc);
                }

            } else if ($pt == ChallengeMode.OOB) {
                ClientOutOfBandChallengeListener lis = (ClientOutOfBandChallengeListener) $activity;
                // When lis.Q() returns true and the session's fingerprint string is non-empty,
                // that string replaces the info text and the info image is dropped.
                if (lis.Q()) {
                    String fp = $m.getFingerprint();
                    if (fp.length() > 0) {
                        itext.setText(expandNewlines(fp));
                        // The image may already have been removed by the image flag check above,
                        // so it is looked up first.
                        if (iview.findViewById(Ids.infoImage) != null)
                            iview.removeView((ImageView) $activity.findViewById(Ids.infoImage));
                    }
                }
            }

            // Set up the submission button -- providing any customization and
            // setting the submit action to fire it off. Actions for the OOB type are
            // more specific, so customize them here.
            Button sumb = hview.findViewById(Ids.submitButton);
            // Out-of-band mode labels and styles the button with the continue role; every other
            // mode uses the submit role. In both cases the caller's listener handles the click.
            if ($pt == ChallengeMode.OOB) {
                String mesg = "";
                if (null != $m.core) {
                    mesg =$m.core.details.continueLabel.text();
                }
                sumb.setText(mesg);
                ButtonConfig cfg = $cp.getButtonConfig(ChallengeField.ActionRole.CONTINUE);
                ChallengeHelper.styleButton(cfg, sumb);
            } else {
                String mesg = "";
                if (null != $m.core) {
                    mesg = $m.core.details.submitLabel.text();
                }
                sumb.setText(mesg);
                ButtonConfig cfg = $cp.getButtonConfig(ChallengeField.ActionRole.SUBMIT);
                ChallengeHelper.styleButton(cfg, sumb);
            }
            sumb.setOnClickListener(listener);

            // Handle any text resend options
            Button resendButton = (Button) hview.findViewById(Ids.resendButton);
            String resendText = "";
            if (null != $m.core) {
                resendText = $m.core.details.resendLabel.text();
            }
            // The resend button is kept only in text mode with a non-empty label; otherwise it is
            // removed from the button row.
            if ($pt != ChallengeMode.TEXT || resendText.length() <= 0) {
                LinearLayout actionLayout = (LinearLayout) $activity.findViewById(Ids.buttonLayout);
                actionLayout.removeView(resendButton);
            } else {
                resendButton.setText(resendText);

                // Find size of device in pixels
                Display display = this.getWindowManager().getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);

                // Determine landscape view or not
                boolean isLandscapeView = size.x > size.y;

                // Adjust button margins based on view,
                // to stay on one line
                if (isLandscapeView) {
                    ((ViewGroup.MarginLayoutParams) resendButton.getLayoutParams()).leftMargin += 20;
                    ((ViewGroup.MarginLayoutParams) sumb.getLayoutParams()).rightMargin += 20;
                }
            }
            // Resend sends no answer and is flagged as a retry; see submitAnswerAsync.
            resendButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    ChallengeActivity.this.retryChallenge($activity);
                }
            });
            ButtonConfig bcon =
                    $cp.getButtonConfig(ChallengeField.ActionRole.RESEND);
            ChallengeHelper.styleButton(bcon, resendButton);

            // Handle the whitelisting option
            CheckBox cview = hview.findViewById(Ids.whitelistCheck);
            String auth = $m.getAuthUser();
            // An empty string removes the whitelist checkbox. Otherwise its check state is passed
            // to the core each time it changes.
            if (auth.length() <= 0) {
                hview.removeView(cview);
            } else {
                cview.setText(auth);
                cview.setOnCheckedChangeListener(
                        new OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton cb, boolean isChecked) {
                                try {
                                    if (null != $m.core) {
                                        $m.core.setWhitelisted(isChecked);
                                    }
                                } catch (ChallengeException2 ce) {
                                    ce.printStackTrace();
                                }
                            }
                        }
                );
                ChallengeHelper.styleTextViewFromConfig($ix, cview, WHITELIST);
            }

            // Handle "tell me more" options
            LinearLayout tview = $activity.findViewById(Ids.moreInfoLayout);
            final TextView waview = tview.findViewById(Ids.whyInfoLabel),
                    watxt = tview.findViewById(Ids.whyInfoText),
                    tmview = tview.findViewById(Ids.expandableInfoLabel),
                    tmtxt = tview.findViewById(Ids.expandableInfoText);

            // Setup images for minus and plus
            final int drawableSide = $cp.getDrawableSide();
            final Drawable minus = context.getResources().getDrawable(Drawables.collapsedIcon),
                    plus = context.getResources().getDrawable(Drawables.expandedIcon);
            // 30 by 30 is used when an icon is not a bitmap drawable and has no bitmap size to
            // read. Bounds must be set before the icons go to setCompoundDrawables, or they draw
            // with zero size.
            int wmin = 30, hmin = 30, wplu = 30, hplu = 30;
            if (minus instanceof android.graphics.drawable.BitmapDrawable) {
                Bitmap btmp = ((BitmapDrawable) minus).getBitmap();
                wmin = btmp.getWidth();
                hmin = btmp.getHeight();
            }
            if (plus instanceof android.graphics.drawable.BitmapDrawable) {
                Bitmap btmp = ((BitmapDrawable) plus).getBitmap();
                wplu = btmp.getWidth();
                hplu = btmp.getHeight();
            }
            minus.setBounds(0, 0, wmin, hmin);
            plus.setBounds(0, 0, wplu, hplu);

            // If present, set wa text and initialize it to be collapsed
            String ws = $m.getServerBanner();
            // The section starts collapsed: the minus icon shows and the text is GONE. A click
            // swaps between VISIBLE with the plus icon and GONE with the minus icon. A view that
            // is INVISIBLE is left as it is.
            if (ws.length() > 0) {
                setDrawableAt(waview, minus, drawableSide);
                waview.setText(ws);
                waview.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int curvis = watxt.getVisibility();
                        if (curvis == TextView.VISIBLE) {
                            applyDrawableTo(ChallengeActivity.this, waview, minus, drawableSide);
                            watxt.setVisibility(TextView.GONE);
                        } else if (watxt.getVisibility() == TextView.GONE) {
                            applyDrawableTo(ChallengeActivity.this, waview, plus, drawableSide);
                            watxt.setVisibility(TextView.VISIBLE);
                        }
                    }
                });
                String wstext = "";
                if (null != $m.core) {
                    wstext = $m.core.details.whyInfoText.text();
                }
                watxt.setText(expandNewlines(wstext));
                watxt.setVisibility(TextView.GONE);
            } else {
                // Without a banner, both the toggle and its text are removed.
                tview.removeView(waview);
                tview.removeView(watxt);
            }

            // If present, set the toggle to display the expandable info text that
            // may have been provided
            String hname = $m.getHostLabel();
            // Same collapse and expand behaviour as the section above, for the expandable info
            // text.
            if (hname.length() > 0) {
                setDrawableAt(tmview, minus, drawableSide);
                tmview.setText(hname);
                tmview.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int curvis = tmtxt.getVisibility();
                        if (curvis == TextView.VISIBLE) {
                            applyDrawableTo(ChallengeActivity.this, tmview, minus, drawableSide);
                            tmtxt.setVisibility(TextView.GONE);
                        } else if (tmtxt.getVisibility() == TextView.GONE) {
                            applyDrawableTo(ChallengeActivity.this, tmview, plus, drawableSide);
                            tmtxt.setVisibility(TextView.VISIBLE);
                        }
                    }
                });
                String extext = "";
                if (null != $m.core) {
                    extext = $m.core.details.expandableInfoText.text();
                }
                tmtxt.setText(expandNewlines(extext));
                tmtxt.setVisibility(TextView.GONE);
                // Vertical centering and the 20 px icon padding are applied to both toggles only
                // in this branch, that is only when the expandable label is present.
                waview.setGravity(Gravity.CENTER_VERTICAL);
                tmview.setGravity(Gravity.CENTER_VERTICAL);
                waview.setCompoundDrawablePadding(20);
                tmview.setCompoundDrawablePadding(20);
            } else {
                tview.removeView(tmview);
                tview.removeView(tmtxt);
            }

            // configure text elements
            ChallengeHelper.styleTextViewFromConfig($ix, waview, WHY_INFO);
            ChallengeHelper.styleTextViewFromConfig($ix, watxt, WHY_INFO_TEXT);
            ChallengeHelper.styleTextViewFromConfig($ix, tmview, EXPANDABLE_INFO);
            ChallengeHelper.styleTextViewFromConfig($ix, tmtxt, EXPANDABLE_INFO_TEXT);

            // keep the soft keyboard hidden initially
            $activity.getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

            // Now that all setup is complete, start the timer that cancels
            // the challenge once it has expired
            scheduleExpiryCheck($activity, $m);
        } catch (Exception paramContext) {
            // Covers any failure while building, including a wrong listener type or missing option
            // lists. The error message is built from a fixed string and the formatted exception.
            CallbackDelegate runtime = AppState.instance.getRuntime();
            runtime.runtimeError(new ChallengeError(ChallengeHelper.packInts(110, 4, 24), ChallengeHelper.formatException(paramContext)));
        }
    }

    public void retryChallenge(AppCompatActivity paramAppCompatActivity)
    {
        // A retry has no answer; submitAnswerAsync handles it through the session instead of the
        // core.
        submitAnswerAsync(null, paramAppCompatActivity, true);
    }

    public void submitAnswer(String paramString, AppCompatActivity paramAppCompatActivity)
    {
        submitAnswerAsync(paramString, paramAppCompatActivity, false);
    }

    /**
     * Shared path for submit and resend. On the UI thread it suppresses the pause toast, disables
     * the buttons against repeat taps and shows the wait dialog. A worker thread then prepares the
     * session, sends, and either reports completion or opens the next challenge screen.
     */
    public void submitAnswerAsync(final String answer, final AppCompatActivity activity, final boolean isRetry)
    {
        final TransportClient session = AppState.instance.getSession();
        showToast = false;
        disableButtons(activity);
        showWaitDialog(activity);
        EventTracker.track(4);
        EventTracker.track(1);
        new Thread()
        {
            public void run()
            {
                try {
                    final ChallengeMode pt = ChallengeHandler.getChallengeType();
                    // Preparation depends on mode and flag. Out-of-band marks the session active,
                    // a retry reads a session setting, and otherwise the answer is stored on the
                    // core.
                    boolean isOob = ChallengeMode.OOB == pt;
                    try {
                        if (isOob) {
                            session.setActive(true);
                        } else if (isRetry) {
                            session.getSetting(ChallengeHelper.packInts(114, 21, 119));
                        } else {
                            ChallengeCore core = session.core;
                            if (core != null) {
                                core.setAnswer(answer);
                            }
                        }
                    } catch (ChallengeException2 exception) {
                        // A preparation failure is reported and the wait dialog dismissed, but the
                        // activity is not finished here.
                        AppState.instance.reportRuntimeError(exception);
                        ChallengeActivity.postEmptyMessage(ChallengeActivity.this);
                        return;
                    }
                    // The finally block runs whether the send succeeds, fails or throws. A retry
                    // reads a second setting, ignoring any error, and the session is marked
                    // inactive in every case.
                    try {
                        // On failure submitChallenge has already reported the error and dismissed
                        // the dialog, so the screen only closes.
                        if (!ChallengeActivity.submitChallenge(handler)) {
                            activity.finish();
                            return;
                        }
                    } finally {
                        if (isRetry) {
                            try {
                                session.getSetting(ChallengeHelper.packInts(135, 20, 85));
                            } catch (Exception ex) {
                            }
                        }
                        session.setActive(false);
                    }
                    ChallengeActivity.postEmptyMessage(ChallengeActivity.this);
                    // With no core the flow is treated as inline, so completion is reported with
                    // an empty message.
                    boolean isInline = true;
                    if (null != session.core) {
                        isInline = session.core.details.isInline;
                    }
                    // Inline means the flow ends here with a completed event carrying the
                    // transaction id and completion message. Otherwise a new challenge activity is
                    // started for the next step.
                    if (isInline) {
                        String transactionId = session.getCipherName();
                        String mesg = "";
                        if (null != session.core) {
                            mesg = session.core.details.completionMessage.text();
                        }
                        reportCompleted(transactionId, mesg);
                    } else {
                        Intent intent = ChallengeHelper.createChallengeIntent(activity);
                        activity.startActivity(intent);
                    }
                    // The activity is finished in both branches, so no step stays in the back stack.
                    activity.finish();
                }
                catch (Exception ex)
                {
                    // Any unexpected error in the worker is reported as a runtime error with a
                    // fixed message and the formatted exception.
                    AppState.instance.getRuntime().runtimeError(new ChallengeError(ChallengeHelper.packInts(155, 4, 53), ChallengeHelper.formatException(ex)));
                }
            }
        }
                .start();
    }

    /**
     * Reports challenge completion to the runtime callback
     */
    public void reportCompleted(String transactionId, String completionIndicator) {
        CallbackDelegate runtime = AppState.instance.getRuntime();
        runtime.completed(new ChallengeCompletedEvent(transactionId, completionIndicator));
    }

    public void bindCancelButton(final AppCompatActivity activity) {
        View button = SDKToolbarLayout.getCancelButton();
        // The toolbar cancel button runs the same cancel flow as the back key.
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ChallengeActivity.this.verifyChallenge(activity);
            }
        });
    }

    /**
     * Set by showWaitDialog and cleared on the handler's thread. checkExpiry reads it to avoid
     * expiring while a request is in flight.
     */
    public WaitDialog waitDialog;

    public final void showWaitDialog(AppCompatActivity activity)
    {
        // The new dialog replaces any earlier reference. It is stored before show so a dismiss
        // message can find it at once.
        WaitDialog dialog = new WaitDialog(activity);
        dialog.setStyle(1);
        waitDialog = dialog;
        dialog.show();
    }

    public void disableButtons(AppCompatActivity activity) {
        LinearLayout hview = activity.findViewById(Ids.challengeLayout);
        // The layout is missing when rendering returned early, for example in HTML mode, so there
        // may be nothing to disable.
        if (hview == null)
            return;
        Button vbutton = hview.findViewById(Ids.submitButton);
        if (vbutton != null) {
            vbutton.setEnabled(false);
            vbutton.setClickable(false);
        }
        // The resend button exists only in text mode, so other modes skip it; the null check
        // covers a removed button.
        if (ChallengeMode.TEXT == ChallengeHandler.getChallengeType()) {
            Button rbutton = hview.findViewById(Ids.resendButton);
            if (rbutton != null) {
                rbutton.setEnabled(false);
                rbutton.setClickable(false);
            }
        }
    }

    /**
     * Starts at most one timer per instance. The first check runs after the session's remaining
     * seconds, with a negative value treated as zero, and later checks run every second. For
     * example, 300 seconds left gives a first check at 300 s, then one each second until
     * checkExpiry cancels the timer. The task runs on the Timer thread, which is why checkExpiry
     * moves its work to the UI thread.
     */
    public void scheduleExpiryCheck(final AppCompatActivity activity, final TransportClient session) {
        if (refreshTimer == null) {
            refreshTimer = new Timer();
            refreshTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    ChallengeActivity.checkExpiryFor(ChallengeActivity.this, activity, session);
                }
            }, Math.max(0L, 1000L * session.getTimeoutSeconds()), 1000L);
        }
    }
}
