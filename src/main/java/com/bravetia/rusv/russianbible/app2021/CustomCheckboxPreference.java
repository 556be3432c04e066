/*
 * A checkbox preference that lets its title wrap over several lines; the four constructors forward
 * to the matching superclass constructors.
 */
package com.bravetia.rusv.russianbible.app2021;

import android.content.Context;
import android.support.v7.preference.CheckBoxPreference;
import android.support.v7.preference.PreferenceViewHolder;
import android.util.AttributeSet;
import android.widget.TextView;

public class CustomCheckboxPreference extends CheckBoxPreference {
    public CustomCheckboxPreference(Context context) {
        super(context);
    }

    public CustomCheckboxPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomCheckboxPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CustomCheckboxPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * After the normal binding, finds the standard title view and turns off single-line mode so
     * long titles wrap. A layout without that title view is left as is.
     */
    @Override
    public final void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        final TextView textView = (TextView) holder.findViewById(android.R.id.title);
        if(textView != null) {
            textView.setSingleLine(false);
        }
    }
}
