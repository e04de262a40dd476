package android.app;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListView;

import com.syteza.internal.R;
import com.android.internal.app.DialogController;

/**
 * Dialog that hands its content, buttons and orientation watching to mController. Subclasses may
 * replace mController in their constructors, and it must be in place before onCreate runs.
 */
public class BaseDialog extends Dialog {

    private static final boolean DEBUG = false;
    private static final String TAG = BaseDialog.class.getSimpleName();

    protected DialogController mController;

    /**
     * The field initializer runs after Dialog's constructor returns, so getWindow() already
     * returns the window the superclass created. It is the same window given to the controller.
     */
    protected Window mWindow = getWindow();

    protected BaseDialog(Context context) {
        this(context, /* themeResId called in subclass */0);
    }

    protected BaseDialog(Context context, int themeResId) {
        this(context, themeResId, R.attr.messageDialogTheme, R.style.Theme_Xui_MessageDialog, true);
    }

    /**
     * When createThemeContextWrapper is false, theme 0 goes to Dialog and attr and defaultTheme
     * are not used.
     */
    BaseDialog(Context context, int themeResId, int attr, int defaultTheme, boolean createThemeContextWrapper) {
        super(context, createThemeContextWrapper ? resolveDialogTheme(context, themeResId, attr, defaultTheme) : 0);
        mWindow.alwaysReadCloseOnTouchAttr();
        mController = new DialogController(getContext(), this, getWindow());
    }

    /**
     * Order of resolution: an explicit resource ID, then the theme attribute attr, then
     * defaultResId. Example: resId 0 with attr not set in the theme returns defaultResId.
     */
    static int resolveDialogTheme(Context context, int resId, int attr, int defaultResId) {
        RuntimeException re = new RuntimeException("here");
        re.fillInStackTrace();
        Log.d(TAG, "resolveDialogTheme:call stack is ", re);
        // Values at or above 0x01000000 have a nonzero package byte and are taken as resource IDs
        // as they are. Anything smaller, including 0, goes to the attribute lookup.
        if (resId >= 0x1000000) { // start of real resource IDs.
            return resId;
        } else {
            TypedValue outValue = new TypedValue();
            context.getTheme().resolveAttribute(attr, outValue, true);
            // A resourceId of 0 means the attribute did not resolve to a resource.
            if (outValue.resourceId == 0) {
                return defaultResId;
            }
            return outValue.resourceId;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        mController.installContent();
        mController.prepareWatchOrientation();
    }

    @Override
    public void show() {
        // Watching starts only after super.show(), and onStop ends it after super.onStop(), so the
        // two calls pair on each show/stop cycle.
        super.show();
        //Starts watching screen orientation changes.
        mController.watchScreenOrientation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        //Stops watching screen orientation changes.
        mController.stopWatchScreenOrientation();
    }


    /**
     * Limits the window height to the maximum height allowed by the
     * controller once the dialog gains focus.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // A maxHeight of 0 or less means no limit. The height only ever shrinks. Example: decor
        // height 1200 with maxHeight 900 sets lp.height to 900, while a decor of 800 is left
        // alone.
        int maxHeight = mController.getAllowedMaxHeight();
        if (hasFocus & maxHeight > 0) {
            View decorView = mWindow.getDecorView();
            if (decorView != null) {
                int height = decorView.getHeight();
                if (height > maxHeight) {
                    WindowManager.LayoutParams lp = mWindow.getAttributes();
                    lp.height = maxHeight;
                    mWindow.setAttributes(lp);
                }
            }
        }
    }

    /**
     * @param whichButton The button id to identify the specific button to<br>
     *                    find.<br>
     *                    Must be one of the following:<br>
     *                    {@link DialogInterface#BUTTON_POSITIVE}<br>
     *                    {@link DialogInterface#BUTTON_NEGATIVE}<br>
     *                    {@link DialogInterface#BUTTON_NEUTRAL}<br>
     * @return The button from the dialog specified by the #whichButton
     * constant param
     */
    public Button getButton(int whichButton) {
        return mController.getButton(whichButton);
    }

    /**
     * Sets a message to be sent when the specified button is pressed.
     *
     * @param whichButton The button to set the click listener on.<br/>
     *                    Must be one of the following:<br
     *                    <p/>
     *                    {@link DialogInterface#BUTTON_POSITIVE}<br/>
     *                    {@link DialogInterface#BUTTON_NEGATIVE}<br/>
     *                    {@link DialogInterface#BUTTON_NEUTRAL}<br/>
     * @param text        The text for the button.
     * @param msg         The {@link Message} to be sent when clicked.
     */
    public void setButton(int whichButton, CharSequence text, Message msg) {
        mController.setButton(whichButton, text, null, msg);
    }

    /**
     * Sets a listener to be invoked when the specified button is pressed.
     *
     * @param whichButton The button to set the click listener on.<br/>
     *                    Must be one of the following:<br
     *                    <p/>
     *                    {@link DialogInterface#BUTTON_POSITIVE}<br/>
     *                    {@link DialogInterface#BUTTON_NEGATIVE}<br/>
     *                    {@link DialogInterface#BUTTON_NEUTRAL}<br/>
     * @param text        The text for the button.
     * @param listener    The {@link DialogInterface.OnClickListener} object
     *                    that will be triggered.
     */
    public void setButton(int whichButton, CharSequence text, DialogInterface.OnClickListener listener) {
        mController.setButton(whichButton, text, listener, null);
    }

    /**
     * To make buttons vertically aligned within dialog window.
     *
     * @param verticalAligned <i>true</i> to make buttons vertical-aligned, otherwise
     *                        buttons will be horizontally aligned.
     */
    public void setButtonsVerticalAligned(boolean verticalAligned) {
        mController.setVerticalAlignedButtons(verticalAligned);
    }

    @Override
    public void setTitle(CharSequence title) {
        // Updates both the window title and the controller's title view.
        super.setTitle(title);
        mController.setTitle(title);
    }

    /**
     * Sets the message text shown by the dialog.
     *
     * @param message The text you want to show as the message.
     */
    public void setMessage(CharSequence message) {
        mController.setMessage(message);
    }

    public void setView(View view) {
        mController.setView(view);
    }

    public ListView getListView() {

        return mController.getListView();
    }
}
