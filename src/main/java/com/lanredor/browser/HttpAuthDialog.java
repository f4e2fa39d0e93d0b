/*
 * Shows a sign-in dialog for HTTP authentication to a given host and realm, asking for a username
 * and password. The constructor builds the dialog at once, and show() displays it with focus on
 * the username field. The positive button passes host, realm and the entered text to the
 * CredentialListener, while cancelling or pressing the negative button calls the CancelListener.
 * refreshDialog() rebuilds the dialog and carries over the typed text and the focused field.
 */
package com.lanredor.browser;

import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.lanredor.browser.widget.BuilderDialog;

public class HttpAuthDialog {
    private final Context context;
    private final String host;
    private final String realm;
    private TextView usernameEdit;
    private TextView passwordEdit;
    private CredentialListener credentialListener;
    private CancelListener cancelListener;
    private BuilderDialog dialog;

    public HttpAuthDialog(Context context, String host, String realm) {
        this.context = context;
        this.host = host;
        this.realm = realm;
        buildDialog();
    }

    private void buildDialog() {
        LayoutInflater factory = LayoutInflater.from(context);
        View authenticationForm = factory.inflate(R.layout.http_authentication, null);
        usernameEdit = authenticationForm.findViewById(R.id.username_edit);
        passwordEdit = authenticationForm.findViewById(R.id.password_edit);
        // Pressing Done on the keyboard in the password field clicks the positive button, so it
        // submits exactly as the button does.
        passwordEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, 
            KeyEvent keyEvent) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    dialog.getPositiveButton().performClick();
                    return true;
                }
                return false;
            }
        });

        // The title is the sign_in_to string formatted with the host and the realm.
        String signin = context.getString(R.string.sign_in_to, host, realm);
        dialog = new BuilderDialog(context) {
            @Override
            public void cancel() {
                super.cancel();
                if (cancelListener != null) {
                    cancelListener.onCancel();
                }
            }

            @Override
            public void onNegativeClicked() {
                super.onNegativeClicked();
                if (cancelListener != null) {
                    cancelListener.onCancel();
                }
            }

            @Override
            public void onPositiveClicked() {
                // Reads both fields when the button is clicked, so a listener set after the dialog
                // was built still gets the current text.
                super.onPositiveClicked();
                if (credentialListener != null) {
                    String username = getUsername();
                    String password = getPassword();
                    credentialListener.onSubmit(host, realm, username, password);
                }
            }
        }.setDialogTitle(signin)
                .setCustomView(authenticationForm)
                .setPositiveText(R.string.action)
                .setNegativeText(R.string.cancel);
        // Asks for the soft keyboard to be visible when the dialog window shows.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    /**
     * Returns the password of dialog.
     *
     * @return String
     */
    private String getPassword() {
        return passwordEdit.getText().toString();
    }

    /**
     * Returns the username of dialog.
     *
     * @return String
     */
    private String getUsername() {
        return usernameEdit.getText().toString();
    }

    /**
     * Saves the text and the focused view's id, then replaces the dialog and both fields with new
     * ones. The text is restored after show(), and the same id is looked up in the rebuilt layout
     * to give it focus. getCurrentFocus() must not be null, and an id of 0 sends focus to the
     * username field instead.
     */
    public void refreshDialog() {
        String username = getUsername();
        String password = getPassword();
        int focusedViewId = dialog.getCurrentFocus().getId();

        dialog.dismiss();
        buildDialog();
        dialog.show();

        if (username != null) {
            usernameEdit.setText(username);
        }
        if (password != null) {
            passwordEdit.setText(password);
        }
        if (focusedViewId != 0) {
            dialog.findViewById(focusedViewId).requestFocus();
        } else {
            usernameEdit.requestFocus();
        }
    }

    public void setCancelListener(CancelListener listener) {
        cancelListener = listener;
    }

    public void setCredentialListener(CredentialListener listener) {
        credentialListener = listener;
    }

    /**
     * The username field gets focus every time the dialog is shown.
     */
    public void show() {
        dialog.show();
        usernameEdit.requestFocus();
    }

    public interface CredentialListener {
        void onSubmit(String host, String realm, String username, String password);
    }

    public interface CancelListener {
        void onCancel();
    }
}
