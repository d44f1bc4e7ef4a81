// Backend replacement: truck-library calls of the stand-in server.
package server;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import server.BackendServer.ApiError;
import server.BackendServer.Req;

import static server.Store.any;
import static server.Store.csv;
import static server.Store.in;
import static server.Store.s;

/**
 * Each company has its own truck library (trucks with its orgcode). A truck keeps dictionary ids (length_code,
 * carriagetype_code), its city id and often-run city ids; replies add the names, its last GPS position and the
 * unread messages from its driver.
 */
final class TruckApi {
    private static final String[] EDIT_KEYS = {"carnum", "phone", "volume", "weight", "drivername", "idcard", "remark", "oftencity",
            "truck_owner", "truck_owner_phone"};

    private TruckApi() {
    }

    static void register(BackendServer server) {
        final Store st = server.store;
        server.on("truckList", r -> {
            Set<String> cities = csv(r.opt("fromcity")), often = csv(r.opt("oftencity")), lengths = csv(r.opt("length"));
            Set<String> kinds = csv(r.opt("carriagetype")), statuses = csv(r.opt("status")), from = csv(r.opt("fromtype"));
            String carnum = r.opt("carnum").toUpperCase(), phone = r.opt("phone"), driver = r.opt("drivername");
            boolean favourite = "1".equals(r.opt("favourite"));
            List<JsonObject> rows = new ArrayList<JsonObject>();
            for (JsonObject t : st.where("trucks", "orgcode", r.org())) {
                if (in(cities, s(t, "city")) && any(often, s(t, "oftencity")) && in(lengths, s(t, "length_code"))
                        && in(kinds, s(t, "carriagetype_code")) && in(statuses, s(t, "status")) && in(from, s(t, "fromtype"))
                        && (!favourite || "1".equals(s(t, "favourite"))) && s(t, "carnum").toUpperCase().contains(carnum)
                        && s(t, "phone").contains(phone) && s(t, "drivername").contains(driver)) {
                    rows.add(row(st, r, t, true));
                }
            }
            rows.sort((a, b) -> s(b, "createtime").compareTo(s(a, "createtime")));
            return BackendServer.page(rows, r);
        });
        server.on("truckShow", r -> row(st, r, mine(st, r, r.need("id")), false));
        server.on("truckCollect", r -> {
            String favourite = r.need("favourite");
            if (!favourite.matches("[01]")) {
                throw new ApiError("参数favourite错误");
            }
            mine(st, r, r.need("truckid")).addProperty("favourite", favourite);
            return null;
        });
        server.on("truckDelete", r -> {
            List<JsonObject> trucks = new ArrayList<JsonObject>();
            for (String id : csv(r.need("id"))) {
                trucks.add(mine(st, r, id));
            }
            st.list("trucks").removeAll(trucks);
            return null;
        });
        server.on("truckCreate", r -> {
            boolean created = r.opt("id").isEmpty();
            JsonObject t;
            if (created) {
                r.need("phone");
                t = new JsonObject();
                String id = st.newId("T"), uid = st.newId("D");
                t.addProperty("id", id);
                t.addProperty("truckid", id);
                t.addProperty("orgcode", r.org());
                t.addProperty("uid", uid);
                t.addProperty("createuser", uid);
                t.addProperty("follow_orgcode", uid);
                t.addProperty("fromtype", "0");
                t.addProperty("status", "0");
                t.addProperty("isauth", "0");
                t.addProperty("favourite", "0");
                t.addProperty("oftencity", "");
                t.addProperty("createtime", Store.now());
            } else {
                t = mine(st, r, r.opt("id"));
            }
            String carnum = r.need("carnum").toUpperCase();
            for (JsonObject other : st.where("trucks", "orgcode", r.org())) {
                if (other != t && carnum.equals(s(other, "carnum"))) {
                    throw new ApiError(2, "车牌号" + carnum + "已在车库中");
                }
            }
            for (String k : EDIT_KEYS) {
                if (r.get(k) != null) {
                    t.addProperty(k, r.opt(k).replaceAll("^,+|,+$", ""));
                }
            }
            t.addProperty("carnum", carnum);
            // the pickers send ids with a trailing comma ("5,"); a truck has one length and one type
            for (String k : new String[]{"length", "carriagetype"}) {
                if (r.get(k) != null) {
                    Set<String> ids = csv(r.opt(k));
                    t.addProperty(k + "_code", ids.isEmpty() ? "" : ids.iterator().next());
                }
            }
            if (created) {
                st.list("trucks").add(t);
            }
            return "true";
        });
        server.on("truckAuth", r -> {
            JsonObject t = mine(st, r, r.need("truckid"));
            if ("0".equals(s(t, "isauth"))) {
                t.addProperty("isauth", "1");
                t.addProperty("auth_message", r.opt("message"));
            }
            return "true";
        });
    }

    /** A truck of the caller's library. */
    static JsonObject mine(Store st, Req r, String id) {
        JsonObject t = st.find("trucks", "id", id);
        if (t == null || !r.org().equals(s(t, "orgcode"))) {
            throw new ApiError("未找到车辆");
        }
        return t;
    }

    /** A truck as TruckInfo reads it; the list form names the often-run cities, the detail form keeps their ids. */
    private static JsonObject row(Store st, Req r, JsonObject t, boolean list) {
        JsonObject o = t.deepCopy();
        o.addProperty("length", st.dictValue("hyr_truck.length", s(t, "length_code")));
        o.addProperty("carriagetype", st.dictValue("hyr_truck.carriagetype", s(t, "carriagetype_code")));
        o.addProperty("cityname", st.placeName(s(t, "city")));
        if (list) {
            StringBuilder names = new StringBuilder();
            for (String id : csv(s(t, "oftencity"))) {
                names.append(names.length() > 0 ? "," : "").append(st.placeName(id));
            }
            o.addProperty("oftencity", names.toString());
        }
        JsonObject at = MapApi.position(st, t);
        for (String k : new String[]{"lat", "lng", "address", "gpstime"}) {
            o.addProperty(k, s(at, k));
        }
        long since = (System.currentTimeMillis() - Store.millis(s(at, "gpstime"))) / 60000;
        if (!s(at, "gpstime").isEmpty()) {
            o.addProperty("gpstime_str", since < 60 ? since + "分钟前" : since < 1440 ? since / 60 + "小时" + since % 60 + "分"
                    : since / 1440 + "天" + since % 1440 / 60 + "小时");
        }
        o.addProperty("unReadMsgNum", String.valueOf(ContactApi.unread(st, s(t, "follow_orgcode"), r.org())));
        return o;
    }
}
