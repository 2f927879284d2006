// Stand-in for the app's housing backend (HttpConfig.DOMAIN_NAME, a server that can't be had): every endpoint
// of HttpConfig over HTTP, answering {code, info, data}, with its state in memory seeded from stubs/standin/seed.json.
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.ZipOutputStream;

public class HousingServer {
    private static final String[] PIC_LISTS = {"effectPicList", "outdoorScenePicList", "trafficPicList",
            "projectPicList", "realMapPicList", "sampleRoomPicList", "surroundFacilityPicList"};
    private static final String[] PURPOSES = {"reset", "register"}; // isRegister "0" / "1"
    private static final double DEFAULT_MAP_RADIUS = 20000; // metres, for the map's first load (distance "0")

    /** The store; requests change it under this server's lock. */
    public final Seed db;
    /** While set, the service is out: every request is answered 503 (tests set it to stand for an outage). */
    public volatile boolean down;
    private final HttpServer http;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final String url;
    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Integer> sessions = new HashMap<>();
    private final Map<String, String> smsCodes = new ConcurrentHashMap<>(); // mobile|purpose → code
    private final Map<String, String> lastSms = new ConcurrentHashMap<>();  // mobile → last code sent
    private final Map<String, byte[]> uploads = new HashMap<>();            // file name under /img/u/ → bytes

    private HousingServer(String host, int port) throws IOException {
        db = Seed.load(seedFile());
        http = HttpServer.create(new InetSocketAddress(host, port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(pool);
        url = "http://" + host + ":" + http.getAddress().getPort();
    }

    /** Starts on 127.0.0.1:port; port 0 picks a free one. */
    public static HousingServer start(int port) throws IOException {
        HousingServer s = new HousingServer("127.0.0.1", port);
        s.http.start();
        return s;
    }

    public String url() {
        return url;
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** The last SMS code sent to this mobile (any purpose), or null. */
    public String lastSmsCode(String mobile) {
        return lastSms.get(mobile);
    }

    public static void main(String[] args) throws IOException {
        HousingServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Housing stand-in at " + s.url() + " (run the app with -Dhkf.api=" + s.url() + ")");
    }

    /** System property hkf.seed if set, else stubs/standin/seed.json under the working directory (the project). */
    private static File seedFile() {
        File f = new File(System.getProperty("hkf.seed", "stubs/standin/seed.json"));
        if (!f.isFile()) {
            throw new IllegalStateException("seed data not found at " + f.getAbsolutePath() + " (set -Dhkf.seed=PATH)");
        }
        return f;
    }

    // ---------------------------------------------------------------- transport

    /** One request: the headers and the form or multipart fields. */
    private static class Req {
        final HttpExchange ex;
        final Map<String, String> params = new HashMap<>();
        final Map<String, String> fileNames = new HashMap<>();
        final Map<String, byte[]> files = new HashMap<>();

        Req(HttpExchange ex) {
            this.ex = ex;
        }

        String header(String name) {
            String v = ex.getRequestHeaders().getFirst(name);
            return v == null || v.isEmpty() ? null : v;
        }

        /** The app sends absent ids as "", as a bare key or as "null": all read as null. */
        String p(String name) {
            String v = params.get(name);
            return v == null || v.isEmpty() || v.equals("null") ? null : v;
        }

        int num(String name, int dflt) {
            try {
                return p(name) == null ? dflt : (int) Double.parseDouble(p(name));
            } catch (NumberFormatException e) {
                return dflt;
            }
        }

        boolean flag(String name) {
            return "true".equals(p(name)) || "1".equals(p(name));
        }
    }

    /** A refusal the app shows: {code, info}. */
    private static class Fail extends RuntimeException {
        final int code;

        Fail(int code, String info) {
            super(info);
            this.code = code;
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            if (down) {
                readAll(ex.getRequestBody());
                send(ex, 503, "text/plain", new byte[0]);
                return;
            }
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/img/") || path.startsWith("/download/")) {
                serveFile(ex, path);
                return;
            }
            Req r = new Req(ex);
            readParams(r);
            int code = 1;
            String info = "成功";
            Object data;
            try {
                synchronized (this) {
                    data = route(path, r);
                }
                if (data == null) {
                    send(ex, 404, "text/plain", ("no such endpoint: " + path).getBytes(StandardCharsets.UTF_8));
                    return;
                }
            } catch (Fail f) {
                code = f.code;
                info = f.getMessage();
                data = null;
            } catch (RuntimeException e) {
                e.printStackTrace();
                code = 0;
                info = "服务器内部错误";
                data = null;
            }
            Map<String, Object> env = new LinkedHashMap<>();
            env.put("code", code);
            env.put("info", info);
            env.put("data", data);
            send(ex, 200, "application/json;charset=UTF-8", gson.toJson(env).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /** Query string, form-urlencoded body, or multipart/form-data (files kept as bytes). */
    private static void readParams(Req r) throws IOException {
        byte[] body = readAll(r.ex.getRequestBody());
        parseForm(r.ex.getRequestURI().getRawQuery(), r.params);
        String type = r.header("Content-Type");
        if (type != null && type.toLowerCase().startsWith("multipart/form-data")) {
            String boundary = type.substring(type.indexOf("boundary=") + 9).split(";")[0].replace("\"", "").trim();
            parseMultipart(body, boundary, r);
        } else {
            parseForm(new String(body, StandardCharsets.UTF_8), r.params);
        }
    }

    private static void parseForm(String s, Map<String, String> into) throws IOException {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            into.put(URLDecoder.decode(k, "UTF-8"), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    /** Splits the body on "--boundary"; each part is headers, a blank line, and content up to the CRLF before the next. */
    private static void parseMultipart(byte[] body, String boundary, Req r) {
        String s = new String(body, StandardCharsets.ISO_8859_1); // one char per byte, so indices are byte offsets
        String delim = "--" + boundary;
        int at = s.indexOf(delim);
        while (at >= 0) {
            int start = at + delim.length();
            if (s.startsWith("--", start)) {
                break;
            }
            int next = s.indexOf("\r\n" + delim, start);
            int headEnd = s.indexOf("\r\n\r\n", start);
            if (next < 0 || headEnd < 0 || headEnd > next) {
                break;
            }
            String head = s.substring(start, headEnd);
            String name = attr(head, "name");
            String fileName = attr(head, "filename");
            byte[] content = Arrays.copyOfRange(body, headEnd + 4, next);
            if (name != null) {
                if (fileName != null) {
                    r.files.put(name, content);
                    r.fileNames.put(name, new String(fileName.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
                } else {
                    r.params.put(name, new String(content, StandardCharsets.UTF_8));
                }
            }
            at = next + 2;
        }
    }

    private static String attr(String head, String key) {
        Matcher m = Pattern.compile("[;\\s]" + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    /** /img/c/RRGGBB.png: a solid placeholder; /img/u/NAME: an upload; /download/NAME: the update package. */
    private void serveFile(HttpExchange ex, String path) throws IOException {
        readAll(ex.getRequestBody());
        String name = path.substring(path.lastIndexOf('/') + 1);
        byte[] bytes = null;
        String type = "application/octet-stream";
        if (path.startsWith("/img/c/") && name.matches("[0-9a-fA-F]{6}\\.png")) {
            bytes = png(Integer.parseInt(name.substring(0, 6), 16));
            type = "image/png";
        } else if (path.startsWith("/img/u/")) {
            synchronized (this) {
                bytes = uploads.get(name);
            }
            type = name.endsWith(".png") ? "image/png" : name.endsWith(".gif") ? "image/gif" : "image/jpeg";
        } else if (path.equals(db.appVersion.downloadUrl)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // An empty ZIP is served with the package content type, so an update download
            // completes but holds no app to install, unlike the real update package.
            new ZipOutputStream(out).close(); // an empty archive stands in for the package
            bytes = out.toByteArray();
            type = "application/vnd.android.package-archive";
        }
        if (bytes == null) {
            send(ex, 404, "text/plain", ("not found: " + path).getBytes(StandardCharsets.UTF_8));
        } else {
            send(ex, 200, type, bytes);
        }
    }

    /** A 320x240 PNG of one colour. */
    private static byte[] png(int rgb) throws IOException {
        int w = 320, h = 240;
        byte[] raw = new byte[h * (1 + w * 3)];
        for (int y = 0, i = 0; y < h; y++) {
            raw[i++] = 0; // filter: none
            for (int x = 0; x < w; x++) {
                raw[i++] = (byte) (rgb >> 16);
                raw[i++] = (byte) (rgb >> 8);
                raw[i++] = (byte) rgb;
            }
        }
        Deflater d = new Deflater();
        d.setInput(raw);
        d.finish();
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        while (!d.finished()) {
            z.write(buf, 0, d.deflate(buf));
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put(new byte[]{8, 2, 0, 0, 0}).array());
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        CRC32 crc = new CRC32();
        crc.update(type.getBytes(StandardCharsets.US_ASCII));
        crc.update(data);
        out.write(ByteBuffer.allocate(4).putInt(data.length).array());
        out.write(type.getBytes(StandardCharsets.US_ASCII));
        out.write(data);
        out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }

    // ---------------------------------------------------------------- endpoints

    private Object route(String path, Req r) {
        switch (path) {
            case "/common/checkVersion": return checkVersion(r);
            case "/common/locateCity": return locateCity(r);
            case "/common/city/list": return cityList(r);
            case "/common/canton/list": return obj("result", true, "cantonList", options(city(r).cantons));
            case "/building/filter/list": {
                Seed.City c = city(r);
                return obj("result", true, "priceList", options(c.prices), "metroList", options(c.metros),
                        "featureList", options(c.features));
            }
            case "/building/list_v110":
            case "/building/list": return buildingList(r);
            case "/building/list/map": return buildingMap(r);
            case "/building/detail": return buildingDetail(r);
            case "/my/building/collect": return collect(r);
            case "/my/buildingList": return myBuildings(r);
            case "/customer/add": return addLead(r);
            case "/agent/list/1.1": return obj("result", true, "msg", "", "data", agentList(r, r.p("cityAreas")));
            case "/agent/list": return agentList(r, r.p("cityArea"));
            case "/agent/getAgentDetail": return agentDetail(r);
            case "/agent/getServiceBuilding": {
                Seed.Agent a = agent(r);
                List<Object> list = new ArrayList<>();
                for (int id : a.buildingIds) {
                    list.add(buildingItem(building(id)));
                }
                return obj("result", true, "data", list, "msg", true);
            }
            case "/agent/getEvaluateList": {
                Seed.Agent a = agent(r);
                List<Object> list = new ArrayList<>();
                for (Seed.Evaluation e : page(evaluationsOf(a), r)) {
                    list.add(evaluationItem(e));
                }
                return obj("result", true, "msg", "", "imageDomain", url, "data", list);
            }
            case "/agent/saveEvaluate": return saveEvaluate(r);
            case "/agent/getComplainTel":
                return obj("result", true, "msg", "", "complainTel", cityByKey(agent(r).city).complainTel);
            case "/agent/saveComplain": return saveComplain(r);
            case "/agent/praise": {
                Seed.User u = user(r);
                Seed.Agent a = agent(r);
                boolean on = r.flag("isPraise");
                toggle(u.praisedAgentIds, a.id, on);
                return ok(on ? "点赞成功" : "已取消点赞");
            }
            case "/my/agent/attention": {
                Seed.User u = user(r);
                Seed.Agent a = agent(r);
                boolean on = r.flag("isAttention");
                toggle(u.followedAgentIds, a.id, on);
                return ok(on ? "关注成功" : "取消关注");
            }
            case "/my/agentList": return myAgents(r);
            case "/common/uploadImg": return upload(r, null);
            case "/my/uploadHeadImg": return upload(r, user(r));
            case "/my/modifyPassword": {
                Seed.User u = user(r);
                if (!u.password.equals(r.params.get("oldPassword"))) {
                    return refuse("原密码错误");
                }
                if (r.p("newPassword") == null) {
                    return refuse("请输入新密码");
                }
                u.password = r.p("newPassword");
                return ok("密码修改成功");
            }
            case "/my/modifyName": {
                Seed.User u = user(r);
                if (r.p("name") == null) {
                    return refuse("昵称不能为空");
                }
                u.name = r.p("name");
                return ok("修改成功");
            }
            case "/mobileCheckCode": return sendSms(r);
            case "/register": return register(r);
            case "/login": return login(r);
            case "/forgetPassword": {
                Seed.User u = userByMobile(r.p("mobile"));
                if (u == null) {
                    return refuse("该手机号未注册");
                }
                if (!takeCode(r.p("mobile"), "reset", r.p("mobileCheckCode"))) {
                    return refuse("验证码错误或已失效");
                }
                if (r.p("newPassword") == null) {
                    return refuse("请输入新密码");
                }
                u.password = r.p("newPassword");
                return ok("密码重置成功");
            }
            case "/logout": {
                if (r.header("sessionId") != null) {
                    sessions.remove(r.header("sessionId"));
                }
                return ok("已退出登录");
            }
            default: return null;
        }
    }

    private Object checkVersion(Req r) {
        Seed.AppVersion v = db.appVersion;
        int current;
        try {
            current = Integer.parseInt(r.header("version"));
        } catch (NumberFormatException e) {
            current = 0;
        }
        if (v == null || !v.osType.equalsIgnoreCase(String.valueOf(r.header("osType"))) || v.version <= current) {
            return obj("result", false);
        }
        return obj("result", true, "appVersion", obj("createDate", v.createDate, "downloadUrl", v.downloadUrl == null ? "" : url + v.downloadUrl,
                "enforcement", v.enforcement, "osType", v.osType, "popup", v.popup, "version", v.version,
                "versionName", v.versionName));
    }

    /** The city whose centre is within 50 km of (gpsX, gpsY), or null. */
    private Seed.City cityAt(Req r) {
        try {
            double x = Double.parseDouble(r.p("gpsX")), y = Double.parseDouble(r.p("gpsY"));
            Seed.City best = Collections.min(db.cities, Comparator.comparingDouble(
                    c -> metres(x, y, Double.parseDouble(c.gpsX), Double.parseDouble(c.gpsY))));
            return metres(x, y, Double.parseDouble(best.gpsX), Double.parseDouble(best.gpsY)) <= 50000 ? best : null;
        } catch (NullPointerException | NumberFormatException e) {
            return null;
        }
    }

    /** The supported city at the point with nearest "YES", else the first city with nearest "NO". */
    private Object locateCity(Req r) {
        Seed.City here = cityAt(r);
        return cityItem(here != null ? here : db.cities.get(0), here != null);
    }

    private Object cityList(Req r) {
        Seed.City here = cityAt(r);
        List<Object> list = new ArrayList<>();
        for (Seed.City c : db.cities) {
            list.add(cityItem(c, c == here));
        }
        return list;
    }

    private Object buildingList(Req r) {
        Seed.City c = city(r);
        String name = r.p("name");
        int canton = r.num("cantonId", 0), price = r.num("priceId", 0), metro = r.num("metroId", 0),
                feature = r.num("featureId", 0);
        Seed.Option range = price == 0 ? null : option(c.prices, price);
        List<Seed.Building> found = new ArrayList<>();
        for (Seed.Building b : db.buildings) {
            if (b.city.equals(c.key)
                    && (name == null || b.name.contains(name) || b.buildAddress.contains(name))
                    && (canton == 0 || b.cantonId == canton)
                    && (metro == 0 || b.metroIds.contains(metro))
                    && (feature == 0 || b.featureIds.contains(feature))
                    && (price == 0 || inRange(b.price, range))) {
                found.add(b);
            }
        }
        return buildingPage(found, r);
    }

    private static boolean inRange(String price, Seed.Option range) {
        double p = Double.parseDouble(price);
        return range != null && p > 0 && (range.min == null || p >= range.min) && (range.max == null || p < range.max);
    }

    private Object buildingMap(Req r) {
        double x, y, radius;
        try {
            x = Double.parseDouble(r.p("gpsX"));
            y = Double.parseDouble(r.p("gpsY"));
        } catch (NullPointerException | NumberFormatException e) {
            throw new Fail(0, "缺少坐标");
        }
        radius = r.num("distance", 0) > 0 ? r.num("distance", 0) : DEFAULT_MAP_RADIUS;
        List<Object> list = new ArrayList<>();
        for (Seed.Building b : db.buildings) {
            if (metres(x, y, Double.parseDouble(b.gpsX), Double.parseDouble(b.gpsY)) <= radius) {
                list.add(obj("id", b.id, "name", b.name, "gpsX", b.gpsX, "gpsY", b.gpsY, "managerType", b.managerType,
                        "price", b.price));
            }
        }
        return obj("result", true, "buildingList", list);
    }

    private Object buildingDetail(Req r) {
        Seed.Building b = building(r.num("buildingId", -1));
        Seed.User u = sessionUser(r);
        Map<String, Object> d = buildingItem(b);
        d.put("gpsX", b.gpsX);
        d.put("gpsY", b.gpsY);
        for (Map.Entry<String, JsonElement> e : b.info.entrySet()) {
            d.put(e.getKey(), e.getValue());
        }
        d.put("collect", u != null && u.favBuildingIds.contains(b.id));
        Map<String, Object> pictures = new LinkedHashMap<>();
        int total = 0;
        for (String key : PIC_LISTS) {
            List<String> refs = b.pictures == null || b.pictures.get(key) == null
                    ? Collections.<String>emptyList() : b.pictures.get(key);
            pictures.put(key, paths(refs));
            total += refs.size();
        }
        pictures.put("totalCount", total);
        d.put("buildingPicture", pictures);
        List<Object> units = new ArrayList<>();
        for (Seed.Unit unit : b.units) {
            units.add(obj("name", unit.name, "coverPic", img(unit.coverPic), "picList", paths(unit.picList)));
        }
        d.put("buildingSellingList", units);
        return d;
    }

    private Object collect(Req r) {
        Seed.User u = user(r);
        Seed.Building b = building(r.num("buildingId", -1));
        boolean on = r.flag("isCollect");
        toggle(u.favBuildingIds, b.id, on);
        return ok(on ? "收藏成功" : "取消收藏成功");
    }

    /** Favourites, newest first, filtered by buildingName. */
    private Object myBuildings(Req r) {
        Seed.User u = user(r);
        String name = r.p("buildingName");
        List<Seed.Building> found = new ArrayList<>();
        for (int id : u.favBuildingIds) {
            Seed.Building b = building(id);
            if (name == null || b.name.contains(name)) {
                found.add(0, b);
            }
        }
        return buildingPage(found, r);
    }

    private Object addLead(Req r) {
        Seed.Building b = building(r.num("buildingId", -1));
        String type = r.p("sourceType"), mobile = r.p("mobile");
        if (!"REDUCE_PRICE".equals(type) && !"BASE_PRICE".equals(type) && !"GROUP_PURCHASE".equals(type)) {
            return refuse("未知的优惠类型");
        }
        if (mobile == null || !mobile.matches("1\\d{10}")) {
            return refuse("请输入正确的手机号");
        }
        Seed.User u = sessionUser(r);
        db.leads.add(obj("buildingId", b.id, "sourceType", type, "name", r.p("name"), "mobile", mobile,
                "userId", u == null ? null : u.id, "time", System.currentTimeMillis()));
        return ok("提交成功");
    }

    /** The header city's agents, by building, service areas (names, comma-separated) and keyword; sorted and paged. */
    private Object agentList(Req r, String areas) {
        Seed.City c = city(r);
        int buildingId = r.num("buildingId", 0);
        String search = r.p("search");
        Set<String> wanted = areas == null ? null : new LinkedHashSet<>(Arrays.asList(areas.split(",")));
        List<Seed.Agent> found = new ArrayList<>();
        for (Seed.Agent a : db.agents) {
            List<String> served = areasOf(a);
            if (a.city.equals(c.key)
                    && (buildingId == 0 || a.buildingIds.contains(buildingId))
                    && (wanted == null || served.stream().anyMatch(wanted::contains))
                    && (search == null || a.name.contains(search) || a.mobile.contains(search)
                        || served.stream().anyMatch(s -> s.contains(search))
                        || buildingsOf(a).stream().anyMatch(b -> b.name.contains(search)))) {
                found.add(a);
            }
        }
        String sort = String.valueOf(r.p("sort")).toUpperCase();
        if (sort.contains("STAR")) {
            found.sort(Comparator.comparingDouble((Seed.Agent a) -> stars(a)[3]).reversed());
        } else if (sort.contains("DEAL")) {
            found.sort(Comparator.comparingInt((Seed.Agent a) -> a.dealTotal).reversed());
        }
        List<Object> val = new ArrayList<>();
        for (Seed.Agent a : page(found, r)) {
            val.add(obj("id", a.id, "name", a.name, "star", stars(a)[3], "dealTotal", a.dealTotal,
                    "headImg", img(a.headImg), "area", String.join(",", areasOf(a)),
                    "building", buildingsOf(a).stream().map(b -> b.name).collect(Collectors.joining(",")),
                    "workYear", a.workYear, "mobile", a.mobile));
        }
        List<Object> cityAreas = new ArrayList<>();
        for (Seed.Option o : c.cantons) {
            if (o.id != 0) {
                cityAreas.add(obj("id", o.id, "name", o.optionVal));
            }
        }
        return obj("pageBean", pageBean(val, found.size(), r), "cityAreaList", cityAreas);
    }

    /** Counts a visit, then the profile with the session user's follow / deal / reviewed flags. */
    private Object agentDetail(Req r) {
        Seed.Agent a = agent(r);
        Seed.User u = sessionUser(r);
        a.visitTotal++;
        List<Seed.Evaluation> evs = evaluationsOf(a);
        List<Object> newest = new ArrayList<>();
        for (Seed.Evaluation e : evs.subList(0, Math.min(2, evs.size()))) {
            newest.add(evaluationItem(e));
        }
        float[] s = stars(a);
        Map<String, Object> d = obj("id", a.id, "name", a.name, "mobile", a.mobile, "headImg", img(a.headImg),
                "workYear", a.workYear, "introduce", a.introduce, "orgId", a.orgId, "chatAccount", a.chatAccount,
                "serviceArea", String.join(",", areasOf(a)), "dealTotal", a.dealTotal, "visitTotal", a.visitTotal,
                "complainTotal", a.complainTotal, "evaluateCount", evs.size(), "evaluateList", newest,
                "imageDomain", url, "starCredit", s[0], "starExpertise", s[1], "starService", s[2], "star", s[3]);
        d.put("agentIsAttention", u != null && u.followedAgentIds.contains(a.id));
        d.put("currentUserIsDeal", u != null && u.dealAgentIds.contains(a.id));
        d.put("agentIsEvaluate", u != null && evs.stream().anyMatch(e -> e.userId == u.id));
        return obj("result", true, "msg", "", "data", d);
    }

    private Object saveEvaluate(Req r) {
        Seed.User u = user(r);
        Seed.Agent a = agent(r);
        if (!u.dealAgentIds.contains(a.id)) {
            return refuse("您还没有通过该经纪人成交，不能评价");
        }
        if (evaluationsOf(a).stream().anyMatch(e -> e.userId == u.id)) {
            return refuse("您已评价过该经纪人");
        }
        String content = r.p("content");
        if (content == null || content.trim().length() < 10) {
            return refuse("评价内容不能少于10个字");
        }
        int credit = r.num("starCredit", 0), expertise = r.num("starExpertise", 0), service = r.num("starService", 0);
        for (int star : new int[]{credit, expertise, service}) {
            if (star < 2 || star > 10) {
                return refuse("请为每一项打分");
            }
        }
        Seed.Evaluation e = new Seed.Evaluation();
        e.id = db.evaluations.stream().mapToInt(x -> x.id).max().orElse(0) + 1;
        e.agentId = a.id;
        e.userId = u.id;
        e.name = u.name == null || u.name.isEmpty() ? u.mobile : u.name;
        e.content = content.trim();
        e.images = r.params.getOrDefault("images", "");
        e.createDate = System.currentTimeMillis();
        e.starCredit = credit;
        e.starExpertise = expertise;
        e.starService = service;
        db.evaluations.add(e);
        return ok("评价成功");
    }

    private Object saveComplain(Req r) {
        Seed.Agent a = agent(r);
        if (r.p("content") == null) {
            return refuse("请填写投诉内容");
        }
        Seed.User u = sessionUser(r);
        db.complaints.add(obj("agentId", a.id, "content", r.p("content"), "phone", r.p("phone"), "uid", r.p("uid"),
                "userId", u == null ? null : u.id, "time", System.currentTimeMillis()));
        a.complainTotal++;
        return ok("投诉成功");
    }

    private Object myAgents(Req r) {
        Seed.User u = user(r);
        String name = r.p("agentName");
        List<Seed.Agent> found = new ArrayList<>();
        for (int id : u.followedAgentIds) {
            Seed.Agent a = agentById(id);
            if (a != null && (name == null || a.name.contains(name))) {
                found.add(a);
            }
        }
        List<Object> list = new ArrayList<>();
        for (Seed.Agent a : page(found, r)) {
            list.add(obj("agentId", a.id, "agentName", a.name, "agentStar", String.format("%.1f", stars(a)[3]),
                    "dealCount", a.dealTotal, "headImg", img(a.headImg), "serviceArea", String.join(",", areasOf(a)),
                    "serviceBuilding", buildingsOf(a).stream().map(b -> b.name).collect(Collectors.joining(",")),
                    "workYear", a.workYear, "mobile", a.mobile));
        }
        return obj("result", true, "agentList", list);
    }

    /** Keeps the "myfile" part under /img/u/; a head image also becomes the user's headImg. */
    private Object upload(Req r, Seed.User headOf) {
        byte[] bytes = r.files.get("myfile");
        if (bytes == null || bytes.length == 0) {
            return refuse("没有收到图片");
        }
        String fileName = String.valueOf(r.fileNames.get("myfile")).toLowerCase();
        String ext = fileName.endsWith(".png") ? ".png" : fileName.endsWith(".gif") ? ".gif" : ".jpg";
        String name = (uploads.size() + 1) + ext;
        uploads.put(name, bytes);
        String webPath = "/img/u/" + name;
        if (headOf != null) {
            headOf.headImg = webPath;
        }
        return obj("result", true, "msg", "上传成功", "path", url + webPath, "webPath", webPath);
    }

    /** isRegister "1": the mobile must be new; "0" (reset): it must be registered. */
    private Object sendSms(Req r) {
        String mobile = r.p("mobile");
        if (mobile == null || !mobile.matches("1\\d{10}")) {
            return refuse("请输入正确的手机号");
        }
        String purpose = PURPOSES["1".equals(r.p("isRegister")) ? 1 : 0];
        boolean known = userByMobile(mobile) != null;
        if (purpose.equals("register") && known) {
            return refuse("该手机号已注册");
        }
        if (purpose.equals("reset") && !known) {
            return refuse("该手机号未注册");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(mobile + "|" + purpose, code);
        lastSms.put(mobile, code);
        // The code is only printed and kept for lastSmsCode, and no text message is sent, whereas
        // the real service delivers the verification code to the phone.
        System.out.println("SMS to " + mobile + " (" + purpose + "): " + code);
        return ok("验证码已发送");
    }

    /** True and used up when the code matches the last one sent to this mobile for this purpose. */
    private boolean takeCode(String mobile, String purpose, String code) {
        return code != null && smsCodes.remove(mobile + "|" + purpose, code);
    }

    private Object register(Req r) {
        String mobile = r.p("mobile");
        if (mobile == null || userByMobile(mobile) != null) {
            return refuse(mobile == null ? "请输入手机号" : "该手机号已注册");
        }
        if (!takeCode(mobile, "register", r.p("mobileCheckCode"))) {
            return refuse("验证码错误或已失效");
        }
        if (r.p("password") == null) {
            return refuse("请输入密码");
        }
        Seed.User u = new Seed.User();
        u.id = db.users.stream().mapToInt(x -> x.id).max().orElse(0) + 1;
        u.name = r.p("name") == null ? mobile : r.p("name");
        u.mobile = mobile;
        u.password = r.p("password");
        u.chatAccount = r.p("chatAccount");
        db.users.add(u);
        return ok("注册成功");
    }

    private Object login(Req r) {
        Seed.User u = userByMobile(r.p("account"));
        if (u == null || !u.password.equals(r.params.get("password"))) {
            return refuse("账号或密码错误");
        }
        String session = UUID.randomUUID().toString().replace("-", "");
        sessions.put(session, u.id);
        return obj("result", true, "msg", "登录成功", "sessionId", session, "user", obj("id", u.id, "name", u.name,
                "mobile", u.mobile, "headImg", img(u.headImg), "chatAccount", u.chatAccount));
    }

    // ---------------------------------------------------------------- store helpers

    /** The header city; the first city when the header is absent. */
    private Seed.City city(Req r) {
        String key = r.header("city");
        Seed.City c = key == null ? db.cities.get(0) : cityByKey(key);
        if (c == null) {
            throw new Fail(0, "暂未开通该城市");
        }
        return c;
    }

    private Seed.City cityByKey(String key) {
        return find(db.cities, c -> c.key.equals(key));
    }

    private Seed.Building building(int id) {
        Seed.Building b = find(db.buildings, x -> x.id == id);
        if (b == null) {
            throw new Fail(0, "楼盘不存在");
        }
        return b;
    }

    private Seed.Agent agentById(int id) {
        return find(db.agents, x -> x.id == id);
    }

    private Seed.Agent agent(Req r) {
        Seed.Agent a = agentById(r.num("agentId", -1));
        if (a == null) {
            throw new Fail(0, "经纪人不存在");
        }
        return a;
    }

    private Seed.User userByMobile(String mobile) {
        return find(db.users, u -> u.mobile.equals(mobile));
    }

    private Seed.User sessionUser(Req r) {
        Integer id = r.header("sessionId") == null ? null : sessions.get(r.header("sessionId"));
        return id == null ? null : find(db.users, u -> u.id == id);
    }

    /** The session user, or code -1 (the app then opens its login screen). */
    private Seed.User user(Req r) {
        Seed.User u = sessionUser(r);
        if (u == null) {
            throw new Fail(-1, "请先登录");
        }
        return u;
    }

    /** Great-circle distance in metres between two (longitude, latitude) points. */
    private static double metres(double x1, double y1, double x2, double y2) {
        double dy = Math.toRadians(y2 - y1), dx = Math.toRadians(x2 - x1);
        double h = Math.pow(Math.sin(dy / 2), 2)
                + Math.cos(Math.toRadians(y1)) * Math.cos(Math.toRadians(y2)) * Math.pow(Math.sin(dx / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }

    private static <T> T find(List<T> list, Predicate<T> p) {
        return list.stream().filter(p).findFirst().orElse(null);
    }

    private static Seed.Option option(List<Seed.Option> list, int id) {
        return find(list, o -> o.id == id);
    }

    private static void toggle(Set<Integer> set, int id, boolean on) {
        if (on) {
            set.add(id);
        } else {
            set.remove(id);
        }
    }

    private List<Seed.Building> buildingsOf(Seed.Agent a) {
        List<Seed.Building> list = new ArrayList<>();
        for (int id : a.buildingIds) {
            list.add(building(id));
        }
        return list;
    }

    /** The distinct district names of the agent's buildings. */
    private List<String> areasOf(Seed.Agent a) {
        Set<String> names = new LinkedHashSet<>();
        for (Seed.Building b : buildingsOf(a)) {
            names.add(cantonName(b));
        }
        return new ArrayList<>(names);
    }

    private String cantonName(Seed.Building b) {
        Seed.Option o = option(cityByKey(b.city).cantons, b.cantonId);
        return o == null ? "" : o.optionVal;
    }

    /** Newest first. */
    private List<Seed.Evaluation> evaluationsOf(Seed.Agent a) {
        List<Seed.Evaluation> list = db.evaluations.stream().filter(e -> e.agentId == a.id).collect(Collectors.toList());
        list.sort(Comparator.comparingLong((Seed.Evaluation e) -> e.createDate).reversed());
        return list;
    }

    /** Averages of the agent's reviews on the 0–10 scale: credit, expertise, service, overall (0 with no reviews). */
    private float[] stars(Seed.Agent a) {
        List<Seed.Evaluation> evs = evaluationsOf(a);
        float[] s = new float[4];
        for (Seed.Evaluation e : evs) {
            s[0] += e.starCredit;
            s[1] += e.starExpertise;
            s[2] += e.starService;
        }
        for (int i = 0; i < 3 && !evs.isEmpty(); i++) {
            s[i] = Math.round(s[i] * 10f / evs.size()) / 10f;
        }
        s[3] = Math.round((s[0] + s[1] + s[2]) * 10f / 3) / 10f;
        return s;
    }

    /** currentPage (1-based) and pageSize (10 by default) of the list. */
    private static <T> List<T> page(List<T> all, Req r) {
        int size = Math.max(1, r.num("pageSize", 10)), from = (Math.max(1, r.num("currentPage", 1)) - 1) * size;
        return from >= all.size() ? Collections.<T>emptyList() : all.subList(from, Math.min(all.size(), from + size));
    }

    private static Map<String, Object> pageBean(List<Object> val, int total, Req r) {
        int size = Math.max(1, r.num("pageSize", 10)), current = Math.max(1, r.num("currentPage", 1));
        return obj("currentPage", current, "page", current, "pageCount", (total + size - 1) / size, "pageSize", size,
                "rows", val.size(), "skip", (current - 1) * size, "totalCount", total, "val", val);
    }

    private Object buildingPage(List<Seed.Building> found, Req r) {
        List<Object> list = new ArrayList<>();
        for (Seed.Building b : page(found, r)) {
            list.add(buildingItem(b));
        }
        return obj("result", true, "buildingList", list);
    }

    /** A HouseBuilding: the list fields, with the serving agents' count and head images. */
    private Map<String, Object> buildingItem(Seed.Building b) {
        Seed.City c = cityByKey(b.city);
        List<String> features = new ArrayList<>();
        for (int id : b.featureIds) {
            features.add(option(c.features, id).optionVal);
        }
        List<String> agentImgs = new ArrayList<>();
        for (Seed.Agent a : db.agents) {
            if (a.buildingIds.contains(b.id)) {
                agentImgs.add(img(a.headImg));
            }
        }
        return obj("id", b.id, "name", b.name, "price", b.price, "canton", cantonName(b), "managerType", b.managerType,
                "discount", b.discount, "buildAddress", b.buildAddress, "logo", img(b.logo),
                "buildingFeature", String.join(" ", features), "agentUserCount", agentImgs.size(),
                "agentImgList", agentImgs);
    }

    private Map<String, Object> evaluationItem(Seed.Evaluation e) {
        return obj("id", e.id, "userId", e.userId, "name", e.name, "content", e.content, "images", e.images,
                "createDate", e.createDate, "starCredit", e.starCredit, "starExpertise", e.starExpertise,
                "starService", e.starService);
    }

    private static Map<String, Object> cityItem(Seed.City c, boolean here) {
        return obj("id", c.id, "key", c.key, "value", c.value, "code", c.code, "nearest", here ? "YES" : "NO",
                "gpsX", c.gpsX, "gpsY", c.gpsY);
    }

    private static List<Object> options(List<Seed.Option> list) {
        List<Object> out = new ArrayList<>();
        for (Seed.Option o : list) {
            out.add(obj("id", o.id, "optionVal", o.optionVal));
        }
        return out;
    }

    private List<Object> paths(List<String> refs) {
        List<Object> out = new ArrayList<>();
        for (String ref : refs) {
            out.add(obj("path", img(ref)));
        }
        return out;
    }

    /** Absolute image URL: "" stays "", "/…" is on this server, a hex colour is a generated placeholder. */
    private String img(String ref) {
        if (ref == null || ref.isEmpty() || ref.startsWith("http")) {
            return ref == null ? "" : ref;
        }
        return url + (ref.startsWith("/") ? ref : "/img/c/" + ref + ".png");
    }

    /** A Root: {result:true, msg}. */
    private static Map<String, Object> ok(String msg) {
        return obj("result", true, "msg", msg);
    }

    /** A business refusal the screens show: {result:false, msg}. */
    private static Map<String, Object> refuse(String msg) {
        return obj("result", false, "msg", msg);
    }

    private static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }
}
