// Stand-in for swordfish's copy of Volley's VolleyError: a Volley error handed to swordfish listeners.
package com.chinaway.framework.swordfish.network.http;

public class VolleyError extends com.android.volley.VolleyError {

    /** Wraps an error from Volley, keeping its network response and it as the cause. */
    public VolleyError(com.android.volley.VolleyError error) {
        super(error.networkResponse);
        initCause(error);
    }

    public VolleyError(String message) {
        super(message);
    }
}
