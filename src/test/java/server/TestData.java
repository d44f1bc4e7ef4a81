/*
 * Writes records straight into the backend's store, bypassing its request handling. Each helper
 * holds the store's lock for the whole write, so other code that synchronizes on the store never
 * sees a half-added batch.
 */
package server;

import com.google.gson.JsonObject;

/** Test data put straight into the backend replacement: more companies than a page holds, a message from elsewhere. */
public final class TestData {

    private TestData() {
    }

    /** Adds n companies "测试物流01".. in Beijing, older than the seeded ones (later in the lists). */
    public static void add(BackendServer server, int n) {
        synchronized (server.store) {
            for (int i = 1; i <= n; i++) {
                JsonObject org = new JsonObject();
                // For i = 3 this gives code 9003XX, name suffix 03 and activetime seconds 57. Each
                // later company is older, and n above 60 would make the seconds field negative.
                org.addProperty("orgcode", String.format("9%03dXX", i));
                org.addProperty("name", String.format("测试物流%02d", i));
                org.addProperty("phone", String.format("010%08d", i));
                org.addProperty("company_type", "1599C7D84DCF6C383DFA3B006DB562A2");
                org.addProperty("city", "110100");
                org.addProperty("activetime", String.format("2016-01-01 00:00:%02d", 60 - i));
                server.store.list("orgs").add(org);
            }
        }
    }

    /** A chat message from company from to company to, sent now. */
    public static void message(BackendServer server, String from, String to, String contents) {
        synchronized (server.store) {
            JsonObject m = new JsonObject();
            m.addProperty("id", server.store.newId("M"));
            m.addProperty("from", from);
            m.addProperty("to", to);
            m.addProperty("contents", contents);
            // The message is stamped with the store's own clock, so it counts as sent at the
            // moment of the call.
            m.addProperty("createtime", Store.now());
            server.store.list("messages").add(m);
        }
    }
}
