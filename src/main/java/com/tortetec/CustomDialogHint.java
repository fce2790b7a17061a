/*
 * Builds a confirm/cancel dialog from string resource ids. The Builder collects a title, a message
 * and up to two buttons with their listeners, and create() inflates dialog_hint and wires each
 * button. A button whose listener was never set is hidden. A clicked button only calls its
 * listener with the dialog and DialogInterface.BUTTON_POSITIVE or BUTTON_NEGATIVE, so the dialog
 * stays open unless that listener dismisses it.
 */
package com.tortetec;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.tortetec.Rove.R;

/**
 * The app's question dialog: a title, a message and a confirm and a cancel button, built with
 * CustomDialogHint.Builder.
 */
public class CustomDialogHint extends Dialog {

    public CustomDialogHint(Context context) {
        super(context);
    }

    public static class Builder {
        private final Context context;
        /**
         * String resource ids, handed to setText and Button.setText in create().
         */
        private int title, message, positiveText, negativeText;
        private DialogInterface.OnClickListener positiveListener, negativeListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(int title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(int message) {
            this.message = message;
            return this;
        }

        public Builder setPositiveButton(int text, DialogInterface.OnClickListener listener) {
            positiveText = text;
            positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(int text, DialogInterface.OnClickListener listener) {
            negativeText = text;
            negativeListener = listener;
            return this;
        }

        public CustomDialogHint create() {
            final CustomDialogHint dialog = new CustomDialogHint(context);
            // requestWindowFeature must come before setContentView, because Android rejects window
            // features once content has been added.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_hint);
            ((TextView) dialog.findViewById(R.id.hint_dialog_title)).setText(title);
            ((TextView) dialog.findViewById(R.id.hint_dialog_message)).setText(message);
            button(dialog, R.id.hint_dialog_positive, positiveText, positiveListener, DialogInterface.BUTTON_POSITIVE);
            button(dialog, R.id.hint_dialog_negative, negativeText, negativeListener, DialogInterface.BUTTON_NEGATIVE);
            return dialog;
        }

        /**
         * which is passed through to the listener so that one listener can serve both buttons and
         * still tell them apart.
         */
        private void button(final CustomDialogHint dialog, int id, int text, final DialogInterface.OnClickListener listener, final int which) {
            Button button = (Button) dialog.findViewById(id);
            // The check is on the listener, not the text, so a button given text but no listener
            // is hidden too.
            if (listener == null) {
                button.setVisibility(View.GONE);
                return;
            }
            button.setText(text);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onClick(dialog, which);
                }
            });
        }
    }
}
