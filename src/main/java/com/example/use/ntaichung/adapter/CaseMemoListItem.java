/*
 * Holds one memo's text, which is null until setMemoString is called; CaseMemoListAdapter displays
 * it.
 */
package com.example.use.ntaichung.adapter;

public class CaseMemoListItem {
    private String MemoString;
    public String getMemoString() {
        return MemoString;
    }

    public void setMemoString(String memoString) {
        MemoString = memoString;
    }


}
