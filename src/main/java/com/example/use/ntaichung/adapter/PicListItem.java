package com.example.use.ntaichung.adapter;

import android.graphics.Bitmap;

/**
 * Holds one picture bitmap.
 */
public class PicListItem {
    private Bitmap Bitmap;
    /**
     * Guid is typed as a Bitmap and stays null unless setGuid is called.
     */
    private Bitmap Guid;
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

    public android.graphics.Bitmap getGuid() {
        return Guid;
    }

    public void setGuid(android.graphics.Bitmap guid) {
        Guid = guid;
    }
}
