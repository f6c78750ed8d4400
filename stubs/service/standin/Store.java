package standin;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The stand-in's state and rules: users, sessions, SMS codes, orders and account transactions,
 * all in memory. Money is held in cents. Not thread-safe: the server calls it under one lock.
 *
 * Stored order status: 0 open, 1 taken, 2 done, 4 cancelled (never sent; cancelled orders are
 * gone from every list and lookup). Status 3 (overdue) is never stored: an order open or taken
 * whose deadline (publish time + total minutes) has passed is sent as 3.
 *
 * Payment: an order is listed as available only once paid in full (orderMoney). Balance payments
 * arrive by payByBalance; there is no Alipay notification, so an order paid partly by Alipay stays
 * unlisted (its owner can still see and cancel it, which refunds the balance part).
 */
final class Store {

    /** A refusal: reply success "false" with this code. */
    static final class Fail extends RuntimeException {
        final String code;

        Fail(String code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    static final class User {
        String id, phone, password, nickname, schoolID, email, aliAccount, aliName, icon;
        int gender, points, totalJie, good, normal, bad;
        long balance;
        final List<Tx> txs = new ArrayList<>();
    }

    /** One account movement; amount is positive, kind gives the direction. */
    static final class Tx {
        String kind, title, aliAccount, aliName;
        long at, amount, balanceAfter;
    }

    static final class Comment {
        String from, to, msg;
        long at;
    }

    static final class Order {
        String no, title, dest, desc, publisher, taker, school, rating;
        long money, paid, publishedAt;
        int minutes, gender, status;
        final List<Comment> comments = new ArrayList<>();
    }

    static final class Code {
        String code;
        long at;
        boolean validated;
    }

    static final long RESEND_MS = 60_000, CODE_LIFE_MS = 10 * 60_000;

    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, Order> orders = new LinkedHashMap<>();
    final Map<String, String> sessions = new HashMap<>();
    final Map<String, Code> codes = new HashMap<>();
    final Map<String, String> schools = new LinkedHashMap<>();
    final List<String> feedback = new ArrayList<>();
    final SecureRandom random = new SecureRandom();
    String guideText;
    int nextUser = 1, nextOrder = 1;

    Store(JSONObject seed) throws JSONException {
        long now = System.currentTimeMillis();
        guideText = seed.getString("publishGuideText");
        JSONArray a = seed.getJSONArray("schools");
        for (int i = 0; i < a.length(); i++) {
            schools.put(a.getJSONObject(i).getString("schoolID"), a.getJSONObject(i).getString("name"));
        }
        a = seed.getJSONArray("users");
        for (int i = 0; i < a.length(); i++) {
            JSONObject j = a.getJSONObject(i);
            User u = new User();
            u.id = j.getString("userID");
            u.phone = j.getString("phone");
            u.password = j.getString("password");
            u.nickname = j.getString("nickname");
            u.gender = j.getInt("gender");
            u.schoolID = j.getString("schoolID");
            u.points = j.getInt("points");
            u.totalJie = j.getInt("totalJie");
            u.good = j.getInt("good");
            u.normal = j.getInt("normal");
            u.bad = j.getInt("bad");
            u.balance = cents(j.getString("balance"));
            u.aliAccount = j.getString("aliAccount");
            u.aliName = j.getString("aliName");
            u.email = j.getString("email");
            u.icon = j.getString("icon");
            users.put(u.id, u);
            nextUser = Math.max(nextUser, Integer.parseInt(u.id) + 1);
        }
        a = seed.getJSONArray("orders");
        for (int i = 0; i < a.length(); i++) {
            JSONObject j = a.getJSONObject(i);
            Order o = new Order();
            o.no = j.getString("orderNo");
            o.title = j.getString("title");
            o.dest = j.getString("destination");
            o.desc = j.getString("description");
            o.publisher = j.getString("publisherID");
            o.school = users.get(o.publisher).schoolID;
            o.taker = j.optString("takerID", null);
            o.money = cents(j.getString("money"));
            o.paid = o.money;
            o.publishedAt = now - j.getLong("minutesAgo") * 60_000;
            o.minutes = j.getInt("totalMinutes");
            o.gender = j.getInt("orderGender");
            o.status = j.getInt("status");
            JSONArray cs = j.optJSONArray("comments");
            for (int k = 0; cs != null && k < cs.length(); k++) {
                Comment c = new Comment();
                c.from = cs.getJSONObject(k).getString("from");
                c.to = cs.getJSONObject(k).getString("to");
                c.msg = cs.getJSONObject(k).getString("msg");
                c.at = now - cs.getJSONObject(k).getLong("minutesAgo") * 60_000;
                o.comments.add(c);
            }
            orders.put(o.no, o);
            nextOrder = Math.max(nextOrder, Integer.parseInt(o.no) + 1);
        }
        // Seed transactions: the users' balances are the current ones; earlier balances are
        // worked out backwards from them.
        a = seed.getJSONArray("transactions");
        for (int i = 0; i < a.length(); i++) {
            JSONObject j = a.getJSONObject(i);
            Tx t = new Tx();
            t.kind = j.getString("kind");
            t.title = j.getString("title");
            t.amount = cents(j.getString("amount"));
            t.at = now - j.getLong("minutesAgo") * 60_000;
            t.aliAccount = j.optString("aliAccount", null);
            users.get(j.getString("userID")).txs.add(t);
        }
        for (User u : users.values()) {
            u.txs.sort(Comparator.comparingLong(t -> t.at));
            long bal = u.balance;
            for (int i = u.txs.size() - 1; i >= 0; i--) {
                u.txs.get(i).balanceAfter = bal;
                bal -= delta(u.txs.get(i));
            }
        }
    }

    // ---- the calls ------------------------------------------------------------------------

    /** Runs one call; returns contenet. loginSession[0] receives a new session id on login. */
    JSONObject call(String sid, JSONObject in, String session, String[] loginSession) throws JSONException {
        long now = System.currentTimeMillis();
        switch (sid) {
            case "login": {
                User u = byPhone(str(in, "cellno"));
                if (u == null || !u.password.equals(str(in, "password"))) throw new Fail("0001", "wrong number or password");
                String id = String.format("%016x%016x", random.nextLong(), random.nextLong());
                sessions.put(id, u.id);
                loginSession[0] = id;
                return list(new JSONObject().put("userID", u.id).put("schoolID", u.schoolID)
                        .put("userGender", String.valueOf(u.gender)));
            }
            case "checkAccountExist":
                if (byPhone(str(in, "cellno")) != null) throw new Fail("0005", "number has an account");
                return new JSONObject();
            case "fetchCaptchaDakota": {
                String cell = str(in, "cellno");
                if (!cell.matches("\\d{11}")) throw new Fail("0012", "not an 11-digit number");
                Code c = codes.get(cell);
                if (c != null && now - c.at < RESEND_MS) throw new Fail("0011", "asked again within 60 s");
                c = new Code();
                c.code = String.format("%06d", random.nextInt(1_000_000));
                c.at = now;
                codes.put(cell, c);
                System.out.println("[stand-in SMS] code for " + cell + ": " + c.code);
                return new JSONObject();
            }
            case "validateCaptcha":
                checkCode(str(in, "cellno"), str(in, "captchaStr"), now).validated = true;
                return new JSONObject();
            case "register": {
                String cell = str(in, "cellno");
                if (!cell.matches("\\d{11}")) throw new Fail("0012", "not an 11-digit number");
                if (byPhone(cell) != null) throw new Fail("0005", "number has an account");
                User u = new User();
                u.phone = cell;
                u.password = need(in, "password");
                u.nickname = need(in, "nickname");
                u.gender = gender(in, "gender", false);
                u.schoolID = need(in, "schoolID");
                if (!schools.containsKey(u.schoolID)) throw new Fail("0004", "unknown school");
                u.id = String.valueOf(nextUser++);
                u.email = u.aliAccount = u.aliName = "";
                u.icon = "default.png";
                users.put(u.id, u);
                return list(new JSONObject().put("userID", u.id));
            }
            case "resetPassword": {
                String cell = str(in, "cellno");
                User u = byPhone(cell);
                if (u == null) throw new Fail("0008", "no such account");
                Code c = codes.get(cell);
                if (c == null || !c.validated || now - c.at > CODE_LIFE_MS) throw new Fail("0006", "no validated code");
                u.password = need(in, "newPassword");
                codes.remove(cell);
                return new JSONObject();
            }
            case "changePhone": {
                User u = me(session);
                String cell = str(in, "cellno");
                if (!cell.matches("\\d{11}")) throw new Fail("0012", "not an 11-digit number");
                if (byPhone(cell) != null) throw new Fail("0005", "number has an account");
                checkCode(cell, str(in, "captchaStr"), now);
                u.phone = cell;
                codes.remove(cell);
                return new JSONObject();
            }
            case "validatePassword":
                return list(new JSONObject().put("validated",
                        String.valueOf(me(session).password.equals(str(in, "password")))));
            case "changePassword":
                me(session).password = need(in, "newPassword");
                return new JSONObject();
            case "getUserSetting": {
                User u = me(session);
                String mail = str(in, "newEmail");
                if (!mail.isEmpty()) {
                    if (!mail.matches("[^@\\s]+@[^@\\s]+")) throw new Fail("0004", "not an e-mail address");
                    u.email = mail;
                }
                return list(new JSONObject().put("userPhone", u.phone).put("userAlipayAccount", u.aliAccount)
                        .put("userEmail", u.email));
            }
            case "getAliInfo": {
                User u = me(session);
                return list(new JSONObject().put("aliAccount", u.aliAccount).put("aliID", u.aliName));
            }
            case "changeAlipay": {
                User u = me(session);
                String account = need(in, "aliAccount"), name = need(in, "aliID");
                u.aliAccount = account;
                u.aliName = name;
                return new JSONObject();
            }
            case "viewUserDetailByID": {
                User u = users.get(str(in, "userID"));
                if (u == null) throw new Fail("0008", "no such user");
                return list(new JSONObject().put("userID", u.id).put("userNickname", u.nickname)
                        .put("userNameImg", u.icon).put("userTotalJie", u.totalJie).put("userPoints", u.points)
                        .put("userGood", u.good).put("userNormal", u.normal).put("userBad", u.bad)
                        .put("userGender", u.gender));
            }
            case "getUserBalance":
                return list(new JSONObject().put("userBalance", money(me(session).balance)));
            case "payByBalance": {
                User u = me(session);
                Order o = order(str(in, "orderId"));
                if (!o.publisher.equals(u.id)) throw new Fail("0009", "not your order");
                if (o.status != 0 || status(o, now) != 0) throw new Fail("0009", "order is not waiting for payment");
                long amt = amount(in, "payAmt");
                if (amt > o.money - o.paid) throw new Fail("0004", "more than the order still owes");
                if (amt > u.balance) throw new Fail("0007", "balance too low");
                o.paid += amt;
                record(u, "paidByBal", "支付订单:" + o.title, amt, now);
                return list(new JSONObject().put("userBalance", money(u.balance))
                        .put("orderPaid", String.valueOf(o.paid >= o.money)));
            }
            case "submitWithdrawRequest": {
                User u = me(session);
                long amt = amount(in, "withdrawAmt");
                String acc = need(in, "aliAccount");
                if (amt > u.balance) throw new Fail("0007", "balance too low");
                Tx t = record(u, "提现", "提现至支付宝 " + acc, amt, now);
                t.aliAccount = acc;
                t.aliName = str(in, "aliID");
                return list(new JSONObject().put("userBalance", money(u.balance)));
            }
            case "getAccountTransactionDetail": {
                User u = me(session);
                JSONArray arr = new JSONArray();
                SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                for (int i = u.txs.size() - 1; i >= 0; i--) {
                    Tx t = u.txs.get(i);
                    String amt = money(t.amount);
                    if (t.kind.equals("paidByBal")) amt = "-" + amt;      // shown as sent
                    if (t.kind.equals("refundByBal")) amt = "+" + amt;    // first char is dropped
                    JSONObject j = new JSONObject().put("transactionTitle", t.title)
                            .put("transactionDate", f.format(t.at)).put("transactionStatus", t.kind)
                            .put("transactionAmount", amt).put("userBalance", money(t.balanceAfter));
                    if (t.aliAccount != null) j.put("aliAccount", t.aliAccount).put("aliID", t.aliName);
                    arr.put(j);
                }
                return new JSONObject().put("list", arr);
            }
            case "submitFeedback":
                feedback.add(need(in, "feedback"));
                return new JSONObject();
            case "getCurrentPublishGuideText":
                return new JSONObject().put("publishGuideText", guideText);
            case "submitOrder": {
                User u = me(session);
                Order o = new Order();
                o.title = need(in, "orderTitle");
                o.dest = need(in, "orderDestination");
                o.desc = str(in, "orderDescription");
                o.money = amount(in, "orderMoney");
                o.gender = in.has("orderGender") ? gender(in, "orderGender", true) : 3;
                SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd HH:mm:ss");
                f.setLenient(false);
                long cut;
                try {
                    cut = f.parse(str(in, "orderCutTime")).getTime();
                } catch (ParseException e) {
                    throw new Fail("0004", "orderCutTime is not yyyyMMdd HH:mm:ss");
                }
                o.minutes = (int) Math.round((cut - now) / 60_000.0);
                if (o.minutes < 1) throw new Fail("0004", "deadline is not in the future");
                o.no = String.valueOf(nextOrder++);
                o.publisher = u.id;
                o.school = u.schoolID;
                o.publishedAt = now;
                orders.put(o.no, o);
                return new JSONObject().put("createdOrderId", o.no);
            }
            case "getAllAvailableOrders":
                return orderList(available(now, null), now);
            case "getAllAvailableOrdersSortByPointsDesc":
                return orderList(available(now, Comparator.comparingInt((Order o) -> -users.get(o.publisher).points)), now);
            case "getAllAvailableOrdersSortByPointsAsc":
                return orderList(available(now, Comparator.comparingInt((Order o) -> users.get(o.publisher).points)), now);
            case "getAllAvailableOrdersSortByMoneyDesc":
                return orderList(available(now, Comparator.comparingLong((Order o) -> -o.money)), now);
            case "getAllAvailableOrdersSortByMoneyAsc":
                return orderList(available(now, Comparator.comparingLong((Order o) -> o.money)), now);
            case "getAllIncomingOrdersForAUser": {
                String me = me(session).id;
                return orderList(newestFirst(o -> me.equals(o.taker)), now);
            }
            case "getAllPublishedOrdersForAUser": {
                String me = me(session).id;
                return orderList(newestFirst(o -> me.equals(o.publisher)), now);
            }
            case "viewGeneralOrderByID":
                me(session);
                return list(orderJson(order(str(in, "orderNo")), now));
            case "viewGeneralOrderByIDWithoutLogin":
                return list(orderJson(order(str(in, "orderNo")), now));
            case "viewUserPublishedOrderByID": {
                Order o = own(me(session), in);
                JSONObject j = orderJson(o, now).put("publiserID", o.publisher);
                User t = o.taker == null ? null : users.get(o.taker);
                j.put("reciverID", t == null ? JSONObject.NULL : t.id)
                        .put("receiverNickname", t == null ? JSONObject.NULL : t.nickname)
                        .put("reciverPhone", t == null ? JSONObject.NULL : t.phone)
                        .put("reciverIcon", t == null ? JSONObject.NULL : t.icon);
                if (t != null) j.put("totoalJie", t.totalJie).put("good", t.good);
                return list(j);
            }
            case "takeOrder": {
                User u = me(session);
                Order o = order(str(in, "orderNo"));
                if (o.status != 0 || o.paid < o.money || status(o, now) != 0) throw new Fail("0013", "order is not open");
                if (o.publisher.equals(u.id)) throw new Fail("0014", "own order");
                if (!o.school.equals(u.schoolID)) throw new Fail("0015", "other school");
                if (o.gender != 3 && o.gender != u.gender) throw new Fail("0016", "gender not allowed");
                for (Order q : orders.values()) {
                    if (u.id.equals(q.taker) && q.status == 1) throw new Fail("0011", "already holds an unfinished order");
                }
                o.status = 1;
                o.taker = u.id;
                return new JSONObject();
            }
            case "cancelOrder": {
                User u = me(session);
                Order o = own(u, in);
                int st = status(o, now);
                if (st == 1 || st == 2) throw new Fail("0009", "taken orders can be cancelled only when overdue");
                o.status = 4;
                if (o.paid > 0) record(u, "refundByBal", "取消订单:" + o.title, o.paid, now);
                return new JSONObject();
            }
            case "completeOrder": {
                Order o = own(me(session), in);
                if (o.status != 1) throw new Fail("0009", "order is not taken");
                o.status = 2;
                User t = users.get(o.taker);
                t.totalJie++;
                t.points++;
                record(t, "income", "完成订单:" + o.title, o.money, now);
                return new JSONObject();
            }
            case "rateOrdertaker": {
                Order o = own(me(session), in);
                if (o.status != 2) throw new Fail("0009", "order is not done");
                if (o.rating != null) throw new Fail("0009", "already rated");
                String r = str(in, "rating");
                User t = users.get(o.taker);
                if (r.equals("good")) t.good++;
                else if (r.equals("normal")) t.normal++;
                else if (r.equals("bad")) t.bad++;
                else throw new Fail("0004", "rating is good, normal or bad");
                o.rating = r;
                return new JSONObject();
            }
            default:
                throw new Fail("0404", "unknown _sid");
        }
    }

    // ---- helpers --------------------------------------------------------------------------

    int status(Order o, long now) {
        boolean late = now > o.publishedAt + o.minutes * 60_000L;
        return (o.status == 0 || o.status == 1) && late ? 3 : o.status;
    }

    JSONObject orderJson(Order o, long now) throws JSONException {
        User p = users.get(o.publisher);
        JSONArray cs = new JSONArray();
        for (Comment c : o.comments) {
            cs.put(new JSONObject().put("msg", c.msg).put("fromNickname", users.get(c.from).nickname)
                    .put("toNickname", users.get(c.to).nickname).put("st", c.at));
        }
        return new JSONObject().put("orderNo", o.no).put("orderTitle", o.title).put("publisherID", p.id)
                .put("publisherNickname", p.nickname).put("publisherIcon", p.icon).put("publisherGender", p.gender)
                .put("orderPhone", p.phone).put("schoolID", o.school).put("orderMoney", o.money / 100.0)
                .put("orderDestination", o.dest).put("orderDescription", o.desc)
                .put("orderPublishTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(o.publishedAt))
                .put("orderTotalDuration", o.minutes).put("orderGender", o.gender).put("staus", status(o, now))
                .put("totoalJie", p.totalJie).put("good", p.good).put("listOfComments", cs);
    }

    /** Open, fully paid, deadline not passed; newest first, then by the given order. */
    List<Order> available(long now, Comparator<Order> by) {
        List<Order> l = newestFirst(o -> o.status == 0 && o.paid >= o.money && status(o, now) == 0);
        if (by != null) l.sort(by); // stable: ties stay newest first
        return l;
    }

    List<Order> newestFirst(java.util.function.Predicate<Order> keep) {
        List<Order> l = new ArrayList<>();
        for (Order o : orders.values()) {
            if (o.status != 4 && keep.test(o)) l.add(o);
        }
        l.sort(Comparator.comparingLong((Order o) -> -o.publishedAt)
                .thenComparing((Order o) -> -Integer.parseInt(o.no)));
        return l;
    }

    JSONObject orderList(List<Order> l, long now) throws JSONException {
        JSONArray arr = new JSONArray();
        for (Order o : l) arr.put(orderJson(o, now));
        return new JSONObject().put("list", arr);
    }

    Order order(String no) {
        Order o = orders.get(no);
        if (o == null || o.status == 4) throw new Fail("0008", "no such order");
        return o;
    }

    Order own(User u, JSONObject in) {
        Order o = order(str(in, "orderNo"));
        if (!o.publisher.equals(u.id)) throw new Fail("0009", "not your order");
        return o;
    }

    User me(String session) {
        String id = session == null ? null : sessions.get(session);
        if (id == null) throw new Fail("0002", "not logged in");
        return users.get(id);
    }

    User byPhone(String cell) {
        for (User u : users.values()) {
            if (u.phone.equals(cell)) return u;
        }
        return null;
    }

    Code checkCode(String cell, String given, long now) {
        Code c = codes.get(cell);
        if (c == null || now - c.at > CODE_LIFE_MS || !c.code.equals(given)) throw new Fail("0006", "wrong code");
        return c;
    }

    Tx record(User u, String kind, String title, long amount, long now) {
        Tx t = new Tx();
        t.kind = kind;
        t.title = title;
        t.amount = amount;
        t.at = now;
        u.balance += delta(t);
        t.balanceAfter = u.balance;
        u.txs.add(t);
        return t;
    }

    static long delta(Tx t) {
        return t.kind.equals("income") || t.kind.equals("refundByBal") ? t.amount : -t.amount;
    }

    static JSONObject list(JSONObject item) throws JSONException {
        return new JSONObject().put("list", new JSONArray().put(item));
    }

    /** The value as trimmed text; "" when missing or null. */
    static String str(JSONObject in, String key) {
        Object v = in.opt(key);
        return v == null || v == JSONObject.NULL ? "" : v.toString().trim();
    }

    static String need(JSONObject in, String key) {
        String s = str(in, key);
        if (s.isEmpty()) throw new Fail("0004", key + " is missing");
        return s;
    }

    static int gender(JSONObject in, String key, boolean allowAll) {
        String s = str(in, key);
        if (s.equals("1") || s.equals("2") || (allowAll && s.equals("3"))) return Integer.parseInt(s);
        throw new Fail("0004", key + " is not a valid gender");
    }

    /** A positive money amount in cents. */
    static long amount(JSONObject in, String key) {
        long c;
        try {
            c = cents(need(in, key));
        } catch (NumberFormatException | ArithmeticException e) {
            throw new Fail("0004", key + " is not an amount");
        }
        if (c <= 0) throw new Fail("0004", key + " must be above 0");
        return c;
    }

    static long cents(String s) {
        return new BigDecimal(s.trim()).setScale(2, RoundingMode.HALF_UP).movePointRight(2).longValueExact();
    }

    static String money(long cents) {
        return BigDecimal.valueOf(cents, 2).stripTrailingZeros().toPlainString();
    }
}
