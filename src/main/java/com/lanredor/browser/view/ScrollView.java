/*
 * A ScrollView that can cap its height from a layout attribute. When the styled dimension is
 * positive, measuring passes an AT_MOST spec of that height instead of the parent's height spec.
 * The two XML constructors read the value; the code-only constructor leaves it at 0, which means
 * no cap.
 */
package com.lanredor.browser.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.lanredor.browser.R;

public class ScrollView extends android.widget.ScrollView {

	private int fixedHeight;

	private void readAttributes(Context context, AttributeSet attrs) {
		TypedArray styledAttrs = context.obtainStyledAttributes(attrs,
				R.styleable.ScrollView);
		// Index 0 is the first attribute of the ScrollView styleable. match_parent and
		// wrap_content come back as negative values, so they disable the cap.
		fixedHeight = styledAttrs.getLayoutDimension(
				0, fixedHeight);
		styledAttrs.recycle();
	}

	public ScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		readAttributes(context, attrs);
	}

	public ScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		readAttributes(context, attrs);
	}

	public ScrollView(Context context) {
		super(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// With fixedHeight 300 px, the content may make the view shorter than 300 px but never
		// taller, whatever height the parent offers.
		int fixedHeightSpec = (fixedHeight > 0) ? MeasureSpec.makeMeasureSpec(
				fixedHeight, MeasureSpec.AT_MOST) : heightMeasureSpec;
		super.onMeasure(widthMeasureSpec, fixedHeightSpec);
	}

}
