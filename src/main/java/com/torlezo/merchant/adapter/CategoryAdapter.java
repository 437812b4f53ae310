/*
 * Binds category rows for a draggable list: each item's name goes to the title view, and its goods
 * count, after a label, goes to the number view.
 */
package com.torlezo.merchant.adapter;

import com.chad.library.adapter.base.BaseItemDraggableAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.torlezo.merchant.R;
import com.torlezo.merchant.entity.CategoryEntity;

public class CategoryAdapter extends BaseItemDraggableAdapter<CategoryEntity,BaseViewHolder> {

    public CategoryAdapter() {
        // Starts with no data; items are supplied later through the base adapter.
        super(R.layout.layout_category_item, null);
    }

    @Override
    protected void convert(BaseViewHolder helper, CategoryEntity item) {
        bindItem(helper, item);
    }

    /**
     * 分类信息
     */
    protected void bindItem(BaseViewHolder helper, CategoryEntity data) {
        helper.setText(R.id.tv_title,data.getName())
                .setText(R.id.tv_number,"商品数量："+data.getNum());
    }
}
