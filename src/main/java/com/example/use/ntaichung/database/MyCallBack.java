/*
 * Base callback whose success and failure methods all do nothing, so callers override only the
 * ones matching their request's result.
 */
package com.example.use.ntaichung.database;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyCallBack {
    public void onSuccess() {
    }

    public void onSuccess(int intResult) {
    }

    public void onSuccess(String strResult) {
    }

    public void onSuccess(JSONArray jsonArray) {
    }

    public void onSuccess(JSONObject jsonObject) {
    }

    public void onFail(String title, String message) {
    }
}
