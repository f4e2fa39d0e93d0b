/*
 * Keeps the preference list found in the parent's view, so subclasses can fill it. startFragment
 * puts a page over the whole activity content and pushes it on the back stack. dismissPage then
 * pops it, or finishes the activity when the stack is empty. startRadioFragment requires the
 * subclass to implement SettingChangeListener.
 */
package com.lanredor.browser.preferences;

import android.app.Fragment;
import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

/**
 * A settings page shown in BrowserPreferencesPage: it opens sub-pages on the page's back stack,
 * shows its title in the page's bar, and closes itself. Pages that load no preference XML fill
 * the same list with their own adapter.
 */
public abstract class BasePreferenceFragment extends PreferenceFragment {

    protected ListView listView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // android.R.id.list is the ListView that PreferenceFragment inflates.
        listView = (ListView) view.findViewById(android.R.id.list);
        return view;
    }

    public ListView getPreferenceListView() {
        return listView;
    }

    /** Shows the fragment as the next page; back returns here. */
    public void startFragment(Fragment fragment) {
        // Replacing android.R.id.content covers the whole activity. The back stack entry is what
        // dismissPage pops. The commit runs asynchronously.
        getFragmentManager().beginTransaction()
                .replace(android.R.id.content, fragment)
                .addToBackStack(null)
                .commit();
    }

    /** Opens the picker of the given setting, which reports back to this page. */
    protected void startRadioFragment(String key) {
        RadioFragment fragment = new RadioFragment();
        Bundle args = new Bundle();
        args.putCharSequence("key", key);
        fragment.setArguments(args);
        // Throws ClassCastException when the subclass does not implement SettingChangeListener.
        fragment.setListener((SettingChangeListener) this);
        startFragment(fragment);
    }

    public void setTitle(String title) {
        // Does nothing while detached or without an action bar.
        if (getActivity() != null && getActivity().getActionBar() != null) {
            getActivity().getActionBar().setTitle(title);
        }
    }

    /** Back to the previous page, or out of the settings from the first one. */
    public void dismissPage() {
        // Once detached, there is no fragment manager or activity to act on.
        if (!isAdded()) {
            return;
        }
        // A count above 0 means a sub-page is showing; the first page has none.
        if (getFragmentManager().getBackStackEntryCount() > 0) {
            getFragmentManager().popBackStack();
        } else {
            getActivity().finish();
        }
    }

    public void onBackPressed() {
        dismissPage();
    }
}
