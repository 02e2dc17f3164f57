/*
 * Pairs an Android Bitmap with two flags, showProgress and isAdd, both false and the bitmap null
 * until set.
 */
package com.dalsator.client.wxb.entity;

import android.graphics.Bitmap;

public class UploadBitmap {

    private Bitmap bitmap;

    private boolean showProgress;

    private boolean isAdd;

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public boolean isShowProgress() {
        return showProgress;
    }

    public void setShowProgress(boolean showProgress) {
        this.showProgress = showProgress;
    }

    public boolean isAdd() {
        return isAdd;
    }

    /**
     * setAdd and isAdd together form a boolean bean property named "add".
     */
    public void setAdd(boolean isAdd) {
        this.isAdd = isAdd;
    }

}
