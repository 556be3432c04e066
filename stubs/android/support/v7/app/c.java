// Stand-in for the Android support library class android.support.v7.app.c (the obfuscated
// AlertDialog), handing on to the AlertDialog stand-in.
package android.support.v7.app;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

public class c extends AlertDialog {
    c(Context context) {
        super(context);
    }

    /**
     * The obfuscated AlertDialog.Builder, handing on to AlertDialog.Builder. The setters that the
     * callers chain on to a c.a or a c return this a, so the chains keep the type.
     */
    public static class a extends AlertDialog.Builder {
        public a(Context context) {
            super(context);
        }

        @Override
        public a a() {
            super.a();
            return this;
        }

        @Override
        public a b(CharSequence message) {
            super.b(message);
            return this;
        }

        @Override
        public a a(View view) {
            super.a(view);
            return this;
        }

        @Override
        public a a(DialogInterface.OnClickListener listener) {
            super.a(listener);
            return this;
        }

        @Override
        public a b(DialogInterface.OnClickListener listener) {
            super.b(listener);
            return this;
        }

        @Override
        public a a(DialogInterface.OnCancelListener listener) {
            super.a(listener);
            return this;
        }

        @Override
        AlertDialog newDialog(Context context) {
            return new c(context);
        }

        /** create */
        @Override
        public c b() {
            return (c) super.b();
        }
    }
}
