package com.example.use.ntaichung.adapter;

import android.graphics.Bitmap;

/**
 * Holds one picture bitmap.
 */
public class PicListItem {
    private Bitmap bitmap;
    /**
     * The RealNameGuid of a photo loaded from the server; null for a photo not yet uploaded.
     */
    private String guid;
    public PicListItem(){

    }
    public PicListItem(Bitmap bitmap){
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }
}
