/*
 * Supplies a configured AsyncHttpClient and turns a failed request's status code into a title and
 * message passed to a MyCallBack's onFail. Titles and messages come from string resources, except
 * for status 200, where the caller's own text is shown under a fixed title.
 */
package com.example.use.ntaichung.database;

import android.content.Context;

import com.example.use.ntaichung.R;
import com.loopj.android.http.AsyncHttpClient;

public class Connect {
    private static final String HEADER_VALUE = "Bearer ";
    private static final String HEADER_KEY = "Authorization";

    public static AsyncHttpClient asyncHttpClient() {
        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        // The timeout is in milliseconds, so 50 * 1000 is fifty seconds.
        asyncHttpClient.setTimeout(50 * 1000);
        // The three flags turn on redirects, relative redirects and circular redirects, in that
        // order.
        asyncHttpClient.setEnableRedirects(true, true, true);
        return asyncHttpClient;
    }

    /**
     * With a null callBack nothing happens. Any code not matched below falls to the last branch:
     * code 404 with str "Not Found" gives the something_error text, a full-width colon, then "404
     * Not Found"; with a null str the trailing part is dropped.
     */
    public static void onConnectHelperFail(Context context, int code, MyCallBack callBack, String str) {
        if (callBack != null) {
            // Code 0 is reported with the timeout message.
            if (code == 0) {
                callBack.onFail(context.getString(R.string.connect_get_problem), context.getString(R.string.timeout_message));
            }else if(code == 200) {
                callBack.onFail("系統提示",str);
            } else if (code == 500) {
                callBack.onFail(context.getString(R.string.connect_get_problem), context.getString(R.string.server_fixing));
            } else if (code == 502) {
                callBack.onFail(context.getString(R.string.connect_get_problem), context.getString(R.string.connection_fixing));
            } else {
                callBack.onFail(context.getString(R.string.connect_get_problem), context.getString(R.string.something_error) + "：" + code + (str == null ? "" : " " + str));
            }
        }
    }
}
