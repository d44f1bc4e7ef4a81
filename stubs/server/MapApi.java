// Backend replacement: map calls of the stand-in server (a truck's last position and its track).
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import server.BackendServer.ApiError;
import server.BackendServer.Req;

import static server.Store.millis;
import static server.Store.s;

/**
 * GPS points {truckid, lat, lng, address, gpstime} (raw WGS-84, as a device sends them) come from the seed trucks'
 * tracks. A truck is found by the task it runs (taskid) or by its driver's phone.
 */
final class MapApi {

    private MapApi() {
    }

    static void register(BackendServer server) {
        final Store st = server.store;
        server.on("getLocation", r -> {
            JsonObject at = position(st, truck(st, r));
            if (s(at, "lat").isEmpty()) {
                throw new ApiError("没有获取到车辆位置");
            }
            return at;
        });
        server.on("getTrace", r -> {
            JsonObject t = truck(st, r);
            JsonObject task = st.find("waybills", "id", r.opt("taskid"));
            long from = millis(r.opt("locate_timeGT", "starttime")), to = millis(r.opt("locate_timeLT", "endtime"));
            // a task sends no usable times: its track runs from its start to its finish (or now)
            if (task != null && from < 0) {
                from = s(task, "starttime").isEmpty() ? Long.MAX_VALUE : millis(s(task, "starttime"));
                to = s(task, "finishtime").isEmpty() ? to : millis(s(task, "finishtime"));
            }
            from = Math.max(from, 0);
            to = to < 0 ? Long.MAX_VALUE : to;
            JsonArray out = new JsonArray();
            for (JsonObject p : points(st, t)) {
                long at = millis(s(p, "gpstime"));
                if (at >= from && at <= to) {
                    out.add(p);
                }
            }
            return out;
        });
    }

    /** The truck's last position: its newest GPS point, or the position kept on the truck. */
    static JsonObject position(Store st, JsonObject t) {
        List<JsonObject> points = points(st, t);
        if (!points.isEmpty()) {
            return points.get(points.size() - 1);
        }
        JsonObject o = new JsonObject();
        for (String k : new String[]{"lat", "lng", "address", "gpstime"}) {
            o.addProperty(k, s(t, k));
        }
        return o;
    }

    /** The truck's points, oldest first. */
    private static List<JsonObject> points(Store st, JsonObject t) {
        List<JsonObject> out = new ArrayList<JsonObject>(st.where("points", "truckid", s(t, "id")));
        out.sort((a, b) -> s(a, "gpstime").compareTo(s(b, "gpstime")));
        return out;
    }

    /** The truck running the sent task, or else the truck of the caller's library (or any) with the sent phone. */
    private static JsonObject truck(Store st, Req r) {
        JsonObject task = st.find("waybills", "id", r.opt("taskid"));
        JsonObject t = task == null ? null : st.find("trucks", "id", s(task, "truck_id"));
        if (t == null) {
            for (JsonObject c : st.where("trucks", "phone", task == null ? r.opt("phone") : s(task, "driver_phone"))) {
                if (t == null || r.org().equals(s(c, "orgcode"))) {
                    t = c;
                }
            }
        }
        if (t == null) {
            throw new ApiError("没有获取到车辆位置");
        }
        if ("0".equals(s(t, "isauth")) || "1".equals(s(t, "isauth"))) {
            throw new ApiError("该车辆尚未授权定位");
        }
        return t;
    }
}
