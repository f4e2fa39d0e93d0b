/*
 * Static helpers for the view hierarchy: they redraw and offset views (with extra invalidation
 * before API 23), measure natural sizes, convert dp to pixels, and sum offsets up to an ancestor.
 * They also cascade enabled and clipping states and switch WebView dark mode through force-dark
 * and injected JavaScript. Shared static state includes a scratch location array used by
 * subtractViewBounds, a lazily created per-thread Rect for offsetViewCompat, and a cached
 * dark-mode script; the array-based helper assumes a single calling thread.
 */
package com.lanredor.browser.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.Region;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanredor.browser.BrowserSettings;
import com.lanredor.browser.R;
import com.lanredor.browser.adblock.AdBlock;
import com.zenlarix.webkit.Zenlarix;

/**
 *  View的帮助类
 */
public class ViewUtils {

    /**
     * Scratch buffer that every subtractViewBounds call overwrites, so no array is allocated.
     */
    private static final int[] location = new int[2];

    public static void drawView(View view, Canvas canvas) {
        // Marks the visible part of the subtree dirty before drawing into the caller's canvas.
        invalidateRecursively(view);
        view.draw(canvas);
    }

    private static void offsetAndRedraw(View view, int offset) {
        // The offset always applies; the redraw below happens only while the view is VISIBLE.
        view.offsetTopAndBottom(offset);
        if (view.getVisibility() == View.VISIBLE) {
            forceRedraw(view);
            ViewParent parent = view.getParent();
            if (parent instanceof View) {
                forceRedraw((View) parent);
            }
        }
    }
    public static androidx.core.graphics.drawable.RoundedBitmapDrawable createRoundedDrawable(Resources resources, Bitmap bitmap, int radiusPixels) {
        androidx.core.graphics.drawable.RoundedBitmapDrawable rounded = androidx.core.graphics.drawable.RoundedBitmapDrawableFactory.create(resources, bitmap);
        // radiusPixels is in pixels; convert dp values first with dpToPx.
        rounded.setCornerRadius(radiusPixels);
        return rounded;
    }


    /**
     * Built from two script resources on first use and kept for the life of the process; a null or
     * empty value triggers a rebuild.
     */
    private static String darkModeScript;
    public static int dpToPx(Context context, float dp) {
        return dpToPxForMetrics(context.getResources().getDisplayMetrics(), dp);
    }

    public static int dpToPxForMetrics(DisplayMetrics metrics, float dp) {
        // applyDimension multiplies dp by the display density, and the result is rounded. For
        // example, 1.5dp at density 2.625 is 3.9375, which gives 4.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics));
    }

    public static void applyDarkMode(WebView webView) {
        // Skipped while Zenlarix is enabled
        if (Zenlarix.getInstance().getEnabled()) {
            return;
        }
        // Both settings must be on for dark mode; if either is off, the disable branch runs.
        if (BrowserSettings.getInstance().isNightMode() && BrowserSettings.getInstance().isDarkMode()) {
            // setForceDark exists only from API 29, so older devices rely on the script alone.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                webView.getSettings().setForceDark(WebSettings.FORCE_DARK_ON);
            }
            if (TextUtils.isEmpty(darkModeScript)) {
                // The first script is a template whose replace_me_by_css placeholder receives the
                // text of the second script.
                darkModeScript = AdBlock.getInstance().getScript(R.string.javascript_dark_mode_js)
                        .replace("replace_me_by_css", AdBlock.getInstance().getScript(R.string.javascript_dark_mode));
            }
            // Runs the script in whatever page the WebView currently shows.
            webView.loadUrl("javascript:" + darkModeScript, null);
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                webView.getSettings().setForceDark(WebSettings.FORCE_DARK_OFF);
            }
            // The typeof check and the try block stop pages that never received the dark-mode
            // script from throwing.
            webView.loadUrl("javascript:try{"
                    + "if(typeof disableDarkMode === \"function\"){disableDarkMode();}"
                    + "}catch(e){}", null);
        }
    }

    /**
     * Removes the view's window-space rectangle from the region. For example, a 100 by 50 view at
     * window position (10, 20) removes (10, 20) to (110, 70).
     */
    public static void subtractViewBounds(View view, Region region) {
        int[] location = ViewUtils.location;
        view.getLocationInWindow(location);
        region.op(location[0], location[1], location[0]
                + view.getRight() - view.getLeft(), location[1] + view.getBottom()
                - view.getTop(), Region.Op.DIFFERENCE);
    }
    private static ThreadLocal<Rect> rectCache;
    /**
     * Each thread gets one Rect, emptied on every call, so a caller must finish with it before
     * calling again on the same thread.
     */
    private static Rect obtainTempRect() {
        if (rectCache == null) {
            rectCache = new ThreadLocal<>();
        }

        Rect rect = rectCache.get();
        if (null == rect) {
            rect = new Rect();
            rectCache.set(rect);
        }

        rect.setEmpty();
        return rect;
    }
    public static int measureHeight(View view) {
        if (view == null) {
            return -1;
        } else {
            // UNSPECIFIED in both directions asks for the natural size and overwrites the view's
            // previous measurement; null yields -1.
            view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            return view.getMeasuredHeight();
        }
    }
    /**
     * Computes the offset of a view ancestor's translated coordinates.
     * The offset is stored in a two-element array.
     * See: {@link #accumulateLayoutOffset}
     *
     * @param ancestor The ancestor view.
     * @param descendant The descendant view, must have the ancestor as an ancestor.
     * @param out In return contains the x and y translated coordinates of the descendant.
     */
    public static void accumulateTranslatedOffset(View ancestor, View descendant, int[] out) {
        out[0] = 0;
        out[1] = 0;
        // Both outputs are zeroed first, so an early return leaves (0, 0).
        if (ancestor == null || descendant == ancestor) {
            return;
        }

        View currentView = descendant;
        while (currentView != null) {
            // Each step adds getX and getY, which include translation, and truncates the running
            // sum; for example, 10.7 then 5.6 gives 10, then 15.
            out[0] = (int) (out[0] + currentView.getX());
            out[1] = (int) (out[1] + currentView.getY());
            // Stops after adding the ancestor's direct child, so the ancestor's own position is
            // excluded. If ancestor is not above descendant, the walk continues to a null parent,
            // or to a non-View parent where the cast throws.
            if (currentView.getParent() == ancestor) break;
            currentView = (View) currentView.getParent();
        }
    }

    /**
     * Computes the offset of a view ancestor's layout-local coordinates.
     * The offset is stored in a two-element array.
     * See: {@link #accumulateTranslatedOffset}
     *
     * @param ancestor The ancestor view.
     * @param descendant The descendant view, must have the ancestor as an ancestor.
     * @param out In return contains the x and y layout coordinates of the descendant.
     */
    public static void accumulateLayoutOffset(View ancestor, View descendant, int[] out) {
        out[0] = 0;
        out[1] = 0;
        if (ancestor == null || descendant == ancestor) {
            return;
        }

        View currentView = descendant;
        while (currentView != null) {
            // getLeft and getTop ignore translation, unlike the translated variant above.
            out[0] += currentView.getLeft();
            out[1] += currentView.getTop();
            if (currentView.getParent() == ancestor) break;
            currentView = (View) currentView.getParent();
        }
    }
    public static int measureWidth(View view) {
        if (view == null) {
            return -1;
        } else {
            view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            return view.getMeasuredWidth();
        }
    }
    public static boolean isImageView(View view) {
        // instanceof also accepts subclasses, such as ImageButton.
        return view == null ? false : view instanceof ImageView;
    }

    public static boolean isLinearLayout(View view) {
        return view == null ? false : view instanceof LinearLayout;
    }

    public static boolean isRelativeLayout(View view) {
        return view == null ? false : view instanceof RelativeLayout;
    }

    public static boolean isTextView(View view) {
        // instanceof also accepts subclasses, such as EditText and Button.
        return view == null ? false : view instanceof TextView;
    }
    /**
     * Offsets the view vertically; before API 23 it also forces a redraw of the view
     * and its parent, and before API 23 on Lollipop and later invalidates the parent
     * area the view moved into.
     */
    public static void offsetViewCompat(View view, int dy) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            view.offsetTopAndBottom(dy);
        }
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Before API 23 the view and its parent are also nudged to force a repaint after the
            // offset.
            boolean needInvalidateFix = false;
            Rect prevDirty = obtainTempRect();
            ViewParent parent = view.getParent();
            if (parent instanceof View) {
                View pv = (View) parent;
                prevDirty.set(pv.getLeft(), pv.getTop(), pv.getRight(), pv.getBottom());
                // True when the view's rectangle before the move does not overlap the parent's
                // left, top, right and bottom rectangle.
                needInvalidateFix = !prevDirty.intersects(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
            }

            offsetAndRedraw(view, dy);

            // intersect narrows prevDirty to the overlap in place. For example, with the parent
            // rect at (0,0,100,100) and a view moved by -40 from (0,120,100,150) to
            // (0,80,100,110), the area (0,80,100,100) is invalidated.
            if (needInvalidateFix && prevDirty.intersect(view.getLeft(), view.getTop(), view.getRight(), view.getBottom())) {
                ((View) parent).invalidate(prevDirty);
            }
        } else {
            offsetAndRedraw(view, dy);
        }
    }

    private static void invalidateRecursively(View root) {
        // Recursion skips children that are INVISIBLE or GONE, leaving their subtrees untouched.
        root.invalidate();
        if (root instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) root;
            int childCount = vg.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View child = vg.getChildAt(i);
                if (child.getVisibility() == View.VISIBLE) invalidateRecursively(child);
            }
        }
    }
    public static void setClipChildrenUpToContent(ViewGroup view, boolean clip) {
        // Traverse up the view hierarchy and set clipping on the passed in view
        // and its parents.
        // If we find the content view, stop there.
        ViewGroup currentView = view;
        while (currentView != null) {
            // The content view itself is changed before the walk stops; the walk also stops at a
            // parent that isn't a ViewGroup.
            currentView.setClipChildren(clip);

            if (currentView.getParent() instanceof ViewGroup
                    && currentView.getId() != android.R.id.content) {
                currentView = (ViewGroup) currentView.getParent();
            } else {
                break;
            }
        }
    }
    public static void setEnabledRecursively(View view, boolean enabled)
    {
        // Every descendant is set regardless of visibility, parent before children.
        view.setEnabled(enabled);
        if (view instanceof ViewGroup)
        {
            ViewGroup group = (ViewGroup)view;

            for (int index = 0; index < group.getChildCount(); index++)
            {
                setEnabledRecursively(group.getChildAt(index), enabled);
            }
        }
    }
    private static void forceRedraw(View view) {
        // Changing the translation invalidates the view. Setting it 1 pixel off and then back
        // triggers that while leaving the position unchanged.
        float translationY = view.getTranslationY();
        view.setTranslationY(translationY + 1f);
        view.setTranslationY(translationY);
    }
}
