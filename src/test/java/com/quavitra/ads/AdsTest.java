/*
 * Drives SplashManager and RewardVideoManager against a LocalServer that serves each unit's source
 * list at /unit/<name> and records report requests. GAD.server points the managers at that server.
 * Only sources whose union has a registered adapter can show, here the StandInAdNetwork added in
 * setUp; the others are passed over in list order. Recorder writes listener calls as strings, so
 * each test can assert their exact order after waiting with LocalServer.await.
 */
package com.quavitra.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.quavitra.ads.core.GAD;
import com.quavitra.ads.core.managers.RewardVideoManager;
import com.quavitra.ads.core.managers.SplashManager;
import com.quavitra.ads.listeners.RewardVideoListener;
import com.quavitra.ads.listeners.SplashListener;
import com.quavitra.ads.standin.StandInAdNetwork;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import testutil.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    private Activity activity;
    private FrameLayout container;

    /**
     * A new network instance is registered before every test. The fresh activity gets a
     * FrameLayout as its content view, so showSplash has a container attached to a window.
     */
    @Before
    public void setUp() {
        GAD.register(new StandInAdNetwork());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        container = new FrameLayout(activity);
        activity.setContentView(container);
    }

    @Test
    public void splashSkipsUnregisteredUnionShowsAdAndReportsDisplayAndClick() throws Exception {
        try (LocalServer server = new LocalServer(0)) {
            // The first source's union has no adapter, so the manager must move on to s-q.
            server.answer("/unit/splash-two", "[{\"id\":\"s-other\",\"unionid\":\"otherunion\",\"extras\":{}},"
                    + "{\"id\":\"s-q\",\"unionid\":\"quavitra\",\"extras\":{}}]");
            GAD.server = server.url();
            Recorder rec = new Recorder();
            new SplashManager().showSplash(activity, container, "splash-two", rec);

            assertTrue(LocalServer.await(() -> rec.events.contains("show")));
            // The manager asks for the unit by name and adds the ad type as a query.
            assertEquals("/unit/splash-two?type=splash", server.request("/unit/"));
            assertEquals(1, container.getChildCount());
            // The registered network's splash is a TextView reading "广告 " plus the source id,
            // which shows which source won.
            assertEquals("广告 s-q", ((TextView) container.getChildAt(0)).getText().toString());
            assertEquals("/report?srcid=s-q&type=display", server.request("/report?srcid=s-q&type=display"));

            container.getChildAt(0).performClick();
            assertTrue(LocalServer.await(() -> rec.events.contains("click")));
            assertEquals("/report?srcid=s-q&type=click", server.request("/report?srcid=s-q&type=click"));
            // The skipped source produced no failure callback, only show and then click.
            assertEquals(Arrays.asList("show", "click"), rec.events);
        }
    }

    /**
     * Opened without try-with-resources, because the test closes the server halfway through. An
     * empty list fails with 400. A unit fetched once earlier still shows from its kept list while
     * the server is down. A unit never fetched fails with 500.
     */
    @Test
    public void splashFailsWithoutSourcesAndUsesKeptListWhenServerIsDown() throws Exception {
        LocalServer server = new LocalServer(0);
        server.answer("/unit/splash-empty", "[]");
        server.answer("/unit/splash-kept", "[{\"id\":\"k1\",\"unionid\":\"quavitra\",\"extras\":{}}]");
        GAD.server = server.url();

        Recorder empty = new Recorder();
        new SplashManager().showSplash(activity, container, "splash-empty", empty);
        assertTrue(LocalServer.await(() -> !empty.events.isEmpty()));
        assertEquals(Collections.singletonList("failure:400"), empty.events);

        Recorder first = new Recorder();
        new SplashManager().showSplash(activity, container, "splash-kept", first);
        assertTrue(LocalServer.await(() -> first.events.contains("show")));
        // With the server closed, the next call can only use what was kept from the first fetch.
        // removeAllViews makes sure the child checked next is the new splash.
        server.close();
        container.removeAllViews();

        Recorder kept = new Recorder();
        new SplashManager().showSplash(activity, container, "splash-kept", kept);
        assertTrue(LocalServer.await(() -> !kept.events.isEmpty()));
        // The kept list is used without a failure being reported first.
        assertEquals(Collections.singletonList("show"), kept.events);
        assertEquals("广告 k1", ((TextView) container.getChildAt(0)).getText().toString());

        Recorder unreachable = new Recorder();
        new SplashManager().showSplash(activity, container, "splash-never", unreachable);
        assertTrue(LocalServer.await(() -> !unreachable.events.isEmpty()));
        assertEquals(Collections.singletonList("failure:500"), unreachable.events);
    }

    @Test
    public void rewardVideoFallsThroughFailingSourceThenShowsRewardsAndCloses() throws Exception {
        try (LocalServer server = new LocalServer(0)) {
            server.answer("/unit/reward-fall", "[{\"id\":\"r1\",\"unionid\":\"quavitra\",\"extras\":{\"fail\":\"1\"}},"
                    + "{\"id\":\"r2\",\"unionid\":\"quavitra\",\"extras\":{\"reward\":\"5\"}}]");
            GAD.server = server.url();
            Recorder rec = new Recorder();
            RewardVideoManager manager = new RewardVideoManager();
            // r1 has extra fail=1, so the network reports a failure for it and the manager falls
            // through to r2.
            manager.loadRewardVideo(activity, "reward-fall", rec);

            assertTrue(LocalServer.await(() -> rec.events.contains("load")));
            assertEquals("/unit/reward-fall?type=rewardvideo", server.request("/unit/"));
            assertTrue(manager.isReady());
            // Drops load and anything before it, so the next assert covers only showRewardVideo.
            rec.events.clear();
            manager.showRewardVideo(activity);
            // No wait is needed: these callbacks happen inside showRewardVideo. The amount 5 comes
            // from r2's extra reward.
            assertEquals(Arrays.asList("show", "reward:true:r2:5", "close"), rec.events);
            assertEquals("/report?srcid=r2&type=display", server.request("/report?srcid=r2&type=display"));

            // A last source whose union has no adapter still ends the waterfall with a failure.
            server.answer("/unit/reward-none", "[{\"id\":\"n1\",\"unionid\":\"otherunion\"}]");
            // The only source belongs to an unregistered union, and the listener gets a single
            // failure with code 400.
            Recorder none = new Recorder();
            new RewardVideoManager().loadRewardVideo(activity, "reward-none", none);
            assertTrue(LocalServer.await(() -> !none.events.isEmpty()));
            assertEquals(Collections.singletonList("failure:400"), none.events);
        }
    }

    /**
     * The map passed to loadRewardVideo overrides the source's own reward: e2 carries reward 3,
     * but the reward event reports 7. e1 is skipped because its union has no adapter.
     */
    @Test
    public void rewardVideoExtrasReplaceEverySourcesOwn() throws Exception {
        try (LocalServer server = new LocalServer(0)) {
            server.answer("/unit/reward-extras", "[{\"id\":\"e1\",\"unionid\":\"otherunion\",\"extras\":{\"reward\":\"3\"}},"
                    + "{\"id\":\"e2\",\"unionid\":\"quavitra\",\"extras\":{\"reward\":\"3\"}}]");
            GAD.server = server.url();
            Recorder rec = new Recorder();
            RewardVideoManager manager = new RewardVideoManager();
            manager.loadRewardVideo(activity, "reward-extras", Collections.singletonMap("reward", "7"), rec);

            assertTrue(LocalServer.await(() -> rec.events.contains("load")));
            manager.showRewardVideo(activity);
            // load is still in the list because this test does not clear it.
            assertEquals(Arrays.asList("load", "show", "reward:true:e2:7", "close"), rec.events);
        }
    }

    /**
     * onFailure keeps only the code. onReward packs verify, transId and amount, e.g.
     * "reward:true:r2:5".
     */
    private static class Recorder implements SplashListener, RewardVideoListener {
        final List<String> events = new CopyOnWriteArrayList<>();

        @Override public void onLoad() { events.add("load"); }
        @Override public void onShow() { events.add("show"); }
        @Override public void onClick() { events.add("click"); }
        @Override public void onClose() { events.add("close"); }
        @Override public void onFailure(int code, String msg) { events.add("failure:" + code); }
        @Override public void onReward(boolean verify, String transId, int reward) {
            events.add("reward:" + verify + ":" + transId + ":" + reward);
        }
    }
}
