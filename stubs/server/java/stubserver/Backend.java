// Stands in for the app's backend (PaxAsyncTask.API_URL, https://backend.example/api/<method>): every method the
// app's asynctask classes call, answered from what Store holds. StubServers parses the form and wraps the reply.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Answers one API call at a time against the shared Store. handle stores the form and uploads in f
 * and files, and call resolves the token to me. Each branch then reads fields through f, i, d and
 * list and builds its reply with ok or fail. The three per-call fields are set anew by each handle
 * call and read by the helpers below.
 */
class Backend {
    /**
     * serializeNulls makes null fields of stored objects appear as JSON null in tree() output
     * instead of being dropped, so replies keep every key.
     */
    static final Gson G = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    /**
     * Page size for feed/get and the cap on the number of group/get_suggested_groups results.
     */
    static final int PAGE = 10;
    private final Store s;
    /**
     * Per-call state written by handle and read by the field helpers and reply builders; it
     * belongs to whichever call currently holds the Store's lock.
     */
    private Map<String, String> f;
    private Map<String, byte[]> files;
    private Store.User me;

    Backend(Store s) {
        this.s = s;
    }

    /** The inner reply of one call; null for an unknown token (403); UnsupportedOperationException for an unknown method. */
    Object handle(String m, Map<String, String> fields, Map<String, byte[]> parts) {
        // Locking on the Store serialises calls, so a call sharing this Backend cannot overwrite
        // the per-call fields while another is in progress.
        synchronized (s) {
            f = fields;
            files = parts;
            try {
                return call(m);
            } catch (NumberFormatException e) {
                return fail("bad number " + e.getMessage());
            }
        }
    }

    private Object call(String m) {
        // These three calls need no token; every other method falls through to the token check
        // below.
        switch (m) {
            case "membership/login": {
                Store.User u = s.userByMail(f("mail"));
                // Users created through register have no password, so they cannot log in here
                // until update sets one.
                return u != null && u.password != null && u.password.equals(f("password")) ? auth(u) : fail("wrong mail or password");
            }
            case "membership/is_g_user": {
                Store.User u = byGoogleId(f("g_id"));
                return u != null ? auth(u) : fail("not a registered google user");
            }
            case "membership/register":
                return register();
        }
        // The token may come in either the user or the token field; user wins when both are
        // present. An unknown or revoked token gives null.
        me = s.userByToken(has("user") ? f("user") : f("token"));
        if (me == null) return null;
        switch (m) {
            case "membership/profile":
                // user_id defaults to the caller, so an empty form returns the caller's own
                // profile.
                return profile(s.users.get(i("user_id", me.id)));
            case "membership/update":
                return update();
            case "membership/follow":
            case "membership/unfollow": {
                // An absent follow field gives id 0, and following oneself is refused. A follow
                // notification (type 1) is made only when add reports a new entry, so repeating a
                // follow does not notify twice; unfollowing someone not followed still succeeds.
                Store.User t = s.users.get(i("follow", 0));
                if (t == null || t == me) return fail("no such user");
                if (m.endsWith("unfollow")) me.follows.remove(t.id);
                else if (me.follows.add(t.id)) note(t.id, 1).data.id = me.id;
                return ok();
            }
            case "membership/get_followers":
            case "membership/get_followings": {
                Store.User u = s.users.get(i("user_id", me.id));
                if (u == null) return fail("no such user");
                List<JsonObject> l = new ArrayList<>();
                // followers lists users whose follow set holds u; followings lists the users in
                // u's follow set. The order follows the users map.
                for (Store.User v : s.users.values())
                    if (m.endsWith("followers") ? v.follows.contains(u.id) : u.follows.contains(v.id)) l.add(rel(v));
                return ok(l);
            }
            case "membership/search_in_users": {
                List<JsonObject> l = new ArrayList<>();
                // Matches a lowercase substring of the name and skips the caller and nameless
                // users; an empty keyword matches every other named user.
                for (Store.User u : s.users.values())
                    if (u != me && u.name != null && u.name.toLowerCase().contains(query())) l.add(rel(u));
                return ok(l);
            }
            case "membership/get_notifications": {
                List<JsonObject> l = new ArrayList<>();
                // Walks the list from its end, so the newest notifications for the caller come
                // first, at most 50 of them.
                for (int k = s.notifications.size() - 1; k >= 0 && l.size() < 50; k--) {
                    Store.Notification n = s.notifications.get(k);
                    if (n.to != me.id) continue;
                    JsonObject o = tree(n);
                    o.add("user", bpd(s.users.get(n.user_id)));
                    l.add(o);
                }
                return ok(l);
            }
            case "membership/invite": {
                String mail = f("email");
                // Requires one @, a dot after it and no whitespace; the address is then recorded
                // in the invites list through post.
                if (mail == null || !mail.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return fail("bad mail address");
                return post(s.invites, "invite", mail);
            }
            case "feedback":
                if (f("message") == null || f("message").trim().isEmpty()) return fail("empty message");
                return post(s.feedback, f("type"), f("message"));
            case "membership/register_id":
                if (f("registration_id") == null || f("registration_id").isEmpty()) return fail("empty registration id");
                me.gcm_id = f("registration_id");
                return ok();
            case "membership/revoke_g":
                // Clearing the token ends this session; the next login or is_g_user call makes a
                // new token through auth.
                me.token = null;
                me.gcm_id = null;
                return ok();
            case "feed/get":
                return feed();
            case "feed/record":
                return record();
            case "feed/get_activity": {
                Store.Activity a = s.activities.get(i("activity_id", 0));
                return a == null ? fail("no such activity") : ok(act(a));
            }
            case "feed/like":
            case "feed/unlike": {
                Store.Activity a = s.activities.get(i("activity_id", 0));
                if (a == null) return fail("no such activity");
                // A like notification (type 4) goes to the owner only for a new like on someone
                // else's activity; unliking an activity that was not liked still succeeds.
                if (m.endsWith("unlike")) a.likes.remove(me.id);
                else if (a.likes.add(me.id) && a.user_id != me.id) note(a.user_id, 4).data.activity_id = a.id;
                return ok();
            }
            case "feed/get_likes": {
                Store.Activity a = s.activities.get(i("activity_id", 0));
                if (a == null) return fail("no such activity");
                List<JsonObject> l = new ArrayList<>();
                for (int id : a.likes) l.add(bpd(s.users.get(id)));
                return ok(l);
            }
            case "feed/comment": {
                Store.Activity a = s.activities.get(i("activity_id", 0));
                String text = f("comment");
                if (a == null || text == null || text.trim().isEmpty()) return fail("no such activity or empty comment");
                Store.Comment c = new Store.Comment();
                // The comment is stored before any notification. A comment on one's own activity
                // makes none; a comment on someone else's gives the owner a type 3 notification
                // carrying the text.
                c.comment_id = s.nextId();
                c.user_id = me.id;
                c.activity_id = a.id;
                c.comment = text;
                c.submit_date = Store.now(0);
                s.comments.put(c.comment_id, c);
                if (a.user_id != me.id) {
                    Store.Notification.Data d = note(a.user_id, 3).data;
                    d.comment = text;
                    d.activity_id = a.id;
                }
                return ok();
            }
            case "feed/get_comments": {
                List<JsonObject> l = new ArrayList<>();
                for (Store.Comment c : s.comments.values())
                    if (c.activity_id == i("activity_id", 0)) {
                        JsonObject o = tree(c);
                        // Name and avatar are looked up for each comment from the author's current
                        // user record.
                        o.addProperty("name", s.users.get(c.user_id).name);
                        o.addProperty("avatar", s.users.get(c.user_id).avatar);
                        l.add(o);
                    }
                return ok(l);
            }
            case "feed/delete_comment": {
                Store.Comment c = s.comments.get(i("comment_id", 0));
                // Only the author may delete a comment; the activity's owner gets the same
                // failure.
                if (c == null || c.user_id != me.id) return fail("no such comment of yours");
                s.comments.remove(c.comment_id);
                return ok();
            }
            case "messages": {
                List<Store.Conversation> cs = new ArrayList<>();
                for (Store.Conversation c : s.conversations.values())
                    if ((c.a == me.id || c.b == me.id) && !s.messagesOf(c.id).isEmpty()) cs.add(c);
                cs.sort(Comparator.comparingInt(c -> -last(c).id));
                List<JsonObject> l = new ArrayList<>();
                for (Store.Conversation c : cs) {
                    Store.User o = s.users.get(other(c));
                    boolean read = true;
                    // The thread counts as read only when every message from the other side is
                    // read; the caller's own messages never make it unread.
                    for (Store.Message x : s.messagesOf(c.id)) read &= x.sender_id == me.id || x.is_read;
                    JsonObject j = new JsonObject();
                    j.addProperty("conversation_id", c.id);
                    j.addProperty("user_id", o.id);
                    j.addProperty("is_read", read);
                    j.addProperty("submit_date", last(c).submit_date);
                    j.addProperty("message", last(c).message);
                    j.addProperty("avatar", o.avatar);
                    j.addProperty("username", o.name);
                    l.add(j);
                }
                return ok(l);
            }
            case "messages/get_conversation": {
                Store.Conversation c = conversation();
                // With no stored conversation, the partner comes from to, so a thread can be
                // opened before its first message; the data list is then empty.
                Store.User o = s.users.get(c != null ? other(c) : i("to", 0));
                if (o == null || o == me) return fail("no such conversation");
                List<JsonObject> l = new ArrayList<>();
                if (c != null) for (Store.Message x : s.messagesOf(c.id)) l.add(msg(x));
                Map<String, Object> r = ok(l);
                r.put("conversation_title", o.name);
                r.put("username", o.name);
                return r;
            }
            case "messages/read":
            case "messages/delete": {
                Store.Conversation c = conversation();
                if (c == null) return fail("no such conversation");
                // Delete removes the thread and its messages for both participants; read marks
                // only the messages the other side sent.
                if (m.endsWith("delete")) {
                    s.conversations.remove(c.id);
                    s.messages.removeIf(x -> x.conversation_id == c.id);
                } else for (Store.Message x : s.messagesOf(c.id)) x.is_read |= x.sender_id != me.id;
                return ok();
            }
            case "messages/send": {
                String text = f("message");
                if (text == null || text.trim().isEmpty()) return fail("empty message");
                Store.Conversation c = conversation();
                if (c == null) {
                    Store.User o = s.users.get(i("to", 0));
                    // A non-zero conversation_id that did not resolve, unknown or someone else's,
                    // fails instead of starting a thread. Example: conversation_id 0, to 7 and no
                    // earlier thread between them gives a new conversation with a set to the
                    // caller and b set to 7.
                    if (o == null || o == me || i("conversation_id", 0) != 0) return fail("no such conversation");
                    c = new Store.Conversation();
                    c.id = s.nextId();
                    c.a = me.id;
                    c.b = o.id;
                    s.conversations.put(c.id, c);
                }
                Store.Message x = new Store.Message();
                x.id = s.nextId();
                x.conversation_id = c.id;
                x.sender_id = me.id;
                x.message = text;
                x.submit_date = Store.now(0);
                s.messages.add(x);
                return ok(msg(x));
            }
            case "group/create": {
                // A leader or member (status 0 or 1) cannot create another team. Pending requests
                // and invitations do not block it, and set with status 0 then drops them.
                Store.Membership cur = s.teamOf(me.id);
                if (f("name") == null || f("name").trim().isEmpty()) return fail("empty name");
                if (cur != null && cur.status <= 1) return fail("already in a team");
                Store.Team t = new Store.Team();
                t.id = s.nextId();
                t.name = f("name");
                t.description = f("description");
                if (files.containsKey("team_flag")) t.flag = save("team", files.get("team_flag"));
                s.teams.put(t.id, t);
                set(t.id, me.id, 0);
                return ok(grp(t));
            }
            case "group/get_group": {
                Store.Team t = s.teams.get(i("team_id", 0));
                return t == null ? fail("no such team") : ok(grp(t));
            }
            case "group/update": {
                Store.Membership cur = s.teamOf(me.id);
                // team_id defaults to the caller's current team, so a leader may omit it.
                Store.Team t = s.teams.get(i("team_id", cur == null ? 0 : cur.team_id));
                if (t == null || status(t.id, me.id) != 0) return fail("only the team leader can edit the team");
                if (has("name") && f("name").trim().isEmpty()) return fail("empty name");
                if (has("name")) t.name = f("name");
                if (has("description")) t.description = f("description");
                if (files.containsKey("team_flag")) t.flag = save("team", files.get("team_flag"));
                return ok();
            }
            case "group/add_member":
                return addMember();
            case "group/remove_member": {
                Store.Team t = s.teams.get(i("team_id", 0));
                Store.Membership x = t == null ? null : s.membership(t.id, i("member_id", 0));
                if (x == null) return fail("not in this team");
                // When removing oneself, the call fails only for a leader who still has other
                // members; when removing someone else, the caller must lead the team. A removed
                // member is kept with status 5, which addMember lets the leader restore straight
                // to 1; pending requests and invitations are deleted outright.
                if (x.user_id == me.id ? x.status == 0 && members(t.id) > 1 : status(t.id, me.id) != 0)
                    return fail(x.user_id == me.id ? "pass on the leadership first" : "only the team leader can do this");
                if (x.user_id != me.id && x.status == 1) x.status = 5;
                else s.memberships.remove(x);
                // Status 0 here means the leader removed their own row as the last member, so the
                // team and every row pointing to it go too. Example: a leader alone in team 12
                // leaves and team 12 disappears.
                if (x.status == 0) {
                    s.teams.remove(t.id);
                    s.memberships.removeIf(y -> y.team_id == t.id);
                }
                return ok();
            }
            case "group/pass_on_management": {
                Store.Membership lead = s.teamOf(me.id);
                Store.User u = s.users.get(i("new_admin", 0));
                // Only the leader can pass on, and only to a current member. Both set calls use
                // status 0 or 1, so each wipes that user's other rows: the new leader ends with
                // one leader row and the old leader with one member row.
                if (lead == null || lead.status != 0 || u == null || status(lead.team_id, u.id) != 1) return fail("not allowed");
                set(lead.team_id, u.id, 0);
                set(lead.team_id, me.id, 1);
                return ok();
            }
            case "group/get_members": {
                int team = i("team_id", 0);
                if (!s.teams.containsKey(team)) return fail("no such team");
                List<JsonObject> l = new ArrayList<>();
                // Three passes over the memberships list the leader first, then members, then
                // pending requests; invited and removed rows are left out.
                for (int st = 0; st <= 2; st++)
                    for (Store.Membership x : s.memberships)
                        if (x.team_id == team && x.status == st) l.add(member(s.users.get(x.user_id), st));
                return ok(l);
            }
            case "group/get_target_users": {
                int team = i("team_id", 0), first = 0;
                if (!s.teams.containsKey(team)) return fail("no such team");
                List<JsonObject> l = new ArrayList<>();
                for (Store.User u : s.users.values()) {
                    Store.Membership cur = s.teamOf(u.id);
                    // Candidates have no row in this team and are not a leader or member
                    // elsewhere. Users the caller follows are inserted at the front in their own
                    // order and others are appended: with A followed, B not and C followed, the
                    // list is A, C, B.
                    if (u != me && s.membership(team, u.id) == null && (cur == null || cur.status > 1))
                        l.add(me.follows.contains(u.id) ? first++ : l.size(), member(u, 3));
                }
                return ok(l);
            }
            case "group/search":
            case "group/get_suggested_groups": {
                List<Store.Team> ts = new ArrayList<>();
                for (Store.Team t : s.teams.values())
                    if (m.endsWith("search") ? t.name.toLowerCase().contains(query()) : status(t.id, me.id) == 3) ts.add(t);
                if (m.endsWith("groups")) {
                    // Suggestions rank by how many of the caller's followed users lead or belong
                    // to the team, then by member count, both descending, and keep the first PAGE.
                    ts.sort(Comparator.comparingInt((Store.Team t) -> -followedIn(t.id)).thenComparingInt(t -> -members(t.id)));
                    ts = ts.subList(0, Math.min(PAGE, ts.size()));
                }
                List<JsonObject> l = new ArrayList<>();
                for (Store.Team t : ts) {
                    JsonObject o = new JsonObject();
                    o.addProperty("id", t.id);
                    o.addProperty("member_count", members(t.id));
                    o.addProperty("name", t.name);
                    o.addProperty("avatar", t.flag);
                    l.add(o);
                }
                return ok(l);
            }
            case "events/create_team":
                return createEvent();
            case "events/team": {
                // The upper bound defaults to the string 9, which sorts after any date string
                // beginning with a lower digit, so by default there is no upper limit. A date
                // field such as +3 month moves the bound to now plus 3 × 30 days.
                String to = "9";
                Matcher mm = Pattern.compile("\\+\\s*(\\d+)\\s*month").matcher(has("date") ? f("date") : "");
                if (mm.find()) to = Store.now(Long.parseLong(mm.group(1)) * 30 * 86400000L);
                List<JsonObject> l = new ArrayList<>();
                for (Store.Event e : eventsByDate())
                    if (e.team_id == i("team_id", 0) && e.date.compareTo(Store.now(0).substring(0, 10)) >= 0 && e.date.compareTo(to) < 0) l.add(ev(e));
                return ok(l);
            }
            case "events/get": {
                Store.Event e = s.events.get(i("event_id", 0));
                return e == null ? fail("no such event") : ok(ev(e));
            }
            case "events/change_status": {
                Store.Event e = s.events.get(i("event_id", 0));
                if (e == null) return fail("no such event");
                // will_attend adds the caller and not_attended removes the caller; any other
                // status value fails.
                if ("will_attend".equals(f("status"))) e.attendants.add(me.id);
                else if ("not_attended".equals(f("status"))) e.attendants.remove(me.id);
                else return fail("unknown status");
                return ok();
            }
            case "events/get_user_events": {
                Store.Membership cur = s.teamOf(me.id);
                List<JsonObject> l = new ArrayList<>();
                for (Store.Event e : eventsByDate())
                    if (e.date.compareTo(Store.now(0)) >= 0 && (e.attendants.contains(me.id)
                            || cur != null && cur.status <= 1 && cur.team_id == e.team_id)) l.add(ev(e));
                return ok(l);
            }
            case "challenges":
            case "challenges/get_active": {
                List<JsonObject> l = new ArrayList<>();
                for (Store.Challenge c : s.challenges.values())
                    if (m.equals("challenges") || c.accepted.containsKey(me.id) && c.finish.compareTo(Store.now(0)) > 0) l.add(ch(c));
                return ok(l);
            }
            case "challenges/get": {
                Store.Challenge c = s.challenges.get(i("challenge_id", 0));
                return c == null ? fail("no such challenge") : ok(ch(c));
            }
            case "challenges/accept": {
                Store.Challenge c = s.challenges.get(i("challenge_id", 0));
                // Accepting is refused once the finish has passed. A repeat accept succeeds
                // without charging again, and the required points are paid by raising spent. The
                // stored accept time later starts the progress window in ch.
                if (c == null || c.finish.compareTo(Store.now(0)) <= 0) return fail("no such challenge running");
                if (c.accepted.containsKey(me.id)) return ok();
                if (points(me) < c.req_point) return fail("not enough points");
                me.spent += c.req_point;
                c.accepted.put(me.id, Store.now(0));
                return ok();
            }
            case "achievement": {
                int uid = i("user_id", me.id);
                List<Store.Achievement> l = new ArrayList<>();
                for (Store.Challenge c : s.challenges.values()) {
                    Store.Achievement got = null;
                    // One entry per challenge: the user's earned achievement with that badge id if
                    // there is one (the last match wins), otherwise an unearned one with activity
                    // 0 and a null date.
                    for (Store.Achievement x : s.achievements) if (x.user_id == uid && x.id == c.badge_id) got = x;
                    l.add(got != null ? got : achievement(c, 0, null));
                }
                return ok(l);
            }
            default:
                throw new UnsupportedOperationException("unknown method " + m);
        }
    }

    private Object register() {
        String mail = f("mail");
        // A Google id is required and must be unused. Mail is optional but must be unused when
        // given. The new user gets no password.
        if (f("g_id") == null || f("g_id").isEmpty()) return fail("missing g_id");
        if (mail != null && s.userByMail(mail) != null) return fail("dublicate mail address");
        if (byGoogleId(f("g_id")) != null) return fail("dublicate google account");
        Store.User u = new Store.User();
        u.id = s.nextId();
        u.g_id = f("g_id");
        u.mail = mail;
        u.name = f("name");
        u.gender = i("gender", 0);
        u.avatar = f("avatar");
        // Birth dates are normalised by date; an absent one stays null.
        u.birth_date = has("birth_date") ? date(f("birth_date")) : null;
        u.register_date = Store.now(0);
        s.users.put(u.id, u);
        return auth(u);
    }

    private Object profile(Store.User u) {
        if (u == null) return fail("no such user");
        JsonObject d = new JsonObject();
        d.add("basic", bpd(u));
        // All-time stats: every submit date sorts at or after the empty string and, as in
        // events/team, before 9.
        d.add("stats", totals(u.id, "", "9"));
        // The first seven characters of now form the month prefix; submit dates in this month sort
        // at or after it.
        String month = Store.now(0).substring(0, 7);
        JsonObject ms = totals(u.id, month, "9");
        ms.addProperty("month", month);
        d.add("monthly_stats", ms);
        JsonObject r = new JsonObject();
        int time = 0;
        double top = 0, dist = 0, climb = 0;
        // Records cover the user's own rides only, since team_id 0 excludes announcements. Top
        // speed is the larger of each ride's average and every sampled speed.
        for (Store.Activity a : s.activities.values())
            if (a.user_id == u.id && a.team_id == 0) {
                time = Math.max(time, a.time_in_second);
                dist = Math.max(dist, a.distance);
                climb = Math.max(climb, a.ascent);
                top = Math.max(top, a.avg_speed);
                for (float v : a.speed_list) top = Math.max(top, v);
            }
        r.addProperty("user_id", u.id);
        r.addProperty("time", time);
        r.addProperty("top_speed", top);
        r.addProperty("distance", dist);
        r.addProperty("climbed", climb);
        d.add("records", r);
        List<Store.Achievement> got = new ArrayList<>();
        // Inserting at the front reverses the achievement list, so the most recently added come
        // first and the first five become recent_achievements.
        for (Store.Achievement x : s.achievements) if (x.user_id == u.id) got.add(0, x);
        d.addProperty("total_achievement_count", s.challenges.size());
        d.addProperty("achieved_achievement_count", got.size());
        d.addProperty("total_points", points(u));
        d.add("recent_achievements", G.toJsonTree(got.subList(0, Math.min(5, got.size()))));
        Store.Membership t = s.teamOf(u.id);
        d.addProperty("group_id", t == null ? 0 : t.team_id);
        int followers = 0;
        for (Store.User v : s.users.values()) if (v.follows.contains(u.id)) followers++;
        d.addProperty("follower_count", followers);
        d.addProperty("following_count", u.follows.size());
        Store.Conversation c = conversation(me.id, u.id);
        // No conversation id is reported for the caller's own profile or when no thread exists.
        d.addProperty("conversation_id", c == null || u == me ? 0 : c.id);
        return ok(d);
    }

    private Object update() {
        // Weight is parsed and rounded before anything changes, so a bad number fails the call
        // with the user untouched; 72.6 becomes "73".
        String weight = has("weight") ? String.valueOf(Math.round(Double.parseDouble(f("weight")))) : me.weight;
        // All checks run before any field is written, so a failed update changes nothing. By
        // operator precedence, the next test reads: password present and empty, or mail present
        // without @.
        Store.User other = s.userByMail(f("mail"));
        if (other != null && other != me) return fail("dublicate mail address");
        if (has("password") && f("password").isEmpty() || has("mail") && !f("mail").contains("@"))
            return fail("bad password or mail");
        me.weight = weight;
        if (has("name")) me.name = f("name");
        if (has("gender")) me.gender = i("gender", me.gender);
        if (has("birth_date")) me.birth_date = date(f("birth_date"));
        if (files.containsKey("avatar_image")) me.avatar = save("avatar", files.get("avatar_image"));
        if (has("password")) me.password = f("password");
        if (has("mail")) me.mail = f("mail");
        if (has("last_location")) me.last_location = f("last_location");
        if (has("timezone")) me.timezone = f("timezone").trim();
        return ok();
    }

    private Object feed() {
        // team falls back to team_id. Types: 1 gives rides of user_id, 3 all rides, 4 the rides of
        // the caller and followed users, and 5 the announcements of one team; 2 and anything
        // outside 1..5 fail.
        int type = i("type", 0), uid = i("user_id", me.id), team = i("team", i("team_id", 0));
        int start = i("start", -1), stop = i("stop", -1);
        if (type < 1 || type > 5 || type == 2) return fail("unknown feed type");
        List<Store.Activity> pool = new ArrayList<>();
        // descendingMap walks activities from the highest id down, so the pool is newest first.
        for (Store.Activity a : s.activities.descendingMap().values())
            if (type == 5 ? a.team_id != 0 && a.team_id == team : a.team_id == 0
                    && (type == 3 || (type == 1 ? a.user_id == uid : a.user_id == me.id || me.follows.contains(a.user_id))))
                pool.add(a);
        List<JsonObject> feeds = new ArrayList<>(), old = new ArrayList<>();
        List<Integer> deleted = new ArrayList<>();
        // lo and hi track the range sent: lo starts at stop (or the int maximum) and hi at start.
        // After the loop, any pool id above hi sets there_is_new and any below lo sets
        // there_is_old.
        int lo = stop >= 0 ? stop : Integer.MAX_VALUE, hi = start;
        for (Store.Activity a : pool)
            if (stop >= 0 ? a.id < stop && feeds.size() < PAGE : start >= 0 ? a.id > start : feeds.size() < PAGE) {
                feeds.add(act(a));
                lo = Math.min(lo, a.id);
                hi = Math.max(hi, a.id);
            }
        // activities lists ids the client already shows. Each one still in the pool is resent in
        // old_feeds with fresh counts; the rest, including ones that have left the pool, go to
        // deleted.
        for (String id : list("activities")) {
            Store.Activity a = s.activities.get(Integer.parseInt(id));
            if (a != null && pool.contains(a)) old.add(act(a));
            else deleted.add(Integer.parseInt(id));
        }
        boolean newer = false, older = false;
        for (Store.Activity a : pool) {
            newer |= a.id > hi;
            older |= a.id < lo;
        }
        JsonObject d = new JsonObject();
        d.addProperty("there_is_new", newer);
        d.addProperty("there_is_old", older);
        d.add("deleted", G.toJsonTree(deleted));
        d.add("feeds", G.toJsonTree(feeds));
        d.add("old_feeds", G.toJsonTree(old));
        return ok(d);
    }

    private Object record() {
        Store.Activity a = new Store.Activity();
        a.team_id = i("team_id", 0);
        // A non-zero team_id makes a team announcement, which only the team's leader may post; it
        // carries no ride data.
        if (a.team_id != 0 && status(a.team_id, me.id) != 0) return fail("only the team leader can post announcements");
        if (a.team_id == 0) {
            try {
                // Route points come from StubServers.decode; a malformed route that raises
                // IndexOutOfBoundsException fails the call before anything is stored.
                for (double[] p : StubServers.decode(has("route") ? f("route") : ""))
                    a.location_list.add(new Store.Point(p[0], p[1]));
            } catch (IndexOutOfBoundsException e) {
                return fail("bad route");
            }
            a.calorie = d("calorie");
            a.avg_speed = d("avg_speed");
            a.distance = d("distance");
            a.carbon_emission = d("carbon_emission");
            a.temperature = d("temperature");
            a.ascent = d("ascent");
            a.descent = d("descent");
            a.avg_pace = d("avg_pace");
            a.cycle_count = i("cycle_count", 0);
            a.time = f("time");
            // time_in_seconds wins over time_in_second when both are sent.
            a.time_in_second = i("time_in_seconds", i("time_in_second", 0));
            for (String v : list("elevation")) a.elevation_list.add(Float.parseFloat(v));
            for (String v : list("speed_list")) a.speed_list.add(Float.parseFloat(v));
            // Location seconds may be sent as decimals; the cast truncates them.
            for (String v : list("location_seconds")) a.location_seconds.add((int) Double.parseDouble(v));
        }
        a.id = s.nextId();
        a.user_id = me.id;
        a.body = has("body") ? f("body") : "";
        a.submit_date = Store.now(0);
        // The activity is stored before the challenge check so that the totals in ch include it.
        s.activities.put(a.id, a);
        if (a.team_id == 0) for (Store.Challenge c : s.challenges.values()) {
            // Checks only accepted, not yet completed challenges whose finish is after this submit
            // time.
            if (!c.accepted.containsKey(me.id) || c.completed.containsKey(me.id) || a.submit_date.compareTo(c.finish) >= 0) continue;
            JsonObject t = ch(c);
            if (!t.has(c.order_by)) continue;
            // order_by names one of the total keys from ch; total_distance is multiplied by 1000
            // before it is compared with success_value.
            double v = t.get(c.order_by).getAsDouble() * (c.order_by.equals("total_distance") ? 1000 : 1);
            double goal = Double.parseDouble(c.success_value);
            String op = c.success_operator == null ? ">=" : c.success_operator;
            // Operators containing < or > test strictly, and an = adds equality; anything else
            // tests equality, and a missing operator means >=. Example: order_by activity_count,
            // success_value 3 and >=: the third ride in the window gives v 3, which completes the
            // challenge, stores the achievement and sends the caller a type 13 notification.
            if (op.contains("<") ? v < goal || op.contains("=") && v == goal : op.contains(">") ? v > goal || op.contains("=") && v == goal : v == goal) {
                c.completed.put(me.id, a.submit_date);
                Store.Achievement x = achievement(c, a.id, a.submit_date);
                x.user_id = me.id;
                s.achievements.add(x);
                note(me.id, 13).achievement = x;
            }
        }
        return ok();
    }

    private Object addMember() {
        Store.Team t = s.teams.get(i("team_id", 0));
        Store.User u = s.users.get(i("member_id", 0));
        if (t == null || u == null) return fail("no such team or user");
        Store.Membership x = s.membership(t.id, u.id), cur = s.teamOf(u.id);
        // theirs is the target's raw row status, 3 when there is no row; mine is the caller's
        // shown status.
        int theirs = x == null ? 3 : x.status, mine = status(t.id, me.id);
        boolean inTeam = cur != null && cur.status <= 1;
        // Three cases. A user in no team asks to join (2), or joins as a member (1) if already
        // invited (4). The leader accepts a pending request, or takes back a removed user (5) who
        // is in no team, as a member. A leader or member invites (4) someone in no team who has no
        // row, an invitation or a removal. Anything else fails. Example: user 9 requests, then the
        // leader's call turns 2 into 1, and set drops user 9's other rows.
        if (u == me && !inTeam && theirs != 2) set(t.id, u.id, theirs == 4 ? 1 : 2);
        else if (u != me && mine == 0 && (theirs == 2 || theirs == 5 && !inTeam)) set(t.id, u.id, 1);
        else if (u != me && mine <= 1 && theirs >= 3 && !inTeam) set(t.id, u.id, 4);
        else return fail("not allowed");
        return ok();
    }

    private Object createEvent() {
        Store.Membership cur = s.teamOf(me.id);
        // team_id defaults to the caller's current team.
        Store.Team t = s.teams.get(i("team_id", cur == null ? 0 : cur.team_id));
        if (t == null || status(t.id, me.id) != 0) return fail("only the team leader can create events");
        String date = null;
        // Formats are tried longest first and strictly. DateFormat.parse accepts a prefix of the
        // text, so trying a shorter pattern first would drop the time. The first success is
        // rewritten with seconds, and the date == null test skips later patterns.
        for (String p : new String[]{"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd"})
            try {
                SimpleDateFormat in = new SimpleDateFormat(p);
                in.setLenient(false);
                if (date == null && has("date")) date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(in.parse(f("date").trim()));
            } catch (ParseException ignored) {
            }
        if (date == null || f("title") == null || f("title").trim().isEmpty()) return fail("title and date are needed");
        Store.Event e = new Store.Event();
        e.id = s.nextId();
        e.team_id = t.id;
        e.creator = me.id;
        e.date = date;
        e.title = f("title");
        e.location = f("location");
        e.description = f("description");
        s.events.put(e.id, e);
        // Every leader or member other than the creator gets a type 5 notification naming the
        // event and the team.
        for (Store.Membership x : s.memberships)
            if (x.team_id == t.id && x.status <= 1 && x.user_id != me.id) {
                Store.Notification.Data d = note(x.user_id, 5).data;
                d.id = d.event_id = e.id;
                d.group_id = t.id;
                d.event_title = e.title;
                d.team_title = t.name;
                d.team_avatar = t.flag;
            }
        // The reply's data is the new event id.
        return ok(e.id);
    }

    // ---- reply pieces

    static Map<String, Object> ok() {
        // A LinkedHashMap keeps status, errMessage and data in that order, and errMessage is
        // present as null on success. fail builds on this map, so failures keep the same key
        // order.
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("status", true);
        r.put("errMessage", null);
        return r;
    }

    static Map<String, Object> ok(Object data) {
        Map<String, Object> r = ok();
        r.put("data", data);
        return r;
    }

    static Map<String, Object> fail(String message) {
        Map<String, Object> r = ok();
        r.put("status", false);
        r.put("errMessage", message);
        return r;
    }

    private Map<String, Object> auth(Store.User u) {
        // A token is made once and reused by later logins until revoke_g clears it; it is a random
        // UUID without dashes, 32 hex characters.
        if (u.token == null) u.token = UUID.randomUUID().toString().replace("-", "");
        Map<String, Object> r = ok();
        r.put("token", u.token);
        r.put("id", u.id);
        return r;
    }

    private static JsonObject tree(Object o) {
        return G.toJsonTree(o).getAsJsonObject();
    }

    private JsonObject bpd(Store.User u) {
        JsonObject o = tree(u);
        // Relation flags are sent as 1 or 0 rather than as booleans.
        o.addProperty("is_followed", me.follows.contains(u.id) ? 1 : 0);
        o.addProperty("is_follower", u.follows.contains(me.id) ? 1 : 0);
        return o;
    }

    private JsonObject rel(Store.User u) {
        Store.Membership t = s.teamOf(u.id);
        JsonObject o = new JsonObject();
        o.addProperty("user_id", u.id);
        o.addProperty("name", u.name);
        o.addProperty("avatar", u.avatar);
        o.addProperty("location", u.last_location);
        o.addProperty("is_followed", me.follows.contains(u.id) ? 1 : 0);
        // team_id is 0 unless the user leads or belongs to a team; pending and invited rows do not
        // count.
        o.addProperty("team_id", t == null || t.status > 1 ? 0 : t.team_id);
        return o;
    }

    private JsonObject member(Store.User u, int status) {
        JsonObject o = rel(u);
        o.addProperty("membership_status", status);
        return o;
    }

    private JsonObject act(Store.Activity a) {
        JsonObject o = tree(a);
        Store.User u = s.users.get(a.user_id);
        // Counts and flags are computed for the viewer on each call; nothing is cached on the
        // activity.
        o.addProperty("user_gender", u.gender);
        o.addProperty("username", u.name);
        o.addProperty("user_avatar", u.avatar);
        int comments = 0;
        boolean mine = false;
        for (Store.Comment c : s.comments.values())
            if (c.activity_id == a.id) {
                comments++;
                mine |= c.user_id == me.id;
            }
        o.addProperty("comment_count", comments);
        o.addProperty("is_commented", mine ? 1 : 0);
        o.addProperty("like_count", a.likes.size());
        o.addProperty("is_liked", a.likes.contains(me.id) ? 1 : 0);
        Store.Team t = s.teams.get(a.team_id);
        o.addProperty("team_title", t == null ? null : t.name);
        o.addProperty("logo", t == null ? null : t.flag);
        // Only rides get a map image name, built from the activity id: activity 42 gives 42.png.
        o.addProperty("map_url", a.team_id == 0 ? a.id + ".png" : null);
        List<Store.Achievement> l = new ArrayList<>();
        for (Store.Achievement x : s.achievements) if (x.activity_id == a.id) l.add(x);
        o.add("achievements", G.toJsonTree(l));
        return o;
    }

    private JsonObject msg(Store.Message m) {
        JsonObject o = tree(m);
        o.addProperty("username", s.users.get(m.sender_id).name);
        o.addProperty("avatar", s.users.get(m.sender_id).avatar);
        return o;
    }

    private JsonObject grp(Store.Team t) {
        JsonObject o = tree(t);
        o.addProperty("member_count", members(t.id));
        o.addProperty("membership_status", status(t.id, me.id));
        return o;
    }

    private JsonObject ev(Store.Event e) {
        JsonObject o = tree(e);
        Store.Team t = s.teams.get(e.team_id);
        Store.User c = s.users.get(e.creator);
        o.addProperty("attendant_count", e.attendants.size());
        // is_attendant is 0 when not attending, 1 when attending an upcoming event, and 2 when the
        // event's date has passed.
        o.addProperty("is_attendant", !e.attendants.contains(me.id) ? 0 : e.date.compareTo(Store.now(0)) < 0 ? 2 : 1);
        o.addProperty("team_title", t == null ? null : t.name);
        o.addProperty("team_avatar", t == null ? null : t.flag);
        o.addProperty("username", c.name);
        o.addProperty("user_avatar", c.avatar);
        return o;
    }

    /** A challenge with the viewer's part: progress since accepting it, status and completion. */
    private JsonObject ch(Store.Challenge c) {
        JsonObject o = tree(c);
        String since = c.accepted.get(me.id);
        o.addProperty("challenge_id", c.id);
        o.addProperty("user_id", me.id);
        o.addProperty("is_attended", since != null ? 1 : 0);
        o.addProperty("attendee_count", c.accepted.size());
        if (since != null) {
            // The progress window runs from the later of the accept time and the challenge start
            // up to its finish. The user_id from totals is skipped because it was set above.
            for (Map.Entry<String, JsonElement> e : totals(me.id, since.compareTo(c.start) < 0 ? c.start : since, c.finish).entrySet())
                if (!e.getKey().equals("user_id")) o.add(e.getKey(), e.getValue());
            String done = c.completed.get(me.id);
            // completed wins once it is recorded; otherwise a passed finish means failed, else
            // active. Users who have not accepted get no status.
            o.addProperty("challenge_status", done != null ? "completed" : c.finish.compareTo(Store.now(0)) < 0 ? "failed" : "active");
            o.addProperty("completion_date", done);
        }
        return o;
    }

    /** Points the user's achievements earned, less the challenge fees paid. */
    private float points(Store.User u) {
        // Starts from minus the fees already paid, then adds each of the user's achievement
        // points.
        float points = -u.spent;
        for (Store.Achievement x : s.achievements) if (x.user_id == u.id) points += x.point;
        return points;
    }

    private static Store.Achievement achievement(Store.Challenge c, int activity, String date) {
        Store.Achievement x = new Store.Achievement();
        // The achievement takes the challenge's badge id, so all users' achievements for one
        // challenge share that id; profile and the achievement call match on it.
        x.id = c.badge_id;
        x.activity_id = activity;
        x.point = c.prize_point;
        x.name = c.name;
        x.info = c.info;
        x.pic_url = c.badge_pic;
        x.earned_date = date;
        return x;
    }

    /** Sums of the user's rides (not announcements) submitted in [from, to). */
    private JsonObject totals(int uid, String from, String to) {
        int n = 0, time = 0;
        double cal = 0, dist = 0, climb = 0;
        for (Store.Activity a : s.activities.values())
            if (a.user_id == uid && a.team_id == 0 && a.submit_date.compareTo(from) >= 0 && a.submit_date.compareTo(to) < 0) {
                n++;
                time += a.time_in_second;
                cal += a.calorie;
                dist += a.distance;
                climb += a.ascent;
            }
        JsonObject o = new JsonObject();
        o.addProperty("user_id", uid);
        o.addProperty("activity_count", n);
        o.addProperty("total_time", time);
        o.addProperty("total_calories", cal);
        o.addProperty("total_distance", dist);
        o.addProperty("total_climbed", climb);
        // Both rates guard against zero. Example: 10 distance units in 1800 s give avg_speed 10 ×
        // 3600 / 1800 = 20 per hour and avg_pace 1800 / 60 / 10 = 3 minutes per unit.
        o.addProperty("avg_speed", time > 0 ? dist * 3600 / time : 0);
        o.addProperty("avg_pace", dist > 0 ? time / 60.0 / dist : 0);
        return o;
    }

    // ---- store helpers

    private Store.Notification note(int to, int type) {
        // The sender is the caller and the type is copied into data. The notification is appended,
        // so get_notifications can read the list backwards for newest first; callers fill in the
        // rest of data.
        Store.Notification n = new Store.Notification();
        n.id = s.nextId();
        n.to = to;
        n.user_id = me.id;
        n.type = n.data.type = type;
        n.data.name = me.name;
        s.notifications.add(n);
        return n;
    }

    private Object post(List<Store.Post> to, String type, String text) {
        Store.Post p = new Store.Post();
        p.user_id = me.id;
        p.type = type;
        p.text = text;
        to.add(p);
        return ok();
    }

    private String save(String kind, byte[] data) {
        // Uploaded bytes are kept in the Store under kind_<new id>.jpg, and that name is what the
        // record stores.
        String name = kind + "_" + s.nextId() + ".jpg";
        s.files.put(name, data);
        return name;
    }

    private Store.User byGoogleId(String id) {
        // A null id finds nobody.
        for (Store.User u : s.users.values()) if (id != null && id.equals(u.g_id)) return u;
        return null;
    }

    /** Shown status of a user in a team: 0 leader, 1 member, 2 pending, 3 none (also when only invited). */
    private int status(int team, int user) {
        Store.Membership m = s.membership(team, user);
        // A removed member's row (status 5) also reads as 3.
        return m == null || m.status > 2 ? 3 : m.status;
    }

    /** Joining a team as leader or member ends the user's other requests and invitations. */
    private void set(int team, int user, int status) {
        // With status 0 or 1, every row of the user goes; otherwise only their row in this team is
        // replaced. Example: a user pending in teams 3 and 8 who becomes a member of 3 keeps just
        // that row, while an invitation to 8 would replace only the team-8 row.
        s.memberships.removeIf(x -> x.user_id == user && (status <= 1 || x.team_id == team));
        Store.Membership m = new Store.Membership();
        m.team_id = team;
        m.user_id = user;
        m.status = status;
        s.memberships.add(m);
    }

    private int members(int team) {
        int n = 0;
        // Leaders and members count; pending, invited and removed rows do not.
        for (Store.Membership x : s.memberships) if (x.team_id == team && x.status <= 1) n++;
        return n;
    }

    private int followedIn(int team) {
        int n = 0;
        for (Store.Membership x : s.memberships) if (x.team_id == team && x.status <= 1 && me.follows.contains(x.user_id)) n++;
        return n;
    }

    private List<Store.Event> eventsByDate() {
        List<Store.Event> l = new ArrayList<>(s.events.values());
        // Event dates are strings, so they sort lexically, which matches time order for the
        // yyyy-MM-dd HH:mm:ss form that createEvent writes.
        l.sort(Comparator.comparing(e -> e.date));
        return l;
    }

    /** The conversation named by conversation_id, or else the viewer's one with user `to`; null for none. */
    private Store.Conversation conversation() {
        Store.Conversation c = s.conversations.get(i("conversation_id", 0));
        // A conversation_id naming someone else's thread gives null rather than falling back to
        // to, and so does an unknown non-zero id.
        if (c != null) return c.a == me.id || c.b == me.id ? c : null;
        return i("conversation_id", 0) == 0 ? conversation(me.id, i("to", 0)) : null;
    }

    private Store.Conversation conversation(int a, int b) {
        // Participants match in either order.
        for (Store.Conversation c : s.conversations.values()) if (c.a == a && c.b == b || c.a == b && c.b == a) return c;
        return null;
    }

    private int other(Store.Conversation c) {
        return c.a == me.id ? c.b : c.a;
    }

    private Store.Message last(Store.Conversation c) {
        List<Store.Message> l = s.messagesOf(c.id);
        // Needs a non-empty message list; the messages branch filters out empty threads before
        // calling this.
        return l.get(l.size() - 1);
    }

    // ---- form fields

    private String f(String k) {
        return f.get(k);
    }

    private boolean has(String k) {
        return f.get(k) != null;
    }

    private int i(String k, int def) {
        // Blank or absent fields give the default; text that is not an integer throws
        // NumberFormatException, which handle turns into a failure.
        return has(k) && !f(k).trim().isEmpty() ? Integer.parseInt(f(k).trim()) : def;
    }

    private double d(String k) {
        return has(k) && !f(k).trim().isEmpty() ? Double.parseDouble(f(k).trim()) : 0;
    }

    private List<String> list(String k) {
        List<String> l = new ArrayList<>();
        // Fields are semicolon-separated; items are trimmed and blanks dropped, so an absent field
        // gives an empty list. Example: " 3; ;5" gives 3 and 5.
        for (String v : (has(k) ? f(k) : "").split(";")) if (!v.trim().isEmpty()) l.add(v.trim());
        return l;
    }

    private String query() {
        // keyword is preferred over name; the result is trimmed and lowercased for substring
        // matching.
        return (has("keyword") ? f("keyword") : has("name") ? f("name") : "").trim().toLowerCase();
    }

    /** "1990.3.5" or "1990-3-7" as "1990-03-05"; anything else as sent. */
    private static String date(String v) {
        Matcher m = Pattern.compile("(\\d{4})\\D(\\d{1,2})\\D(\\d{1,2})").matcher(v.trim());
        // The whole trimmed text must match, with any non-digit as the separator; month and day
        // are zero-padded but not range-checked.
        return m.matches() ? String.format("%s-%02d-%02d", m.group(1), Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3))) : v;
    }
}
