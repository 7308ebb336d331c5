/*
 * Drives the app from the launcher screen to the main screen in a single Robolectric test and
 * renders every screen it visits to a numbered PNG. Each next activity is built from the intent
 * that the previous step started. Both follow-up intents, for the privacy screen and for
 * MainActivity, are read from IndexActivity. The `shot` counter is shared by every call to
 * `screen`, so file names sort in the order the screens were visited.
 */
package com.seltanor.happysignature;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

import com.seltanor.happysignature.activity.IndexActivity;
import com.seltanor.happysignature.activity.MainActivity;
import com.seltanor.happysignature.activity.PrivacyActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start command (see README): launches IndexActivity as the launcher does, accepts the privacy
 * screen, reaches MainActivity and visits its tabs, writing target/screens/*.png and printing the
 * visible texts of each screen.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp extends AppTestBase {

    /**
     * Number of screenshots written so far. It is pre-incremented in `screen`, so the first file
     * is 01-index and the sixth is 06-main-user.
     */
    private int shot;

    @Test
    public void start() throws Exception {
        IndexActivity index = start(IndexActivity.class);
        screen(index, "index");
        Intent privacyIntent = nextStarted(index);
        assertNotNull(privacyIntent);
        // The intent is only checked for null and then started; nothing asserts which activity it
        // names.
        PrivacyActivity privacy = start(privacyIntent, PrivacyActivity.class);
        screen(privacy, "privacy");
        privacy.findViewById(R.id.secret_ok).performClick();
        // Advances the main looper's clock by 1100 ms, so work posted with a delay after the OK
        // click runs before the MainActivity intent is looked up.
        ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
        Intent mainIntent = nextStarted(index);
        assertNotNull(mainIntent);
        MainActivity main = start(mainIntent, MainActivity.class);
        settle();
        screen(main, "main-home");
        ViewGroup bar = main.findViewById(R.id.main_menu_layout);
        // `names[0]` labels the tab that is already showing, so the loop starts at 1 and clicks
        // tabs 1 to 3, writing main-ygy, main-sign and main-user.
        String[] names = {"home", "ygy", "sign", "user"};
        for (int i = 1; i < names.length; i++) {
            clickTab(bar, i);
            settle();
            screen(main, "main-" + names[i]);
        }
    }

    /**
     * Goes down through single-child wrappers until it reaches a group with more children, then
     * clicks the child at `index`. For example, bar → one layout → four items clicks the fourth
     * item for index 3. If that group has too few children, `getChildAt` returns null and the
     * click throws.
     */
    private static void clickTab(ViewGroup bar, int index) {
        ViewGroup items = bar;
        while (items.getChildCount() == 1 && items.getChildAt(0) instanceof ViewGroup) {
            items = (ViewGroup) items.getChildAt(0);
        }
        items.getChildAt(index).performClick();
    }

    private void screen(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        // A view that has not been laid out has zero size, and `Bitmap.createBitmap` rejects zero
        // sizes. The assertion fails first, with a clearer cause.
        assertTrue(root.getWidth() > 0 && root.getHeight() > 0);
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // `%02d` pads the counter: the fourth shot, the first tab click, becomes 04-main-ygy.png.
        File file = new File(String.format("target/screens/%02d-%s.png", ++shot, name));
        // Creates target/screens on a fresh run. The boolean result is ignored because it is false
        // when the folder already exists.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so Android ignores the quality value of 100.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("[screen] " + file + ": " + texts(root));
    }
}
