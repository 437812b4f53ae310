/*
 * Binds one fan per row from the user nested in each list entry: nickname, user id and a circular
 * avatar loaded by GlideHelper.
 */
package com.torlezo.merchant.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.torlezo.merchant.R;
import com.torlezo.merchant.entity.FansEntity2;
import com.torlezo.merchant.glide.GlideHelper;

public class FansAdapter extends BaseQuickAdapter<FansEntity2.ListEntity,BaseViewHolder> {
    public FansAdapter() {
        super(R.layout.layout_fans_item);
    }

    @Override
    protected void convert(BaseViewHolder helper, FansEntity2.ListEntity item) {
        bindItem(helper, item);
    }


    /**
     * 粉丝信息
     */
    protected void bindItem(BaseViewHolder helper, FansEntity2.ListEntity data) {
        // The tv_tel view receives the getUser_id value; a null user makes each of these lines
        // throw.
        helper.setText(R.id.tv_nick, data.getUser().getNickname())
                .setText(R.id.tv_tel, data.getUser().getUser_id());
        GlideHelper.loadCircle(mContext, data.getUser().getHeader(), helper.getView(R.id.iv_avatar));
    }
}
