package com.example.use.ntaichung.adapter;

import android.graphics.Bitmap;

/**
 * Holds one picture bitmap.
 */
public class PicListItem {
    private Bitmap Bitmap;
    /**
     * The RealNameGuid of a photo loaded from the server; null for a photo not yet uploaded.
     */
    private String Guid;
    public PicListItem(){

    }
    public PicListItem(android.graphics.Bitmap bitmap){
        this.Bitmap = bitmap;
    }

    public android.graphics.Bitmap getBitmap() {
        return Bitmap;
    }

    public void setBitmap(android.graphics.Bitmap bitmap) {
        Bitmap = bitmap;
    }

    public String getGuid() {
        return Guid;
    }

    public void setGuid(String guid) {
        Guid = guid;
    }
}
