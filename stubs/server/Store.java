// Backend replacement: the in-memory state of the stand-in server, seeded from seed.json.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

/**
 * Tables of JSON records (orgs, users, trucks, points, lines, waybills, bids, relations, prefs, messages, events,
 * exchanges, quotes ...), the city tree and the dictionaries. In seed.json a string "@now", "@now+30" or "@now-90"
 * stands for the time at start plus or minus that many minutes.
 */
final class Store {
    final Map<String, List<JsonObject>> tables = new HashMap<String, List<JsonObject>>();
    /** Last SMS code per phone. */
    final Map<String, String> captchas = new HashMap<String, String>();
    final JsonArray provinces;
    final JsonObject dicts;
    final String cityUpdatetime;
    final String dictUpdatetime;
    final File uploadDir;
    String baseUrl;
    private int seq = 1000;

    Store(String seedPath) throws IOException {
        JsonObject seed = (JsonObject) times(JsonParser.parseReader(open(seedPath)));
        provinces = seed.getAsJsonArray("provinces");
        dicts = seed.getAsJsonObject("dicts");
        cityUpdatetime = s(seed, "cityUpdatetime");
        dictUpdatetime = s(seed, "dictUpdatetime");
        for (Entry<String, JsonElement> e : seed.entrySet()) {
            if (e.getValue().isJsonArray() && !"provinces".equals(e.getKey())) {
                for (JsonElement row : e.getValue().getAsJsonArray()) {
                    list(e.getKey()).add(row.getAsJsonObject());
                }
            }
        }
        // a truck's "track" [[lat, lng, minutes ago, address?], ...] becomes its GPS points
        for (JsonObject t : list("trucks")) {
            if (t.has("track")) {
                for (JsonElement p : t.remove("track").getAsJsonArray()) {
                    JsonArray a = p.getAsJsonArray();
                    JsonObject point = new JsonObject();
                    point.addProperty("truckid", s(t, "id"));
                    point.addProperty("lat", a.get(0).getAsString());
                    point.addProperty("lng", a.get(1).getAsString());
                    point.addProperty("address", a.size() > 3 ? a.get(3).getAsString() : "");
                    point.addProperty("gpstime", time(System.currentTimeMillis() - a.get(2).getAsLong() * 60000));
                    list("points").add(point);
                }
            }
        }
        // passinfo is kept as the text of a JSON array, the way the app reads it
        for (JsonObject w : list("waybills")) {
            if (w.has("passinfo") && w.get("passinfo").isJsonArray()) {
                w.addProperty("passinfo", w.get("passinfo").toString());
            }
        }
        uploadDir = new File(System.getProperty("hyr.upload", new File(System.getProperty("java.io.tmpdir"), "hyr-uploads").getPath()));
        uploadDir.mkdirs();
    }

    private static Reader open(String path) throws IOException {
        File f = new File(path);
        InputStream in = f.isFile() ? Files.newInputStream(f.toPath()) : Store.class.getResourceAsStream("/server/seed.json");
        if (in == null) {
            throw new IOException("找不到种子数据：" + f.getAbsolutePath());
        }
        return new InputStreamReader(in, StandardCharsets.UTF_8);
    }

    /** Replaces "@now±minutes" strings throughout the seed. */
    private static JsonElement times(JsonElement e) {
        if (e.isJsonObject()) {
            for (Entry<String, JsonElement> c : e.getAsJsonObject().entrySet()) {
                c.setValue(times(c.getValue()));
            }
        } else if (e.isJsonArray()) {
            JsonArray a = e.getAsJsonArray();
            for (int i = 0; i < a.size(); i++) {
                a.set(i, times(a.get(i)));
            }
        } else if (e.isJsonPrimitive() && e.getAsString().startsWith("@now")) {
            String off = e.getAsString().substring(4).replace("+", "");
            return new JsonPrimitive(time(System.currentTimeMillis() + (off.isEmpty() ? 0 : Long.parseLong(off)) * 60000));
        }
        return e;
    }

    List<JsonObject> list(String table) {
        List<JsonObject> l = tables.get(table);
        if (l == null) {
            l = new ArrayList<JsonObject>();
            tables.put(table, l);
        }
        return l;
    }

    /** The first record of the table whose key equals the value, or null. */
    JsonObject find(String table, String key, String value) {
        if (value == null) {
            return null;
        }
        for (JsonObject o : list(table)) {
            if (value.equals(s(o, key))) {
                return o;
            }
        }
        return null;
    }

    List<JsonObject> where(String table, String key, String value) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonObject o : list(table)) {
            if (s(o, key).equals(value)) {
                out.add(o);
            }
        }
        return out;
    }

    JsonObject org(String orgcode) {
        JsonObject o = find("orgs", "orgcode", orgcode);
        return o == null ? new JsonObject() : o;
    }

    String newId(String prefix) {
        return prefix + (++seq);
    }

    /** A record's value as text ("" when missing or null). */
    static String s(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    /** Comma-separated text as a set (empty text gives an empty set). */
    static Set<String> csv(String text) {
        Set<String> out = new LinkedHashSet<String>();
        for (String v : text == null ? new String[0] : text.split(",")) {
            if (!v.trim().isEmpty()) {
                out.add(v.trim());
            }
        }
        return out;
    }

    /** True when the filter is empty or holds the value. */
    static boolean in(Set<String> filter, String value) {
        return filter.isEmpty() || filter.contains(value);
    }

    /** True when the filter is empty or shares a value with the comma-separated values. */
    static boolean any(Set<String> filter, String values) {
        if (filter.isEmpty()) {
            return true;
        }
        for (String v : csv(values)) {
            if (filter.contains(v)) {
                return true;
            }
        }
        return false;
    }

    static String now() {
        return time(System.currentTimeMillis());
    }

    static String time(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(millis);
    }

    /** Millis of "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm" or "yyyy-MM-dd"; -1 when it is none of them. */
    static long millis(String text) {
        for (String f : Arrays.asList("yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd")) {
            try {
                return new SimpleDateFormat(f).parse(text.trim()).getTime();
            } catch (ParseException | RuntimeException e) {
                // try the next format
            }
        }
        return -1;
    }

    /** The value of a dictionary entry ("" when unknown). */
    String dictValue(String setkey, String id) {
        for (JsonElement e : dicts.getAsJsonArray(setkey)) {
            if (e.getAsJsonArray().get(0).getAsString().equals(id)) {
                return e.getAsJsonArray().get(1).getAsString();
            }
        }
        return "";
    }

    /** The id of a dictionary entry by its value ("" when unknown). */
    String dictId(String setkey, String value) {
        for (JsonElement e : dicts.getAsJsonArray(setkey)) {
            if (e.getAsJsonArray().get(1).getAsString().equals(value)) {
                return e.getAsJsonArray().get(0).getAsString();
            }
        }
        return "";
    }

    /** City, province or district record by id (the city tree's nodes), or null. */
    JsonObject place(String id) {
        for (JsonElement p : provinces) {
            if (s(p.getAsJsonObject(), "id").equals(id)) {
                return p.getAsJsonObject();
            }
            for (JsonElement c : p.getAsJsonObject().getAsJsonArray("cities")) {
                JsonObject city = c.getAsJsonObject();
                if (s(city, "id").equals(id)) {
                    return city;
                }
                for (JsonElement d : city.getAsJsonArray("districts")) {
                    if (d.getAsJsonArray().get(0).getAsString().equals(id)) {
                        JsonObject district = new JsonObject();
                        district.addProperty("id", id);
                        district.add("name", d.getAsJsonArray().get(1));
                        return district;
                    }
                }
            }
        }
        return null;
    }

    String placeName(String id) {
        return s(place(id), "name");
    }
}
