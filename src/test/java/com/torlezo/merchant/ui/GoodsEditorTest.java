/*
 * Covers the goods editor behind the pay-password gate. The first step checks name, category,
 * price and unit in that order, then creates the goods. The photo steps upload describe images and
 * a cover, and the last step saves the listing status. Checks read the server's Goods record as
 * well as the screen, so each upload, delete and save is seen where it lands.
 */
package com.torlezo.merchant.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.support.v7.widget.RecyclerView;
import android.widget.CheckBox;

import com.torlezo.merchant.R;
import com.torlezo.merchant.ServerTestBase;
import com.torlezo.merchant.adapter.GoodsAdapter;
import com.torlezo.merchant.entity.GoodsEntity;

import merchantserver.MerchantServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class GoodsEditorTest extends ServerTestBase {

    private void openGoods(boolean grant) {
        // Permissions have to be granted before launch. Without them the add step stops at the
        // refusal toast.
        if (grant) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        signIn();
        host.launch().click("商品管理").type("edt_password", server.payPassword);
    }

    private MerchantServer.Goods goods(String title) {
        // Returns null when no goods has that title, which is how deletions are confirmed.
        return server.goods.stream().filter(g -> g.title.equals(title)).findFirst().orElse(null);
    }

    private GoodsEntity row(int position) {
        // Reads the adapter's own entity rather than the screen, so fields the row doesn't show,
        // such as status and imgs, can be checked.
        return ((GoodsAdapter) ((RecyclerView) host.find("rv_list")).getAdapter()).getData().get(position);
    }

    private boolean checked() {
        return ((CheckBox) host.find("checkBox")).isChecked();
    }

    @Test public void newGoodsWithCategoryUnitAndPhotosIsListedEditedAndDeleted() {
        openGoods(true);
        int files = server.files.size();
        host.click("新增").type("edt_goods_name", "红豆饼").click("tv_goods_category");
        assertTrue(host.screen().startsWith("[CategoryActivity] | 选择分类"));
        // The category is chosen on CategoryActivity, and the unit is picked from a list opened by
        // the unit field.
        host.click("小吃").type("edt_goods_price", "6.5").click("edt_goods_unit").click("份").click("添加商品");
        MerchantServer.Goods added = goods("红豆饼");
        // A new goods has no status until the last step saves one.
        assertEquals("小吃 6.5 份 null", added.classify.name + " " + added.price + " " + added.unit + " " + added.status);

        // Each picture taken or picked is uploaded at once, as the file counts files+1 and then
        // files+2 show.
        host.click("拍照");
        assertEquals(1, added.describeImgs.size());
        assertEquals(files + 1, server.files.size());
        host.click("下一步");
        // The checkbox starts unchecked because status is still null. Checking it makes the save
        // send status 1.
        assertFalse(checked());
        host.click("iv_cover").click("从相册选择");
        assertEquals(1, added.imgs.size());
        assertEquals(files + 2, server.files.size());
        host.click("checkBox").click("保存");
        assertEquals("1", added.status);
        assertTrue(host.top() instanceof GoodsActivity);
        assertTrue(host.screen(), host.screen().contains("新增 | 商品名称：红豆饼 | 商品价格：6.5 | 商品分类：小吃"));

        // Editing opens at step one with the fields filled in. This time the checkbox starts
        // checked, so tapping it saves status 0.
        host.click("商品名称：红豆饼").type("edt_goods_price", "7").click("下一步");
        assertTrue(checked());
        host.click("checkBox").click("保存");
        assertEquals("7 0", added.price + " " + added.status);
        assertTrue(host.screen().contains("商品名称：红豆饼 | 商品价格：7"));

        // The long press asks for confirmation. After 确定 the goods is gone from both the server
        // and the list.
        host.longClick("商品名称：红豆饼").click("确定");
        assertNull(goods("红豆饼"));
        assertFalse(host.screen().contains("红豆饼"));
    }

    @Test public void fieldsAreCheckedInOrderThenTheAddAsksForTheCamera() {
        openGoods(false);
        // Each tap stops at the first missing field, in name, category, price, unit order.
        host.click("新增").click("添加商品");
        assertEquals("商品名称不能为空", host.toast());
        host.type("edt_goods_name", "红豆饼").click("添加商品");
        assertEquals("请选择商品分类", host.toast());
        host.click("tv_goods_category").click("主食").click("添加商品");
        assertEquals("商品价格不能为空", host.toast());
        host.type("edt_goods_price", "6").click("添加商品");
        assertEquals("商品单位不能为空", host.toast());
        // No tap so far reached the server, so the seeded 12 goods are still 12.
        assertEquals(12, server.goods.size());

        host.click("edt_goods_unit").click("个").click("添加商品");
        // With the unit set, the goods is created (13 goods, category 主食) before the camera
        // permission is asked for. The denial only shows its toast.
        assertEquals("用户拒绝授权", host.toast());
        assertEquals("主食", goods("红豆饼").classify.name);
        assertEquals(13, server.goods.size());
    }

    @Test public void describePhotoPickedAndDeletedThenBackTwiceCloses() {
        openGoods(true);
        MerchantServer.Goods burger = goods("汉堡");
        // The seeded image's id is kept to prove the later delete removed the new photo, not this
        // one.
        String seeded = burger.describeImgs.get(0).id;
        host.click("商品名称：汉堡");
        // Step one opens filled with the seeded burger's name, category, price and unit.
        assertTrue(host.screen(), host.screen().contains("edt_goods_name=汉堡 | 主食 | edt_goods_price=17 | 商品单位 | 个"));
        host.click("iv_photo").click("从相册选择");
        assertEquals(2, burger.describeImgs.size());
        // The new photo sits where the add tile was; tapping it adds nothing.
        RecyclerView photos = (RecyclerView) host.find("rv_photo");
        // Position 1 now holds the picked photo rather than the add tile, so tapping it opens no
        // picker.
        photos.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.iv_photo).performClick();
        assertFalse(host.settle().screen().contains("从相册选择"));
        host.click("iv_del");
        assertEquals("删除成功", host.toast());
        assertEquals(1, burger.describeImgs.size());
        // The only image left is the seeded one.
        assertEquals(seeded, burger.describeImgs.get(0).id);

        // Recreated while editing (a rotation): the edit step stays alone on screen and back still
        // returns to the first step.
        host.click("下一步").top().recreate();
        assertFalse(host.settle().screen().contains("下一步"));
        host.back();
        assertTrue(host.screen().contains("edt_goods_name=汉堡"));
        host.back();
        assertTrue(host.top() instanceof GoodsActivity);
    }

    @Test public void coverTakenAndDeletedAndStatusSavedIntoTheTappedRow() {
        openGoods(true);
        MerchantServer.Goods burger = goods("汉堡");
        // The seeded cover's id, used to show that taking a photo replaces the cover rather than
        // adding one.
        String seeded = burger.imgs.get(0).id;
        host.click("商品名称：汉堡").click("下一步");
        assertFalse(checked());
        host.click("iv_cover").click("拍照");
        assertEquals(1, burger.imgs.size());
        assertFalse(seeded.equals(burger.imgs.get(0).id));
        host.click("iv_del");
        // After the delete the goods has no cover at all.
        assertTrue(burger.imgs.isEmpty());

        host.click("checkBox");
        // A save without a valid token fails with the server's message and leaves the status
        // alone. The retry with the token restored then saves status 1.
        server.tokens.clear();
        host.click("保存");
        assertEquals("请重新登录", host.toast());
        server.tokens.add("test-token");
        host.click("保存");
        assertEquals("1", burger.status);
        // Row 2 is the tapped 汉堡. The save writes the new status into that row, and its imgs are
        // null after the cover was deleted.
        assertEquals("汉堡", row(2).getTitle());
        assertEquals("1", row(2).getStatus());
        assertNull(row(2).getImgs());
    }
}
