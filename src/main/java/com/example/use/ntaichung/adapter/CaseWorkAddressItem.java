package com.example.use.ntaichung.adapter;

/**
 * One work address with its coordinates kept as strings.
 */
public class CaseWorkAddressItem {
    String address;
    String tmpLat;
    String tmpLng;

    /**
     * Leaves all fields null.
     */
    public CaseWorkAddressItem(){

    }
    /**
     * Arguments take longitude before latitude.
     */
    public CaseWorkAddressItem(String address,String lng,String lat){
        this.address =address;
        this.tmpLng = lng;
        this.tmpLat = lat;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getTmpLng() {
        return tmpLng;
    }

    public void setTmpLng(String tmpLng) {
        this.tmpLng = tmpLng;
    }

    public String getTmpLat() {
        return tmpLat;
    }

    public void setTmpLat(String tmpLat) {
        this.tmpLat = tmpLat;
    }
}
