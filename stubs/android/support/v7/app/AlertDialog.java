// Stand-in for the Android support library class android.support.v7.app.AlertDialog, handing on
// to the framework android.app.AlertDialog. The Builder's one-argument a/b (buttons with the
// default labels) and no-arg a() keep the obfuscated names the code calls; the rest are the real
// setters.
package android.support.v7.app;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

public class AlertDialog extends android.app.AlertDialog {
    AlertDialog(Context context) {
        super(context);
    }

    public static class Builder {
        private final Context context;
        private CharSequence title, message, positiveText, negativeText;
        private DialogInterface.OnClickListener positive, negative;
        private DialogInterface.OnCancelListener onCancel;
        private View view;

        public Builder(Context context) {
            this.context = context;
        }

        /** Called first by the track-info dialogs, which set all they need with the later calls. */
        public Builder a() {
            return this;
        }

        public Builder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        public Builder setView(View view) {
            this.view = view;
            return this;
        }

        /** setPositiveButton with the default label */
        public Builder a(DialogInterface.OnClickListener listener) {
            return setPositiveButton(context.getText(android.R.string.yes), listener);
        }

        /** setNegativeButton with the default label */
        public Builder b(DialogInterface.OnClickListener listener) {
            return setNegativeButton(context.getText(android.R.string.no), listener);
        }

        public Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
            positiveText = text;
            positive = listener;
            return this;
        }

        public Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
            negativeText = text;
            negative = listener;
            return this;
        }

        public Builder setOnCancelListener(DialogInterface.OnCancelListener listener) {
            onCancel = listener;
            return this;
        }

        public AlertDialog create() {
            AlertDialog dialog = new AlertDialog(context);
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
