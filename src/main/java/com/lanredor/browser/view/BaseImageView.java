/*
 * An ImageView with the constructors for code and for XML inflation, adding no behaviour of its
 * own.
 */
package com.lanredor.browser.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The base of the app's image views.
 */
public class BaseImageView extends ImageView {

    public BaseImageView(Context context) {
        super(context);
    }

    public BaseImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
