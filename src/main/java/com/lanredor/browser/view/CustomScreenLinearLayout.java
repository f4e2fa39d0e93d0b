/*
 * A LinearLayout that draws its children in reverse order. The first child is painted last and so
 * sits on top wherever children overlap. Every constructor enables custom drawing order, which is
 * what makes the framework consult getChildDrawingOrder.
 */
package com.lanredor.browser.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class CustomScreenLinearLayout extends LinearLayout {
    public CustomScreenLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		setChildrenDrawingOrderEnabled(true);
	}
    
    public CustomScreenLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setChildrenDrawingOrderEnabled(true);
    }
    
    public CustomScreenLinearLayout(Context context){
        super(context);
        setChildrenDrawingOrderEnabled(true);
    }
    
    @Override
    protected int getChildDrawingOrder(int childCount, int i) {
        // With 3 children, drawing step 0 draws child 2 and step 2 draws child 0.
        return childCount - i - 1;
    }
}
