// Stand-in for swordfish's StringRequest: Volley's StringRequest reporting to swordfish listeners.
package com.chinaway.framework.swordfish.network.http.toolbox;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.chinaway.framework.swordfish.network.http.Response;
import com.chinaway.framework.swordfish.network.http.VolleyError;

import java.io.UnsupportedEncodingException;

/**
 * Added to a Volley RequestQueue like any Volley request; method is a com.android.volley.Request.Method
 * constant, and subclasses override getParams() for the form body of a POST.
 */
public class StringRequest extends com.android.volley.toolbox.StringRequest {

    public StringRequest(int method, String url, final Response.Listener<String> listener,
                         final Response.ErrorListener errorListener) {
        super(method, url, new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (listener != null) {
                    listener.onResponse(response);
                }
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(com.android.volley.VolleyError error) {
                if (errorListener != null) {
                    errorListener.onErrorResponse(error instanceof VolleyError ? (VolleyError) error : new VolleyError(error));
                }
            }
        });
    }

    /** Reads the body as UTF-8 unless the reply names another charset. */
    @Override
    protected com.android.volley.Response<String> parseNetworkResponse(NetworkResponse response) {
        try {
            // Volley's own StringRequest, which this extends, falls back to ISO-8859-1 when the
            // reply names no charset.
            return com.android.volley.Response.success(
                    new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8")),
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return com.android.volley.Response.error(new ParseError(e));
        }
    }
}
