/*
 * Serves JSON on a loopback port that is chosen at start. handle merges query and form-body
 * parameters, with the body's values winning, and routes "METHOD path" through answer. It writes
 * 404 for an unknown route and 406 with a msg for any IllegalArgumentException, including a
 * non-numeric offset. getLocalUser gives each new deviceId header a uid counted up from 100001.
 * Account routes and search/log then find the user by the session header read as a hexadecimal
 * uid; a missing or bad session also ends in 406. Collections and histories keep the newest entry
 * first, a re-posted history entry moves to the front, and pages hold twenty entries.
 */
package stubs;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stands in for the app's own API server (AppConstants.apiUrl): users told apart by device, their
 * collections and watch history, the app config and version, and the search log.
 */
public class ApiServer {
    /** A collection or history entry, in the JSON shape of the app's CollectionItem. */
    public static class Item {
        public String title, cover, url, latestPlayTitle, latestPlayUrl;
    }

    private static class User {
        long uid;
        String username;
        final List<Item> collections = new ArrayList<>(), histories = new ArrayList<>();
    }

    private final HttpServer server;
    private final Map<String, User> devices = new HashMap<>();
    private final Map<Long, User> users = new HashMap<>();
    private final List<String> searchLog = new ArrayList<>(), hosts = new ArrayList<>();
    private int versionCode = 2;
    private String versionName = "1.1";
    private boolean force;

    private ApiServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
    }

    public static ApiServer start() throws IOException {
        ApiServer api = new ApiServer();
        api.server.start();
        return api;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void close() {
        server.stop(0);
    }

    /** Adds a host to the config's list, written "url@name" as MainActivity splits it. */
    public synchronized void addHost(String name, String url) {
        hosts.add(url + "@" + name);
    }

    /** The version that mobile/config and checkVersion report (the app itself is 2, "1.1"). */
    public synchronized void setUpdate(int code, String name, boolean force) {
        versionCode = code;
        versionName = name;
        this.force = force;
    }

    public synchronized List<String> searchLog() {
        return new ArrayList<>(searchLog);
    }

    public synchronized List<Item> collections(long uid) {
        return new ArrayList<>(users.containsKey(uid) ? users.get(uid).collections : Collections.<Item>emptyList());
    }

    public synchronized List<Item> histories(long uid) {
        return new ArrayList<>(users.containsKey(uid) ? users.get(uid).histories : Collections.<Item>emptyList());
    }

    /** A request that can't be honoured (IllegalArgumentException) answers 406 with {"msg": ...}, as BaseObserver reads it. */
    private synchronized void handle(HttpExchange ex) throws IOException {
        int code = 200;
        Object answer;
        try {
            Map<String, String> params = parse(ex.getRequestURI().getRawQuery());
            params.putAll(parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            answer = answer(ex.getRequestMethod() + " " + ex.getRequestURI().getPath().substring(1), params, ex);
            if (answer == null) {
                code = 404;
                answer = msg("接口不存在");
            }
        } catch (IllegalArgumentException e) {
            code = 406;
            answer = msg(e.getMessage());
        }
        byte[] body = new Gson().toJson(answer).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, body.length);
        ex.getResponseBody().write(body);
        ex.close();
    }

    private Object answer(String route, Map<String, String> params, HttpExchange ex) {
        Map<String, Object> map = new LinkedHashMap<>();
        if (route.equals("POST account/getLocalUser")) {
            String device = ex.getRequestHeaders().getFirst("deviceId");
            if (device == null || device.isEmpty()) throw new IllegalArgumentException("缺少设备标识");
            User user = devices.get(device);
            if (user == null) {
                user = new User();
                user.uid = 100000L + devices.size() + 1;
                user.username = "游客" + user.uid;
                devices.put(device, user);
                users.put(user.uid, user);
            }
            map.put("uid", user.uid);
            map.put("username", user.username);
            return map;
        } else if (route.equals("GET mobile/config")) {
            map.put("canPay", false);
            map.put("loadAd", false);
            map.put("hosts", hosts);
            map.put("ads", new ArrayList<>());
            map.put("prices", new ArrayList<>());
            map.put("updateInfo", update());
            map.put("wxPublicName", "演示影院");
            map.put("wxCode", "demo_cinema");
            map.put("tx", true);
            return map;
        } else if (route.equals("GET checkVersion")) {
            return update();
        } else if (!route.contains(" account/") && !route.equals("POST search/log")) {
            return null;
        }
        User user = null;
        try {
            user = users.get(Long.parseLong(String.valueOf(ex.getRequestHeaders().getFirst("session")), 16));
        } catch (NumberFormatException ignored) {
        }
        if (user == null) throw new IllegalArgumentException("请先登录");
        switch (route) {
            case "GET account/mine":
                map.put("collections", page(user, user.collections, 0));
                map.put("histories", page(user, user.histories, 0));
                return map;
            case "GET account/collect":
            case "GET account/history":
                int offset = Math.max(0, Integer.parseInt(need(params, "offset")));
                return page(user, route.endsWith("collect") ? user.collections : user.histories, offset);
            case "GET account/isCollect":
                return Collections.singletonMap("collect", find(user.collections, need(params, "url"), false) != null);
            case "POST account/collect":
                if (find(user.collections, need(params, "url"), false) != null) throw new IllegalArgumentException("已经收藏过了");
                user.collections.add(0, item(params, false));
                return msg("收藏成功");
            case "DELETE account/collect":
                if (!user.collections.remove(find(user.collections, need(params, "url"), false))) throw new IllegalArgumentException("没有收藏过");
                return msg("已取消收藏");
            case "POST account/history":
                Item play = item(params, true);
                user.histories.remove(find(user.histories, play.url, false));
                user.histories.add(0, play);
                return msg("已记录");
            case "DELETE account/history":
                if (!user.histories.remove(find(user.histories, need(params, "playUrl"), true))) throw new IllegalArgumentException("没有这条记录");
                return msg("已删除");
            case "POST search/log":
                searchLog.add(need(params, "keyword"));
                return msg("已记录");
            default:
                return null;
        }
    }

    private static Map<String, String> msg(String msg) {
        return Collections.singletonMap("msg", msg);
    }

    private Map<String, Object> update() {
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("version_code", versionCode);
        info.put("version_name", versionName);
        info.put("update_description", "v" + versionName + " 更新内容：\n1. 优化播放体验\n2. 修复已知问题");
        info.put("force", force ? 1 : 0);
        info.put("downloadUrl", url() + "app/" + versionName + ".apk");
        info.put("webAddress", url() + "app/");
        return info;
    }

    private static Item item(Map<String, String> params, boolean played) {
        Item item = new Item();
        item.title = need(params, "title");
        item.cover = need(params, "cover");
        item.url = need(params, "url");
        item.latestPlayTitle = played ? need(params, "playTitle") : null;
        item.latestPlayUrl = played ? need(params, "playUrl") : null;
        return item;
    }

    /** Twenty entries from offset; a collection carries its title's latest play from the history. */
    private static List<Item> page(User user, List<Item> list, int offset) {
        List<Item> result = new ArrayList<>();
        for (Item item : list.subList(Math.min(offset, list.size()), Math.min(offset + 20, list.size()))) {
            Item played = list == user.collections ? find(user.histories, item.url, false) : null;
            if (played != null) {
                Item copy = new Item();
                copy.title = item.title;
                copy.cover = item.cover;
                copy.url = item.url;
                copy.latestPlayTitle = played.latestPlayTitle;
                copy.latestPlayUrl = played.latestPlayUrl;
                item = copy;
            }
            result.add(item);
        }
        return result;
    }

    private static Item find(List<Item> list, String url, boolean byPlayUrl) {
        for (Item item : list) {
            if (url.equals(byPlayUrl ? item.latestPlayUrl : item.url)) return item;
        }
        return null;
    }

    private static String need(Map<String, String> params, String name) {
        String value = params.get(name);
        if (value == null || value.isEmpty()) throw new IllegalArgumentException("缺少参数 " + name);
        return value;
    }

    private static Map<String, String> parse(String form) {
        Map<String, String> map = new HashMap<>();
        for (String pair : form == null || form.isEmpty() ? new String[0] : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) map.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return map;
    }
}
