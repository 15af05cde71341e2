/*
 * Manual run rather than an assertion test: it waits for the launcher's asynchronous version
 * check, renders the window and any alert dialog into one bitmap, and prints the browser URL and
 * the dialog's texts.
 */
package cn.seltelor.stresstest;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.FileOutputStream;

import testutil.LocalServer;

/**
 * Starts the app under Robolectric, the host's part only: opens the launcher, waits for the version
 * check, prints what the window shows and writes a PNG of it to target/start.png. Run by ./start.sh,
 * not by the test suite.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View root = activity.getWindow().getDecorView();
        // The browser is the first child of the content frame, set there by MainActivity.onCreate.
        WebView web = (WebView) ((android.view.ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        System.out.println("[app] browser loaded: " + shadowOf(web).getLastLoadedUrl());
        // Waits until some AlertDialog has been shown.
        LocalServer.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // Sized from the decor view, so the capture covers the whole window and not just the
        // content frame.
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(shot);
        root.draw(canvas);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog has its own window, so root.draw does not include it and it is painted over
        // the shot separately.
        if (dialog != null) {
            TextView message = dialog.findViewById(android.R.id.message);
            System.out.println("[app] dialog: " + shadowOf(dialog).getTitle() + " / " + message.getText().toString().replace('\n', ' ')
                    + " [" + dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText() + "] [" + dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText() + "]");
            View dialogRoot = dialog.getWindow().getDecorView();
            // Centres the dialog: for a 480x800 shot and a 400x300 dialog the canvas moves by (40,
            // 250) before drawing.
            canvas.translate((shot.getWidth() - dialogRoot.getWidth()) / 2f, (shot.getHeight() - dialogRoot.getHeight()) / 2f);
            dialogRoot.draw(canvas);
        }
        // Relative path, so target/ must exist under the working directory or opening the stream
        // throws.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("[app] window written to target/start.png");
    }
}
