// Backend replacement: account, company, city, dictionary, upload and push-registration calls of the stand-in server.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.UUID;

import server.BackendServer.ApiError;
import server.BackendServer.Req;

import static server.Store.s;

/**
 * A login answers the user (with organ, license and product.status) or, for an account that must first do
 * something, {"code":901..904}; SMS codes are printed on the console instead of being sent.
 */
final class AccountApi {
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final String[] USER_KEYS = {"id", "token", "orgcode", "realname", "phone", "email", "tel", "id_card", "department"};
    private static final String[] DICT_KEYS = {"hyr_exchange.goodstype", "hyr_org.company_type", "hyr_truck.carriagetype", "hyr_truck.length", "hyr_exchange.subcarriagetype"};

    private AccountApi() {
    }

    static void register(BackendServer server) {
        final Store st = server.store;
        server.on("captchaCreate", r -> {
            String phone = r.need("phone");
            if (!phone.matches("1\\d{10}")) {
                throw new ApiError("请输入正确的手机号");
            }
            String code = String.format("%06d", RANDOM.nextInt(1000000));
            st.captchas.put(phone, code);
            System.out.println("[短信] 发往 " + phone + "：【货运人】您的验证码:" + code + "，请勿告诉他人。");
            return null;
        });
        server.on("userLogin", r -> login(st, r));
        server.on("userCreate", r -> {
            String phone = r.need("loginname");
            if (st.find("users", "phone", phone) != null) {
                throw new ApiError("该手机号已注册<br/>如有疑问请致电客服");
            }
            if (!r.need("password").equals(st.captchas.get(phone))) {
                throw new ApiError("验证码错误");
            }
            st.captchas.remove(phone);
            JsonObject org = new JsonObject();
            String orgcode = st.newId("N");
            org.addProperty("orgcode", orgcode);
            org.addProperty("orgroot", orgcode);
            org.addProperty("name", r.need("orgname"));
            org.addProperty("phone", phone);
            org.addProperty("isauth", "0");
            org.addProperty("activetime", Store.now());
            fillOrg(r, org);
            st.list("orgs").add(org);
            JsonObject user = new JsonObject();
            user.addProperty("id", st.newId("U"));
            user.addProperty("orgcode", orgcode);
            user.addProperty("username", phone);
            user.addProperty("password", r.opt("password"));
            user.addProperty("phone", phone);
            user.addProperty("realname", r.need("realname"));
            user.addProperty("email", r.opt("email"));
            user.addProperty("id_card_pic", r.opt("fileid"));
            // a new company is approved at once: this stand-in has no review desk
            user.addProperty("status", 1);
            st.list("users").add(user);
            return null;
        });
        server.on("completeUser", r -> {
            JsonObject user = r.user();
            String phone = r.opt("loginname");
            JsonObject owner = st.find("users", "phone", phone);
            if (owner != null && owner != user) {
                throw new ApiError("该手机号已被其他账号使用");
            }
            if (!phone.isEmpty()) {
                user.addProperty("phone", phone);
            }
            user.addProperty("realname", r.need("realname"));
            user.addProperty("email", r.opt("email"));
            user.addProperty("id_card_pic", r.opt("fileid"));
            JsonObject org = st.org(r.org());
            if (!r.opt("orgname").isEmpty()) {
                org.addProperty("name", r.opt("orgname"));
            }
            fillOrg(r, org);
            user.remove("state");
            user.addProperty("status", 1);
            return userJson(st, user);
        });
        server.on("editUserInfo", r -> {
            JsonObject user = r.user();
            user.addProperty("realname", r.need("realname"));
            user.addProperty("email", r.opt("email"));
            if (!r.opt("fileid").isEmpty()) {
                user.addProperty("id_card_pic", r.opt("fileid"));
            }
            fillOrg(r, st.org(r.org()));
            return userJson(st, user);
        });
        server.on("userEdit", r -> {
            JsonObject user = r.user();
            JsonObject org = st.org(r.org());
            String receipt = r.opt("is_receipt"), ratio = r.opt("tax_ratio");
            if ("1".equals(receipt) && !ratio.matches("([1-9]|1[0-7])")) {
                throw new ApiError("发票税率范围是：1-17");
            }
            user.addProperty("realname", r.need("realname"));
            user.addProperty("id_card", r.opt("id_card"));
            user.addProperty("department", r.opt("department"));
            org.addProperty("name", r.need("orgname"));
            org.addProperty("is_receipt", "1".equals(receipt) ? "1" : "0");
            org.addProperty("tax_ratio", "1".equals(receipt) ? ratio : "0");
            for (String k : new String[]{"company_type", "province", "city", "sign", "about"}) {
                org.addProperty(k, r.opt(k));
            }
            user.remove("state");
            return userJson(st, user);
        });
        server.on("getOrgInfo", r -> {
            JsonObject org = st.find("orgs", "orgcode", r.need("orgcode"));
            if (org == null) {
                throw new ApiError("未找到该公司");
            }
            return orgJson(st, org);
        });
        server.on("getDistricts", r -> {
            JsonObject city = st.place(r.need("city"));
            JsonArray out = new JsonArray();
            if (city != null && city.has("districts")) {
                for (JsonElement d : city.getAsJsonArray("districts")) {
                    JsonObject o = new JsonObject();
                    o.add("id", d.getAsJsonArray().get(0));
                    o.add("name", d.getAsJsonArray().get(1));
                    out.add(o);
                }
            }
            return out;
        });
        server.on("cityList", r -> {
            JsonObject d = new JsonObject();
            d.addProperty("updatetime", st.cityUpdatetime);
            if (st.cityUpdatetime.equals(r.opt("updatetime"))) {
                d.add("result", new JsonArray());
                return d;
            }
            // result: area code → province id → {name, abbreviation, xnum, cityList: city id → {name, xnum}}
            JsonObject result = new JsonObject();
            int pn = 0;
            for (JsonElement pe : st.provinces) {
                JsonObject p = pe.getAsJsonObject();
                JsonObject prov = new JsonObject();
                prov.addProperty("name", s(p, "name"));
                prov.addProperty("abbreviation", s(p, "abbreviation"));
                prov.addProperty("xnum", String.valueOf(++pn));
                JsonObject cities = new JsonObject();
                int cn = 0;
                for (JsonElement ce : p.getAsJsonArray("cities")) {
                    JsonObject city = new JsonObject();
                    city.addProperty("name", s(ce.getAsJsonObject(), "name"));
                    city.addProperty("xnum", String.valueOf(++cn));
                    cities.add(s(ce.getAsJsonObject(), "id"), city);
                }
                prov.add("cityList", cities);
                if (!result.has(s(p, "area"))) {
                    result.add(s(p, "area"), new JsonObject());
                }
                result.getAsJsonObject(s(p, "area")).add(s(p, "id"), prov);
            }
            d.add("result", result);
            return d;
        });
        server.on("sysDictList", r -> {
            String since = r.opt("updatetime");
            JsonObject d = new JsonObject();
            for (String key : r.opt("setkey").isEmpty() ? DICT_KEYS : r.opt("setkey").split(",")) {
                JsonArray items = new JsonArray();
                if (st.dicts.has(key.trim()) && st.dictUpdatetime.compareTo(since) > 0) {
                    for (JsonElement e : st.dicts.getAsJsonArray(key.trim())) {
                        JsonObject o = new JsonObject();
                        o.add("id", e.getAsJsonArray().get(0));
                        o.add("setvalue", e.getAsJsonArray().get(1));
                        o.addProperty("updatetime", st.dictUpdatetime);
                        items.add(o);
                    }
                }
                d.add(key.trim(), items);
            }
            return d;
        });
        server.on("uploadImageReturnPath", r -> {
            if (r.file == null || r.file.length == 0) {
                throw new ApiError("缺少参数：file");
            }
            String name = UUID.randomUUID().toString().replace("-", "") + ".jpg";
            try {
                Files.write(new File(st.uploadDir, name).toPath(), r.file);
            } catch (IOException e) {
                throw new ApiError("图片保存失败");
            }
            JsonObject file = new JsonObject();
            file.addProperty("code", 0);
            file.addProperty("ossFilePath", st.baseUrl + "/files/" + name);
            JsonObject d = new JsonObject();
            d.add("file", file);
            return d;
        });
        server.on("pushRegister", r -> {
            JsonObject user = r.user();
            user.addProperty("cid", r.need("cid"));
            user.addProperty("platform", r.opt("platform"));
            user.addProperty("deviceId", r.opt("deviceId"));
            return null;
        });
    }

    private static Object login(Store st, Req r) {
        JsonObject user;
        if ("2".equals(r.opt("mode"))) {
            String phone = r.need("phone");
            user = st.find("users", "phone", phone);
            if (user == null) {
                throw new ApiError("该手机号尚未注册");
            }
            if (!r.need("captcha").equals(st.captchas.get(phone))) {
                throw new ApiError("验证码错误");
            }
            st.captchas.remove(phone);
        } else {
            String name = r.need("username");
            user = st.find("users", "username", name);
            if (user == null) {
                user = st.find("users", "phone", name);
            }
            if (user == null || !s(user, "password").equals(r.opt("password"))) {
                throw new ApiError("用户名或密码错误");
            }
        }
        user.addProperty("token", UUID.randomUUID().toString().replace("-", ""));
        String state = s(user, "state");
        if (state.isEmpty()) {
            return userJson(st, user);
        }
        // 901 complete the profile, 902 contact us, 903 edit the details (sent with the user to edit), 904 wait
        JsonObject d = "903".equals(state) ? userJson(st, user) : new JsonObject();
        d.addProperty("code", Integer.parseInt(state));
        d.addProperty("codeMsg", "901".equals(state) ? "首次登录，请完善资料" : "");
        d.addProperty("id", s(user, "id"));
        d.addProperty("token", s(user, "token"));
        JsonObject uc = new JsonObject();
        uc.addProperty("orgcode", s(user, "orgcode"));
        uc.addProperty("phone", s(user, "phone"));
        d.add("ucenterUser", uc);
        return d;
    }

    /** The user as the app's User reads it: the person, organ, license and product.status. */
    static JsonObject userJson(Store st, JsonObject user) {
        JsonObject org = st.org(s(user, "orgcode"));
        JsonObject d = new JsonObject();
        for (String k : USER_KEYS) {
            d.addProperty(k, s(user, k));
        }
        d.addProperty("orgroot", s(org, "orgroot"));
        d.add("organ", orgJson(st, org));
        JsonObject license = new JsonObject();
        license.addProperty("id_card_pic", s(user, "id_card_pic"));
        if (!s(user, "id_card_pic").isEmpty()) {
            d.add("license", license);
        }
        JsonObject product = new JsonObject();
        product.addProperty("status", user.has("status") ? user.get("status").getAsInt() : 1);
        d.add("product", product);
        return d;
    }

    /** The company as the app's Org reads it. */
    static JsonObject orgJson(Store st, JsonObject org) {
        JsonObject o = new JsonObject();
        for (String k : new String[]{"orgcode", "name", "province", "city", "district", "address", "about", "sign", "company_type", "is_receipt", "tax_ratio"}) {
            o.addProperty(k, s(org, k));
        }
        o.addProperty("province_name", st.placeName(s(org, "province")));
        o.addProperty("city_name", st.placeName(s(org, "city")));
        o.addProperty("district_name", st.placeName(s(org, "district")));
        return o;
    }

    /** Place and text fields of a registration or profile form. */
    private static void fillOrg(Req r, JsonObject org) {
        for (String k : new String[]{"province", "city", "district"}) {
            if (r.get(k) != null) {
                org.addProperty(k, r.opt(k));
            }
        }
        org.addProperty("address", r.opt("orgaddress"));
        org.addProperty("about", r.opt("orgabout"));
    }
}
