/*
 * Tests the app's dialog fragments and dialog builders. Each one is shown on a bare
 * FragmentActivity, and the main looper is idled so the fragment transaction runs and the dialog
 * exists. Views inside are then found by id and clicked. Listeners append to results, so each test
 * can check which callbacks fired and with what arguments.
 */
package com.torlezo.merchant.widget.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.torlezo.merchant.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DialogTest {
    private final FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
    private final List<String> results = new ArrayList<>();

    /**
     * A DialogFragment creates its dialog only when the commit runs on the main looper, so
     * getDialog is read after idling.
     */
    private Dialog shown(DialogFragment fragment) {
        shadowOf(Looper.getMainLooper()).idle();
        return fragment.getDialog();
    }

    private static TextView view(Dialog dialog, int id) {
        return (TextView) dialog.findViewById(id);
    }

    /**
     * Idles after the click so that posted dismissals and fragment removal have happened before
     * isShowing is checked.
     */
    private static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Builds an alert with a fixed message and the given option labels; the listener records the
     * button index it is handed.
     */
    private Dialog alert(CharSequence... options) {
        AlertDialogFragment fragment = new AlertDialogFragment.Builder().setMsg("是否删除")
                .setOptions(options).setListener((dialog, which) -> results.add("which " + which)).build();
        fragment.display(activity.getSupportFragmentManager(), "alert");
        return shown(fragment);
    }

    @Test public void alertWithOneOptionReportsIndexOneAndIsNotCancelable() {
        Dialog dialog = alert("知道了");
        // With a single option, the title and left button are hidden and that option sits on the
        // right button.
        assertEquals(View.GONE, dialog.findViewById(R.id.tv_title).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.btn_left).getVisibility());
        assertFalse("Builder's default", shadowOf(dialog).isCancelable());
        click(dialog, R.id.btn_right);
        // The right button reports index 1 even when it is the only option, and it closes the
        // dialog.
        assertEquals("[which 1]", results.toString());
        assertFalse(dialog.isShowing());
        try {
            // setOptions with an empty array is expected to throw NullPointerException itself,
            // before build; reaching the next line fails the test.
            new AlertDialogFragment.Builder().setOptions(new CharSequence[0]);
            throw new AssertionError("no options accepted");
        } catch (NullPointerException expected) {
        }
    }

    @Test public void categoryKeepsOpenWithoutANameAndRightButtonClosesSilently() {
        CategoryDialogFragment fragment = CategoryDialogFragment.newInstance("", null)
                .setListener((name, status) -> results.add(name + "/" + status));
        fragment.display(activity.getSupportFragmentManager(), "category");
        Dialog dialog = shown(fragment);
        // Created with an empty name and a null second argument, the dialog hides its checkbox.
        assertEquals(View.GONE, dialog.findViewById(R.id.checkBox).getVisibility());
        click(dialog, R.id.btn_left);
        assertTrue("empty name keeps it open", dialog.isShowing());
        view(dialog, R.id.edt_content).setText("水果");
        // With a name typed, the right button closes the dialog without calling the listener, so
        // results stays empty.
        click(dialog, R.id.btn_right);
        assertFalse(dialog.isShowing());
        assertTrue(results.isEmpty());
    }

    @Test public void loadingShowsItsMessageAndSpinnerUntilDismissed() {
        // Created with showing set to a message, this dialog ends up not cancelable, as checked
        // below.
        LoadingDialogFragment fragment = LoadingDialogFragment.newInstance("加载中", 0.3f, false);
        fragment.display(activity.getSupportFragmentManager(), "loading");
        Dialog dialog = shown(fragment);
        View spinner = dialog.findViewById(R.id.avi);
        assertEquals("加载中", view(dialog, R.id.tv_msg).getText());
        assertEquals(View.VISIBLE, spinner.getVisibility());
        assertFalse(shadowOf(dialog).isCancelable());

        // dismissDialog also hides the avi spinner, which is checked after the looper has run the
        // dismissal.
        fragment.dismissDialog();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertEquals(View.GONE, spinner.getVisibility());
    }

    @Test public void noticeConfirmLeavesClosingToTheCallerAndCancelCloses() {
        new NoticeDialogBuilder(activity).build().setContent("确认删除?")
                .setConfirmListener(v -> results.add("confirm")).show();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Confirm only calls the listener and leaves the dialog open for the caller to close,
        // while cancel closes it itself.
        click(dialog, R.id.layout_confirm_dialog);
        assertTrue(dialog.isShowing());
        click(dialog, R.id.layout_cancel_dialog);
        assertFalse(dialog.isShowing());
        assertEquals("[confirm]", results.toString());
    }

    @Test public void payPasswordWithoutAmountWaitsForEveryDigit() {
        // With a null amount, tv_total is hidden.
        PayPasswordDialog fragment = PayPasswordDialog.newInstance(null)
                .setListener((success, password) -> results.add(success + ":" + password));
        fragment.show(activity.getSupportFragmentManager(), "pay");
        Dialog dialog = shown(fragment);
        assertEquals(View.GONE, dialog.findViewById(R.id.tv_total).getVisibility());
        // Five digits set in one go still produce no callback, and the dialog stays open.
        view(dialog, R.id.edt_password).setText("12345");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(results.isEmpty());
        assertTrue(dialog.isShowing());
    }

    @Test public void promotionPassesOnNoEmptyIdAndCancelCloses() {
        // In compact mode, the window is sized to wrap its content rather than fill the width.
        new PromotionDialog(activity, "S100").build().setCallback(results::add).setCompact(true).show();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(WindowManager.LayoutParams.WRAP_CONTENT, dialog.getWindow().getAttributes().width);
        // Confirm with no ID entered calls no callback and leaves the dialog open, and cancel then
        // closes it.
        click(dialog, R.id.layout_confirm_dialog);
        assertTrue(dialog.isShowing());
        click(dialog, R.id.layout_cancel_dialog);
        assertFalse(dialog.isShowing());
        assertTrue(results.isEmpty());
    }
}
