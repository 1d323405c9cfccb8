/*
 * Turns the string response into JSON: subclasses implement onSuccess(int, JSONObject), and this
 * class parses the body first. A body that cannot be parsed leads to onFailure with status 400 and
 * a JsonFormatException. Any exception thrown by the subclass handler leads to onFailure with 400
 * and a ClientParseException.
 */
package com.valmetec.http;

import com.ab.http.AbStringHttpResponseListener;
import com.valmetec.http.exception.ClientParseException;
import com.valmetec.http.exception.JsonFormatException;

import org.apache.http.HttpStatus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSONObject的Http返回Listener
 *
 */
public abstract class JsonHttpResponseListener extends
        AbStringHttpResponseListener {
    /** Debug flag. */
    private static final boolean DBG = false;
    public abstract void onSuccess(int statusCode, JSONObject response) throws JSONException;

    public JsonHttpResponseListener() {
        super();
    }

    @Override
    public void onSuccess(int statusCode, String response) {
        // The parent's string handling runs before parsing, so it still receives the raw body when
        // parsing fails.
        super.onSuccess(statusCode, response);
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(response);
        } catch (final Exception ex) {
            ex.printStackTrace();
            // JSON格式错误
            onFailure(HttpStatus.SC_BAD_REQUEST,"json format error", new JsonFormatException());
            return;
        }
        try {
            onSuccess(statusCode, jsonObject);
        } catch (final Exception ex) {
            ex.printStackTrace();
            // 解析出错！客户端错误！
            onFailure(HttpStatus.SC_BAD_REQUEST,"data parse error", new ClientParseException());
        }
    }

}
