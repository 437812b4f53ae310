/*
 * Binds integral records, showing title, creation time, a valid or invalid status and the signed
 * amount.
 */
package com.torlezo.merchant.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.torlezo.merchant.R;
import com.torlezo.merchant.entity.IntegralEntity;

public class IntegralAdapter extends BaseQuickAdapter<IntegralEntity, BaseViewHolder> {

    public IntegralAdapter() {
        super(R.layout.layout_integral_item);
    }

    @Override
    protected void convert(BaseViewHolder helper, IntegralEntity item) {
        bindItem(helper, item);
    }

    protected void bindItem(BaseViewHolder helper, IntegralEntity data) {
        // Only status "1" counts as valid. The amount is parsed as a float just to pick the sign:
        // "5" shows "+5", while "-3" and "0" stay as given; a non-numeric amount throws
        // NumberFormatException.
        helper.setText(R.id.tv_title, data.getTitle())
                .setText(R.id.tv_time, data.getCreate_time())
                .setText(R.id.tv_status, "状态：" + ("1".equals(data.getStatus()) ? "有效" : "无效"))
                .setText(R.id.tv_integral, Float.parseFloat(data.getIntegral()) > 0 ? "+" + data.getIntegral() : data.getIntegral());
    }
}
