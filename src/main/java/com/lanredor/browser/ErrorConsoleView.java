/*
 * Keeps the page's messages in one growing text view inside a vertical layout and counts them.
 * showConsole switches among three display states.
 */
package com.lanredor.browser;

import android.content.Context;
import android.webkit.ConsoleMessage;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A tab's JavaScript console: the page's messages, one line each.
 */
public class ErrorConsoleView extends LinearLayout {

    public static final int SHOW_MAXIMIZED = 0;
    public static final int SHOW_MINIMIZED = 1;
    public static final int SHOW_NONE = 2;

    private final TextView messages;
    private int count;

    public ErrorConsoleView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        messages = new TextView(context);
        addView(messages);
    }

    /** A console hidden for want of messages shows with its first one. */
    public void addErrorMessage(ConsoleMessage message) {
        // Each message becomes one line of source line number, colon and text, for example 12: x
        // is not defined.
        messages.append(message.lineNumber() + ": " + message.message() + "\n");
        count++;
        // Only a console that is GONE is opened. A minimized console stays minimized as messages
        // arrive, and its count still grows.
        if (getVisibility() == GONE) {
            showConsole(SHOW_MAXIMIZED);
        }
    }

    public int getMessageCount() {
        return count;
    }

    public void showConsole(int state) {
        // SHOW_NONE hides the whole console, SHOW_MINIMIZED keeps the console but hides the text,
        // and SHOW_MAXIMIZED shows both.
        setVisibility(state == SHOW_NONE ? GONE : VISIBLE);
        messages.setVisibility(state == SHOW_MAXIMIZED ? VISIBLE : GONE);
    }
}
