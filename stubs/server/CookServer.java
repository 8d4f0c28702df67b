/*
 * Stand-in for the cooking app's backend, which cannot be had here. It speaks the same JSON protocol
 * (POST /cook/api/main/index, "method" selects the operation) over com.sun.net.httpserver, keeps all data
 * in memory, starts from what an administrator would have entered (the classpath resource seed.json and the
 * seed images in images/), and serves seed images at /images/<name> and uploaded photos at /uploads/<name>.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.*;
import java.util.function.Predicate;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CookServer {
    /** A request the server refuses; its message goes back as {"result":"ERROR","message":...}. */
    static class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        Fail(String message) { super(message); }
    }

    private final int wantedPort;
    private HttpServer http;
    private String host = "127.0.0.1";
    private JSONObject settings;
    private JSONArray ingredientCats, commonIngredients;
    private final Map<String, JSONObject> users = new LinkedHashMap<>(), cats = new LinkedHashMap<>(),
            videoCats = new LinkedHashMap<>(), subcats = new LinkedHashMap<>(), posts = new LinkedHashMap<>(),
            channels = new LinkedHashMap<>();
    private final Map<String, Set<String>> likes = new HashMap<>(), subscribers = new HashMap<>();
    private final Map<String, String> pushIds = new HashMap<>(), deviceUser = new HashMap<>();
    private final Map<String, byte[]> uploads = new HashMap<>();
    private final List<JSONObject> chat = new ArrayList<>();
    private int uploadSeq, commentSeq;

    public CookServer(int port) {
        wantedPort = port;
        try {
            JSONObject seed = new JSONObject(new String(resource("seed.json"), StandardCharsets.UTF_8));
            settings = seed.getJSONObject("settings");
            ingredientCats = seed.getJSONArray("ingredient_categories");
            commonIngredients = seed.getJSONArray("common_ingredients");
            index(seed, "users", "user_id", users);
            index(seed, "categories", "cat_id", cats);
            index(seed, "video_categories", "cat_id", videoCats);
            index(seed, "subcategories", "subcat_id", subcats);
            index(seed, "channels", "channel_id", channels);
            index(seed, "posts", "post_id", posts);
            for (JSONObject p : posts.values())
                for (JSONObject c : objects(p.getJSONArray("comments")))
                    commentSeq = Math.max(commentSeq, c.getInt("comment_id"));
        } catch (Exception e) {
            throw new IllegalStateException("cannot load seed.json", e);
        }
    }

    public static void main(String[] args) {
        CookServer s = new CookServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        s.start();
        System.out.println("CookServer on http://127.0.0.1:" + s.getPort());
    }

    public void start() {
        try {
            http = HttpServer.create(new InetSocketAddress("127.0.0.1", wantedPort), 0);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        http.createContext("/", this::handle);
        http.start();
    }

    public void stop() {
        if (http != null) http.stop(0);
        http = null;
    }

    public int getPort() {
        return http == null ? wantedPort : http.getAddress().getPort();
    }

    // ---- accessors for in-process tests ----
    public synchronized String pushIdOf(String deviceKey) { return pushIds.get(deviceKey); }
    public synchronized String userOnDevice(String deviceKey) { return deviceUser.get(deviceKey); }
    public synchronized Set<String> likedBy(String deviceKey) { return new HashSet<>(likes.getOrDefault(deviceKey, Set.of())); }
    public synchronized JSONObject post(String postId) { return posts.get(postId); }
    public synchronized List<JSONObject> chatMessages() { return new ArrayList<>(chat); }
    public synchronized List<JSONObject> channels() { return new ArrayList<>(channels.values()); }
    /** What an administrator would change in the app settings (e.g. facebook_draw_status). */
    public synchronized void setSetting(String key, String value) throws JSONException { settings.put(key, value); }

    // ---- HTTP ----
    private synchronized void handle(HttpExchange ex) throws IOException {
        try {
            String h = ex.getRequestHeaders().getFirst("Host");
            host = h != null ? h : "127.0.0.1:" + getPort();
            String path = ex.getRequestURI().getPath();
            if (path.equals("/cook/api/main/index")) {
                JSONObject reply;
                try {
                    reply = call(new JSONObject(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
                } catch (Exception e) {
                    reply = new JSONObject().put("result", "ERROR").put("message", String.valueOf(e.getMessage()));
                }
                send(ex, 200, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
                return;
            }
            byte[] body = null;
            String name = path.substring(path.indexOf('/', 1) + 1);
            if (name.matches("[\\w.-]+") && !name.contains("..")) {
                if (path.startsWith("/images/")) body = resource("images/" + name);
                else if (path.startsWith("/uploads/")) body = uploads.get(name);
            }
            if (body == null) send(ex, 404, "text/plain", "not found".getBytes());
            else send(ex, 200, isPng(body) ? "image/png" : "image/jpeg", body);
        } catch (Exception e) {
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(body); }
    }

    private JSONObject call(JSONObject r) throws Exception {
        String m = r.optString("method");
        return switch (m) {
            case "get_all_categories" -> getAllCategories(r);
            case "get_user_data" -> getUserData(r);
            case "get_user_posts" -> ok().put("data", new JSONObject().put("user_posts", userPosts(r)));
            case "get_post_detail" -> ok().put("data", postView(find(posts, need(r, "post_id"), "post"), r.optString("device_key")));
            case "get_subcategories_from_category_id" -> ok().put("data", new JSONObject().put("subcat_data", subcatsOf(id(category(need(r, "cat_id"))))));
            case "get_category_posts" -> getCategoryPosts(r);
            case "search_posts_from_ingredient_ids" -> searchByIngredients(r);
            case "get_my_liked_posts" -> {
                Set<String> liked = likes.getOrDefault(need(r, "device_key"), Set.of());
                yield ok().put("data", postList(postsWhere(r, true, p -> liked.contains(id(p))), r));
            }
            case "get_all_ingredients" -> getAllIngredients(r);
            case "get_common_ingredients" -> ok().put("data", filtered(objects(commonIngredients), r));
            case "get_cooking_video_categories" -> ok().put("data", filtered(videoCats.values(), r, "cat_img"));
            case "get_all_channels" -> ok().put("data", new JSONObject().put("channel_list",
                    channelList(page(langOnly(channels.values(), r), r, 1), r.optString("user_id"))));
            case "create_channel" -> createChannel(r);
            case "update_channel" -> updateChannel(r);
            case "add_post_to_channel" -> addPostToChannel(r);
            case "create_post" -> createPost(r);
            case "update_post" -> updatePost(r);
            case "comment_post" -> commentPost(r);
            case "get_user_info" -> ok().put("data", new JSONObject().put("user_info", userView(user(need(r, "user_id")))));
            case "update_chatting_notification_setting" -> {
                JSONObject u = user(need(r, "user_id"));
                String status = need(r, "status");
                if (!status.equals("1") && !status.equals("0")) throw new Fail("status must be \"1\" or \"0\"");
                u.put("chatting_notification_is_approved", status);
                yield ok();
            }
            case "send_chatting_message" -> {
                JSONObject u = user(need(r, "user_id"));
                chat.add(new JSONObject().put("user_id", id(u)).put("user_name", u.optString("user_name"))
                        .put("message", need(r, "message")).put("time", System.currentTimeMillis()));
                yield ok();
            }
            case "get_draw_setting" -> ok().put("app_setting", new JSONObject()
                    .put("facebook_draw_link", settings.getString("facebook_draw_link"))
                    .put("facebook_draw_status", settings.getString("facebook_draw_status")));
            case "logout" -> {
                user(need(r, "user_id"));
                deviceUser.remove(need(r, "device_key"));
                yield ok();
            }
            case "register_device" -> {
                pushIds.put(need(r, "device_key"), need(r, "push_id"));
                yield ok();
            }
            case "sync_liked_posts" -> syncLikedPosts(r);
            case "login" -> login(r);
            case "upload_photo" -> uploadPhoto(r);
            case "get_channel_detail" -> getChannelDetail(r);
            case "subscribe_channel", "unsubscribe_channel" -> {
                String cid = id(find(channels, need(r, "channel_id"), "channel")), uid = id(user(need(r, "user_id")));
                Set<String> s = subscribers.computeIfAbsent(cid, k -> new HashSet<>());
                if (m.startsWith("sub")) s.add(uid); else s.remove(uid);
                yield ok().put("data", new JSONObject().put("is_subscribed", s.contains(uid) ? "1" : "0"));
            }
            default -> throw new Fail("Unknown method: " + m);
        };
    }

    // ---- methods ----
    private JSONObject getAllCategories(JSONObject r) throws JSONException {
        String lang = r.optString("language");
        JSONArray data = new JSONArray();
        for (JSONObject c : cats.values()) {
            if (!langOk(c, lang)) continue;
            JSONObject v = images(c, "cat_img");
            if (v.optString("language").isEmpty()) v.put("language", lang.isEmpty() ? "1" : lang); // trending row: every language
            data.put(v);
        }
        return ok().put("data", data).put("setting", new JSONObject(settings.toString()))
                .put("app_version", settings.getString("app_version"));
    }

    private JSONObject getUserData(JSONObject r) throws JSONException {
        String uid = id(user(need(r, "user_id")));
        List<JSONObject> own = new ArrayList<>(), subscribed = new ArrayList<>();
        for (JSONObject c : langOnly(channels.values(), r)) {
            if (uid.equals(c.optString("user_id"))) own.add(c);
            if (subscribers.getOrDefault(id(c), Set.of()).contains(uid)) subscribed.add(c);
        }
        return ok().put("data", new JSONObject().put("user_posts", userPosts(r))
                .put("user_channels", channelList(own, uid)).put("subscribed_channels", channelList(subscribed, uid)));
    }

    private JSONArray userPosts(JSONObject r) throws JSONException {
        String uid = id(user(need(r, "user_id")));
        return postList(postsWhere(r, false, p -> uid.equals(p.optString("user_id"))), r);
    }

    private JSONObject getCategoryPosts(JSONObject r) throws JSONException {
        String cat = need(r, "cat_id");
        String sub = r.optString("subcat_id");
        String key = r.optString("search_key").toLowerCase(Locale.ROOT);
        Predicate<JSONObject> match = p -> p.optString("post_title").toLowerCase(Locale.ROOT).contains(key);
        List<JSONObject> list;
        if (cat.equals("0")) {
            list = postsWhere(r, true, match.and(p -> !p.optString("is_video").equals("1")));
            list.sort(Comparator.comparingInt(this::likeCnt).reversed());
        } else {
            category(cat);
            list = postsWhere(r, true, match.and(p -> cat.equals(p.optString("post_category"))
                    && (sub.isEmpty() || sub.equals(p.optString("post_subcategory")))));
        }
        return ok().put("data", new JSONObject().put("post_data", postList(page(list, r, 0), r))
                .put("subcat_data", subcatsOf(cat)));
    }

    private JSONObject searchByIngredients(JSONObject r) throws JSONException {
        List<String> want = strings(r.optJSONArray("ingredients"));
        if (want.isEmpty()) throw new Fail("Missing ingredients");
        for (String i : want) if (!ingredientIds().contains(i)) throw new Fail("Unknown ingredient " + i);
        List<JSONObject> list = postsWhere(r, true, p -> strings(p.optJSONArray("ingredient_ids")).containsAll(want));
        return ok().put("data", postList(page(list, r, 0), r));
    }

    private JSONObject getAllIngredients(JSONObject r) throws JSONException {
        JSONArray data = new JSONArray();
        for (JSONObject c : objects(ingredientCats)) {
            if (!langOk(c, r.optString("language"))) continue;
            JSONArray items = new JSONArray();
            for (JSONObject i : objects(c.getJSONArray("ingredients"))) items.put(images(i, "post_img"));
            data.put(new JSONObject(c.toString()).put("ingredients", items));
        }
        return ok().put("data", data);
    }

    private JSONObject createChannel(JSONObject r) throws JSONException {
        JSONObject u = user(need(r, "user_id"));
        JSONObject c = new JSONObject().put("channel_id", nextId(channels)).put("user_id", id(u))
                .put("channel_title", need(r, "channel_title")).put("channel_desc", need(r, "channel_desc"))
                .put("channel_img", r.optString("channel_img").isEmpty() ? "" : uploadUrl(r.getString("channel_img")))
                .put("language", or(r.optString("language"), "1"));
        channels.put(id(c), c);
        return ok().put("data", channelView(c, id(u)));
    }

    private JSONObject updateChannel(JSONObject r) throws JSONException {
        JSONObject c = ownedChannel(r);
        String img = r.optString("channel_img");
        if (!img.isEmpty()) c.put("channel_img", uploadUrl(img));
        for (String k : new String[] {"channel_title", "channel_desc", "language"})
            if (!r.optString(k).isEmpty()) c.put(k, r.getString(k));
        return ok().put("data", channelView(c, r.optString("user_id")));
    }

    private JSONObject addPostToChannel(JSONObject r) throws JSONException {
        JSONObject c = ownedChannel(r);
        List<String> ids = strings(r.optJSONArray("post_ids"));
        if (ids.isEmpty()) throw new Fail("Missing post_ids");
        for (String pid : ids) find(posts, pid, "post");
        for (String pid : ids) posts.get(pid).put("channel_id", id(c));
        return ok();
    }

    private JSONObject createPost(JSONObject r) throws JSONException {
        JSONObject u = user(need(r, "user_id"));
        need(r, "post_title");
        need(r, "post_category");
        JSONObject p = new JSONObject().put("post_id", nextId(posts)).put("user_id", id(u)).put("post_status", "No")
                .put("post_img", "").put("post_additional_images", new JSONArray()).put("post_desc", "")
                .put("post_subcategory", "").put("language", or(r.optString("language"), "1")).put("is_video", "0")
                .put("video_id", "").put("channel_id", "").put("base_likes", 0).put("post_owner_type", "user")
                .put("ingredients", new JSONArray()).put("ingredient_ids", new JSONArray()).put("comments", new JSONArray());
        applyPostFields(p, r);
        posts.put(id(p), p);
        return ok().put("message", "Recipe submitted for review").put("data", postView(p, ""));
    }

    private JSONObject updatePost(JSONObject r) throws JSONException {
        JSONObject old = find(posts, need(r, "post_id"), "post");
        if (!r.optString("user_id").isEmpty() && !r.getString("user_id").equals(old.optString("user_id")))
            throw new Fail("Not your recipe");
        JSONObject p = new JSONObject(old.toString());
        applyPostFields(p, r); // validates everything before the stored post is replaced
        if (r.optString("post_status").equals("No") || !r.optString("post_img").isEmpty()
                || !p.optString("post_title").equals(old.optString("post_title")))
            p.put("post_status", "No"); // changed title or photo needs a new review
        posts.put(id(p), p);
        return ok().put("data", postView(p, ""));
    }

    private void applyPostFields(JSONObject p, JSONObject r) throws JSONException {
        for (String k : new String[] {"post_title", "post_desc", "language", "video_id"})
            if (r.has(k)) p.put(k, r.getString(k));
        if (!r.optString("post_category").isEmpty()) p.put("post_category", id(category(r.getString("post_category"))));
        if (r.has("post_subcategory"))
            p.put("post_subcategory", r.optString("post_subcategory").isEmpty() ? ""
                    : id(find(subcats, r.getString("post_subcategory"), "subcategory")));
        if (r.has("channel_id"))
            p.put("channel_id", r.optString("channel_id").isEmpty() ? "" : id(find(channels, r.getString("channel_id"), "channel")));
        if (!r.optString("post_img").isEmpty()) p.put("post_img", uploadUrl(r.getString("post_img")));
        if (r.has("is_video")) p.put("is_video", r.getString("is_video").equals("1") ? "1" : "0");
        if (r.has("ingredients")) p.put("ingredients", new JSONArray(strings(r.optJSONArray("ingredients"))));
        if (r.has("ingredient_ids")) {
            List<String> ids = strings(r.optJSONArray("ingredient_ids"));
            for (String i : ids) if (!ingredientIds().contains(i)) throw new Fail("Unknown ingredient " + i);
            p.put("ingredient_ids", new JSONArray(ids));
        }
    }

    private JSONObject commentPost(JSONObject r) throws JSONException {
        JSONObject u = user(need(r, "user_id")), p = find(posts, need(r, "post_id"), "post");
        String type = need(r, "comment_type"), content = need(r, "comment_content");
        if (!type.equals("text") && !type.equals("photo")) throw new Fail("comment_type must be text or photo");
        if (type.equals("photo")) content = uploadUrl(content);
        JSONObject c = new JSONObject().put("comment_id", String.valueOf(++commentSeq)).put("user_id", id(u))
                .put("comment_type", type).put("comment_content", content)
                .put("comment_is_approved", or(r.optString("comment_is_approved"), "1"));
        p.getJSONArray("comments").put(c);
        return ok().put("data", commentView(c));
    }

    private JSONObject syncLikedPosts(JSONObject r) throws JSONException {
        String device = need(r, "device_key");
        if (!r.optString("user_id").isEmpty()) user(r.getString("user_id"));
        JSONArray ids = r.optJSONArray("post_ids");
        if (ids == null) throw new Fail("Missing post_ids");
        for (String pid : strings(ids)) find(posts, pid, "post");
        likes.put(device, new HashSet<>(strings(ids)));
        return ok();
    }

    private JSONObject login(JSONObject r) throws JSONException {
        String email = need(r, "email");
        JSONObject u = null;
        for (JSONObject x : users.values()) if (x.optString("user_email").equalsIgnoreCase(email)) u = x;
        if (u == null) {
            String abc = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789", code = "";
            Random rnd = new SecureRandom();
            while (code.length() < 6) code += abc.charAt(rnd.nextInt(abc.length()));
            u = new JSONObject().put("user_id", nextId(users)).put("user_email", email)
                    .put("user_name", or(r.optString("name"), email.replaceAll("@.*", "")))
                    .put("user_image", r.optString("user_image")).put("draw_code", code)
                    .put("chatting_notification_is_approved", "1");
            users.put(id(u), u);
        }
        if (!r.optString("device_key").isEmpty()) deviceUser.put(r.getString("device_key"), id(u));
        return ok().put("data", userView(u));
    }

    private JSONObject uploadPhoto(JSONObject r) throws JSONException {
        String b64 = need(r, "file_data");
        byte[] bytes;
        try {
            bytes = Base64.getMimeDecoder().decode(b64.substring(b64.indexOf(',') + 1)); // tolerates a data: prefix
        } catch (IllegalArgumentException e) {
            throw new Fail("file_data is not base64");
        }
        if (bytes.length == 0) throw new Fail("Empty file");
        String name = "up_" + (++uploadSeq) + (isPng(bytes) ? ".png" : ".jpg");
        uploads.put(name, bytes);
        return ok().put("file_name", name).put("file_upload_path", uploadUrl(name));
    }

    private JSONObject getChannelDetail(JSONObject r) throws JSONException {
        JSONObject c = find(channels, need(r, "channel_id"), "channel");
        String uid = r.optString("user_id");
        boolean owner = uid.equals(c.optString("user_id"));
        List<JSONObject> list = postsWhere(r, !owner, p -> id(c).equals(p.optString("channel_id")));
        return ok().put("data", channelView(c, uid).put("posts", postList(list, r)));
    }

    // ---- views (reply shapes; image names become absolute URLs) ----
    private JSONObject postView(JSONObject p, String device) throws JSONException {
        JSONObject v = images(p, "post_img");
        v.remove("comments");
        v.remove("base_likes");
        JSONArray more = new JSONArray();
        for (String s : strings(p.optJSONArray("post_additional_images"))) more.put(url(s));
        JSONObject author = users.get(p.optString("user_id"));
        v.put("post_additional_images", more).put("like_cnt", String.valueOf(likeCnt(p)))
                .put("is_liked", likes.getOrDefault(device, Set.of()).contains(id(p)) ? "1" : "0")
                .put("share_url", "http://" + host + "/recipe/" + id(p))
                .put("user_name", author == null ? "" : author.optString("user_name"))
                .put("post_owner_type", or(p.optString("post_owner_type"), "user"));
        JSONArray text = new JSONArray(), photo = new JSONArray();
        List<JSONObject> all = objects(p.getJSONArray("comments"));
        Collections.reverse(all); // newest first
        for (JSONObject c : all) (c.optString("comment_type").equals("photo") ? photo : text).put(commentView(c));
        v.put("comments", new JSONObject().put("text_comments", text).put("photo_comments", photo));
        if (author != null) v.put("author", userView(author));
        return v;
    }

    private JSONArray postList(List<JSONObject> list, JSONObject r) throws JSONException {
        JSONArray a = new JSONArray();
        for (JSONObject p : list) a.put(postView(p, r.optString("device_key")));
        return a;
    }

    private JSONObject commentView(JSONObject c) throws JSONException {
        JSONObject u = users.get(c.optString("user_id"));
        return new JSONObject(c.toString()).put("user_name", u == null ? "" : u.optString("user_name"))
                .put("user_image", u == null ? "" : url(u.optString("user_image")));
    }

    private JSONObject userView(JSONObject u) throws JSONException {
        return images(u, "user_image");
    }

    private JSONObject channelView(JSONObject c, String uid) throws JSONException {
        JSONObject owner = users.get(c.optString("user_id"));
        Set<String> subs = subscribers.getOrDefault(id(c), Set.of());
        return images(c, "channel_img").put("user_name", owner == null ? "" : owner.optString("user_name"))
                .put("is_subscribed", subs.contains(uid) ? "1" : "0")
                .put("is_owner", uid.equals(c.optString("user_id")) ? "1" : "0")
                .put("subscriber_cnt", String.valueOf(subs.size()));
    }

    private JSONArray channelList(List<JSONObject> list, String uid) throws JSONException {
        JSONArray a = new JSONArray();
        for (JSONObject c : list) a.put(channelView(c, uid));
        return a;
    }

    private JSONArray subcatsOf(String catId) {
        JSONArray a = new JSONArray();
        for (JSONObject s : subcats.values()) if (catId.equals(s.optString("category_id"))) a.put(s);
        return a;
    }

    /** Copy of o with the given keys turned from seed image names into absolute URLs. */
    private JSONObject images(JSONObject o, String... keys) throws JSONException {
        JSONObject v = new JSONObject(o.toString());
        for (String k : keys) v.put(k, url(o.optString(k)));
        return v;
    }

    private JSONArray filtered(Collection<JSONObject> items, JSONObject r, String... imageKeys) throws JSONException {
        JSONArray a = new JSONArray();
        for (JSONObject o : langOnly(items, r)) a.put(images(o, imageKeys));
        return a;
    }

    // ---- helpers ----
    private List<JSONObject> postsWhere(JSONObject r, boolean approvedOnly, Predicate<JSONObject> f) {
        String video = r.optString("is_video");
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject p : langOnly(posts.values(), r))
            if ((!approvedOnly || p.optString("post_status").equals("Yes"))
                    && (video.isEmpty() || video.equals(p.optString("is_video"))) && f.test(p)) out.add(p);
        Collections.reverse(out); // newest first
        return out;
    }

    private static List<JSONObject> langOnly(Collection<JSONObject> items, JSONObject r) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject o : items) if (langOk(o, r.optString("language"))) out.add(o);
        return out;
    }

    /** An item matches when no language is asked for or it has none (shown in every language). */
    private static boolean langOk(JSONObject o, String lang) {
        return lang.isEmpty() || o.optString("language").isEmpty() || o.optString("language").equals(lang);
    }

    /** page_num counts from firstPage; cnt_per_page (int or String) absent or 0 means everything. */
    private static <T> List<T> page(List<T> list, JSONObject r, int firstPage) {
        int n = r.optInt("cnt_per_page", 0);
        if (n <= 0) return list;
        int from = Math.max(0, r.optInt("page_num", firstPage) - firstPage) * n;
        return list.subList(Math.min(from, list.size()), Math.min(from + n, list.size()));
    }

    private int likeCnt(JSONObject p) {
        int n = p.optInt("base_likes");
        for (Set<String> s : likes.values()) if (s.contains(id(p))) n++;
        return n;
    }

    private Set<String> ingredientIds() throws JSONException {
        Set<String> ids = new HashSet<>();
        for (JSONObject c : objects(ingredientCats))
            for (JSONObject i : objects(c.getJSONArray("ingredients"))) ids.add(i.getString("post_id"));
        return ids;
    }

    private JSONObject category(String catId) {
        JSONObject c = cats.containsKey(catId) ? cats.get(catId) : videoCats.get(catId);
        if (c == null) throw new Fail("Unknown category " + catId);
        return c;
    }

    private JSONObject ownedChannel(JSONObject r) {
        JSONObject c = find(channels, need(r, "channel_id"), "channel");
        if (!r.optString("user_id").isEmpty() && !r.optString("user_id").equals(c.optString("user_id")))
            throw new Fail("Not your channel");
        return c;
    }

    private JSONObject user(String userId) { return find(users, userId, "user"); }

    private static JSONObject find(Map<String, JSONObject> m, String key, String what) {
        JSONObject o = m.get(key);
        if (o == null) throw new Fail("Unknown " + what + " " + key);
        return o;
    }

    private static String need(JSONObject r, String key) {
        String v = r.optString(key);
        if (v.isEmpty()) throw new Fail("Missing " + key);
        return v;
    }

    private String url(String name) {
        return name.isEmpty() || name.startsWith("http") ? name : "http://" + host + "/images/" + name;
    }

    private String uploadUrl(String name) {
        if (name.startsWith("http")) return name;
        if (!uploads.containsKey(name)) throw new Fail("Unknown upload " + name);
        return "http://" + host + "/uploads/" + name;
    }

    /** Id of a stored post, channel, user or category (keys tried in this order). */
    private static String id(JSONObject o) {
        for (String k : new String[] {"post_id", "channel_id", "user_id", "cat_id", "subcat_id"})
            if (o.has(k)) return o.optString(k);
        throw new IllegalArgumentException("no id");
    }

    private static String nextId(Map<String, JSONObject> m) {
        int max = 0;
        for (String k : m.keySet()) max = Math.max(max, Integer.parseInt(k));
        return String.valueOf(max + 1);
    }

    private static String or(String v, String fallback) { return v.isEmpty() ? fallback : v; }

    private static JSONObject ok() throws JSONException { return new JSONObject().put("result", "OK"); }

    private static boolean isPng(byte[] b) { return b.length > 3 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G'; }

    private static List<String> strings(JSONArray a) {
        List<String> out = new ArrayList<>();
        for (int i = 0; a != null && i < a.length(); i++) out.add(a.optString(i));
        return out;
    }

    private static List<JSONObject> objects(JSONArray a) throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        for (int i = 0; i < a.length(); i++) out.add(a.getJSONObject(i));
        return out;
    }

    private static void index(JSONObject seed, String key, String idKey, Map<String, JSONObject> into) throws JSONException {
        for (JSONObject o : objects(seed.getJSONArray(key))) into.put(o.getString(idKey), o);
    }

    private static byte[] resource(String name) throws IOException {
        try (InputStream in = CookServer.class.getResourceAsStream(name)) {
            return in == null ? null : in.readAllBytes();
        }
    }
}
