/*
 * Binds promotion rows in a draggable list: the referred user's nickname, user id and avatar, plus
 * the record's creation time.
 */
package com.torlezo.merchant.adapter;

import com.chad.library.adapter.base.BaseItemDraggableAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.torlezo.merchant.R;
import com.torlezo.merchant.entity.TuiGuangEntity;
import com.torlezo.merchant.glide.GlideHelper;

public class PromotionAdapter extends BaseItemDraggableAdapter<TuiGuangEntity.ListEntity,BaseViewHolder> {

    public PromotionAdapter() {
        super(R.layout.layout_tuiguang_item, null);
    }

    @Override
    protected void convert(BaseViewHolder helper, TuiGuangEntity.ListEntity item) {
        bindItem(helper,item);
    }

    /**
     * 推广信息
     */
    protected void bindItem(BaseViewHolder helper, TuiGuangEntity.ListEntity data) {
       helper.setText(R.id.txt_name,data.getUser().getNickname())
               .setText(R.id.txt_id,data.getUser().getUser_id())
       .setText(R.id.txt_time,data.getCreated_at());
       // The context and avatar view come from the row's itemView rather than the adapter's
       // fields; the image is loaded with GlideHelper's placeholder variant.
       GlideHelper.loadPlaceholder(helper.itemView.getContext(),data.getUser().getHeader(),helper.itemView.findViewById(R.id.img_avatar));
    }
}
