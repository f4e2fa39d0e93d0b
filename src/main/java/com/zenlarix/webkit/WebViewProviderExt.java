/*
 * Supplies a do-nothing base for Android's WebViewProvider contract and its ScrollDelegate and
 * ViewDelegate parts, plus extra browser hooks such as reader mode, smart clip, editor commands
 * and page up or down. Every method here either ignores its arguments or returns a fixed default:
 * false, 0, null, an empty string, 1.0f or a platform constant. No fields are kept, so a setter
 * never changes what its paired getter returns. A subclass overrides only the calls it supports,
 * and any other call completes silently instead of throwing.
 */
package com.zenlarix.webkit;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Picture;
import android.graphics.Rect;
import android.net.Uri;
import android.net.http.SslCertificate;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.print.PrintDocumentAdapter;
import android.util.SparseArray;
import android.view.DragEvent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStructure;
import android.view.WindowInsets;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.accessibility.AccessibilityNodeProvider;
import android.view.autofill.AutofillValue;
import android.view.textclassifier.TextClassifier;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebMessage;
import android.webkit.WebMessagePort;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.webkit.WebViewRenderProcess;

import java.io.BufferedWriter;
import java.io.File;
import java.util.Map;
import java.util.concurrent.Executor;

/**
 * Declared abstract, so it is only used through a subclass; implementing both delegate interfaces
 * lets one object serve as provider, scroll delegate and view delegate, though getScrollDelegate
 * and getViewDelegate below still return null until overridden.
 */
public abstract class WebViewProviderExt
        implements android.webkit.WebViewProvider,
        android.webkit.WebViewProvider.ScrollDelegate,
        android.webkit.WebViewProvider.ViewDelegate {
    /**
     * Ignores both the JavaScript interface map and the private browsing flag, so nothing passed
     * here shows up later through isPrivateBrowsingEnabled.
     */
    @Override
    public void init(Map<String, Object> javaScriptInterfaces,
            boolean privateBrowsing) {
    }

    @Override
    public void onProvideVirtualStructure(ViewStructure structure) {
    }

    @Override
    public void onProvideAutofillVirtualStructure(ViewStructure structure,
            int flags) {
    }

    /**
     * Unlike every other boolean default in this class, answers true, so a caller asking about any
     * virtual id is told it is visible while the structure methods above add nothing.
     */
    @Override
    public boolean isVisibleToUserForAutofill(int virtualId) {
        return true;
    }

    @Override
    public void onProvideContentCaptureStructure(
            ViewStructure structure, int flags) {
    }

    @Override
    public void autofill(final SparseArray<AutofillValue> values) {
    }

    /**
     * Three extractSmartClipData overloads take an opaque pair of objects, an x, y, width, height
     * box or a Rect; none extracts anything, and this one reports 0.
     */
    public int extractSmartClipData(Object data, Object args) {
        return 0;
    }

    public void extractSmartClipData(final int x, final int y,
                final int width, final int height) {
    }

    public void extractSmartClipData(final Rect rect) {
    }

    /**
     * The handler is not kept, so no smart clip result is ever posted to it.
     */
    public void setSmartClipResultHandler(final Handler resultHandler) {
    }

    public void setFindIsUp(boolean findIsUp) {
    }

    @Override
    public void documentHasImages(Message response) {
    }

    public void setSelectionCallback(Object callback) {
    }

    public void setContentSizeListener(Object callback) {
    }

    /**
     * The script is neither stored nor run.
     */
    public void loadinitialJs(String script) {
    }

    public void scrollSelectPopup() {
    }

    public void setLocalSWFMode() {
    }

    public void emulateShiftHeld() {
    }

    /**
     * Returns the platform's no-op classifier rather than null, so callers can use the result
     * without a null check; setTextClassifier below does not replace it.
     */
    @Override
    public TextClassifier getTextClassifier() {
        return TextClassifier.NO_OP;
    }

    @Override
    public void setTextClassifier(TextClassifier textClassifier) {
    }

    public void updateSelectPopupRsrc(android.util.AttributeSet set,
            int value) {
    }

    @Override
    public boolean shouldDelayChildPressedState() {
        return false;
    }

    @Override
    public void setOverScrollMode(int overScrollMode) {
    }

    @Override
    public void setScrollBarStyle(int style) {
    }

    /**
     * Returns null instead of passing originalHandler back, and findFocus below likewise drops
     * originalFocusedView; a subclass meant to keep the view's defaults has to return those
     * arguments.
     */
    @Override
    public android.os.Handler getHandler(android.os.Handler originalHandler) {
        return null;
    }

    @Override
    public android.view.View findFocus(android.view.View originalFocusedView) {
        return null;
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams layoutParams) {
    }

    @Override
    public void setVerticalScrollbarOverlay(boolean overlay) {
    }

    @Override
    public void setHorizontalScrollbarOverlay(boolean overlay) {
    }

    /**
     * See the equivalent {@link WebView#overlayHorizontalScrollbar} method.
     */
    public boolean overlayHorizontalScrollbar() {
        return false;
    }

    /**
     * See the equivalent {@link WebView#overlayVerticalScrollbar} method.
     */
    public boolean overlayVerticalScrollbar() {
        return false;
    }

    /**
     * Reports every accessibility action as not performed, matching the null node provider
     * returned further down.
     */
    @Override
    public boolean performAccessibilityAction(int action,
            android.os.Bundle arguments) {
        return false;
    }

    @Override
    public void setMapTrackballToArrowKeys(boolean setMap) {
    }

    @Override
    public void setNetworkAvailable(boolean networkUp) {
    }

    @Override
    public void stopLoading() {
    }

    @Override
    public void 
            requestFocusNodeHref(android.os.Message hrefMsg) {
    }

    @Override
    public void 
            postUrl(String url, byte[] postData) {
    }

    @Override
    public void setPictureListener(android.webkit.WebView.PictureListener listener) {
    }

    /**
     * Returns null instead of a Picture, so callers have to check before drawing it.
     */
    @Override
    public Picture capturePicture() {
        return null;
    }

    @Override
    public void clearMatches() {
    }

    /**
     * The client is dropped, so getWebViewClient below returns null even right after this call;
     * the same holds for setWebChromeClient and getWebChromeClient.
     */
    @Override
    public void setWebViewClient(android.webkit.WebViewClient client) {
    }

    @Override
    public WebViewClient getWebViewClient() {
        return null;
    }

    @Override
    public void setLayerType(int layerType, android.graphics.Paint paint) {
    }

    @Override
    public void pauseTimers() {
    }

    @Override
    public void resumeTimers() {
    }

    @Override
    public void freeMemory() {
    }

    @Override
    public void clearView() {
    }

    /**
     * Both zoom queries report false, consistent with zoomIn, zoomOut and zoomBy returning false;
     * setInitialScale is also ignored and getScale stays at 1.0f.
     */
    @Override
    public boolean canZoomIn() {
        return false;
    }

    @Override
    public boolean canZoomOut() {
        return false;
    }

    @Override
    public void dumpViewHierarchyWithProperties(final BufferedWriter out,
                final int level) {
    }

    @Override
    public android.view.View findHierarchyView(final String className,
                    final int hashCode) {
        return null;
    }

    public void setReaderArticle(boolean value) {
    }

    public void setPageZoomOnIMELaunch(boolean value) {
    }

    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    }

    public void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
    }

    @Override
    public void computeScroll() {
    }

    /**
     * The five scroll measures all return 0, so for any page the horizontal and vertical range,
     * offset and extent are reported as empty regardless of content size; computeScroll does no
     * work either.
     */
    @Override
    public int computeHorizontalScrollRange() {
        return 0;
    }

    @Override
    public int computeHorizontalScrollOffset() {
        return 0;
    }

    @Override
    public int computeVerticalScrollRange() {
        return 0;
    }

    @Override
    public int computeVerticalScrollOffset() {
        return 0;
    }

    @Override
    public int computeVerticalScrollExtent() {
        return 0;
    }

    @Override
    public void onDrawVerticalScrollBar(android.graphics.Canvas canvas,
            android.graphics.drawable.Drawable scrollBar, int l, int t, int r,
            int b) {
    }

    @Override
    public void onWindowVisibilityChanged(int visibility) {
    }

    @Override
    public void onDraw(android.graphics.Canvas canvas) {
    }

    @Override
    public boolean performLongClick() {
        return false;
    }

    @Override
    public void onConfigurationChanged(android.content.res.Configuration newConfig) {
    }

    @Override
    public void onMovedToDisplay(int displayId, Configuration config) {
    }

    /**
     * Returns null, which under the standard View contract means no input connection is offered,
     * in line with onCheckIsTextEditor returning false.
     */
    @Override
    public android.view.inputmethod.InputConnection
            onCreateInputConnection(android.view.inputmethod.EditorInfo
                    outAttrs) {
        return null;
    }

    /**
     * Each key handler returns false, the standard View signal that the event was not consumed, so
     * it goes on to other handlers; the same holds for the pre-IME and dispatch variants below.
     */
    @Override
    public boolean onKeyMultiple(int keyCode, int repeatCount,
                android.view.KeyEvent event) {
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
        return false;
    }

    @Override
    public boolean onKeyUp(int keyCode, android.view.KeyEvent event) {
        return false;
    }

    @Override
    public boolean onCheckIsTextEditor() {
        return false;
    }

    @Override
    public boolean dispatchKeyEvent(android.view.KeyEvent event) {
        return false;
    }

    public boolean dispatchKeyEventPreIme(KeyEvent event) {
        return false;
    }

    /**
     * See the equivalent {@link WebView#flingScroll} method.
     */
    public void flingScroll(int vx, int vy) {
    }

    /**
     * Touch, hover, generic motion, drag and trackball events are all reported as unhandled in the
     * same way.
     */
    @Override
    public boolean onTouchEvent(android.view.MotionEvent event) {
        return false;
    }

    public boolean onKeyPreIme(int keyCode, android.view.KeyEvent event) {
        return false;
    }

    @Override
    public boolean onHoverEvent(android.view.MotionEvent event) {
        return false;
    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        return false;
    }

    @Override
    public boolean onDragEvent(DragEvent event) {
        return false;
    }

    public void onFocusChanged(boolean focused, int direction,
                android.graphics.Rect previouslyFocusedRect) {
    }

    @Override
    public boolean onTrackballEvent(android.view.MotionEvent event) {
        return false;
    }

    @Override
    public void clearSslPreferences() {
    }

    @Override
    public void setBackgroundColor(int color) {
    }

    @Override
    public boolean setFrame(int left, int top, int right, int bottom) {
        return false;
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
    }

    @Override
    public void onInitializeAccessibilityEvent(android.view.accessibility.AccessibilityEvent event) {
    }

    @Override
    public AccessibilityNodeProvider getAccessibilityNodeProvider() {
        return null;
    }

    /**
     * zoomFactor is not applied; for example zoomBy(2.0f) returns false and getScale still returns
     * 1.0f.
     */
    @Override
    public boolean zoomBy(float zoomFactor) {
        return false;
    }

    /**
     * Returns false without showing anything; notifyFindDialogDismissed and isFindMode below keep
     * no find state, so isFindMode stays false after this call.
     */
    @Override
    public boolean showFindDialog(String text, boolean shouldAnimate) {
        return false;
    }

    @Override
    public void setWebViewRenderProcessClient(Executor executor,
            android.webkit.WebViewRenderProcessClient client) {
    }

    @Override
    public android.webkit.WebViewRenderProcessClient
            getWebViewRenderProcessClient() {
        return null;
    }

    @Override
    public boolean getRendererPriorityWaivedWhenNotVisible() {
        return false;
    }

    /**
     * Returns the waived priority constant whatever setRendererPriorityPolicy was given; for
     * example, after setRendererPriorityPolicy(RENDERER_PRIORITY_IMPORTANT, true) this still
     * returns RENDERER_PRIORITY_WAIVED and the waived-when-not-visible getter above still returns
     * false.
     */
    @Override
    public int getRendererRequestedPriority() {
        return android.webkit.WebView.RENDERER_PRIORITY_WAIVED;
    }

    @Override
    public void setRendererPriorityPolicy(int rendererRequestedPriority,
            boolean waivedWhenNotVisible) {
    }

    @Override
    public WebViewRenderProcess
            getWebViewRenderProcess() {
        return null;
    }

    @Override
    public void onVisibilityChanged(android.view.View changedView,
                int visibility) {
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
    }

    @Override
    public void onAttachedToWindow() {
    }

    @Override
    public void onDetachedFromWindow() {
    }

    /**
     * Returns null rather than the insets it was given, so a caller that uses the result has to
     * handle null.
     */
    @Override
    public WindowInsets onApplyWindowInsets(WindowInsets insets) {
        return null;
    }

    /**
     * See the equivalent {@link WebView#getProgress} method.
     */
    public int getProgress() {
        return 0;
    }

    /**
     * Returns null although this class implements ScrollDelegate itself, as getViewDelegate below
     * does for ViewDelegate; a subclass that wants to act as its own delegate overrides these to
     * return this.
     */
    @Override
    public ScrollDelegate getScrollDelegate() {
        return null;
    }

    @Override
    public ViewDelegate getViewDelegate() {
        return null;
    }

    @Override
    public void onStartTemporaryDetach() {
    }

    @Override
    public void onFinishTemporaryDetach() {
    }

    @Override
    public void preDispatchDraw(android.graphics.Canvas canvas) {
    }

    @Override
    public void onSizeChanged(int w, int h, int ow, int oh) {
    }

    @Override
    public boolean requestFocus(int direction, Rect previouslyFocusedRect) {
        return false;
    }

    @Override
    public boolean requestChildRectangleOnScreen(View child, Rect rect,
            boolean immediate) {
        return false;
    }

    public void invokeZoomPicker() {
    }

    /**
     * Releases nothing since no resources are held, so calling it repeatedly also does nothing.
     */
    public void destroy() {
    }

    /**
     * See the equivalent {@link WebView#notifyFindDialogDismissed} method.
     */
    public void notifyFindDialogDismissed() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

    /**
     * Stays false even after onPause above, since onPause and onResume record nothing.
     */
    @Override
    public boolean isPaused() {
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode,
            android.content.Intent data) {
    }

    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
    }

    /**
     * See the equivalent {@link WebView#getWebChromeClient} method.
     */
    public android.webkit.WebChromeClient getWebChromeClient() {
        return null;
    }

    @Override
    public void setDownloadListener(
            android.webkit.DownloadListener listener) {
    }

    @Override
    public void findAllAsync(String searchString) {
    }

    /**
     * Reports 0 matches for every search string; findAllAsync and findNext do nothing and the find
     * listener is never stored, so no match results are delivered.
     */
    @Override
    public int findAll(String find) {
        return 0;
    }

    @Override
    public void findNext(boolean forward) {
    }

    @Override
    public void setFindListener(WebView.FindListener listener) {
    }

    @Override
    public void setInitialScale(int scaleInPercent) {
    }

    @Override
    public boolean zoomIn() {
        return false;
    }

    @Override
    public boolean zoomOut() {
        return false;
    }

    /**
     * See the equivalent {@link WebView#getSettings} method.
     */
    public android.webkit.WebSettings getSettings() {
        return null;
    }

    /**
     * See the equivalent {@link WebView#getUrl} method.
     */
    public String getUrl() {
        // The URL, original URL, title and touch icon URL getters return a non-null empty string
        // while getFavicon returns null, so string callers need no null check but bitmap callers
        // do.
        return "";
    }

    /**
     * See the equivalent {@link WebView#getOriginalUrl} method.
     */
    public String getOriginalUrl() {
        return "";
    }

    /**
     * See the equivalent {@link WebView#requestImageRef} method.
     */
    public void requestImageRef(Message msg) {
    }

    /**
     * See the equivalent {@link WebView#getTitle} method.
     */
    public String getTitle() {
        return "";
    }

    /**
     * See the equivalent {@link WebView#getFavicon} method.
     */
    public Bitmap getFavicon() {
        return null;
    }

    /**
     * See the equivalent {@link WebView#getTouchIconUrl} method.
     */
    public String getTouchIconUrl() {
        return "";
    }

    @Override
    public int getContentHeight() {
        return 0;
    }

    @Override
    public int getContentWidth() {
        return 0;
    }

    /**
     * Returns null rather than an empty array, so a caller iterating the links has to check for
     * null first.
     */
    public Object[] getWebFeedLinks() {
        return null;
    }

    public void applyreadability(String js) {}

    /**
     * See the equivalent {@link WebView#getHitTestResult} method.
     */
    public WebView.HitTestResult getHitTestResult() {
        return null;
    }

    /**
     * setReaderFlag and setReaderArticle store nothing, so getReaderFlag and getReaderArticle
     * return false even after being set to true.
     */
    public boolean getReaderFlag() {
        return false;
    }

    public void setReaderFlag(boolean value) {
    }

    public boolean getReaderArticle() {
        return false;
    }

    /**
     * See the equivalent {@link WebView#getScale} method.
     */
    public float getScale() {
        // Reports a scale of 1.0f, that is unscaled, independent of any setInitialScale, zoomIn or
        // zoomBy calls.
        return 1.0f;
    }

    /**
     * Get the Web Clipboard.
     */
    public Object getWebClipboard() {
        return null;
    }

    public boolean isFindMode() {
        return false;
    }

    /**
     * See the equivalent {@link WebView#saveWebArchive(String)} method.
     */
    public void saveWebArchive(String filename) {
    }

    /**
     * See the equivalent {@link WebView#saveWebArchive(String, boolean,
     * android.webkit.ValueCallback)} method.
     */
    public void saveWebArchive(String basename, boolean autoname,
            final android.webkit.ValueCallback<String> callback) {
    }

    /**
     * See the equivalent {@link WebView#getCertificate()} method.
     */
    public SslCertificate getCertificate() {
        return null;
    }

    /**
     * See the equivalent {@link WebView#setCertificate(SslCertificate)} method.
     */
    public void setCertificate(SslCertificate certificate) {
    }

    /**
     * See the equivalent {@link WebView#savePassword(String, String, String)}
     * method.
     */
    public void savePassword(String host, String username, String password) {
    }

    /**
     * An overload taking only a flag, separate from the three-string savePassword above; both
     * ignore their arguments.
     */
    public void savePassword(boolean enabled) {
    }

    /**
     * See the equivalent {@link WebView#setHttpAuthUsernamePassword(String,
     * String, String, String)} method.
     */
    public void setHttpAuthUsernamePassword(String host, String realm,
            String username, String password) {
    }

    /**
     * Returns false for every command and value; the selection helpers below also return false or
     * do nothing, so no text is ever selected or copied.
     */
    public boolean execEditorCommand(String command, String value) {
        return false;
    }

    public void clearSelection() {
    }

    public boolean selectLastTouchText() {
        return false;
    }

    public void selectText() {
    }

    public boolean copySelectionSec() {
        return false;
    }

    /**
     * See the equivalent {@link WebView#getHttpAuthUsernamePassword(String,
     * String)} method.
     */
    public String[]
            getHttpAuthUsernamePassword(String host, String realm) {
        // Returns null, not an empty array, even for a host and realm passed earlier to
        // setHttpAuthUsernamePassword, which stores nothing.
        return null;
    }

    /**
     * See the equivalent {@link WebView#setWebChromeClient(WebChromeClient)} method.
     */
    public void setWebChromeClient(WebChromeClient client) {
    }

    /**
     * See the equivalent {@link WebView#loadUrl(String, Map)} method.
     */
    public void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
    }

    /**
     * The one-argument loadUrl is a separate method, not a call into the header overload above;
     * overriding only one of them leaves the other a no-op.
     */
    public void loadUrl(String url) {
    }

    @Override
    public void reload() {
    }

    /**
     * See the equivalent {@link WebView#loadData} method.
     */
    public void loadData(String data, String mimeType, String encoding) {
    }

    /**
     * See the equivalent {@link WebView#loadDataWithBaseURL} method.
     */
    public void loadDataWithBaseURL(String baseUrl, String data, String mimeType,
            String encoding, String historyUrl) {
    }

    /**
     * See the equivalent {@link WebView#evaluateJavascript} method.
     */
    public void evaluateJavaScript(String script,
    android.webkit.ValueCallback<String> resultCallback) {
    }

    /**
     * The object is not registered, so removeJavascriptInterface below has nothing to remove.
     */
    @Override
    public void addJavascriptInterface(Object object, String name) {
    }

    @Override
    public void removeJavascriptInterface(String interfaceName) {
    }

    @Override
    public void postMessageToMainFrame(WebMessage message, Uri targetOrigin) {
    }

    @Override
    public WebMessagePort[] createWebMessageChannel() {
        // Returns null, not an array of ports, so callers get no channel to post messages through.
        return null;
    }

    @Override
    public void insertVisualStateCallback(long requestId,
            WebView.VisualStateCallback callback) {
    }

    /**
     * See the equivalent {@link WebView#saveState} method.
     */
    public WebBackForwardList saveState(Bundle outState) {
        // Returns null and writes nothing into outState; restoreState below also returns null, so
        // a save and restore round trip yields no history list.
        return null;
    }

    /**
     * See the equivalent {@link WebView#savePicture} method.
     */
    public boolean savePicture(Bundle b, File dest) {
        return false;
    }

    /**
     * See the equivalent {@link WebView#restorePicture} method.
     */
    public boolean restorePicture(Bundle b, File src) {
        return false;
    }

    /**
     * See the equivalent {@link WebView#restoreState} method.
     */
    public WebBackForwardList restoreState(Bundle inState) {
        return null;
    }

    @Override
    public WebBackForwardList copyBackForwardList() {
        return null;
    }

    /**
     * See the equivalent {@link WebView#getVisibleTitleHeight} method.
     */
    public int getVisibleTitleHeight() {
        return 0;
    }

    /**
     * See the equivalent {@link WebView#canGoBack} method.
     */
    public boolean canGoBack() {
        // Navigation queries all answer false, for example canGoBackOrForward(-1) returns false,
        // and goBack, goForward and goBackOrForward do nothing, so history never moves.
        return false;
    }

    /**
     * See the equivalent {@link WebView#goBack} method.
     */
    public void goBack() {
    }

    /**
     * See the equivalent {@link WebView#canGoForward} method.
     */
    public boolean canGoForward() {
        return false;
    }

    /**
     * See the equivalent {@link WebView#goForward} method.
     */
    public void goForward() {
    }

    /**
     * See the equivalent {@link WebView#canGoBackOrForward} method.
     */
    public boolean canGoBackOrForward(int steps) {
        return false;
    }

    /**
     * See the equivalent {@link WebView#goBackOrForward} method.
     */
    public void goBackOrForward(int steps) {
    }

    /**
     * See the equivalent {@link WebView#clearCache(boolean)} method.
     */
    public void clearCache(boolean includeDiskFiles) {
    }

    /**
     * See the equivalent {@link WebView#clearHistory()} method.
     */
    public void clearHistory() {
    }

    /**
     * See the equivalent {@link WebView#clearFormData()} method.
     */
    public void clearFormData() {
    }

    /**
     * Both paging calls return false for either flag value and leave the scroll position
     * unchanged.
     */
    public boolean pageDown(boolean bottom) {
        return false;
    }

    public boolean pageUp(boolean top) {
        return false;
    }

    /**
     * Returns null, so a caller reaching WebViewExt features through this provider has to check
     * for null first.
     */
    public WebViewExt getWebViewExt() {
        return null;
    }

    public void clearFontCache() {
    }
    
    public void clearActionModes() {
    }

    public Object getCallbackProxy() {
        return null;
    }

    /**
     * Reports failure for any url and path; no file is written.
     */
    public boolean saveCachedImageToFile(String url, String filePath) {
        return false;
    }

    @Override
    public PrintDocumentAdapter createPrintDocumentAdapter(String documentName) {
        // Returns null, so print callers receive no adapter for any document name.
        return null;
    }

    @Override
    public View getZoomControls() {
        return null;
    }

    /**
     * Returns false even when init was called with privateBrowsing set to true, since init keeps
     * nothing.
     */
    @Override
    public boolean isPrivateBrowsingEnabled() {
        return false;
    }
    
}
