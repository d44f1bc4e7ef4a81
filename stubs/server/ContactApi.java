// Backend replacement: contact (company relation) and chat calls of the stand-in server.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import server.BackendServer.ApiError;
import server.BackendServer.Req;

import static server.Store.csv;
import static server.Store.in;
import static server.Store.s;

/**
 * A relation {a, b, status} is "1" while company a's application waits for b, and "3" once b agreed; seen from one
 * company the status is "0" none, "1" I applied, "2" waiting for me, "3" cooperating. What one company keeps about
 * another (favourite, message shield, truck sharing) is a pref {from, to, ...}. Chat messages go between companies,
 * or between a company and one of its trucks (the truck's follow_orgcode).
 */
final class ContactApi {

    private ContactApi() {
    }

    static void register(BackendServer server) {
        final Store st = server.store;
        server.on("relationList", r -> {
            String me = r.org();
            Set<String> cities = csv(r.opt("search_org_city")), types = csv(r.opt("company_type")), statuses = csv(r.opt("status"));
            boolean mine = "1".equals(r.opt("search_type")), favourites = "1".equals(r.opt("is_favourite"));
            List<JsonObject> rows = new ArrayList<JsonObject>();
            for (JsonObject org : st.list("orgs")) {
                JsonObject info = info(st, me, org);
                String status = s(info, "status");
                boolean favourite = "1".equals(s(info, "is_favourite"));
                if (!me.equals(s(org, "orgcode")) && in(cities, s(org, "city")) && in(types, s(org, "company_type")) && in(statuses, status)
                        && (!mine || favourite || !"0".equals(status)) && (!favourites || favourite)
                        && s(org, "name").contains(r.opt("search_orgname")) && s(org, "phone").contains(r.opt("search_phone"))) {
                    rows.add(info);
                }
            }
            rows.sort((a, b) -> s(b, "activetime").compareTo(s(a, "activetime")));
            return BackendServer.page(rows, r);
        });
        server.on("relationShow", r -> info(st, r.org(), other(st, r)));
        server.on("relationApply", r -> {
            String me = r.org(), other = s(other(st, r), "orgcode");
            String status = status(st, me, other);
            if ("3".equals(status) || "1".equals(status)) {
                throw new ApiError("3".equals(status) ? "你们已经是合作伙伴" : "已申请，请等待对方同意");
            }
            JsonObject rel = relation(st, me, other);
            if (rel == null) {
                rel = new JsonObject();
                st.list("relations").add(rel);
            }
            // answering the other company's own application makes the cooperation at once
            rel.addProperty("a", "2".equals(status) ? other : me);
            rel.addProperty("b", "2".equals(status) ? me : other);
            rel.addProperty("status", "2".equals(status) ? "3" : "1");
            rel.addProperty("message", r.opt("message"));
            rel.addProperty("source", r.opt("source"));
            rel.addProperty("sub_source", r.opt("sub_source"));
            touch(st, me, other);
            return null;
        });
        server.on("relationAgree", r -> answer(st, r, true));
        server.on("relationReject", r -> answer(st, r, false));
        server.on("relationApplyCancel", r -> {
            String me = r.org(), other = s(other(st, r), "orgcode");
            if (!"1".equals(status(st, me, other))) {
                throw new ApiError("没有可撤回的合作申请");
            }
            st.list("relations").remove(relation(st, me, other));
            return null;
        });
        server.on("relationCancel", r -> {
            String me = r.org(), other = s(other(st, r), "orgcode");
            if (!"3".equals(status(st, me, other))) {
                throw new ApiError("你们尚未合作");
            }
            st.list("relations").remove(relation(st, me, other));
            return null;
        });
        server.on("relationFavourite", r -> {
            pref(st, r.org(), s(other(st, r), "orgcode"), true).addProperty("is_favourite", "1".equals(r.need("favourite")) ? "1" : "0");
            return null;
        });
        server.on("isShieldMessage", r -> {
            // "1" lets the company's messages through, "0" shields them
            String push = r.need("is_push");
            pref(st, r.org(), s(other(st, r), "orgcode"), true).addProperty("is_push", "0".equals(push) ? "0" : "1");
            return true;
        });
        server.on("toShareAllCar", r -> {
            JsonObject pref = pref(st, r.org(), s(other(st, r), "orgcode"), true);
            pref.addProperty("share_type", r.need("teamShareType"));
            pref.addProperty("share_trucks", "1".equals(r.opt("teamShareType")) ? r.opt("truckIds") : "");
            return null;
        });
        server.on("getContactRecommend", r -> {
            String me = r.org(), city = r.opt("city_id"), type = r.opt("type_of_enterprise");
            List<JsonObject> rows = new ArrayList<JsonObject>();
            for (JsonObject org : st.list("orgs")) {
                if (!me.equals(s(org, "orgcode")) && "0".equals(status(st, me, s(org, "orgcode")))
                        && (city.isEmpty() || "0".equals(city) || city.equals(s(org, "city")))
                        && (type.isEmpty() || "0".equals(type) || type.equals(s(org, "company_type")))) {
                    rows.add(info(st, me, org));
                }
            }
            if (rows.isEmpty()) {
                return "";
            }
            // "换一组" asks for the next page; past the end it starts again
            int size = Math.max(1, r.num("pageSize", 10)), pages = (rows.size() + size - 1) / size;
            int from = (Math.max(1, r.num("pageNo", 1)) - 1) % pages * size;
            JsonObject d = new JsonObject();
            d.add("data", BackendServer.GSON.toJsonTree(rows.subList(from, Math.min(from + size, rows.size()))));
            d.addProperty("total", rows.size());
            d.addProperty("reason", "可能合作的企业");
            d.addProperty("reasonCode", "1");
            return d;
        });
        server.on("getTotalCarNum", r -> {
            JsonObject d = new JsonObject();
            d.addProperty("total", st.where("trucks", "orgcode", r.org()).size());
            return d;
        });
        server.on("getOwnTrucks", r -> {
            List<JsonObject> trucks = st.where("trucks", "orgcode", s(other(st, r), "orgcode"));
            JsonObject d = new JsonObject();
            d.add("countByLength", counts(st, trucks, "hyr_truck.length", "length_code"));
            d.add("countByCarriageType", counts(st, trucks, "hyr_truck.carriagetype", "carriagetype_code"));
            return d;
        });
        server.on("messageCreate", r -> {
            JsonObject m = new JsonObject();
            m.addProperty("id", st.newId("LM"));
            m.addProperty("from", r.org());
            m.addProperty("follow_orgcode", s(other(st, r), "orgcode"));
            for (String k : new String[]{"contactuser", "contactphone", "contacttel", "app_flag"}) {
                m.addProperty(k, r.opt(k));
            }
            m.addProperty("contents", r.need("contents"));
            m.addProperty("sendtime", Store.now());
            st.list("notes").add(m);
            return null;
        });
        server.on("sendMessage", r -> {
            send(st, r, r.need("follow_orgcode"));
            return null;
        });
        server.on("sendMessageS", r -> {
            for (String to : csv(r.need("sendlist"))) {
                send(st, r, to);
            }
            return null;
        });
        server.on("getMessageList", r -> {
            String me = r.org();
            Set<String> peers = csv(r.need("from_orgcode"));
            List<JsonObject> talk = new ArrayList<JsonObject>();
            for (JsonObject m : st.list("messages")) {
                if (me.equals(s(m, "from")) && peers.contains(s(m, "to")) || me.equals(s(m, "to")) && peers.contains(s(m, "from"))) {
                    talk.add(m);
                    if (me.equals(s(m, "to"))) {
                        m.addProperty("read", "1");
                    }
                }
            }
            // page 1 holds the newest messages; each page is in time order
            talk.sort((a, b) -> s(b, "createtime").compareTo(s(a, "createtime")));
            int size = Math.max(1, r.num("pageSize", 20)), from = (Math.max(1, r.num("pageNo", 1)) - 1) * size;
            List<JsonObject> page = new ArrayList<JsonObject>(talk.subList(Math.min(from, talk.size()), Math.min(from + size, talk.size())));
            Collections.reverse(page);
            JsonArray out = new JsonArray();
            for (JsonObject m : page) {
                JsonObject sender = st.find("orgs", "orgcode", s(m, "from"));
                JsonObject truck = st.find("trucks", "follow_orgcode", s(m, "from"));
                JsonObject o = new JsonObject();
                o.addProperty("id", s(m, "id").replaceAll("\\D", ""));// ChatMessage keeps a numeric id
                o.addProperty("orgcode", s(m, "from"));
                o.addProperty("contents", s(m, "contents"));
                o.addProperty("createtime", s(m, "createtime"));
                o.addProperty("name", sender != null ? s(sender, "name") : s(truck, "drivername"));
                o.addProperty("company_type", s(sender, "company_type"));
                o.addProperty("company_type_name", sender != null ? st.dictValue("hyr_org.company_type", s(sender, "company_type")) : "司机");
                o.addProperty("createuser_name", s(m, "createuser_name"));
                out.add(o);
            }
            return out;
        });
    }

    /** Unread messages from a company or truck to the company. */
    static int unread(Store st, String from, String to) {
        int n = 0;
        for (JsonObject m : st.where("messages", "to", to)) {
            if (from.equals(s(m, "from")) && !"1".equals(s(m, "read"))) {
                n++;
            }
        }
        return n;
    }

    /** The other company named by the call. */
    private static JsonObject other(Store st, Req r) {
        JsonObject org = st.find("orgs", "orgcode", r.need("follow_orgcode", "orgcode"));
        if (org == null) {
            throw new ApiError("未找到该企业");
        }
        return org;
    }

    private static JsonObject relation(Store st, String x, String y) {
        for (JsonObject rel : st.list("relations")) {
            if (x.equals(s(rel, "a")) && y.equals(s(rel, "b")) || y.equals(s(rel, "a")) && x.equals(s(rel, "b"))) {
                return rel;
            }
        }
        return null;
    }

    /** The relation status seen from company me. */
    static String status(Store st, String me, String other) {
        JsonObject rel = relation(st, me, other);
        if (rel == null) {
            return "0";
        }
        return "3".equals(s(rel, "status")) ? "3" : me.equals(s(rel, "a")) ? "1" : "2";
    }

    /** What company from keeps about company to; made on first write. */
    private static JsonObject pref(Store st, String from, String to, boolean create) {
        for (JsonObject p : st.where("prefs", "from", from)) {
            if (to.equals(s(p, "to"))) {
                return p;
            }
        }
        JsonObject p = new JsonObject();
        if (!create) {
            return p;
        }
        p.addProperty("from", from);
        p.addProperty("to", to);
        st.list("prefs").add(p);
        return p;
    }

    /** Agrees to or rejects the other company's application. */
    private static Object answer(Store st, Req r, boolean agree) {
        String me = r.org(), other = s(other(st, r), "orgcode");
        if (!"2".equals(status(st, me, other))) {
            throw new ApiError("没有待处理的合作申请");
        }
        JsonObject rel = relation(st, me, other);
        if (agree) {
            rel.addProperty("status", "3");
        } else {
            st.list("relations").remove(rel);
        }
        touch(st, me, other);
        return null;
    }

    private static void touch(Store st, String x, String y) {
        st.org(x).addProperty("activetime", Store.now());
        st.org(y).addProperty("activetime", Store.now());
    }

    /** Another company as the app's UserInfo reads it, seen from company me. */
    private static JsonObject info(Store st, String me, JsonObject org) {
        String code = s(org, "orgcode"), status = status(st, me, code);
        JsonObject mine = pref(st, me, code, false), theirs = pref(st, code, me, false), rel = relation(st, me, code);
        List<JsonObject> trucks = st.where("trucks", "orgcode", code);
        int team = 0;
        for (JsonObject t : trucks) {
            team += "2".equals(s(t, "fromtype")) ? 1 : 0;
        }
        JsonObject o = new JsonObject();
        for (String k : new String[]{"orgcode", "phone", "sign", "about", "company_type", "city", "activetime"}) {
            o.addProperty(k, s(org, k));
        }
        o.addProperty("orgname", s(org, "name"));
        o.addProperty("company_type_name", st.dictValue("hyr_org.company_type", s(org, "company_type")));
        o.addProperty("city_name", st.placeName(s(org, "city")));
        o.addProperty("isauth", "1".equals(s(org, "isauth")) ? "1" : "0");
        o.addProperty("status", status);
        o.addProperty("message", "0".equals(status) ? "" : s(rel, "message"));
        o.addProperty("is_favourite", "1".equals(s(mine, "is_favourite")) ? "1" : "0");
        o.addProperty("is_push", "0".equals(s(mine, "is_push")) ? "0" : "1");
        o.addProperty("share_type", s(mine, "share_type").isEmpty() ? "0" : s(mine, "share_type"));
        o.addProperty("is_share", s(theirs, "share_type").isEmpty() || "0".equals(s(theirs, "share_type")) ? "0" : "1");
        o.addProperty("is_teamtruckshow", 1);
        o.addProperty("is_alltruckshow", "3".equals(status) ? 1 : 0);
        o.addProperty("teamTotal", String.valueOf(team));
        o.addProperty("allTotal", String.valueOf(trucks.size()));
        o.addProperty("unreadmsgnum", String.valueOf(unread(st, code, me)));
        o.addProperty("isSelf", me.equals(code) ? "1" : "0");
        return o;
    }

    /** [{dictId, total, typename}] of the trucks per dictionary entry, or "" when there are none. */
    private static JsonElement counts(Store st, List<JsonObject> trucks, String setkey, String key) {
        Map<String, Integer> n = new LinkedHashMap<String, Integer>();
        for (JsonObject t : trucks) {
            Integer c = n.get(s(t, key));
            n.put(s(t, key), c == null ? 1 : c + 1);
        }
        JsonArray out = new JsonArray();
        for (Map.Entry<String, Integer> e : n.entrySet()) {
            JsonObject o = new JsonObject();
            o.addProperty("dictId", e.getKey());
            o.addProperty("total", String.valueOf(e.getValue()));
            o.addProperty("typename", st.dictValue(setkey, e.getKey()));
            out.add(o);
        }
        return out.size() == 0 ? new JsonPrimitive("") : out;
    }

    /** Sends a chat message to a cooperating company or to a truck of the caller's library. */
    private static void send(Store st, Req r, String to) {
        String me = r.org();
        if (st.find("orgs", "orgcode", to) != null) {
            if (!"3".equals(status(st, me, to))) {
                throw new ApiError(2, "对方已取消合作，无法发送消息");
            }
        } else if (st.find("trucks", "follow_orgcode", to) == null || !me.equals(s(st.find("trucks", "follow_orgcode", to), "orgcode"))) {
            throw new ApiError("未找到接收方");
        }
        JsonObject m = new JsonObject();
        m.addProperty("id", st.newId("M"));
        m.addProperty("from", me);
        m.addProperty("to", to);
        m.addProperty("type", r.opt("type"));
        m.addProperty("contents", r.need("contents"));
        m.addProperty("createuser_name", s(r.user(), "realname"));
        m.addProperty("createtime", Store.now());
        st.list("messages").add(m);
    }
}
