/*
 * Shows a translation dialog for a piece of text, with a collapsible language list that changes
 * the target and re-translates. Callers call init first and then setSourceText, because translate
 * needs the context and target code that init loads. onCreateView inflates a day or night layout
 * and binds the views and listeners. DialogTranslateTask fetches the response, parses it according
 * to the provider, then posts showResult to the UI thread. Picking a language collapses the list,
 * re-translates the stored source text and saves the choice to BrowserSettings.
 */
package com.lanredor.browser;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanredor.browser.home.LanguageListAdapter;
import com.lanredor.browser.home.LanguageListAdapter.LanguageSelectListener;
import com.lanredor.browser.network.HttpClient;
import com.lanredor.browser.network.HttpUtils;
import com.lanredor.browser.network.TextRequest;
import com.lanredor.browser.util.ClipboardUtils;
import com.lanredor.browser.util.ThreadUtils;
import com.lanredor.browser.util.ToastUtils;
import com.lanredor.browser.view.ScrollView;

import java.io.IOException;
import java.net.URLEncoder;

import org.json.JSONObject;

public class TranslateDialog extends DialogFragment implements View.OnClickListener, LanguageSelectListener {
    private Context context;
    private View rootView;
    /**
     * sourceLang holds a language display name from the adapter, not a code; targetLang holds the
     * code sent in requests.
     */
    private String sourceLang, targetLang;
    private String sourceText;
    private RelativeLayout languageRow;
    private TextView languageLabel;
    private ImageView arrowIcon;
    private RecyclerView languageList;
    private ScrollView originScroll, resultScroll;
    private TextView originContent, resultContent;
    private TextView originTitle, resultTitle;
    private TextView okButton, copyButton;
    private LanguageListAdapter languageSelector;
    /**
     * True while the language list replaces the text panes and buttons.
     */
    private boolean expanded = false;

    private void translate(String text, String language) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        // With no target code, the request falls back to "en".
        if (TextUtils.isEmpty(language)) {
            language = "en";
        }
        try {
            text = URLEncoder.encode(text, "UTF-8");
            String url = BrowserSettings.getInstance().getTranslateApi();
            // Same request format as the activity: a base URL containing "google" gets sl=auto and
            // a lowercased tl, and any other base gets doctype=json with the code in type.
            if (url.contains("google")) {
                url = url + "&sl=auto&tl=" + language.toLowerCase()
                        + "&ie=UTF-8&oe=UTF-8&dt=at&dt=bd&dt=ex&dt=ld&dt=md&dt=qca&dt=rw&dt=rm&dt=ss&dt=t&otf=0&ssel=0&tsel=0&q=" + text;
            } else {
                url = url + "&doctype=json&type=" + language + "&i=" + text;
            }
            // Uses the context from init, so init must have run before any translation.
            HttpClient.getInstance().execute(new DialogTranslateTask(context, url));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void bindListeners() {
        // Called after initViews, since every target here is a field that initViews fills.
        languageSelector.setOnLanguageSelectListener(this);
        languageRow.setOnClickListener(this);
        okButton.setOnClickListener(this);
        copyButton.setOnClickListener(this);
    }
    private void initViews() {
        languageRow = rootView.findViewById(R.id.translate_language);
        languageLabel = rootView.findViewById(R.id.language);
        arrowIcon = rootView.findViewById(R.id.arrow);
        languageList = rootView.findViewById(R.id.language_list);
        LinearLayoutManager manager = new LinearLayoutManager(context);
        languageList.setLayoutManager(manager);
        originScroll = rootView.findViewById(R.id.translate_origin);
        resultScroll = rootView.findViewById(R.id.translate_result);
        originContent = rootView.findViewById(R.id.origin_content);
        resultContent = rootView.findViewById(R.id.result_content);
        originTitle = rootView.findViewById(R.id.origin_title);
        resultTitle = rootView.findViewById(R.id.result_title);
        okButton = rootView.findViewById(R.id.translate_ok);
        copyButton = rootView.findViewById(R.id.translate_copy);
        languageList.setAdapter(languageSelector);
        // loadLanguage writes the label, so it runs last, after languageLabel is found.
        loadLanguage();
    }

    private static int toMeasureSpec(int size) {
        // WRAP_CONTENT becomes UNSPECIFIED and anything else EXACTLY, with the size taken from the
        // value's size bits. MATCH_PARENT, being negative, therefore gives an EXACTLY spec of the
        // largest encodable size.
        int mode = size == ViewGroup.LayoutParams.WRAP_CONTENT ? View.MeasureSpec.UNSPECIFIED : View.MeasureSpec.EXACTLY;
        return View.MeasureSpec.makeMeasureSpec(View.MeasureSpec.getSize(size), mode);
    }

    private void setExpanded(boolean expanded) {
        this.expanded = expanded;
        // Expanding hides both text panes, their titles and both buttons, and shows only the list;
        // collapsing reverses each one, and the arrow icon flips to match.
        originScroll.setVisibility(expanded ? View.GONE : View.VISIBLE);
        resultScroll.setVisibility(expanded ? View.GONE : View.VISIBLE);
        originTitle.setVisibility(expanded ? View.GONE : View.VISIBLE);
        resultTitle.setVisibility(expanded ? View.GONE : View.VISIBLE);
        okButton.setVisibility(expanded ? View.GONE : View.VISIBLE);
        copyButton.setVisibility(expanded ? View.GONE : View.VISIBLE);
        languageList.setVisibility(expanded ? View.VISIBLE : View.GONE);
        arrowIcon.setImageResource(expanded ? R.drawable.ic_browser_dialog_arrow_up : R.drawable.ic_browser_dialog_arrow_down);
    }

    private void loadLanguage() {
        // Restores the adapter's saved selection; the label shows the name, not the code.
        sourceLang = languageSelector.getSelectedLanguage();
        languageLabel.setText(sourceLang);
        targetLang = languageSelector.getSelectedTranslateLanguage();
    }

    private void showResult(String result) {
        // Shows the stored source text next to the result, so an empty result still displays the
        // original.
        originContent.setText(sourceText);
        resultContent.setText(result);
    }

    public void init(Context context) {
        this.context = context;
        languageSelector = new LanguageListAdapter(context, true);
        sourceLang = languageSelector.getSelectedLanguage();
        targetLang = languageSelector.getSelectedTranslateLanguage();
        // setStyle takes effect only if called before the dialog is created; here it gives an
        // untitled light dialog.
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_Holo_Light_Dialog_MinWidth);
    }

    public void setSourceText(String sourceText) {
        // Null or empty text is ignored, keeping any previous text and starting no request.
        if (TextUtils.isEmpty(sourceText)) {
            return;
        }
        this.sourceText = sourceText;
        // The request starts at once, using the target loaded by init.
        translate(sourceText, targetLang);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.translate_language: {
                // The language row toggles between the list and the text view.
                setExpanded(!expanded);
            }
            break;
            case R.id.translate_ok: {
                dismiss();
            }
            break;
            case R.id.translate_copy:
                if (resultContent != null && !TextUtils.isEmpty(resultContent.getText().toString())) {
                    ClipboardUtils.copyText(context, resultContent.getText().toString());
                    ToastUtils.showShort(context, R.string.copy_success);
                }
                // falls through: the dialog closes after copying
            default:
                dismiss();
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Night mode picks the dark layout; initViews looks up the same IDs in either one.
        int layoutId = BrowserSettings.getInstance().isNightMode() ? R.layout.translate_dialog_dark : R.layout.translate_dialog;
        rootView = inflater.inflate(layoutId, container);
        initViews();
        bindListeners();
        // The minimum width is the full display width, and the view is measured up front with
        // MATCH_PARENT in both directions.
        rootView.setMinimumWidth(getResources().getDisplayMetrics().widthPixels);
        rootView.measure(toMeasureSpec(ViewGroup.LayoutParams.MATCH_PARENT), toMeasureSpec(ViewGroup.LayoutParams.MATCH_PARENT));
        return rootView;
    }

    @Override
    public void onStart() {
        // Width and a transparent background are set before super.onStart. Afterwards the window
        // is resized to 90% of the display width, so 1080 px gives 972 px, with the height
        // wrapping the content.
        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        getDialog().getWindow().setAttributes(params);
        getDialog().getWindow().getDecorView().setBackground(new ColorDrawable(Color.TRANSPARENT));
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            DisplayMetrics metrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
            int width = (int) (metrics.widthPixels * 0.90);
            dialog.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    public void onLanguageSelected(String languageName, String languageCode) {
        setExpanded(false);
        // Re-translates the stored source text with the newly picked code before the fields
        // change.
        translate(sourceText, languageCode);
        languageLabel.setText(languageName);
        sourceLang = languageName;
        targetLang = languageCode;
        // The display name is saved as the translate language and the code as the translate
        // country.
        BrowserSettings.getInstance().setTranslateLanguage(sourceLang);
        BrowserSettings.getInstance().setTranslateCountry(targetLang);
    }

    private class DialogTranslateTask extends TextRequest {

        String url = "";

        public DialogTranslateTask(Context context, String url) {
            super(context);
            this.url = url;
        }

        @Override
        public boolean isValid() {
            // An empty URL makes the request invalid.
            return !TextUtils.isEmpty(url);
        }

        @Override
        public String fetch() {
            try {
                // Failures return an empty string, which onResult ignores.
                return HttpUtils.request(context, url, getHeaders(), false);
            } catch (IOException | SecurityException e) {
                e.printStackTrace();
                return "";
            }
        }

        @Override
        public void onResult(String result) {
            if (TextUtils.isEmpty(result)) {
                return;
            }
            try {
                result = result.replaceAll("\r\n", "");
                String translated = "";
                // The parser follows the URL: the bracket-stripping path for a base containing
                // "google", JSON parsing otherwise.
                if (url.contains("google")) {
                    // Nested-array response: the first quoted string is the translation
                    translated = result.replace("[", "");
                    translated = translated.replace("]", "");
                    translated = translated.substring(1);
                    // Example: [[["Hola","Hello",null]]] becomes "Hola","Hello",null, then
                    // Hola","Hello",null, then Hola.
                    translated = translated.substring(0, translated.indexOf('\"'));
                } else {
                    int code = 0;
                    JSONObject object = null;
                    try {
                        // The other provider's JSON must carry errorCode 0. Then translateResult,
                        // e.g. [[{"src":"hi","tgt":"hola"}]], loses its double brackets, and its
                        // tgt value, hola, is used.
                        object = new JSONObject(result);
                        code = object.getInt("errorCode");
                        if (code == 0) {
                            translated = object.getJSONArray("translateResult").toString();
                            translated = translated.replace("[[", "");
                            translated = translated.replace("]]", "");
                            object = new JSONObject(translated);
                            translated = object.getString("tgt");
                        }
                    } catch (Exception ignored) {
                    }
                }
                // Any parse failure or non-zero errorCode leaves translated empty, so showResult
                // clears the result pane while still showing the source text.
                final String text = translated;
                // The view update is posted through ThreadUtils to the UI thread.
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showResult(text);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
