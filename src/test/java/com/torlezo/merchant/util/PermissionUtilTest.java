/*
 * Tests PermissionUtil's request flow under Robolectric. When the system asks for a rationale, a
 * dialog with the callback's rationale comes before the request. The system request uses request
 * code 1 and names only the permissions not yet held. Results are mapped onto a
 * PermissionCallback, which records each onGranted or onDenied call as a string in calls and
 * returns whatever rationale the test has set.
 */
package com.torlezo.merchant.util;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;

import com.torlezo.merchant.listener.PermissionCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PermissionUtilTest {
    private final FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
    private final List<String> calls = new ArrayList<>();
    private String rationale;
    private final PermissionCallback callback = new PermissionCallback() {
        @Override public void onGranted(String[] p) { calls.add("granted" + Arrays.toString(p)); }
        @Override public void onDenied(String[] p) { calls.add("denied" + Arrays.toString(p)); }
        @Override public String getRationale() { return rationale; }
    };

    /**
     * Idles the main looper first so that any posted work has run, then reads the last request
     * Robolectric recorded, which is null when none was made.
     */
    private PermissionsRequest lastRequest() {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getLastRequestedPermission();
    }

    private void click(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
    }

    @Test public void rationaleDialogComesFirstWhenTheSystemAsksForIt() {
        rationale = "扫一扫需要相机";
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(CAMERA, true);
        PermissionUtil.requestPermission(activity, CAMERA, callback);
        // Declining the rationale dialog must not reach the system, so no permission request is
        // recorded.
        click(DialogInterface.BUTTON_NEGATIVE);
        assertNull(lastRequest());
        PermissionUtil.requestPermission(activity, CAMERA, callback);
        // Accepting it makes the system request, with request code 1 and CAMERA alone.
        click(DialogInterface.BUTTON_POSITIVE);
        PermissionsRequest request = lastRequest();
        assertEquals(1, request.requestCode);
        assertArrayEquals(new String[]{CAMERA}, request.requestedPermissions);

        // The dialog is kept so the test can show that no new one appears once the system stops
        // asking for a rationale; the request then goes out directly.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(CAMERA, false);
        PermissionUtil.requestPermission(activity, CAMERA, callback);
        assertNotSame("asked directly", request, lastRequest());
        assertSame(dialog, ShadowDialog.getLatestDialog());
    }

    @Test public void severalFromAFragmentRequestOnlyTheMissingOnes() {
        Fragment fragment = new Fragment();
        activity.getSupportFragmentManager().beginTransaction().add(fragment, "f").commitNow();
        String[] both = {CAMERA, WRITE_EXTERNAL_STORAGE};
        // WRITE_EXTERNAL_STORAGE is already granted, so only CAMERA is requested, and no callback
        // fires before a result comes back.
        shadowOf(activity).grantPermissions(WRITE_EXTERNAL_STORAGE);
        PermissionUtil.requestPermissions(fragment, both, callback);
        assertArrayEquals(new String[]{CAMERA}, lastRequest().requestedPermissions);
        assertTrue(calls.isEmpty());
    }

    @Test public void resultsReportGrantedOrOnlyTheDeniedOnes() {
        String[] both = {CAMERA, WRITE_EXTERNAL_STORAGE};
        // 0 is PERMISSION_GRANTED and -1 is PERMISSION_DENIED. All granted gives onGranted with
        // both names, and one denial gives onDenied with only the denied name. Request code 2 and
        // an empty results array give no call at all, so calls ends with exactly two entries.
        PermissionUtil.onRequestPermissionsResult(callback, 1, both, new int[]{0, 0});
        PermissionUtil.onRequestPermissionsResult(callback, 1, both, new int[]{0, -1});
        PermissionUtil.onRequestPermissionsResult(callback, 2, both, new int[]{0, 0});
        PermissionUtil.onRequestPermissionsResult(callback, 1, both, new int[0]);
        assertEquals("[granted" + Arrays.toString(both) + ", denied[" + WRITE_EXTERNAL_STORAGE + "]]", calls.toString());
    }
}
