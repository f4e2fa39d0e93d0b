/*
 * Translates text handed to the app through the system text-processing action, then shows, copies
 * or speaks the result. onCreate wires the views, builds the language popup (which supplies the
 * initial target), starts text-to-speech and an ad load, then either translates the incoming text
 * or finishes at once. translate builds a request URL from the configured API base and hands a
 * TranslateTask to the shared HttpClient. The task's onResult pulls the first quoted string out of
 * the response and posts it to resultView on the UI thread. The from/to labels, the language
 * fields and pickingSource together decide which side a popup choice updates.
 */
package com.lanredor.browser;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanredor.browser.home.LanguageListAdapter;
import com.lanredor.browser.home.LanguageListAdapter.LanguageSelectListener;
import com.lanredor.browser.network.HttpClient;
import com.lanredor.browser.network.HttpUtils;
import com.lanredor.browser.network.TextRequest;
import com.lanredor.browser.util.ClipboardUtils;
import com.lanredor.browser.util.DisplayUtils;
import com.lanredor.browser.util.ThemeUtils;
import com.lanredor.browser.util.ThreadUtils;
import com.lanredor.browser.util.ToastUtils;
import com.lanredor.browser.widget.ActionBarView;

import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Locale;

public class TranslateActivity extends FragmentActivity implements View.OnClickListener, TextToSpeech.OnInitListener, LanguageSelectListener {

    private TextView fromLanguageView;
    private TextView toLanguageView;
    private ImageView swapButton;
    private ImageView clearButton;
    private ImageView speakButton;
    private EditText inputEdit;
    private TextView resultView;
    private ActionBarView toolbar;
    private TextToSpeech tts;
    /**
     * Reused across speak calls; only the utterance ID entry is ever put into it.
     */
    private HashMap<String, String> ttsParams = new HashMap<>();
    private PopupWindow languagePopup;
    private LanguageListAdapter languageAdapter;
    /**
     * Only changed by the popup and by swap; translate sends sl=auto and never reads sourceLang.
     */
    private String sourceLang, sourceLangName;
    private String targetLang, targetLangName;
    private NativeAd nativeAd;

    /**
     * Set by the from/to clicks just before the popup opens, so onLanguageSelected knows which
     * side to update.
     */
    private boolean pickingSource = true;

    private void speakTranslation() {
        // Sets the engine language on every tap, since targetLang may have changed through the
        // popup or a swap since onInit ran.
        int result = tts.setLanguage(new Locale(targetLang));
        if (result == TextToSpeech.LANG_MISSING_DATA) {
            Toast.makeText(getApplicationContext(), "Missing data", Toast.LENGTH_SHORT).show();
            // Missing voice data sends the user to the engine's installer, and nothing is spoken
            // on this tap.
            Intent installIntent = new Intent();
            installIntent.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
            startActivity(installIntent);
        } else if (result == TextToSpeech.LANG_NOT_SUPPORTED) {
            Toast.makeText(getApplicationContext(), "Not supported", Toast.LENGTH_SHORT).show();
        } else {
            String text = resultView.getText().toString();
            ttsParams.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "UniqueID");
            // QUEUE_FLUSH drops any utterance still playing, so repeated taps restart speech
            // instead of queueing copies.
            tts.speak(text, TextToSpeech.QUEUE_FLUSH, ttsParams);
        }
    }

    private void translate() {
        String text = inputEdit.getText().toString();
        String language = targetLang;

        // Empty input sends no request and leaves the previous result on screen.
        if (TextUtils.isEmpty(text)) {
            return;
        }

        if (TextUtils.isEmpty(language)) {
            language = "en";
        }

        try {
            // URLEncoder uses form encoding, so "hi there" becomes "hi+there" before it is
            // appended as the q parameter.
            text = URLEncoder.encode(text, "UTF-8");
            String url = BrowserSettings.getInstance().getTranslateApi();
            // The base URL from settings picks the request format. A base containing "google" gets
            // auto source detection and a lowercased tl target, so target "FR" becomes tl=fr. Any
            // other base gets doctype=json with the target passed unchanged in the type parameter.
            if (url.contains("google")) {
                url = url + "&sl=auto&tl=" + language.toLowerCase()
                        + "&ie=UTF-8&oe=UTF-8&dt=at&dt=bd&dt=ex&dt=ld&dt=md&dt=qca&dt=rw&dt=rm&dt=ss&dt=t&otf=0&ssel=0&tsel=0&q=" + text;
            } else {
                url = url + "&doctype=json&type=" + language + "&i=" + text;
            }
            // The request runs through the shared HttpClient; its result arrives later in
            // TranslateTask.onResult.
            HttpClient.getInstance().execute(new TranslateTask(this, url));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setupLanguagePopup() {
        // Must run before onCreate sets toLanguageView's text, since it fills targetLang and
        // targetLangName from the adapter's saved selection.
        languageAdapter = new LanguageListAdapter(this, true);
        languageAdapter.setOnLanguageSelectListener(this);
        this.targetLang = languageAdapter.getSelectedTranslateLanguage();
        this.targetLangName = languageAdapter.getSelectedLanguage();
        View view = View.inflate(this, R.layout.speech_recognizer, null);
        RecyclerView listView = view.findViewById(R.id.list);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        listView.setLayoutManager(manager);
        listView.setAdapter(languageAdapter);
        // The final true makes the popup focusable; with outside touch enabled, tapping elsewhere
        // dismisses it without a selection.
        languagePopup = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        languagePopup.setFocusable(true);
        languagePopup.setOutsideTouchable(true);
    }

    private void loadNativeAd() {
        AdLoader.Builder builder = new AdLoader.Builder(this, getString(R.string.admob_translate_native_id));
        builder.forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
            @Override
            public void onNativeAdLoaded(NativeAd ad) {
                // An ad that arrives after the activity is gone is destroyed right away. Otherwise
                // the previously held ad is destroyed before being replaced, so at most one ad is
                // held.
                if (isDestroyed()) {
                    ad.destroy();
                } else {
                    if (nativeAd != null) {
                        nativeAd.destroy();
                    }
                    nativeAd = ad;
                    populateNativeAd(nativeAd);
                }
            }
        });
        NativeAdOptions options = new NativeAdOptions.Builder().build();
        builder.withNativeAdOptions(options);
        builder.build().loadAd(new AdRequest.Builder().build());
    }

    private void populateNativeAd(NativeAd nativeAd) {
        // Reads the nativeAd field rather than its argument; with no ad held it leaves the ad
        // views untouched.
        if (this.nativeAd == null) {
            return;
        }
        NativeAdView adView = findViewById(R.id.ad_view);
        adView.setMediaView((MediaView) findViewById(R.id.ad_media));
        adView.setHeadlineView(findViewById(R.id.ad_headline));
        adView.setBodyView(findViewById(R.id.ad_body));
        adView.setIconView(findViewById(R.id.ad_app_icon));
        adView.setPriceView(findViewById(R.id.ad_price));
        adView.setStarRatingView(findViewById(R.id.ad_stars));
        adView.setStoreView(findViewById(R.id.ad_store));
        adView.setAdvertiserView(findViewById(R.id.ad_advertiser));
        ((TextView) adView.getHeadlineView()).setText(this.nativeAd.getHeadline());
        adView.getMediaView().setMediaContent(this.nativeAd.getMediaContent());
        // Missing optional assets are hidden. INVISIBLE keeps their space in the layout, while the
        // icon alone uses GONE and collapses.
        if (this.nativeAd.getBody() == null) {
            adView.getBodyView().setVisibility(View.INVISIBLE);
        } else {
            adView.getBodyView().setVisibility(View.VISIBLE);
            ((TextView) adView.getBodyView()).setText(this.nativeAd.getBody());
        }
        if (this.nativeAd.getIcon() == null) {
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(this.nativeAd.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }
        if (this.nativeAd.getPrice() == null) {
            adView.getPriceView().setVisibility(View.INVISIBLE);
        } else {
            adView.getPriceView().setVisibility(View.VISIBLE);
            ((TextView) adView.getPriceView()).setText(this.nativeAd.getPrice());
        }
        if (this.nativeAd.getStore() == null) {
            adView.getStoreView().setVisibility(View.INVISIBLE);
        } else {
            adView.getStoreView().setVisibility(View.VISIBLE);
            ((TextView) adView.getStoreView()).setText(this.nativeAd.getStore());
        }
        if (this.nativeAd.getStarRating() == null) {
            adView.getStarRatingView().setVisibility(View.INVISIBLE);
        } else {
            ((RatingBar) adView.getStarRatingView()).setRating(this.nativeAd.getStarRating().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
        }
        if (this.nativeAd.getAdvertiser() == null) {
            adView.getAdvertiserView().setVisibility(View.INVISIBLE);
        } else {
            ((TextView) adView.getAdvertiserView()).setText(this.nativeAd.getAdvertiser());
            adView.getAdvertiserView().setVisibility(View.VISIBLE);
        }
        // The ad is registered with its view only after every asset view is bound and filled.
        adView.setNativeAd(this.nativeAd);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.translate_from: {
                pickingSource = true;
                // pickingSource is set before the popup opens, because the selection callback
                // reads it to choose the side.
                show(fromLanguageView);
            }
            break;
            case R.id.translate_to: {
                pickingSource = false;
                show(toLanguageView);
            }
            break;
            case R.id.translate_speak: {
                speakTranslation();
            }
            break;
            case R.id.translate_copy: {
                // Copies only a non-empty result; an empty result gives no toast.
                if (resultView != null && !TextUtils.isEmpty(resultView.getText().toString())) {
                    ClipboardUtils.copyText(this, resultView.getText().toString());
                    ToastUtils.showShort(this, R.string.copy_success);
                }
            }
            break;
            case R.id.translate_clear: {
                inputEdit.setText("");
                resultView.setText("");
            }
            break;
            case R.id.translate_swap: {
                // Swaps both the visible labels and the code and name fields, then re-translates
                // so the result matches the new target.
                CharSequence label = toLanguageView.getText();
                toLanguageView.setText(fromLanguageView.getText());
                fromLanguageView.setText(label);
                String lang = sourceLang;
                sourceLang = targetLang;
                targetLang = lang;
                String langName = sourceLangName;
                sourceLangName = targetLangName;
                targetLangName = langName;
                translate();
            }
            break;
            case R.id.translate: {
                translate();
            }
            break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before setupToolbar and the findViewById calls that follow.
        setContentView(R.layout.translate_activity);
        DisplayUtils.setupWindow(this);
        ThemeUtils.applyTheme(this);
        setupToolbar();
        fromLanguageView = findViewById(R.id.translate_from);
        toLanguageView = findViewById(R.id.translate_to);
        toLanguageView.setMovementMethod(new ScrollingMovementMethod());
        swapButton = findViewById(R.id.translate_swap);
        clearButton = findViewById(R.id.translate_clear);
        speakButton = findViewById(R.id.translate_speak);
        inputEdit = findViewById(R.id.translate_text);
        resultView = findViewById(R.id.translated);
        // The activity is its own init listener; onInit reads targetLang, which setupLanguagePopup
        // below fills.
        tts = new TextToSpeech(this, this);
        setupLanguagePopup();
        loadNativeAd();
        // The source side starts as the device locale, e.g. code "en" with name "English" on an
        // English device.
        this.sourceLang = Locale.getDefault().getLanguage();
        this.sourceLangName = Locale.getDefault().getDisplayLanguage();
        fromLanguageView.setText(sourceLangName);
        toLanguageView.setText(targetLangName);
        fromLanguageView.setOnClickListener(this);
        toLanguageView.setOnClickListener(this);
        swapButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        speakButton.setOnClickListener(this);
        findViewById(R.id.translate).setOnClickListener(this);
        findViewById(R.id.translate_copy).setOnClickListener(this);
        String action = getIntent().getAction();
        // Only the text-processing action carries text to translate; any other launch closes the
        // screen straight away.
        if (Intent.ACTION_PROCESS_TEXT.equals(action)) {
            CharSequence text = getIntent().getCharSequenceExtra(Intent.EXTRA_PROCESS_TEXT);
            inputEdit.setText(text);
            translate();
        } else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        if (nativeAd != null) {
            // Destroying the ad and shutting down the engine frees what this activity holds;
            // tts.stop first halts any speech still playing.
            nativeAd.destroy();
            nativeAd = null;
        }
        if (tts != null) {
            tts.stop();
            tts.shutdown();
        }
        super.onDestroy();
    }

    @Override
    public void onInit(int status) {
        if (status == TextToSpeech.SUCCESS) {
            // On success the engine language is set to the current target. Missing data or no
            // support only toasts here, and the speak button is still enabled.
            int result = tts.setLanguage(new Locale(targetLang));
            if (result == TextToSpeech.LANG_MISSING_DATA) {
                Toast.makeText(getApplicationContext(), "Missing data", Toast.LENGTH_SHORT).show();
            } else if (result == TextToSpeech.LANG_NOT_SUPPORTED) {
                Toast.makeText(getApplicationContext(), "Not supported", Toast.LENGTH_SHORT).show();
            }
            speakButton.setEnabled(true);
            // Every callback of this progress listener is empty, so speech progress changes
            // nothing in the UI.
            tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
                @Override
                public void onStart(String utteranceId) {
                }

                @Override
                public void onDone(String utteranceId) {
                }

                @Override
                public void onError(String utteranceId) {
                }
            });
        } else {
            // On failure the speak button is not enabled here, and only an error is logged.
            Log.e("TranslateActivity", "TTS Initialization Failed");
        }
    }

    @Override
    protected void onPause() {
        if (tts != null) {
            // Speech stops when the screen leaves the foreground.
            tts.stop();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Status bar visibility is reapplied on each resume, so a settings change takes effect on
        // return.
        DisplayUtils.setStatusBarVisible(getWindow(), BrowserSettings.getInstance().isShowStatusBar());
    }

    @Override
    public void onLanguageSelected(String languageName, String languageCode) {
        if (pickingSource) {
            this.sourceLangName = languageName;
            this.sourceLang = languageCode;
            fromLanguageView.setText(languageName);
        } else {
            this.targetLangName = languageName;
            this.targetLang = languageCode;
            toLanguageView.setText(languageName);
        }
        // The popup closes after every selection; nothing is translated until the translate or
        // swap button is used.
        languagePopup.dismiss();
    }

    public void show(View anchor) {
        languagePopup.showAsDropDown(anchor);
    }

    public void setupToolbar() {
        toolbar = new ActionBarView(this);
        toolbar.setTitle(R.string.selection_action_translate);
        toolbar.setNavigationListener(new ActionBarView.NavigationListener() {
            @Override
            public void onNavigationClick(View v) {
                finish();
            }
        });
    }

    private class TranslateTask extends TextRequest {

        /**
         * Holds the full request URL built by translate; an empty value makes isValid false.
         */
        String url = "";

        public TranslateTask(Context context, String url) {
            super(context);
            this.url = url;
        }

        @Override
        public boolean isValid() {
            return !TextUtils.isEmpty(url);
        }

        @Override
        public String fetch() {
            try {
                // Network or permission failures return an empty string, which onResult treats as
                // no result.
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
                // CRLF pairs are removed before the text is parsed.
                result = result.replaceAll("\r\n", "");
                // The response is read as nested arrays: the first quoted string is the translation
                String translated = result.replace("[", "");
                translated = translated.replace("]", "");
                // Example: [[["Hola","Hello",null]],null,"en"] loses all its brackets, the leading
                // quote is cut, and the text up to the next quote gives Hola. A response with no
                // further quote makes substring throw, which the catch below logs, leaving the
                // result view as it was.
                translated = translated.substring(1);
                translated = translated.substring(0, translated.indexOf('\"'));
                final String text = translated;
                // The view update is posted through ThreadUtils to the UI thread.
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        resultView.setText(text);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
