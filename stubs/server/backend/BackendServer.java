/*
 * Stand-in for the app's portal backend and access-log server, which cannot be had here. Not the
 * real service.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.*;
import java.util.function.Function;
import java.util.stream.Collectors;

/**
 * Serves the app's portal backend (AppConstants.BASE_URL) under /api/ and its log server
 * (AppConstants.SEND_LOG_URL) under /log/api/. It answers the calls the app makes, computing every
 * answer from the seed data (seed.json, loaded fresh for each instance) and from what earlier
 * requests changed: the device's shop history and my list, read marks, deleted pushes, members
 * and their passwords, access logs.
 * The device is the "uuid" header. For the tests and the start command; nothing is stored on disk.
 */
public final class BackendServer {

    // ---- seed data (field names are the seed.json keys)

    static final class Shop {
        String id, shopNum, name, color, btnColor, logourl, shareUrl, shopintro, shopsearch, timeline;
        String address, tel, mail, longitude, latitude, intro;
        List<String> menuinfo = new ArrayList<>(), siblings = new ArrayList<>();
        boolean askExtraInfo;
        Map<String, String> maintenance; // start, end, body; null when the shop is open
    }

    static final class Member {
        String mail, password, snsId; // password: plain, in the seed only
        transient String pwdHash;                // SHA1(SHA1(password or snsId)), lowercase hex
        transient int key;                       // stable id for state; survives a mail change
    }

    /** A notice, free page, free content or blog entry. */
    static final class Item {
        String num, shop, type, date, title, body;
        boolean membersOnly;
    }

    static final class Push {
        String num, shop, comment, contentNum, date; // contentNum: a notice, or null
    }

    static final class Seed {
        List<Shop> shops;
        List<Member> members;
        List<Item> notices, freepages, freecontents, blogs;
        List<Push> pushes;
        Map<String, String> settings;
    }

    /** An "ng" answer: {"status":"ng","info":{"msg":...}}. */
    static final class Ng extends RuntimeException {
        Ng(String msg) { super(msg, null, false, false); }
    }

    /** One request: its params (query and form body) and the device id (uuid header). */
    record Req(Map<String, String> p, String uuid) {
        String get(String key) { return p.getOrDefault(key, ""); }
    }

    record Resp(int code, String type, String body) {
    }

    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    // ---- state (per instance; all access under the instance lock)

    private final HttpServer server;
    private final Seed seed;
    private final Map<String, Shop> shops = new LinkedHashMap<>();
    private final Map<String, Member> members = new LinkedHashMap<>();       // by lowercase mail
    private final Map<String, LinkedList<String>> history = new HashMap<>(); // uuid -> shop ids, newest first
    private final Map<String, String> current = new HashMap<>();             // uuid -> last shoplogin shop id
    private final Map<String, Set<String>> mylist = new HashMap<>();         // uuid -> shop ids
    private final Set<String> read = new HashSet<>();          // "<kind><num>@d:<uuid>" or "...@m:<member key>"
    private final Set<String> deletedPushes = new HashSet<>(); // "<uuid>/<push num>"
    private final Set<String> extraGiven = new HashSet<>();    // "<shop id>|d:<uuid>" or "<shop id>|m:<key>"
    private final List<String> logs = new ArrayList<>();
    private final List<String> logouts = new ArrayList<>(); // "<projectId> <memberMail>" of each logout
    private int memberSeq;
    private String lastUuid = "";
    private String lastToken;
    private Member lastMember;

    private BackendServer(int port) throws IOException {
        try (InputStream raw = BackendServer.class.getResourceAsStream("seed.json")) {
            seed = GSON.fromJson(new InputStreamReader(Objects.requireNonNull(raw, "seed.json not on the class path"),
                    StandardCharsets.UTF_8), Seed.class);
        }
        seed.shops.forEach(s -> shops.put(s.id, s));
        seed.members.forEach(m -> addMember(m, m.snsId != null ? m.snsId : m.password));
        for (List<Item> list : List.of(seed.notices, seed.freepages, seed.freecontents, seed.blogs)) {
            newestFirst(list, i -> i.date, i -> i.num);
        }
        newestFirst(seed.pushes, p -> p.date, p -> p.num);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/api/", ex -> serve(ex, false));
        server.createContext("/log/api/", ex -> serve(ex, true));
        server.start();
    }

    // ---- public API

    /** Starts a server on 127.0.0.1 (port 0 = any free port) with fresh seed data. */
    public static BackendServer start(int port) throws IOException { return new BackendServer(port); }

    private int port() { return server.getAddress().getPort(); }
    public String baseUrl() { return "http://127.0.0.1:" + port() + "/api/"; }
    public String logUrl() { return "http://127.0.0.1:" + port() + "/log/api/"; }

    /** The JSON texts of the access logs received, in arrival order. */
    public synchronized List<String> accessLogs() { return new ArrayList<>(logs); }

    /** The logouts received, as "<projectId> <memberMail>", in arrival order. */
    public synchronized List<String> logouts() { return new ArrayList<>(logouts); }

    /**
     * The FCM data map for a stored push (null for an unknown number). notRead is the unread count
     * of the device (and member) that last talked to the server, as push/lists gives it.
     */
    public synchronized Map<String, String> pushData(String pushNum) {
        Push p = seed.pushes.stream().filter(x -> x.num.equals(pushNum)).findFirst().orElse(null);
        if (p == null) return null;
        Item n = p.contentNum == null ? null : find(seed.notices, p.contentNum);
        Shop s = shops.get(p.shop);
        Map<String, String> m = new LinkedHashMap<>();
        m.put("contentNum", n == null ? "" : n.num);
        m.put("contentType", n == null ? "" : n.type);
        m.put("pushNum", p.num);
        m.put("message", p.comment);
        m.put("projectShopNum", s.shopNum);
        m.put("projectId", s.id);
        m.put("shopName", s.name);
        m.put("notRead", String.valueOf(unread(lastUuid, lastMember)));
        return m;
    }

    /** The push token (terminalId header) that the last request to /api/ carried. */
    public synchronized String lastToken() { return lastToken; }
    /** Puts a shop on a device's my list (uuid header), as the summary build's add button would; this build has none. */
    public synchronized void addToMyList(String uuid, String shopId) { mylist.computeIfAbsent(uuid, k -> new LinkedHashSet<>()).add(shopId); }

    public void stop() { server.stop(0); }

    // ---- HTTP

    private void serve(HttpExchange ex, boolean logServer) throws IOException {
        try {
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String prefix = logServer ? "/log/api/" : "/api/";
            String path = ex.getRequestURI().getPath().substring(prefix.length());
            String uuid = Objects.requireNonNullElse(ex.getRequestHeaders().getFirst("uuid"), "");
            String token = ex.getRequestHeaders().getFirst("terminalId");
            Resp resp;
            synchronized (this) {
                if (!logServer && token != null) lastToken = token;
                try {
                    resp = logServer ? logApi(path, body) : api(path, new Req(parseForm(ex.getRequestURI().getRawQuery(), body), uuid));
                } catch (Ng ng) {
                    resp = json(200, map("status", "ng", "info", map("msg", ng.getMessage())));
                } catch (RuntimeException e) {
                    resp = new Resp(500, "text/plain", e.toString());
                }
            }
            if (resp == null) resp = new Resp(404, "text/plain", "Not found: " + prefix + path);
            byte[] out = resp.body().getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", resp.type() + "; charset=UTF-8");
            ex.sendResponseHeaders(resp.code(), out.length);
            ex.getResponseBody().write(out);
        } finally {
            ex.close();
        }
    }

    /** The query's and then the form body's fields, url-decoded. */
    private static Map<String, String> parseForm(String query, String body) {
        Map<String, String> m = new LinkedHashMap<>();
        for (String text : new String[]{query, body}) {
            if (text == null || text.isEmpty()) continue;
            for (String pair : text.split("&")) {
                int eq = pair.indexOf('=');
                String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
                m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
            }
        }
        return m;
    }

    /** /log/api/accesslog: the app does not url-encode the JSON, so the text is the raw rest of the body. */
    private Resp logApi(String path, String body) {
        if (!path.equals("accesslog")) return null;
        if (!body.startsWith("accesslog=")) throw new Ng("accesslog");
        logs.add(body.substring("accesslog=".length()));
        return ok(map());
    }

    private Resp api(String path, Req r) {
        if (!r.uuid().isEmpty()) lastUuid = r.uuid();
        for (Shop s : seed.shops) { // every request about a shop under maintenance gets 503
            if (s.maintenance != null && (s.id.equalsIgnoreCase(r.get("projectId")) || s.shopNum.equals(r.get("projectShopNum")))) {
                return json(503, map("maintenance_cycle_start", s.maintenance.get("start"),
                        "maintenance_cycle_end", s.maintenance.get("end"), "maintenance_body", s.maintenance.get("body")));
            }
        }
        switch (path) {
            case "shoplogin": return shopLogin(r, true);
            case "tablebar": return shopLogin(r, false);
            case "shop/list": return shopList(r);
            case "shop/delete": return shopDelete(r);
            case "top": return top(r);
            case "shop/detail": return shopDetail(r);
            case "notice": return notices(r);
            case "summary/freepage": return freepages(r);
            case "blog/list": return blogList(r);
            case "blog/read": return blogRead(r);
            case "timeline": return timeline(r);
            case "qrshare": return qrShare(r);
            case "setting/info": return settingInfo(r);
            case "user/index": return userIndex(r);
            case "user/login": return userLogin(r);
            case "user/maillogin": return ok(map("memberMail", needMember(r).mail)); // e-mail login, hashed password
            case "user/extra": return extraSubmit(r);
            case "resetpwd": return resetPwd(r);
            case "user/edit": return userEdit(r);
            case "user/update": return userUpdate(r);
            case "user/password": return userPassword(r);
            case "user/updatepwd": return updatePwd(r);
            case "logout": lastMember = null; logouts.add(r.get("projectId") + " " + r.get("memberMail")); return ok(map());
            case "facebooklogin": return snsLogin(r);
            case "push": return pushRead(r);
            case "push/lists": return pushList(r);
            case "push/delete": return pushDelete(r);
            case "summary/mylist/show": return mylistShow(r);
            case "summary/mylist/add": return mylistAdd(r);
            case "summary/mylist/delete": return mylistDelete(r);
            case "summary/shop-search/show": return searchShow(r);
            case "summary/shop-search/fire": return searchFire(r);
            default: break;
        }
        int slash = path.lastIndexOf('/');
        String head = slash < 0 ? path : path.substring(0, slash), num = path.substring(slash + 1);
        switch (head) {
            case "notice": return noticeDetail(r, num);
            case "summary/freepage": return freepageDetail(r, num);
            case "freecontent": return itemPage(seed.freecontents, num);
            case "blog/page": return itemPage(seed.blogs, num);
            case "page/timeline": return timelinePage(num);
            case "page/browser": return browserPage(num);
            default: break;
        }
        if (path.startsWith("page/stamp/")) { // page/stamp/<shop id>[/<member mail>]
            String[] parts = path.substring("page/stamp/".length()).split("/", 2);
            return stampPage(parts[0], parts.length > 1 ? parts[1] : "");
        }
        return null;
    }

    // ---- shops

    /** shoplogin (login = true) and tablebar. */
    private Resp shopLogin(Req r, boolean login) {
        Shop s = shopFor(r, false);
        Member m = member(r);
        if (login && s.askExtraInfo && !extraGiven.contains(s.id + "|" + who(r, m))) {
            return extraForm(s, "shoplogin", m == null ? "" : m.mail, "");
        }
        if (login) {
            LinkedList<String> h = history.computeIfAbsent(r.uuid(), k -> new LinkedList<>());
            h.remove(s.id);
            h.addFirst(s.id);
            current.put(r.uuid(), s.id);
        }
        return ok(map("color", s.color, "logourl", s.logourl, "shopname", s.name, "menuinfo", s.menuinfo,
                "shareUrl", s.shareUrl, "in_mylist", myList(r).contains(s.id) ? "1" : "0", "btnColor", s.btnColor,
                "shopintro", s.shopintro, "shopsearch", s.shopsearch));
    }

    /** The extra-information form; its submit goes to user/extra. */
    private Resp extraForm(Shop s, String fromPage, String mail, String error) {
        String body = (error.isEmpty() ? "" : "<p style=\"color:red\">" + esc(error) + "</p>")
                + "<p>" + esc(s.name) + " asks its members for a little more information (once).</p>"
                + form("user/extra") + hidden("fromPage", fromPage) + hidden("memberMail", mail) + hidden("projectId", s.id)
                + "<p>Nickname <input name=\"nickname\"></p><p>Birthday <input name=\"birthday\" placeholder=\"yyyy-mm-dd\"></p>"
                + "<p><input type=\"submit\" value=\"Send\"></p></form>";
        return html(s, "More about you", body);
    }

    private Resp extraSubmit(Req r) {
        Shop s = shopFor(r, true);
        Member m = members.get(lower(r.get("memberMail")));
        if (r.get("nickname").isBlank()) return extraForm(s, r.get("fromPage"), r.get("memberMail"), "Please enter a nickname.");
        extraGiven.add(s.id + "|" + who(r, m));
        return ok(map("fromPage", r.get("fromPage"), "memberMail", m == null ? "" : m.mail));
    }

    private Resp shopList(Req r) {
        member(r);
        boolean delete = "delete".equals(r.get("pageStatus"));
        StringBuilder b = new StringBuilder("<form method=\"get\" action=\"calico:///shop\"><p>Shop ID "
                + "<input name=\"projectId\" maxlength=\"8\"> <input type=\"submit\" value=\"Add\"></p></form>"
                + a("calico:///camera", "Scan a shop QR code"));
        for (String id : history.getOrDefault(r.uuid(), new LinkedList<>())) {
            Shop s = shops.get(id);
            b.append(delete
                    ? a("calico:///shop_delete?projectId=" + s.id + "&shopName=" + enc(s.name) + "&projectId=" + s.id, "Remove " + s.name)
                    : a("calico:///shop?projectId=" + s.id, s.name + " (" + s.id + ")") + newestNotice(s));
        }
        return html(null, delete ? "Remove a shop" : "My shops", b.toString());
    }

    private Resp shopDelete(Req r) {
        member(r);
        history.getOrDefault(r.uuid(), new LinkedList<>()).remove(lower(r.get("projectId")));
        return ok(map());
    }

    private Resp top(Req r) {
        Shop s = shopStrict(r);
        String q = "projectId=" + s.id + "&projectShopNum=" + s.shopNum;
        StringBuilder b = new StringBuilder("<p>" + esc(s.intro) + "</p>").append(newestNotice(s))
                .append(a("calico:///top_news", "All news")).append(a("calico:///top_shop?" + q, s.shopintro));
        List<Item> pages = ofShop(seed.freepages, s), contents = ofShop(seed.freecontents, s), blogs = ofShop(seed.blogs, s);
        if (!pages.isEmpty()) {
            b.append(a("calico:///top_freepage", "Free pages"))
                    .append(a("calico:///top_freepage?contentNum=" + pages.get(0).num, pages.get(0).title));
        }
        if (!contents.isEmpty()) b.append(a("calico:///top_freecontent?contentNum=" + contents.get(0).num, contents.get(0).title));
        if (!blogs.isEmpty()) b.append(a("calico:///top_blog", "Blog")).append(blogLink(blogs.get(0)));
        if (s.timeline != null) b.append(a("calico:///top_facebook?" + q, "Timeline"));
        if (!s.longitude.isEmpty()) {
            b.append(a("calico:///top_map?longitude=" + s.longitude + "&latitude=" + s.latitude + "&zoom=16", "Map"));
        }
        for (String sib : s.siblings) {
            b.append(a("calico:///shop_sibling?projectId=" + sib + "&projectShopNum=0", "Sister shop: " + shops.get(sib).name));
        }
        b.append(a("calico:///top_stamp_card?projectId=" + s.id + "&url=" + baseUrl() + "page/stamp/" + s.id, "Stamp card"))
                .append(a("calico:///show_url?openMethod=internal&url=" + baseUrl() + "page/browser/" + s.id, "About " + s.name))
                .append(contact(s)).append(a("calico:///top_share", "Share")).append(a("calico:///top_mylist", "My list"))
                .append(a("calico:///top_search", s.shopsearch));
        return html(s, "Home", b.toString());
    }

    /** The tab and the More row name no shop: then it is the device's current shop. */
    private Resp shopDetail(Req r) {
        Shop s = currentShop(r) != null ? shopFor(r, true) : shopStrict(r);
        return html(s, s.shopintro, "<p>" + esc(s.intro) + "</p>" + a("calico:///top_map?address=" + enc(s.address), s.address) + contact(s));
    }

    private Resp timeline(Req r) {
        Shop s = shopFor(r, true);
        if (s.timeline == null) throw new Ng("noTimeline");
        return ok(map("url", baseUrl() + s.timeline));
    }

    /** The timeline page: the shop's five newest notices. */
    private Resp timelinePage(String id) {
        Shop s = shops.get(id);
        if (s == null || s.timeline == null) return null;
        StringBuilder b = new StringBuilder();
        ofShop(seed.notices, s).stream().limit(5).forEach(n -> b.append("<p>").append(esc(n.date)).append("<br>")
                .append(esc(n.title)).append("</p>"));
        return html(s, "Timeline", b.toString());
    }

    /** The page that calico:///show_url opens in the internal browser. */
    private Resp browserPage(String id) {
        Shop s = shops.get(id);
        return s == null ? null : html(s, "About " + s.name, "<p>" + esc(s.intro) + "</p><p>" + esc(s.address) + "</p>");
    }

    /** The stamp card (StampActivity appends "/<member mail>"): one stamp per notice of the shop the member has read. */
    private Resp stampPage(String id, String mail) {
        Shop s = shops.get(id);
        if (s == null) return null;
        Member m = members.get(lower(mail));
        if (m == null) return html(s, "Stamp card", "<p>Log in as a member to collect stamps.</p>");
        long stamps = ofShop(seed.notices, s).stream().filter(n -> read.contains("n" + n.num + "@m:" + m.key)).count();
        return html(s, "Stamp card", "<p>" + esc(m.mail) + ": " + Math.min(stamps, 10) + " of 10 stamps (one per notice read).</p>");
    }

    private Resp qrShare(Req r) {
        Shop s = shopFor(r, true);
        return html(s, "Share this shop", "<p>Shop ID: " + esc(s.id) + "</p>" + a(s.shareUrl, s.shareUrl));
    }

    private Resp settingInfo(Req r) {
        String text = seed.settings.get(r.get("contentType"));
        if (text == null) throw new Ng("contentType");
        String title = r.get("contentType").equals("privacy") ? "Privacy policy" : "How to use";
        return html(currentShop(r), title, "<p>" + esc(text) + "</p>");
    }

    // ---- notices, free pages, free contents, blog

    private Resp notices(Req r) {
        Shop s = shopFor(r, true);
        Member m = member(r);
        List<Item> all = ofShop(seed.notices, s);
        int from = 0;
        if ("old".equals(r.get("requestType"))) { // continue after the row whose contentNum is given
            from = toInt(r.get("offset"), 0);
            for (int i = 0; i < all.size(); i++) {
                if (all.get(i).num.equals(r.get("contentNum"))) from = i + 1;
            }
        }
        List<Object> rows = page(all, from, toInt(r.get("requestCnt"), 20)).stream()
                .map(n -> map("contentNum", n.num, "contentType", n.type, "contentTime", n.date, "contentTitle", n.title,
                        "readFlag", flag(isRead("n" + n.num, r.uuid(), m))))
                .collect(Collectors.toList());
        return json(200, map("status", "ok", "bgColor", s.color, "info", rows));
    }

    /** notice/{contentNum}: the news detail page. */
    private Resp noticeDetail(Req r, String num) {
        Item n = find(seed.notices, num);
        if (n == null) throw new Ng("server");
        Member m = member(r);
        if (n.membersOnly && m == null) throw new Ng("noMember");
        markRead("n" + n.num, r.uuid(), m);
        return html(shops.get(n.shop), n.title, "<p>" + esc(n.date) + " / " + esc(n.type) + "</p><p>" + esc(n.body) + "</p>");
    }

    private Resp freepages(Req r) {
        Shop s = shopFor(r, true);
        Member m = member(r);
        int per = toInt(r.get("perPage"), 20);
        List<Object> rows = page(ofShop(seed.freepages, s), (toInt(r.get("page"), 1) - 1) * per, per).stream()
                .map(f -> map("num", f.num, "isRead", flag(isRead("f" + f.num, r.uuid(), m)),
                        "freepage_publish_date", f.date, "freepage_title", f.title))
                .collect(Collectors.toList());
        return json(200, map("status", "ok", "color", map("bg", s.color, "button", s.btnColor), "info", map("data", rows)));
    }

    private Resp freepageDetail(Req r, String num) {
        Item f = find(seed.freepages, num);
        if (f == null) throw new Ng("server");
        markRead("f" + f.num, r.uuid(), member(r));
        return html(shops.get(f.shop), f.title, f.body);
    }

    /** freecontent/{num} and blog/page/{num} (the blog entry page). */
    private Resp itemPage(List<Item> list, String num) {
        Item i = find(list, num);
        if (i == null) throw new Ng("server");
        return html(shops.get(i.shop), i.title, "<p>" + esc(i.date) + "</p>" + i.body);
    }

    private Resp blogList(Req r) {
        Shop s = shopFor(r, true);
        member(r);
        String links = ofShop(seed.blogs, s).stream().map(this::blogLink).collect(Collectors.joining());
        return html(s, "Blog", links.isEmpty() ? "<p>No entries yet.</p>" : links);
    }

    private Resp blogRead(Req r) {
        Item e = find(seed.blogs, r.get("contentNum"));
        if (e == null) throw new Ng("server");
        return ok(map("url", baseUrl() + "blog/page/" + e.num));
    }

    private String blogLink(Item e) {
        return a("calico:///blog_details?num=" + e.num + "&url=" + baseUrl() + "blog/page/" + e.num,
                e.date.substring(0, 10) + " " + e.title);
    }

    // ---- members

    private Resp userIndex(Req r) { return loginPage(r, ""); }

    /** The member login form; a failed login shows it again with the reason (NewLoginActivity reads no "ng" there). */
    private Resp loginPage(Req r, String error) {
        return html(currentShop(r), "Member login", (error.isEmpty() ? "" : "<p style=\"color:red\">" + esc(error) + "</p>")
                + "<p>Log in, or register with a new mail address.</p>" + form("user/login")
                + "<p>Mail <input name=\"memberMail\" type=\"email\"></p><p>Password <input name=\"memberPwd\" type=\"password\"></p>"
                + "<p><input type=\"submit\" value=\"Log in / Register\"></p></form>");
    }

    /** From the user/index form, with the plain password. An unknown mail registers a new member. */
    private Resp userLogin(Req r) {
        String mail = r.get("memberMail").trim(), pwd = r.get("memberPwd");
        if (!mail.contains("@") || pwd.isEmpty()) return loginPage(r, "Please enter a mail address and a password.");
        Member m = members.get(lower(mail));
        if (m == null) {
            m = new Member();
            m.mail = mail;
            addMember(m, pwd);
        } else if (!m.pwdHash.equals(hash(pwd))) {
            return loginPage(r, "Wrong password for " + m.mail + ".");
        }
        lastMember = m;
        return ok(map("memberMail", m.mail, "memberPwd", base64(pwd)));
    }

    private Resp resetPwd(Req r) {
        Member m = members.get(lower(r.get("memberMail")));
        if (m == null) throw new Ng("noMember");
        if (m.snsId != null) throw new Ng("facebookMember");
        return ok(map()); // the real service would mail a reset link here
    }

    private Resp userEdit(Req r) {
        knownShopIfGiven(r);
        Member m = needMember(r);
        return html(currentShop(r), "Member settings", form("user/update")
                + "<p>Mail <input name=\"mail\" type=\"email\" value=\"" + esc(m.mail) + "\"></p>"
                + "<p><input type=\"submit\" value=\"Change\"></p></form>" + a("calico:///setting_pwd", "Change password"));
    }

    private Resp userUpdate(Req r) {
        knownShopIfGiven(r);
        Member m = needMember(r);
        String mail = r.get("mail").trim();
        if (!mail.contains("@")) throw new Ng("mail");
        Member other = members.get(lower(mail));
        if (other != null && other != m) throw new Ng("mailUsed");
        members.remove(lower(m.mail));
        m.mail = mail;
        members.put(lower(mail), m);
        return ok(map("mail", mail));
    }

    /** The form carries the current hash as a hidden field, as the app does not send memberPwd on submit. */
    private Resp userPassword(Req r) {
        if (r.get("projectId").isEmpty()) throw new Ng("projectId");
        knownShopIfGiven(r);
        Member m = needMember(r);
        return html(currentShop(r), "Change password", form("user/updatepwd") + hidden("memberPwd", m.pwdHash)
                + "<p>New password <input name=\"newPwd\" type=\"password\"></p>"
                + "<p><input type=\"submit\" value=\"Change\"></p></form>");
    }

    private Resp updatePwd(Req r) {
        if (r.get("projectId").isEmpty()) throw new Ng("projectId");
        knownShopIfGiven(r);
        Member m = needMember(r);
        if (m.snsId != null) throw new Ng("facebookMember");
        String pwd = r.get("newPwd");
        if (pwd.isEmpty()) throw new Ng("newPwd");
        m.pwdHash = hash(pwd);
        return ok(map("memberPwd", base64(pwd)));
    }

    /** facebooklogin (any SNS): memberPwd is SHA1(SHA1(facebookId)); finds or creates the SNS member. */
    private Resp snsLogin(Req r) {
        String id = r.get("facebookId"), mail = r.get("memberMail").trim();
        if (id.isEmpty()) throw new Ng("noMember");
        Member byMail = members.get(lower(mail));
        if (byMail != null && !id.equals(byMail.snsId)) return ok(map("use_email", byMail.mail)); // mail taken
        Member m = members.values().stream().filter(x -> id.equals(x.snsId)).findFirst().orElse(null);
        if (m == null) {
            m = new Member();
            m.mail = mail.isEmpty() ? id : mail;
            m.snsId = id;
            addMember(m, id);
        }
        if (!m.pwdHash.equalsIgnoreCase(r.get("memberPwd"))) throw new Ng("noMember");
        lastMember = m;
        Shop s = currentShop(r); // the shop settings come from the device's current shop ("" when none yet)
        if (s != null && s.askExtraInfo && !extraGiven.contains(s.id + "|" + who(r, m))) return extraForm(s, "facebook", m.mail, "");
        boolean none = s == null;
        return ok(map("use_email", "", "memberMail", m.mail, "menuinfo", none ? "[]" : GSON.toJson(s.menuinfo),
                "color", none ? "" : s.color, "shareUrl", none ? "" : s.shareUrl, "notRead", unread(r.uuid(), m),
                "shopintro", none ? "" : s.shopintro, "shopsearch", none ? "" : s.shopsearch));
    }

    // ---- pushes

    private Resp pushRead(Req r) {
        Member m = member(r);
        if (seed.pushes.stream().noneMatch(p -> p.num.equals(r.get("pushNum")))) throw new Ng("server");
        markRead("p" + r.get("pushNum"), r.uuid(), m);
        return ok(map());
    }

    private Resp pushList(Req r) {
        Member m = member(r);
        List<Push> all = pushesFor(r.uuid());
        int per = toInt(r.get("perPage"), 20);
        List<Object> rows = page(all, (toInt(r.get("page"), 1) - 1) * per, per).stream().map(p -> {
            Shop s = shops.get(p.shop);
            Item n = p.contentNum == null ? null : find(seed.notices, p.contentNum);
            return map("num", p.num, "project_id", s.id, "store_icon", s.logourl, "read_flag", flag(isRead("p" + p.num, r.uuid(), m)),
                    "content_type", n == null ? null : n.type, "project_shop_num", s.shopNum,
                    "content_title", n == null ? "" : n.title, "store_name", s.name, "push_publish_date", p.date,
                    "push_comment", p.comment, "content_num", n == null ? "" : n.num);
        }).collect(Collectors.toList());
        return ok(map("not_read", String.valueOf(unread(r.uuid(), m)), "quantity", String.valueOf(all.size()), "data", rows));
    }

    private Resp pushDelete(Req r) {
        member(r);
        for (String item : r.get("deleteData").split(",")) { // "<project_shop_num>_<num>"
            if (item.contains("_")) deletedPushes.add(r.uuid() + "/" + item.substring(item.indexOf('_') + 1).trim());
        }
        return ok(map());
    }

    /** The pushes of the shops in the device's history that it has not deleted, newest first. */
    private List<Push> pushesFor(String uuid) {
        List<String> h = history.getOrDefault(uuid, new LinkedList<>());
        return seed.pushes.stream().filter(p -> h.contains(p.shop) && !deletedPushes.contains(uuid + "/" + p.num))
                .collect(Collectors.toList());
    }

    private long unread(String uuid, Member m) { return pushesFor(uuid).stream().filter(p -> !isRead("p" + p.num, uuid, m)).count(); }

    // ---- my list and shop search

    private Resp mylistShow(Req r) {
        member(r);
        boolean delete = "delete".equals(r.get("pageStatus"));
        StringBuilder b = new StringBuilder();
        for (String id : myList(r)) {
            Shop s = shops.get(id);
            b.append(delete ? a("calico:///mylist_delete?" + s.shopNum + "=on", "Remove " + s.name)
                    : a("calico:///shop?projectShopNum=" + s.shopNum, s.name) + newestNotice(s));
        }
        return html(null, "My list", b.length() == 0 ? "<p>Your list is empty.</p>" : b.toString());
    }

    private Resp mylistAdd(Req r) {
        member(r);
        String num = r.get("branchProjectShopNum").isEmpty() ? r.get("projectShopNum") : r.get("branchProjectShopNum");
        Shop s = seed.shops.stream().filter(x -> x.shopNum.equals(num)).findFirst().orElseThrow(() -> new Ng("noShop"));
        if (!myList(r).add(s.id)) throw new Ng("added");
        return ok(map());
    }

    /** The shops to remove come as fields named by their shop number with the value "on". */
    private Resp mylistDelete(Req r) {
        member(r);
        seed.shops.stream().filter(s -> "on".equals(r.p().get(s.shopNum))).forEach(s -> myList(r).remove(s.id));
        return ok(map());
    }

    private Resp searchShow(Req r) {
        member(r);
        return html(currentShop(r), "Shop search", "<form method=\"get\" action=\"calico:///fire_search\">"
                + hidden("type", "shopname")
                + "<p>Shop name <input name=\"search\"> <input type=\"submit\" value=\"Search\"></p></form>"
                + a("calico:///fire_search?type=shopname&search=", "All shops")
                + a("calico:///fire_search?type=shopaddress&search=Tokyo", "Shops in Tokyo")
                + a("calico:///fire_search?type=shopaddress", "Shops near you")); // the app adds the device's location
    }

    /** A search "longitude,latitude" finds the shops within 0.1 degree; type shopaddress matches the address; any other type the shop name or id. */
    private Resp searchFire(Req r) {
        member(r);
        String q = lower(r.get("search"));
        String[] at = q.split(",");
        boolean near = at.length == 2 && at[0].matches("-?\\d+(\\.\\d+)?") && at[1].matches("-?\\d+(\\.\\d+)?");
        StringBuilder b = new StringBuilder();
        for (Shop s : seed.shops) {
            if (near ? !s.longitude.isEmpty() && Math.hypot(Double.parseDouble(s.longitude) - Double.parseDouble(at[0]),
                    Double.parseDouble(s.latitude) - Double.parseDouble(at[1])) < 0.1
                    : lower("shopaddress".equals(r.get("type")) ? s.address : s.name + " " + s.id).contains(q)) {
                b.append(a("calico:///shop?projectShopNum=" + s.shopNum, s.name)).append(newestNotice(s));
            }
        }
        return html(null, "Search: " + r.get("search"), b.length() == 0 ? "<p>No shop found.</p>" : b.toString());
    }

    // ---- helpers: shops, members, read marks

    /** The shop a request names: projectShopNum (unless "0"), else projectId, else (fallback) the device's current shop. */
    private Shop shopFor(Req r, boolean fallback) {
        String num = r.get("projectShopNum"), id = lower(r.get("projectId"));
        Shop s = !num.isEmpty() && !num.equals("0") ? seed.shops.stream().filter(x -> x.shopNum.equals(num)).findFirst().orElse(null)
                : !id.isEmpty() ? shops.get(id) : fallback ? currentShop(r) : null;
        if (s == null) throw new Ng("noShop");
        return s;
    }

    /** Like shopFor without fallback, but ng projectId when no shop is named at all. */
    private Shop shopStrict(Req r) {
        String num = r.get("projectShopNum");
        if ((num.isEmpty() || num.equals("0")) && r.get("projectId").isEmpty()) throw new Ng("projectId");
        return shopFor(r, false);
    }

    private Shop currentShop(Req r) { return shops.get(current.get(r.uuid())); }

    private void knownShopIfGiven(Req r) {
        if (!r.get("projectId").isEmpty() && !shops.containsKey(lower(r.get("projectId")))) throw new Ng("noShop");
    }

    /** The member named by memberMail + memberPwd (hash); null when no mail is sent; ng noMember when they do not match. */
    private Member member(Req r) {
        String mail = r.get("memberMail");
        if (mail.isEmpty()) return null;
        Member m = members.get(lower(mail));
        if (m == null || !m.pwdHash.equalsIgnoreCase(r.get("memberPwd"))) throw new Ng("noMember");
        lastMember = m;
        return m;
    }

    private Member needMember(Req r) {
        Member m = member(r);
        if (m == null) throw new Ng("noMember");
        return m;
    }

    private void addMember(Member m, String secret) {
        m.pwdHash = hash(secret);
        m.password = null;
        m.key = ++memberSeq;
        members.put(lower(m.mail), m);
    }

    private static String who(Req r, Member m) { return m == null ? "d:" + r.uuid() : "m:" + m.key; }

    private boolean isRead(String item, String uuid, Member m) {
        return read.contains(item + "@d:" + uuid) || (m != null && read.contains(item + "@m:" + m.key));
    }

    private void markRead(String item, String uuid, Member m) {
        read.add(item + "@d:" + uuid);
        if (m != null) read.add(item + "@m:" + m.key);
    }

    private Set<String> myList(Req r) { return mylist.computeIfAbsent(r.uuid(), k -> new LinkedHashSet<>()); }

    private static List<Item> ofShop(List<Item> list, Shop s) {
        return list.stream().filter(i -> i.shop.equals(s.id)).collect(Collectors.toList());
    }

    private static Item find(List<Item> list, String num) {
        return list.stream().filter(i -> i.num.equals(num)).findFirst().orElse(null);
    }

    private static <T> void newestFirst(List<T> list, Function<T, String> date, Function<T, String> num) {
        list.sort(Comparator.comparing(date).thenComparingInt(t -> Integer.parseInt(num.apply(t))).reversed());
    }

    private static <T> List<T> page(List<T> list, int from, int count) {
        from = Math.max(0, Math.min(from, list.size()));
        return list.subList(from, Math.min(list.size(), from + Math.max(0, count)));
    }

    // ---- helpers: answers and HTML

    private static Resp json(int code, Object o) { return new Resp(code, "application/json", GSON.toJson(o)); }
    private static Resp ok(Object info) { return json(200, map("status", "ok", "info", info)); }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    /** A page. The app loads it with a null base URL, so every link in it is absolute. */
    private static Resp html(Shop s, String title, String body) {
        return new Resp(200, "text/html", "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"><title>" + esc(title) + "</title></head>"
                + "<body><h1 style=\"color:" + (s == null ? "#333333" : s.color) + "\">" + esc(s == null ? "Goosee" : s.name) + "</h1>"
                + "<h2>" + esc(title) + "</h2>" + body + "</body></html>");
    }

    /** The newest notice of a shop as a link to its detail ("" when the shop has none). */
    private String newestNotice(Shop s) {
        List<Item> n = ofShop(seed.notices, s);
        return n.isEmpty() ? "" : a("calico:///top_news?contentType=" + n.get(0).type + "&contentNum=" + n.get(0).num
                + "&projectId=" + s.id + "&projectShopNum=" + s.shopNum, "New: " + n.get(0).title);
    }

    private static String contact(Shop s) {
        return (s.tel.isEmpty() ? "" : a("tel:" + s.tel, "Call " + s.tel)) + (s.mail.isEmpty() ? "" : a("mailto:" + s.mail, s.mail));
    }

    /** A form the app submits as calico:///<absolute target URL>?<fields>. */
    private String form(String path) { return "<form method=\"get\" action=\"calico:///" + baseUrl() + path + "\">"; }

    private static String hidden(String name, String value) {
        return "<input type=\"hidden\" name=\"" + name + "\" value=\"" + esc(value) + "\">";
    }

    private static String a(String href, String text) { return "<p><a href=\"" + esc(href) + "\">" + esc(text) + "</a></p>"; }

    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** URL-encodes a query value, with %20 for spaces (Android's Uri may keep a "+"). */
    private static String enc(String s) { return URLEncoder.encode(s, StandardCharsets.UTF_8).replace("+", "%20"); }
    private static String lower(String s) { return s == null ? "" : s.toLowerCase(Locale.ROOT); }
    private static String flag(boolean b) { return b ? "1" : "0"; }

    private static int toInt(String s, int dflt) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return dflt;
        }
    }

    private static String base64(String s) { return Base64.getEncoder().encodeToString(s.getBytes(StandardCharsets.UTF_8)); }

    /** SHA1(SHA1(text)) in lowercase hex, as the app's EncryptUtil.SHA1 twice. */
    private static String hash(String text) { return sha1(sha1(text)); }

    private static String sha1(String text) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
