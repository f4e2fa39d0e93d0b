/*
 * A Switch with only the constructor that layout inflation uses. It adds no behaviour of its own.
 */
package com.lanredor.browser.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Switch;

/**
 * The on/off switch of the settings rows.
 */
public class BrowserSwitchButton extends Switch {

    public BrowserSwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
