/*
 * Screen for adding or editing one goods item, opened with or without an entity through the two
 * start methods. The info fragment, the edit fragment and the edited flag are kept in step:
 * onValue raises the flag and shows the edit fragment, and goBack lowers it and shows the info
 * fragment again. switchFragment registers fragments under their class name as tag, which is also
 * how onCreate finds them after a recreation.
 */
package com.torlezo.merchant.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;

import com.torlezo.merchant.R;
import com.torlezo.merchant.entity.GoodsEntity;
import com.torlezo.merchant.listener.ValueCallback;

/**
 * Hosts two fragments in one container: the info fragment, and an edit fragment shown once the
 * info fragment hands back a goods entity through onValue. Back returns from edit to info
 * before it closes the screen.
 */
public class GoodsInfoActivity extends BaseActivity implements ValueCallback<GoodsEntity> {


    private GoodsInfoOneFragment infoFragment;
    private GoodsInfoTwoFragment editFragment;
    /**
     * True while the edit fragment is the one showing; it decides whether back hides that fragment
     * or closes the screen.
     */
    private boolean edited;

    public static void start(Context context) {
        context.startActivity(new Intent(context, GoodsInfoActivity.class));
    }

    /**
     * The entity travels as the "data" extra and reaches the info fragment in onCreate; without it
     * the fragment is created with null, which is how the add button in GoodsActivity opens this
     * screen.
     */
    public static void start(Context context, GoodsEntity entity) {
        context.startActivity(new Intent(context, GoodsInfoActivity.class).putExtra("data", entity));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_goods_add;
    }

    @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setNavTitle("商品管理");
        setNavLeftIcon(R.mipmap.home_icon_back_black, new View.OnClickListener() {
            @Override public void onClick(View view) {
                goBack();
            }
        });
        // After a recreation the manager already holds the restored fragments, with the edit one
        // shown while editing; they are taken over rather than added again.
        infoFragment = (GoodsInfoOneFragment) getSupportFragmentManager().findFragmentByTag(GoodsInfoOneFragment.class.getName());
        editFragment = (GoodsInfoTwoFragment) getSupportFragmentManager().findFragmentByTag(GoodsInfoTwoFragment.class.getName());
        // The flag is rebuilt from the edit fragment's visibility, because a plain field does not
        // survive recreation.
        edited = editFragment != null && !editFragment.isHidden();
        if (infoFragment == null) {
            infoFragment = GoodsInfoOneFragment.newInstance(getIntent().getParcelableExtra("data"));
            switchFragment(infoFragment, null);
        }
    }

    /**
     * Each show, add and hide runs as its own transaction. A fragment already registered under its
     * class name is only shown. A new one is added under that name so that later lookups find it.
     * A hide is skipped for a fragment that was never added.
     */
    private void switchFragment(Fragment showing, Fragment hide) {
        if (showing != null) {
            if(showing == getSupportFragmentManager().findFragmentByTag(showing.getClass().getName())) {
                getSupportFragmentManager().beginTransaction().show(showing).commit();
            } else {
                getSupportFragmentManager().beginTransaction()
                        .add(R.id.layout_container, showing, showing.getClass().getName()).show(showing).commit();
            }
            if (hide != null) {
                if (hide == getSupportFragmentManager().findFragmentByTag(hide.getClass().getName())) {
                    getSupportFragmentManager().beginTransaction().hide(hide).commit();
                }
            }
        }
    }

    @Override
    public void onValue(GoodsEntity data) {
        edited = true;
        if (editFragment == null) {
            editFragment = GoodsInfoTwoFragment.newInstance(data);
        } else {
            // A later pass into edit reuses the same fragment and only swaps its goods, so no
            // second fragment with the same tag is added.
            editFragment.setGoods(data);
        }
        switchFragment(editFragment, infoFragment);
    }

    private void goBack() {
        if (edited) {
            switchFragment(infoFragment, editFragment);
            edited = false;
        } else {
            finish();
        }
    }

    @Override public void onBackPressed() {
        goBack();
    }
}
