package com.veltavo.health.views;

import android.content.Context;
import android.preference.EditTextPreference;
import android.util.AttributeSet;

/**
 * Keeps EditTextPreference's stored value and summary display but never opens the edit dialog when
 * tapped.
 */
public class TextViewPreference extends EditTextPreference {

    public TextViewPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /* does nothing, so clicking the preference never opens the edit dialog */
    @Override
    protected void onClick() {
    }
}
