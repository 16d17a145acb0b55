/*
 * Part of the stand-in for the app's API server (stubs/server): the endpoints, by the paths that
 * APIAgent, the ApiRequest classes and JsonUtil's multiapi builders send (leading "/" and ".json"
 * dropped), each answering from the Store in the JSON shape that the JsonUtil parser of that call
 * reads.
 */
package com.taldenix.android.server;

import com.taldenix.android.server.ApiServer.ApiError;
import com.taldenix.android.server.ApiServer.Call;
import com.taldenix.android.server.ApiServer.Handler;
import com.taldenix.android.server.ApiServer.Upload;
import com.taldenix.android.server.Store.Comment;
import com.taldenix.android.server.Store.FaceTag;
import com.taldenix.android.server.Store.Notification;
import com.taldenix.android.server.Store.Photo;
import com.taldenix.android.server.Store.Post;
import com.taldenix.android.server.Store.User;
import com.taldenix.android.server.Store.Venue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.imageio.ImageIO;

final class Api {

    private final Store store;
    private final String base;
    private final Map<String, Handler> handlers = new HashMap<String, Handler>();

    Api(Store store, String base) {
        this.store = store;
        this.base = base;
        accounts();
        users();
        venues();
        posts();
        photos();
        misc();
        more();
        more2();
        more3();
        more4();
        more5();
        venueEdits();
        postDetail();
        weiboSignIn();
        webPages();
    }

    Handler handler(String path) {
        return handlers.get(path);
    }

    private void on(String path, Handler handler) {
        handlers.put(path, handler);
    }

    // =====================================================================
    // rendering: the fields each JsonUtil parser reads

    String imageUrl(String photoId) {
        return base + "/photos/" + photoId + ".jpg";
    }

    Map<String, Object> photoJson(String id) {
        Photo p = store.photos.get(id);
        if (p == null) {
            return null;
        }
        return Json.obj("id", p.id, "url", imageUrl(p.id), "color", p.color, "size",
                Json.list(List.of(p.width, p.height)), "post_id",
                p.postId == null ? null : String.valueOf(p.postId));
    }

    /** A user as toUser and toUserApiverV4 read it, as seen by viewer. */
    Map<String, Object> userJson(User u, int viewer) {
        String avatar = u.avatar == null ? "" : imageUrl(u.avatar);
        List<Object> badges = new ArrayList<Object>();
        for (String id : u.badges) {
            badges.add(badgeJson(store.seedItem("badges", id), true));
        }
        Map<String, Object> m = Json.obj(
                "id", String.valueOf(u.id),
                "name", u.name,
                "nick", u.nick,
                "sex", u.sex,
                "city", u.city == null ? "" : u.city,
                "bio", u.bio,
                "avatar", avatar,
                "avatar_small", avatar,
                "avatar_thumb", avatar,
                "points", store.points(u.id),
                "friends_num", store.friendsOf(u.id).size(),
                "checkin_num", store.countPosts(u.id, "checkin"),
                "checkin_places", store.venuesVisited(u.id).size(),
                "tips_num", store.countPosts(u.id, "tip"),
                "favorite_tips_num", favouriteTips(u.id),
                "mayor_num", store.mayorships(u.id),
                "badges", badges,
                "badges_num", badges.size(),
                "created_on", Store.time(u.createdOn),
                "birthday", u.birthday,
                "relationship", u.relationship,
                "website", u.website,
                "type", u.type,
                "is_page", u.type == 1,
                "target", "taldenix");
        if (viewer != 0 && viewer != u.id) {
            m.put("is_friend", store.areFriends(viewer, u.id));
            m.put("is_followed", store.follows(viewer, u.id));
            m.put("is_subscribed", store.follows(viewer, u.id));
            m.put("i_invited", store.friendRequests.contains(viewer + ":" + u.id));
            m.put("he_invited", store.friendRequests.contains(u.id + ":" + viewer));
        }
        if (viewer == u.id) {
            m.put("email", u.email);
            m.put("mobile", u.mobile);
            Map<String, Object> extra = new LinkedHashMap<String, Object>(u.extra);
            extra.put("email", Json.obj("address", u.email, "is_actived", u.emailActive ? 1 : 0));
            m.put("extra_info", extra);
            int filled = 0;
            String[] fields = {u.nick, u.bio, u.avatar, u.birthday, u.city, u.email};
            for (String f : fields) {
                if (f != null && !f.isEmpty()) {
                    filled++;
                }
            }
            m.put("completeness", filled / (double) fields.length);
        }
        return m;
    }

    Map<String, Object> badgeJson(Map<String, Object> b, boolean got) {
        return Json.obj("id", String.valueOf(b.get("id")), "name", b.get("name"),
                "description", b.get("description"), "message", b.get("message"),
                "category", b.get("category"), "type", 0, "is_got", got,
                "points", b.get("points"), "img", base + "/badges/" + b.get("id") + ".png");
    }

    private int favouriteTips(int userId) {
        int n = 0;
        for (Post p : store.posts.values()) {
            if (!p.deleted && "tip".equals(p.type) && p.favourites.contains(userId)) {
                n++;
            }
        }
        return n;
    }

    List<Object> categoriesJson(Venue v) {
        List<Object> list = new ArrayList<Object>();
        for (int i = 0; i < v.categories.size(); i++) {
            Map<String, Object> c = store.category(v.categories.get(i));
            if (c != null) {
                list.add(Json.obj("id", String.valueOf(c.get("id")), "name", c.get("name"),
                        "icon", base + "/" + c.get("icon"), "is_primary", i == 0 ? 1 : 0));
            }
        }
        return list;
    }

    private int checkinUsers(Venue v) {
        java.util.Set<Integer> set = new java.util.HashSet<Integer>();
        for (Post p : store.checkinsAt(v.guid)) {
            set.add(p.userId);
        }
        return set.size();
    }

    private Post lastCheckin(Venue v, int userId, Post except) {
        Post last = null;
        for (Post p : store.checkinsAt(v.guid)) {
            if (p.userId == userId && p != except) {
                last = p;
            }
        }
        return last;
    }

    /** A venue as toVenue (locations/show) and toVenueForSearch read it. */
    Map<String, Object> venueJson(Venue v, int viewer, Double lat, Double lon) {
        int mine = 0;
        int now = 0;
        int week = 0;
        long t = System.currentTimeMillis();
        for (Post p : store.checkinsAt(v.guid)) {
            if (p.userId == viewer) {
                mine++;
            }
            if (t - p.createdOn < 3 * 3600 * 1000L) {
                now++;
            }
            if (t - p.createdOn < 7 * 24 * 3600 * 1000L) {
                week++;
            }
        }
        int tips = 0;
        for (Post p : store.posts.values()) {
            if (!p.deleted && "tip".equals(p.type) && v.guid.equals(p.guid)) {
                tips++;
            }
        }
        Post last = viewer == 0 ? null : lastCheckin(v, viewer, null);
        Map<String, Object> m = Json.obj(
                "id", v.guid,
                "guid", v.guid,
                "name", v.name,
                "addr", v.addr,
                "tel", v.tel,
                "geo", Json.obj("lat", String.valueOf(v.lat), "lon", String.valueOf(v.lon),
                        "is_prc", true),
                "lat", String.valueOf(v.lat),
                "lon", String.valueOf(v.lon),
                "long", String.valueOf(v.lon),
                "city", v.city,
                "wifi", v.wifi,
                "is_nfc_location", v.nfc != null,
                "text_coupons", textCoupons(v),
                "loyalty_text", loyaltyCardAt(v) == null ? null : loyaltyCardAt(v).get("text"),
                "categories", categoriesJson(v),
                "tips_num", tips,
                "num_checkins", store.checkinsAt(v.guid).size(),
                "checkin_num", store.checkinsAt(v.guid).size(),
                "num_checkin_users", checkinUsers(v),
                "checkin_users_num", checkinUsers(v),
                "num_my_checkins", mine,
                "user_checkin_num", mine,
                "num_checkins_now", now,
                "num_checkins_week", week,
                "user_checkin_status", last == null ? 0 : 1,
                "user_last_checkin_time", last == null ? null : Store.time(last.createdOn),
                "hascoupon", !dealsAt(v).isEmpty(),
                "has_event", hasEvent(v));
        if (v.mayor != null) {
            User mayor = store.users.get(v.mayor);
            String avatar = mayor.avatar == null ? "" : imageUrl(mayor.avatar);
            m.put("mayor", Json.obj("id", String.valueOf(mayor.id), "name", mayor.name, "nick",
                    mayor.nick, "avatar", avatar, "avatar_small", avatar, "avatar_thumb", avatar));
            m.put("mayor_id", String.valueOf(mayor.id));
        }
        if (lat != null && lon != null) {
            m.put("dist", String.valueOf(Math.round(Store.distance(lat, lon, v.lat, v.lon))));
        }
        return m;
    }

    @SuppressWarnings("unchecked")
    List<Map<String, Object>> dealsAt(Venue v) {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (Object o : store.seedList("deals")) {
            Map<String, Object> d = (Map<String, Object>) o;
            if (((List<Object>) d.get("venues")).contains(v.guid)) {
                list.add(d);
            }
        }
        return list;
    }

    private List<Object> textCoupons(Venue v) {
        List<Object> coupons = new ArrayList<Object>();
        for (Map<String, Object> d : dealsAt(v)) {
            coupons.add(d.get("title"));
        }
        return coupons;
    }

    @SuppressWarnings("unchecked")
    Map<String, Object> loyaltyCardAt(Venue v) {
        for (Object o : store.seedList("loyalty_cards")) {
            if (v.guid.equals(((Map<String, Object>) o).get("venue"))) {
                return (Map<String, Object>) o;
            }
        }
        return null;
    }

    /** The user's last check-in at a card's venue while the staff may still check its code, or null. */
    private Post loyaltyPending(Map<String, Object> card, int userId) {
        Post last = lastCheckin(store.venues.get((String) card.get("venue")), userId, null);
        return Boolean.TRUE.equals(card.get("needs_verify")) && last != null && System.currentTimeMillis()
                - last.createdOn < ((Number) card.get("verify_minutes")).longValue() * 60000 ? last : null;
    }

    /**
     * A loyalty card as toLoyaltyCard reads it for this user: a stamp for each check-in at its
     * venue (not the one whose code the staff may still check), a reward for each full card, less
     * the rewards used.
     */
    Map<String, Object> loyaltyCardJson(Map<String, Object> card, int userId) {
        int total = ((Number) card.get("total_points")).intValue();
        Post pending = loyaltyPending(card, userId);
        int stamps = 0;
        for (Post p : store.checkinsAt((String) card.get("venue"))) {
            stamps += p.userId == userId && p != pending ? 1 : 0;
        }
        return Json.obj("id", card.get("id"), "name", card.get("name"), "description",
                card.get("description"), "description2", (total - stamps % total)
                        + " more check-ins to the next reward", "points", stamps % total,
                "total_points", total, "needs_verify", card.get("needs_verify"), "type", 0,
                "coupon_num", stamps / total - store.couponUses.getOrDefault(userId + ":" + card.get("id"), 0));
    }

    /** A coupon badge as toBadge reads it: got after enough check-ins at its venues, with its coupons less those used. */
    @SuppressWarnings("unchecked")
    Map<String, Object> couponBadgeJson(Map<String, Object> b, int viewer) {
        int here = 0;
        for (Object g : (List<Object>) b.get("venues")) {
            for (Post p : store.checkinsAt(String.valueOf(g))) {
                here += p.userId == viewer ? 1 : 0;
            }
        }
        boolean got = viewer != 0 && here >= ((Number) b.get("checkins")).intValue();
        Map<String, Object> m = badgeJson(b, got);
        m.put("coupon_type", b.get("coupon_type"));
        m.put("coupon_num", got ? ((Number) b.get("coupons")).intValue()
                - store.couponUses.getOrDefault(viewer + ":" + b.get("id"), 0) : 0);
        return m;
    }

    @SuppressWarnings("unchecked")
    List<Object> couponBadgesAt(Venue v, int viewer) {
        List<Object> list = new ArrayList<Object>();
        for (Object o : store.seedList("coupon_badges")) {
            if (((List<Object>) ((Map<String, Object>) o).get("venues")).contains(v.guid)) {
                list.add(couponBadgeJson((Map<String, Object>) o, viewer));
            }
        }
        return list;
    }

    boolean hasOffers(Venue v) {
        return !dealsAt(v).isEmpty() || !couponBadgesAt(v, 0).isEmpty() || loyaltyCardAt(v) != null;
    }

    Map<String, Object> locationBrief(Venue v) {
        return Json.obj("id", v.guid, "guid", v.guid, "name", v.name, "addr", v.addr, "tel",
                v.tel, "city", v.city, "lat", String.valueOf(v.lat), "lon", String.valueOf(v.lon),
                "long", String.valueOf(v.lon), "mayor_id", v.mayor == null ? null
                        : String.valueOf(v.mayor), "categories", categoriesJson(v));
    }

    Map<String, Object> withUserJson(Map<String, Object> w, int viewer) {
        if ("taldenix".equals(w.get("target"))) {
            User u = store.user(String.valueOf(w.get("id")));
            if (u != null) {
                return userJson(u, viewer);
            }
        }
        return Json.obj("id", w.get("id"), "target", w.get("target"));
    }

    Map<String, Object> commentJson(Comment c) {
        User u = store.users.get(c.userId);
        String avatar = u.avatar == null ? "" : imageUrl(u.avatar);
        return Json.obj("id", String.valueOf(c.id),
                "u_id", String.valueOf(u.id), "u_name", u.name, "u_nick", u.nick,
                "u_avatar", avatar, "u_avatar_small", avatar, "u_avatar_thumb", avatar,
                "p_id", c.id, "p_parent_post_id", c.postId, "p_body", c.body,
                "p_created_on", Store.time(c.createdOn), "p_client_type", "android",
                "body", c.body, "created_on", Store.time(c.createdOn),
                "user", Json.obj("id", String.valueOf(u.id), "nick", u.nick, "name", u.name,
                        "avatar", avatar));
    }

    List<Comment> commentsOf(int postId) {
        List<Comment> list = new ArrayList<Comment>();
        for (Comment c : store.comments.values()) {
            if (c.postId == postId) {
                list.add(c);
            }
        }
        return list;
    }

    List<Object> tagsJson(String photoId, int viewer) {
        List<Object> list = new ArrayList<Object>();
        if (photoId == null) {
            return list;
        }
        Photo photo = store.photos.get(photoId);
        for (FaceTag t : store.faceTags.values()) {
            if (!t.photo.equals(photoId) || "refused".equals(t.state)) {
                continue;
            }
            boolean tagged = "taldenix".equals(t.target) && String.valueOf(viewer).equals(t.sourceId);
            if ("pending".equals(t.state) && viewer != t.taggedBy && !tagged) {
                continue;
            }
            Map<String, Object> user;
            if ("taldenix".equals(t.target)) {
                User u = store.user(t.sourceId);
                user = Json.obj("target", "taldenix", "id", t.sourceId, "nick", u == null ? ""
                        : u.nick, "avatar", u == null || u.avatar == null ? "" : imageUrl(u.avatar));
            } else {
                user = Json.obj("target", t.target, "source_id", t.sourceId, "source_name",
                        t.sourceName == null ? t.sourceId : t.sourceName);
            }
            list.add(Json.obj("id", String.valueOf(t.id),
                    "removable", viewer == t.taggedBy || tagged || (photo != null && photo.owner == viewer),
                    "p1", Json.obj("x", t.x1, "y", t.y1), "p2", Json.obj("x", t.x2, "y", t.y2),
                    "user", user, "state", t.state));
        }
        return list;
    }

    /** A post as toEvent reads it (feed, statuses/show with apiver 2). */
    Map<String, Object> eventJson(Post p, int viewer, boolean showComments) {
        User u = store.users.get(p.userId);
        Map<String, Object> m = Json.obj(
                "id", String.valueOf(p.id),
                "type", p.type,
                "user", userJson(u, viewer),
                "body", p.body,
                "is_post", true,
                "num_likes", p.likes.size(),
                "is_like", p.likes.containsKey(viewer),
                "like_type", p.likes.containsKey(viewer) ? p.likes.get(viewer) : 0,
                "num_comments", commentsOf(p.id).size(),
                "has_comment", !commentsOf(p.id).isEmpty(),
                "is_favorite", p.favourites.contains(viewer),
                "privacy", p.privacy,
                "created_on", Store.time(p.createdOn),
                "client_type", p.clientType,
                "post_id", String.valueOf(p.id),
                "user_id", String.valueOf(p.userId),
                "comment_count", commentsOf(p.id).size(),
                "favorites", p.favourites.size(),
                "num_favorites", p.favourites.size(),
                "is_visited", p.visited ? 1 : 0);
        if (p.guid != null) {
            m.put("location", locationBrief(store.venues.get(p.guid)));
            m.put("guid", p.guid);
        }
        if (p.photo != null) {
            Map<String, Object> photo = photoJson(p.photo);
            photo.remove("post_id");
            m.put("photo", photo);
            m.put("tagged_users", tagsUsers(p.photo, viewer));
        }
        if (!p.with.isEmpty()) {
            List<Object> with = new ArrayList<Object>();
            for (Map<String, Object> w : p.with) {
                with.add(withUserJson(w, viewer));
            }
            m.put("with_users", with);
        }
        if (p.activityIcon != null) {
            Map<String, Object> icon = store.seedItem("activity_icons", p.activityIcon);
            if (icon != null) {
                m.put("activity_icon", Json.obj("id", p.activityIcon, "text", icon.get("text")));
            }
        }
        if (showComments) {
            List<Object> comments = new ArrayList<Object>();
            for (Comment c : commentsOf(p.id)) {
                comments.add(commentJson(c));
            }
            m.put("comments", comments);
        }
        return m;
    }

    private List<Object> tagsUsers(String photoId, int viewer) {
        List<Object> list = new ArrayList<Object>();
        for (Object o : tagsJson(photoId, viewer)) {
            @SuppressWarnings("unchecked")
            Map<String, Object> user = (Map<String, Object>) ((Map<String, Object>) o).get("user");
            list.add(user);
        }
        return list;
    }

    /** has_more, num_items and the page of items, as parseCommonList and the list parsers read. */
    static Map<String, Object> page(List<?> all, Call c, int defaultCount) {
        int page = Math.max(1, c.getInt("page", 1));
        int count = c.getInt("count", c.getInt("limit", defaultCount));
        if (count <= 0) {
            // 0 asks for all
            count = Math.max(1, all.size());
        }
        int from = Math.min(all.size(), (page - 1) * count);
        int to = Math.min(all.size(), from + count);
        return Json.obj("has_more", to < all.size(), "num_items", all.size(), "total", all.size(),
                "items", Json.list(all.subList(from, to)));
    }

    // =====================================================================
    // accounts

    private void accounts() {
        on("account/create", c -> {
            String name = c.need("name");
            String password = c.need("password");
            String email = c.get("email");
            if (store.findAccount(name) != null || (email != null && store.findAccount(email) != null)) {
                throw new ApiError(400, "this name or email is taken");
            }
            if (email != null && !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
                throw new ApiError(400, "not an email address");
            }
            User u = new User();
            u.id = store.nextId();
            u.name = name;
            u.nick = name;
            u.password = password;
            u.email = email;
            u.city = c.get("city");
            if (u.city == null) {
                u.city = nearestCity(c.getDouble("lat"), c.getDouble("lon"));
            }
            u.createdOn = System.currentTimeMillis();
            store.users.put(u.id, u);
            Map<String, Object> m = userJson(u, u.id);
            m.put("is_new", true);
            return m;
        });
        on("account/login", c -> {
            User u = c.me();
            return Json.obj("id", String.valueOf(u.id), "session_id",
                    UUID.nameUUIDFromBytes((u.id + ":" + u.password).getBytes()).toString());
        });
        on("account/verify_credentials", c -> {
            User u = c.me();
            Map<String, Object> m = userJson(u, u.id);
            if ("1".equals(c.get("show_guide"))) {
                m.put("show_guide", !u.guideShown);
                u.guideShown = true;
            }
            return m;
        });
        on("account/edit", c -> {
            User u = c.me();
            if (c.get("name") != null && !c.get("name").equalsIgnoreCase(u.name)
                    && store.findAccount(c.get("name")) != null) {
                throw new ApiError(400, "this name is taken");
            }
            if (c.get("email") != null && !c.get("email").equalsIgnoreCase(u.email)) {
                if (store.findAccount(c.get("email")) != null) {
                    throw new ApiError(400, "this email is taken");
                }
                u.email = c.get("email");
                u.emailActive = false;
            }
            if (c.get("name") != null) {
                u.name = c.get("name");
            }
            if (c.get("password") != null) {
                u.password = c.get("password");
            }
            if (c.get("sex") != null) {
                u.sex = c.getInt("sex", 0);
            }
            if (c.params.containsKey("mobile")) {
                u.mobile = c.get("mobile");
            }
            if (c.get("city") != null) {
                u.city = c.get("city");
            }
            if (c.params.containsKey("bio")) {
                u.bio = c.params.get("bio");
            }
            if (c.get("nick") != null) {
                u.nick = c.get("nick");
            }
            if (c.get("birthday") != null) {
                u.birthday = c.get("birthday");
            }
            if (c.params.containsKey("website")) {
                u.website = c.params.get("website");
            }
            if (c.get("relationship") != null) {
                u.relationship = c.getInt("relationship", 0);
            }
            for (String k : new String[] {"hometown", "vocation", "company", "school", "realname",
                    "qq", "msn"}) {
                if (c.params.containsKey(k)) {
                    u.extra.put(k, c.params.get(k));
                }
            }
            return userJson(u, u.id);
        });
        on("account/upload_avatar", c -> {
            User u = c.me();
            Upload image = c.files.get("image");
            if (image == null) {
                throw new ApiError(400, "missing image");
            }
            u.avatar = savePhoto(image, u.id).id;
            return userJson(u, u.id);
        });
        on("account/get_passwdmail", c -> {
            if (store.findAccount(c.need("email")) == null) {
                throw new ApiError(404, "no account with this email");
            }
            return Json.obj("email", c.get("email"));
        });
        on("account/telecom_receiver", c -> {
            User u = c.me();
            String telecom = c.get("telecom");
            @SuppressWarnings("unchecked")
            Map<String, Object> numbers = (Map<String, Object>) store.seed.get("sms_numbers");
            String number = null;
            if (telecom != null) {
                for (Map.Entry<String, Object> e : numbers.entrySet()) {
                    if (telecom.startsWith(e.getKey())) {
                        number = (String) e.getValue();
                    }
                }
            }
            if (number == null) {
                number = (String) numbers.get("default");
            }
            return Json.obj("code", "BIND " + u.id + " " + Integer.toString(
                    Math.abs((u.id + u.name).hashCode()) % 1000000, 10), "number", number);
        });
        on("app/check_version", c -> {
            @SuppressWarnings("unchecked")
            Map<String, Object> app = (Map<String, Object>) store.seed.get("app");
            String uid = c.get("uid");
            if (uid == null || !store.updateUids.contains(uid)) {
                uid = UUID.randomUUID().toString();
                store.updateUids.add(uid);
            }
            int interval = ((Number) app.get("interval")).intValue();
            Map<String, Object> version = new LinkedHashMap<String, Object>();
            int have;
            try {
                have = Integer.parseInt(c.need("versionCode").trim());
            } catch (NumberFormatException e) {
                throw new ApiError(400, "bad versionCode");
            }
            boolean same = app.get("packageName").equals(c.get("packageName"));
            if (same && Integer.parseInt((String) app.get("versionCode")) > have) {
                version.put("action", "android.intent.action.VIEW");
                version.put("data", base + "/" + app.get("apk"));
                version.put("app_name", app.get("app_name"));
                version.put("importance", "manual".equals(c.get("updateModel")) ? "high"
                        : app.get("importance"));
                version.put("time_build", app.get("time_build"));
                version.put("detail", app.get("detail"));
                version.put("versionCode", app.get("versionCode"));
                version.put("packageName", app.get("packageName"));
            }
            return Json.obj("uid", uid, "nexttime", interval, "interval", interval,
                    "max_times", app.get("max_times"), "version", version);
        });
        on("syncs/setting", c -> {
            User u = c.me();
            List<Object> list = new ArrayList<Object>();
            for (String target : u.syncs) {
                list.add(Json.obj("target", target, "name", target, "can_set", true, "is_set",
                        true, "is_expired", false));
            }
            if (c.get("only_set") == null) {
                // the targets not linked yet, with the web setup page of those that have one
                for (Object o : store.seedList("sync_targets")) {
                    @SuppressWarnings("unchecked")
                    Map<String, Object> t = (Map<String, Object>) o;
                    if (!u.syncs.contains(t.get("target"))) {
                        list.add(Json.obj("target", t.get("target"), "name", t.get("target"),
                                "url", Boolean.TRUE.equals(t.get("web_setup")) ? base + "/sync_setup/"
                                        + t.get("target") : "", "can_set", true, "is_set", false,
                                "is_expired", false));
                    }
                }
            }
            // the apiver 3 form wraps the list, as the guide batch reads it
            return "3".equals(c.get("apiver")) ? Json.obj("items", list) : list;
        });
        on("syncs/remove", c -> {
            c.me().syncs.remove(c.need("target"));
            return Json.obj();
        });
        on("account/bind_push_token", c -> {
            c.me();
            // what the client wants pushed; watched friends' posts from its first binding on
            Map<String, String> on = new HashMap<String, String>();
            for (String k : new String[] {"msg", "fr", "noti", "itm"}) {
                on.put(k, "0".equals(c.get(k)) ? "0" : "1");
            }
            on.put("since", store.pushSwitches.getOrDefault(c.need("token"),
                    Map.of("since", String.valueOf(System.currentTimeMillis()))).get("since"));
            store.pushSwitches.put(c.get("token"), on);
            return Json.obj("token", c.get("token"));
        });
        on("account/upload_udid", c -> {
            c.me();
            return Json.obj();
        });
    }

    private String nearestCity(Double lat, Double lon) {
        Map<String, Object> city = nearestCityItem(lat, lon);
        return city == null ? null : (String) city.get("id");
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> nearestCityItem(Double lat, Double lon) {
        if (lat == null || lon == null) {
            return null;
        }
        Map<String, Object> best = null;
        double bestDist = Double.MAX_VALUE;
        for (Object o : store.seedList("cities")) {
            Map<String, Object> city = (Map<String, Object>) o;
            double d = Store.distance(lat, lon, ((Number) city.get("lat")).doubleValue(),
                    ((Number) city.get("lon")).doubleValue());
            if (d < bestDist) {
                bestDist = d;
                best = city;
            }
        }
        return best;
    }

    // =====================================================================
    // users and friends

    private User userParam(Call c, String key) {
        String id = c.get(key);
        if (id == null || "0".equals(id)) {
            return c.me();
        }
        User u = store.user(id);
        if (u == null) {
            u = store.findAccount(id);
        }
        if (u == null) {
            throw new ApiError(404, "no such user");
        }
        return u;
    }

    private List<Object> usersJson(List<User> users, int viewer) {
        List<Object> list = new ArrayList<Object>();
        for (User u : users) {
            list.add(userJson(u, viewer));
        }
        return list;
    }

    private void users() {
        on("users/show", c -> {
            User u = userParam(c, "id");
            Map<String, Object> m = userJson(u, c.viewer());
            // asked for with extra_info: another user's profile details too, without their email
            if (c.getInt("extra_info", 0) != 0 && !m.containsKey("extra_info")) {
                Map<String, Object> extra = new LinkedHashMap<String, Object>(u.extra);
                extra.put("email", Json.obj("address", "", "is_actived", 0));
                m.put("extra_info", extra);
            }
            return m;
        });
        on("friends/list", c -> {
            User u = userParam(c, "id");
            List<User> friends = store.friendsOf(u.id);
            String q = c.get("q");
            if (q != null) {
                friends.removeIf(f -> !matches(f, q));
            }
            Map<String, Object> page = page(usersJson(friends, c.viewer()), c, 10);
            // without apiver (the plugin's call) the answer is the bare list of users
            return c.get("apiver") == null ? page.get("items") : page;
        });
        on("friends/list_following", c -> {
            User u = userParam(c, "id");
            return page(usersJson(store.followingOf(u.id), c.viewer()), c, 20);
        });
        on("friends/list_followers", c -> {
            User u = userParam(c, "id");
            // without apiver (APIAgent.doFollowersList, read by toUserList) a plain array
            List<Object> all = usersJson(store.followersOf(u.id), c.viewer());
            return c.get("apiver") == null ? page(all, c, 20).get("items") : page(all, c, 20);
        });
        on("friends/search", c -> {
            User me = c.me();
            String q = c.get("q");
            List<Object> items = new ArrayList<Object>();
            for (User f : store.friendsOf(me.id)) {
                if (q == null || matches(f, q)) {
                    items.add(Json.list(List.of(Json.obj("target", "taldenix", "id",
                            String.valueOf(f.id), "nick", f.nick, "avatar",
                            f.avatar == null ? "" : imageUrl(f.avatar)))));
                }
            }
            return page(items, c, 50);
        });
        on("users/search", c -> {
            String q = c.need("q");
            List<User> found = new ArrayList<User>();
            for (User u : store.users.values()) {
                if (matches(u, q)) {
                    found.add(u);
                }
            }
            // a bare array, as toUserSearchList reads it
            return page(usersJson(found, c.viewer()), c, 20).get("items");
        });
        on("friends/invite", c -> {
            User me = c.me();
            User to = null;
            // "Invite all" sends several ids joined by commas: each is invited
            for (String id : c.need("id").split(",")) {
                c.params.put("id", id);
                to = userParam(c, "id");
                if (to.id == me.id) {
                    throw new ApiError(400, "that is you");
                }
                if (to.type == 1) {
                    // a brand's page is followed, not befriended
                    store.follows.add(me.id + ":" + to.id);
                } else if (store.friendRequests.remove(to.id + ":" + me.id)) {
                    store.friendships.add(Store.pair(me.id, to.id));
                    store.notify(to.id, me.id, "friend_accept", me.nick + " is now your friend",
                            null);
                } else if (!store.areFriends(me.id, to.id)) {
                    store.friendRequests.add(me.id + ":" + to.id);
                    store.notify(to.id, me.id, "friend_request", me.nick
                            + " wants to be your friend", null);
                }
            }
            return userJson(to, me.id);
        });
        on("friends/reply", c -> {
            User me = c.me();
            User from = userParam(c, "id");
            if (!store.friendRequests.remove(from.id + ":" + me.id)) {
                throw new ApiError(404, "no such request");
            }
            // reply 1 accepts, 2 declines
            if (c.getInt("reply", 1) == 1) {
                store.friendships.add(Store.pair(me.id, from.id));
                store.notify(from.id, me.id, "friend_accept", me.nick + " is now your friend", null);
            }
            return userJson(from, me.id);
        });
        on("friends/delete", c -> {
            User me = c.me();
            User other = userParam(c, "id");
            boolean friends = store.friendships.remove(Store.pair(me.id, other.id));
            if (!store.follows.remove(me.id + ":" + other.id) && !friends) {
                throw new ApiError(404, "not friends");
            }
            return userJson(other, me.id);
        });
        on("friends/follow", c -> {
            User me = c.me();
            User other = userParam(c, "to_user_id");
            store.follows.add(me.id + ":" + other.id);
            store.notify(other.id, me.id, "follow", me.nick + " follows you", null);
            return userJson(other, me.id);
        });
        on("friends/unfollow", c -> {
            User me = c.me();
            User other = userParam(c, "to_user_id");
            store.follows.remove(me.id + ":" + other.id);
            return userJson(other, me.id);
        });
        on("friends/invitations", c -> {
            User me = c.me();
            List<User> from = new ArrayList<User>();
            for (String r : store.friendRequests) {
                if (r.endsWith(":" + me.id)) {
                    from.add(store.user(r.substring(0, r.indexOf(':'))));
                }
            }
            return page(usersJson(from, me.id), c, 20);
        });
        on("friends/count_invitations", c -> {
            User me = c.me();
            int n = 0;
            for (String r : store.friendRequests) {
                if (r.endsWith(":" + me.id)) {
                    n++;
                }
            }
            return Json.obj("num_items", n);
        });
    }

    private static boolean matches(User u, String q) {
        String s = q.toLowerCase();
        return (u.nick != null && u.nick.toLowerCase().contains(s))
                || (u.name != null && u.name.toLowerCase().contains(s));
    }

    // =====================================================================
    // venues

    private Venue venueParam(Call c) {
        Venue v = store.venues.get(c.need("guid"));
        if (v == null) {
            throw new ApiError(404, "no such venue");
        }
        return v;
    }

    @SuppressWarnings("unchecked")
    private void venues() {
        on("locations/search", c -> {
            Double lat = c.getDouble("lat");
            Double lon = c.getDouble("lon");
            String q = c.get("q");
            List<Venue> found = new ArrayList<Venue>();
            for (Venue v : store.venues.values()) {
                if (q == null || v.name.toLowerCase().contains(q.toLowerCase())
                        || (v.addr != null && v.addr.toLowerCase().contains(q.toLowerCase()))) {
                    found.add(v);
                }
            }
            if (lat != null && lon != null) {
                Collections.sort(found, Comparator.comparingDouble(
                        v -> Store.distance(lat, lon, v.lat, v.lon)));
            }
            List<Object> items = new ArrayList<Object>();
            for (Venue v : found) {
                items.add(venueJson(v, c.viewer(), lat, lon));
            }
            return page(items, c, 20);
        });
        on("locations/show", c -> venueJson(venueParam(c), c.viewer(), null, null));
        on("locations/e", c -> {
            User me = c.me();
            Venue v = new Venue();
            v.guid = "v" + store.nextId();
            v.name = c.need("name");
            v.addr = c.get("addr");
            v.city = c.get("city");
            String pcat = c.get("pcat");
            if (pcat != null) {
                if (store.category(pcat) == null) {
                    throw new ApiError(400, "no such category");
                }
                v.categories.add(pcat);
            }
            Double lat = c.getDouble("lat");
            Double lon = c.getDouble("lon");
            Map<String, Object> city = v.city == null ? null : store.seedItem("cities", v.city);
            if (lat == null && city != null) {
                lat = ((Number) city.get("lat")).doubleValue();
                lon = ((Number) city.get("lon")).doubleValue();
            }
            v.lat = lat == null ? 0 : lat;
            v.lon = lon == null ? 0 : lon;
            v.createdBy = me.id;
            v.createdOn = System.currentTimeMillis();
            store.venues.put(v.guid, v);
            return Json.obj("id", v.guid, "user_id", String.valueOf(me.id), "body", v.name,
                    "created_on", Store.time(v.createdOn), "state", "added", "points",
                    new ArrayList<Object>(), "location", venueJson(v, me.id, null, null));
        });
        on("categories/show", c -> Json.list(store.seedList("categories")));
        on("lbs/city_list", c -> {
            Map<String, List<Object>> byProvince = new LinkedHashMap<String, List<Object>>();
            for (Object o : store.seedList("cities")) {
                Map<String, Object> city = (Map<String, Object>) o;
                byProvince.computeIfAbsent((String) city.get("province"),
                        k -> new ArrayList<Object>()).add(Json.obj("id", city.get("id"), "name",
                                city.get("name")));
            }
            List<Object> regions = new ArrayList<Object>();
            for (Map.Entry<String, List<Object>> e : byProvince.entrySet()) {
                regions.add(Json.obj("id", e.getKey(), "name", e.getKey(), "cities", e.getValue()));
            }
            return regions;
        });
        on("lbs/get_city_by_xy", c -> {
            Map<String, Object> city = nearestCityItem(c.getDouble("lat"), c.getDouble("lon"));
            if (city == null) {
                throw new ApiError(400, "missing lat or lon");
            }
            return Json.obj("province", city.get("province"), "city", city.get("id"), "id",
                    city.get("id"));
        });
        on("temp/get_place_holder", c -> {
            Venue v = c.get("guid") == null ? null : venueParam(c);
            return Json.obj("body", v == null ? "What are you doing?" : "What are you doing at "
                    + v.name + "?");
        });
        on("locations/photos", c -> {
            Venue v = venueParam(c);
            List<Object> items = new ArrayList<Object>();
            List<Post> list = store.postsNewestFirst();
            if (!"nl".equals(c.get("sort"))) {
                Collections.reverse(list);
            }
            for (Post p : list) {
                if (p.photo != null && v.guid.equals(p.guid) && store.visible(p, c.viewer())) {
                    Map<String, Object> m = eventJson(p, c.viewer(), false);
                    m.put("is_private", p.privacy == Store.PRIVACY_PRIVATE);
                    items.add(m);
                }
            }
            return page(items, c, 20);
        });
        on("statuses/list", c -> {
            if (c.get("guid") == null && c.get("location_id") != null) {
                c.params.put("guid", c.get("location_id"));
            }
            Venue v = c.get("guid") == null ? null : venueParam(c);
            User author = c.get("user_id") != null ? userParam(c, "user_id")
                    : v == null && c.get("id") != null ? userParam(c, "id") : null;
            String type = c.get("type");
            String scope = c.get("scope");
            int seconds = c.getInt("time", 0);
            boolean distinct = "user".equals(c.get("distinct"));
            int viewer = c.viewer();
            long now = System.currentTimeMillis();
            java.util.Set<Integer> seen = new java.util.HashSet<Integer>();
            List<Post> found = new ArrayList<Post>();
            for (Post p : store.postsNewestFirst()) {
                if ((v != null && !v.guid.equals(p.guid)) || !store.visible(p, viewer)
                        || (type != null && !type.equals(p.type))
                        || (author != null && author.id != p.userId)
                        || (seconds > 0 && now - p.createdOn > seconds * 1000L)) {
                    continue;
                }
                boolean friend = store.areFriends(viewer, p.userId);
                if (scope != null && scope.startsWith("friend") && !friend) {
                    continue;
                }
                if (scope != null && (scope.startsWith("stranger") || scope.equals("not_friend"))
                        && (p.userId == viewer || friend)) {
                    continue;
                }
                if ("sns_friend".equals(scope)) {
                    // no SNS account links people here
                    continue;
                }
                if (distinct && !seen.add(p.userId)) {
                    continue;
                }
                found.add(p);
            }
            if ("score".equals(c.get("sort"))) {
                Collections.sort(found, (a, b) -> b.likes.size() + b.favourites.size()
                        - a.likes.size() - a.favourites.size());
            }
            List<Object> items = new ArrayList<Object>();
            for (Post p : found) {
                Map<String, Object> m = eventJson(p, viewer, false);
                m.put("user_id", String.valueOf(p.userId));
                m.put("target_id", p.guid);
                m.put("is_private", p.privacy == Store.PRIVACY_PRIVATE);
                m.put("source", Json.obj("name", p.clientType, "is_nfc", p.nfc));
                items.add(m);
            }
            return page(items, c, 10);
        });
        on("locations/counts", c -> {
            Venue v = venueParam(c);
            int photos = 0;
            int tips = 0;
            int schedules = 0;
            for (Post p : store.posts.values()) {
                if (!p.deleted && v.guid.equals(p.guid)) {
                    photos += p.photo != null ? 1 : 0;
                    tips += "tip".equals(p.type) ? 1 : 0;
                    schedules += "schedule".equals(p.type) ? 1 : 0;
                }
            }
            return Json.obj("checkin_users_num", checkinUsers(v), "num_checkins",
                    store.checkinsAt(v.guid).size(), "num_photos", photos, "num_tips", tips,
                    "num_schedules", schedules);
        });
    }

    // =====================================================================
    // statuses: check-ins, shouts, photos, with-friends, tips; comments, likes

    private Post postParam(Call c, String key) {
        Post p;
        try {
            p = store.posts.get(Integer.valueOf(c.need(key)));
        } catch (NumberFormatException e) {
            throw new ApiError(400, "bad " + key);
        }
        if (p == null || !store.visible(p, c.viewer())) {
            throw new ApiError(404, "no such post");
        }
        return p;
    }

    /** A new post from what was sent; its photo from photo_token or an uploaded "photo" part. */
    @SuppressWarnings("unchecked")
    private Post newPost(Call c, String type) {
        User me = c.me();
        Post p = new Post();
        p.type = type;
        p.userId = me.id;
        p.body = c.get("status");
        p.guid = c.get("guid");
        if (p.guid != null && !store.venues.containsKey(p.guid)) {
            throw new ApiError(404, "no such venue");
        }
        if (("checkin".equals(type) || "tip".equals(type) || "schedule".equals(type)) && p.guid == null) {
            throw new ApiError(400, "missing guid");
        }
        p.nfc = p.guid != null && c.get("nfc_key") != null && c.get("nfc_key").equals(store.venues.get(p.guid).nfcKey);
        p.privacy = c.getInt("privacy", 0);
        p.photoFilter = c.get("photo_filter");
        p.activityIcon = c.get("activity_icon_id");
        String token = c.get("photo_token");
        if (token != null) {
            for (Photo ph : store.photos.values()) {
                if (token.equals(ph.token) && ph.owner == me.id) {
                    p.photo = ph.id;
                }
            }
            if (p.photo == null) {
                throw new ApiError(400, "unknown photo_token");
            }
        } else if (c.files.get("photo") != null) {
            p.photo = savePhoto(c.files.get("photo"), me.id).id;
        }
        if ("photo".equals(type) && p.photo == null) {
            throw new ApiError(400, "missing photo");
        }
        if ("shout".equals(type) && p.body == null) {
            throw new ApiError(400, "missing status");
        }
        String with = c.get("with_users");
        if (with != null) {
            try {
                for (Object o : (List<Object>) Json.parse(with)) {
                    Map<String, Object> w = (Map<String, Object>) o;
                    p.with.add(Json.obj("id", String.valueOf(w.get("id")), "target",
                            String.valueOf(w.get("target"))));
                }
            } catch (RuntimeException e) {
                throw new ApiError(400, "bad with_users");
            }
        }
        if ("with".equals(type) && p.with.isEmpty()) {
            throw new ApiError(400, "missing with_users");
        }
        p.id = store.nextId();
        p.createdOn = System.currentTimeMillis();
        store.posts.put(p.id, p);
        if (p.photo != null) {
            store.photos.get(p.photo).postId = p.id;
            if (c.get("photo_tags") != null) {
                addTags(c, store.photos.get(p.photo), c.get("photo_tags"));
            }
        }
        for (Map<String, Object> w : p.with) {
            if ("taldenix".equals(w.get("target"))) {
                User u = store.user((String) w.get("id"));
                if (u != null) {
                    store.notify(u.id, me.id, "with", me.nick + " was with you", p.id);
                }
            }
        }
        return p;
    }

    /** What toFeedBackV2 reads after a post: points, rewards, the venue and the mayorship. */
    @SuppressWarnings("unchecked")
    private Map<String, Object> feedback(Post p, int viewer) {
        Map<String, Object> m = Json.obj("post_id", String.valueOf(p.id), "id",
                String.valueOf(p.id), "created_on", Store.time(p.createdOn), "points",
                Json.list(p.points), "become_mayor", p.becameMayor);
        List<Object> rewards = new ArrayList<Object>();
        for (String b : p.badges) {
            Map<String, Object> badge = store.seedItem("badges", b);
            rewards.add(Json.obj("type", "badge", "id", b, "title", badge.get("name"),
                    "description", badge.get("description"), "message", badge.get("message"),
                    "is_got", true, "can_use", false, "popup_type", "badge"));
        }
        for (String d : p.deals) {
            Map<String, Object> deal = store.seedItem("deals", d);
            rewards.add(Json.obj("type", "deal", "id", d, "title", deal.get("title"),
                    "description", deal.get("description"), "start_date", deal.get("start_date"),
                    "end_date", deal.get("end_date"), "num_locations",
                    ((List<Object>) deal.get("venues")).size(), "using_rule",
                    deal.get("using_rule"), "type_of", "A", "popup_type", "deal"));
        }
        m.put("rewards", rewards);
        if (p.guid != null) {
            Venue v = store.venues.get(p.guid);
            m.put("location", venueJson(v, viewer, null, null));
            int mine = 0;
            for (Post o : store.checkinsAt(v.guid)) {
                if (o.userId == p.userId) {
                    mine++;
                }
            }
            m.put("user_checkin_num", mine);
            Post last = lastCheckin(v, p.userId, p);
            m.put("user_last_checkin_time", last == null ? null : Store.time(last.createdOn));
        }
        return m;
    }

    private Map<String, Object> addPost(Call c, String type) {
        Post p = newPost(c, type);
        if ("checkin".equals(type)) {
            store.earn(p);
        }
        return feedback(p, p.userId);
    }

    private void posts() {
        on("statuses/add", c -> {
            String type = c.get("type");
            if (type == null) {
                type = c.get("guid") != null ? "checkin" : c.get("photo_token") != null
                        || c.files.containsKey("photo") ? "photo" : "shout";
            }
            if (!List.of("checkin", "photo", "shout", "with").contains(type)) {
                throw new ApiError(400, "unknown type");
            }
            return addPost(c, type);
        });
        on("lbs/checkin", c -> addPost(c, "checkin"));
        on("lbs/photo", c -> addPost(c, "photo"));
        on("statuses/shot", c -> addPost(c, "shout"));
        on("lbs/tip", c -> addPost(c, "tip"));
        Handler feed = c -> {
            User me = c.me();
            String types = c.get("types");
            Integer maxId = c.get("max_id") == null ? null : c.getInt("max_id", 0);
            Integer sinceId = c.get("since_id") == null ? null : c.getInt("since_id", 0);
            List<Object> items = new ArrayList<Object>();
            // merged unless asked otherwise: a user's further photo posts at a venue come as the
            // attached_posts of the first that the feed shows
            boolean merge = c.get("merge") == null || c.get("merge").contains("checkin_photo");
            Map<String, List<Object>> attached = new HashMap<String, List<Object>>();
            for (Post p : store.postsNewestFirst()) {
                if (!store.visible(p, me.id) || (p.userId != me.id
                        && !store.areFriends(me.id, p.userId) && !store.follows(me.id, p.userId))) {
                    continue;
                }
                if (types != null && !List.of(types.split(",")).contains(p.type)) {
                    continue;
                }
                List<Object> further = p.photo == null ? null : attached.get(p.userId + ":" + p.guid);
                if (further != null) {
                    further.add(eventJson(p, me.id, false));
                    continue;
                }
                Map<String, Object> m = eventJson(p, me.id, "1".equals(c.get("show_comments")));
                if (merge && p.photo != null && p.guid != null) {
                    m.put("attached_posts", attached.computeIfAbsent(p.userId + ":" + p.guid,
                            k -> new ArrayList<Object>()));
                }
                if ((maxId != null && p.id >= maxId) || (sinceId != null && p.id <= sinceId)) {
                    continue;
                }
                items.add(m);
            }
            return page(items, c, 20);
        };
        on("events/list", feed);
        on("events/friends_timeline", feed);
        on("statuses/user_timeline", c -> {
            User u = userParam(c, "user_id");
            List<Object> items = new ArrayList<Object>();
            for (Post p : store.postsNewestFirst()) {
                if (p.userId == u.id && store.visible(p, c.viewer())) {
                    items.add(eventJson(p, c.viewer(), false));
                }
            }
            return page(items, c, 20);
        });
        on("statuses/show", c -> {
            if (c.get("p_id") != null) {
                return statusesShowOld(postParam(c, "p_id"), c.viewer());
            }
            return eventJson(postParam(c, "id"), c.viewer(), true);
        });
        on("statuses/get_comments", c -> {
            Post p = postParam(c, "id");
            List<Object> list = new ArrayList<Object>();
            List<Comment> comments = commentsOf(p.id);
            int count = c.getInt("count", comments.size());
            for (Comment cm : comments.subList(Math.max(0, comments.size() - count), comments.size())) {
                list.add(commentJson(cm));
            }
            return list;
        });
        on("statuses/comment", c -> {
            User me = c.me();
            Post p = postParam(c, "reply_post_id");
            Comment cm = new Comment();
            cm.id = store.nextId();
            cm.postId = p.id;
            cm.userId = me.id;
            cm.body = c.need("comment");
            cm.createdOn = System.currentTimeMillis();
            store.comments.put(cm.id, cm);
            store.notify(p.userId, me.id, "comment", me.nick + ": " + cm.body, p.id);
            return commentJson(cm);
        });
        on("statuses/delete_comment", c -> {
            User me = c.me();
            Comment cm = store.comments.get(c.getInt("id", -1));
            if (cm == null) {
                throw new ApiError(404, "no such comment");
            }
            if (cm.userId != me.id && store.posts.get(cm.postId).userId != me.id) {
                throw new ApiError(403, "not yours");
            }
            store.comments.remove(cm.id);
            return Json.obj("id", String.valueOf(cm.id));
        });
        on("statuses/delete", c -> {
            User me = c.me();
            Post p = postParam(c, "post_id");
            if (p.userId != me.id) {
                throw new ApiError(403, "not yours");
            }
            p.deleted = true;
            for (Venue v : store.venues.values()) {
                v.mayor = store.mayorOf(v, System.currentTimeMillis());
            }
            return Json.obj("post_id", String.valueOf(p.id));
        });
        on("statuses/like", c -> {
            User me = c.me();
            Post p = postParam(c, "post_id");
            int type = c.getInt("status", 1);
            if (type == 0) {
                p.likes.remove(me.id);
            } else {
                p.likes.put(me.id, type);
                store.notify(p.userId, me.id, "like", me.nick + " likes your post", p.id);
            }
            return Json.obj("post_id", String.valueOf(p.id), "num_likes", p.likes.size(),
                    "is_like", p.likes.containsKey(me.id), "like_type", type);
        });
        on("statuses/get_likes_final", c -> {
            Post p = postParam(c, "id");
            List<Object> likes = new ArrayList<Object>();
            for (Map.Entry<Integer, Integer> e : p.likes.entrySet()) {
                likes.add(Json.obj("user", userJson(store.users.get(e.getKey()), c.viewer()),
                        "type", e.getValue()));
            }
            // newest first: the post page puts the viewer's new like at the front of its page
            Collections.reverse(likes);
            Map<String, Object> m = page(likes, c, 20);
            m.put("likes", m.remove("items"));
            return m;
        });
        on("favorites/add", c -> {
            Post p = postParam(c, "id");
            p.favourites.add(c.me().id);
            return Json.obj("id", String.valueOf(p.id), "is_favorite", true);
        });
        on("favorites/delete", c -> {
            Post p = postParam(c, "id");
            p.favourites.remove(c.me().id);
            return Json.obj("id", String.valueOf(p.id), "is_favorite", false);
        });
    }

    /** statuses/show in its older form (u_id, p_id), as toStatusesShow reads it. */
    private Map<String, Object> statusesShowOld(Post p, int viewer) {
        User u = store.users.get(p.userId);
        String avatar = u.avatar == null ? "" : imageUrl(u.avatar);
        List<Object> comments = new ArrayList<Object>();
        for (Comment cm : commentsOf(p.id)) {
            comments.add(commentJson(cm));
        }
        List<Object> likeUsers = new ArrayList<Object>();
        for (Integer id : p.likes.keySet()) {
            likeUsers.add(userJson(store.users.get(id), viewer));
        }
        Map<String, Object> m = Json.obj("u_id", String.valueOf(u.id), "u_name", u.name,
                "u_nick", u.nick, "u_avatar", avatar, "u_avatar_small", avatar, "u_avatar_thumb",
                avatar, "p_id", String.valueOf(p.id), "p_body", p.body, "p_created_on",
                Store.time(p.createdOn), "p_is_favorite", p.favourites.contains(viewer), "type",
                p.type, "comments", comments, "like_type",
                p.likes.containsKey(viewer) ? p.likes.get(viewer) : 0, "is_like",
                p.likes.containsKey(viewer), "like_users", likeUsers, "num_likes", p.likes.size(),
                "num_comments", comments.size(), "source", Json.obj("name", p.clientType, "is_nfc", p.nfc));
        if (p.guid != null) {
            m.put("l_guid", p.guid);
            m.put("l_name", store.venues.get(p.guid).name);
        }
        if (p.photo != null) {
            m.put("photo", photoJson(p.photo));
        }
        return m;
    }

    // =====================================================================
    // photos: uploads, images, face tags

    Photo savePhoto(Upload upload, int owner) {
        Photo p = new Photo();
        p.id = "p" + store.nextId();
        p.owner = owner;
        p.bytes = upload.bytes;
        p.contentType = upload.contentType == null || upload.contentType.startsWith("application")
                ? "image/jpeg" : upload.contentType;
        p.token = UUID.randomUUID().toString();
        p.color = "#808080";
        try {
            BufferedImage image = ImageIO.read(new ByteArrayInputStream(upload.bytes));
            if (image != null) {
                p.width = image.getWidth();
                p.height = image.getHeight();
                long r = 0, g = 0, b = 0, n = 0;
                int step = Math.max(1, Math.max(p.width, p.height) / 64);
                for (int y = 0; y < p.height; y += step) {
                    for (int x = 0; x < p.width; x += step) {
                        int rgb = image.getRGB(x, y);
                        r += (rgb >> 16) & 0xff;
                        g += (rgb >> 8) & 0xff;
                        b += rgb & 0xff;
                        n++;
                    }
                }
                p.color = String.format("#%02x%02x%02x", r / n, g / n, b / n);
            }
        } catch (java.io.IOException | RuntimeException e) {
            // not an image the JDK reads: kept as sent, without size or colour
        }
        store.photos.put(p.id, p);
        return p;
    }

    private Photo photoParam(Call c, String key) {
        String id = c.need(key);
        Photo p = store.photos.get(id);
        if (p == null) {
            // a post id stands for its photo
            try {
                Post post = store.posts.get(Integer.valueOf(id));
                if (post != null && post.photo != null) {
                    p = store.photos.get(post.photo);
                }
            } catch (NumberFormatException e) {
                // not a post id either
            }
        }
        if (p == null) {
            throw new ApiError(404, "no such photo");
        }
        return p;
    }

    /** Tags as ImageTagFacesActivity sends them: [{p1:"x,y", p2:"x,y", source_id, target}]. */
    @SuppressWarnings("unchecked")
    private void addTags(Call c, Photo photo, String tags) {
        User me = c.me();
        List<Object> list;
        try {
            list = (List<Object>) Json.parse(tags);
        } catch (RuntimeException e) {
            throw new ApiError(400, "bad tags");
        }
        for (Object o : list) {
            Map<String, Object> m = (Map<String, Object>) o;
            FaceTag t = new FaceTag();
            try {
                String[] p1 = String.valueOf(m.get("p1")).split(",");
                String[] p2 = String.valueOf(m.get("p2")).split(",");
                t.x1 = Double.parseDouble(p1[0]);
                t.y1 = Double.parseDouble(p1[1]);
                t.x2 = Double.parseDouble(p2[0]);
                t.y2 = Double.parseDouble(p2[1]);
            } catch (RuntimeException e) {
                throw new ApiError(400, "bad tag corners");
            }
            t.id = store.nextId();
            t.photo = photo.id;
            t.taggedBy = me.id;
            t.target = String.valueOf(m.get("target"));
            t.sourceId = String.valueOf(m.get("source_id"));
            t.sourceName = m.get("source_name") == null ? null : String.valueOf(m.get("source_name"));
            // saving again sends the photo's tags again: one already there is kept as it is
            if (store.faceTags.values().stream().anyMatch(had -> had.photo.equals(photo.id)
                    && !"refused".equals(had.state) && had.target.equals(t.target)
                    && had.sourceId.equals(t.sourceId))) {
                continue;
            }
            if ("taldenix".equals(t.target)) {
                User tagged = store.user(t.sourceId);
                if (tagged == null) {
                    throw new ApiError(404, "no such user to tag");
                }
                // tagging someone else on a photo that is not theirs waits for their answer
                if (tagged.id != me.id && photo.owner != tagged.id) {
                    t.state = "pending";
                    store.notify(tagged.id, me.id, "photo_tag", me.nick + " tagged you in a photo",
                            photo.postId);
                }
            }
            store.faceTags.put(t.id, t);
        }
    }

    private void photos() {
        on("internal/upload", c -> {
            c.me();
            return Json.obj("url", base + "/internal/upload_file?profile="
                    + (c.get("profile") == null ? "photo" : c.get("profile")));
        });
        on("internal/upload_file", c -> {
            User me = c.me();
            Upload upload = c.files.get("photo");
            if (upload == null) {
                throw new ApiError(400, "missing photo");
            }
            Photo p = savePhoto(upload, me.id);
            return Json.obj("token", p.token, "url", imageUrl(p.id), "color", p.color, "size",
                    Json.list(List.of(p.width, p.height)), "id", p.id);
        });
        on("photos/tags_add", c -> {
            Photo photo = photoParam(c, "id");
            addTags(c, photo, c.need("tags"));
            return Json.obj("items", tagsJson(photo.id, c.viewer()));
        });
        on("photos/tags_show", c -> {
            Photo photo = photoParam(c, "id");
            return Json.obj("items", tagsJson(photo.id, c.viewer()));
        });
        on("photos/tag_delete", c -> {
            User me = c.me();
            Photo photo = photoParam(c, "photo_id");
            String source = c.need("source_id");
            String target = c.need("target");
            boolean removed = false;
            for (FaceTag t : new ArrayList<FaceTag>(store.faceTags.values())) {
                if (t.photo.equals(photo.id) && t.sourceId.equals(source) && t.target.equals(target)
                        && (t.taggedBy == me.id || photo.owner == me.id
                                || ("taldenix".equals(target) && source.equals(String.valueOf(me.id))))) {
                    store.faceTags.remove(t.id);
                    removed = true;
                }
            }
            if (!removed) {
                throw new ApiError(404, "no such tag");
            }
            return Json.obj("items", tagsJson(photo.id, me.id));
        });
        on("photos/tag_invite", c -> {
            // the pending tag of the viewer on the photo of this post (a tag_req notification)
            User me = c.me();
            Photo photo = photoParam(c, "id");
            for (FaceTag t : store.faceTags.values()) {
                if ("pending".equals(t.state) && "taldenix".equals(t.target)
                        && t.photo.equals(photo.id) && t.sourceId.equals(String.valueOf(me.id))) {
                    return tagRequestJson(t, me.id);
                }
            }
            return Json.obj();
        });
        on("photos/reply_tag_invite", c -> {
            // reply 1 accepts, 2 declines
            User me = c.me();
            Photo photo = photoParam(c, "photo_id");
            int reply = c.getInt("reply", 0);
            if (reply != 1 && reply != 2) {
                throw new ApiError(400, "bad reply");
            }
            boolean found = false;
            for (FaceTag t : store.faceTags.values()) {
                if ("pending".equals(t.state) && "taldenix".equals(t.target)
                        && t.photo.equals(photo.id) && t.sourceId.equals(String.valueOf(me.id))) {
                    t.state = reply == 1 ? "accepted" : "refused";
                    found = true;
                }
            }
            if (!found) {
                throw new ApiError(404, "no such tag request");
            }
            return Json.obj("photo_id", photo.id, "reply", reply);
        });
        on("photos/tag_related", c -> {
            User u = userParam(c, "id");
            List<Object> items = new ArrayList<Object>();
            for (Post p : store.postsNewestFirst()) {
                if (p.photo == null || !store.visible(p, c.viewer())) {
                    continue;
                }
                for (FaceTag t : store.faceTags.values()) {
                    if (t.photo.equals(p.photo) && "accepted".equals(t.state)
                            && "taldenix".equals(t.target) && t.sourceId.equals(String.valueOf(u.id))) {
                        items.add(eventJson(p, c.viewer(), false));
                        break;
                    }
                }
            }
            return page(items, c, 20);
        });
    }

    /** A pending face tag as toTagRequest reads it. */
    private Map<String, Object> tagRequestJson(FaceTag t, int viewer) {
        Photo photo = store.photos.get(t.photo);
        Post p = photo.postId == null ? null : store.posts.get(photo.postId);
        Map<String, Object> rect = null;
        for (Object o : tagsJson(t.photo, viewer)) {
            @SuppressWarnings("unchecked")
            Map<String, Object> m = (Map<String, Object>) o;
            if (String.valueOf(t.id).equals(m.get("id"))) {
                rect = m;
            }
        }
        Map<String, Object> m = Json.obj("id", String.valueOf(t.id), "photo", photoJson(t.photo),
                "photo_tag", rect, "from_user", userJson(store.users.get(t.taggedBy), viewer),
                "user", userJson(store.users.get(photo.owner), viewer), "type", "photo_tag");
        if (p != null) {
            m.put("body", p.body);
            m.put("created_on", Store.time(p.createdOn));
            m.put("num_likes", p.likes.size());
            m.put("num_comments", commentsOf(p.id).size());
            m.put("is_like", p.likes.containsKey(viewer));
            m.put("is_private", p.privacy == Store.PRIVACY_PRIVATE);
            if (p.guid != null) {
                m.put("location", locationBrief(store.venues.get(p.guid)));
            }
        }
        return m;
    }

    // =====================================================================
    // notifications, activity icons, badges

    private void misc() {
        on("notifications/count", c -> {
            User me = c.me();
            int n = 0;
            for (Notification no : store.notifications.values()) {
                if (no.userId == me.id && !no.read) {
                    n++;
                }
            }
            return Json.obj("num_items", n);
        });
        on("activityicon/list_android", c -> {
            List<Object> icons = new ArrayList<Object>();
            for (Object o : store.seedList("activity_icons")) {
                @SuppressWarnings("unchecked")
                Map<String, Object> icon = new LinkedHashMap<String, Object>((Map<String, Object>) o);
                icon.put("img_url", base + "/" + icon.get("img"));
                icons.add(icon);
            }
            return Json.obj("num_items", icons.size(), "update_time",
                    store.seed.get("activity_icons_updated"), "items",
                    "1".equals(c.get("only_time")) ? new ArrayList<Object>() : icons);
        });
        handlers.put("activityicon/list_hot_android", handlers.get("activityicon/list_android"));
        on("users/status", c -> {
            User u = userParam(c, "id");
            return Json.obj("verified", u.emailActive || u.mobile != null);
        });
    }

    // =====================================================================
    // further endpoints: guide, recommendations, venue page, ratings, venue lists,
    // activity icons, coupons

    private Map<String, Object> userBrief(User u) {
        return Json.obj("id", String.valueOf(u.id), "nick", u.nick, "avatar",
                u.avatar == null ? "" : imageUrl(u.avatar), "bio", u.bio, "city", u.city,
                "is_celeb", false, "is_page", false);
    }

    private Store.VenueList venueListParam(Call c, String key) {
        Store.VenueList l = store.venueLists.get(c.getInt(key, -1));
        if (l == null) {
            throw new ApiError(404, "no such venue list");
        }
        return l;
    }

    private Store.VenueList ownList(Call c, String key) {
        Store.VenueList l = venueListParam(c, key);
        if (l.owner != c.me().id) {
            throw new ApiError(403, "not your list");
        }
        return l;
    }

    /** A venue list as toVenueList(JSONObject) reads it. */
    private Map<String, Object> venueListJson(Store.VenueList l, String guid, int viewer) {
        Map<String, Object> m = Json.obj("id", String.valueOf(l.id), "title", l.title, "body",
                l.body, "created_on", Store.time(l.createdOn), "modified_on",
                Store.time(l.modifiedOn), "fav_num", l.favs.size(), "num_items", l.items.size(),
                "is_fav", l.favs.contains(viewer), "location_added",
                guid != null && l.items.containsKey(guid), "user",
                userBrief(store.users.get(l.owner)));
        for (String g : l.items.keySet()) {
            for (Post p : store.postsNewestFirst()) {
                if (p.photo != null && g.equals(p.guid) && store.visible(p, viewer)) {
                    m.put("photo", photoJson(p.photo));
                    return m;
                }
            }
        }
        return m;
    }

    /** A venue list's items as toVenueListItems and toVenueListItem read them. */
    private Map<String, Object> venueListShowJson(Store.VenueList l, Call c) {
        int viewer = c.viewer();
        Double lat = c.getDouble("lat");
        Double lon = c.getDouble("lon");
        List<Object> items = new ArrayList<Object>();
        int seq = 0;
        int wasThere = 0;
        for (Map.Entry<String, String[]> e : l.items.entrySet()) {
            Venue v = store.venues.get(e.getKey());
            Map<String, Object> location = venueJson(v, viewer, lat, lon);
            Map<String, Object> item = Json.obj("id", v.guid, "seq", ++seq, "body", e.getValue()[0],
                    "created_on", e.getValue().length > 2 ? e.getValue()[2] : null, "location",
                    location, "was_there", viewer != 0 && lastCheckin(v, viewer, null) != null,
                    "checkin_num", store.checkinsAt(v.guid).size());
            if ((Boolean) item.get("was_there")) {
                wasThere++;
            }
            List<Object> friends = new ArrayList<Object>();
            for (User f : viewer == 0 ? new ArrayList<User>() : store.friendsOf(viewer)) {
                if (lastCheckin(v, f.id, null) != null) {
                    friends.add(Json.obj("user", userBrief(f)));
                }
            }
            item.put("friend", Json.obj("num_items", friends.size(), "items", friends));
            if (e.getValue()[1] != null) {
                Post tip = store.posts.get(Integer.valueOf(e.getValue()[1]));
                if (tip != null && store.visible(tip, viewer)) {
                    Map<String, Object> t = eventJson(tip, viewer, false);
                    t.put("user", userBrief(store.users.get(tip.userId)));
                    t.put("source", Json.obj("name", tip.clientType, "url", ""));
                    item.put("tip", t);
                    if (tip.photo != null) {
                        item.put("photo", photoJson(tip.photo));
                    }
                }
            }
            items.add(item);
        }
        Map<String, Object> m = venueListJson(l, null, viewer);
        Map<String, Object> paged = page(items, c, 20);
        m.put("has_more", paged.get("has_more"));
        m.put("items", paged.get("items"));
        m.put("was_there_percent", Json.obj("num", wasThere, "percent",
                l.items.isEmpty() ? 0 : 100 * wasThere / l.items.size()));
        return m;
    }

    @SuppressWarnings("unchecked")
    private void more() {
        on("statuses/list_cities", c -> {
            User u = userParam(c, "id");
            Map<String, List<Post>> byCity = new LinkedHashMap<String, List<Post>>();
            for (Post p : store.posts.values()) {
                if (p.userId == u.id && "checkin".equals(p.type) && store.visible(p, c.viewer())) {
                    String city = store.venues.get(p.guid).city;
                    byCity.computeIfAbsent(city == null ? "" : city, k -> new ArrayList<Post>()).add(p);
                }
            }
            List<Object> items = new ArrayList<Object>();
            for (Map.Entry<String, List<Post>> e : byCity.entrySet()) {
                java.util.Set<String> days = new java.util.HashSet<String>();
                java.util.Set<String> places = new java.util.HashSet<String>();
                for (Post p : e.getValue()) {
                    days.add(Store.time(p.createdOn).substring(0, 10));
                    places.add(p.guid);
                }
                Map<String, Object> city = store.seedItem("cities", e.getKey());
                items.add(Json.obj("city", city == null ? e.getKey() : city.get("name"), "pinyin",
                        e.getKey(), "num_checkin_days", days.size(), "num_checkin_places",
                        places.size(), "num_items", e.getValue().size()));
            }
            return Json.obj("num_items", items.size(), "items", items);
        });
        on("users/list_kol", c -> {
            int viewer = c.viewer();
            List<User> kols = new ArrayList<User>();
            for (User u : store.users.values()) {
                if (u.id != viewer && !store.follows(viewer, u.id) && !store.areFriends(viewer, u.id)) {
                    kols.add(u);
                }
            }
            Collections.sort(kols, (a, b) -> store.followersOf(b.id).size()
                    - store.followersOf(a.id).size());
            List<Object> items = new ArrayList<Object>();
            for (User u : kols) {
                items.add(userBrief(u));
            }
            return page(items, c, 20);
        });
        on("statuses/recommend", c -> {
            // photos at this venue by people the viewer does not know yet
            int viewer = c.me().id;
            Venue v = venueParam(c);
            List<Object> items = new ArrayList<Object>();
            for (Post p : store.postsNewestFirst()) {
                if (p.photo != null && v.guid.equals(p.guid) && p.userId != viewer
                        && !store.areFriends(viewer, p.userId) && store.visible(p, viewer)) {
                    Map<String, Object> m = eventJson(p, viewer, false);
                    m.put("user", userBrief(store.users.get(p.userId)));
                    m.put("source", Json.obj("name", p.clientType, "url", "", "is_nfc", p.nfc));
                    m.put("is_private", p.privacy == Store.PRIVACY_PRIVATE);
                    m.put("meta", Json.obj("reason", "Also at " + v.name));
                    items.add(m);
                }
            }
            return page(items, c, 10);
        });
        on("discover/get_coupon_venues", c -> {
            Double lat = c.getDouble("lat");
            Double lon = c.getDouble("lon");
            int dist = c.getInt("dist", 1000);
            List<Object> found = new ArrayList<Object>();
            for (Venue v : store.venues.values()) {
                if (hasOffers(v) && (lat == null || lon == null
                        || Store.distance(lat, lon, v.lat, v.lon) <= dist)) {
                    Map<String, Object> m = venueJson(v, c.viewer(), lat, lon);
                    m.put("surprises", couponBadgesAt(v, c.viewer()));
                    m.put("loyalties", loyaltyCardAt(v) == null ? new ArrayList<Object>()
                            : List.of(loyaltyCardJson(loyaltyCardAt(v), c.viewer())));
                    m.put("coupon_type", "deal");
                    found.add(m);
                }
            }
            if ("1".equals(c.get("num_only"))) {
                return Json.obj("coupon_venues_count", found.size());
            }
            Map<String, Object> paged = page(found, c, 20);
            return Json.obj("coupon_venues_count", found.size(), "has_more",
                    paged.get("has_more"), "coupon_venues", paged.get("items"));
        });
        on("ads/show", c -> {
            // no ads are stored: the venue page gets an empty list, the check-in popup none
            return "venue".equals(c.get("type")) ? Json.obj("items", new ArrayList<Object>())
                    : new ArrayList<Object>();
        });
        on("loyalty/verification", c -> {
            Map<String, Object> card = loyaltyCardAt(venueParam(c));
            Post pending = card == null ? null : loyaltyPending(card, c.me().id);
            return pending == null ? new ArrayList<Object>() : Json.obj("code", String.format("%04d",
                    pending.id * 7919 % 10000), "time", 1 + (((Number) card.get("verify_minutes")).longValue()
                    * 60000 - System.currentTimeMillis() + pending.createdOn) / 60000);
        });
        on("loyalty/list", c -> {
            Map<String, Object> card = loyaltyCardAt(venueParam(c));
            return card == null ? new ArrayList<Object>() : List.of(loyaltyCardJson(card, c.me().id));
        });
        on("badges/usecoupon", c -> {
            User me = c.me();
            Map<String, Object> coupon = store.seedItem("coupon_badges", c.need("id"));
            if (coupon != null) {
                if ((Integer) couponBadgeJson(coupon, me.id).get("coupon_num") <= 0) {
                    throw new ApiError(400, "No coupon left to use");
                }
                store.couponUses.merge(me.id + ":" + coupon.get("id"), 1, Integer::sum);
                return Json.obj("needAnalytics", false);
            }
            Map<String, Object> b = store.seedItem("badges", c.need("id"));
            if (b == null) {
                throw new ApiError(404, "no such badge");
            }
            if (!me.badges.contains(String.valueOf(b.get("id")))) {
                throw new ApiError(400, "badge not got");
            }
            return Json.obj("needAnalytics", false);
        });
        on("badges/list", c -> {
            User u = c.get("user_id") != null ? userParam(c, "user_id")
                    : c.get("uid") == null && c.get("id") == null ? c.me()
                    : userParam(c, c.get("uid") != null ? "uid" : "id");
            String guid = c.get("guid");
            List<Object> list = new ArrayList<Object>();
            if (guid != null) {
                // the badges this user got by check-ins here
                for (Post p : store.posts.values()) {
                    if (!p.deleted && p.userId == u.id && guid.equals(p.guid)) {
                        for (String b : p.badges) {
                            list.add(badgeJson(store.seedItem("badges", b), true));
                        }
                    }
                }
                // and the venue's coupon badges, when surprises are asked for
                if (c.get("types") != null && c.get("types").contains("surprise") && store.venues.containsKey(guid)) {
                    list.addAll(couponBadgesAt(store.venues.get(guid), u.id));
                }
                return list;
            }
            for (Object o : store.seedList("badges")) {
                Map<String, Object> b = (Map<String, Object>) o;
                if (c.get("type_id") == null || c.get("type_id").equals(String.valueOf(b.get("category")))) {
                    list.add(badgeJson(b, u.badges.contains(String.valueOf(b.get("id")))));
                }
            }
            // apiver 2 (one category's badges, BadgesActivity) is paged; apiver 1 a plain array
            return "2".equals(c.get("apiver")) ? page(list, c, 30) : list;
        });
        on("rankings/get_point", c -> {
            Venue v = venueParam(c);
            Map<Integer, int[]> all = store.ratings.computeIfAbsent(v.guid,
                    k -> new HashMap<Integer, int[]>());
            String[] keys = {"avg", "env", "taste", "service", "price"};
            // env, taste and service apply where the seed rates the venue's top categories on them
            java.util.Set<Object> dims = new java.util.HashSet<Object>(List.of("avg", "price"));
            for (String id : v.categories) {
                Map<String, Object> cat = store.category(id);
                if (cat != null && cat.get("parent") != null) {
                    cat = store.category(String.valueOf(cat.get("parent")));
                }
                if (cat != null) {
                    dims.addAll((List<Object>) cat.get("ratings"));
                }
            }
            Map<String, Object> location = new LinkedHashMap<String, Object>();
            for (int i = 0; i < keys.length; i++) {
                int sum = 0;
                int n = 0;
                for (int[] r : all.values()) {
                    if (r[i] > 0) {
                        sum += r[i];
                        n++;
                    }
                }
                // stars are sent 1-5 and read on a ten-point scale (halved for the bars); price as is
                int scale = i < 4 ? 2 : 1;
                location.put(keys[i], n == 0 || !dims.contains(keys[i]) ? null
                        : scale * sum / (double) n);
            }
            location.put("people", all.size());
            int[] mine = c.user == null ? null : all.get(c.user.id);
            Map<String, Object> user = new LinkedHashMap<String, Object>();
            for (int i = 0; i < keys.length; i++) {
                // 0 reads as not rated yet; null (-1 in the app) hides a dimension that does not apply
                user.put(keys[i], !dims.contains(keys[i]) ? null
                        : mine == null ? 0 : (i < 4 ? 2 : 1) * mine[i]);
            }
            return Json.obj("location_ratings", location, "user_ratings", user);
        });
        on("rankings/rate_location", c -> {
            User me = c.me();
            Venue v = venueParam(c);
            int[] r = new int[5];
            String[] keys = {"avg", "env", "taste", "service", "price"};
            for (int i = 0; i < keys.length; i++) {
                r[i] = c.getInt(keys[i], 0);
                if (r[i] < 0 || r[i] > 5 && i < 4) {
                    throw new ApiError(400, "bad " + keys[i]);
                }
            }
            store.ratings.computeIfAbsent(v.guid, k -> new HashMap<Integer, int[]>()).put(me.id, r);
            return Json.obj("guid", v.guid);
        });
        on("locations/update_wifi_pwd", c -> {
            c.me();
            Venue v = venueParam(c);
            v.wifi = c.get("wifi");
            return Json.obj("guid", v.guid, "wifi", v.wifi);
        });
        on("tips/events", c -> {
            Venue v = venueParam(c);
            List<Object> list = new ArrayList<Object>();
            for (Object o : store.seedList("events")) {
                Map<String, Object> e = (Map<String, Object>) o;
                if (((List<Object>) e.get("venues")).contains(v.guid)) {
                    list.add(Json.obj("content", e.get("content"), "start", e.get("start"),
                            "end", e.get("end"), "m_url", e.get("url")));
                }
            }
            return list;
        });
        on("activityicon/list_friends", c -> {
            User me = c.me();
            String icon = c.need("activity_icon_id");
            List<Object> items = new ArrayList<Object>();
            for (Post p : store.postsNewestFirst()) {
                if (icon.equals(p.activityIcon) && store.visible(p, me.id)
                        && (p.userId == me.id || store.areFriends(me.id, p.userId))) {
                    items.add(eventJson(p, me.id, false));
                }
            }
            return page(items, c, 20);
        });
        on("activityicon/list_public", c -> {
            String icon = c.need("activity_icon_id");
            List<Object> items = new ArrayList<Object>();
            for (Post p : store.postsNewestFirst()) {
                if (icon.equals(p.activityIcon) && p.photo != null && store.visible(p, c.viewer())) {
                    items.add(photoJson(p.photo));
                }
            }
            return page(items, c, 18);
        });
        on("friends/list_sns", c -> {
            c.me();
            // no SNS account gives friends here
            return page(new ArrayList<Object>(), c, 20);
        });
        on("notifications/read", c -> {
            User me = c.me();
            String ids = "1".equals(c.get("all")) ? null : c.get("id") != null ? c.get("id")
                    : c.get("ids");
            for (Notification n : store.notifications.values()) {
                if (n.userId == me.id && (ids == null
                        || List.of(ids.split(",")).contains(String.valueOf(n.id)))) {
                    n.read = true;
                }
            }
            return Json.obj();
        });

        on("venuelist/list", c -> {
            User u = c.get("user_id") == null ? c.me() : userParam(c, "user_id");
            String guid = c.get("guid");
            List<Object> items = new ArrayList<Object>();
            for (Store.VenueList l : store.venueLists.values()) {
                // asked with a venue and no user: the lists, anyone's, that hold the venue
                if (guid != null && c.get("user_id") == null ? l.items.containsKey(guid)
                        : l.owner == u.id) {
                    items.add(venueListJson(l, c.get("add_guid") != null ? c.get("add_guid") : guid,
                            c.viewer()));
                }
            }
            return page(items, c, 20);
        });
        on("venuelist/add", c -> {
            Store.VenueList l = new Store.VenueList();
            l.id = store.nextId();
            l.owner = c.me().id;
            l.title = c.need("title");
            l.body = c.get("body");
            l.createdOn = l.modifiedOn = System.currentTimeMillis();
            store.venueLists.put(l.id, l);
            return venueListJson(l, null, l.owner);
        });
        on("venuelist/edit", c -> {
            Store.VenueList l = ownList(c, "id");
            if (c.get("title") != null) {
                l.title = c.get("title");
            }
            if (c.params.containsKey("body")) {
                l.body = c.params.get("body");
            }
            l.modifiedOn = System.currentTimeMillis();
            return venueListJson(l, null, l.owner);
        });
        on("venuelist/item_add", c -> {
            Store.VenueList l = ownList(c, "id");
            Venue v = venueParam(c);
            String post = c.get("post_id");
            if (post != null) {
                postParam(c, "post_id");
            }
            l.items.put(v.guid, new String[] {c.get("body"), post, Store.time(System.currentTimeMillis())});
            l.modifiedOn = System.currentTimeMillis();
            return venueListJson(l, v.guid, l.owner);
        });
        on("venuelist/item_remove", c -> {
            Store.VenueList l = ownList(c, "venuelist_id");
            if (l.items.remove(c.need("guid")) == null) {
                throw new ApiError(404, "not in this list");
            }
            l.modifiedOn = System.currentTimeMillis();
            return venueListJson(l, null, l.owner);
        });
        on("venuelist/show", c -> venueListShowJson(venueListParam(c, "id"), c));
        on("venuelist/fav_add", c -> {
            Store.VenueList l = venueListParam(c, "id");
            l.favs.add(c.me().id);
            return venueListJson(l, null, c.viewer());
        });
        on("venuelist/fav_remove", c -> {
            Store.VenueList l = venueListParam(c, "id");
            l.favs.remove(c.me().id);
            return venueListJson(l, null, c.viewer());
        });
        on("venuelist/fav_list", c -> {
            User u = c.get("user_id") == null ? c.me() : userParam(c, "user_id");
            List<Object> items = new ArrayList<Object>();
            for (Store.VenueList l : store.venueLists.values()) {
                if (l.favs.contains(u.id)) {
                    items.add(venueListJson(l, null, c.viewer()));
                }
            }
            return page(items, c, 20);
        });
    }

    // =====================================================================
    // tips, plans, profiles, avatars, a user's photos and favourites

    private List<Object> tipsJson(List<Post> tips, int viewer) {
        List<Object> list = new ArrayList<Object>();
        for (Post p : tips) {
            Map<String, Object> m = eventJson(p, viewer, false);
            m.put("location", venueJson(store.venues.get(p.guid), viewer, null, null));
            m.put("is_great", p.likes.size() + p.favourites.size() >= 3);
            list.add(m);
        }
        return list;
    }

    private List<Post> near(String type, Call c, java.util.function.Predicate<Post> also) {
        Double lat = c.getDouble("lat");
        Double lon = c.getDouble("lon");
        int dist = c.getInt("dist", 5000);
        List<Post> list = new ArrayList<Post>();
        for (Post p : store.postsNewestFirst()) {
            if (!type.equals(p.type) || !store.visible(p, c.viewer()) || !also.test(p)) {
                continue;
            }
            Venue v = store.venues.get(p.guid);
            if (lat == null || lon == null || Store.distance(lat, lon, v.lat, v.lon) <= dist) {
                list.add(p);
            }
        }
        return list;
    }

    private Map<String, Object> scheduleJson(Post p, int viewer) {
        Map<String, Object> m = eventJson(p, viewer, false);
        m.put("location", venueJson(store.venues.get(p.guid), viewer, null, null));
        return m;
    }

    private List<Post> schedulesOf(int userId, String guid) {
        List<Post> list = new ArrayList<Post>();
        for (Post p : store.postsNewestFirst()) {
            if (!p.deleted && "schedule".equals(p.type) && p.userId == userId
                    && (guid == null || guid.equals(p.guid))) {
                list.add(p);
            }
        }
        return list;
    }

    private void more2() {
        on("lbs/schedule", c -> {
            Post p = newPost(c, "schedule");
            return feedback(p, p.userId);
        });
        on("statuses/mark", c -> {
            User me = c.me();
            Post tip = postParam(c, "id");
            if (!"todo".equals(c.get("mark")) || tip.guid == null) {
                throw new ApiError(400, "only venue posts can be marked to do");
            }
            for (Post s : schedulesOf(me.id, tip.guid)) {
                if (!s.visited) {
                    return feedback(s, me.id);
                }
            }
            c.params.put("guid", tip.guid);
            c.params.remove("photo_token");
            Post p = newPost(c, "schedule");
            p.tip = tip.id;
            return feedback(p, me.id);
        });
        on("lbs/delete_schedule", c -> {
            User me = c.me();
            List<Post> list = schedulesOf(me.id, c.need("guid"));
            if (list.isEmpty()) {
                throw new ApiError(404, "no such plan");
            }
            for (Post p : list) {
                p.deleted = true;
            }
            return Json.obj("guid", c.get("guid"));
        });
        on("lbs/finish_schedule", c -> {
            User me = c.me();
            List<Post> list = schedulesOf(me.id, c.need("guid"));
            if (list.isEmpty()) {
                throw new ApiError(404, "no such plan");
            }
            for (Post p : list) {
                p.visited = true;
            }
            return Json.obj("guid", c.get("guid"));
        });
        on("discover/schedules", c -> {
            User me = c.me();
            List<Object> list = new ArrayList<Object>();
            for (Post p : near("schedule", c, p -> !p.visited && (p.userId == me.id
                    || store.areFriends(me.id, p.userId)))) {
                list.add(scheduleJson(p, me.id));
            }
            return list;
        });
        on("venuelist/schedule", c -> {
            // the user's plans as a venue list
            User u = c.get("user_id") == null ? c.me() : userParam(c, "user_id");
            Store.VenueList l = new Store.VenueList();
            l.id = 0;
            l.owner = u.id;
            l.title = u.nick;
            String city = c.get("city");
            for (Post p : schedulesOf(u.id, null)) {
                Venue v = store.venues.get(p.guid);
                if (!p.visited && (city == null || city.equals(v.city))) {
                    l.items.put(p.guid, new String[] {p.body, p.tip == null ? null
                            : String.valueOf(p.tip), Store.time(p.createdOn)});
                    l.createdOn = Math.max(l.createdOn, p.createdOn);
                }
            }
            l.modifiedOn = l.createdOn;
            return venueListShowJson(l, c);
        });
        on("venuelist/city_list", c -> {
            User u = c.get("user_id") == null ? c.me() : userParam(c, "user_id");
            java.util.Set<String> cities = new java.util.LinkedHashSet<String>();
            for (Post p : schedulesOf(u.id, null)) {
                if (!p.visited) {
                    cities.add(store.venues.get(p.guid).city);
                }
            }
            List<Object> list = new ArrayList<Object>();
            for (String id : cities) {
                Map<String, Object> city = store.seedItem("cities", id);
                list.add(Json.obj("id", id, "name", city == null ? id : city.get("name")));
            }
            return list; // toCityList reads a bare array
        });
        on("venuelist/share", c -> {
            Store.VenueList l = venueListParam(c, "id");
            c.params.put("status", (c.get("status") == null ? "" : c.get("status") + " ") + l.title);
            Post p = newPost(c, "shout");
            return Json.obj("id", String.valueOf(l.id), "post_id", String.valueOf(p.id));
        });
        on("recommend/venuelists", c -> {
            List<Store.VenueList> lists = new ArrayList<Store.VenueList>(store.venueLists.values());
            lists.removeIf(l -> l.owner == c.viewer() || l.items.isEmpty());
            Collections.sort(lists, (a, b) -> b.favs.size() - a.favs.size());
            List<Object> items = new ArrayList<Object>();
            for (Store.VenueList l : lists) {
                Map<String, Object> vl = venueListJson(l, null, c.viewer());
                Venue first = store.venues.get(l.items.keySet().iterator().next());
                Map<String, Object> m = Json.obj("body", l.body, "city", first.city, "created_on",
                        Store.time(l.createdOn), "venuelist", vl);
                if (vl.get("photo") != null) {
                    m.put("photo", vl.get("photo"));
                }
                items.add(m);
            }
            return page(items, c, 10);
        });
        on("users/counts", c -> {
            User u = userParam(c, "id");
            int photos = 0;
            Post last = null;
            for (Post p : store.posts.values()) {
                if (!p.deleted && p.userId == u.id) {
                    photos += p.photo != null ? 1 : 0;
                    if ("checkin".equals(p.type) && store.visible(p, c.viewer())) {
                        last = p;
                    }
                }
            }
            int invites = 0;
            for (String r : store.friendRequests) {
                invites += r.endsWith(":" + u.id) ? 1 : 0;
            }
            int unread = 0;
            for (Store.Message m : store.messages.values()) {
                unread += m.to == u.id && !m.read && !m.deletedBy.contains(u.id) ? 1 : 0;
            }
            Map<String, Object> m = Json.obj("num_checkins", store.countPosts(u.id, "checkin"),
                    "num_favorites", favouriteTips(u.id), "num_friends", store.friendsOf(u.id).size(),
                    "num_photos", photos, "num_schedules", schedulesOf(u.id, null).size(),
                    "num_tips", store.countPosts(u.id, "tip"), "num_invites", invites,
                    "num_messages", unread);
            if (last != null) {
                Map<String, Object> e = eventJson(last, c.viewer(), false);
                e.put("is_private", last.privacy == Store.PRIVACY_PRIVATE);
                m.put("last_checkin", e);
            }
            return m;
        });
        on("users/mayors", c -> {
            User u = userParam(c, "id");
            List<Object> list = new ArrayList<Object>();
            for (Venue v : store.venues.values()) {
                if (v.mayor != null && v.mayor == u.id) {
                    list.add(venueJson(v, c.viewer(), null, null));
                }
            }
            Map<String, Object> m = page(list, c, 20);
            m.put("locations", m.remove("items"));
            return m;
        });
        on("friends/common", c -> {
            User me = c.me();
            User other = userParam(c, "id");
            List<User> common = new ArrayList<User>();
            for (User f : store.friendsOf(other.id)) {
                if (f.id != me.id && store.areFriends(me.id, f.id)) {
                    common.add(f);
                }
            }
            return page(usersJson(common, me.id), c, 20);
        });
        on("users/photos", c -> {
            User u = userParam(c, "id");
            List<Object> items = new ArrayList<Object>();
            for (Post p : store.postsNewestFirst()) {
                if (p.photo != null && p.userId == u.id && store.visible(p, c.viewer())) {
                    Map<String, Object> m = eventJson(p, c.viewer(), false);
                    m.put("is_private", p.privacy == Store.PRIVACY_PRIVATE);
                    items.add(m);
                }
            }
            return page(items, c, 20);
        });
        on("favorites/show", c -> {
            User me = c.me();
            List<Post> tips = new ArrayList<Post>();
            for (Post p : store.postsNewestFirst()) {
                if (p.favourites.contains(me.id) && p.guid != null && store.visible(p, me.id)) {
                    tips.add(p);
                }
            }
            @SuppressWarnings("unchecked")
            List<Object> page = (List<Object>) page(tipsJson(tips, me.id), c, 20).get("items");
            return page;
        });
        on("discover/great_tips", c -> tipsJson(near("tip", c,
                p -> p.likes.size() + p.favourites.size() >= 3), c.viewer()));
        on("discover/friends_tips", c -> {
            User me = c.me();
            return tipsJson(near("tip", c, p -> store.areFriends(me.id, p.userId)), me.id);
        });
        on("discover/favorite_tips", c -> {
            User me = c.me();
            return tipsJson(near("tip", c, p -> p.favourites.contains(me.id)), me.id);
        });
        on("badges/show", c -> {
            Map<String, Object> b = store.seedItem("badges", c.need("id"));
            if (b == null) {
                throw new ApiError(404, "no such badge");
            }
            User u = c.get("user_id") == null ? c.me() : userParam(c, "user_id");
            return badgeJson(b, u.badges.contains(String.valueOf(b.get("id"))));
        });
        on("avataralbum/list", c -> {
            User u = userParam(c, "id");
            // always the four slots the screens show, null where a slot is empty
            List<Object> items = new ArrayList<Object>();
            for (int slot = 0; slot < 4; slot++) {
                String photo = u.avatarSlots.get(slot);
                items.add(photo == null ? null
                        : Json.obj("url", imageUrl(photo), "is_avatar", photo.equals(u.avatar)));
            }
            return Json.obj("num_items", items.size(), "items", items);
        });
        on("avataralbum/upload", c -> {
            User me = c.me();
            Upload image = c.files.get("image");
            if (image == null) {
                throw new ApiError(400, "missing image");
            }
            int slot = c.getInt("slot", me.avatarSlots.size());
            me.avatarSlots.put(slot, savePhoto(image, me.id).id);
            if (me.avatar == null) {
                me.avatar = me.avatarSlots.get(slot);
            }
            return Json.obj("completeness", userJson(me, me.id).get("completeness"));
        });
        on("avataralbum/set_avatar", c -> {
            User me = c.me();
            String photo = me.avatarSlots.get(c.getInt("slot", -1));
            if (photo == null) {
                throw new ApiError(404, "no photo in that slot");
            }
            me.avatar = photo;
            return userJson(me, me.id);
        });
        on("journal/get_cover", c -> {
            User u = c.get("user_id") == null ? c.me() : userParam(c, "user_id");
            return Json.obj("url", u.cover == null ? null : imageUrl(u.cover));
        });
        on("journal/set_cover", c -> {
            User me = c.me();
            Upload photo = c.files.get("photo");
            if (photo == null) {
                throw new ApiError(400, "missing photo");
            }
            me.cover = savePhoto(photo, me.id).id;
            return Json.obj("url", imageUrl(me.cover));
        });
        on("account/get_activemail", c -> {
            User me = c.me();
            if (me.email == null) {
                throw new ApiError(400, "no email to activate");
            }
            return Json.obj("email", me.email);
        });
    }

    // =====================================================================
    // finding friends, messages, notifications, badges, points, deals

    private Map<String, Object> notificationJson(Notification n) {
        User from = store.users.get(n.fromUser);
        String type;
        String value;
        if ("friend_request".equals(n.type)) {
            type = "friend_follow";
            value = String.valueOf(n.fromUser);
        } else if ("photo_tag".equals(n.type) && n.postId != null) {
            type = "tag_req";
            value = String.valueOf(n.postId);
        } else if (n.postId != null) {
            type = "status";
            value = String.valueOf(n.postId);
        } else {
            type = "user";
            value = String.valueOf(n.fromUser);
        }
        Map<String, Object> link = Json.obj("type", type, "value", value);
        return Json.obj("id", String.valueOf(n.id), "created_on", Store.time(n.createdOn),
                "status", n.read ? 1 : 0, "type", n.type, "link", link, "data",
                Json.list(List.of(Json.obj("text", n.body, "link", link))), "from_user",
                from == null ? null : userBrief(from));
    }

    private List<Store.Message> conversation(int me, int peer) {
        List<Store.Message> list = new ArrayList<Store.Message>();
        for (Store.Message m : store.messages.values()) {
            if (!m.deletedBy.contains(me) && ((m.from == me && m.to == peer)
                    || (m.from == peer && m.to == me))) {
                list.add(m);
            }
        }
        return list;
    }

    private int weekPoints(int userId) {
        long since = System.currentTimeMillis() - 7L * 24 * 3600 * 1000;
        int n = 0;
        for (Post p : store.posts.values()) {
            if (!p.deleted && p.userId == userId && p.createdOn >= since) {
                for (Map<String, Object> pt : p.points) {
                    n += ((Number) pt.get("points")).intValue();
                }
            }
        }
        return n;
    }

    /** 1-based rank of u among people by points (week or all time), within a scope. */
    private int rank(User u, boolean week, String scope) {
        int mine = week ? weekPoints(u.id) : store.points(u.id);
        int better = 0;
        for (User o : store.users.values()) {
            if (o.type == 1) {
                continue;
            }
            if ("friends".equals(scope) && o.id != u.id && !store.areFriends(u.id, o.id)) {
                continue;
            }
            if ("city".equals(scope) && (u.city == null || !u.city.equals(o.city))) {
                continue;
            }
            if ((week ? weekPoints(o.id) : store.points(o.id)) > mine) {
                better++;
            }
        }
        return better + 1;
    }

    private Map<String, Object> pointsJson(User u) {
        String avatar = u.avatar == null ? "" : imageUrl(u.avatar);
        return Json.obj("u_id", String.valueOf(u.id), "u_name", u.name, "u_nick", u.nick,
                "u_sex", String.valueOf(u.sex), "u_city", u.city, "u_avatar", avatar,
                "u_avatar_small", avatar, "u_avatar_thumb", avatar,
                "pt_week", String.valueOf(weekPoints(u.id)),
                "rk_week", Json.obj("rk_friends", String.valueOf(rank(u, true, "friends")),
                        "rk_city", String.valueOf(rank(u, true, "city")), "rk_all",
                        String.valueOf(rank(u, true, "all"))),
                "pt_all", String.valueOf(store.points(u.id)),
                "rk_all", Json.obj("rk_friends", String.valueOf(rank(u, false, "friends")),
                        "rk_city", String.valueOf(rank(u, false, "city")), "rk_all",
                        String.valueOf(rank(u, false, "all"))));
    }

    /** The deals a user got by check-ins and has not deleted, newest first. */
    private List<Map<String, Object>> userDeals(User u) {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (Post p : store.postsNewestFirst()) {
            if (p.userId != u.id) {
                continue;
            }
            for (String d : p.deals) {
                String key = p.id + "-" + d;
                String state = store.dealStates.getOrDefault(key, "A");
                if (!"D".equals(state)) {
                    list.add(dealJson(store.seedItem("deals", d), key, state));
                }
            }
        }
        return list;
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> dealJson(Map<String, Object> d, String id, String state) {
        return Json.obj("id", id, "type", "deal", "title", d.get("title"), "description",
                d.get("description"), "start_date", d.get("start_date"), "end_date",
                d.get("end_date"), "num_locations", ((List<Object>) d.get("venues")).size(),
                "using_rule", d.get("using_rule"), "type_of", state, "version", 1);
    }

    private String dealKey(Call c) {
        String key = c.need("id");
        int dash = key.indexOf('-');
        Post p = null;
        try {
            p = dash < 0 ? null : store.posts.get(Integer.valueOf(key.substring(0, dash)));
        } catch (NumberFormatException e) {
            // not a deal id
        }
        if (p == null || p.userId != c.me().id || !p.deals.contains(key.substring(dash + 1))
                || "D".equals(store.dealStates.get(key))) {
            throw new ApiError(404, "no such deal");
        }
        return key;
    }

    @SuppressWarnings("unchecked")
    private void more3() {
        on("users/add_contacts", c -> {
            User me = c.me();
            java.util.Set<String> set = store.contacts.computeIfAbsent(me.id,
                    k -> new java.util.LinkedHashSet<String>());
            for (String key : new String[] {"emails", "tels"}) {
                if (c.get(key) != null) {
                    for (String v : c.get(key).split(",")) {
                        if (!v.trim().isEmpty()) {
                            set.add(v.trim().toLowerCase());
                        }
                    }
                }
            }
            return Json.obj("num_items", set.size());
        });
        on("friends/finder_contacts", c -> {
            // the people registered with an email or phone number the user sent
            User me = c.me();
            java.util.Set<String> set = store.contacts.getOrDefault(me.id,
                    new java.util.HashSet<String>());
            for (String key : new String[] {"emails", "tels"}) {
                if (c.get(key) != null) {
                    for (String v : c.get(key).split(",")) {
                        set.add(v.trim().toLowerCase());
                    }
                }
            }
            List<Object> users = new ArrayList<Object>();
            for (User u : store.users.values()) {
                if (u.id != me.id && ((u.email != null && set.contains(u.email.toLowerCase()))
                        || (u.mobile != null && set.contains(u.mobile)))) {
                    Map<String, Object> m = userJson(u, me.id);
                    m.put("target", "taldenix");
                    users.add(m);
                }
            }
            return Json.obj("users", users);
        });
        on("friends/finder", c -> {
            c.me();
            // no SNS account is linked here, so it finds nobody
            return Json.obj("users", new ArrayList<Object>());
        });
        on("contacts/list", c -> {
            c.me();
            throw new ApiError(400, "mail accounts cannot be read from here");
        });
        on("friends/suggest", c -> {
            // friends of friends, most friends in common first
            User me = c.me();
            Map<User, Integer> common = new LinkedHashMap<User, Integer>();
            for (User f : store.friendsOf(me.id)) {
                for (User ff : store.friendsOf(f.id)) {
                    if (ff.id != me.id && !store.areFriends(me.id, ff.id)) {
                        common.merge(ff, 1, Integer::sum);
                    }
                }
            }
            List<User> users = new ArrayList<User>(common.keySet());
            Collections.sort(users, (a, b) -> common.get(b) - common.get(a));
            List<Object> items = new ArrayList<Object>();
            for (User u : users) {
                Map<String, Object> b = userBrief(u);
                b.put("gender", u.sex);
                items.add(Json.obj("user", b, "num_common", common.get(u)));
            }
            return page(items, c, 10);
        });

        on("messages/send", c -> {
            User me = c.me();
            User peer = userParam(c, "peer_id");
            if (peer.id == me.id) {
                throw new ApiError(400, "that is you");
            }
            Store.Message m = new Store.Message();
            m.id = store.nextId();
            m.from = me.id;
            m.to = peer.id;
            m.body = c.need("body");
            m.createdOn = System.currentTimeMillis();
            store.messages.put(m.id, m);
            return Json.obj("id", String.valueOf(m.id), "body", m.body, "created_on",
                    Store.time(m.createdOn));
        });
        on("messages/list", c -> {
            User me = c.me();
            Map<Integer, List<Store.Message>> byPeer = new LinkedHashMap<Integer, List<Store.Message>>();
            List<Store.Message> all = new ArrayList<Store.Message>(store.messages.values());
            Collections.reverse(all);
            int unread = 0;
            for (Store.Message m : all) {
                if (m.deletedBy.contains(me.id) || (m.from != me.id && m.to != me.id)) {
                    continue;
                }
                byPeer.computeIfAbsent(m.from == me.id ? m.to : m.from,
                        k -> new ArrayList<Store.Message>()).add(m);
                unread += m.to == me.id && !m.read ? 1 : 0;
            }
            List<Object> items = new ArrayList<Object>();
            for (Map.Entry<Integer, List<Store.Message>> e : byPeer.entrySet()) {
                int peerUnread = 0;
                for (Store.Message m : e.getValue()) {
                    peerUnread += m.to == me.id && !m.read ? 1 : 0;
                }
                if ("unread".equals(c.get("scope")) && peerUnread == 0) {
                    continue;
                }
                Store.Message last = e.getValue().get(0);
                items.add(Json.obj("id", String.valueOf(last.id), "body", last.body,
                        "created_on", Store.time(last.createdOn), "peer",
                        userJson(store.users.get(e.getKey()), me.id), "unread_count", peerUnread));
            }
            Map<String, Object> m = page(items, c, 20);
            m.put("messages", m.remove("items"));
            m.put("num_unread_messages", unread);
            return m;
        });
        on("messages/view", c -> {
            User me = c.me();
            User peer = userParam(c, "peer_id");
            List<Store.Message> list = conversation(me.id, peer.id);
            List<Object> items = new ArrayList<Object>();
            for (int i = list.size() - 1; i >= 0; i--) {
                Store.Message m = list.get(i);
                items.add(Json.obj("id", String.valueOf(m.id), "body", m.body, "created_on",
                        Store.time(m.createdOn), "is_read", m.read, "type_of",
                        m.from == me.id ? "S" : "R"));
            }
            Map<String, Object> page = page(items, c, 20);
            // newest page first, each page oldest-first as MessageViewAdapter shows it
            Collections.reverse((List<?>) page.get("items"));
            for (Store.Message m : list) {
                if (m.to == me.id) {
                    m.read = true;
                }
            }
            return Json.obj("has_more", page.get("has_more"), "peer", userJson(peer, me.id),
                    "userinfo", userJson(me, me.id), "messages", page.get("items"));
        });
        on("messages/delete", c -> {
            User me = c.me();
            User peer = userParam(c, "peer_id");
            List<Store.Message> list = conversation(me.id, peer.id);
            if (list.isEmpty()) {
                throw new ApiError(404, "no messages with this user");
            }
            for (Store.Message m : list) {
                m.deletedBy.add(me.id);
            }
            return Json.obj("peer_id", String.valueOf(peer.id));
        });

        on("notifications/list", c -> {
            User me = c.me();
            Integer maxId = c.get("max_id") == null ? null : c.getInt("max_id", 0);
            List<Notification> list = new ArrayList<Notification>(store.notifications.values());
            Collections.reverse(list);
            List<Object> items = new ArrayList<Object>();
            int unread = 0;
            for (Notification n : list) {
                if (n.userId != me.id) {
                    continue;
                }
                unread += n.read ? 0 : 1;
                if (maxId == null || n.id < maxId) {
                    items.add(notificationJson(n));
                }
            }
            Map<String, Object> m = page(items, c, 20);
            m.put("num_unread", unread);
            return m;
        });
        handlers.put("notifications/new_list", handlers.get("notifications/list"));

        on("badges/summary", c -> {
            User u = c.get("user_id") == null ? c.me() : userParam(c, "user_id");
            Map<Integer, List<Map<String, Object>>> byCategory =
                    new java.util.TreeMap<Integer, List<Map<String, Object>>>();
            for (Object o : store.seedList("badges")) {
                Map<String, Object> b = (Map<String, Object>) o;
                byCategory.computeIfAbsent(((Number) b.get("category")).intValue(),
                        k -> new ArrayList<Map<String, Object>>()).add(b);
            }
            List<Object> children = new ArrayList<Object>();
            for (Map.Entry<Integer, List<Map<String, Object>>> e : byCategory.entrySet()) {
                List<Object> got = new ArrayList<Object>();
                for (Map<String, Object> b : e.getValue()) {
                    if (u.badges.contains(String.valueOf(b.get("id")))) {
                        got.add(badgeJson(b, true));
                    }
                }
                Map<String, Object> cat = store.seedItem("badge_categories", String.valueOf(e.getKey()));
                children.add(Json.obj("id", e.getKey(), "name", cat == null ? null : cat.get("name"),
                        "num_badges", e.getValue().size(), "num_badges_got", got.size(),
                        "num_badges_summary", e.getValue().size(), "latest_badges", got));
            }
            return Json.list(List.of(Json.obj("id", 0, "name", "Badges", "children", children)));
        });

        on("points/ranking_of_user", c -> pointsJson(userParam(c, "id")));
        Handler ranking = c -> {
            User me = userParam(c, "id");
            String scope = c.get("type") == null ? "all" : c.get("type");
            boolean week = c.path.endsWith("week");
            List<User> users = new ArrayList<User>();
            for (User u : store.users.values()) {
                if (u.type == 1) {
                    continue; // brand pages earn no points
                }
                if ("friends".equals(scope) && u.id != me.id && !store.areFriends(me.id, u.id)) {
                    continue;
                }
                if ("city".equals(scope) && (me.city == null || !me.city.equals(u.city))) {
                    continue;
                }
                users.add(u);
            }
            Collections.sort(users, (a, b) -> week ? weekPoints(b.id) - weekPoints(a.id)
                    : store.points(b.id) - store.points(a.id));
            List<Object> list = new ArrayList<Object>();
            for (User u : users) {
                list.add(pointsJson(u));
            }
            return list;
        };
        on("points/ranking_of_week", ranking);
        on("points/ranking_of_all", ranking);

        on("deals/list_", c -> page(userDeals(c.me()), c, 20));
        on("deals/show", c -> {
            String key = dealKey(c);
            String deal = key.substring(key.indexOf('-') + 1);
            return dealJson(store.seedItem("deals", deal), key,
                    store.dealStates.getOrDefault(key, "A"));
        });
        on("deals/use", c -> {
            String key = dealKey(c);
            if ("U".equals(store.dealStates.get(key))) {
                throw new ApiError(400, "already used");
            }
            store.dealStates.put(key, "U");
            // the use itself answers S (success); the deal reads as U (used) from then on
            return Json.obj("id", key, "type_of", "S");
        });
        on("deals/delete", c -> {
            store.dealStates.put(dealKey(c), "D");
            return Json.obj();
        });
        on("deals/locations", c -> {
            String key = dealKey(c);
            Map<String, Object> deal = store.seedItem("deals", key.substring(key.indexOf('-') + 1));
            List<Object> items = new ArrayList<Object>();
            for (Object g : (List<Object>) deal.get("venues")) {
                Venue v = store.venues.get(String.valueOf(g));
                Map<String, Object> m = venueJson(v, c.viewer(), c.getDouble("lat"), c.getDouble("lon"));
                m.put("can_follow", false);
                items.add(m);
            }
            return page(items, c, 20);
        });
    }

    // =====================================================================
    // discovery, brands, settings, feedback, NFC, push

    private List<Post> photosNear(Call c, int defaultDist) {
        Double lat = c.getDouble("lat");
        Double lon = c.getDouble("lon");
        int dist = c.getInt("dist", defaultDist);
        Integer maxId = c.get("max_id") == null ? null : c.getInt("max_id", 0);
        List<Post> list = new ArrayList<Post>();
        for (Post p : store.postsNewestFirst()) {
            if (p.photo == null || p.guid == null || !store.visible(p, c.viewer())
                    || (maxId != null && p.id >= maxId)) {
                continue;
            }
            Venue v = store.venues.get(p.guid);
            if (lat == null || lon == null || Store.distance(lat, lon, v.lat, v.lon) <= dist) {
                list.add(p);
            }
        }
        return list;
    }

    private Map<String, Object> checkinJson(Post p, int viewer) {
        Map<String, Object> m = eventJson(p, viewer, false);
        m.put("type_of", p.privacy == Store.PRIVACY_PRIVATE ? "private" : "public");
        return m;
    }

    private List<Venue> venuesNear(Call c, int defaultDist) {
        Double lat = c.getDouble("lat");
        Double lon = c.getDouble("lon");
        int dist = c.getInt("dist", defaultDist);
        List<Venue> list = new ArrayList<Venue>();
        for (Venue v : store.venues.values()) {
            if (lat == null || lon == null || Store.distance(lat, lon, v.lat, v.lon) <= dist) {
                list.add(v);
            }
        }
        return list;
    }

    private int checkinsThisWeek(Venue v) {
        int n = 0;
        for (Post p : store.checkinsAt(v.guid)) {
            n += System.currentTimeMillis() - p.createdOn < 7L * 24 * 3600 * 1000 ? 1 : 0;
        }
        return n;
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> minisiteJson(Map<String, Object> brand, int viewer) {
        User page = store.users.get(store.brandPages.get(String.valueOf(brand.get("id"))));
        return Json.obj("id", String.valueOf(page.id), "event", brand.get("event"),
                "num_followers", store.followersOf(page.id).size(), "intro",
                brand.get("description"), "banner", base + "/" + brand.get("banner"),
                "banner_small", base + "/" + brand.get("banner"), "display", 1, "user",
                userJson(page, viewer));
    }

    /**
     * The oldest item newer than what this push client got, among those its switches let through,
     * or null: an unread notification (friend requests and follows under fr, the rest under noti),
     * an unread message (msg, a push without a post that makes the client check), a post by a
     * friend the user watches, since the client bound (itm).
     */
    Map<String, Object> push(String client, User me) {
        int seen = store.pushSeen.getOrDefault(client, 0);
        Map<String, String> on = store.pushSwitches.getOrDefault(client, new HashMap<String, String>());
        Map<String, Object> next = null;
        int nextId = Integer.MAX_VALUE;
        for (Notification n : store.notifications.values()) {
            String kind = List.of("friend_request", "friend_accept", "follow").contains(n.type) ? "fr" : "noti";
            if (n.userId == me.id && !n.read && n.id > seen && n.id < nextId && !"0".equals(on.get(kind))) {
                nextId = n.id;
                next = Json.obj("pid", n.postId == null ? null : String.valueOf(n.postId),
                        "seq1", String.valueOf(n.id), "seq2", String.valueOf(n.fromUser),
                        "text", n.body, "token", client);
            }
        }
        for (Store.Message m : store.messages.values()) {
            if (m.to == me.id && !m.read && !m.deletedBy.contains(me.id) && m.id > seen && m.id < nextId
                    && !"0".equals(on.get("msg"))) {
                nextId = m.id;
                next = Json.obj("pid", null, "seq1", String.valueOf(m.id), "seq2", String.valueOf(m.from),
                        "text", store.users.get(m.from).nick + "\uff1a" + m.body, "token", client);
            }
        }
        long since = on.containsKey("since") ? Long.parseLong(on.get("since")) : Long.MAX_VALUE;
        for (Post p : store.posts.values()) {
            if (me.watches.contains(p.userId) && store.visible(p, me.id) && p.createdOn >= since
                    && p.id > seen && p.id < nextId && !"0".equals(on.get("itm"))) {
                nextId = p.id;
                next = Json.obj("pid", String.valueOf(p.id), "seq1", String.valueOf(p.id), "seq2",
                        String.valueOf(p.userId), "text", store.users.get(p.userId).nick + "\uff1a"
                                + (p.body == null ? "" : p.body), "token", client);
            }
        }
        if (next != null) {
            store.pushSeen.put(client, nextId);
        }
        return next;
    }

    @SuppressWarnings("unchecked")
    private void more4() {
        on("discover/summary", c -> {
            User me = c.me();
            int dist = 5000;
            long day = System.currentTimeMillis() - 24L * 3600 * 1000;
            int coupons = 0;
            for (Venue v : venuesNear(c, dist)) {
                coupons += hasOffers(v) ? 1 : 0;
            }
            List<Post> friendCheckins = near("checkin", c,
                    p -> store.areFriends(me.id, p.userId) && p.createdOn >= day);
            List<Object> users = new ArrayList<Object>();
            java.util.Set<Integer> seen = new java.util.HashSet<Integer>();
            for (Post p : friendCheckins) {
                if (seen.add(p.userId)) {
                    users.add(userJson(store.users.get(p.userId), me.id));
                }
            }
            return Json.obj("coupon_venues_count", coupons,
                    "favorites_count", near("tip", c, p -> p.favourites.contains(me.id)).size(),
                    "friends_checkins_count", friendCheckins.size(),
                    "friends_tips_count", near("tip", c, p -> store.areFriends(me.id, p.userId)).size(),
                    "great_tips_count", near("tip", c, p -> p.likes.size() + p.favourites.size() >= 3).size(),
                    "schedules_count", near("schedule", c, p -> !p.visited && (p.userId == me.id
                            || store.areFriends(me.id, p.userId))).size(),
                    "friends_checkins_users", users);
        });
        on("discover/friends_checkins", c -> {
            User me = c.me();
            List<Object> list = new ArrayList<Object>();
            for (Post p : near("checkin", c, p -> store.areFriends(me.id, p.userId))) {
                list.add(checkinJson(p, me.id));
            }
            return list;
        });
        on("locations/nearby_recommend", c -> {
            // venues near the point that people liked most
            List<Venue> venues = venuesNear(c, 5000);
            Collections.sort(venues, (a, b) -> store.checkinsAt(b.guid).size()
                    - store.checkinsAt(a.guid).size());
            venues.removeIf(v -> store.checkinsAt(v.guid).isEmpty());
            List<Object> items = new ArrayList<Object>();
            for (Venue v : venues) {
                Map<String, Object> cat = v.categories.isEmpty() ? null : store.category(v.categories.get(0));
                String img = null;
                for (Post p : store.postsNewestFirst()) {
                    if (p.photo != null && v.guid.equals(p.guid) && store.visible(p, c.viewer())) {
                        img = imageUrl(p.photo);
                        break;
                    }
                }
                items.add(Json.obj("id", v.guid, "guid", v.guid, "name", v.name, "city", v.city,
                        "img", img, "b", v.addr, "c", cat == null ? null : cat.get("name")));
            }
            if ("1".equals(c.get("num_only"))) {
                return Json.obj("num_items", items.size());
            }
            return page(items, c, 20);
        });
        on("discover/hottest_locations", c -> {
            List<Venue> venues = venuesNear(c, 5000);
            venues.removeIf(v -> checkinsThisWeek(v) == 0);
            Collections.sort(venues, (a, b) -> checkinsThisWeek(b) - checkinsThisWeek(a));
            List<Object> items = new ArrayList<Object>();
            for (Venue v : venues) {
                Map<String, Object> m = venueJson(v, c.viewer(), c.getDouble("lat"), c.getDouble("lon"));
                m.put("has_my_schedule", c.user != null && !schedulesOf(c.user.id, v.guid).isEmpty());
                items.add(m);
            }
            return page(items, c, 20);
        });
        Handler photos = c -> {
            List<Object> items = new ArrayList<Object>();
            for (Post p : photosNear(c, c.path.startsWith("ctpz") ? 50000 : 1000)) {
                items.add(checkinJson(p, c.viewer()));
            }
            // the city's photos as a bare array (toDiscoverFriendCheckinList), those nearby paged
            return c.path.startsWith("ctpz") ? page(items, c, 20).get("items") : page(items, c, 20);
        };
        on("photos/nearby", photos);
        on("ctpz/photos", photos);
        on("photos/latest", c -> {
            for (Post p : store.postsNewestFirst()) {
                if (p.photo != null && store.visible(p, c.viewer())) {
                    return eventJson(p, c.viewer(), false);
                }
            }
            return Json.obj();
        });
        on("ctpz/minisites", c -> {
            List<Object> list = new ArrayList<Object>();
            Double lat = c.getDouble("lat");
            Double lon = c.getDouble("lon");
            for (Object o : store.seedList("brands")) {
                Map<String, Object> b = (Map<String, Object>) o;
                boolean near = lat == null || lon == null;
                for (Object g : (List<Object>) b.get("venues")) {
                    Venue v = store.venues.get(String.valueOf(g));
                    near |= Store.distance(lat == null ? 0 : lat, lon == null ? 0 : lon, v.lat,
                            v.lon) <= 50000;
                }
                if (near) {
                    list.add(minisiteJson(b, c.viewer()));
                }
            }
            int count = c.getInt("count", list.size());
            return Json.list(list.subList(0, Math.min(list.size(), Math.max(0, count))));
        });
        on("page/get", c -> {
            String id = c.need("id");
            for (Map.Entry<String, Integer> e : store.brandPages.entrySet()) {
                if (id.equals(String.valueOf(e.getValue())) || id.equals(e.getKey())) {
                    Map<String, Object> b = store.seedItem("brands", e.getKey());
                    return Json.obj("id", e.getValue(), "intro", b.get("description"), "banner",
                            base + "/" + b.get("banner"));
                }
            }
            throw new ApiError(404, "no such page");
        });

        on("account/privacy", c -> {
            User u = userParam(c, "id");
            for (String k : new String[] {"photo", "message", "photo_tag", "checkin"}) {
                if (c.get(k) != null && u == c.user) {
                    u.privacy.put(k, c.getInt(k, 0));
                }
            }
            return Json.obj("photo", u.privacy.getOrDefault("photo", 0), "message",
                    u.privacy.getOrDefault("message", 0), "photo_tag",
                    u.privacy.getOrDefault("photo_tag", 0), "checkin",
                    u.privacy.getOrDefault("checkin", 0));
        });
        on("syncs/save", c -> {
            User me = c.me();
            snsAccount(c.need("target"), "login", c.need("s_id"), "password", c.need("s_pass"));
            me.syncs.add(c.get("target"));
            return Json.obj("target", c.get("target"));
        });
        on("syncs/bind", c -> {
            User me = c.me();
            snsAccount(c.need("target"), "id", c.need("key"), "token", c.need("secret"));
            me.syncs.add(c.get("target"));
            return Json.obj("target", c.get("target"));
        });
        on("syncs/get_user_sns", c -> {
            User u = userParam(c, "id");
            List<Object> list = new ArrayList<Object>();
            for (String t : u.syncs) {
                list.add(Json.obj("target", t, "name", t));
            }
            return list;
        });
        on("users/mobile", c -> {
            User me = c.me();
            return Json.obj("is_bound", me.mobile != null, "number", me.mobile);
        });
        on("account/unbind_cellphone", c -> {
            User me = c.me();
            if (me.mobile == null) {
                throw new ApiError(400, "no phone number bound");
            }
            me.mobile = null;
            return Json.obj();
        });
        on("services/feedback", c -> {
            User me = c.me();
            Map<String, Object> f = Json.obj("user_id", String.valueOf(me.id), "type",
                    c.get("type"), "body", c.need("body"), "ua", c.get("ua"), "created_on",
                    Store.time(System.currentTimeMillis()));
            store.feedback.add(f);
            f.put("id", String.valueOf(store.feedback.size()));
            return f;
        });
        on("services/report_surprise", c -> {
            User me = c.me();
            Map<String, Object> f = Json.obj("user_id", String.valueOf(me.id), "type",
                    c.get("type"), "body", c.get("reason"), "id", c.need("id"), "email",
                    c.get("email"), "tel", c.get("tel"));
            store.feedback.add(f);
            return f;
        });
        Handler show = handlers.get("locations/show");
        on("locations/show", c -> {
            if (c.get("nfc") != null && c.get("guid") == null) {
                for (Venue v : store.venues.values()) {
                    if (c.get("nfc").equals(v.nfc)) {
                        Map<String, Object> m = venueJson(v, c.viewer(), null, null);
                        m.put("nfc_key", v.nfcKey);
                        return m;
                    }
                }
                throw new ApiError(404, "no venue has this tag");
            }
            return show.handle(c);
        });
        on("friends/subscribe", c -> {
            User me = c.me();
            User other = userParam(c, "id");
            if ("0".equals(c.get("subscribe"))) {
                store.follows.remove(me.id + ":" + other.id);
            } else {
                store.follows.add(me.id + ":" + other.id);
            }
            return userJson(other, me.id);
        });
        on("friends/watch", c -> {
            User me = c.me();
            User other = userParam(c, "id");
            if (!store.areFriends(me.id, other.id)) {
                throw new ApiError(400, "only friends can be watched");
            }
            // status 1 adds, -1 (or 0) removes
            if (c.getInt("status", 1) <= 0) {
                me.watches.remove(other.id);
            } else {
                me.watches.add(other.id);
            }
            return Json.obj("id", String.valueOf(other.id), "status", me.watches.contains(other.id) ? 1 : 0);
        });
        on("friends/toggle_watch", c -> {
            User me = c.me();
            me.watchMode = !"0".equals(c.get("toggle"));
            return Json.obj("toggle", me.watchMode ? 1 : 0);
        });
        on("users/list_interests", c -> store.seed.get("interests"));
        on("users/get_interests", c -> {
            User u = userParam(c, "id");
            Map<String, Object> m = new LinkedHashMap<String, Object>(u.interests);
            m.putIfAbsent("i", 0);
            return m;
        });
        on("users/set_interests", c -> {
            User me = c.me();
            Object parsed;
            try {
                parsed = Json.parse(c.need("interests"));
            } catch (RuntimeException e) {
                throw new ApiError(400, "bad interests");
            }
            if (!(parsed instanceof Map)) {
                throw new ApiError(400, "bad interests");
            }
            me.interests.putAll((Map<String, Object>) parsed);
            return new LinkedHashMap<String, Object>(me.interests);
        });
        on("friends/watches", c -> {
            User me = c.me();
            List<Object> ids = new ArrayList<Object>();
            for (Integer id : me.watches) {
                ids.add(String.valueOf(id));
            }
            return Json.obj("mode", me.watchMode ? "auto" : "manual", "num_items", ids.size(), "items", usersJson(
                    new ArrayList<User>(store.friendsOf(me.id)) {
                        {
                            removeIf(u -> !me.watches.contains(u.id));
                        }
                    }, me.id), "ids", ids);
        });
    }

    // ---------------------------------------------------------------------
    // venue edits suggested by VenueModifyActivity (one multiapi batch)

    private void venueEdits() {
        Map<String, String> typeInfo = new HashMap<String, String>();
        on("locations/submit_audition", c -> {
            c.me();
            Venue v = venueParam(c);
            v.name = c.need("name");
            v.addr = c.need("addr");
            v.tel = c.get("tel");
            if (c.get("city") != null) {
                v.city = c.get("city");
            }
            return venueJson(v, c.viewer(), null, null);
        });
        on("locations/save_type_info", c -> {
            c.me();
            Venue v = venueParam(c);
            typeInfo.put(v.guid, c.need("type"));
            return Json.obj("guid", v.guid, "type", typeInfo.get(v.guid));
        });
        on("locations/quick_save_merge_info", c -> {
            c.me();
            String name = c.need("q");
            List<Object> same = new ArrayList<Object>();
            for (Venue v : store.venues.values()) {
                if (name.equals(v.name)) {
                    same.add(venueJson(v, c.viewer(), c.getDouble("lat"), c.getDouble("lon")));
                }
            }
            return same;
        });
    }

    // =====================================================================
    // the rest: campaigns, short links, region checks, SNS binding

    @SuppressWarnings("unchecked")
    private boolean hasEvent(Venue v) {
        for (Object o : store.seedList("events")) {
            if (((List<Object>) ((Map<String, Object>) o).get("venues")).contains(v.guid)) {
                return true;
            }
        }
        return false;
    }

    @SuppressWarnings("unchecked")
    private void more5() {
        on("locations/explore", c -> {
            // scope: "nearby", "city", "hotspot", "category", "map" or "venuelist", with
            // ",friend" for places friends have been
            String scope = c.get("scope") == null ? "nearby" : c.get("scope");
            boolean friendsOnly = scope.contains("friend");
            String category = c.get("category_id");
            String city = c.get("city");
            int viewer = c.viewer();
            Double lat = c.getDouble("lat");
            Double lon = c.getDouble("lon");
            List<Venue> venues = scope.startsWith("city") || lat == null || lon == null
                    ? new ArrayList<Venue>(store.venues.values()) : venuesNear(c, 3000);
            venues.removeIf(v -> city != null && !city.equals(v.city));
            if (category != null) {
                venues.removeIf(v -> {
                    for (String id : v.categories) {
                        Map<String, Object> cat = store.category(id);
                        if (id.equals(category) || (cat != null
                                && category.equals(String.valueOf(cat.get("parent"))))) {
                            return false;
                        }
                    }
                    return true;
                });
            }
            Map<String, List<User>> friendsAt = new HashMap<String, List<User>>();
            for (Venue v : venues) {
                List<User> friends = new ArrayList<User>();
                for (User f : viewer == 0 ? new ArrayList<User>() : store.friendsOf(viewer)) {
                    if (lastCheckin(v, f.id, null) != null) {
                        friends.add(f);
                    }
                }
                friendsAt.put(v.guid, friends);
            }
            if (friendsOnly) {
                venues.removeIf(v -> friendsAt.get(v.guid).isEmpty());
            }
            if (scope.startsWith("hotspot") || lat == null || lon == null) {
                Collections.sort(venues, (a, b) -> store.checkinsAt(b.guid).size()
                        - store.checkinsAt(a.guid).size());
            } else {
                Collections.sort(venues, Comparator.comparingDouble(
                        v -> Store.distance(lat, lon, v.lat, v.lon)));
            }
            List<Object> items = new ArrayList<Object>();
            for (Venue v : venues) {
                Map<String, Object> location = venueJson(v, viewer, lat, lon);
                location.put("has_surprise", false);
                location.put("has_event", !store.seedList("events").isEmpty()
                        && hasEvent(v));
                location.put("can_follow", false);
                location.put("price", 0);
                List<User> friends = friendsAt.get(v.guid);
                int checkins = store.checkinsAt(v.guid).size();
                Map<String, Object> reason = !friends.isEmpty()
                        ? Json.obj("type", "friend", "message", friends.size() + " of your friends have been here")
                        : checkins > 0 ? Json.obj("type", "popular", "message", checkins + " check-ins here")
                        : Json.obj("type", "nearby", "message", "Near you");
                Map<String, Object> item = Json.obj("reason", reason, "location", location);
                for (Post p : store.postsNewestFirst()) {
                    if (p.photo != null && v.guid.equals(p.guid) && store.visible(p, viewer)) {
                        Map<String, Object> photo = photoJson(p.photo);
                        photo.remove("post_id");
                        item.put("photo", photo);
                        break;
                    }
                }
                Post best = null;
                for (Post p : store.posts.values()) {
                    if ("tip".equals(p.type) && v.guid.equals(p.guid) && store.visible(p, viewer)
                            && (best == null || p.likes.size() > best.likes.size())) {
                        best = p;
                    }
                }
                if (best != null) {
                    Map<String, Object> tip = eventJson(best, viewer, false);
                    tip.put("user", userBrief(store.users.get(best.userId)));
                    tip.put("source", Json.obj("name", best.clientType, "url", "", "is_nfc", best.nfc));
                    tip.put("is_great", best.likes.size() + best.favourites.size() >= 3);
                    tip.put("mark", "");
                    item.put("tip", tip);
                }
                if (!friends.isEmpty()) {
                    List<Object> fitems = new ArrayList<Object>();
                    for (User f : friends) {
                        int n = 0;
                        for (Post p : store.checkinsAt(v.guid)) {
                            n += p.userId == f.id ? 1 : 0;
                        }
                        fitems.add(Json.obj("checkin_num", n, "user", userBrief(f)));
                    }
                    item.put("friend", Json.obj("checkin_num", store.checkinsAt(v.guid).size(),
                            "user", userBrief(friends.get(0)), "num_items", friends.size(),
                            "items", fitems));
                }
                items.add(item);
            }
            Map<String, Object> m = page(items, c, 10);
            m.put("message", venues.size() + " places");
            return m;
        });
        on("thirdparty/broadcast", c -> {
            // tells the user's linked SNS accounts about the new version
            User me = c.me();
            return Json.obj("ver", c.get("ver"), "targets", Json.list(me.syncs));
        });
        on("activity_center/list", c -> {
            List<Object> acts = new ArrayList<Object>();
            for (Object o : store.seedList("activities")) {
                Map<String, Object> a = (Map<String, Object>) o;
                // the viewer's friends who took part: a photo at one of its places since it started
                List<Object> users = new ArrayList<Object>();
                for (User u : c.user == null ? new ArrayList<User>() : store.friendsOf(c.user.id)) {
                    for (Post p : store.posts.values()) {
                        if (p.userId == u.id && p.photo != null && ((List<Object>) a.get("photo_at")).contains(p.guid)
                                && store.visible(p, c.user.id) && Store.time(p.createdOn).compareTo((String) a.get("start")) >= 0) {
                            users.add(userBrief(u));
                            break;
                        }
                    }
                }
                acts.add(Json.obj("id", a.get("id"), "name", a.get("name"), "text", a.get("text"),
                        "status", a.get("status"), "user_count", users.size(), "link", Json.obj("android",
                        base + "/activity_center/jump.json?id=" + a.get("id")), "users", users));
            }
            Map<String, Object> page = page(acts, c, 5);
            return Json.obj("header", Json.obj("status", 0, "version", 1), "body",
                    Json.obj("has_more", page.get("has_more"), "total", acts.size(),
                            "activities", page.get("items")));
        });
        on("activity_center/check_new", c -> {
            // new when a campaign started after the time the client last looked
            String since = c.get("time");
            boolean isNew = false;
            for (Object o : store.seedList("activities")) {
                Object start = ((Map<String, Object>) o).get("start");
                isNew |= since == null || String.valueOf(start).compareTo(since) > 0;
            }
            return Json.obj("header", Json.obj("status", 0, "version", 1), "body",
                    Json.obj("has_new", isNew));
        });
        on("jiepn/shorten", c -> {
            String url = c.need("url");
            String code = Integer.toString(store.shortLinks.size() + 1, 36);
            for (Map.Entry<String, String> e : store.shortLinks.entrySet()) {
                if (e.getValue().equals(url)) {
                    code = e.getKey();
                }
            }
            store.shortLinks.put(code, url);
            return Json.obj("url", url, "short_url", base + "/s/" + code);
        });
        on("users/get_invite_weixin_url", c -> {
            User me = c.me();
            String url = base + "/invite?from=" + me.id;
            String code = "i" + me.id;
            store.shortLinks.put(code, url);
            return Json.obj("id", String.valueOf(me.id), "short_url", base + "/s/" + code);
        });
        on("locations/ranking", c -> {
            // the people with most check-ins here
            Venue v = venueParam(c);
            Map<Integer, Integer> counts = new LinkedHashMap<Integer, Integer>();
            for (Post p : store.checkinsAt(v.guid)) {
                counts.merge(p.userId, 1, Integer::sum);
            }
            List<Integer> ids = new ArrayList<Integer>(counts.keySet());
            Collections.sort(ids, (a, b) -> counts.get(b) - counts.get(a));
            List<Object> items = new ArrayList<Object>();
            for (Integer id : ids) {
                Map<String, Object> m = Json.obj("user", userJson(store.users.get(id), c.viewer()),
                        "user_id", String.valueOf(id), "num_checkins", counts.get(id), "id",
                        String.valueOf(id));
                items.add(m);
            }
            return page(items, c, 10);
        });
        on("locations/like", c -> {
            User me = c.me();
            Venue v = venueParam(c);
            java.util.Set<Integer> likes = store.venueLikes.computeIfAbsent(v.guid,
                    k -> new java.util.HashSet<Integer>());
            if ("0".equals(c.get("status"))) {
                likes.remove(me.id);
            } else {
                likes.add(me.id);
            }
            return Json.obj("guid", v.guid, "num_likes", likes.size(), "is_like", likes.contains(me.id));
        });
        on("loyalty/use", c -> {
            User me = c.me();
            Map<String, Object> card = store.seedItem("loyalty_cards", c.need("id"));
            if (card == null) {
                throw new ApiError(404, "no such loyalty card");
            }
            if ((Integer) loyaltyCardJson(card, me.id).get("coupon_num") <= 0) {
                throw new ApiError(400, "No reward to use yet");
            }
            store.couponUses.merge(me.id + ":" + card.get("id"), 1, Integer::sum);
            return loyaltyCardJson(card, me.id);
        });
        on("account/unbind_push_token", c -> {
            c.me();
            store.pushSeen.remove(c.need("token"));
            return Json.obj("token", c.get("token"));
        });
        on("account/send_invitemail", c -> {
            User me = c.me();
            List<Object> sent = new ArrayList<Object>();
            for (String e : c.need("emails").split(",")) {
                if (!e.trim().isEmpty()) {
                    store.contacts.computeIfAbsent(me.id, k -> new java.util.LinkedHashSet<String>())
                            .add(e.trim().toLowerCase());
                    sent.add(e.trim());
                }
            }
            return Json.obj("emails", sent);
        });
        on("lbs/hot_cities", c -> {
            // the cities with most check-ins
            Map<String, Integer> counts = new LinkedHashMap<String, Integer>();
            for (Object o : store.seedList("cities")) {
                counts.put((String) ((Map<String, Object>) o).get("id"), 0);
            }
            for (Post p : store.posts.values()) {
                if (!p.deleted && "checkin".equals(p.type)) {
                    counts.merge(String.valueOf(store.venues.get(p.guid).city), 1, Integer::sum);
                }
            }
            List<String> ids = new ArrayList<String>(counts.keySet());
            ids.removeIf(id -> store.seedItem("cities", id) == null);
            Collections.sort(ids, (a, b) -> counts.get(b) - counts.get(a));
            List<Object> items = new ArrayList<Object>();
            for (String id : ids) {
                Map<String, Object> city = store.seedItem("cities", id);
                items.add(Json.obj("id", id, "name", city.get("name"), "lat", city.get("lat"),
                        "lon", city.get("lon")));
            }
            return Json.obj("num_items", items.size(), "items", items);
        });
        on("lbs/hot_spots", c -> {
            String city = c.need("city");
            if (store.seedItem("cities", city) == null) {
                throw new ApiError(404, "no such city");
            }
            List<Venue> venues = new ArrayList<Venue>();
            for (Venue v : store.venues.values()) {
                if (city.equals(v.city)) {
                    venues.add(v);
                }
            }
            Collections.sort(venues, (a, b) -> store.checkinsAt(b.guid).size()
                    - store.checkinsAt(a.guid).size());
            List<Object> items = new ArrayList<Object>();
            for (Venue v : venues) {
                items.add(venueJson(v, c.viewer(), null, null));
            }
            return page(items, c, 10);
        });
        on("calendar/has_events", c -> {
            int n = store.seedList("events").size();
            return Json.obj("has_events", n > 0, "num_items", n);
        });
        on("lbs/is_china_mainland", c -> {
            Map<String, Object> box = (Map<String, Object>) store.seed.get("region_box");
            Double lat = c.getDouble("lat");
            Double lon = c.getDouble("lon");
            if (lat == null || lon == null) {
                throw new ApiError(400, "missing lat or lon");
            }
            return Json.obj("result", lat >= ((Number) box.get("min_lat")).doubleValue()
                    && lat <= ((Number) box.get("max_lat")).doubleValue()
                    && lon >= ((Number) box.get("min_lon")).doubleValue()
                    && lon <= ((Number) box.get("max_lon")).doubleValue());
        });
        on("thirdparty/bind", c -> {
            User me = c.me();
            // the SNS account's id, or its token
            if (!snsListed(c.need("target"), "id", c.need("id"))) {
                snsAccount(c.get("target"), "token", c.get("id"));
            }
            me.syncs.add(c.get("target"));
            return Json.obj("target", c.get("target"), "is_set", true);
        });
        on("ads/share", c -> {
            c.me();
            c.params.put("status", c.get("status") == null ? "" : c.get("status"));
            Post p = newPost(c, "shout");
            return Json.obj("post_id", String.valueOf(p.id));
        });
        on("statuses/here_checkin_users", c -> {
            Venue v = venueParam(c);
            long now = System.currentTimeMillis();
            List<Object> items = new ArrayList<Object>();
            java.util.Set<Integer> seen = new java.util.HashSet<Integer>();
            for (Post p : store.postsNewestFirst()) {
                if ("checkin".equals(p.type) && v.guid.equals(p.guid) && store.visible(p, c.viewer())
                        && now - p.createdOn < 3 * 3600 * 1000L && seen.add(p.userId)) {
                    items.add(userJson(store.users.get(p.userId), c.viewer()));
                }
            }
            return page(items, c, 20);
        });
    }

    // =====================================================================
    // post detail and discovery

    private void postDetail() {
        // the discovery grid: every activity icon, the most used first
        on("activityicon/list_hot_android", c -> {
            Map<String, Integer> uses = new HashMap<String, Integer>();
            for (Post p : store.posts.values()) {
                if (p.activityIcon != null) {
                    uses.merge(p.activityIcon, 1, Integer::sum);
                }
            }
            List<Map<String, Object>> icons = new ArrayList<Map<String, Object>>();
            for (Object o : store.seedList("activity_icons")) {
                @SuppressWarnings("unchecked")
                Map<String, Object> icon = new LinkedHashMap<String, Object>((Map<String, Object>) o);
                icon.put("img_url", base + "/" + icon.get("img"));
                icons.add(icon);
            }
            icons.sort(Comparator.comparing((Map<String, Object> icon) -> uses.getOrDefault(
                    String.valueOf(icon.get("id")), 0)).reversed());
            return Json.obj("num_items", icons.size(), "update_time",
                    store.seed.get("activity_icons_updated"), "items",
                    "1".equals(c.get("only_time")) ? new ArrayList<Object>() : icons);
        });
    }

    /** Whether the seed lists an SNS account of this target with these field values. */
    @SuppressWarnings("unchecked")
    private boolean snsListed(String target, String... fields) {
        for (Object o : store.seedList("sns_accounts")) {
            Map<String, Object> a = (Map<String, Object>) o;
            boolean match = target.equals(a.get("target"));
            for (int i = 0; i < fields.length; i += 2) {
                match &= fields[i + 1].equals(a.get(fields[i]));
            }
            if (match) {
                return true;
            }
        }
        return false;
    }

    /** Refuses an SNS account that the seed does not list, with the message the app shows. */
    private void snsAccount(String target, String... fields) {
        if (!snsListed(target, fields)) {
            throw new ApiError(400, "This " + target + " account could not be linked: check the account and password");
        }
    }

    /**
     * The page that syncs/setting hands out for linking a target on the web: a form for the SNS
     * account, which links through syncs/save and then tells SyncSettingActivity's page bridge.
     */
    String syncSetupPage(String target, Map<String, String> form, User me, boolean post) {
        boolean web = false;
        for (Object o : store.seedList("sync_targets")) {
            @SuppressWarnings("unchecked")
            Map<String, Object> t = (Map<String, Object>) o;
            web |= target.equals(t.get("target")) && Boolean.TRUE.equals(t.get("web_setup"));
        }
        if (!web) {
            throw new ApiError(404, "no web setup for " + target);
        }
        String error = "";
        if (post) {
            Map<String, String> params = new HashMap<String, String>(form);
            params.put("target", target);
            try {
                handler("syncs/save").handle(new Call("syncs/save", params, new HashMap<String, Upload>(), me));
                return "<html><body><script>taldenix.finishActivity('" + target + "');</script></body></html>";
            } catch (ApiError e) {
                error = "<p>" + e.getMessage() + "</p>";
            }
        }
        return "<html><body><h1>Link " + target + "</h1>" + error + "<form method=\"post\">"
                + "<input name=\"s_id\" placeholder=\"Account\"><input name=\"s_pass\" type=\"password\""
                + " placeholder=\"Password\"><input type=\"submit\" value=\"Link\"></form></body></html>";
    }

    // =====================================================================
    // Weibo sign-in. Weibo's side (whose token is whose) comes from the seed's weibo_users; an
    // account that bound its Weibo identity (syncs/bind, target sina, key the Weibo uid) is
    // signed in with it from then on.

    @SuppressWarnings("unchecked")
    private void weiboSignIn() {
        Map<String, User> bound = new HashMap<String, User>();
        Handler bind = handler("syncs/bind");
        on("syncs/bind", c -> {
            Object answer = bind.handle(c);
            if ("sina".equals(c.get("target")) && c.get("key") != null) {
                bound.put(c.get("key"), c.me());
            }
            return answer;
        });
        on("thirdparty/sina_login", c -> {
            String token = c.need("sina_access_token");
            for (Object o : store.seedList("weibo_users")) {
                Map<String, Object> weibo = (Map<String, Object>) o;
                if (token.equals(weibo.get("token"))) {
                    User u = bound.get(weibo.get("id"));
                    if (u != null) {
                        return Json.obj("username", u.name, "password", u.password);
                    }
                    return Json.obj("sync_id", weibo.get("id"), "name", weibo.get("name"),
                            "avatar", weibo.get("avatar"), "city", weibo.get("city"));
                }
            }
            throw new ApiError(401, "not a Weibo token");
        });
    }

    // =====================================================================
    // web pages: the jump link of an activity-centre item (UrlJumpingTask posts to it)

    @SuppressWarnings("unchecked")
    private void webPages() {
        on("activity_center/jump", c -> {
            for (Object o : store.seedList("activities")) {
                Map<String, Object> a = (Map<String, Object>) o;
                if (a.get("id").equals(c.need("id"))) {
                    return Json.obj("name", a.get("name"), "url", a.get("url"));
                }
            }
            throw new ApiError(404, "no such activity");
        });
    }
}
