/*
 * Drives WebActivity through Robolectric to check several behaviours: how it reads its launch
 * extras, how it loads URLs or HTML, how it reacts to WebViewClient and WebChromeClient callbacks,
 * how it hands special links to other activities, and how it forwards lifecycle events to its
 * WebView. Each test builds an explicit Intent carrying a "link" extra. It runs the activity
 * through setup() and then inspects the shadow WebView or the shadow activity. Client callbacks
 * are invoked by hand rather than through a real page load, so the order of calls in each test is
 * the order the activity sees them.
 */
package com.talvetix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActionBar;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.VideoView;

import com.talvetix.kzth.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {
    /**
     * Targets WebActivity explicitly and puts the page in the "link" extra, which the tests also
     * use to carry raw HTML.
     */
    private static Intent intent(String link) {
        return new Intent(RuntimeEnvironment.getApplication(), WebActivity.class).putExtra("link", link);
    }

    /**
     * setup() runs create, start, post-create, resume and visible, so the WebView already exists
     * and its first load has been issued when the activity is returned.
     */
    private static WebActivity start(Intent intent) {
        return Robolectric.buildActivity(WebActivity.class, intent).setup().get();
    }

    private static ShadowWebView web(WebActivity activity) {
        return shadowOf(activity.mainWeb);
    }

    /**
     * Returns the client the activity installed on its WebView; tests call its callbacks directly
     * to simulate navigation.
     */
    private static WebViewClient client(WebActivity activity) {
        return web(activity).getWebViewClient();
    }

    @Test
    public void opensLinkWithTitleAndUp() {
        WebActivity activity = start(intent("https://example.com/").putExtra("title", "Example")
                .putExtra("zoomout", true));

        // The "link" extra is loaded as a URL, "title" becomes the activity title, and the action
        // bar shows up navigation.
        assertEquals("https://example.com/", web(activity).getLastLoadedUrl());
        assertEquals("Example", activity.getTitle().toString());
        ActionBar bar = activity.getActionBar();
        assertTrue((bar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        // The progress indicator stays hidden until a page-start callback arrives.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.wPrgIndicator).getVisibility());

        // With no "link" extra, the Intent's data URI is loaded instead.
        Intent byData = new Intent(Intent.ACTION_VIEW, Uri.parse("http://example.org/a"))
                .setClass(RuntimeEnvironment.getApplication(), WebActivity.class);
        assertEquals("http://example.org/a", web(start(byData)).getLastLoadedUrl());
    }

    @Test
    public void showsHtmlBody() {
        // A link that is not a URL is expected to be loaded as inline HTML, and "hideTitle" is
        // expected to leave the activity with no action bar.
        WebActivity activity = start(intent("<b>Hello</b>").putExtra("hideTitle", true));

        ShadowWebView.LoadDataWithBaseURL data = web(activity).getLastLoadDataWithBaseURL();
        assertEquals("<b>Hello</b>", data.data);
        assertEquals("text/html", data.mimeType);
        assertEquals("utf-8", data.encoding);
        // HTML content goes only through loadDataWithBaseURL, so no URL load is recorded.
        assertNull(web(activity).getLastLoadedUrl());
        assertNull(activity.getActionBar());
    }

    @Test
    public void buttonsNavigateAndClose() {
        // The "anim" extra supplies the exit animation that is checked after the exit button
        // finishes the activity.
        WebActivity activity = start(intent("https://example.com/").putExtra("anim", android.R.anim.fade_out));
        ShadowWebView web = web(activity);
        View back = activity.findViewById(R.id.btBack);
        View forward = activity.findViewById(R.id.btForward);
        View stop = activity.findViewById(R.id.btStop);

        // Page start shows the progress indicator and selects the stop button, so a button's
        // selected state marks whether its action is available.
        client(activity).onPageStarted(activity.mainWeb, "https://example.com/", null);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.wPrgIndicator).getVisibility());
        assertTrue(stop.isSelected());
        stop.performClick();

        // With an empty history, clicking back must not call goBack.
        back.performClick();
        assertEquals(0, web.getGoBackInvocations());
        // Two history entries with the current one last make back available and forward
        // unavailable, and onPageFinished carries this into the buttons' selected state.
        web.pushEntryToHistory("https://example.com/");
        web.pushEntryToHistory("https://example.com/next");
        client(activity).onPageFinished(activity.mainWeb, "https://example.com/next");
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.wPrgIndicator).getVisibility());
        assertTrue(back.isSelected());
        assertFalse(forward.isSelected());
        assertFalse(stop.isSelected());
        back.performClick();
        assertEquals(1, web.getGoBackInvocations());
        forward.performClick();
        assertEquals(1, web.getGoForwardInvocations());

        // The exit button finishes with RESULT_OK and applies the "anim" resource as the exit
        // transition.
        activity.findViewById(R.id.btExit).performClick();
        ShadowActivity shadow = shadowOf(activity);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals(android.R.anim.fade_out, shadow.getPendingTransitionExitAnimationResourceId());

        // A back press finishes with RESULT_OK, and the action bar home item is consumed and also
        // finishes the activity.
        WebActivity backed = start(intent("https://example.com/"));
        backed.onBackPressed();
        assertTrue(backed.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(backed).getResultCode());

        WebActivity upped = start(intent("https://example.com/"));
        assertTrue(upped.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
        assertTrue(upped.isFinishing());
    }

    @Test
    public void extraButtonLoadsItsUrl() {
        Bundle buttons = new Bundle();
        // Each key of the "buttons" bundle is a URL and each value is a view id. Here the progress
        // indicator's id stands for the button, so that view is expected to become visible and to
        // load the URL when clicked.
        buttons.putInt("https://example.com/help", R.id.wPrgIndicator);
        WebActivity activity = start(intent("https://example.com/").putExtra("buttons", buttons));

        View button = activity.findViewById(R.id.wPrgIndicator);
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
        assertEquals("https://example.com/help", web(activity).getLastLoadedUrl());
    }

    @Test
    public void finishOnMatchClosesWith75() {
        WebActivity activity = start(intent("https://example.com/")
                .putExtra("finishOnMatch", "https://example.com/done"));

        // A finished page whose URL does not match the "finishOnMatch" value leaves the activity
        // open.
        client(activity).onPageFinished(activity.mainWeb, "https://example.com/other");
        assertFalse(activity.isFinishing());
        // A URL that extends the configured one with a query string counts as a match. The
        // activity then closes with result code 75 and returns the full URL under the
        // "finishOnMatch" extra.
        client(activity).onPageFinished(activity.mainWeb, "https://example.com/done?ok=1");

        assertTrue(activity.isFinishing());
        assertEquals(75, shadowOf(activity).getResultCode());
        assertEquals("https://example.com/done?ok=1",
                shadowOf(activity).getResultIntent().getStringExtra("finishOnMatch"));
    }

    @Test
    public void captureUrlReturnsIt() {
        WebActivity activity = start(intent("https://example.com/")
                .putExtra("captureUrl", "app://callback").putExtra("returnValueKey", "token"));

        // A URL that extends the "captureUrl" value is intercepted (the call returns true), and
        // the full URL is returned under the extra named by "returnValueKey".
        assertTrue(client(activity).shouldOverrideUrlLoading(activity.mainWeb, "app://callback?code=42"));

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("app://callback?code=42", shadowOf(activity).getResultIntent().getStringExtra("token"));
    }

    /**
     * Registers a fake activity with the given filter so implicit intents resolve to it.
     * CATEGORY_DEFAULT is added because startActivity matches implicit intents only against
     * filters that declare that category.
     */
    private static void installApp(String name, IntentFilter filter) {
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        ComponentName app = new ComponentName(name, name + ".Main");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        pm.addActivityIfNotPresent(app);
        pm.addIntentFilterForActivity(app, filter);
    }

    @Test
    public void specialLinksStartTheirApps() throws Exception {
        IntentFilter mail = new IntentFilter(Intent.ACTION_SEND);
        mail.addDataType("message/rfc822");
        installApp("org.example.mail", mail);
        IntentFilter dial = new IntentFilter(Intent.ACTION_DIAL);
        dial.addDataScheme("tel");
        installApp("org.example.dialer", dial);
        // Extension-to-MIME mappings are registered so the activity can classify the .mp3, .mp4
        // and .html links below.
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("mp4", "video/mp4");
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("mp3", "audio/mpeg");
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("html", "text/html");
        WebActivity activity = start(intent("https://example.com/"));
        WebViewClient client = client(activity);
        WebView view = activity.mainWeb;

        // The mailto URL's address, cc, subject and body parameters are split into the matching
        // ACTION_SEND extras.
        assertTrue(client.shouldOverrideUrlLoading(view, "mailto:a@example.com?cc=b@example.com&subject=Hi&body=Text"));
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("a@example.com", sent.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("b@example.com", sent.getStringArrayExtra(Intent.EXTRA_CC)[0]);
        assertEquals("Hi", sent.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Text", sent.getStringExtra(Intent.EXTRA_TEXT));

        assertTrue(client.shouldOverrideUrlLoading(view, "tel:+3721234567"));
        Intent dialed = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dialed.getAction());
        assertEquals("tel:+3721234567", dialed.getDataString());

        // Audio files are sent out as an ACTION_VIEW intent whose type is the file's MIME type.
        assertTrue(client.shouldOverrideUrlLoading(view, "https://example.com/song.mp3"));
        Intent audio = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, audio.getAction());
        assertEquals("audio/mpeg", audio.getType());

        // Video files go to VideoPlayerActivity with the URL as data. The player is then started
        // from that same intent to check that it plays that URL.
        assertTrue(client.shouldOverrideUrlLoading(view, "https://example.com/clip.mp4"));
        Intent video = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), video.getComponent().getClassName());
        assertEquals("https://example.com/clip.mp4", video.getDataString());
        VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class, video).setup().get();
        ShadowVideoView playing = shadowOf((VideoView) player.videoView);
        assertEquals("https://example.com/clip.mp4", playing.getVideoURIString());
        assertEquals(ShadowVideoView.START, playing.getCurrentVideoState());

        // An ordinary HTML page is not overridden (the call returns false), so the WebView loads
        // it itself and no activity is started.
        assertFalse(client.shouldOverrideUrlLoading(view, "https://example.com/page.html"));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void webSettingsBundleIsApplied() {
        // Keys of the "websettings" bundle name WebSettings properties, and the layout algorithm
        // is given as the name of the enum constant.
        Bundle settings = new Bundle();
        settings.putBoolean("builtInZoomControls", false);
        settings.putBoolean("displayZoomControls", false);
        settings.putBoolean("loadWithOverviewMode", true);
        settings.putBoolean("useWideViewPort", true);
        settings.putString("layoutAlgorithm", "SINGLE_COLUMN");
        WebSettings ws = start(intent("https://example.com/").putExtra("websettings", settings))
                .mainWeb.getSettings();

        assertFalse(ws.getBuiltInZoomControls());
        assertFalse(ws.getDisplayZoomControls());
        assertTrue(ws.getLoadWithOverviewMode());
        assertTrue(ws.getUseWideViewPort());
        assertEquals(WebSettings.LayoutAlgorithm.SINGLE_COLUMN, ws.getLayoutAlgorithm());

        // An unknown layout algorithm name leaves the default from a plain launch in place, and
        // JavaScript stays enabled.
        WebSettings.LayoutAlgorithm standard =
                start(intent("https://example.com/")).mainWeb.getSettings().getLayoutAlgorithm();
        settings.putString("layoutAlgorithm", "NO_SUCH_ALGORITHM");
        ws = start(intent("https://example.com/").putExtra("websettings", settings)).mainWeb.getSettings();
        assertEquals(standard, ws.getLayoutAlgorithm());
        assertTrue(ws.getJavaScriptEnabled());
    }

    @Test
    public void fullScreenVideoComesAndGoes() {
        // The controller is kept so the activity can be paused later while a custom view is
        // showing.
        ActivityController<WebActivity> controller =
                Robolectric.buildActivity(WebActivity.class, intent("https://example.com/")).setup();
        WebActivity activity = controller.get();
        WebChromeClient chrome = web(activity).getWebChromeClient();
        // The chrome client supplies a default video poster and a ProgressBar as the video loading
        // view.
        assertNotNull(chrome.getDefaultVideoPoster());
        assertTrue(chrome.getVideoLoadingProgressView() instanceof ProgressBar);
        chrome.onProgressChanged(activity.mainWeb, 50);

        View video = new View(activity);
        boolean[] hidden = {false};
        // Showing a custom view moves it into the video container, makes the window full screen
        // and hides the action bar. The callback records when the activity asks the page to leave
        // full screen.
        chrome.onShowCustomView(video, () -> hidden[0] = true);
        View container = activity.findViewById(R.id.video_container);
        assertEquals(View.VISIBLE, container.getVisibility());
        assertSame(container, video.getParent());
        assertTrue(isFullScreen(activity));
        assertFalse(activity.getActionBar().isShowing());

        // A back press while a custom view is showing leaves full screen instead of finishing: the
        // hide callback runs, the container becomes gone and the full-screen flag is cleared.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertTrue(hidden[0]);
        assertEquals(View.GONE, container.getVisibility());
        assertFalse(isFullScreen(activity));
        // The action bar comes back only after the main looper runs, so showing it again is posted
        // rather than done at once.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getActionBar().isShowing());

        // Pausing while a custom view is showing also leaves full screen and clears _customView.
        chrome.onShowCustomView(video, () -> { });
        controller.pause();
        assertNull(activity._customView);
        assertFalse(isFullScreen(activity));
    }

    private static boolean isFullScreen(Activity activity) {
        return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
    }

    @Test
    public void lifecycleReachesTheWebView() throws InterruptedException {
        ActivityController<WebActivity> controller =
                Robolectric.buildActivity(WebActivity.class, intent("https://example.com/")).setup();
        ShadowWebView web = web(controller.get());

        // Pause and resume are passed on to the WebView.
        controller.pause();
        assertTrue(web.wasOnPauseCalled());
        controller.resume();
        assertTrue(web.wasOnResumeCalled());

        // Destroying the WebView is deferred past the activity's onDestroy, so it is not seen at
        // once. The loop idles the main looper every 50 ms for up to 100 tries, about five
        // seconds, until the destroy call shows up.
        controller.pause().stop().destroy();
        assertFalse(web.wasDestroyCalled());
        for (int i = 0; i < 100 && !web.wasDestroyCalled(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(web.wasDestroyCalled());
        // After destruction the activity no longer holds its WebView.
        assertNull(controller.get().mainWeb);
    }
}
