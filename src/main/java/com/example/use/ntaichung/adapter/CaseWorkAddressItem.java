/*
 * Holds an address with its latitude and longitude kept as unparsed strings; the no-argument
 * constructor leaves all three null.
 */
package com.example.use.ntaichung.adapter;

public class CaseWorkAddressItem {
    String address;
    String lat;
    String lng;

    public CaseWorkAddressItem(){

    }
    /**
     * The arguments come in the order address, longitude, latitude, which differs from the field
     * order.
     */
    public CaseWorkAddressItem(String address,String lng,String lat){
        this.address =address;
        this.lng = lng;
        this.lat = lat;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getLng() {
        return lng;
    }

    public void setLng(String lng) {
        this.lng = lng;
    }

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }
}
