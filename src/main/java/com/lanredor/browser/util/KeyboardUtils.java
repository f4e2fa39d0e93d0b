package com.lanredor.browser.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.annotation.NonNull;

/**
 * 键盘帮助类
 */
public class KeyboardUtils {
    /**
     * Hide the keyboard.
     */
    public static void hideKeyboard(Activity activity) {
        // The softInputMode check is exact equality, so a mode combining STATE_HIDDEN with adjust
        // flags does not match. A focused view is needed for its window token. Otherwise nothing
        // happens.
        if (activity == null) {
            return;
        }
        // always hide the normal way, unless SOFT_INPUT_STATE_HIDDEN present
        if (activity.getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                && activity.getCurrentFocus() != null) {
            ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).
                    hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
        }
    }

    /**
     * 隐藏对话框的键盘
     */
    public static void hideKeyboardForDialog(Dialog dialog) {
        // Same rules as hideKeyboard, but the service comes from the application context.
        if (dialog == null) {
            return;
        }
        // always hide the normal way, unless SOFT_INPUT_STATE_HIDDEN present
        if (dialog.getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                && dialog.getCurrentFocus() != null) {
            ((InputMethodManager) dialog.getContext().getApplicationContext().
                    getSystemService(Context.INPUT_METHOD_SERVICE)).
                    hideSoftInputFromWindow(dialog.getCurrentFocus().getWindowToken(), 0);
        }
    }

    /**
     * Hide the keyboard for an {@link EditText}
     */
    public static void hideKeyboardForEditText(@NonNull EditText editText) {
        ((InputMethodManager) editText.getContext().getApplicationContext().
                getSystemService(Context.INPUT_METHOD_SERVICE)).
                hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }


    /**
     * Use this if the keyboard is hidden for an {@link Activity} and you want to show it.
     */
    public static void toggleKeyboard(@NonNull Activity activity) {
        ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).
                toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }
    /**
     * Use this if the keyboard is hidden for a {@link Dialog} and you want to show it.
     */
    public static void toggleKeyboardForDialog(@NonNull Dialog dialog) {
        ((InputMethodManager) dialog.getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).
                toggleSoftInputFromWindow(dialog.getWindow().getDecorView().getWindowToken(),
                        0,
                        InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Use this if the keyboard is hidden for an {@link EditText} and you want to show it.
     */
    public static void toggleKeyboardForEditText(@NonNull EditText editText) {
        ((InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).
                toggleSoftInputFromWindow(editText.getWindowToken(),
                        0,
                        InputMethodManager.HIDE_NOT_ALWAYS);
    }
}
