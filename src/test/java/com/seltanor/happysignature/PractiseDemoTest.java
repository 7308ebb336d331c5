/*
 * Robolectric tests for two drawing screens: the practise pad, checked for stroke size, clearing
 * and sharing, and the name demo, checked for drawing in the font downloaded from the server and
 * for saving. The helpers send synthetic touch events, render the pad into a bitmap to count its
 * opaque pixels, and recognise a JPEG by its first two bytes.
 */
package com.seltanor.happysignature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.seltanor.happysignature.activity.SignDemoActivity;
import com.seltanor.happysignature.activity.YgySignpPractiseActivity;
import com.seltanor.happysignature.config.Constants;
import com.seltanor.happysignature.utils.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Native graphics mode makes View.draw really rasterize into the Bitmap, so the pixel counts
 * reflect the strokes.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PractiseDemoTest extends AppTestBase {

    private static void touch(View v, int action, float x, float y) {
        // The down time and the event time are the same, so each event stands alone as its own
        // gesture step.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    /** Draws a horizontal stroke at y across the pad. */
    private static void stroke(View pad, float y) {
        touch(pad, MotionEvent.ACTION_DOWN, 20, y);
        // Nine moves, at x = 40, 60 … 200, after the down at x = 20.
        for (int x = 40; x <= 200; x += 20) {
            touch(pad, MotionEvent.ACTION_MOVE, x, y);
        }
        touch(pad, MotionEvent.ACTION_UP, 200, y);
    }

    /** Opaque pixels of the pad in column x. */
    private static int inked(View pad, int x) {
        // Renders the whole pad into a new bitmap on each call, so every count reflects the
        // current state of the pad.
        Bitmap b = Bitmap.createBitmap(pad.getWidth(), pad.getHeight(), Bitmap.Config.ARGB_8888);
        pad.draw(new Canvas(b));
        int n = 0;
        for (int y = 0; y < b.getHeight(); y++) {
            // The alpha is the top byte of the ARGB pixel; a pixel counts as inked when its alpha
            // is above 128.
            n += (b.getPixel(x, y) >>> 24) > 128 ? 1 : 0;
        }
        return n;
    }

    private static boolean isJpeg(File f) throws Exception {
        try (InputStream in = new FileInputStream(f)) {
            // JPEG data starts with the bytes 0xFF 0xD8.
            return in.read() == 0xFF && in.read() == 0xD8;
        }
    }

    private static YgySignpPractiseActivity practise() {
        // The practise screen loads its sample image from the test server.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), YgySignpPractiseActivity.class)
                .putExtra("imgUrl", server.baseUrl() + "files/sample.png");
        return start(intent, YgySignpPractiseActivity.class);
    }

    @Test
    public void practiseDrawsSizesClearsAndShares() throws Exception {
        YgySignpPractiseActivity a = practise();
        View pad = a.findViewById(R.id.draw_pen_view);
        // The pad must be taller than 200 pixels so that row and column 120 lie inside it.
        assertTrue(pad.getHeight() > 200);
        // Column 120 falls between x = 20 and x = 200, so the stroke crosses it.
        assertEquals(0, inked(pad, 120));
        ((SeekBar) a.findViewById(R.id.draw_size_fontsize_size)).setProgress(10);
        assertEquals("10", ((TextView) a.findViewById(R.id.draw_size_number)).getText().toString());
        stroke(pad, 120);
        int width = inked(pad, 120);
        // The pen size of 10 should give a stroke about 80 pixels thick in this column, within 4
        // pixels either way.
        assertTrue("stroke " + width, Math.abs(width - 80) <= 4);

        tap(a.findViewById(R.id.signview_clear));
        assertEquals(0, inked(pad, 120));
        stroke(pad, 120);
        // Drawing the same stroke after clearing gives the same width, so clearing keeps the
        // chosen pen size.
        assertTrue(Math.abs(inked(pad, 120) - 80) <= 4);

        // Sharing wraps an ACTION_SEND of a JPEG in a chooser, with the image served through the
        // app's FileProvider from share.jpg in filesDir.
        a.findViewById(R.id.signview_share).performClick();
        Intent chooser = nextStarted(a);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.seltanor.happysignature.fileprovider", uri.getAuthority());
        assertTrue(isJpeg(new File(a.getFilesDir(), "share.jpg")));
    }

    @Test
    public void demoDrawsTheNameInTheServerFontAndSavesIt() throws Exception {
        // Storage permissions are granted so that saving can write to the public pictures folder.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        SignDemoActivity a = start(SignDemoActivity.class);
        TextView demo = a.findViewById(R.id.sign_demo_view);
        Typeface before = demo.getTypeface();
        // Saving before any name has been drawn is refused with signdemo_save_empty.
        tap(a.findViewById(R.id.sign_pay_save));
        assertEquals(a.getString(R.string.signdemo_save_empty), ShadowToast.getTextOfLatestToast());
        tap(a.findViewById(R.id.signdemo_pay_play));
        assertEquals("您还没有输入姓名", ShadowToast.getTextOfLatestToast());

        ((EditText) a.findViewById(R.id.sign_demo_name)).setText("王小明");
        tap(a.findViewById(R.id.signdemo_pay_play));
        // Drawing waits for the font download; the new typeface shows that the font from the
        // server was applied.
        waitFor(() -> "王小明".equals(demo.getText().toString()));
        assertNotSame(before, demo.getTypeface());

        tap(a.findViewById(R.id.sign_pay_save));
        // The file is saved under the pictures folder, in a subfolder named after the app, with
        // the typed name as its file name.
        File saved = new File(FileUtils.SDPATH + Constants.PICTURES + "/" + a.getString(R.string.app_name) + "/王小明.jpg");
        assertTrue(isJpeg(saved));
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(a.getString(R.string.signdemo_save_alert)));

        // the server answers the font request with an error status: the wait ends with the error
        pointAt(server.baseUrl() + "down/");
        tap(a.findViewById(R.id.signdemo_pay_play));
        waitToast(R.string.create_sign_error);
        // The loading dialog is dismissed when the font request fails.
        assertFalse(a.dialog.isShowing());
    }
}
