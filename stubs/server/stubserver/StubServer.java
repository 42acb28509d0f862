/*
 * Stand-in for the app's server (BaseApi.HOST, ImageUploadManager's avatar.json and the manager module's
 * ApiLoader.WEB_SITE, all reached through the system property gardetec.api). A JDK HttpServer on 127.0.0.1 that
 * answers the calls listed in shared/API.md from its own state, seeded from /stubserver/data.json on the class
 * path. Its SMS and e-mail gateway prints each code it sends; lastCode gives tests the last one.
 */
package stubserver;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public final class StubServer {

    /** Page size of every paged list. */
    static final int PAGE = 10;
    /** UserAuthHandle keeps the cookie whose name contains "wp_logged_in_" as the login token. */
    static final String COOKIE = "wp_logged_in_3f9a2c71";
    static final String[] FEELS = {"like", "bud", "ha", "cao", "buy"};
    static final Set<String> AUTH = Set.of("logout", "change_pwd", "update_nickname", "bind_phone", "update_phone",
            "bind_email", "update_email", "avatar", "post_fav", "get_user_favs", "comment", "get_notices",
            "notice_mark_read", "get_unread_notice", "get_pm", "set_pm_status");

    private static volatile StubServer running;

    // The data file's records, also the live state.
    static class Data {
        List<Map<String, String>> menu;
        List<Cat> cats;
        List<Group> tags;
        List<User> users;
        List<Post> posts;
        List<Slide> sliders;
        List<Ad> ads;
        List<Cmt> comments;
        List<Note> notices;
        List<Pm> pms;
    }

    static class Cat {
        int id;
        String name;
    }

    static class Group {
        String name;
        List<Cat> tags;
    }

    static class User {
        int id;
        String login, pass, name, email = "", phone = "", avatar;
    }

    static class Post {
        int id, views;
        String title, content, author;
        long ago, time;
        int[] feel;
        List<Integer> cats, tags;
    }

    static class Slide {
        int post, ad;
        String label;
    }

    static class Ad {
        int id;
        String title, html;
    }

    static class Cmt {
        int id, post, parent;
        String by, content;
        long ago, date;
    }

    static class Note {
        int id, read;
        String to, content;
        long ago, time;
    }

    static class Pm {
        int id, read;
        String to, from, subject, content, reply = "";
        long ago, date;
    }

    final String base;
    final Data d;
    final Map<String, User> users = new LinkedHashMap<>();
    final Map<Integer, Post> posts = new LinkedHashMap<>();
    final Map<Integer, Integer> views = new HashMap<>();
    final Map<String, String> codes = new HashMap<>();
    final Map<String, String> sessions = new HashMap<>();
    final Map<String, String> votes = new HashMap<>();
    final Map<String, List<Integer>> favs = new HashMap<>();
    final Map<String, byte[]> uploads = new HashMap<>();
    final Random random = new SecureRandom();
    final long randSeed = random.nextLong();
    int seq = 1000;

    StubServer(String base) throws IOException {
        this.base = base;
        long now = System.currentTimeMillis() / 1000;
        try (InputStreamReader in = new InputStreamReader(
                StubServer.class.getResourceAsStream("/stubserver/data.json"), StandardCharsets.UTF_8)) {
            d = new Gson().fromJson(in, Data.class);
        }
        for (User u : d.users) {
            u.avatar = base + "/img/u" + u.id + ".png";
            users.put(u.login, u);
        }
        d.posts.sort(Comparator.comparingLong(p -> p.ago));
        for (Post p : d.posts) {
            p.time = now - p.ago * 60;
            posts.put(p.id, p);
            views.put(p.id, p.views);
        }
        // Oldest first, so that lists built newest first add each record at the top.
        d.comments.sort(Comparator.comparingLong(c -> -c.ago));
        d.notices.sort(Comparator.comparingLong(n -> -n.ago));
        d.pms.sort(Comparator.comparingLong(m -> -m.ago));
        for (Cmt c : d.comments) c.date = now - c.ago * 60;
        for (Note n : d.notices) n.time = now - n.ago * 60;
        for (Pm m : d.pms) m.date = now - m.ago * 60;
    }

    /**
     * Starts the server on a free port of 127.0.0.1 once per JVM, points gardetec.api at it and returns its base URL.
     * Robolectric loads test classes again in its own class loader, so every copy defers to the system loader's.
     */
    public static synchronized String start() {
        Class<?> home = home();
        if (home != StubServer.class) return (String) call(home, "start");
        if (running == null) running = start(0);
        return running.base;
    }

    /** The last code the SMS / e-mail gateway sent to this phone number or address, or null. */
    public static String lastCode(String phoneOrMail) {
        Class<?> home = home();
        if (home != StubServer.class) return (String) call(home, "lastCode", phoneOrMail);
        StubServer s = running;
        if (s == null) return null;
        synchronized (s) {
            return s.codes.get(phoneOrMail);
        }
    }

    public static void main(String[] args) throws Exception {
        running = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(running.base);
        Thread.currentThread().join();
    }

    private static Class<?> home() {
        try {
            return ClassLoader.getSystemClassLoader().loadClass(StubServer.class.getName());
        } catch (ClassNotFoundException e) {
            return StubServer.class;
        }
    }

    private static Object call(Class<?> home, String name, String... args) {
        try {
            Class<?>[] types = new Class<?>[args.length];
            Arrays.fill(types, String.class);
            return home.getMethod(name, types).invoke(null, (Object[]) args);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static StubServer start(int port) {
        try {
            HttpServer hs = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            StubServer s = new StubServer("http://127.0.0.1:" + hs.getAddress().getPort() + "/api");
            hs.createContext("/api/", s::handle);
            hs.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r);
                t.setDaemon(true);
                return t;
            }));
            // The dispatcher thread takes the daemon flag of the thread that starts it, so the server never keeps
            // a finished run alive.
            Thread t = new Thread(hs::start);
            t.setDaemon(true);
            t.start();
            t.join();
            System.setProperty("gardetec.api", s.base);
            return s;
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- HTTP ----

    void handle(HttpExchange ex) throws IOException {
        try {
            String name = ex.getRequestURI().getPath().substring("/api/".length());
            Map<String, String> q = form(ex.getRequestURI().getRawQuery());
            byte[] body = ex.getRequestBody().readAllBytes();
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            byte[] file = null;
            if (type != null && type.startsWith("multipart/")) {
                file = part(body, type, "avatar");
            } else if (type != null && type.contains("urlencoded")) {
                q.putAll(form(new String(body, StandardCharsets.UTF_8)));
            }
            String token = token(ex);
            Object out;
            int status = 200;
            synchronized (this) {
                String me = token == null ? null : sessions.get(token);
                String call = name.endsWith(".json") ? name.substring(0, name.length() - 5) : name;
                if (AUTH.contains(call) && me == null) {
                    status = 401;
                    out = err(401, "请先登录");
                } else {
                    out = route(ex, call, q, file, me, token);
                    if (out == null) {
                        status = 404;
                        out = err(404, "不存在");
                    }
                }
            }
            byte[] bytes;
            if (out instanceof byte[]) {
                bytes = (byte[]) out;
                ex.getResponseHeaders().set("Content-Type", name.endsWith(".html") ? "text/html; charset=utf-8"
                        : name.endsWith(".png") ? "image/png" : "image/jpeg");
            } else {
                bytes = new Gson().toJson(out).getBytes(StandardCharsets.UTF_8);
                ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            }
            ex.sendResponseHeaders(status, bytes.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(bytes);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            ex.sendResponseHeaders(500, -1);
        } finally {
            ex.close();
        }
    }

    Object route(HttpExchange ex, String call, Map<String, String> q, byte[] file, String me, String token)
            throws IOException {
        User u = me == null ? null : users.get(me);
        switch (call) {
            // ---- account ----
            case "send_sms": {
                String to = q.getOrDefault("phone", "");
                if (!to.matches("1\\d{10}") && !to.contains("@")) return verify("1", "请输入正确的手机号或邮箱");
                String code = String.format("%06d", random.nextInt(1000000));
                codes.put(to, code);
                System.out.println("[" + (to.contains("@") ? "mail" : "sms") + "] " + to + " <- " + code);
                return verify("0", "验证码已发送");
            }
            case "validate":
                return codeOk(q.get("phone_or_mail"), q.get("vcode"))
                        ? verify("0", "验证成功") : verify("1", "验证码错误");
            case "signup": {
                String phone = q.getOrDefault("username", "");
                if (find(phone) != null) return err(1, "该手机号已注册");
                if (!codeOk(phone, q.get("vcode"))) return err(2, "验证码错误");
                if (q.getOrDefault("pass", "").length() < 6) return err(3, "密码至少六位");
                codes.remove(phone);
                User n = new User();
                n.id = ++seq;
                n.login = phone;
                n.phone = phone;
                n.pass = q.get("pass");
                n.name = q.getOrDefault("display_name", phone);
                n.avatar = base + "/img/u" + n.id + ".png";
                users.put(n.login, n);
                return user(n, "注册成功");
            }
            case "login": {
                User n = find(q.getOrDefault("username", ""));
                if (n == null) return err(1, "用户不存在");
                if (!n.pass.equals(q.get("passwd"))) return err(2, "密码错误");
                String t = hex();
                sessions.put(t, n.login);
                ex.getResponseHeaders().add("Set-Cookie", COOKIE + "=" + t + "; Path=/");
                ex.getResponseHeaders().add("Set-Cookie", "PHPSESSID=" + hex() + "; Path=/");
                return user(n, "登录成功");
            }
            case "logout":
                sessions.remove(token);
                return err(0, "已退出登录");
            case "reset_pwd": {
                String to = q.getOrDefault("phone", "");
                User n = find(to);
                if (n == null) return verify("1", "用户不存在");
                if (!codeOk(to, q.get("vcode"))) return verify("2", "验证码错误");
                if (q.getOrDefault("pwd", "").length() < 6) return verify("3", "密码至少六位");
                codes.remove(to);
                n.pass = q.get("pwd");
                return verify("0", "密码已重置");
            }
            case "change_pwd":
                if (!u.pass.equals(q.get("old_pass"))) return err(2, "原密码错误");
                if (q.getOrDefault("pass", "").length() < 6) return err(1, "密码至少六位");
                u.pass = q.get("pass");
                return user(u, "密码修改成功");
            case "update_nickname":
                if (q.getOrDefault("nickname", "").isEmpty()) return err(1, "昵称不能为空");
                u.name = q.get("nickname");
                return user(u, "昵称修改成功");
            case "bind_phone":
            case "update_phone": {
                boolean update = call.equals("update_phone");
                String to = q.getOrDefault(update ? "new_phone" : "phone", "");
                if (update && !u.phone.equals(q.get("phone"))) return verify("1", "原手机号不正确");
                if (find(to) != null) return verify("2", "该手机号已被绑定");
                if (!codeOk(to, q.get("vcode"))) return verify("3", "验证码错误");
                codes.remove(to);
                u.phone = to;
                return verify("0", update ? "手机号已更换" : "手机号绑定成功");
            }
            case "bind_email":
            case "update_email": {
                boolean update = call.equals("update_email");
                String to = q.getOrDefault(update ? "new_email" : "email", "");
                String fail = update && !u.email.equals(q.get("email")) ? "原邮箱不正确"
                        : find(to) != null ? "该邮箱已被绑定" : !codeOk(to, q.get("vcode")) ? "验证码错误" : null;
                if (fail != null) return update ? err(1, fail) : verify("1", fail);
                codes.remove(to);
                u.email = to;
                return update ? user(u, "邮箱已更换") : verify("0", "邮箱绑定成功");
            }
            case "avatar": {
                if (file == null || file.length == 0) return err(1, "请选择图片");
                String f = "avatar-" + u.id + "-" + (++seq) + (file[0] == (byte) 0x89 ? ".png" : ".jpg");
                uploads.put(f, file);
                u.avatar = base + "/uploads/" + f;
                return user(u, "头像已更新");
            }

            // ---- posts ----
            case "get_posts":
                return posts(q, me);
            case "get_post": {
                if (!q.containsKey("p")) return envelope(q, me);
                Post p = posts.get(Integer.valueOf(q.get("p")));
                return p == null ? null : post(p, me);
            }
            case "get_views": {
                int pid = Integer.parseInt(q.get("pid"));
                return m("views", views.merge(pid, 1, Integer::sum));
            }
            case "post_vote": {
                Post p = posts.get(Integer.valueOf(q.getOrDefault("post_id", "0")));
                int f = Arrays.asList(FEELS).indexOf(q.get("type"));
                if (p == null || f < 0) return err(1, p == null ? "文章不存在" : "无效的表态");
                p.feel[f]++;
                if (me != null) votes.put(me + ":" + p.id, FEELS[f]);
                return err(0, "表态成功");
            }
            case "post_fav": {
                Post p = posts.get(Integer.valueOf(q.getOrDefault("id", "0")));
                if (p == null) return err(1, "文章不存在");
                List<Integer> l = favs(me);
                boolean on = !l.remove(Integer.valueOf(p.id));
                if (on) l.add(0, p.id);
                return m("action", on ? 1 : 0, "errcode", 0, "errmsg", on ? "关注成功" : "已取消关注");
            }
            case "get_user_favs": {
                List<Post> l = new ArrayList<>();
                for (int id : favs(me)) l.add(posts.get(id));
                int n = page(q, "paged"), pages = pages(l.size());
                return m("total", l.size(), "max_pages", pages, "has_more", n < pages ? 1 : 0,
                        "posts", json(slice(l, (n - 1) * PAGE, PAGE), me));
            }
            case "get_menu":
                return d.menu;
            case "get_open_ads": {
                List<Object> l = new ArrayList<>();
                for (Ad a : d.ads) l.add(m("thumb", img("ad" + a.id), "link", page(a), "title", a.title));
                return m("data", l);
            }
            case "get_featured_tags": {
                List<Object> groups = new ArrayList<>();
                for (Group g : d.tags) {
                    List<Object> l = new ArrayList<>();
                    for (Cat t : g.tags) l.add(m("id", t.id, "name", t.name, "thumb", img("tag" + t.id)));
                    groups.add(m("name", g.name, "tags", l));
                }
                return m("featured_tags", groups);
            }

            // ---- comments ----
            case "get_comments": {
                int pid = Integer.parseInt(q.get("post_id"));
                List<Object> l = new ArrayList<>();
                for (Cmt c : d.comments) if (c.post == pid) l.add(0, comment(c));
                return m("count", l.size(), "comments", l);
            }
            case "comment": {
                Post p = posts.get(Integer.valueOf(q.getOrDefault("post_id", "0")));
                int parent = Integer.parseInt(q.getOrDefault("parent", "0"));
                Cmt to = null;
                for (Cmt c : d.comments) if (c.id == parent) to = c;
                if (p == null) return err(1, "文章不存在");
                if (q.getOrDefault("content", "").trim().isEmpty()) return err(2, "评论不能为空");
                if (parent != 0 && to == null) return err(3, "回复的评论不存在");
                Cmt c = new Cmt();
                c.id = ++seq;
                c.post = p.id;
                c.parent = parent;
                c.by = me;
                c.content = q.get("content");
                c.date = System.currentTimeMillis() / 1000;
                d.comments.add(c);
                if (to != null && !to.by.equals(me)) {
                    Note n = new Note();
                    n.id = ++seq;
                    n.to = to.by;
                    n.content = u.name + " 回复了你在《" + p.title + "》的评论：" + c.content;
                    n.time = c.date;
                    d.notices.add(n);
                }
                return comment(c);
            }

            // ---- messages ----
            case "get_notices":
            case "get_unread_notice": {
                boolean all = call.equals("get_notices");
                List<Object> l = new ArrayList<>();
                for (Note n : d.notices) {
                    if (n.to.equals(me) && (all || n.read == 0)) {
                        l.add(0, m("id", "" + n.id, "content", n.content, "is_read", n.read, "time", n.time));
                    }
                }
                int n = all ? page(q, "paged") : 1;
                return m("errcode", 0, "errmsg", "", "hasmore", all && n < pages(l.size()),
                        "data", all ? slice(l, (n - 1) * PAGE, PAGE) : l);
            }
            case "notice_mark_read":
                for (Note n : d.notices) {
                    if (n.to.equals(me) && q.getOrDefault("id", "").equals("" + n.id)) {
                        n.read = 1;
                        return verify("0", "已读");
                    }
                }
                return verify("1", "通知不存在");
            case "get_pm": {
                boolean all = !"unread".equals(q.get("type"));
                List<Object> l = new ArrayList<>();
                for (Pm pm : d.pms) {
                    if (pm.to.equals(me) && (all || pm.read == 0)) {
                        User s = users.get(pm.from);
                        l.add(0, m("id", pm.id, "subject", pm.subject, "content", pm.content, "date", pm.date,
                                "reply_content", pm.reply, "sender", m("id", s.id, "login", s.login,
                                        "display_name", s.name, "email", s.email, "avatar", s.avatar)));
                    }
                }
                int n = all ? page(q, "paged") : 1;
                return m("errcode", 0, "total", l.size(), "data", all ? slice(l, (n - 1) * PAGE, PAGE) : l);
            }
            case "set_pm_status":
                for (Pm pm : d.pms) {
                    if (pm.to.equals(me) && q.getOrDefault("id", "").equals("" + pm.id)) {
                        pm.read = Integer.parseInt(q.getOrDefault("status", "1"));
                        return err(0, "已更新");
                    }
                }
                return err(1, "私信不存在");
            default:
                break;
        }
        // ---- files on this server: generated pictures, uploaded avatars, ad pages ----
        if (call.startsWith("img/") && call.endsWith(".png")) return png(call);
        if (call.startsWith("uploads/")) return uploads.get(call.substring("uploads/".length()));
        if (call.startsWith("page/")) {
            for (Ad a : d.ads) {
                if (call.equals("page/" + a.id + ".html")) {
                    return ("<html><head><meta charset=\"utf-8\"><title>" + a.title + "</title></head><body>"
                            + a.html + "</body></html>").getBytes(StandardCharsets.UTF_8);
                }
            }
        }
        return null;
    }

    // ---- post lists ----

    /** Posts matching cat, tag_id, author_name, feel and s, ordered by sort: newest, views, hot (comments), rand. */
    List<Post> find(Map<String, String> q) {
        String cat = q.getOrDefault("cat", ""), tag = q.getOrDefault("tag_id", ""),
                author = q.getOrDefault("author_name", ""), key = q.getOrDefault("s", "").toLowerCase();
        int feel = Arrays.asList(FEELS).indexOf(q.get("feel"));
        List<Post> l = new ArrayList<>();
        for (Post p : posts.values()) {
            User a = users.get(p.author);
            if (!cat.isEmpty() && !cat.equals("0") && !p.cats.contains(Integer.valueOf(cat))) continue;
            if (!tag.isEmpty() && !p.tags.contains(Integer.valueOf(tag))) continue;
            if (!author.isEmpty() && !author.equals(a.name) && !author.equals(a.login)) continue;
            if (feel >= 0 && p.feel[feel] == 0) continue;
            if (!(p.title + p.content).toLowerCase().contains(key)) continue;
            l.add(p);
        }
        switch (q.getOrDefault("sort", "")) {
            case "views":
                l.sort(Comparator.comparing((Post p) -> views.get(p.id)).reversed());
                break;
            case "hot":
                l.sort(Comparator.comparing((Post p) -> comments(p.id)).reversed());
                break;
            case "rand":
                Collections.shuffle(l, new Random(randSeed));
                break;
            default:
                break;
        }
        return l;
    }

    Object posts(Map<String, String> q, String me) {
        List<Post> l = find(q);
        boolean main = q.getOrDefault("cat", "0").equals("0") && !q.containsKey("tag_id")
                && !q.containsKey("author_name");
        List<Object> sliders = new ArrayList<>();
        if (main) {
            int i = 0;
            for (Slide s : d.sliders) {
                Post p = posts.get(s.post);
                Ad a = null;
                for (Ad x : d.ads) if (x.id == s.ad) a = x;
                sliders.add(m("post", p == null ? null : post(p, me), "title", p == null ? a.title : p.title,
                        "thumb", img("slide" + i++), "label", s.label, "link", p == null ? page(a) : "",
                        "ads_id", p == null ? a.id : p.id));
            }
        }
        if (q.containsKey("paged") || q.containsKey("s")) {
            int n = page(q, "paged"), pages = pages(l.size());
            Map<String, Object> r = m("has_more", n < pages ? 1 : 0, "max_num_pages", pages,
                    "posts", json(slice(l, (n - 1) * PAGE, PAGE), me));
            if (q.containsKey("s")) {
                r.put("current_page", n);
                r.put("total_pages", pages);
            } else {
                r.put("slider", sliders);
            }
            return r;
        }
        // Time cursors: first_time asks for newer posts, last_time for older ones (0: from the newest).
        long first = Long.parseLong(q.getOrDefault("first_time", "0"));
        long last = Long.parseLong(q.getOrDefault("last_time", "0"));
        List<Post> sel = new ArrayList<>();
        for (Post p : l) if ((first <= 0 || p.time > first) && (last <= 0 || p.time < last)) sel.add(p);
        List<Post> page = slice(sel, 0, PAGE);
        return m("has_more", sel.size() > PAGE ? 1 : 0,
                "first_time", page.isEmpty() ? first : page.get(0).time,
                "last_time", page.isEmpty() ? last : page.get(page.size() - 1).time,
                "slider", sliders, "posts", json(page, me));
    }

    /** OkAPIs.search (GET get_post.json without p): the posts matching s, in the manager module's Param envelope. */
    Object envelope(Map<String, String> q, String me) {
        List<Post> l = find(q);
        int n = page(q, "page"), size = Integer.parseInt(q.getOrDefault("pageSize", "" + PAGE));
        return m("status", 1, "statusCode", 200, "statusMsg", "成功", "total", l.size(), "page", n,
                "pageSize", size, "data", json(slice(l, (n - 1) * size, size), me));
    }

    Map<String, Object> post(Post p, String me) {
        User a = users.get(p.author);
        List<Object> cats = new ArrayList<>();
        for (Cat c : d.cats) if (p.cats.contains(c.id)) cats.add(m("id", c.id, "name", c.name));
        Map<String, Object> feel = new LinkedHashMap<>();
        int total = 0;
        for (int i = 0; i < FEELS.length; i++) {
            feel.put(FEELS[i], p.feel[i]);
            total += p.feel[i];
        }
        feel.put("total", total);
        feel.put("current_vote", votes.get(me + ":" + p.id));
        return m("id", p.id, "title", p.title, "content", p.content.replace("$BASE", base), "time", p.time,
                "author", a.name, "avatar", a.avatar, "thumb", img("post-" + p.id), "views", views.get(p.id),
                "cats", cats, "feel", feel, "comment_count", comments(p.id),
                "is_fav", me != null && favs(me).contains(p.id) ? 1 : 0);
    }

    List<Object> json(List<Post> l, String me) {
        List<Object> out = new ArrayList<>();
        for (Post p : l) out.add(post(p, me));
        return out;
    }

    Map<String, Object> comment(Cmt c) {
        User a = users.get(c.by);
        return m("comment_id", c.id, "post_id", c.post, "content", c.content, "approved", 1, "date", c.date,
                "parent", c.parent, "user", m("id", "" + a.id, "login", a.login, "email", a.email,
                        "display_name", a.name, "avatar", a.avatar));
    }

    int comments(int pid) {
        int n = 0;
        for (Cmt c : d.comments) if (c.post == pid) n++;
        return n;
    }

    // ---- helpers ----

    User find(String who) {
        for (User u : users.values()) {
            if (u.login.equals(who) || u.phone.equals(who) || u.email.equals(who)) return u;
        }
        return null;
    }

    boolean codeOk(String to, String code) {
        return code != null && code.equals(codes.get(to));
    }

    List<Integer> favs(String me) {
        return favs.computeIfAbsent(me, k -> new LinkedList<>());
    }

    String img(String name) {
        return base + "/img/" + name + ".png";
    }

    String page(Ad a) {
        return base + "/page/" + a.id + ".html";
    }

    String hex() {
        byte[] b = new byte[16];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    static Map<String, Object> user(User u, String msg) {
        return m("errcode", 0, "errmsg", msg, "data", m("id", "" + u.id, "login", u.login, "email", u.email,
                "display_name", u.name, "avatar", u.avatar, "binded", m("email", u.email, "phone", u.phone,
                        "qq", "0", "wechat", "0", "sina", "0")));
    }

    /** Verify's errcode is a string. */
    static Map<String, Object> verify(String code, String msg) {
        return m("errcode", code, "errmsg", msg);
    }

    static Map<String, Object> err(int code, String msg) {
        return m("errcode", code, "errmsg", msg);
    }

    static Map<String, Object> m(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static int page(Map<String, String> q, String key) {
        return Math.max(1, Integer.parseInt(q.getOrDefault(key, "1")));
    }

    static int pages(int n) {
        return (n + PAGE - 1) / PAGE;
    }

    static <T> List<T> slice(List<T> l, int from, int n) {
        return new ArrayList<>(l.subList(Math.min(from, l.size()), Math.min(from + n, l.size())));
    }

    static Map<String, String> form(String s) {
        Map<String, String> m = new HashMap<>();
        if (s == null || s.isEmpty()) return m;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            String k = i < 0 ? kv : kv.substring(0, i);
            m.put(URLDecoder.decode(k, StandardCharsets.UTF_8),
                    i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
        }
        return m;
    }

    /** The login token: the value of the cookie whose name contains wp_logged_in_ (UserAuthHandle.applyToken). */
    static String token(HttpExchange ex) {
        List<String> headers = ex.getRequestHeaders().get("Cookie");
        if (headers == null) return null;
        for (String h : headers) {
            for (String c : h.split(";")) {
                int i = c.indexOf('=');
                if (i > 0 && c.substring(0, i).contains("wp_logged_in_")) return c.substring(i + 1).trim();
            }
        }
        return null;
    }

    /** The bytes of one field of a multipart/form-data body. */
    static byte[] part(byte[] body, String type, String field) {
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).split(";")[0].replace("\"", "");
        for (String p : new String(body, StandardCharsets.ISO_8859_1).split(Pattern.quote(boundary))) {
            int h = p.indexOf("\r\n\r\n");
            if (h > 0 && p.substring(0, h).contains("name=\"" + field + "\"")) {
                String v = p.substring(h + 4);
                return (v.endsWith("\r\n") ? v.substring(0, v.length() - 2) : v).getBytes(StandardCharsets.ISO_8859_1);
            }
        }
        return null;
    }

    /** A small striped picture whose colour follows its name. */
    static byte[] png(String name) throws IOException {
        BufferedImage im = new BufferedImage(96, 56, BufferedImage.TYPE_INT_RGB);
        int c = name.hashCode() & 0x3f3f3f | 0x9f9f9f;
        for (int x = 0; x < 96; x++) {
            for (int y = 0; y < 56; y++) im.setRGB(x, y, (x + y) / 8 % 2 == 0 ? c : c - 0x181818);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(im, "png", out);
        return out.toByteArray();
    }
}
