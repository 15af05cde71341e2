/*
 * Robolectric tests of the in-app browser's clients: link handling with headers or outside apps,
 * the loading dialog and log lines during page loads, downloads handed to an outside browser, and
 * library files answered from assets. Each test gets a fresh BaseActivity with the browser as its
 * content.
 */
package cn.seltelor.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.Map;

import cn.seltelor.stresstest.BaseActivity;

@RunWith(RobolectricTestRunner.class)
public class RDBrowserWebViewTest {
    private BaseActivity activity;
    private RDBrowserWebView web;
    private WebViewClient client;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        web = new RDBrowserWebView(activity);
        activity.setContentView(web);
        web.setBaseActivity(activity);
        // Tests call the client's callbacks directly instead of loading real pages.
        client = shadowOf((WebView) web).getWebViewClient();
    }

    @Test
    public void linksLoadWithHeadersOrGoToAnOutsideApp() {
        Map<String, String> headers = Collections.singletonMap("X-Token", "abc");
        web.setHeader(headers);
        // The uppercase scheme checks that http links are recognised whatever their case; true
        // means the view loaded the URL itself, with the headers set above.
        assertTrue(client.shouldOverrideUrlLoading(web, "HTTP://127.0.0.1/page"));
        assertEquals("HTTP://127.0.0.1/page", shadowOf((WebView) web).getLastLoadedUrl());
        assertEquals(headers, shadowOf((WebView) web).getLastAdditionalHttpHeaders());

        // A scheme that is not http is expected to leave the browser as an ACTION_VIEW intent
        // carrying the same URI.
        client.shouldOverrideUrlLoading(web, "weixin://dl/business");
        Intent intent = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("weixin://dl/business", intent.getDataString());

        // With nothing to open the scheme, the hint toast shows.
        shadowOf(activity.getApplication()).checkActivities(true);
        client.shouldOverrideUrlLoading(web, "weixin://dl/business");
        assertEquals("若链接无法打开，请尝试安装对应的APP", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pageLoadShowsTheLoadingDialogAndLogsProgress() {
        client.onPageStarted(web, "http://127.0.0.1/", null);
        // onPageStarted is expected to call showLoadingDialog on the activity.
        assertTrue(activity.loadingDialog.isShowing());
        // Kept aside because onPageFinished clears the field, and the dismissed dialog must still
        // be checked.
        android.app.Dialog dialog = activity.loadingDialog;
        client.onPageFinished(web, "http://127.0.0.1/");
        assertFalse(dialog.isShowing());
        assertNull(activity.loadingDialog);

        // The chrome client's progress and title callbacks are expected to log through
        // BannerAdListener.printDebug, hence the tag searched below.
        shadowOf((WebView) web).getWebChromeClient().onProgressChanged(web, 60);
        shadowOf((WebView) web).getWebChromeClient().onReceivedTitle(web, "首页");
        String logs = ShadowLog.getLogsForTag("BannerAdListener").toString();
        assertTrue(logs, logs.contains("newProgress = 60") && logs.contains("title = 首页"));
    }

    @Test
    public void downloadGoesToTheOutsideBrowser() {
        // Only the URL matters here; the user agent, disposition and length arguments are
        // arbitrary.
        shadowOf((WebView) web).getDownloadListener().onDownloadStart("http://127.0.0.1/app.apk", "", "", "application/vnd.android.package-archive", 10);
        Intent intent = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // CATEGORY_BROWSABLE limits the intent to apps that open web links.
        assertTrue(intent.hasCategory(Intent.CATEGORY_BROWSABLE));
        assertEquals("http://127.0.0.1/app.apk", intent.getDataString());
    }

    @Test
    public void cachedLibrariesAreAnsweredFromAssets() throws Exception {
        // Each library file name is paired with the MIME type its asset answer must carry.
        String[][] cases = {
                {"mui.min.js", "application/x-javascript"}, {"jquery-1.11.1.min.js", "application/x-javascript"},
                {"clipboard.min.js", "application/x-javascript"}, {"fp.min.js", "application/x-javascript"},
                {"jquery.md5.js", "application/x-javascript"}, {"uuid.min.js", "application/x-javascript"},
                {"mui.min.css", "text/css"}, {"mui.ttf", "application/x-font-ttf"},
                {"mui-icons-extra.ttf", "application/x-font-ttf"}, {"font-awesome.css", "text/css"},
                {"fontawesome-webfont.ttf", "application/x-font-ttf"}};
        for (String[] c : cases) {
            // A host path and query string are added to show that matching goes by file name and
            // ignores the rest of the URL.
            WebResourceResponse response = client.shouldInterceptRequest(web, "http://cdn.example/lib/" + c[0] + "?v=1");
            assertNotNull(c[0], response);
            assertEquals(c[0], c[1], response.getMimeType());
            // A read() of at least 0 proves the stream has a first byte, so the asset is not
            // empty.
            assertTrue(c[0], response.getData().read() >= 0);
        }
        // Any other file gets null, which leaves WebView to fetch it from the network as usual.
        assertNull(client.shouldInterceptRequest(web, "http://127.0.0.1/app.js"));
    }
}
