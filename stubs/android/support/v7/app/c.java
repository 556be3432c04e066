// Stand-in for the Android support library class android.support.v7.app.c (the obfuscated
// AlertDialog), handing on to the framework android.app.AlertDialog.
package android.support.v7.app;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

public class c extends android.app.AlertDialog {
    c(Context context) {
        super(context);
    }

    /** The obfuscated AlertDialog.Builder. */
    public static class a {
        private final Context context;
        private CharSequence title, message, positiveText, negativeText;
        private DialogInterface.OnClickListener positive, negative;
        private DialogInterface.OnCancelListener onCancel;
        private View view;

        public a(Context context) {
            this.context = context;
        }

        /** Unknown no-arg setter; does nothing. */
        public a a() {
            return this;
        }

        /** setTitle */
        public a a(CharSequence title) {
            this.title = title;
            return this;
        }

        /** setMessage */
        public a b(CharSequence message) {
            this.message = message;
            return this;
        }

        /** setView */
        public a a(View view) {
            this.view = view;
            return this;
        }

        /** setPositiveButton with the default label */
        public a a(DialogInterface.OnClickListener listener) {
            return a(context.getText(android.R.string.yes), listener);
        }

        /** setNegativeButton with the default label */
        public a b(DialogInterface.OnClickListener listener) {
            return b(context.getText(android.R.string.no), listener);
        }

        /** setPositiveButton */
        public a a(CharSequence text, DialogInterface.OnClickListener listener) {
            positiveText = text;
            positive = listener;
            return this;
        }

        /** setNegativeButton */
        public a b(CharSequence text, DialogInterface.OnClickListener listener) {
            negativeText = text;
            negative = listener;
            return this;
        }

        /** setOnCancelListener */
        public a a(DialogInterface.OnCancelListener listener) {
            onCancel = listener;
            return this;
        }

        /** create */
        public c b() {
            c dialog = new c(context);
            if (title != null) dialog.setTitle(title);
            if (message != null) dialog.setMessage(message);
            if (view != null) dialog.setView(view);
            if (positiveText != null) dialog.setButton(BUTTON_POSITIVE, positiveText, positive);
            if (negativeText != null) dialog.setButton(BUTTON_NEGATIVE, negativeText, negative);
            if (onCancel != null) dialog.setOnCancelListener(onCancel);
            return dialog;
        }
    }
}
