package com.tortavex.wuliao.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Pattern;

/**
 * The in-memory state of the stand-in server (accounts, tokens, third-party links, items, comments,
 * likes), seeded from stub-server-data.json on the class path. Answers are Gson trees whose keys are
 * those of the app's models; image paths are made absolute with the server's URL.
 */
final class Store {

    static final int POSER = 1, DISUO = 2, APP = 3, WAN = 4;

    /** Result URL of the third-party web pages. */
    static final String RESULT_URL = "wuliao://thirdoauth/result?";

    private static final String[] KINDS = { "wan", "poser", "disuo", "app" };
    private static final int[] TYPES = { WAN, POSER, DISUO, APP };
    private static final long[] FIRST_IDS = { 1001, 2001, 3001, 4001 };
    private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");

    /** An error answer: HTTP 450 with "code:message", or another status with short text. */
    static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;

        final int status;
        final String body;

        private Fail(int status, String body) {
            super(body);
            this.status = status;
            this.body = body;
        }

        static Fail app(int code, String message) {
            StringBuilder b = new StringBuilder().append(code).append(':');
            for (char c : message.toCharArray()) {
                if (c < 128) {
                    b.append(c);
                } else {
                    b.append(String.format("\\u%04x", (int) c));
                }
            }
            return new Fail(450, b.toString());
        }

        static Fail http(int status, String text) {
            return new Fail(status, text);
        }
    }

    static final class User {
        long id;
        String email;
        String password;
        String nick;
        int gender;
        int verified;
        String portrait;
        long lastUpdate;
    }

    static final class Item {
        final int type;
        final long id;
        final long timeLine;
        final JsonObject fields;
        final long userId;
        final int diggBase;
        final int favoriteBase;
        final Set<Long> diggers = new HashSet<Long>();
        final Set<Long> favoriters = new HashSet<Long>();
        final List<Comment> comments = new ArrayList<Comment>();
        int shares;

        Item(int type, long id, long timeLine, JsonObject fields, long userId, int digg, int favorite) {
            this.type = type;
            this.id = id;
            this.timeLine = timeLine;
            this.fields = fields;
            this.userId = userId;
            this.diggBase = digg;
            this.favoriteBase = favorite;
        }

        int digg() {
            return diggBase + diggers.size();
        }

        int favorite() {
            return favoriteBase + favoriters.size();
        }
    }

    static final class Comment {
        long cid;
        String body;
        long postDate;
        long userId;
        int digg;
    }

    private final Images mImages;
    private final SecureRandom mRandom = new SecureRandom();
    private String mBase = "";
    private final JsonObject mLatest;
    private final String mDefaultPortrait;
    private final Map<Long, User> mUsers = new LinkedHashMap<Long, User>();
    /** token_secret to user id. */
    private final Map<String, Long> mTokens = new HashMap<String, Long>();
    /** Login tokens handed out by the sign-in page, for login_third_oauth: {user id, app type}. */
    private final Map<String, long[]> mThirdLogins = new HashMap<String, long[]>();
    /** The fixed provider identity of each app type. */
    private final Map<Integer, JsonObject> mIdentities = new HashMap<Integer, JsonObject>();
    /** App type to the user whose account its identity is linked to. */
    private final Map<Integer, Long> mLinks = new HashMap<Integer, Long>();
    /** App type to the provider token string of its link ("oauth_token=...&oauth_token_secret=..."). */
    private final Map<Integer, String> mProviderTokens = new HashMap<Integer, String>();
    /** OAuth token id to {oauth token, app type}, for signup and login with a third-party identity. */
    private final Map<Integer, String[]> mGrants = new HashMap<Integer, String[]>();
    private final Map<Integer, List<Item>> mItems = new HashMap<Integer, List<Item>>();
    private final List<JsonElement> mDevices = new ArrayList<JsonElement>();
    private long mNextUserId;
    private long mNextCid;
    private int mNextGrant = 1;

    Store(Images images) {
        mImages = images;
        JsonObject data;
        try (InputStream in = Store.class.getResourceAsStream("/stub-server-data.json")) {
            data = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (Exception e) {
            throw new IllegalStateException("stub-server-data.json is missing or broken", e);
        }
        mLatest = data.getAsJsonObject("latest_version");

        for (Map.Entry<String, JsonElement> e : data.getAsJsonObject("third_party").entrySet()) {
            JsonObject identity = e.getValue().getAsJsonObject();
            mIdentities.put(Integer.valueOf(e.getKey()), identity);
            mImages.register(str(identity, "avatar"));
        }
        mDefaultPortrait = str(data, "default_portrait");
        mImages.register(mDefaultPortrait);
        long userTime = data.get("users_last_update_time").getAsLong();
        for (JsonElement e : data.getAsJsonArray("users")) {
            JsonObject o = e.getAsJsonObject();
            User u = new User();
            u.id = o.get("user_id").getAsLong();
            u.email = str(o, "email").toLowerCase();
            u.password = str(o, "password");
            u.nick = str(o, "nick_name");
            u.gender = o.get("gender").getAsInt();
            u.verified = o.get("verified").getAsInt();
            u.portrait = str(o, "portrait");
            u.lastUpdate = userTime;
            mImages.register(u.portrait);
            mUsers.put(u.id, u);
            mNextUserId = Math.max(mNextUserId, u.id + 1);
            for (JsonElement type : o.getAsJsonArray("third_oauth")) {
                link(type.getAsInt(), u.id);
            }
        }

        List<User> authors = new ArrayList<User>(mUsers.values());
        JsonObject timeline = data.getAsJsonObject("timeline");
        long newest = timeline.get("newest").getAsLong();
        long step = timeline.get("step").getAsLong();
        for (int k = 0; k < KINDS.length; k++) {
            List<Item> items = new ArrayList<Item>();
            JsonArray array = data.getAsJsonArray(KINDS[k]);
            for (int i = 0; i < array.size(); i++) {
                JsonObject fields = array.get(i).getAsJsonObject().deepCopy();
                int digg = fields.remove("digg").getAsInt();
                int favorite = fields.remove("favorite").getAsInt();
                for (Map.Entry<String, JsonElement> f : fields.entrySet()) {
                    if (f.getValue().isJsonArray()) {
                        for (JsonElement v : f.getValue().getAsJsonArray()) {
                            registerImage(v);
                        }
                    } else {
                        registerImage(f.getValue());
                    }
                }
                items.add(new Item(TYPES[k], FIRST_IDS[k] + i, newest - i * step - k * 60000L, fields,
                        authors.get(i % authors.size()).id, digg, favorite));
            }
            mItems.put(TYPES[k], items);
        }

        JsonArray texts = data.getAsJsonArray("comment_texts");
        int t = 0;
        for (JsonElement e : data.getAsJsonArray("comments")) {
            JsonObject o = e.getAsJsonObject();
            Item item = item(typeOf(str(o, "type")), o.get("id").getAsLong());
            int n = o.get("n").getAsInt();
            for (int j = 0; j < n; j++) {
                Comment c = new Comment();
                c.cid = ++mNextCid;
                c.body = texts.get(t++ % texts.size()).getAsString();
                c.postDate = item.timeLine + (j + 1) * 420000L;
                c.userId = authors.get((j + 1) % authors.size()).id;
                c.digg = j % 4;
                item.comments.add(c);
            }
        }
    }

    /** Sets the server URL that image paths are made absolute with. */
    synchronized void setBase(String url) {
        mBase = url;
    }

    // ---- device

    synchronized void addDevice(JsonElement deviceInfo) {
        mDevices.add(deviceInfo);
    }

    /** UpgradeInfo when the version code is below the latest, else null. */
    synchronized JsonObject upgrade(int versionCode) {
        if (versionCode >= mLatest.get("code").getAsInt()) {
            return null;
        }
        JsonObject o = new JsonObject();
        o.addProperty("name", str(mLatest, "name"));
        o.addProperty("code", mLatest.get("code").getAsInt());
        o.addProperty("url", abs(str(mLatest, "url")));
        o.addProperty("upgrade", str(mLatest, "upgrade"));
        return o;
    }

    // ---- accounts

    /** The user of a token_secret; a missing or unknown one is a 4100 error. */
    synchronized User user(String tokenSecret) {
        Long id = tokenSecret == null ? null : mTokens.get(tokenSecret);
        if (id == null) {
            throw Fail.app(4100, "请先登录");
        }
        return mUsers.get(id);
    }

    synchronized JsonObject signup(String nick, String password, String email, int gender, String portrait,
            Integer appType, Integer oauthTokenId, String oauthToken) {
        checkNick(nick);
        if (email == null || !EMAIL.matcher(email).matches()) {
            throw Fail.app(40104, "邮箱格式不正确");
        }
        if (findByEmail(email) != null) {
            throw Fail.app(401041, "该邮箱已被注册");
        }
        if (password == null || password.length() < 6) {
            throw Fail.app(40105, "密码至少需要6位");
        }
        Integer linkType = checkGrant(appType, oauthTokenId, oauthToken, 0);
        User u = new User();
        u.id = mNextUserId++;
        u.email = email.toLowerCase();
        u.password = password;
        u.nick = nick;
        u.gender = gender;
        u.portrait = portrait != null && !portrait.isEmpty() ? portrait : mDefaultPortrait;
        u.lastUpdate = System.currentTimeMillis();
        mUsers.put(u.id, u);
        if (linkType != null) {
            link(linkType, u.id);
        }
        return accountToken(u);
    }

    synchronized JsonObject login(String name, String password, Integer appType, Integer oauthTokenId,
            String oauthToken) {
        User u = name == null ? null : findByEmail(name);
        if (u == null) {
            throw Fail.app(40204, "账号不存在");
        }
        if (!u.password.equals(password)) {
            throw Fail.app(40205, "密码错误");
        }
        Integer linkType = checkGrant(appType, oauthTokenId, oauthToken, u.id);
        if (linkType != null) {
            link(linkType, u.id);
        }
        return accountToken(u);
    }

    synchronized JsonObject thirdLogin(int appType, long uid, String token) {
        long[] login = mThirdLogins.get(token);
        Long linked = mLinks.get(appType);
        if (login == null || login[0] != uid || login[1] != appType || linked == null || linked != uid) {
            throw Fail.app(40206, "第三方登录已失效,请重新登录");
        }
        return accountToken(mUsers.get(uid));
    }

    synchronized void logout(String tokenSecret) {
        user(tokenSecret);
        mTokens.remove(tokenSecret);
    }

    /** Checks the old password, drops every token of the user and answers a new one. */
    synchronized JsonObject pwdUpdate(User u, String oldPwd, String newPwd) {
        if (!u.password.equals(oldPwd)) {
            throw Fail.app(40205, "原密码错误");
        }
        if (newPwd == null || newPwd.length() < 6) {
            throw Fail.app(40105, "新密码至少需要6位");
        }
        u.password = newPwd;
        mTokens.values().removeIf(id -> id == u.id);
        return tokenJson(u.id, newToken(u.id));
    }

    synchronized JsonObject profileUpdate(User u, String nick, Integer gender, byte[] pic) {
        if (nick != null) {
            checkNick(nick);
        }
        String portrait = null;
        if (pic != null) {
            portrait = mImages.addUpload(pic);
            if (portrait == null) {
                throw Fail.http(400, "pic is not a PNG or JPEG image");
            }
        }
        if (nick != null) {
            u.nick = nick;
        }
        if (gender != null) {
            u.gender = gender;
        }
        if (portrait != null) {
            u.portrait = portrait;
        }
        u.lastUpdate = System.currentTimeMillis();
        return accountJson(u);
    }

    synchronized JsonObject userInfo(long id) {
        User u = mUsers.get(id);
        if (u == null) {
            throw Fail.http(404, "No such user: " + id);
        }
        return userJson(u);
    }

    synchronized JsonObject account(User u) {
        return accountJson(u);
    }

    /** OAuthTokenInfo[] of the user's links; key is the app type. */
    synchronized JsonArray oauthProfile(User u) {
        JsonArray array = new JsonArray();
        for (int type : binds(u.id)) {
            JsonObject o = new JsonObject();
            o.addProperty("token", mProviderTokens.get(type));
            o.addProperty("key", String.valueOf(type));
            array.add(o);
        }
        return array;
    }

    /** Links the provider identity of an app type to the user (oauth/create and oauth/update). */
    synchronized JsonArray oauthCreate(User u, int appType) {
        Long linked = mLinks.get(appType);
        if (!mIdentities.containsKey(appType)) {
            throw Fail.http(400, "Bad parameter: app_type");
        }
        if (linked != null && linked != u.id) {
            throw Fail.app(40107, "该第三方账号已被其他用户绑定");
        }
        link(appType, u.id);
        return oauthProfile(u);
    }

    synchronized JsonArray removeBind(User u, int appType) {
        Long linked = mLinks.get(appType);
        if (linked != null && linked == u.id) {
            mLinks.remove(appType);
            mProviderTokens.remove(appType);
        }
        JsonArray array = new JsonArray();
        for (int type : binds(u.id)) {
            array.add(type);
        }
        return array;
    }

    /**
     * The result URL of the third-party web page. With signup, the provider has signed in the fixed
     * identity of the app type; without, t is the token_secret of the user to bind.
     */
    synchronized String authorize(boolean signup, int appType, String t) {
        JsonObject identity = mIdentities.get(appType);
        if (signup) {
            if (identity == null) {
                return RESULT_URL + "c=0&signup=1";
            }
            String profile = "&n=" + encode(str(identity, "nick"))
                    + "&p=" + encode(encode(abs(str(identity, "avatar"))))
                    + "&g=" + identity.get("gender").getAsInt();
            Long linked = mLinks.get(appType);
            if (linked != null) {
                String login = randomHex();
                mThirdLogins.put(login, new long[] { linked, appType });
                return RESULT_URL + "c=1&signup=1&uid=" + linked + "&t=" + login + "&tid=0" + profile;
            }
            int grant = mNextGrant++;
            String token = randomHex();
            mGrants.put(grant, new String[] { token, String.valueOf(appType) });
            return RESULT_URL + "c=1&signup=1&uid=0&t=" + token + "&tid=" + grant + profile;
        }
        Long uid = t == null ? null : mTokens.get(t);
        if (uid == null) {
            return RESULT_URL + "c=-2";
        }
        if (identity == null) {
            return RESULT_URL + "c=0";
        }
        Long linked = mLinks.get(appType);
        if (linked != null && !linked.equals(uid)) {
            return RESULT_URL + "c=-4";
        }
        link(appType, uid);
        StringBuilder bind = new StringBuilder();
        for (int type : binds(uid)) {
            bind.append(bind.length() > 0 ? "," : "").append(type);
        }
        return RESULT_URL + "c=1&bind=" + bind;
    }

    // ---- content

    /** New: the newest items with time_line > endId; More: those with time_line < maxId. */
    synchronized JsonArray timeline(int type, boolean more, long endId, long maxId, int count) {
        JsonArray array = new JsonArray();
        for (Item it : mItems.get(type)) {
            if (array.size() >= count) {
                break;
            }
            if (more ? it.timeLine < maxId : it.timeLine > endId) {
                array.add(itemJson(it));
            }
        }
        return array;
    }

    /** By digg, newest first among equals, page by page. */
    synchronized JsonArray hot(int type, int page, int count) {
        List<Item> items = new ArrayList<Item>(mItems.get(type));
        items.sort(Comparator.comparingInt(Item::digg).reversed()
                .thenComparing(Comparator.comparingLong((Item it) -> it.timeLine).reversed()));
        JsonArray array = new JsonArray();
        for (int i = Math.max(0, (page - 1) * count); i < items.size() && array.size() < count; i++) {
            array.add(itemJson(items.get(i)));
        }
        return array;
    }

    synchronized JsonObject show(int type, long id) {
        return itemJson(item(type, id));
    }

    /** BaseInfo: the counters and author of an item. */
    synchronized JsonObject baseInfo(int type, long id) {
        Item it = item(type, id);
        JsonObject o = new JsonObject();
        o.addProperty("id", it.id);
        addCounters(o, it);
        o.add("user", userJson(mUsers.get(it.userId)));
        return o;
    }

    /** CommentsJsonDTO: oldest first, cid > endId, at most count. */
    synchronized JsonObject comments(int type, long id, long endId, int count) {
        Item it = item(type, id);
        JsonArray array = new JsonArray();
        for (Comment c : it.comments) {
            if (c.cid > endId && array.size() < count) {
                JsonObject o = new JsonObject();
                o.addProperty("id", c.cid);
                o.addProperty("body", c.body);
                o.addProperty("cid", c.cid);
                o.addProperty("post_date", c.postDate);
                o.addProperty("bury", 0);
                o.addProperty("digg", c.digg);
                o.add("user", userJson(mUsers.get(c.userId)));
                o.addProperty("reply_num", 0);
                o.addProperty("reply_id", 0);
                array.add(o);
            }
        }
        JsonObject paging = new JsonObject();
        paging.addProperty("page", 1);
        paging.addProperty("count", count);
        paging.addProperty("endId", endId);
        paging.addProperty("maxId", 0);
        JsonObject o = new JsonObject();
        o.addProperty("total", it.comments.size());
        o.add("paging", paging);
        o.add("comments", array);
        return o;
    }

    synchronized JsonObject commentCreate(int type, long id, String body, User u) {
        Item it = item(type, id);
        if (body == null || body.trim().isEmpty()) {
            throw Fail.http(400, "Missing parameter: comment");
        }
        Comment c = new Comment();
        c.cid = ++mNextCid;
        c.body = body;
        c.postDate = System.currentTimeMillis();
        c.userId = u.id;
        it.comments.add(c);
        return count(it.comments.size(), it.id);
    }

    /** Like (digg) once per user: the new total, or 0 when already done. */
    synchronized JsonObject like(int type, long id, User u) {
        Item it = item(type, id);
        return count(it.diggers.add(u.id) ? it.digg() : 0, it.id);
    }

    /** Favorite once per user: the new total, or 0 when already done. */
    synchronized JsonObject favorite(int type, long id, User u) {
        Item it = item(type, id);
        return count(it.favoriters.add(u.id) ? it.favorite() : 0, it.id);
    }

    /** Shares an item to a bound third-party type: the item's share count. */
    synchronized JsonObject share(int type, long id, int appType, User u) {
        Item it = item(type, id);
        Long linked = mLinks.get(appType);
        if (linked == null || linked != u.id) {
            throw Fail.app(40301, "请先绑定该第三方账号");
        }
        it.shares++;
        return count(it.shares, it.id);
    }

    // ---- helpers

    private Item item(int type, long id) {
        for (Item it : mItems.get(type)) {
            if (it.id == id) {
                return it;
            }
        }
        throw Fail.http(404, "No such item: " + id);
    }

    private static int typeOf(String kind) {
        for (int k = 0; k < KINDS.length; k++) {
            if (KINDS[k].equals(kind)) {
                return TYPES[k];
            }
        }
        throw new IllegalStateException("Unknown kind in stub-server-data.json: " + kind);
    }

    private void checkNick(String nick) {
        int n = nick == null ? 0 : nick.codePointCount(0, nick.length());
        if (n < 3 || n > 15) {
            throw Fail.app(40103, "昵称需要3到15个字");
        }
    }

    /** Checks the third-party token sent with signup or login; answers its app type, or null when none was sent. */
    private Integer checkGrant(Integer appType, Integer oauthTokenId, String oauthToken, long userId) {
        if (oauthTokenId == null || oauthTokenId <= 0 || oauthToken == null) {
            return null;
        }
        String[] grant = mGrants.get(oauthTokenId);
        if (grant == null || !grant[0].equals(oauthToken) || appType == null
                || !grant[1].equals(String.valueOf(appType))) {
            throw Fail.app(40106, "第三方授权已失效,请重新授权");
        }
        Long linked = mLinks.get(appType);
        if (linked != null && linked != userId) {
            throw Fail.app(40107, "该第三方账号已被其他用户绑定");
        }
        return appType;
    }

    private User findByEmail(String email) {
        for (User u : mUsers.values()) {
            if (u.email.equalsIgnoreCase(email)) {
                return u;
            }
        }
        return null;
    }

    private void link(int appType, long userId) {
        mLinks.put(appType, userId);
        mProviderTokens.put(appType, "oauth_token=" + randomHex() + "&oauth_token_secret=" + randomHex());
    }

    private List<Integer> binds(long userId) {
        List<Integer> types = new ArrayList<Integer>();
        for (Map.Entry<Integer, Long> e : new TreeMap<Integer, Long>(mLinks).entrySet()) {
            if (e.getValue() == userId) {
                types.add(e.getKey());
            }
        }
        return types;
    }

    private String newToken(long userId) {
        String secret = randomHex();
        mTokens.put(secret, userId);
        return secret;
    }

    private String randomHex() {
        byte[] bytes = new byte[16];
        mRandom.nextBytes(bytes);
        StringBuilder b = new StringBuilder();
        for (byte x : bytes) {
            b.append(String.format("%02x", x & 0xff));
        }
        return b.toString();
    }

    private JsonObject accountToken(User u) {
        JsonObject o = new JsonObject();
        o.add("account", accountJson(u));
        o.add("token", tokenJson(u.id, newToken(u.id)));
        return o;
    }

    private static JsonObject tokenJson(long userId, String secret) {
        JsonObject o = new JsonObject();
        o.addProperty("user_id", userId);
        o.addProperty("token_secret", secret);
        return o;
    }

    private JsonObject userJson(User u) {
        JsonObject o = new JsonObject();
        o.addProperty("user_id", u.id);
        o.addProperty("nick_name", u.nick);
        o.addProperty("portrait", abs(u.portrait));
        o.addProperty("verified", u.verified);
        o.addProperty("last_update_time", u.lastUpdate);
        o.addProperty("gender", u.gender);
        return o;
    }

    private JsonObject accountJson(User u) {
        JsonObject o = userJson(u);
        o.addProperty("email", u.email);
        JsonArray binds = new JsonArray();
        for (int type : binds(u.id)) {
            binds.add(type);
        }
        o.add("third_oauth", binds);
        return o;
    }

    private static JsonObject count(long count, long id) {
        JsonObject o = new JsonObject();
        o.addProperty("count", count);
        o.addProperty("id", id);
        return o;
    }

    private void addCounters(JsonObject o, Item it) {
        o.addProperty("digg", it.digg());
        o.addProperty("bury", 0);
        o.addProperty("comment", it.comments.size());
        o.addProperty("favorite", it.favorite());
    }

    private JsonObject itemJson(Item it) {
        JsonObject o = new JsonObject();
        o.addProperty("id", it.id);
        for (Map.Entry<String, JsonElement> f : it.fields.entrySet()) {
            JsonElement v = f.getValue();
            if (v.isJsonArray()) {
                JsonArray array = new JsonArray();
                for (JsonElement x : v.getAsJsonArray()) {
                    array.add(absElement(x));
                }
                v = array;
            } else {
                v = absElement(v);
            }
            o.add(f.getKey(), v);
        }
        if (it.type == WAN) {
            o.addProperty("user_id", it.userId);
            if (!o.has("thumbnail") && o.has("images")) {
                o.add("thumbnail", o.getAsJsonArray("images").get(0));
            }
        }
        o.addProperty("time_line", it.timeLine);
        o.addProperty("post_date", it.timeLine);
        addCounters(o, it);
        o.add("user", userJson(mUsers.get(it.userId)));
        return o;
    }

    private JsonElement absElement(JsonElement v) {
        if (v.isJsonPrimitive() && v.getAsJsonPrimitive().isString() && v.getAsString().startsWith("/")) {
            return new JsonPrimitive(abs(v.getAsString()));
        }
        return v;
    }

    private void registerImage(JsonElement v) {
        if (v.isJsonPrimitive() && v.getAsJsonPrimitive().isString()) {
            mImages.register(v.getAsString());
        }
    }

    private String abs(String url) {
        return url != null && url.startsWith("/") ? mBase + url : url;
    }

    private static String str(JsonObject o, String key) {
        JsonElement v = o.get(key);
        return v == null || v.isJsonNull() ? null : v.getAsString();
    }

    private static String encode(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8).replace("+", "%20");
    }
}
