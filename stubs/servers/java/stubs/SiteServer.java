/*
 * Loads catalogue.json once at construction and serves HTML on a loopback port, matching each raw
 * path against LIST, DETAIL, SEARCH and EPISODE in turn. A title's id is its 1-based place in the
 * catalogue. List and search pages filter titles, cut them into pages of six with slice and link
 * them through pager, while detail and play pages share card, recommend and players. Episode paths
 * give a play page, a download page or a tiny media body, the media body only when the line's
 * media type fits the suffix, and .png paths get a generated cover. Any null body, bad number or
 * index out of range ends as the 404 page with an HTML type.
 */
package stubs;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Stands in for the video site the app scrapes (AppConstants.baseUrl): pages, suggestions, images
 * and media are all built from catalogue.json.
 */
public class SiteServer {
    private static final int PAGE_SIZE = 6;
    private static final String[] LABELS = {"类型", "年份", "地区", "语言"};
    private static final Pattern LIST = Pattern.compile("/(mv|tv|ac)/([^/-]*)-([^/-]*)-([^/-]*)-([^/-]*)---(\\d+)\\.html");
    private static final Pattern DETAIL = Pattern.compile("/(mv|tv|ac)/(\\d+)\\.html");
    private static final Pattern SEARCH = Pattern.compile("/s/(.*)-(\\d+)\\.html");
    private static final Pattern EPISODE = Pattern.compile("/(play|dl|media)/(\\d+)-(\\d+)-(\\d+)(\\.html|\\.m3u8|\\.mp4|-0\\.ts)");

    static class Catalogue {
        Map<String, String> keys;
        List<Title> titles;
    }

    /** lines: [name, media type, episode count]; dl: group type -> [name, size] items. */
    static class Title {
        String kind, name, cat, year, area, lang, tags, quality, score, actors, intro;
        String[][] lines;
        Map<String, String[][]> dl;
    }

    private final HttpServer server;
    private final Catalogue catalogue;

    private SiteServer() throws IOException {
        catalogue = new Gson().fromJson(new InputStreamReader(SiteServer.class.getResourceAsStream("/catalogue.json"), StandardCharsets.UTF_8), Catalogue.class);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
    }

    public static SiteServer start() throws IOException {
        SiteServer site = new SiteServer();
        site.server.start();
        return site;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void close() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getRawPath(), type = "text/html; charset=utf-8";
        byte[] body = null;
        try {
            Matcher m;
            if (path.equals("/")) {
                body = home();
            } else if ((m = LIST.matcher(path)).matches()) {
                body = list(m.group(1), new String[]{m.group(2), m.group(3), m.group(4), m.group(5)}, Integer.parseInt(m.group(6)));
            } else if ((m = DETAIL.matcher(path)).matches()) {
                Title t = title(Integer.parseInt(m.group(2)));
                body = t != null && t.kind.equals(m.group(1)) ? detail(t) : null;
            } else if ((m = SEARCH.matcher(path)).matches()) {
                body = search(m.group(1), Integer.parseInt(m.group(2)));
            } else if (path.equals("/s/ajax.php")) {
                body = suggest(ex.getRequestURI().getRawQuery());
                type = "application/json; charset=utf-8";
            } else if ((m = EPISODE.matcher(path)).matches()) {
                Title t = title(Integer.parseInt(m.group(2)));
                int a = Integer.parseInt(m.group(3)), b = Integer.parseInt(m.group(4));
                String what = m.group(1) + m.group(5);
                if (what.equals("dl.html")) {
                    body = t != null && a <= t.dl.size() && b <= group(t, a).length ? download(t, a, b) : null;
                } else if (t != null && a <= t.lines.length && b >= 1 && b <= Integer.parseInt(t.lines[a - 1][2])) {
                    String media = t.lines[a - 1][1];
                    body = what.equals("play.html") ? play(t, a, b) : what.equals("media.m3u8") && media.equals("m3u8") ? playlist(m)
                            : what.equals("media-0.ts") && media.equals("m3u8") ? segment() : what.equals("media.mp4") && media.equals("mp4") ? mp4() : null;
                    type = what.startsWith("play") ? type : what.endsWith("mp4") ? "video/mp4" : what.endsWith("ts") ? "video/mp2t" : "application/vnd.apple.mpegurl";
                }
            } else if (path.endsWith(".png")) {
                body = png(path);
                type = "image/png";
            }
        } catch (NumberFormatException | IndexOutOfBoundsException e) {
            body = null;
        }
        int code = body == null ? 404 : 200;
        if (body == null) {
            body = page("页面不存在", "<h1>404</h1>");
            type = "text/html; charset=utf-8";
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        ex.getResponseBody().write(body);
        ex.close();
    }

    private Title title(int id) {
        return id >= 1 && id <= catalogue.titles.size() ? catalogue.titles.get(id - 1) : null;
    }

    private int id(Title t) {
        return catalogue.titles.indexOf(t) + 1;
    }

    private static String[][] group(Title t, int g) {
        return t.dl.get(new ArrayList<>(t.dl.keySet()).get(g - 1));
    }

    private String key(String value) {
        return catalogue.keys.containsKey(value) ? catalogue.keys.get(value) : value;
    }

    private static String dim(Title t, int i) {
        return i == 0 ? t.cat : i == 1 ? t.year : i == 2 ? t.area : t.lang;
    }

    private String href(Title t) {
        return "/" + t.kind + "/" + id(t) + ".html";
    }

    private String img(Title t) {
        return url() + "/img/" + id(t) + ".png";
    }

    private static String epName(String[] line, int ep) {
        return line[2].equals("1") ? "正片" : String.format("第%02d集", ep);
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static byte[] page(String title, String main) {
        return ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title) + " - 演示影院</title></head><body><header><a href=\"/\">首页</a> "
                + "<a href=\"/mv/------1.html\">电影</a> <a href=\"/tv/------1.html\">电视剧</a> <a href=\"/ac/------1.html\">动漫</a></header>"
                + "<main>" + main + "</main><footer>演示影院 · 仅供测试</footer></body></html>").getBytes(StandardCharsets.UTF_8);
    }

    /** A grid cell: the home sections and every ul.pic-list use it. */
    private String card(Title t) {
        return "<li><a title=\"" + esc(t.name) + "\" href=\"" + href(t) + "\"><img data-funlazy=\"" + img(t) + "\" alt=\"" + esc(t.name) + "\"><span class=\"s1\">"
                + esc(t.quality) + "</span><span class=\"s2\">" + t.score + "</span><p>" + esc(t.tags) + "</p></a></li>";
    }

    /** The titles of a kind (all for null), best score first, or newest first. */
    private List<Title> sorted(String kind, boolean byYear) {
        List<Title> list = new ArrayList<>();
        for (Title t : catalogue.titles) {
            if (kind == null || t.kind.equals(kind)) list.add(t);
        }
        list.sort((a, b) -> byYear ? b.year.compareTo(a.year) : b.score.compareTo(a.score));
        return list;
    }

    private byte[] home() {
        StringBuilder b = new StringBuilder("<div id=\"slideBox\"><ul>");
        for (Title t : sorted(null, false).subList(0, 5)) {
            b.append("<li><a href=\"").append(href(t)).append("\"><img src=\"").append(img(t)).append("\"></a><a class=\"tit\" href=\"").append(href(t)).append("\">")
                    .append(esc(t.name)).append("</a></li>");
        }
        b.append("</ul></div>");
        String[] sections = {"mv", "热门电影", "tv", "热播剧集", "ac", "人气动漫"};
        for (int s = 0; s < sections.length; s += 2) {
            b.append("<secion><h2>").append(sections[s + 1]).append("</h2><ul>");
            for (Title t : sorted(sections[s], false).subList(0, 6)) b.append(card(t));
            b.append("</ul></secion>");
        }
        return page("首页", b.toString());
    }

    /** The pager; its last link is the last page (or this one past it), written as prefix + N + ".html". */
    private static String pager(String prefix, int page, int count) {
        int last = Math.max(page, (count + PAGE_SIZE - 1) / PAGE_SIZE);
        StringBuilder b = new StringBuilder("<div class=\"pages\"><a href=\"" + prefix + "1.html\">首页</a>");
        for (int p = 1; p <= last; p++) b.append(p == page ? "<span>" + p + "</span>" : "<a href=\"" + prefix + p + ".html\">" + p + "</a>");
        return b.append("<a href=\"").append(prefix).append(last).append(".html\">尾页</a></div>").toString();
    }

    private static <T> List<T> slice(List<T> list, int page) {
        int from = (page - 1) * PAGE_SIZE;
        return from < 0 || from >= list.size() ? Collections.<T>emptyList() : list.subList(from, Math.min(list.size(), from + PAGE_SIZE));
    }

    private byte[] list(String kind, String[] filter, int page) {
        StringBuilder b = new StringBuilder("<div class=\"list-box\">");
        List<Title> titles = sorted(kind, true), hits = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            Set<String> options = new LinkedHashSet<>();
            for (Title t : i == 1 ? titles : catalogue.titles) {
                if (t.kind.equals(kind)) options.add(dim(t, i));
            }
            b.append("<dl><dt>").append(LABELS[i]).append("：</dt><dd><span data-a=\"\">全部</span>");
            for (String o : options) b.append("<span data-a=\"").append(key(o)).append("\">").append(esc(o)).append("</span>");
            b.append("<span>多选</span></dd></dl>");
        }
        for (Title t : titles) {
            boolean match = true;
            for (int i = 0; i < 4; i++) match &= filter[i].isEmpty() || key(dim(t, i)).equals(filter[i]);
            if (match) hits.add(t);
        }
        b.append("</div><ul class=\"pic-list\">");
        for (Title t : slice(hits, page)) b.append(card(t));
        b.append("</ul>").append(pager("/" + kind + "/" + String.join("-", filter) + "---", page, hits.size()));
        return page(kind.equals("mv") ? "电影" : kind.equals("tv") ? "电视剧" : "动漫", b.toString());
    }

    /** Titles whose name, actors, area or language holds the query, as the result lines show them. */
    private List<Title> matching(String query) {
        List<Title> hits = new ArrayList<>();
        for (Title t : catalogue.titles) {
            if ((t.name + " " + t.actors + " " + t.area + " " + t.lang).toLowerCase().contains(query.trim().toLowerCase())) hits.add(t);
        }
        return hits;
    }

    /** kw is the keyword as SearchService writes it: URL-encoded, then "%" -> "_". */
    private byte[] search(String kw, int page) {
        String query;
        try {
            query = URLDecoder.decode(kw.replace('_', '%'), "UTF-8");
        } catch (IllegalArgumentException | IOException e) {
            query = kw;
        }
        List<Title> hits = matching(query);
        StringBuilder b = new StringBuilder("<secion class=\"sr_lists\"><ul>");
        for (Title t : slice(hits, page)) {
            b.append("<li><a href=\"").append(href(t)).append("\"><img data-funlazy=\"").append(img(t)).append("\"><h3>").append(esc(t.name))
                    .append("</h3><div class=\"int\"><p>类型：").append(t.cat).append(" / ").append(t.year).append("</p><p>地区：").append(t.area)
                    .append(" / 语言：").append(t.lang).append("</p><p>主演：").append(esc(t.actors)).append("</p></div></a></li>");
        }
        b.append("</ul>").append(pager("/s/" + kw + "-", page, hits.size())).append("</secion>");
        return page(query, b.toString());
    }

    private byte[] suggest(String rawQuery) throws IOException {
        String q = "";
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            if (pair.startsWith("q=")) q = URLDecoder.decode(pair.substring(2), "UTF-8");
        }
        List<Map<String, String>> data = new ArrayList<>();
        for (Title t : q.trim().isEmpty() ? Collections.<Title>emptyList() : matching(q)) data.add(Collections.singletonMap("title", t.name));
        return new Gson().toJson(Collections.singletonMap("data", data)).getBytes(StandardCharsets.UTF_8);
    }

    /** Six more titles of the same kind, those of the same category first. */
    private String recommend(Title self) {
        List<Title> list = sorted(self.kind, false);
        list.remove(self);
        list.sort((a, b) -> Boolean.compare(b.cat.equals(self.cat), a.cat.equals(self.cat)));
        StringBuilder b = new StringBuilder("<ul class=\"pic-list\">");
        for (Title t : list.subList(0, 6)) b.append(card(t));
        return b.append("</ul>").toString();
    }

    /** One ul.player per line; on play pages each follows its line name as an h2. */
    private String players(Title t, boolean headings) {
        StringBuilder b = new StringBuilder();
        for (int l = 1; l <= t.lines.length; l++) {
            String[] line = t.lines[l - 1];
            b.append(headings ? "<h2>" + esc(line[0]) + "</h2>" : "").append("<ul class=\"player\">");
            for (int e = 1; e <= Integer.parseInt(line[2]); e++) {
                b.append("<li><a href=\"/play/").append(id(t)).append('-').append(l).append('-').append(e).append(".html\">").append(epName(line, e)).append("</a></li>");
            }
            b.append("</ul>");
        }
        return b.toString();
    }

    private static String magnet(Title t, String[] item) {
        try {
            String name = t.name + "." + t.year + "." + item[0];
            StringBuilder hash = new StringBuilder("magnet:?xt=urn:btih:");
            for (byte x : MessageDigest.getInstance("SHA-1").digest(name.getBytes(StandardCharsets.UTF_8))) hash.append(String.format("%02x", x));
            return hash + "&dn=" + URLEncoder.encode(name, "UTF-8");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private byte[] detail(Title t) {
        StringBuilder b = new StringBuilder("<div class=\"img\"><img src=\"" + img(t) + "\"></div><div class=\"content-rt\"><h1>" + esc(t.name) + "</h1>");
        String[] info = {"状态：" + t.quality, "主演：" + t.actors, "类型：" + t.tags, "地区：" + t.area + " / " + t.lang, "年份：" + t.year, "评分：" + t.score};
        for (String p : info) b.append("<p>").append(esc(p)).append("</p>");
        b.append("</div><secion class=\"movie-introduce\">").append(esc(t.intro)).append("</secion>").append(recommend(t)).append("<secion id=\"url\"><select class=\"py-tabs\">");
        for (String[] line : t.lines) b.append("<option>").append(esc(line[0])).append("</option>");
        b.append("</select>").append(players(t, false)).append("<div class=\"row\">");
        int g = 0;
        for (Map.Entry<String, String[][]> group : t.dl.entrySet()) {
            b.append("<h2>").append(esc(group.getKey())).append("</h2><ul class=\"lip\">");
            g++;
            for (int i = 1; i <= group.getValue().length; i++) {
                String[] item = group.getValue()[i - 1];
                b.append("<li><a title=\"").append(esc(t.name + " " + item[0])).append("\" href=\"/dl/").append(id(t)).append('-').append(g).append('-').append(i)
                        .append(".html\">").append(esc(magnet(t, item))).append("</a>").append(item[1]).append("</li>");
            }
            b.append("</ul>");
        }
        return page(t.name, b.append("</div></secion>").toString());
    }

    private byte[] play(Title t, int l, int e) {
        String[] line = t.lines[l - 1];
        return page(t.name, "<h1>" + esc(t.name) + " " + epName(line, e) + "</h1><video src=\"/media/" + id(t) + "-" + l + "-" + e + "." + line[1]
                + "\" controls autoplay></video>" + players(t, true) + recommend(t));
    }

    /** A resource page: header, footer, an "ad" image (a brde block, as WebActivity strips it) and the magnet link. */
    private static byte[] download(Title t, int g, int i) {
        String[] item = group(t, g)[i - 1];
        String magnet = esc(magnet(t, item));
        return page(t.name, "<brde><img class=\"ad\" src=\"/ad/banner.png\"></brde><h1>" + esc(t.name + " " + item[0]) + "</h1><p>大小：" + item[1]
                + "</p><p>下载地址：<a href=\"" + magnet + "\">" + magnet + "</a></p>");
    }

    private static byte[] playlist(Matcher m) {
        return ("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:2\n#EXT-X-MEDIA-SEQUENCE:0\n#EXTINF:2.0,\n" + m.group(2) + "-" + m.group(3) + "-" + m.group(4)
                + "-0.ts\n#EXT-X-ENDLIST\n").getBytes(StandardCharsets.UTF_8);
    }

    /** Two MPEG-TS null packets. */
    private static byte[] segment() {
        byte[] b = new byte[376];
        Arrays.fill(b, (byte) 0xFF);
        for (int p = 0; p < b.length; p += 188) {
            b[p] = 0x47;
            b[p + 1] = 0x1F;
            b[p + 3] = 0x10;
        }
        return b;
    }

    /** An ftyp box and an empty mdat box. */
    private static byte[] mp4() {
        return "\0\0\0\030ftypisom\0\0\002\0isommp41\0\0\0\010mdat".getBytes(StandardCharsets.ISO_8859_1);
    }

    /** A cover-sized PNG, its colour taken from the path. */
    private static byte[] png(String path) throws IOException {
        BufferedImage image = new BufferedImage(90, 120, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 120; y++) {
            for (int x = 0; x < 90; x++) image.setRGB(x, y, y < 100 ? path.hashCode() & 0x7F7F7F | 0x404040 : 0x333333);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
