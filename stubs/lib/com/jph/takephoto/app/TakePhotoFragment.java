// Stand-in for TakePhoto's TakePhotoFragment: a support Fragment that owns a TakePhoto and hears its results
// through takeSuccess, takeCancel and takeFail.
package com.jph.takephoto.app;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.jph.takephoto.model.TResult;

public class TakePhotoFragment extends Fragment {

    private TakePhoto takePhoto;

    /**
     * Built lazily and returned without a permission proxy, unlike the library, which wraps its
     * TakePhoto in a proxy that checks permissions first.
     */
    public TakePhoto getTakePhoto() {
        if (takePhoto == null) {
            takePhoto = new TakePhoto(this);
        }
        return takePhoto;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        getTakePhoto().onActivityResult(requestCode, resultCode, data);
    }

    public void takeSuccess(TResult result) {
    }

    public void takeCancel() {
    }

    public void takeFail(TResult result, String msg) {
    }
}
