/*
 * Builds three kinds of dialog. The confirm dialog is an instance of this subclass. Its buttons
 * are created with no listener, and onCreate then gives them view click listeners that replace
 * AlertDialog's own handling, which is what stops a press from closing it. The choice and progress
 * dialogs are plain AlertDialog and Dialog objects, built and shown at once, and
 * DialogButtonListener reports their presses and cancels.
 */
package ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * The app's dialogs. A confirm dialog's buttons do not close it by themselves: each listener
 * dismisses it when it should (the update dialog stays open while it shows the download).
 */
public class DialogHelper extends AlertDialog {

    /** Callbacks of a choice dialog or a progress dialog. */
    public interface DialogButtonListener {
        /** index: position of the pressed button in the buttons array. */
        void onButtonClick(Dialog dialog, int index, Object data);

        /** The dialog was closed without a button (Back, a touch outside). */
        void onCancel(Dialog dialog, Object data);
    }

    /**
     * Holds the positive, negative and neutral slots in that order; the builder's texts and
     * listeners arrays and the listeners field use the same order.
     */
    private static final int[] WHICH = {BUTTON_POSITIVE, BUTTON_NEGATIVE, BUTTON_NEUTRAL};

    /**
     * Filled by the builder before create(); onCreate reads each slot once.
     */
    private final DialogInterface.OnClickListener[] listeners = new DialogInterface.OnClickListener[3];

    /**
     * Private, so instances come only from the confirm builders.
     */
    private DialogHelper(Context context) {
        super(context);
    }

    /**
     * Cancelable and closable by an outside touch, with no neutral button.
     */
    public static DialogHelper showConfirmDialog(Context context, String title, String message, View view,
                                                 String positiveText, DialogInterface.OnClickListener positiveListener,
                                                 String negativeText, DialogInterface.OnClickListener negativeListener) {
        return showConfirmDialog(context, title, message, view, positiveText, positiveListener,
                negativeText, negativeListener, null, null, true, true);
    }

    public static DialogHelper showConfirmDialog(Context context, String title, String message, View view,
                                                 String positiveText, DialogInterface.OnClickListener positiveListener,
                                                 String negativeText, DialogInterface.OnClickListener negativeListener,
                                                 boolean cancelable, boolean canceledOnTouchOutside) {
        return showConfirmDialog(context, title, message, view, positiveText, positiveListener,
                negativeText, negativeListener, null, null, cancelable, canceledOnTouchOutside);
    }

    /**
     * Builds the dialog without showing it; the caller calls show(). Null texts leave out the
     * title, message or button. The buttons exist before show(), see getPositiveButton().
     */
    public static DialogHelper showConfirmDialog(Context context, String title, String message, View view,
                                                 String positiveText, DialogInterface.OnClickListener positiveListener,
                                                 String negativeText, DialogInterface.OnClickListener negativeListener,
                                                 String neutralText, DialogInterface.OnClickListener neutralListener,
                                                 boolean cancelable, boolean canceledOnTouchOutside) {
        DialogHelper dialog = new DialogHelper(context);
        if (title != null) dialog.setTitle(title);
        if (message != null) dialog.setMessage(message);
        if (view != null) dialog.setView(view);
        String[] texts = {positiveText, negativeText, neutralText};
        DialogInterface.OnClickListener[] listeners = {positiveListener, negativeListener, neutralListener};
        for (int i = 0; i < 3; i++) {
            if (texts[i] != null) {
                // A null listener still makes AlertDialog create the button; the real listener is
                // kept in the field and attached in onCreate.
                dialog.setButton(WHICH[i], texts[i], (DialogInterface.OnClickListener) null);
                dialog.listeners[i] = listeners[i];
            }
        }
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        // create() runs onCreate now, so the buttons exist before show(). It must follow the loop,
        // because onCreate copies each listener slot into its click handler at this moment.
        dialog.create();
        return dialog;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        for (int i = 0; i < 3; i++) {
            // Copied to final locals because the click handler captures them.
            final int which = WHICH[i];
            final DialogInterface.OnClickListener listener = listeners[i];
            Button button = getButton(which);
            // Null for a slot that got no text, since the builder never created that button.
            if (button == null) continue;
            // Setting the view's own OnClickListener replaces the handler AlertDialog installed,
            // which would call the listener and then dismiss; here the listener alone decides.
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onClick(DialogHelper.this, which);
                    } else {
                        dismiss();
                    }
                }
            });
        }
    }

    /**
     * Non-null once a builder has run, because it called create(); null if no positive text was
     * given.
     */
    public Button getPositiveButton() {
        return getButton(BUTTON_POSITIVE);
    }

    /**
     * Shows a message with one button per entry of buttons (index 0 on the left) and reports
     * the pressed index; a button closes the dialog.
     */
    public static Dialog showConfirmDialog(Context context, String title, String message, String[] buttons,
                                           final DialogButtonListener listener, boolean cancelable,
                                           boolean canceledOnTouchOutside, final Object data) {
        // A plain AlertDialog: its buttons dismiss it after the listener runs, unlike the confirm
        // dialog above.
        final AlertDialog dialog = new AlertDialog.Builder(context).setTitle(title).setMessage(message).create();
        // Slot for each index: 0 negative, 1 positive, 2 neutral. Entries beyond three are
        // dropped, and fewer than three leave the other buttons out.
        int[] which = {BUTTON_NEGATIVE, BUTTON_POSITIVE, BUTTON_NEUTRAL};
        for (int i = 0; i < buttons.length && i < which.length; i++) {
            final int index = i;
            dialog.setButton(which[i], buttons[i], new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface d, int w) {
                    // Reports the index, not the AlertDialog button constant. listener must not be
                    // null here, as it is called without a check.
                    listener.onButtonClick(dialog, index, data);
                }
            });
        }
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        // Fires on Back, or on an outside touch when that is allowed, but not after a button
        // press, since a button dismisses rather than cancels.
        dialog.setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                listener.onCancel(dialog, data);
            }
        });
        // Already showing when returned; the caller keeps the Dialog only to dismiss or inspect
        // it.
        dialog.show();
        return dialog;
    }

    /** Shows a spinner with the message; cancelable lets Back close it (reported as onCancel). */
    public static Dialog createProgressDialog(Context context, String message, final DialogButtonListener listener,
                                              boolean cancelable, final Object data) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout layout = new LinearLayout(context);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        // 16 dp in pixels, truncated to an int: a density of 2.75 gives 44.
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);
        layout.addView(new ProgressBar(context));
        TextView text = new TextView(context);
        text.setText(message);
        text.setPadding(padding, 0, 0, 0);
        layout.addView(text);
        dialog.setContentView(layout);
        dialog.setCancelable(cancelable);
        // Always false, so only Back, and only when cancelable, closes it without code.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                // listener may be null here, unlike in the choice dialog.
                if (listener != null) listener.onCancel(dialog, data);
            }
        });
        // Shown before return; the caller must dismiss it when the work ends, since it has no
        // button.
        dialog.show();
        return dialog;
    }
}
