/*
 * Binds goods rows with a labelled title, price and category name, plus a thumbnail from the first
 * image or a fixed error placeholder when the goods has none.
 */
package com.torlezo.merchant.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.torlezo.merchant.R;
import com.torlezo.merchant.entity.GoodsEntity;
import com.torlezo.merchant.glide.GlideHelper;

public class GoodsAdapter extends BaseQuickAdapter<GoodsEntity, BaseViewHolder> {

    public GoodsAdapter() {
        super(R.layout.layout_goods_item);
    }

    @Override
    protected void convert(BaseViewHolder helper, GoodsEntity item) {
        bindItem(helper, item);
    }

    /**
     * 商品信息
     */
    protected void bindItem(BaseViewHolder helper, GoodsEntity data) {
        // getClassify is used directly, so each item needs a category.
        helper.setText(R.id.tv_name, "商品名称：" + data.getTitle())
                .setText(R.id.tv_price, "商品价格：" + data.getPrice())
                .setText(R.id.tv_category, "商品分类：" + data.getClassify().getName());
        // Null and empty image lists both set the placeholder, so a recycled row never keeps
        // another item's picture.
        if (data.getImgs() == null || data.getImgs().isEmpty()) {
            helper.setImageResource(R.id.iv_logo, R.mipmap.placeholder_picture_error);
        } else {
            GlideHelper.loadPlaceholder(mContext, data.getImgs().get(0).getImage(), helper.getView(R.id.iv_logo));
        }
    }
}
