/*
 * Runs UpdateHttpUtil.checkNewVersion end to end against a LocalServer that serves a version file,
 * in JSON or XML, and the download it names. The callback writes each call into the shared events
 * list and keeps the parsed VersionBean. Each test waits for one expected event, then inspects the
 * dialog that Robolectric captured and the intents the activity started. The positive button
 * either saves the download under the files dir and starts an install through FileProvider, or
 * opens a non-APK link in a browser. On a forced update the negative button kills the process, and
 * without install permission the settings screen comes before the install.
 */
package com.cyvovik.update;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Process;
import android.provider.Settings;

import androidx.core.content.FileProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import cn.seltelor.stresstest.BaseActivity;
import testutil.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

    /**
     * Its length goes into fileSize in every version file, and the saved download is compared to
     * it byte for byte.
     */
    private static final byte[] APK = "not really an apk, but bytes to save".getBytes();

    /**
     * A copy-on-write list, so a callback can add to it from another thread while await reads it
     * on the test thread.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    /**
     * Holds the bean from the latest onVersionSuccess; only the XML test inspects its fields.
     */
    private VersionBean bean;

    /**
     * Records each callback as a string, and onSuccess packs its message and flag together, e.g.
     * "success:发现新版本:true" for a newer version.
     */
    private final UpdateHttpUtil.Callback callback = new UpdateHttpUtil.Callback() {
        @Override
        public void onStart() {
            events.add("start");
        }

        @Override
        public void onVersionSuccess(VersionBean b) {
            bean = b;
            events.add("version");
        }

        @Override
        public void onFail(String msg) {
            events.add("fail");
        }

        @Override
        public void onSuccess(String msg, boolean isHasUpdate) {
            events.add("success:" + msg + ":" + isHasUpdate);
        }
    };

    @Before
    public void clearFileProviderCache() {
        // FileProvider keeps the files dir of an earlier test; each test has its own
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
    }

    /**
     * setup() takes the activity through create, start and resume. canInstall sets what the
     * package manager answers on whether this app may install packages; false forces the settings
     * detour in the forced test.
     */
    private Activity activity(boolean canInstall) {
        Activity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        shadowOf(activity.getPackageManager()).setCanRequestPackageInstalls(canInstall);
        return activity;
    }

    /**
     * In these tests versionCode 2 counts as newer and 1 as current, going by the success messages
     * they check. A force of 1 makes the negative button end the process.
     */
    private static String json(String downloadUrl, int versionCode, int force) {
        return "{\"versionCode\": " + versionCode + ", \"versionMsg\": \"1.修复已知问题\", \"downloadUrl\": \""
                + downloadUrl + "\", \"forceUpVersionCode\": " + force + ", \"fileSize\": " + APK.length + "}";
    }

    /**
     * Clears events first, so a test can call this again and see only the new run. It waits only
     * for expectedLast; the first test shows that start and success are already there once version
     * arrives.
     */
    private void check(Activity activity, String url, boolean isXml, String expectedLast) {
        events.clear();
        UpdateHttpUtil.checkNewVersion(activity, url, isXml, null, null, callback);
        assertTrue(LocalServer.await(() -> events.contains(expectedLast)));
    }

    /**
     * getLatestAlertDialog is Robolectric's record of the last dialog shown in this test, so this
     * checks the update dialog's title and versionMsg.
     */
    private static AlertDialog newVersionDialog() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("发现新版本", shadowOf(dialog).getTitle().toString());
        assertEquals("1.修复已知问题", shadowOf(dialog).getMessage().toString());
        return dialog;
    }

    /**
     * peek leaves the intent queued until it appears, then get removes it, so a later
     * getNextStartedActivity sees the next one.
     */
    private static Intent awaitStarted(Activity activity) {
        ShadowActivity shadow = shadowOf(activity);
        assertTrue(LocalServer.await(() -> shadow.peekNextStartedActivity() != null));
        return shadow.getNextStartedActivity();
    }

    /**
     * The data must be a content URI from the FileProvider authority, whose last segment is the
     * name of the saved file rather than the server's app.apk.
     */
    private static void assertInstaller(Intent intent) {
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("application/vnd.android.package-archive", intent.getType());
        Uri uri = intent.getData();
        assertEquals("content", uri.getScheme());
        assertEquals("net.tuiguangzhuan.android.fileProvider", uri.getAuthority());
        assertEquals("com.cyvovik.update.apk", uri.getLastPathSegment());
    }

    @Test
    public void newVersionJsonDownloadsAndStartsInstaller() throws Exception {
        try (LocalServer server = new LocalServer(0)) {
            server.answer("/version.json", json(server.url() + "/app.apk", 2, 0)).answer("/app.apk", APK);
            Activity activity = activity(true);
            check(activity, server.url() + "/version.json", false, "version");
            // Exactly three events means start, success and version, with no fail.
            assertEquals(3, events.size());
            assertTrue(events.containsAll(List.of("start", "success:发现新版本:true")));

            newVersionDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            Intent install = awaitStarted(activity);
            assertInstaller(install);
            File saved = new File(activity.getFilesDir(), "com.cyvovik.update.apk");
            // UpdateManage.mSavePath is static and holds the full path of the saved file.
            assertEquals(saved.getPath(), UpdateManage.mSavePath);
            assertArrayEquals(APK, Files.readAllBytes(saved.toPath()));
            // A non-forced update leaves the process running after install.
            assertFalse(ShadowProcess.wasKilled(Process.myPid()));
        }
    }

    @Test
    public void xmlVersionFileAndHtmlLinkOpensBrowser() throws Exception {
        try (LocalServer server = new LocalServer(0)) {
            String page = server.url() + "/page.html";
            server.answer("/version.xml", "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<version>\n"
                    + "<versionCode>2</versionCode>\n<versionMsg>1.修复已知问题</versionMsg>\n"
                    + "<downloadUrl>" + page + "</downloadUrl>\n<forceUpVersionCode>0</forceUpVersionCode>\n"
                    + "<fileSize>" + APK.length + "</fileSize>\n</version>\n");
            Activity activity = activity(true);
            // isXml true makes the same call parse the XML tags into the same VersionBean fields.
            check(activity, server.url() + "/version.xml", true, "version");
            assertTrue(events.contains("success:发现新版本:true"));
            assertEquals(2, bean.getVersionCode());
            assertEquals("1.修复已知问题", bean.getVersionMsg());
            assertEquals(page, bean.getDownloadUrl());
            assertEquals(0, bean.getForceUpVersionCode());
            assertEquals(APK.length, bean.getFileSize());

            AlertDialog dialog = newVersionDialog();
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            Intent view = awaitStarted(activity);
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals(Uri.parse(page), view.getData());
            // The link is handed to the browser intent and never fetched by the updater.
            assertFalse(server.requests.contains("/page.html"));
            // The dialog is still the latest one, so the click opened no other dialog, for example
            // a download progress one.
            assertEquals(dialog, ShadowAlertDialog.getLatestAlertDialog());
        }
    }

    @Test
    public void sameVersionOrNoVersionFileShowsNoDialog() throws Exception {
        Activity activity = activity(true);
        try (LocalServer server = new LocalServer(0)) {
            // An empty body is sent as a 200 with no content, and /missing.json has no answer, so
            // it gets a 404; both end in fail.
            server.answer("/version.json", json(server.url() + "/app.apk", 1, 0)).answer("/empty.json", "");
            check(activity, server.url() + "/version.json", false, "version");
            assertTrue(events.contains("success:已是最新版本:false"));
            // Robolectric resets its dialog record per test, so null means no dialog appeared at
            // all.
            assertNull(ShadowAlertDialog.getLatestAlertDialog());

            check(activity, server.url() + "/missing.json", false, "fail");
            check(activity, server.url() + "/empty.json", false, "fail");
        }
        // The port was bound and then released, so the request to it cannot connect.
        LocalServer closed = new LocalServer(0);
        closed.close();
        check(activity, closed.url() + "/version.json", false, "fail");
        // After the connection failure only start and fail are recorded: no version and no
        // success.
        assertEquals(List.of("start", "fail"), events);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    /**
     * Cancel on a forced update kills the process. Accept without install permission first saves
     * the APK, then starts the unknown-sources settings for a result, and installs only once that
     * result arrives with permission granted.
     */
    @Test
    public void forcedUpdateExitsOnCancelAndInstallsAfterPermissionSettings() throws Exception {
        try (LocalServer server = new LocalServer(0)) {
            server.answer("/version.json", json(server.url() + "/app.apk", 2, 1)).answer("/app.apk", APK);
            Activity activity = activity(false);
            check(activity, server.url() + "/version.json", false, "version");
            newVersionDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            // ShadowProcess only records the kill, so the test keeps running and can check it.
            assertTrue(LocalServer.await(() -> ShadowProcess.wasKilled(Process.myPid())));
            // Clears the recorded kill so the second run starts without it.
            ShadowProcess.clearKilledProcesses();

            check(activity, server.url() + "/version.json", false, "version");
            newVersionDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            ShadowActivity shadow = shadowOf(activity);
            assertTrue(LocalServer.await(() -> shadow.peekNextStartedActivityForResult() != null));
            ShadowActivity.IntentForResult settings = shadow.getNextStartedActivityForResult();
            assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.intent.getAction());
            assertEquals(Contents.REQUEST_CODE_APP_INSTALL, settings.requestCode);
            // Robolectric also lists a for-result start among plain started activities. The null
            // after it shows no install intent was started before the result.
            assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, shadow.getNextStartedActivity().getAction());
            assertNull(shadow.getNextStartedActivity());

            // The download is already saved while the settings screen is open.
            File saved = new File(activity.getFilesDir(), "com.cyvovik.update.apk");
            assertEquals(saved.getPath(), UpdateManage.mSavePath);
            assertArrayEquals(APK, Files.readAllBytes(saved.toPath()));
            shadowOf(activity.getPackageManager()).setCanRequestPackageInstalls(true);
            // The result code is RESULT_CANCELED, yet the install follows, because the permission
            // now reads as granted.
            shadow.receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
            Intent install = shadow.getNextStartedActivity();
            assertNotNull(install);
            assertInstaller(install);
        }
    }
}
