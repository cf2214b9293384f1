/*
 * Hosts a WebView browser that loads a link or raw HTML given in the launching intent, sets it up
 * from intent extras, and reports back to the caller through activity results. onCreate reads the
 * extras into fields, wires the toolbar and any extra buttons to onClick, and installs two
 * clients. MyWebChromeClient handles progress and fullscreen video by way of the shared
 * _customView, _customViewContainer and _customViewCallback fields. An anonymous WebViewClient
 * updates button states and intercepts capture, mailto, tel, video and audio URLs. closeWebView
 * sets the result at most once, onPause leaves fullscreen video before pausing the WebView, and
 * onDestroy destroys the WebView later on the UI thread.
 */
package com.talvetix.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.MailTo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;
import android.webkit.HttpAuthHandler;
import android.webkit.MimeTypeMap;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import com.talvetix.kzth.R;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("DefaultLocale")
public class WebActivity extends Activity implements View.OnClickListener {
    /**
     * Supplies video placeholders, forwards page progress to the window, and swaps fullscreen
     * video in and out by reading and writing the outer activity's _customView,
     * _customViewContainer and _customViewCallback directly.
     */
    public class MyWebChromeClient extends WebChromeClient {

        /**
         * Decoded on the first request and reused afterwards.
         */
        public Bitmap _defaultVideoPoster;
        /**
         * Inflated on the first request; later calls return the same view.
         */
        public View _videoProgressView;

        /**
         * Records whether the window already had FLAG_FULLSCREEN before video went fullscreen, so
         * onHideCustomView clears only a flag that onShowCustomView added.
         */
        public boolean _wasFullScreen = false;
        /**
         * Set when onShowCustomView hides an action bar; read by onHideCustomView to show it
         * again.
         */
        public boolean _wasShowingActionBar = false;

        @Override
        public Bitmap getDefaultVideoPoster() {
            Log.d(TAG_WEBCHROMECLIENT, "getDefaultVideoPoster");
            // The launcher icon is decoded only on the first call.
            if (_defaultVideoPoster == null) {
                _defaultVideoPoster = BitmapFactory.decodeResource(WebActivity.this.getResources(),
                        R.drawable.ic_launcher);
            }
            return _defaultVideoPoster;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getVideoLoadingProgressView() {
            Log.d(TAG_WEBCHROMECLIENT, "getVideoLoadingProgressView");
            if (_videoProgressView == null) {
                LayoutInflater inflater = LayoutInflater.from(WebActivity.this);
                // With a null root, no layout params from a parent container are applied to the
                // inflated view.
                _videoProgressView = inflater.inflate(R.layout.video_loading_progress, null);
            }
            return _videoProgressView;
        }

        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            Log.d(TAG_WEBCHROMECLIENT, "onConsoleMessage: "+consoleMessage.message());
            // Logs the message, then leaves the return value to the default WebChromeClient
            // handling.
            return super.onConsoleMessage(consoleMessage);
        }

        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
        @Override
        public void onHideCustomView() {
            Log.d(TAG_WEBCHROMECLIENT, "onHideCustomView");
            // There is nothing to undo when no fullscreen view is showing, so a second call from
            // back or pause does nothing.
            if (_customView == null)
                return;
            // Order of teardown: detach and forget the view, hide the container, then tell WebView
            // through the callback and drop it, so the next onShowCustomView starts clean.
            _customView.setVisibility(View.GONE);
            _customViewContainer.removeView(_customView);
            _customView = null;
            _customViewContainer.setVisibility(View.GONE);
            _customViewCallback.onCustomViewHidden();
            _customViewCallback = null;

            // The flag is cleared only when it was not set before fullscreen began, so a window
            // that was already fullscreen stays that way.
            if (!_wasFullScreen)
                WebActivity.this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            if (_wasShowingActionBar) {
                // Restore action bar:
                WebActivity.this.getActionBar().show();
            }
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            Log.d(TAG_WEBCHROMECLIENT, "onProgressChanged: "+newProgress);
            // The window progress bar uses a 0 to 10000 range while WebView reports 0 to 100, so a
            // report of 37 becomes 3700.
            WebActivity.this.setProgress(newProgress * 100);
        }

        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            Log.d(TAG_WEBCHROMECLIENT, "onShowCustomView");
            // A second request while a view is already shown is refused at once by telling WebView
            // that the new view is hidden.
            if (_customView != null) {
                callback.onCustomViewHidden();
                return;
            }

            // View and callback go into outer fields so that onHideCustomView, onBackPressed and
            // onPause can find them.
            _customViewContainer.addView(view);
            _customView = view;
            _customViewCallback = callback;
            _customViewContainer.setVisibility(View.VISIBLE);
            // Make it look even more fullscreen.
            Window window = WebActivity.this.getWindow();
            final WindowManager.LayoutParams attrs = window.getAttributes();
            // For example, if the flags already include FLAG_FULLSCREEN this is true, so no flag
            // is added here and none is cleared on hide.
            _wasFullScreen = (attrs.flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
            if (!_wasFullScreen) // Only add the flag if it's not already set.
                window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            ActionBar actionBar = WebActivity.this.getActionBar();
            // getActionBar can return null, for instance when hideTitle made onCreate request
            // FEATURE_NO_TITLE.
            if (actionBar != null) {
                // TODO: figure out how to restore if it was hidden before entering fullscreen
                _wasShowingActionBar = true;
                actionBar.hide();
            }

        }
    }

    /**
     * Holds the key names onCreate looks up in the "websettings" bundle extra. The caller puts a
     * boolean under each zoom and viewport key, and a LayoutAlgorithm constant name as a string
     * under layoutAlgorithm.
     */
    public static class WebSettingsBundleBuilder {
        private static final String BUILTIN_ZOOM_CONTROLS = "builtInZoomControls";
        private static final String DISPLAY_ZOOM_CONTROLS = "displayZoomControls";
        private static final String LAYOUT_ALGORITHM = "layoutAlgorithm";
        private static final String LOAD_WITH_OVERVIEW_MODE = "loadWithOverviewMode";
        private static final String USE_WIDE_VIEWPORT = "useWideViewPort";

        public WebSettingsBundleBuilder() {
            new Bundle(5);
        }
    }
    private static final String TAG = "WebActivity";

    /**
     * Log tag for the chrome client, giving "WebActivity_WebChromeClient".
     */
    public static final String TAG_WEBCHROMECLIENT = TAG + "_WebChromeClient";
    /**
     * URL prefix from the intent. When a finished page's URL starts with it, the activity closes
     * with result code 75 and returns that URL.
     */
    public String _finishOnMatch;

    /**
     * URL prefix from the intent. Navigation to a matching URL is intercepted, and the URL is
     * returned to the caller under the _returnValueKey extra.
     */
    public String _captureUrl;
    public String _returnValueKey;
    public MyWebChromeClient _chromeClient;
    /**
     * Non-null exactly while fullscreen video is showing; back and pause handling test it to
     * decide whether to leave fullscreen.
     */
    public View _customView;

    public ViewGroup _customViewContainer;

    public WebChromeClient.CustomViewCallback _customViewCallback;

    /**
     * Set to null on the UI thread once the delayed destroy in onDestroy has run.
     */
    public WebView mainWeb;
    public ProgressBar prgBar;

    public ImageButton backBt;
    public ImageButton forwardBt;
    public ImageButton stopBt;

    public String originalLink;
    public String originalTitle;

    /**
     * Resource id of the exit animation from the "anim" extra; 0 keeps the default transition.
     */
    public int exitAnimation = 0;
    /**
     * Makes closeWebView set the result and finish at most once, even if onPageFinished matches
     * again while the activity is finishing.
     */
    public boolean _isClosing = false;

    /**
     * When a URL is given it goes back in the result under the "finishOnMatch" key.
     * overridePendingTransition follows finish so the exit animation applies to this close.
     */
    public final void closeWebView(int resultCode, String finishOnMatch) {
        if (!_isClosing) {
            if (finishOnMatch != null) {
                Intent data = new Intent();
                data.putExtra("finishOnMatch", finishOnMatch);
                setResult(resultCode, data);
            } else {
                setResult(resultCode);
            }
            _isClosing = true;
            finish();
            if (exitAnimation != 0)
                overridePendingTransition(0, exitAnimation);
        }
    }

    public void loadURL(String url) {
        if (url.toLowerCase(Locale.US).startsWith("http")) {
            // Should be a valid URL
            mainWeb.loadUrl(url);
        } else {
            // URL is probably assigned as the body text
            mainWeb.loadDataWithBaseURL(null, url, "text/html", "utf-8", null);
        }
    }

    @Override
    public void onBackPressed() {
        // While video is fullscreen, back only leaves fullscreen, so a second press is needed to
        // close.
        if (_customView != null) { // Fullscreen video is playing
            _chromeClient.onHideCustomView();
        } else {
            closeWebView(RESULT_OK, null);
        }
    }

    /**
     * Fixed toolbar buttons are matched first. Any other view is one of the extra buttons set up
     * in onCreate, whose tag holds the URL to load.
     */
    public void onClick(View v) {
        int vId = v.getId();
        if (vId == R.id.btExit) {
            closeWebView(RESULT_OK, null);
        } else if (vId == R.id.btBack) {
            if (mainWeb.canGoBack())
                mainWeb.goBack();
        } else if (vId == R.id.btForward) {
            if (mainWeb.canGoForward())
                mainWeb.goForward();
        } else if (vId == R.id.btStop) {
            mainWeb.stopLoading();
        } else {
            try {
                // A tag that is not a String throws ClassCastException, and the click is ignored.
                String tag = (String) v.getTag();
                if (tag != null && tag.length() > 0) // It is theoretically possible that an empty tag to exists
                    loadURL(tag);
            } catch (ClassCastException ccex) {
                // Ignore, shows for anything unhandled above.
            }
        }

    }

    @SuppressWarnings("deprecation")
    @SuppressLint("SetJavaScriptEnabled")
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public final void onCreate(Bundle savedInstanceState) { // NOSONAR
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView. FEATURE_PROGRESS lets the
        // chrome client's setProgress calls show.
        requestWindowFeature(Window.FEATURE_PROGRESS);
        Intent i = getIntent();
        // The "link" extra takes priority. Otherwise the intent's data URI string is used, so a
        // plain VIEW intent also works.
        originalLink = i.getStringExtra("link");
        if (originalLink == null) {
            originalLink = i.getDataString();
        }

        originalTitle = i.getStringExtra("title");
        exitAnimation = i.getIntExtra("anim", 0);

        _finishOnMatch = i.getStringExtra("finishOnMatch");
        _captureUrl = i.getStringExtra("captureUrl");
        _returnValueKey = i.getStringExtra("returnValueKey");

        boolean hideTitle = i.getBooleanExtra("hideTitle", false);

        boolean zoomOut = i.getBooleanExtra("zoomout", false);

        if (originalTitle != null) {
            setTitle(originalTitle);
        }

        // This is still before setContentView, which requestWindowFeature requires.
        if (hideTitle)
            requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.webview);
        setProgressBarVisibility(true);

        if (!hideTitle) {
            ActionBar bar = getActionBar();
            if (bar != null)
                bar.setDisplayHomeAsUpEnabled(true);
        }

        mainWeb = findViewById(R.id.mainWeb);

        prgBar = findViewById(R.id.wPrgIndicator);
        prgBar.setVisibility(View.INVISIBLE);

        backBt = findViewById(R.id.btBack);
        forwardBt = findViewById(R.id.btForward);
        stopBt = findViewById(R.id.btStop);

        // The bundle maps URL keys to view ids of hidden buttons in the layout. Each view that is
        // found is shown and loads its key when clicked, and ids not in the layout are skipped.
        Bundle buttonBundle = i.getBundleExtra("buttons");
        if (buttonBundle != null) { // We have Extra Buttons.
            for (String key : buttonBundle.keySet()) {
                View b = findViewById(buttonBundle.getInt(key));
                if (b != null) {
                    b.setVisibility(View.VISIBLE);
                    b.setTag(key); //Set the URL as key
                    b.setOnClickListener(WebActivity.this);
                }
            }
        }

        _customViewContainer = findViewById(R.id.video_container);

        WebSettings ws = mainWeb.getSettings();

        // These defaults are set before the bundle overrides, so the "websettings" extra can
        // switch built-in zoom off again.
        ws.setJavaScriptEnabled(true);
        ws.setBuiltInZoomControls(true);
        ws.setDomStorageEnabled(true);
        if (i.hasExtra("websettings")) {
            Bundle settingsBundle = i.getBundleExtra("websettings");
            // Each setting changes only when its key is present; missing keys keep the defaults
            // set above or the WebView's own.
            if (settingsBundle.containsKey(WebSettingsBundleBuilder.BUILTIN_ZOOM_CONTROLS)) {
                ws.setBuiltInZoomControls(settingsBundle.getBoolean(WebSettingsBundleBuilder.BUILTIN_ZOOM_CONTROLS));
            }
            if (settingsBundle.containsKey(WebSettingsBundleBuilder.DISPLAY_ZOOM_CONTROLS)) {
                ws.setDisplayZoomControls(settingsBundle.getBoolean(WebSettingsBundleBuilder.DISPLAY_ZOOM_CONTROLS));
            }
            if (settingsBundle.containsKey(WebSettingsBundleBuilder.LOAD_WITH_OVERVIEW_MODE)) {
                ws.setLoadWithOverviewMode(settingsBundle.getBoolean(WebSettingsBundleBuilder.LOAD_WITH_OVERVIEW_MODE));
            }
            if (settingsBundle.containsKey(WebSettingsBundleBuilder.USE_WIDE_VIEWPORT)) {
                ws.setUseWideViewPort(settingsBundle.getBoolean(WebSettingsBundleBuilder.USE_WIDE_VIEWPORT));
            }
            if (settingsBundle.containsKey(WebSettingsBundleBuilder.LAYOUT_ALGORITHM)) {
                WebSettings.LayoutAlgorithm layoutAlgorithm = null;
                try {
                    // Needs the exact enum constant name, such as "NORMAL" or "SINGLE_COLUMN". Any
                    // unknown name is logged and the layout algorithm is left unchanged.
                    layoutAlgorithm = WebSettings.LayoutAlgorithm.valueOf(settingsBundle.getString(WebSettingsBundleBuilder.LAYOUT_ALGORITHM));
                } catch (IllegalArgumentException iae) {
                    Log.e(TAG, "Unknown layout algorithm specified in web settings bundle: "+settingsBundle.getString(WebSettingsBundleBuilder.LAYOUT_ALGORITHM));
                }
                if (layoutAlgorithm != null) {
                    ws.setLayoutAlgorithm(layoutAlgorithm);
                }
            }
        }

        _chromeClient = new MyWebChromeClient();
        mainWeb.setWebChromeClient(_chromeClient);
        mainWeb.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                Log.d(TAG, "onPageFinished");
                prgBar.setVisibility(View.INVISIBLE);

                // The selected state marks whether back and forward can act from the page that
                // just finished.
                if (mainWeb.canGoBack()) {
                    backBt.setSelected(true);
                } else {
                    backBt.setSelected(false);
                }

                if (mainWeb.canGoForward()) {
                    forwardBt.setSelected(true);
                } else {
                    forwardBt.setSelected(false);
                }

                stopBt.setSelected(false);

                // Checked on every finished page; once closeWebView has run, _isClosing makes
                // further matches do nothing.
                if (_finishOnMatch != null && url.startsWith(_finishOnMatch)) {
                    closeWebView(75, url);
                }

            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                Log.d(TAG, "onPageStarted");
                prgBar.setVisibility(View.VISIBLE);
                // Stop is selected while a page loads and is cleared again in onPageFinished.
                stopBt.setSelected(true);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                Log.e(TAG, errorCode + ": " + description);
            }

            @Override
            public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
                Log.e(TAG, host + " " + realm);
                // HTTP auth challenges are always cancelled, so pages that need credentials do not
                // load.
                handler.cancel();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Capture is checked before every other case. It calls finish directly instead of
                // closeWebView, so no exit animation plays and _isClosing stays false.
                if (_captureUrl != null && url.startsWith(_captureUrl)) {
                    Intent data = new Intent();
                    data.putExtra(_returnValueKey, url);
                    setResult(RESULT_OK, data);
                    WebActivity.this.finish();
                    return true;
                } else if (MailTo.isMailTo(url)) {
                    // A mailto link goes to a mail app as ACTION_SEND, and the message/rfc822 type
                    // narrows the choice to email clients. The resolveActivity check avoids
                    // ActivityNotFoundException when no such app is installed, and the link is
                    // consumed either way.
                    MailTo mt = MailTo.parse(url);
                    Intent sendMail = new Intent(Intent.ACTION_SEND);
                    if (mt.getTo() != null)
                        sendMail.putExtra(Intent.EXTRA_EMAIL, new String[] { mt.getTo() });
                    sendMail.putExtra(Intent.EXTRA_TEXT, mt.getBody());
                    sendMail.putExtra(Intent.EXTRA_SUBJECT, mt.getSubject());
                    if (mt.getCc() != null)
                        sendMail.putExtra(Intent.EXTRA_CC, new String[] { mt.getCc() });
                    sendMail.setType("message/rfc822");
                    if (sendMail.resolveActivity(getPackageManager()) != null) {
                        startActivity(sendMail);
                    }
                    return true;
                } else if (url.startsWith("tel:")) { // Let's assume this is captured to dial a phone number
                    // ACTION_DIAL opens the dialer with the number filled in; it does not place
                    // the call.
                    Intent phoneIntent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                    if (phoneIntent.resolveActivity(getPackageManager()) != null) {
                        startActivity(phoneIntent);
                    }
                    return true;
                } else {
                    // Otherwise the type is guessed from the URL's file extension. For example,
                    // "clip.mp4" gives "video/mp4" and opens VideoPlayerActivity, while "song.mp3"
                    // gives "audio/mpeg" and opens an external viewer.
                    MimeTypeMap mime = MimeTypeMap.getSingleton();
                    String extension = MimeTypeMap.getFileExtensionFromUrl(url);
                    String type = mime.getMimeTypeFromExtension(extension);
                    if (type!= null) {
                        if (type.startsWith("video/")) {
                            Intent vpIntent = new Intent(WebActivity.this, VideoPlayerActivity.class);
                            vpIntent.setData(Uri.parse(url));
                            WebActivity.this.startActivity(vpIntent);
                            return true;
                        } else if (type.startsWith("audio/")) {
                            Intent streamIntent = new Intent(Intent.ACTION_VIEW);
                            Uri streamUri = Uri.parse(url);
                            // normalizeMimeType lowercases the type and strips any parameters
                            // before it is matched against other apps.
                            streamIntent.setDataAndType(streamUri, Intent.normalizeMimeType(type));
                            try {
                                WebActivity.this.startActivity(streamIntent);
                            } catch (ActivityNotFoundException anfe) {
                                Log.e(TAG, "ActivityNotFoundException while trying to load "+url+" ("+type+")");
                            }
                            return true;
                        }

                    }
                    // Not handled by any of the above cases, return false to let the parent handle it....
                    return super.shouldOverrideUrlLoading(view, url);
                }
            }

        });

        // Starts the page at 50 percent scale.
        if (zoomOut)
            mainWeb.setInitialScale(50);

        // Loaded last, after the clients and settings are in place, so the first page already uses
        // them.
        loadURL(originalLink);
    }

    @Override
    public final void onDestroy() {
        // The WebView is destroyed after the zoom controls timeout, on the UI thread. Cancelling
        // the timer after its single task lets the timer's thread end.
        long zoomDelay = ViewConfiguration.getZoomControlsTimeout();
        final Timer destroyTimer = new Timer();
        destroyTimer.schedule(new TimerTask() {

            @Override
            public void run() {
                Runnable webDestroyRunnable = new Runnable() {
                    public void run() {
                        // The field is cleared only after destroy, once the delay has passed.
                        mainWeb.destroy();
                        mainWeb = null;
                    }
                };

                WebActivity.this.runOnUiThread(webDestroyRunnable);
                destroyTimer.cancel();
            }
        }, zoomDelay);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The Up arrow enabled in onCreate behaves exactly like the back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Fullscreen video is dismissed before pausing, so the activity never resumes with a stale
        // fullscreen view attached.
        if (_customView != null) { // Video is playing
            _chromeClient.onHideCustomView();
        }
        // Pauses the WebView together with the activity; onResume reverses it.
        mainWeb.onPause();
    }

    @Override
    public final void onResume() {
        super.onResume();
        mainWeb.onResume();
    }
}
