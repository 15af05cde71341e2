/*
 * Tests the Banner adapter created by Banner.INSTANCE.createAdapter. It fetches rows from /appads
 * under UnionApi.baseUrl, passing the srcid and the installed packages, shows the first row in a
 * view whose parts are found by tag, loads one material image, and reports display and click to
 * /report. setUp points UnionApi at a LocalServer that answers /report with an empty 200 and
 * /banner.png with an image read from disk; tearDown closes it. Each test answers /appads with
 * rows built by ad(), calls show, waits for listener events, then checks tagged views, visibility
 * and the recorded requests.
 */
package com.quavitra.mumudroidadapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavitra.ads.listeners.BannerListener;
import com.quavitra.ads.models.AdSrc;
import com.quavitra.mumudroidadapter.api.UnionApi;
import com.quavitra.mumudroidadapter.utils.InstallAppUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.Socket;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import testutil.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class BannerTest {
    private LocalServer server;
    private Activity activity;
    private FrameLayout container;
    private final List<String> events = new CopyOnWriteArrayList<>();
    /**
     * The failure string keeps both code and message, so the tests can match the adapter's exact
     * wording.
     */
    private final BannerListener listener = new BannerListener() {
        public void onShow() { events.add("show"); }
        public void onClick() { events.add("click"); }
        public void onClose() { events.add("close"); }
        public void onFailure(int code, String msg) { events.add("failure " + code + " " + msg); }
    };

    @Before
    public void setUp() throws Exception {
        // The image is a real file, so decoding it can yield a drawable. An empty /report answer
        // comes back as a 200 with no body.
        server = new LocalServer(0).answer("/report", "").answer("/banner.png", Files.readAllBytes(Paths.get("stubs/server/union/banner.png")));
        UnionApi.baseUrl = server.url();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        container = new FrameLayout(activity);
        activity.setContentView(container);
    }

    @After
    public void tearDown() {
        server.close();
    }

    /**
     * fields is pasted in just before "materials" and must end with a comma; an empty materials
     * gives "materials":[].
     */
    private String ad(String id, String fields, String materials) {
        return "{\"id\":\"" + id + "\",\"title\":\"T " + id + "\",\"subtitle\":\"S " + id + "\",\"url\":\"http://127.0.0.1/go/" + id + "\","
                + fields + "\"materials\":[" + materials + "]}";
    }

    /**
     * extras are alternating key and value, so an odd count throws ArrayIndexOutOfBoundsException
     * at extras[i + 1].
     */
    private Banner show(String srcid, String... extras) {
        AdSrc src = new AdSrc();
        src.id = srcid;
        src.unionid = "quavitra";
        src.extras = new HashMap<>();
        for (int i = 0; i < extras.length; i += 2) {
            src.extras.put(extras[i], extras[i + 1]);
        }
        Banner banner = Banner.INSTANCE.createAdapter();
        banner.showBanner(activity, src, container, listener);
        return banner;
    }

    /**
     * The cast is unchecked, so a wrong T only fails where the caller uses the view.
     * findViewWithTag searches the container and its descendants and gives null when nothing
     * matches.
     */
    private <T extends View> T tagged(String tag) {
        return (T) container.findViewWithTag(tag);
    }

    /**
     * Width/height ratios are 640/100 = 6.4, 600/400 = 1.5 and 300/0 with zero height. Only
     * /banner.png, the 1.5 one, is fetched, matching the nearest-to-3:2 rule in the test name. The
     * first row, ad-1, is the one shown.
     */
    @Test
    public void showsFirstAdWithImageNearestThreeToTwoAndReportsDisplay() {
        shadowOf(activity.getPackageManager()).installPackage(packageInfo("com.taobao.taobao"));
        // The installed apps are cached for an hour by earlier calls.
        InstallAppUtil.lastCheckTime = 0;
        String m = "{\"url\":\"" + server.url() + "/wide.png\",\"width\":640,\"height\":100},"
                + "{\"url\":\"" + server.url() + "/banner.png\",\"width\":600,\"height\":400},"
                + "{\"url\":\"" + server.url() + "/zero.png\",\"width\":300,\"height\":0}";
        server.answer("/appads", "{\"rows\":[" + ad("ad-1", "\"ad_tip\":\"赞助\",", m) + "," + ad("ad-2", "", m) + "]}");

        show("unit-1");

        assertTrue(LocalServer.await(() -> events.contains("show")));
        assertEquals(1, container.getChildCount());
        assertEquals("adView", container.getChildAt(0).getTag());
        assertEquals("T ad-1", ((TextView) tagged("title")).getText().toString());
        assertEquals("S ad-1", ((TextView) tagged("intro")).getText().toString());
        TextView tip = tagged("adtip");
        assertEquals("赞助", tip.getText().toString());
        assertEquals(View.VISIBLE, tip.getVisibility());
        // apps lists the package installed above, which is why the cache time was reset.
        assertEquals("/appads?srcid=unit-1&apps=com.taobao.taobao", server.request("/appads"));
        assertEquals("/report?srcid=unit-1&adid=ad-1&type=display", server.request("/report"));
        assertEquals("/banner.png", server.request("/banner.png"));
        ImageView adpic = tagged("adpic");
        // The image arrives after onShow, so the test waits for the drawable.
        assertTrue(LocalServer.await(() -> adpic.getDrawable() != null));
        assertFalse(server.requests.contains("/wide.png"));
        assertFalse(server.requests.contains("/zero.png"));
        assertEquals(List.of("show"), events);
    }

    @Test
    public void cpsAdShowsPriceAndSalesAndTipFollowsSettings() {
        String cps = "\"render_type\":\"CPS\",\"price_desc\":\"¥19.9\",\"sales_desc\":\"已售1万件\",\"ad_tip\":\"推广\",";
        server.answer("/appads", "{\"rows\":[" + ad("cps", cps, "") + "]}");
        show("unit-2", "showAdTip", "0");
        assertTrue(LocalServer.await(() -> events.contains("show")));
        TextView price = tagged("price_desc");
        TextView sales = tagged("sales_desc");
        assertEquals(View.VISIBLE, price.getVisibility());
        assertEquals("¥19.9", price.getText().toString());
        assertEquals(View.VISIBLE, sales.getVisibility());
        assertEquals("已售1万件", sales.getText().toString());
        // showAdTip "0" hides the tip as INVISIBLE, not GONE, even though the row has one.
        assertEquals(View.INVISIBLE, ((View) tagged("adtip")).getVisibility());

        events.clear();
        // With default settings an empty ad_tip shows the text "广告". A non-CPS row hides
        // price_desc as GONE even when it is given.
        server.answer("/appads", "{\"rows\":[" + ad("plain", "\"ad_tip\":\"\",\"price_desc\":\"¥1\",", "") + "]}");
        show("unit-3");
        assertTrue(LocalServer.await(() -> events.contains("show")));
        // Showing again into the same container leaves one child, so the earlier ad view is
        // replaced.
        assertEquals(1, container.getChildCount());
        TextView tip = tagged("adtip");
        assertEquals(View.VISIBLE, tip.getVisibility());
        assertEquals("广告", tip.getText().toString());
        assertEquals(View.GONE, ((View) tagged("price_desc")).getVisibility());
    }

    @Test
    public void clickOpensAdLinkAndReportsAndCloseEmptiesContainer() {
        server.answer("/appads", "{\"rows\":[" + ad("ad-9", "\"open_url_by_package\":\"com.taobao.taobao\",", "") + "]}");
        show("unit-4");
        assertTrue(LocalServer.await(() -> events.contains("show")));

        ((View) tagged("adView")).performClick();
        // The intent is recorded on the application, not the activity, so the adapter starts it
        // from the application context. It is pinned to the package in open_url_by_package.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse("http://127.0.0.1/go/ad-9"), intent.getData());
        assertEquals("com.taobao.taobao", intent.getPackage());
        assertTrue(events.contains("click"));
        assertEquals("/report?srcid=unit-4&adid=ad-9&type=click", server.request("/report?srcid=unit-4&adid=ad-9&type=click"));

        ((View) tagged("close")).performClick();
        // The close view empties the container and sends onClose.
        assertEquals(0, container.getChildCount());
        assertEquals(List.of("show", "click", "close"), events);
    }

    @Test
    public void failuresAndDestroy() throws Exception {
        server.answer("/appads", "{\"rows\":[]}");
        show("unit-5");
        assertTrue(LocalServer.await(() -> !events.isEmpty()));
        assertEquals(List.of("failure 400 ad rows empty"), events);

        events.clear();
        LocalServer closed = new LocalServer(0);
        closed.close();
        UnionApi.baseUrl = closed.url();
        show("unit-6");
        assertTrue(LocalServer.await(() -> !events.isEmpty()));
        assertEquals(1, events.size());
        // An unreachable server is reported with code 400 and a message that starts with the full
        // /appads URL.
        assertTrue(events.get(0).startsWith("failure 400 union api can't be reached: " + closed.url() + "/appads?srcid=unit-6"));

        events.clear();
        UnionApi.baseUrl = server.url();
        server.answer("/appads", "{\"rows\":[" + ad("ad-d", "", "") + "]}");
        Banner shown = show("unit-7");
        assertTrue(LocalServer.await(() -> events.contains("show")));
        shown.destroyBanner();
        assertEquals(0, container.getChildCount());

        events.clear();
        // A 64 MiB body (64 << 20 = 67,108,864 bytes) is large enough that writing it blocks on a
        // socket nobody reads.
        server.answer("/hold", new byte[64 << 20]);
        try (Socket hold = new Socket("127.0.0.1", URI.create(server.url()).getPort())) {
            hold.getOutputStream().write("GET /hold HTTP/1.1\r\nHost: x\r\n\r\n".getBytes());
            // The server's one thread is stuck writing to this unread socket, so /appads is answered after destroyBanner.
            assertNotNull(server.request("/hold"));
            // destroyBanner runs before /appads can be answered, so the later answer must have no
            // effect.
            show("unit-8").destroyBanner();
        }
        // Closing the socket freed the server thread, and the delayed /appads request is now
        // answered.
        assertNotNull(server.request("/appads?srcid=unit-8"));
        // The condition only turns true after 500 ms. await keeps idling the main looper until
        // then, so any late callback would have run before the checks below.
        long until = System.currentTimeMillis() + 500;
        LocalServer.await(() -> System.currentTimeMillis() > until);
        assertEquals(List.of(), events);
        assertEquals(0, container.getChildCount());
        assertFalse(server.requests.stream().anyMatch(r -> r.startsWith("/report?srcid=unit-8")));
    }

    private static PackageInfo packageInfo(String name) {
        PackageInfo info = new PackageInfo();
        info.packageName = name;
        return info;
    }
}
