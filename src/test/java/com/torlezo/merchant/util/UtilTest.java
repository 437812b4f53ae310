/*
 * Unit tests for the small util helpers on Robolectric's application context. They cover Prefs
 * over the default shared preferences, StorageUtil's image folder and file names, and RefreshUtil
 * starting a SwipeRefreshLayout. They also cover ToastUtil's two durations and
 * JsonUtils.parseList.
 */
package com.torlezo.merchant.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.Toast;

import com.torlezo.merchant.entity.CategoryEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test public void prefsKeepEachSupportedTypeIgnoreOthersAndRemove() {
        Prefs.put("i", 5);
        Prefs.put("b", true);
        Prefs.put("s", "x");
        Prefs.put("f", 1.5f);
        Prefs.put("l", 7L);
        Prefs.put("d", 2.5d);
        assertEquals(5, Prefs.get("i", 0));
        assertEquals(true, Prefs.get("b", false));
        assertEquals("x", Prefs.get("s", ""));
        assertEquals(1.5f, Prefs.get("f", 0f));
        assertEquals(7L, Prefs.get("l", 0L));
        // Double is not among the types Prefs stores: the put leaves no key behind, and a get with
        // a double default returns null rather than that default.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(context).contains("d"));
        assertNull(Prefs.get("d", 0d));

        Prefs.remove("s");
        // After remove, get falls back to the default it is given.
        assertEquals("default", Prefs.get("s", "default"));
    }

    @Test public void imagePathsAreRandomJpgsInTheImageFolder() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // With storage mounted, the folder is the package name's image folder on external storage.
        File dir = StorageUtil.getImageDir(context);
        assertEquals(new File(Environment.getExternalStorageDirectory(), context.getPackageName() + "/image"), dir);
        String first = StorageUtil.createImagePath(context);
        assertEquals(dir, new File(first).getParentFile());
        assertTrue(first.endsWith(".jpg"));
        // Two calls give different names, so each new photo gets its own file.
        assertNotEquals(first, StorageUtil.createImagePath(context));

        // With external storage removed, paths fall back to an image folder in the app's cache
        // directory.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        assertEquals(new File(context.getCacheDir(), "image"), new File(StorageUtil.createImagePath(context)).getParentFile());
    }

    @Test public void refreshStartsTheSpinnerBelowTheBar() {
        SwipeRefreshLayout srl = new SwipeRefreshLayout(context);
        RefreshUtil.startRefresh(srl);
        // A null layout is accepted without throwing.
        RefreshUtil.startRefresh(null);
        assertTrue(srl.isRefreshing());
        // The spinner's end offset is 20dp converted through AppUtils.dp2px, so it stops below the
        // bar.
        assertEquals(AppUtils.dp2px(context, 20), srl.getProgressViewEndOffset());
    }

    @Test public void toastsShortAndLong() {
        ToastUtil.showShort("短");
        assertEquals(Toast.LENGTH_SHORT, ShadowToast.getLatestToast().getDuration());
        ToastUtil.showLong("长");
        assertEquals("长", ShadowToast.getTextOfLatestToast());
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
    }

    @Test public void parseListGivesTypedElements() {
        List<CategoryEntity> list = JsonUtils.parseList("[{\"id\":\"1\",\"name\":\"水果\"},{\"id\":\"2\"}]", CategoryEntity.class);
        assertEquals("水果", list.get(0).getName());
        assertEquals("2", list.get(1).getId());
        // Empty input gives null rather than an empty list.
        assertNull(JsonUtils.parseList("", String.class));
    }
}
