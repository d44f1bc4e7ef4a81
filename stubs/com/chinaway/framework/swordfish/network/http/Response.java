// Stand-in for swordfish's copy of Volley's Response: the callbacks a request reports its result to.
package com.chinaway.framework.swordfish.network.http;

public final class Response {

    private Response() {
    }

    /** Receives a successful response, on the main thread. */
    public interface Listener<T> {
        void onResponse(T response);
    }

    /** Receives a failed request, on the main thread. */
    public interface ErrorListener {
        void onErrorResponse(VolleyError error);
    }
}
