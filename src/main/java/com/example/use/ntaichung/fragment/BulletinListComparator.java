/*
 * Sorts bulletin maps newest first by comparing their DateS strings in reverse lexical order, so
 * every map needs a DateS value.
 */
package com.example.use.ntaichung.fragment;

import java.util.Map;

/**
 * 依日期排序公告用
 * */
class BulletinListComparator implements java.util.Comparator<Map<String, ?>> {

    @Override
    public int compare(Map<String, ?> o1, Map<String, ?> o2) {
        //大到小
        String i1;
        String i2;

        i1 = o1.get("DateS").toString();
        i2 = o2.get("DateS").toString();

        return i2.compareTo(i1);
    }
}
