// Stands in for the app backend's database: everything the backend stand-in (Backend) is sent, held in memory.
// Fields named as in the app's beans are what the replies carry; transient fields are kept out of replies.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.*;

/**
 * Every record of every kind takes its id from the one counter seq, so ids are unique across
 * tables: a seed with two users and one challenge gives them 1, 2 and 3.
 */
public class Store {
    public static class User {
        public int id, gender;
        public String name, mail, last_location, avatar, weight, height, register_date, birth_date;
        /**
         * Transient keeps these out of Gson replies, yet load still reads them from the seed,
         * since it excludes only static fields.
         */
        public transient String password, g_id, token, timezone, gcm_id;
        /**
         * As a set, a repeated follow changes nothing, and iteration keeps the order of first
         * follow.
         */
        public transient Set<Integer> follows = new LinkedHashSet<>();
        /** Points paid as challenge fees, taken from those the achievements earned. */
        public transient int spent;
    }

    public static class Point {
        public double lat, lng;
        Point(double lat, double lng) { this.lat = lat; this.lng = lng; }
    }

    public static class Activity {
        public int id, user_id, team_id, time_in_second, cycle_count;
        public double ascent, avg_speed, calorie, carbon_emission, descent, distance, avg_pace, temperature;
        public String time, body, submit_date;
        public List<Point> location_list = new ArrayList<>();
        public List<Float> speed_list = new ArrayList<>(), elevation_list = new ArrayList<>();
        public List<Integer> location_seconds = new ArrayList<>();
        /**
         * Likes live only here, out of replies; liking twice with one id leaves the set unchanged.
         */
        public transient Set<Integer> likes = new LinkedHashSet<>();
    }

    public static class Comment {
        public int comment_id, user_id, activity_id;
        public String comment, submit_date;
    }

    public static class Conversation {
        public int id, a, b;
    }

    public static class Message {
        public int id, conversation_id, sender_id;
        public String message, submit_date;
        public boolean is_read;
    }

    public static class Team {
        public int id;
        public String name, description, flag, header;
    }

    /** status: 0 leader, 1 member, 2 pending request, 4 invited, 5 removed by the leader (4 and 5 shown as 3, foreign). */
    public static class Membership {
        public int team_id, user_id, status;
    }

    public static class Event {
        public int id, team_id, creator;
        public String date, location, title, description;
        public transient Set<Integer> attendants = new LinkedHashSet<>();
    }

    public static class Challenge {
        public int id, req_point, prize_point, badge_id;
        public String name, info, pic_url, start, finish, order_by, success_operator, success_value, badge_pic;
        public transient Map<Integer, String> accepted = new LinkedHashMap<>(), completed = new LinkedHashMap<>();
    }

    public static class Achievement {
        public int id, activity_id, point;
        public String name, info, pic_url, earned_date;
        public transient int user_id;
    }

    public static class Notification {
        public int id, user_id, type;
        public transient int to;
        public Achievement achievement;
        /**
         * Built up front, so a reply always carries a data object, with zero ids and null strings
         * for whatever was never set.
         */
        public Data data = new Data();

        public static class Data {
            public int id, group_id, type, activity_id, event_id;
            public String name, team_title, team_avatar, comment, event_title;
        }
    }

    /** Feedback (type = subject index) and invitations (type "invite", text = address). */
    public static class Post {
        public int user_id;
        public String type, text;
    }

    public final Map<Integer, User> users = new LinkedHashMap<>();
    /**
     * A TreeMap iterates by ascending id, which is creation order because nextId only rises.
     */
    public final TreeMap<Integer, Activity> activities = new TreeMap<>();
    public final Map<Integer, Comment> comments = new LinkedHashMap<>();
    public final Map<Integer, Conversation> conversations = new LinkedHashMap<>();
    public final List<Message> messages = new ArrayList<>();
    public final Map<Integer, Team> teams = new LinkedHashMap<>();
    public final List<Membership> memberships = new ArrayList<>();
    public final Map<Integer, Event> events = new LinkedHashMap<>();
    public final Map<Integer, Challenge> challenges = new LinkedHashMap<>();
    public final List<Achievement> achievements = new ArrayList<>();
    public final List<Notification> notifications = new ArrayList<>();
    public final List<Post> feedback = new ArrayList<>(), invites = new ArrayList<>();
    /** Uploaded images by the file name the replies give (avatar, team flag). */
    public final Map<String, byte[]> files = new LinkedHashMap<>();
    /**
     * Starting at 1 keeps 0, the default of every int field, from ever being a real id.
     */
    private int seq = 1;

    public int nextId() {
        return seq++;
    }

    /** Seed: {"users":[User with password...],"challenges":[Challenge; start/finish a date or days from now]}. */
    public void load(Path seed) throws IOException {
        // Giving STATIC alone replaces Gson's default of static and transient, so transient fields
        // such as password are filled from the seed.
        Gson g = new GsonBuilder().excludeFieldsWithModifiers(Modifier.STATIC).create();
        // Both the users and the challenges arrays must be present; any ids in the seed are
        // ignored and replaced below.
        JsonObject o = g.fromJson(new String(Files.readAllBytes(seed), StandardCharsets.UTF_8), JsonObject.class);
        for (User u : g.fromJson(o.get("users"), User[].class)) {
            u.id = nextId();
            if (u.register_date == null) u.register_date = now(0);
            users.put(u.id, u);
        }
        for (Challenge c : g.fromJson(o.get("challenges"), Challenge[].class)) {
            c.id = nextId();
            c.start = day(c.start);
            c.finish = day(c.finish);
            challenges.put(c.id, c);
        }
    }

    private static String day(String s) {
        // Only a whole number, optionally negative, counts as days from now: "3" gives now plus 3
        // × 86400000 ms and "-1" a day ago; any other text, such as a full date, is kept as
        // written, and a null start or finish fails here.
        return s.matches("-?\\d+") ? now(Long.parseLong(s) * 86400000L) : s;
    }

    /** UTC "yyyy-MM-dd HH:mm:ss", offset in milliseconds from now. */
    public static String now(long offset) {
        // A new formatter per call avoids sharing SimpleDateFormat, which is not thread-safe;
        // fixing UTC makes the text independent of the host's zone.
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(System.currentTimeMillis() + offset));
    }

    public User userByMail(String mail) {
        // Matches ignore case and a null mail finds nobody; with two users on one mail, the
        // earliest added wins.
        for (User u : users.values()) if (mail != null && mail.equalsIgnoreCase(u.mail)) return u;
        return null;
    }

    public User userByToken(String token) {
        // The token must match exactly; a null token never matches, not even users whose token is
        // unset.
        for (User u : users.values()) if (token != null && token.equals(u.token)) return u;
        return null;
    }

    public Membership membership(int team, int user) {
        // Returns the stored record itself, so changing its status changes the store; the first
        // match in list order wins.
        for (Membership m : memberships) if (m.team_id == team && m.user_id == user) return m;
        return null;
    }

    /** The user's team as a leader or member, else the one asked to join; null for none. */
    public Membership teamOf(int user) {
        Membership found = null;
        for (Membership m : memberships)
            if (m.user_id == user && m.status <= 2 && (found == null || m.status < found.status)) found = m;
        return found;
    }

    public List<Message> messagesOf(int conversation) {
        List<Message> l = new ArrayList<>();
        // Order follows the messages list; an unknown conversation gives an empty list, not null.
        for (Message m : messages) if (m.conversation_id == conversation) l.add(m);
        return l;
    }
}
