/*
 * Wraps each server endpoint in a static method that turns its arguments into form fields and
 * hands them to the shared private post helper. The request goes out through the client from
 * Connect.asyncHttpClient, and its answer comes back through one of three handler callbacks to the
 * caller's OnConnectResultListener. Both failure callbacks funnel into one place, so a failure
 * reaches the listener only after Connect.onConnectHelperFail has built its title and message. The
 * static context is read when a failure happens, so it must be set before any call can fail.
 */
package com.example.use.ntaichung.database;

import android.content.Context;

import com.example.use.ntaichung.constant.routerConstant;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

/**
 * The case server's calls. Each posts its values to SERVERS_URL + api/app/NAME and hands the JSON
 * answer to onSuccess; a failed call, or a 200 answer that is not JSON (the server's own words),
 * goes through Connect.onConnectHelperFail to onFailure.
 */
public class ApiConnection {
    /**
     * The application context, for the messages of Connect.onConnectHelperFail. BasicActivity sets
     * it.
     */
    public static Context context;

    /**
     * onSuccess receives the already parsed JSON object; onFailure receives the title and message
     * built by Connect.onConnectHelperFail.
     */
    public interface OnConnectResultListener {
        void onSuccess(JSONObject response);

        void onFailure(String title, String message);
    }

    /**
     * keysAndValues alternates field names and values, so its length must be even; an odd length
     * throws ArrayIndexOutOfBoundsException on the last name. For example, login passes four
     * pairs, while getVersion passes none and posts an empty form.
     */
    private static void post(String name, final OnConnectResultListener listener, String... keysAndValues) {
        // put leaves out a null value, so an absent account is not sent as "null".
        RequestParams params = new RequestParams();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            params.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        // The endpoint name is appended with no separator, so SERVERS_URL needs its trailing
        // slash; CaseList, for instance, goes to SERVERS_URL + "api/app/CaseList".
        Connect.asyncHttpClient().post(routerConstant.SERVERS_URL + "api/app/" + name, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                listener.onSuccess(response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // The raw text body and the status go on unchanged for Connect to turn into a
                // message.
                fail(statusCode, responseString);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // A JSON error body is passed on as its text, so both failure paths reach Connect
                // with the same arguments; a missing body stays null.
                fail(statusCode, errorResponse == null ? null : errorResponse.toString());
            }

            private void fail(int statusCode, String responseString) {
                // Reads the static context at failure time, not when the request was made.
                Connect.onConnectHelperFail(context, statusCode, new MyCallBack() {
                    @Override
                    public void onFail(String title, String message) {
                        listener.onFailure(title, message);
                    }
                }, responseString);
            }
        });
    }

    public static void getVersion(OnConnectResultListener listener) {
        post("Version", listener);
    }

    public static void login(String account, String password, String deviceId, String token, OnConnectResultListener listener) {
        post("Login", listener, "Account", account, "Password", password, "DeviceId", deviceId, "Token", token);
    }

    public static void getNewHome(String account, OnConnectResultListener listener) {
        post("NewHome", listener, "Account", account);
    }

    public static void getEmcBulletin(OnConnectResultListener listener) {
        post("EmcBulletin", listener);
    }

    public static void Bulletin_get(String date, OnConnectResultListener listener) {
        post("Bulletin", listener, "Date", date);
    }

    public static void BulletinData_get(String bulletinBGuid, OnConnectResultListener listener) {
        post("BulletinData", listener, "BulletinBGuid", bulletinBGuid);
    }

    public static void BulletinFileget(String bulletinBGuid, OnConnectResultListener listener) {
        post("BulletinFile", listener, "BulletinBGuid", bulletinBGuid);
    }

    public static void CaseList(String account, OnConnectResultListener listener) {
        post("CaseList", listener, "Account", account);
    }

    public static void GetCaseInfo(String pcGuid, String account, OnConnectResultListener listener) {
        post("CaseInfo", listener, "PCGuid", pcGuid, "Account", account);
    }

    public static void GetCaseComplain(String pcGuid, OnConnectResultListener listener) {
        post("CaseComplain", listener, "PCGuid", pcGuid);
    }

    public static void GetCaseTemplate(String autoSubTypeGuid, OnConnectResultListener listener) {
        post("CaseTemplate", listener, "AutoSubTypeGuid", autoSubTypeGuid);
    }

    public static void CaseReceive(String account, String pcGuid, OnConnectResultListener listener) {
        post("CaseReceive", listener, "Account", account, "PCGuid", pcGuid);
    }

    /**
     * Posts to the CaseReturn endpoint.
     */
    public static void CaseRetrun(String account, String pcGuid, OnConnectResultListener listener) {
        post("CaseReturn", listener, "Account", account, "PCGuid", pcGuid);
    }

    public static void SearchCase(String startDate, String endDate, String autoSubTypeGuid, String caseStatusGuid, String no,
                                  String areaName, String account, OnConnectResultListener listener) {
        // Each argument maps onto the field name written just before it; for example, areaName
        // goes out as AreaName.
        post("SearchCase", listener, "StartDate", startDate, "EndDate", endDate, "AutoSubTypeGuid", autoSubTypeGuid,
                "CaseStatusGuid", caseStatusGuid, "No", no, "AreaName", areaName, "Account", account);
    }

    public static void FileUpload(String pcGuid, String fileName, String extension, String base64, String masterGuid,
                                  OnConnectResultListener listener) {
        // The file travels inside the form as one Base64 string under File, so its whole content
        // is held in memory as text.
        post("FileUpload", listener, "PCGuid", pcGuid, "FileName", fileName, "Extension", extension, "File", base64,
                "MasterGuid", masterGuid);
    }

    public static void CaseHandle(String pcGuid, String reply, String masterGuid, String date, String address, String mainUnitGuid,
                                  String places, String tel, String account, OnConnectResultListener listener) {
        // Two field names differ from their parameters: reply is sent as ReplyContent and places
        // is sent as Place.
        post("CaseHandle", listener, "PCGuid", pcGuid, "ReplyContent", reply, "MasterGuid", masterGuid, "Date", date,
                "Address", address, "MainUnitGuid", mainUnitGuid, "Place", places, "Tel", tel, "Account", account);
    }

    public static void CaseMemo(String pcGuid, String mainUnitGuid, String memo, String account, OnConnectResultListener listener) {
        post("CaseMemo", listener, "PCGuid", pcGuid, "MainUnitGuid", mainUnitGuid, "Memo", memo, "Account", account);
    }

    public static void GetSearchOption(String mainUnitGuid, OnConnectResultListener listener) {
        post("SearchOption", listener, "MainUnitGuid", mainUnitGuid);
    }
}
