/*
 * Part of the stand-in for the app's API server (stubs/server): its in-memory store. Accounts,
 * friendships, venues, statuses, comments, likes, favourites, photos, face tags, messages and
 * notifications live here for the life of the server; seed.json beside it gives what no call
 * creates (cities, categories, badges, deals, brands, the first venues). What a check-in earns
 * (points, mayorship, badges, deals) is worked out from the stored check-ins by the rules below.
 */
package com.taldenix.android.server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

final class Store {

    /** Check-ins in this many days count for a mayorship. */
    static final long MAYOR_WINDOW_MS = 60L * 24 * 3600 * 1000;

    static final int POINTS_CHECKIN = 5;
    static final int POINTS_FIRST_VISIT = 10;
    static final int POINTS_MAYOR = 20;
    static final int POINTS_PHOTO = 2;

    // privacy as APIAgent.PRIVACY_SETTING's ordinal
    static final int PRIVACY_PRIVATE = 1;
    static final int PRIVACY_FRIEND = 3;

    static final class User {
        int id;
        String name;
        String email;
        String password;
        String nick;
        int sex;
        String mobile;
        String city;
        String bio;
        String avatar; // image id
        String birthday;
        String website;
        int relationship;
        int type; // 1 for a brand's page
        final Map<String, String> extra = new HashMap<String, String>();
        boolean emailActive;
        long createdOn;
        boolean guideShown;
        final Set<String> badges = new LinkedHashSet<String>(); // badge ids in the order got
        final Map<String, Integer> privacy = new HashMap<String, Integer>();
        final Set<String> syncs = new LinkedHashSet<String>();
        final Set<Integer> watches = new LinkedHashSet<Integer>();
        final Map<Integer, String> avatarSlots = new java.util.TreeMap<Integer, String>();
        String cover; // photo id
        final Map<String, Object> interests = new LinkedHashMap<String, Object>();
        boolean watchMode;
    }

    static final class Venue {
        String guid;
        String name;
        String addr;
        String tel;
        double lat;
        double lon;
        String city;
        String wifi;
        String nfc; // the id of the NFC tag at the venue
        String nfcKey; // the key the tag lookup hands out, sent back with a check-in there
        final List<String> categories = new ArrayList<String>();
        int createdBy;
        long createdOn;
        Integer mayor; // user id
    }

    static final class Post {
        int id;
        String type; // checkin, shout, photo, with, tip
        int userId;
        String guid; // venue, may be null
        String body;
        String photo; // photo id
        String photoFilter;
        int privacy;
        long createdOn;
        String activityIcon;
        String clientType = "android";
        final List<Map<String, Object>> with = new ArrayList<Map<String, Object>>();
        final Map<Integer, Integer> likes = new LinkedHashMap<Integer, Integer>(); // user -> type
        final Set<Integer> favourites = new LinkedHashSet<Integer>();
        final List<Map<String, Object>> points = new ArrayList<Map<String, Object>>();
        final List<String> badges = new ArrayList<String>();
        final List<String> deals = new ArrayList<String>();
        boolean becameMayor;
        boolean nfc; // checked in with the key of the venue's NFC tag
        boolean deleted;
        boolean visited; // a schedule that was carried out
        Integer tip; // the tip a schedule was made from
    }

    static final class Comment {
        int id;
        int postId;
        int userId;
        String body;
        long createdOn;
    }

    static final class Photo {
        String id;
        int owner;
        Integer postId;
        String color;
        int width;
        int height;
        String contentType;
        byte[] bytes;
        String token;
    }

    static final class FaceTag {
        int id;
        String photo;
        int taggedBy;
        double x1, y1, x2, y2;
        String target; // "taldenix" or an SNS
        String sourceId;
        String sourceName;
        String state = "accepted"; // or "pending", "refused"
    }

    static final class Message {
        int id;
        int from;
        int to;
        String body;
        long createdOn;
        boolean read;
        final Set<Integer> deletedBy = new HashSet<Integer>();
    }

    static final class Notification {
        int id;
        int userId;
        int fromUser;
        String type;
        String body;
        Integer postId;
        long createdOn;
        boolean read;
    }

    static final class VenueList {
        int id;
        int owner;
        String title;
        String body;
        long createdOn;
        long modifiedOn;
        /** guid -> the note and tip post of the item, in the order added */
        final Map<String, String[]> items = new LinkedHashMap<String, String[]>();
        final Set<Integer> favs = new LinkedHashSet<Integer>();
    }

    final Map<Integer, User> users = new LinkedHashMap<Integer, User>();
    final Map<Integer, VenueList> venueLists = new LinkedHashMap<Integer, VenueList>();
    /** venue guid -> user id -> ratings: avg, env, taste, service, price */
    final Map<String, Map<Integer, int[]>> ratings = new HashMap<String, Map<Integer, int[]>>();
    final Map<String, Venue> venues = new LinkedHashMap<String, Venue>();
    final Map<Integer, Post> posts = new LinkedHashMap<Integer, Post>();
    final Map<Integer, Comment> comments = new LinkedHashMap<Integer, Comment>();
    final Map<String, Photo> photos = new LinkedHashMap<String, Photo>();
    final Map<Integer, FaceTag> faceTags = new LinkedHashMap<Integer, FaceTag>();
    final Map<Integer, Message> messages = new LinkedHashMap<Integer, Message>();
    final Map<Integer, Notification> notifications = new LinkedHashMap<Integer, Notification>();
    /** friend pairs as "small:big" */
    final Set<String> friendships = new HashSet<String>();
    /** friend requests as "from:to" */
    final Set<String> friendRequests = new LinkedHashSet<String>();
    /** follows as "follower:followed" */
    final Set<String> follows = new LinkedHashSet<String>();
    /** short links: code -> url */
    final Map<String, String> shortLinks = new LinkedHashMap<String, String>();
    /** venue guid -> the users who like it */
    final Map<String, Set<Integer>> venueLikes = new HashMap<String, Set<Integer>>();
    /** push clients: client id -> the last notification id handed to it */
    final Map<String, Integer> pushSeen = new HashMap<String, Integer>();
    /** push clients: client id -> what it asked to be pushed (msg, fr, noti, itm: "1" or "0") */
    final Map<String, Map<String, String>> pushSwitches = new HashMap<String, Map<String, String>>();
    /** uses of coupons and loyalty rewards, "user:id" -> how many */
    final Map<String, Integer> couponUses = new HashMap<String, Integer>();
    /** feedback and reports sent */
    final List<Map<String, Object>> feedback = new ArrayList<Map<String, Object>>();
    /** brand id -> the id of its page user */
    final Map<String, Integer> brandPages = new LinkedHashMap<String, Integer>();
    /** a deal got by a check-in, "post-deal" -> its state as the app's type_of: A, U or D */
    final Map<String, String> dealStates = new HashMap<String, String>();
    /** contacts each user sent: user id -> emails and phone numbers */
    final Map<Integer, Set<String>> contacts = new HashMap<Integer, Set<String>>();
    /** check-version ids handed out */
    final Set<String> updateUids = new HashSet<String>();

    final Map<String, Object> seed;

    private int nextId = 1;

    @SuppressWarnings("unchecked")
    Store(Map<String, Object> seed) {
        this.seed = seed;
        for (Object o : seedList("venues")) {
            Map<String, Object> v = (Map<String, Object>) o;
            Venue venue = new Venue();
            venue.guid = (String) v.get("guid");
            venue.name = (String) v.get("name");
            venue.addr = (String) v.get("addr");
            venue.tel = (String) v.get("tel");
            venue.lat = ((Number) v.get("lat")).doubleValue();
            venue.lon = ((Number) v.get("lon")).doubleValue();
            venue.city = (String) v.get("city");
            venue.wifi = (String) v.get("wifi");
            venue.nfc = (String) v.get("nfc");
            venue.nfcKey = (String) v.get("nfc_key");
            for (Object c : (List<Object>) v.get("categories")) {
                venue.categories.add(String.valueOf(c));
            }
            venues.put(venue.guid, venue);
        }
        // each brand has a page: a user that people follow
        for (Object o : seedList("brands")) {
            Map<String, Object> b = (Map<String, Object>) o;
            User page = new User();
            page.id = nextId();
            page.name = (String) b.get("name");
            page.nick = (String) b.get("name");
            page.bio = (String) b.get("description");
            page.password = java.util.UUID.randomUUID().toString();
            page.type = 1;
            page.createdOn = System.currentTimeMillis();
            users.put(page.id, page);
            brandPages.put(String.valueOf(b.get("id")), page.id);
        }
    }

    /** seed.json as a resource beside this class, else by its path in the source tree. */
    static Store load() {
        try {
            InputStream in = Store.class.getResourceAsStream("seed.json");
            if (in == null) {
                in = new java.io.FileInputStream("stubs/server/com/taldenix/android/server/seed.json");
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] b = new byte[8192];
            for (int n; (n = in.read(b)) != -1;) {
                out.write(b, 0, n);
            }
            in.close();
            return fromSeed(out.toString("UTF-8"));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    @SuppressWarnings("unchecked")
    static Store fromSeed(String json) {
        return new Store((Map<String, Object>) Json.parse(json));
    }

    synchronized int nextId() {
        return nextId++;
    }

    @SuppressWarnings("unchecked")
    List<Object> seedList(String key) {
        Object l = seed.get(key);
        return l == null ? new ArrayList<Object>() : (List<Object>) l;
    }

    @SuppressWarnings("unchecked")
    Map<String, Object> seedItem(String key, String id) {
        for (Object o : seedList(key)) {
            Map<String, Object> m = (Map<String, Object>) o;
            if (id != null && id.equals(String.valueOf(m.get("id")))) {
                return m;
            }
        }
        return null;
    }

    /** The category with this id, a top category or a child, with its icon. */
    @SuppressWarnings("unchecked")
    Map<String, Object> category(String id) {
        for (Object o : seedList("categories")) {
            Map<String, Object> top = (Map<String, Object>) o;
            if (id.equals(String.valueOf(top.get("id")))) {
                return top;
            }
            for (Object c : (List<Object>) top.get("children")) {
                Map<String, Object> child = (Map<String, Object>) c;
                if (id.equals(String.valueOf(child.get("id")))) {
                    Map<String, Object> m = new LinkedHashMap<String, Object>(child);
                    m.put("icon", top.get("icon"));
                    m.put("parent", top.get("id"));
                    return m;
                }
            }
        }
        return null;
    }

    // ---- accounts

    User findAccount(String account) {
        if (account == null) {
            return null;
        }
        for (User u : users.values()) {
            if (account.equalsIgnoreCase(u.name) || account.equalsIgnoreCase(u.email)
                    || account.equals(u.mobile)) {
                return u;
            }
        }
        return null;
    }

    User user(String id) {
        try {
            return users.get(Integer.valueOf(id));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    // ---- friends

    static String pair(int a, int b) {
        return Math.min(a, b) + ":" + Math.max(a, b);
    }

    boolean areFriends(int a, int b) {
        return friendships.contains(pair(a, b));
    }

    boolean follows(int follower, int followed) {
        return follows.contains(follower + ":" + followed);
    }

    List<User> friendsOf(int id) {
        List<User> list = new ArrayList<User>();
        for (User u : users.values()) {
            if (u.id != id && areFriends(id, u.id)) {
                list.add(u);
            }
        }
        return list;
    }

    List<User> followingOf(int id) {
        List<User> list = new ArrayList<User>();
        for (User u : users.values()) {
            if (follows(id, u.id)) {
                list.add(u);
            }
        }
        return list;
    }

    List<User> followersOf(int id) {
        List<User> list = new ArrayList<User>();
        for (User u : users.values()) {
            if (follows(u.id, id)) {
                list.add(u);
            }
        }
        return list;
    }

    // ---- posts

    /** Whether viewer (0: nobody signed in) may see the post. */
    boolean visible(Post p, int viewer) {
        if (p.deleted) {
            return false;
        }
        if (p.userId == viewer) {
            return true;
        }
        if (p.privacy == PRIVACY_PRIVATE) {
            return false;
        }
        if (p.privacy == PRIVACY_FRIEND) {
            return viewer != 0 && areFriends(p.userId, viewer);
        }
        return true;
    }

    List<Post> postsNewestFirst() {
        List<Post> list = new ArrayList<Post>(posts.values());
        java.util.Collections.reverse(list);
        return list;
    }

    List<Post> checkinsAt(String guid) {
        List<Post> list = new ArrayList<Post>();
        for (Post p : posts.values()) {
            if (!p.deleted && "checkin".equals(p.type) && guid.equals(p.guid)) {
                list.add(p);
            }
        }
        return list;
    }

    int countPosts(int userId, String type) {
        int n = 0;
        for (Post p : posts.values()) {
            if (!p.deleted && p.userId == userId && (type == null || type.equals(p.type))) {
                n++;
            }
        }
        return n;
    }

    Set<String> venuesVisited(int userId) {
        Set<String> set = new LinkedHashSet<String>();
        for (Post p : posts.values()) {
            if (!p.deleted && p.userId == userId && "checkin".equals(p.type)) {
                set.add(p.guid);
            }
        }
        return set;
    }

    int points(int userId) {
        int n = 0;
        for (Post p : posts.values()) {
            if (!p.deleted && p.userId == userId) {
                for (Map<String, Object> pt : p.points) {
                    n += ((Number) pt.get("points")).intValue();
                }
            }
        }
        return n;
    }

    int mayorships(int userId) {
        int n = 0;
        for (Venue v : venues.values()) {
            if (v.mayor != null && v.mayor == userId) {
                n++;
            }
        }
        return n;
    }

    /** The user with most check-ins here within the window; the present mayor keeps a tie. */
    Integer mayorOf(Venue v, long now) {
        Map<Integer, Integer> counts = new HashMap<Integer, Integer>();
        for (Post p : checkinsAt(v.guid)) {
            if (now - p.createdOn <= MAYOR_WINDOW_MS) {
                Integer c = counts.get(p.userId);
                counts.put(p.userId, c == null ? 1 : c + 1);
            }
        }
        Integer best = v.mayor != null && counts.containsKey(v.mayor) ? v.mayor : null;
        for (Map.Entry<Integer, Integer> e : counts.entrySet()) {
            if (best == null || e.getValue() > counts.get(best)) {
                best = e.getKey();
            }
        }
        return best;
    }

    /**
     * Works out what a new check-in earns, from the check-ins stored before it: points for the
     * check-in, a first visit and a new mayorship; the mayorship itself; the seed's badges whose
     * rule it meets for the first time; the seed's deals that it unlocks.
     */
    @SuppressWarnings("unchecked")
    void earn(Post p) {
        Venue v = venues.get(p.guid);
        User u = users.get(p.userId);
        int before = 0;
        for (Post o : checkinsAt(p.guid)) {
            if (o != p && o.userId == p.userId) {
                before++;
            }
        }
        p.points.add(Json.obj("icon", "points/checkin.png", "points", POINTS_CHECKIN, "message",
                "Check-in at " + v.name));
        if (before == 0) {
            p.points.add(Json.obj("icon", "points/first.png", "points", POINTS_FIRST_VISIT, "message",
                    "First visit to " + v.name));
        }
        if (p.photo != null) {
            p.points.add(Json.obj("icon", "points/photo.png", "points", POINTS_PHOTO, "message",
                    "Photo with a check-in"));
        }
        Integer mayor = mayorOf(v, p.createdOn);
        if (mayor != null && mayor == p.userId && (v.mayor == null || v.mayor != p.userId)) {
            p.becameMayor = true;
            p.points.add(Json.obj("icon", "points/mayor.png", "points", POINTS_MAYOR, "message",
                    "Mayor of " + v.name));
        }
        v.mayor = mayor;

        for (Object o : seedList("badges")) {
            Map<String, Object> b = (Map<String, Object>) o;
            String id = String.valueOf(b.get("id"));
            if (!u.badges.contains(id) && meets(u, (Map<String, Object>) b.get("rule"))) {
                u.badges.add(id);
                p.badges.add(id);
            }
        }
        for (Object o : seedList("deals")) {
            Map<String, Object> d = (Map<String, Object>) o;
            List<Object> at = (List<Object>) d.get("venues");
            int every = ((Number) d.get("every")).intValue();
            if (at.contains(p.guid) && (before + 1) % every == 0) {
                p.deals.add(String.valueOf(d.get("id")));
            }
        }
    }

    /** A badge rule: every key present must be met. */
    private boolean meets(User u, Map<String, Object> rule) {
        for (Map.Entry<String, Object> e : rule.entrySet()) {
            int need = ((Number) e.getValue()).intValue();
            int have;
            if ("checkins".equals(e.getKey())) {
                have = countPosts(u.id, "checkin");
            } else if ("venues".equals(e.getKey())) {
                have = venuesVisited(u.id).size();
            } else if ("photos".equals(e.getKey())) {
                have = 0;
                for (Post p : posts.values()) {
                    if (!p.deleted && p.userId == u.id && p.photo != null) {
                        have++;
                    }
                }
            } else if ("mayorships".equals(e.getKey())) {
                have = mayorships(u.id);
            } else if (e.getKey().startsWith("category:")) {
                String cat = e.getKey().substring("category:".length());
                have = 0;
                for (String guid : venuesVisited(u.id)) {
                    Venue v = venues.get(guid);
                    for (String c : v.categories) {
                        Map<String, Object> m = category(c);
                        if (c.equals(cat) || (m != null && cat.equals(String.valueOf(m.get("parent"))))) {
                            have++;
                            break;
                        }
                    }
                }
            } else {
                have = 0;
            }
            if (have < need) {
                return false;
            }
        }
        return true;
    }

    void notify(int userId, int from, String type, String body, Integer postId) {
        if (userId == from) {
            return;
        }
        Notification n = new Notification();
        n.id = nextId();
        n.userId = userId;
        n.fromUser = from;
        n.type = type;
        n.body = body;
        n.postId = postId;
        n.createdOn = System.currentTimeMillis();
        notifications.put(n.id, n);
    }

    // ---- geometry and time

    /** Metres between two points. */
    static double distance(double lat1, double lon1, double lat2, double lon2) {
        double r = 6371000;
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * r * Math.asin(Math.sqrt(a));
    }

    static String time(long ms) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(ms));
    }
}
