// Backend replacement: waybill calls of the stand-in server (tasks, scrambles, quotes and bids, lines, site reports, exchanges).
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import server.BackendServer.ApiError;
import server.BackendServer.Req;

import static server.Store.any;
import static server.Store.csv;
import static server.Store.in;
import static server.Store.s;

/**
 * A waybill has a type ("1" assigned task, "2" scramble, "3" quote) and a status: 10 open, 18 quoted, 19 grabbed
 * (waiting for the owner's confirmation), 20 won (a truck still to be sent), 25 to depart, 30 on the way, 50 finished,
 * 61 cancelled. The owner is the company
 * that created it; the carrier is the company that runs it. Bids are kept apart and shown to each caller as
 * bid_id/bid_status/money of its own bid (the owner sees the winning bid).
 */
final class WaybillApi {
    private static final String[] TRUCK_KEYS = {"truck_id", "truck_num", "driver_id", "driver_name", "driver_phone"};

    private WaybillApi() {
    }

    static void register(BackendServer server) {
        final Store st = server.store;
        server.on("taskList", r -> list(st, r, w -> own(r, w) || carrier(r, w)));
        server.on("getWayBills", r -> list(st, r, w -> s(w, "orgroot").equals(s(st.org(r.org()), "orgroot"))));
        BackendServer.Handler open = r -> list(st, r, w -> !own(r, w));
        server.on("scrambleList", open);
        server.on("getPanicBills", open);
        server.on("getUserWayBills", r -> list(st, r, w -> own(r, w) || carrier(r, w) || bidOf(st, r.org(), w) != null));
        server.on("getWayBillsAndUserBid", r -> list(st, r, w -> true));
        server.on("createWayBill", r -> {
            JsonObject user = r.user();
            String type = r.need("type");
            if (!Arrays.asList("1", "2", "3").contains(type)) {
                throw new ApiError("任务类型错误");
            }
            r.need("from_city");
            r.need("to_city");
            JsonObject w = new JsonObject();
            for (Map.Entry<String, String> e : r.p.entrySet()) {
                if (e.getValue() != null) {
                    w.addProperty(e.getKey(), e.getValue().trim());
                }
            }
            try {
                w.addProperty("passinfo", JsonParser.parseString(r.opt("passinfo")).getAsJsonArray().toString());
            } catch (RuntimeException e) {
                w.addProperty("passinfo", "[]");
            }
            if (r.opt("expired_at").length() == 16) {
                w.addProperty("expired_at", r.opt("expired_at") + ":00");
            }
            String id = st.newId("W");
            w.addProperty("id", id);
            w.addProperty("orgcode", r.org());
            w.addProperty("orgroot", s(st.org(r.org()), "orgroot"));
            w.addProperty("createuser", s(user, "id"));
            w.addProperty("createusername", s(user, "realname"));
            w.addProperty("createtime", Store.now());
            w.addProperty("status", "1".equals(type) ? "20" : "10");
            st.list("waybills").add(w);
            JsonObject d = new JsonObject();
            d.addProperty("id", id);
            return d;
        });
        server.on("taskShow", r -> {
            JsonObject w = runBy(st, r, r.need("id"));
            JsonObject truck = st.find("trucks", "id", s(w, "truck_id"));
            JsonObject d = new JsonObject();
            String[][] pairs = {{"exchange_id", "exchange_id"}, {"carnum", "truck_num"}, {"phone", "driver_phone"}, {"drivername", "driver_name"},
                    {"remark", "remark"}, {"truckid", "truck_id"}, {"orgcode", "orgcode"}, {"transitTime", "schedule_time"}};
            for (String[] p : pairs) {
                d.addProperty(p[0], s(w, p[1]));
            }
            d.addProperty("shipper", s(st.org(s(w, "orgcode")), "name"));
            d.addProperty("orgname", s(st.org(s(w, "orgcode")), "name"));
            d.addProperty("carrier", s(st.org(s(w, "carrier")), "name"));
            d.addProperty("teamorgcode", s(truck, "team_orgcode"));
            d.addProperty("teamorgname", s(truck, "team_orgname"));
            return d;
        });
        server.on("taskFinish", r -> {
            JsonObject w = runBy(st, r, r.need("id"));
            w.addProperty("status", "50");
            w.addProperty("finishtime", Store.now());
            JsonObject d = new JsonObject();
            d.addProperty("status", "50");
            return d;
        });
        server.on("taskImage", r -> {
            List<JsonObject> events = new ArrayList<JsonObject>();
            for (JsonObject e : st.where("events", "waybill_id", s(waybill(st, r.need("id")), "id"))) {
                if (!s(e, "photourl").isEmpty()) {
                    events.add(e);
                }
            }
            JsonObject d = new JsonObject();
            d.add("events", BackendServer.GSON.toJsonTree(events));
            return d;
        });
        server.on("reportSite", r -> {
            JsonObject w = runBy(st, r, r.need("waybill_id"));
            int order = r.num("site_order", 0);
            String inOut = r.need("in_or_out");
            if (order < 1 || order > 2 + passCount(w) || !inOut.matches("[01]")) {
                throw new ApiError("站点序号错误");
            }
            JsonObject e = event(st, r, w, "site");
            e.addProperty("site_order", String.valueOf(order));
            e.addProperty("in_or_out", inOut);
            w.addProperty("site_report_order", String.valueOf(order));
            w.addProperty("site_report_in_or_out", inOut);
            w.addProperty("site_report_time", Store.now());
            // in_or_out "1" is the report sent on leaving a site: the first one starts the trip
            if ("1".equals(inOut) && Arrays.asList("20", "25").contains(s(w, "status"))) {
                w.addProperty("status", "30");
                w.addProperty("starttime", Store.now());
            }
            JsonObject d = new JsonObject();
            d.addProperty("waybill_id", s(w, "id"));
            d.addProperty("site_order", String.valueOf(order));
            d.addProperty("in_or_out", inOut);
            return d;
        });
        server.on("reportEvent", r -> {
            JsonObject e = event(st, r, runBy(st, r, r.need("waybill_id")), r.opt("type"));
            e.addProperty("photourl", r.need("photourl"));
            JsonObject d = new JsonObject();
            d.addProperty("id", s(e, "id"));
            return d;
        });
        server.on("revokeWayBill", r -> {
            JsonObject w = waybill(st, r.need("waybill_id"));
            if (!own(r, w)) {
                throw new ApiError("只能撤销本公司发布的任务");
            }
            if (!Arrays.asList("10", "18").contains(s(w, "status"))) {
                throw new ApiError("该任务已无法撤销");
            }
            w.addProperty("status", "61");
            for (JsonObject b : st.where("bids", "waybill_id", s(w, "id"))) {
                b.addProperty("bid_status", "0");
            }
            return null;
        });
        server.on("submitBid", r -> {
            JsonObject w = waybill(st, r.need("waybill_id"));
            String org = r.org();
            if (own(r, w)) {
                throw new ApiError("不能参与本公司发布的任务");
            }
            if (!Arrays.asList("10", "18").contains(s(w, "status"))) {
                throw new ApiError("2".equals(s(w, "type")) ? "该任务已被抢" : "该任务已结束报价");
            }
            long expires = Store.millis(s(w, "expired_at"));
            if (expires > 0 && expires < System.currentTimeMillis()) {
                throw new ApiError("该任务已过期");
            }
            JsonObject bid = bidOf(st, org, w);
            if ("2".equals(s(w, "type"))) {
                bid = newBid(st, org, w);
                bid.addProperty("money", s(w, "budget"));
                bid.addProperty("bid_status", "1");
                w.addProperty("win_bid", s(bid, "id"));
                w.addProperty("carrier", org);
                w.addProperty("status", "19");
            } else if ("3".equals(s(w, "type"))) {
                String money = r.need("money");
                if (toMoney(money) <= 0) {
                    throw new ApiError("请输入正确的出价");
                }
                if (bid == null) {
                    bid = newBid(st, org, w);
                }
                bid.addProperty("money", money);
                bid.addProperty("createtime", Store.now());
                w.addProperty("status", "18");
            } else {
                throw new ApiError("该任务不能抢单或报价");
            }
            JsonObject d = new JsonObject();
            d.addProperty("bid_id", s(bid, "id"));
            return d;
        });
        server.on("getBidList", r -> {
            double gt = toMoney(r.opt("moneyGT")), lt = toMoney(r.opt("moneyLT"));
            List<JsonObject> rows = new ArrayList<JsonObject>();
            for (JsonObject b : st.where("bids", "waybill_id", s(waybill(st, r.need("waybill_id")), "id"))) {
                double money = toMoney(s(b, "money"));
                if ((gt < 0 || money >= gt) && (lt < 0 || money <= lt)) {
                    JsonObject row = b.deepCopy();
                    // a company's quote without a truck is called at the company's phone
                    if (!s(b, "bid_company").isEmpty() && !b.has("driver_phone")) {
                        row.addProperty("driver_phone", s(st.find("orgs", "orgcode", s(b, "orgcode")), "phone"));
                    }
                    rows.add(row);
                }
            }
            rows.sort((a, b) -> Double.compare(toMoney(s(a, "money")), toMoney(s(b, "money"))));
            return BackendServer.page(rows, r);
        });
        server.on("setBid", r -> {
            JsonObject w = waybill(st, r.need("waybill_id"));
            JsonObject win = st.find("bids", "id", r.need("bid_id"));
            if (!own(r, w)) {
                throw new ApiError("只能为本公司发布的任务选择中标人");
            }
            if (win == null || !s(win, "waybill_id").equals(s(w, "id"))) {
                throw new ApiError("未找到该报价");
            }
            if (!Arrays.asList("10", "18").contains(s(w, "status"))) {
                throw new ApiError("该任务已选定中标人");
            }
            for (JsonObject b : st.where("bids", "waybill_id", s(w, "id"))) {
                b.addProperty("bid_status", b == win ? "1" : "0");
            }
            w.addProperty("win_bid", s(win, "id"));
            w.addProperty("carrier", s(win, "orgcode"));
            copyTruck(win, w);
            w.addProperty("status", w.has("truck_num") ? "25" : "20");
            return null;
        });
        server.on("confirmPanicBill", r -> {
            JsonObject w = waybill(st, r.need("waybill_id"));
            if (!own(r, w)) {
                throw new ApiError("只能确认本公司发布的任务");
            }
            if (!"19".equals(s(w, "status"))) {
                throw new ApiError("该任务当前不能确认");
            }
            if ("true".equals(r.need("result"))) {
                // a confirmed grab waits for its truck, or is ready to depart when one was sent
                w.addProperty("status", w.has("truck_num") ? "25" : "20");
            } else {
                w.addProperty("status", "61");
                JsonObject win = st.find("bids", "id", s(w, "win_bid"));
                if (win != null) {
                    win.addProperty("bid_status", "0");
                }
            }
            return null;
        });
        server.on("assignDriver", r -> {
            JsonObject w = waybill(st, r.need("waybill_id"));
            JsonObject bid = bidOf(st, r.org(), w);
            if (bid == null && !carrier(r, w)) {
                throw new ApiError("您没有参与该任务");
            }
            JsonObject truck = new JsonObject();
            if (!r.opt("driver_id").isEmpty()) {
                truck = truckFields(st, myTruck(st, r.org(), r.opt("driver_id")));
            } else {
                truck.addProperty("truck_num", r.need("truck_num"));
                truck.addProperty("driver_name", r.need("driver_name"));
                truck.addProperty("driver_phone", r.need("driver_phone"));
                truck.addProperty("truck_length", r.opt("truck_length"));
                truck.addProperty("carriage_type", r.opt("carriage_type"));
            }
            if (bid != null) {
                for (Map.Entry<String, JsonElement> e : truck.entrySet()) {
                    bid.add(e.getKey(), e.getValue());
                }
            }
            if (carrier(r, w)) {
                copyTruck(truck, w);
                // a won waybill is ready to depart; a grabbed scramble (19) waits for the owner's confirmation
                if ("20".equals(s(w, "status"))) {
                    w.addProperty("status", "25");
                }
            }
            return null;
        });
        server.on("dispatchTask", r -> {
            JsonObject w = runBy(st, r, r.need("waybill_id"));
            if (!"1".equals(s(w, "type"))) {
                throw new ApiError("抢单和报价任务请由中标方派车");
            }
            copyTruck(truckFields(st, myTruck(st, r.org(), r.need("uid"))), w);
            w.addProperty("carrier", r.org());
            if (Arrays.asList("10", "20").contains(s(w, "status"))) {
                w.addProperty("status", "25");
            }
            return null;
        });
        server.on("getPostLines", r -> {
            List<JsonObject> rows = new ArrayList<JsonObject>();
            for (JsonObject line : st.list("lines")) {
                if (s(line, "name").contains(r.opt("name"))) {
                    rows.add(line);
                }
            }
            return BackendServer.page(rows, r);
        });
        server.on("getPostLinesInfo", r -> {
            JsonObject line = st.find("lines", "id", r.need("id"));
            if (line == null) {
                throw new ApiError("未找到该线路");
            }
            return line;
        });
        server.on("exchangeCreate", r -> {
            r.need("fromcity");
            r.need("tocity");
            JsonObject x = new JsonObject();
            for (Map.Entry<String, String> e : r.p.entrySet()) {
                if (e.getValue() != null) {
                    x.addProperty(e.getKey(), e.getValue());
                }
            }
            x.addProperty("id", st.newId("E"));
            x.addProperty("orgcode", r.org());
            x.addProperty("createtime", Store.now());
            st.list("exchanges").add(x);
            JsonObject d = new JsonObject();
            d.addProperty("id", s(x, "id"));
            return d;
        });
        server.on("exchangeQuoteList", r -> BackendServer.page(st.where("quotes", "exchange_id", r.need("exchange_id")), r));
    }

    /** The waybills the caller may see, filtered by the sent keys, newest first, one page. */
    private static Object list(Store st, Req r, Predicate<JsonObject> visible) {
        String org = r.org();
        Set<String> types = csv(r.opt("type")), statuses = csv(r.opt("statusList", "status"));
        Set<String> from = csv(r.opt("from_city")), to = csv(r.opt("to_city"));
        Set<String> lengths = csv(r.opt("length"));
        if (lengths.isEmpty()) {
            lengths = values(st, "hyr_truck.length", r.opt("search_length"));
        }
        Set<String> kinds = values(st, "hyr_truck.carriagetype", r.opt("search_carriagetype"));
        boolean inProgress = "1".equals(r.opt("search_inprogress"));
        String exchange = r.opt("exchange_id");
        List<JsonObject> rows = new ArrayList<JsonObject>();
        for (JsonObject w : st.list("waybills")) {
            String length = s(w, "truck_length");
            if (visible.test(w) && in(types, s(w, "type")) && in(statuses, s(w, "status")) && in(from, s(w, "from_city"))
                    && in(to, s(w, "to_city")) && (any(lengths, length) || lengths.contains("多车") && length.contains(","))
                    && any(kinds, s(w, "truck_type")) && (!inProgress || Store.millis(s(w, "expired_at")) > System.currentTimeMillis())
                    && (exchange.isEmpty() || exchange.equals(s(w, "exchange_id")))) {
                rows.add(row(st, org, w));
            }
        }
        rows.sort((a, b) -> s(b, "createtime").compareTo(s(a, "createtime")));
        return BackendServer.page(rows, r);
    }

    /** A waybill as the caller sees it: site_count, and the caller's bid (the owner sees the winning one). */
    private static JsonObject row(Store st, String org, JsonObject w) {
        JsonObject o = w.deepCopy();
        o.addProperty("site_count", 2 + passCount(w));
        boolean own = org.equals(s(w, "orgcode"));
        if (!own && !org.equals(s(w, "carrier"))) {
            for (String k : TRUCK_KEYS) {
                o.remove(k);
            }
        }
        if ("3".equals(s(w, "type"))) {
            exchangeColumns(st, o);
        }
        JsonObject bid = own ? st.find("bids", "id", s(w, "win_bid")) : bidOf(st, org, w);
        if (bid != null) {
            o.addProperty("bid_id", s(bid, "id"));
            o.addProperty("bid_status", s(bid, "bid_status"));
            o.addProperty("bid_company", s(bid, "bid_company"));
            o.addProperty("money", s(bid, "money"));
            o.addProperty("bid_createtime", s(bid, "createtime"));
            o.addProperty("bid_truck_length", s(bid, "truck_length"));
            o.addProperty("bid_carriage_type", s(bid, "carriage_type"));
            if (!o.has("truck_num")) {
                copyTruck(bid, o);
            }
        }
        return o;
    }

    /**
     * The columns the bid list filters and sorts its cached quote waybills on: city and length names as its filters send
     * them (several lengths are 多车), the carriage type id, the validity and the seconds left.
     */
    private static void exchangeColumns(Store st, JsonObject o) {
        String length = s(o, "truck_length");
        long expires = Store.millis(s(o, "expired_at"));
        o.addProperty("fromcity", s(o, "from_city"));
        o.addProperty("tocity", s(o, "to_city"));
        o.addProperty("length", length.contains(",") ? "多车" : length);
        o.addProperty("carriagetype", st.dictId("hyr_truck.carriagetype", s(o, "truck_type")));
        o.addProperty("seconds", Math.max(0, (expires - Store.millis(s(o, "createtime"))) / 1000));
        o.addProperty("remaining_seconds", Math.max(0, (expires - System.currentTimeMillis()) / 1000));
    }

    /** Dictionary ids ("0" = 多车) turned into the names a waybill holds. */
    private static Set<String> values(Store st, String setkey, String ids) {
        Set<String> out = csv(null);
        for (String id : csv(ids)) {
            out.add("0".equals(id) ? "多车" : st.dictValue(setkey, id));
        }
        return out;
    }

    private static JsonObject waybill(Store st, String id) {
        JsonObject w = st.find("waybills", "id", id);
        if (w == null) {
            throw new ApiError("未找到该任务");
        }
        return w;
    }

    /** A waybill the caller owns or carries. */
    private static JsonObject runBy(Store st, Req r, String id) {
        JsonObject w = waybill(st, id);
        if (!own(r, w) && !carrier(r, w)) {
            throw new ApiError("无权操作该任务");
        }
        return w;
    }

    private static boolean own(Req r, JsonObject w) {
        return r.org().equals(s(w, "orgcode"));
    }

    private static boolean carrier(Req r, JsonObject w) {
        return r.org().equals(s(w, "carrier"));
    }

    private static JsonObject bidOf(Store st, String org, JsonObject w) {
        for (JsonObject b : st.where("bids", "waybill_id", s(w, "id"))) {
            if (org.equals(s(b, "orgcode"))) {
                return b;
            }
        }
        return null;
    }

    private static JsonObject newBid(Store st, String org, JsonObject w) {
        JsonObject b = new JsonObject();
        b.addProperty("id", st.newId("B"));
        b.addProperty("waybill_id", s(w, "id"));
        b.addProperty("orgcode", org);
        b.addProperty("bid_company", s(st.org(org), "name"));
        b.addProperty("bid_status", "");
        b.addProperty("createtime", Store.now());
        st.list("bids").add(b);
        return b;
    }

    private static JsonObject event(Store st, Req r, JsonObject w, String type) {
        JsonObject e = new JsonObject();
        e.addProperty("id", st.newId("EV"));
        e.addProperty("waybill_id", s(w, "id"));
        e.addProperty("type", type);
        e.addProperty("lat", r.opt("lat"));
        e.addProperty("lng", r.opt("lng"));
        e.addProperty("createuser", s(r.user(), "id"));
        e.addProperty("createtime", Store.now());
        st.list("events").add(e);
        return e;
    }

    /** The caller's truck whose driver user id is uid. */
    private static JsonObject myTruck(Store st, String org, String uid) {
        for (JsonObject t : st.where("trucks", "orgcode", org)) {
            if (uid.equals(s(t, "uid"))) {
                return t;
            }
        }
        throw new ApiError("未找到车辆");
    }

    private static JsonObject truckFields(Store st, JsonObject t) {
        JsonObject o = new JsonObject();
        o.addProperty("truck_id", s(t, "id"));
        o.addProperty("truck_num", s(t, "carnum"));
        o.addProperty("driver_id", s(t, "uid"));
        o.addProperty("driver_name", s(t, "drivername"));
        o.addProperty("driver_phone", s(t, "phone"));
        o.addProperty("truck_length", st.dictValue("hyr_truck.length", s(t, "length_code")));
        o.addProperty("carriage_type", st.dictValue("hyr_truck.carriagetype", s(t, "carriagetype_code")));
        return o;
    }

    private static void copyTruck(JsonObject from, JsonObject to) {
        for (String k : TRUCK_KEYS) {
            if (from.has(k)) {
                to.add(k, from.get(k));
            }
        }
    }

    private static int passCount(JsonObject w) {
        try {
            return JsonParser.parseString(s(w, "passinfo")).getAsJsonArray().size();
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /** A sent amount; -1 when there is none. */
    private static double toMoney(String text) {
        try {
            return Double.parseDouble(text.trim());
        } catch (RuntimeException e) {
            return -1;
        }
    }
}
