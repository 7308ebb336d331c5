/*
 * Covers three areas: TestActivity's storage-permission flow through its own confirmation dialog,
 * MyActivity's fragment hosting, and the id that AuthStore keeps in preferences. The permission
 * tests press the dialog's first button, read the request Robolectric recorded, and call
 * onRequestPermissionsResult by hand with chosen grant results. dirsMade is the observable effect:
 * it turns true only after a full grant. ShadowDialog.getLatestDialog is global, so the second
 * test resets it before relying on a null result.
 */
package com.seltanor.happysignature;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;

import com.seltanor.happysignature.activity.MyActivity;
import com.seltanor.happysignature.activity.TestActivity;
import com.seltanor.happysignature.config.Constants;
import com.seltanor.happysignature.fragment.TestFragment;
import com.seltanor.happysignature.fragment.UserCenterFragment;
import com.seltanor.happysignature.utils.FileUtils;
import com.unicom.xiaowo.account.shield.storage.AuthStore;

import java.io.File;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowDialog;

public class MiscTest extends AppTestBase {

    /**
     * The order matters, because assertArrayEquals compares it element by element with the
     * requested array.
     */
    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE};

    /**
     * True only when both folders exist: temp under the system path, and the picture folder under
     * SDPATH + Constants.PICTURES.
     */
    private static boolean dirsMade() {
        return new File(FileUtils.getSystemPath() + "temp").isDirectory()
                && new File(FileUtils.SDPATH + Constants.PICTURES + "/签名设计").isDirectory();
    }

    /** Opens TestActivity, checks its storage request message and confirms it; returns the request. */
    private static PermissionsRequest openAndConfirm(TestActivity[] out) {
        TestActivity test = start(TestActivity.class);
        // The one-element array hands the started activity back to the caller along with the
        // returned request.
        out[0] = test;
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(texts(dialog.getWindow().getDecorView()).contains("测试授权"));
        dialog.findViewById(R.id.dialog_btn_1).performClick();
        return shadowOf(test).getLastRequestedPermission();
    }

    // TestActivity asks for storage on open; granted, the app folders are made.
    @Test
    public void testActivityAsksStoragePermissionOnOpen() {
        TestActivity[] test = new TestActivity[1];
        PermissionsRequest request = openAndConfirm(test);
        assertArrayEquals(STORAGE, request.requestedPermissions);
        // Asking alone creates nothing; the folders wait for a granted result.
        assertFalse(dirsMade());
        // Grants in the shadow as well, so any permission check made inside the callback agrees
        // with the results passed in.
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        test[0].onRequestPermissionsResult(request.requestCode, STORAGE,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertTrue(dirsMade());
    }

    // Refused, a dialog offers the app's settings page; already granted, nothing is asked.
    @Test
    public void storageRefusedOffersSettingsGrantedSkipsAsking() {
        TestActivity[] test = new TestActivity[1];
        PermissionsRequest request = openAndConfirm(test);
        // A single denied entry out of two is enough to skip the folders and show the refusal
        // dialog.
        test[0].onRequestPermissionsResult(request.requestCode, STORAGE,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        assertFalse(dirsMade());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(texts(dialog.getWindow().getDecorView()).contains("缺少必要的权限"));
        dialog.findViewById(R.id.dialog_btn_1).performClick();
        Intent settings = nextStarted(test[0]);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The settings page is opened for this app's own package, as a package: data URI.
        assertEquals("package:com.seltanor.happysignature", settings.getDataString());

        // Clears the refusal dialog so that a null latest dialog proves the next start showed
        // none.
        ShadowDialog.reset();
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        start(TestActivity.class);
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(dirsMade());
    }

    // MyActivity hosts the user centre; TestFragment shows the test layout.
    @Test
    public void myActivityHostsUserCentreAndTestFragmentShows() {
        MyActivity my = start(MyActivity.class);
        assertTrue(my.getSupportFragmentManager().findFragmentById(R.id.frame) instanceof UserCenterFragment);
        assertTrue(texts(my.findViewById(R.id.frame)).contains("点击登录"));
        // commitNow applies the swap synchronously, so the next line already sees TestFragment's
        // view inside the frame.
        my.getSupportFragmentManager().beginTransaction().replace(R.id.frame, new TestFragment()).commitNow();
        assertTrue(my.findViewById(R.id.frame).findViewById(R.id.btn).isShown());
    }

    // getAuthId makes a SHA-256 hex id, keeps it in preferences, and makes a new one once cleared.
    @Test
    public void authIdIsHashedAndKept() {
        Application app = RuntimeEnvironment.getApplication();
        String id = AuthStore.getAuthId(app);
        // 64 lowercase hex characters is the length of a SHA-256 digest written as hex.
        assertTrue(id, id.matches("[0-9a-f]{64}"));
        // The id is stored in the "cu_auth" preferences under "auth02", and the second call
        // returns that stored value.
        assertEquals(id, app.getSharedPreferences("cu_auth", 0).getString("auth02", null));
        assertEquals(id, AuthStore.getAuthId(app));
        // Clearing the preferences forces a new id. Since it differs from the first, the id is not
        // computed only from stable inputs.
        app.getSharedPreferences("cu_auth", 0).edit().clear().commit();
        String next = AuthStore.getAuthId(app);
        assertTrue(next.matches("[0-9a-f]{64}"));
        assertNotEquals(id, next);
    }
}
