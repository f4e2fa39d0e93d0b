/*
 * A row with an integer slider. The value starts from the persisted int or the XML default, and it
 * is saved only when a drag ends and the change listener accepts it. Progress during a drag is
 * ignored, so in-between positions are never stored.
 */
package com.lanredor.browser.preferences;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;

import com.lanredor.browser.R;

/**
 * A row with a slider that stores an int (0 to 80) when the user lets go of it.
 */
public class BrowserSeekBarPreference extends Preference implements SeekBar.OnSeekBarChangeListener {

    private int value;

    public BrowserSeekBarPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutResource(R.layout.browser_seekbar_preference);
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        // The XML default is read as an int, falling back to 0 when the attribute holds none.
        return a.getInt(index, 0);
    }

    @Override
    protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
        // When restoring, the current field, 0 on a new row, is the fallback if nothing has been
        // persisted.
        value = restorePersistedValue ? getPersistedInt(value) : (Integer) defaultValue;
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        SeekBar seekBar = (SeekBar) view.findViewById(R.id.seekbar);
        seekBar.setProgress(value);
        // Each bind sets the slider from value and reattaches this listener.
        seekBar.setOnSeekBarChangeListener(this);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // When the listener returns false, value and storage stay unchanged, but the slider keeps
        // the rejected position until the row is bound again.
        if (callChangeListener(seekBar.getProgress())) {
            value = seekBar.getProgress();
            persistInt(value);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }
}
