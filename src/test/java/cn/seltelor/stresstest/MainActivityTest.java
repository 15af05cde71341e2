/*
 * Robolectric test of the launcher: starts MainActivity with a local server running and checks the
 * browser's loaded URL, its activity link and the version file request.
 */
package cn.seltelor.stresstest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.seltelor.widgets.RDBrowserWebView;
import testutil.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startShowsBrowserOnHomePageAndChecksVersion() throws Exception {
        // The port of the addresses in strings.xml
        try (LocalServer server = new LocalServer(8765)) {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            ViewGroup content = activity.findViewById(android.R.id.content);
            // The browser is the content frame's only child, because onCreate passes it straight
            // to setContentView.
            RDBrowserWebView web = (RDBrowserWebView) content.getChildAt(0);
            // The shadow records the last loadUrl call, so this proves onCreate opened the home
            // address.
            assertEquals(activity.getString(R.string.home_url), shadowOf((WebView) web).getLastLoadedUrl());
            assertSame(activity, web.activity);
            assertEquals("/update/version.json", server.request("/update/version.json"));
        }
    }
}
