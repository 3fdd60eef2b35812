/*
 * STAND-IN: a small local replacement for the dispatch REST server and the resource server, which
 * cannot be had here. It speaks the app's wire protocol ({"Data":"<command JSON>"} both ways) on
 * 127.0.0.1 only, keeps its state in memory and reads companies, tariffs, addresses and one sample
 * account from stubs/standin/data.json. Confirmation codes that the real server would send by SMS
 * are printed on the console instead.
 */
package standin;

import com.dranodor.core.preferences.XConfiguration;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

public class DispatchServer {

    /** Commands that carry no session key. */
    private static final Set<Integer> UNKEYED = Set.of(11, 100, 101, 102, 103, 110);
    /** Order status ids in the order they follow each other: called, car going, on place, client in, delivered. */
    private static final int[] STATUSES = {0, 3, 4, 6, 7};
    private static final Gson GSON = new Gson();

    /** Time each order status lasts; tests shorten it. */
    public volatile long stepMillis = Long.getLong("standin.stepMillis", 20000L);

    private final HttpServer http;
    private final File dir;
    private final JsonObject data;
    private final Map<String, JsonObject> accounts = new HashMap<>();
    private final Map<String, String> sessions = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, Order> current = new HashMap<>();
    private final List<Order> finished = new ArrayList<>();
    private final Map<Long, Ride> rides = new LinkedHashMap<>();
    private final Random random = new Random();
    private long nextId = 1000;

    private static class Order {
        long id, created, start;
        String login, note, card, driver, carNr;
        JsonObject company, from, to;
        double lat, lon, latTo, lonTo, price;
        int payment, seats, rating;
        boolean paid, canceled;
        Ride ride;
    }

    private static class Ride {
        long id, start;
        JsonObject company, from, to;
        int total;
        final Map<String, Integer> seats = new LinkedHashMap<>();
    }

    private DispatchServer(int port) throws IOException {
        dir = new File(System.getProperty("standin.dir", "stubs/standin"));
        data = JsonParser.parseString(Files.readString(new File(dir, "data.json").toPath())).getAsJsonObject();
        for (JsonElement a : data.getAsJsonArray("Accounts")) {
            accounts.put(str(a.getAsJsonObject(), "Login"), a.getAsJsonObject().deepCopy());
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/standart2", ex -> answer(ex, true));
        http.createContext("/standart", ex -> answer(ex, false));
        http.createContext("/agreement", this::agreement);
        http.createContext("/bank", this::bank);
        http.start();
    }

    public static DispatchServer start(int port) {
        try {
            return new DispatchServer(port);
        } catch (IOException e) {
            throw new IllegalStateException("stand-in server could not start", e);
        }
    }

    /** Starts the stand-in and points the app's server addresses at it. */
    public static DispatchServer startForApp(int port) {
        DispatchServer server = start(port);
        String base = "http://127.0.0.1:" + server.getPort();
        XConfiguration.NETREST_URL = base + "/standart2";
        XConfiguration.RESOURCE_URL = base + "/standart";
        XConfiguration.LICENSE_URL = base + "/agreement";
        return server;
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** The last confirmation code "sent by SMS" to this phone number or login. */
    public synchronized String lastCode(String phoneOrLogin) {
        return codes.get(phoneOrLogin);
    }

    public static void main(String[] args) {
        DispatchServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        String base = "http://127.0.0.1:" + server.getPort();
        System.out.println("Stand-in dispatch server: REST " + base + "/standart2, resources " + base
                + "/standart, agreement " + base + "/agreement (Ctrl+C stops it)");
    }

    // ---- transport ----

    private void answer(HttpExchange ex, boolean dispatch) throws IOException {
        int status = 200;
        String body;
        try {
            String text = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            JsonObject req = JsonParser.parseString(JsonParser.parseString(text).getAsJsonObject()
                    .get("Data").getAsString()).getAsJsonObject();
            JsonObject reply;
            synchronized (this) {
                reply = dispatch ? dispatch(req) : resources(req, reply(11));
            }
            JsonObject shell = new JsonObject();
            shell.addProperty("Data", GSON.toJson(reply));
            body = GSON.toJson(shell);
        } catch (RuntimeException e) {
            status = 400;
            body = String.valueOf(e);
        }
        send(ex, status, "application/json; charset=utf-8", body);
    }

    private void agreement(HttpExchange ex) throws IOException {
        String query = String.valueOf(ex.getRequestURI().getQuery());
        send(ex, 200, "text/html; charset=utf-8", "<html><body><h2>Terms of use (stand-in)</h2>"
                + "<p>The service connects clients with taxi companies. Request: " + query.replace("<", "")
                + "</p></body></html>");
    }

    /** The banks' card and payment pages, which can't be had here. */
    private void bank(HttpExchange ex) throws IOException {
        send(ex, 200, "text/html; charset=utf-8", "<html><body><h2>Bank page (stand-in)</h2>"
                + "<p>This page stands in for the bank's page " + ex.getRequestURI().getPath().replace("<", "")
                + "; the bank can't be reached here.</p></body></html>");
    }

    private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        StringBuilder ascii = new StringBuilder();
        for (char c : body.toCharArray()) {
            ascii.append(c < 128 ? String.valueOf(c) : String.format("\\u%04x", (int) c));
        }
        byte[] bytes = ascii.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    // ---- commands ----

    private JsonObject dispatch(JsonObject q) {
        int cmd = q.get("CMD").getAsInt();
        JsonObject r = reply(cmd);
        String login = sessions.get(str(q, "Key"));
        if (!UNKEYED.contains(cmd) && login == null) {
            return error(r, 665);
        }
        JsonObject me = login == null ? null : accounts.get(login);
        long now = System.currentTimeMillis();
        switch (cmd) {
            case 100: return entrance(q, r);
            case 101: return register(q, r);
            case 102: {
                JsonObject a = accounts.get(str(q, "Login"));
                if (a == null || bool(a, "Confirmed")) return error(r, 1);
                if (!str(q, "Key").equals(str(a, "Code"))) return error(r, 3);
                a.addProperty("Confirmed", true);
                a.remove("Code");
                return r;
            }
            case 103: {
                JsonObject a = accounts.get(str(q, "Login"));
                if (a == null) return error(r, 1);
                if (!str(a, "Email").equalsIgnoreCase(str(q, "Email").trim())) return error(r, 2);
                String password = "pw" + (100000 + random.nextInt(900000));
                a.addProperty("Password", password);
                System.out.println("[stand-in e-mail to " + str(a, "Email") + "] new password: " + password);
                return r;
            }
            case 105: {
                if (!str(me, "Password").equals(str(q, "OldPassword"))) return error(r, 1);
                if (!strong(str(q, "Password"))) return error(r, 2);
                me.addProperty("Password", str(q, "Password"));
                return r;
            }
            case 106: {
                String phone = str(q, "Telephone");
                if (!phone.matches("\\+?[0-9]{7,15}")) return error(r, 2);
                if (phoneTaken(phone, login)) return error(r, 1);
                me.addProperty("NewPhone", phone);
                me.addProperty("PhoneCode", sms(login, phone));
                return r;
            }
            case 107: {
                if (!me.has("PhoneCode") || !str(me, "PhoneCode").equals(str(q, "SmsKey"))) return error(r, 1);
                me.add("Phone", me.remove("NewPhone"));
                me.remove("PhoneCode");
                return r;
            }
            case 108: {
                if (!str(q, "Email").matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return error(r, 1);
                me.addProperty("Email", str(q, "Email"));
                return r;
            }
            case 110: {
                String p = str(q, "Password");
                if (!p.isEmpty() && !p.matches("[\\x21-\\x7E]+")) return error(r, 1);
                r.addProperty("IsPasswordApplied", strong(p));
                r.addProperty("Score", (p.length() >= 8 ? 1 : 0) + (p.matches(".*[a-z].*") ? 1 : 0)
                        + (p.matches(".*[A-Z].*") ? 1 : 0) + (p.matches(".*[0-9].*") ? 1 : 0)
                        + (p.matches(".*[^A-Za-z0-9].*") ? 1 : 0));
                return r;
            }
            case 112: {
                for (String k : new String[]{"Name", "Surname", "Language", "FacebookToken", "Avatar"}) {
                    if (q.has(k)) me.addProperty(k, str(q, k).trim());
                }
                // fall through: the reply carries the profile as it now is
            }
            case 111: {
                JsonObject p = new JsonObject();
                for (String k : new String[]{"Name", "Surname", "Email", "Phone", "Avatar", "Language", "FacebookToken", "BankPaymentType"}) {
                    if (me.has(k)) p.add(k, me.get(k));
                }
                for (String k : new String[]{"BankPaymentConfig", "AlfaBankConfig"}) {
                    if (!me.has(k)) continue;
                    // a JSON string whose bank page addresses are on this server
                    JsonObject config = new JsonObject();
                    for (Map.Entry<String, JsonElement> e : me.getAsJsonObject(k).entrySet()) {
                        config.addProperty(e.getKey(), "http://127.0.0.1:" + getPort() + e.getValue().getAsString());
                    }
                    p.addProperty(k, GSON.toJson(config));
                }
                r.add("ProfileV2", p);
                return r;
            }
            case 113:
                sessions.remove(str(q, "Key"));
                return r;
            case 11:
                return resources(q, r);
            case 2: return cars(q, r, now);
            case 7: {
                Order o = current.get(login);
                JsonArray pos = q.getAsJsonArray("POS");
                if (o != null && pos != null && pos.size() > 0 && status(o, now) < 3) {
                    o.lat = num(pos.get(0).getAsJsonObject(), "LAT");
                    o.lon = num(pos.get(0).getAsJsonObject(), "LON");
                }
                return r;
            }
            case 13: {
                JsonObject pos = q.getAsJsonObject("Pos");
                JsonObject a = pos == null ? null : nearest(num(pos, "LAT"), num(pos, "LON"));
                if (a == null) return error(r, 1);
                r.add("ADDR", addr(a));
                return r;
            }
            case 17: return search(q, r);
            case 20: {
                JsonObject prices = new JsonObject();
                double lat = num(q, "Lat"), lon = num(q, "Lon");
                double km = num(q, "LatDest") == 0 && num(q, "LonDest") == 0 ? 0
                        : meters(lat, lon, num(q, "LatDest"), num(q, "LonDest")) / 1000;
                for (JsonElement id : q.has("CompanyIds") ? q.getAsJsonArray("CompanyIds") : new JsonArray()) {
                    JsonObject c = company(id.getAsLong());
                    if (c == null || lat == 0 && lon == 0) return error(r, 1);
                    prices.addProperty(id.getAsString(), money(price(c, km)));
                }
                r.add("Prices", prices);
                r.addProperty("Distance", Math.round(km * 1000));
                r.addProperty("Time", Math.round(km / 30 * 3600));
                return r;
            }
            case 3: return createOrder(q, r, login, me, now);
            case 53: return createRide(q, r, login, me, now);
            case 6: return tracking(r, login, now);
            case 10: {
                Order o = current.get(login);
                if (o == null) return error(r, 1);
                if (status(o, now) >= 6) return error(r, 3);
                close(o, true);
                return r;
            }
            case 27: {
                Order o = current.get(login);
                if (o == null || o.id != q.get("HistoryOrderId").getAsLong() || o.paid) return error(r, 1);
                int type = q.get("PaymentType").getAsInt();
                if (!paymentAllowed(o.company, type)) return error(r, 2);
                if (type == 3 && !cardValid(me, o.company, str(q, "ClientCard"))) return error(r, 3);
                if (type != 0) {
                    o.payment = type;
                    o.paid = true;
                }
                return r;
            }
            case 23: {
                JsonArray list = new JsonArray();
                for (int i = finished.size() - 1; i >= 0; i--) {
                    if (finished.get(i).login.equals(login)) list.add(history(finished.get(i), false));
                }
                r.add("Orders", list);
                return r;
            }
            case 24: {
                Order o = findFinished(login, q.get("OrderId").getAsLong());
                if (o == null) return error(r, 1);
                r.add("Order", history(o, true));
                return r;
            }
            case 25: {
                Order o = findFinished(login, q.get("HistoricalOrderId").getAsLong());
                int rating = q.get("Rating").getAsInt();
                if (o == null) return error(r, 1);
                if (o.canceled) return error(r, 2);
                if (o.rating > 0) return error(r, 3);
                if (rating < 1 || rating > 5) return error(r, 4);
                o.rating = rating;
                return r;
            }
            case 28: {
                JsonObject card = q.getAsJsonObject("Card");
                if (card == null || str(card, "Token").isEmpty() || str(card, "Number").isEmpty()) return error(r, 1);
                JsonArray cards = me.getAsJsonArray("LpbCards");
                for (Iterator<JsonElement> i = cards.iterator(); i.hasNext(); ) {
                    if (str(i.next().getAsJsonObject(), "Token").equals(str(card, "Token"))) i.remove();
                }
                JsonObject kept = card.deepCopy();
                kept.remove("CSC");
                cards.add(kept);
                return r;
            }
            case 29:
                r.add("Cards", me.getAsJsonArray("LpbCards"));
                return r;
            case 30: {
                JsonObject cards = new JsonObject();
                for (JsonElement brand : q.has("BrandIds") ? q.getAsJsonArray("BrandIds") : new JsonArray()) {
                    JsonArray list = new JsonArray();
                    for (JsonElement c : me.getAsJsonArray("ClientCards")) {
                        if (c.getAsJsonObject().get("BrandId").getAsLong() == brand.getAsLong()) list.add(c);
                    }
                    cards.add(brand.getAsString(), list);
                }
                r.add("Cards", cards);
                return r;
            }
            case 31: {
                boolean valid = cardValid(me, company(q.get("BrandId").getAsLong()), str(q, "CardNumber"));
                r.addProperty("IsValid", valid);
                r.addProperty("CardNumber", str(q, "CardNumber"));
                if (!valid) {
                    r.addProperty("Error", "card not valid");
                    return error(r, 1);
                }
                return r;
            }
            case 52: {
                JsonArray list = new JsonArray();
                for (Ride ride : rides.values()) {
                    if (rideStatus(ride, now) < 6 && meters(num(q, "LAT"), num(q, "LON"),
                            num(ride.from, "LAT"), num(ride.from, "LON")) < 10000) list.add(rideJson(ride));
                }
                r.add("Orders", list);
                return r;
            }
            case 54: {
                Ride ride = rides.get(q.get("OrderSharedId").getAsLong());
                int seats = q.get("SeatCount").getAsInt();
                if (ride == null || seats < 1) return error(r, 1);
                if (rideStatus(ride, now) >= 6) return error(r, 3);
                if (ride.seats.containsKey(login)) return error(r, 5);
                if (current.containsKey(login)) return error(r, 6);
                if (used(ride) + seats > ride.total) return error(r, 2);
                if (!paymentAllowed(ride.company, q.get("PaymentType").getAsInt())) return error(r, 4);
                join(ride, login, seats, q, now);
                return r;
            }
            case 55: {
                Order o = current.get(login);
                if (o == null || o.ride == null || o.ride.id != q.get("OrderSharedId").getAsLong()) return error(r, 1);
                if (status(o, now) >= 6) return error(r, 3);
                close(o, true);
                r.addProperty("ExternalChannel", 0);
                return r;
            }
            default:
                return error(r, 666);
        }
    }

    private JsonObject entrance(JsonObject q, JsonObject r) {
        JsonObject a = accounts.get(str(q, "Login").trim());
        if (a == null) return error(r, 1);
        if (!str(a, "Password").equals(str(q, "Password").trim())) return error(r, 2);
        if (!bool(a, "Confirmed")) return error(r, 3);
        String key = UUID.randomUUID().toString();
        sessions.put(key, str(a, "Login"));
        long brand = q.has("BrandId") ? q.get("BrandId").getAsLong() : 0;
        JsonArray companies = new JsonArray();
        JsonArray down = new JsonArray();
        for (JsonElement c : data.getAsJsonArray("Companies")) {
            if (brand == 0 || company(brand) == null || c.getAsJsonObject().get("ID").getAsLong() == brand) companies.add(c);
            if (!bool(c.getAsJsonObject(), "AVAILABLE")) down.add(c.getAsJsonObject().get("ID"));
        }
        long deflt = data.get("DefaultCompanyId").getAsLong();
        r.addProperty("Key", key);
        r.add("Companies", companies);
        r.add("NotConnectedCompanies", down);
        r.addProperty("DefaultCompanyId", brand != 0 && company(brand) != null ? brand : deflt);
        r.add("MCC", data.get("MCC"));
        r.add("CVER", data.get("CVER"));
        r.add("RSO_DELAY", data.get("RSO_DELAY"));
        r.add("RSO_MAX_SEAT_COUNT", data.get("RSO_MAX_SEAT_COUNT"));
        r.addProperty("ShowAllCars", true);
        return r;
    }

    private JsonObject register(JsonObject q, JsonObject r) {
        String login = str(q, "Login").trim(), password = str(q, "Password"), phone = str(q, "Telephone");
        if (accounts.containsKey(login)) return error(r, 1);
        if (!login.matches("[A-Za-z0-9._@+-]{3,40}")) return error(r, 4);
        if (!password.matches("[\\x21-\\x7E]+")) return error(r, 5);
        if (!strong(password)) return error(r, 2);
        if (!phone.matches("\\+?[0-9]{7,15}") || phoneTaken(phone, null)) return error(r, 3);
        JsonObject a = new JsonObject();
        a.addProperty("Login", login);
        a.addProperty("Password", password);
        a.addProperty("Phone", phone);
        a.addProperty("Email", "");
        a.addProperty("Language", "en");
        a.addProperty("BankPaymentType", 0);
        a.addProperty("Confirmed", false);
        a.add("ClientCards", new JsonArray());
        a.add("LpbCards", new JsonArray());
        a.addProperty("Code", sms(login, phone));
        accounts.put(login, a);
        return r;
    }

    private JsonObject cars(JsonObject q, JsonObject r, long now) {
        JsonObject p = q.getAsJsonArray("POS").get(0).getAsJsonObject();
        double lat = num(p, "LAT"), lon = num(p, "LON");
        JsonArray tracks = new JsonArray();
        JsonArray down = new JsonArray();
        for (JsonElement id : q.has("IDS") ? q.getAsJsonArray("IDS") : new JsonArray()) {
            JsonObject c = company(id.getAsJsonObject().get("ID").getAsLong());
            if (c == null) continue;
            if (!bool(c, "AVAILABLE")) {
                down.add(c.get("ID"));
                continue;
            }
            JsonArray pos = new JsonArray();
            int n = c.get("Cars").getAsInt();
            for (int i = 0; i < n; i++) {
                // each car circles the client's position, one turn in two minutes
                double angle = 2 * Math.PI * i / n + now / 120000.0 * 2 * Math.PI;
                double radius = 0.004 + 0.002 * i;
                double carLat = lat + radius * Math.sin(angle);
                double carLon = lon + radius * Math.cos(angle) / Math.cos(Math.toRadians(lat));
                double dist = meters(lat, lon, carLat, carLon);
                JsonObject car = new JsonObject();
                car.addProperty("LAT", Math.round(carLat * 1e6));
                car.addProperty("LON", Math.round(carLon * 1e6));
                car.addProperty("TIME", Math.max(1, Math.round(dist / 500)));
                car.addProperty("DIST", Math.round(dist));
                car.addProperty("HEADING", (int) ((450 - Math.toDegrees(angle)) % 360));
                car.addProperty("CAR_ID", c.get("ID").getAsInt() + "_" + (i + 1));
                pos.add(car);
            }
            JsonObject track = new JsonObject();
            track.add("ID", c.get("ID"));
            track.add("POS", pos);
            tracks.add(track);
        }
        JsonObject a = nearest(lat, lon);
        if (a != null) {
            JsonArray list = new JsonArray();
            list.add(addr(a));
            r.add("ADDR", list);
        }
        boolean hasRso = false;
        for (Ride ride : rides.values()) {
            hasRso |= rideStatus(ride, now) < 6 && meters(lat, lon, num(ride.from, "LAT"), num(ride.from, "LON")) < 10000;
        }
        r.addProperty("HAS_RSO", hasRso);
        r.add("TRCK", tracks);
        r.add("NotConnectedCompanies", down);
        r.add("DISTANCE_TIME", q.get("DISTANCE_TIME"));
        return r;
    }

    private JsonObject search(JsonObject q, JsonObject r) {
        String[] words = str(q, "SEARCH_STRING").toLowerCase(Locale.ROOT).split("[\\s,]+");
        double lat = num(q, "Lat"), lon = num(q, "Lon");
        List<JsonObject> found = new ArrayList<>();
        JsonArray all = data.getAsJsonArray("Addresses");
        for (int i = 0; i < all.size(); i++) {
            JsonObject a = all.get(i).getAsJsonObject();
            String text = (str(a, "STREET") + " " + str(a, "BUILDING") + " " + str(a, "CITY")).toLowerCase(Locale.ROOT);
            boolean match = true;
            for (String w : words) match &= text.contains(w);
            if (match) {
                JsonObject f = a.deepCopy();
                f.addProperty("ID", i + 1);
                found.add(f);
            }
        }
        if (lat != 0 || lon != 0) {
            found.sort((a, b) -> Double.compare(meters(lat, lon, num(a, "LAT"), num(a, "LON")),
                    meters(lat, lon, num(b, "LAT"), num(b, "LON"))));
        }
        int max = q.get("MAX_COUNT").getAsInt() > 0 ? q.get("MAX_COUNT").getAsInt() : 5;
        JsonArray list = new JsonArray();
        for (JsonObject f : found.subList(0, Math.min(max, found.size()))) list.add(f);
        r.add("FINDED_ADDRESSES", list);
        return r;
    }

    private JsonObject createOrder(JsonObject q, JsonObject r, String login, JsonObject me, long now) {
        JsonObject c = company(q.get("CompanyId").getAsLong());
        JsonObject pos = q.getAsJsonObject("POS"), from = q.getAsJsonObject("ADDR");
        if (c == null) return error(r, 6);
        if (current.containsKey(login)) return error(r, 2);
        if (pos == null && from == null) return error(r, 3);
        long start = q.has("Date") ? date(q.get("Date"), now) : now;
        if (start < now - 300000) return error(r, 4);
        int payment = q.get("PaymentType").getAsInt();
        if (!paymentAllowed(c, payment)) return error(r, 5);
        if (payment == 3 && !cardValid(me, c, str(q, "ClientCardNumber"))) return error(r, 5);
        if (!bool(c, "AVAILABLE") || c.get("Cars").getAsInt() == 0) return error(r, 1);
        Order o = newOrder(login, c, payment, q, Math.max(start, now), now);
        o.lat = pos != null ? num(pos, "LAT") : num(from, "LAT");
        o.lon = pos != null ? num(pos, "LON") : num(from, "LON");
        o.from = from != null ? from : addrOrPlace(o.lat, o.lon);
        JsonObject posTo = q.getAsJsonObject("POS_TO"), to = q.getAsJsonObject("ADDR_TO");
        o.latTo = posTo != null ? num(posTo, "LAT") : to != null ? num(to, "LAT") : o.lat;
        o.lonTo = posTo != null ? num(posTo, "LON") : to != null ? num(to, "LON") : o.lon;
        o.to = to != null ? to : posTo != null ? addrOrPlace(o.latTo, o.lonTo) : null;
        o.note = str(q, "Note");
        o.price = price(c, meters(o.lat, o.lon, o.latTo, o.lonTo) / 1000);
        return r;
    }

    private JsonObject createRide(JsonObject q, JsonObject r, String login, JsonObject me, long now) {
        JsonObject order = q.getAsJsonObject("Order");
        JsonObject c = order == null ? null : company(order.get("CompanyId").getAsLong());
        if (c == null || !bool(c, "HAS_RSO")) return error(r, 6);
        if (current.containsKey(login)) return error(r, 2);
        if (order.getAsJsonObject("ADDR_FROM") == null || order.getAsJsonObject("ADDR_TO") == null) return error(r, 3);
        long start = order.has("OrderTime") ? date(order.get("OrderTime"), now) : now;
        if (start < now - 300000) return error(r, 4);
        int seats = q.get("SeatCount").getAsInt();
        if (!paymentAllowed(c, q.get("PaymentType").getAsInt())) return error(r, 5);
        if (seats < 1 || seats > data.get("RSO_MAX_SEAT_COUNT").getAsInt()) return error(r, 1);
        Ride ride = new Ride();
        ride.id = nextId++;
        ride.start = Math.max(start, now);
        ride.company = c;
        ride.from = order.getAsJsonObject("ADDR_FROM");
        ride.to = order.getAsJsonObject("ADDR_TO");
        ride.total = data.get("RideSeats").getAsInt();
        rides.put(ride.id, ride);
        join(ride, login, seats, q, now);
        return r;
    }

    private void join(Ride ride, String login, int seats, JsonObject q, long now) {
        ride.seats.put(login, seats);
        Order o = newOrder(login, ride.company, q.get("PaymentType").getAsInt(), q, ride.start, now);
        o.ride = ride;
        o.seats = seats;
        o.from = ride.from;
        o.to = ride.to;
        o.lat = num(ride.from, "LAT");
        o.lon = num(ride.from, "LON");
        o.latTo = num(ride.to, "LAT");
        o.lonTo = num(ride.to, "LON");
        o.note = "";
        o.price = price(ride.company, meters(o.lat, o.lon, o.latTo, o.lonTo) / 1000) * seats / ride.total;
    }

    private Order newOrder(String login, JsonObject c, int payment, JsonObject q, long start, long now) {
        Order o = new Order();
        o.id = nextId++;
        o.login = login;
        o.company = c;
        o.payment = payment;
        o.card = str(q, "ClientCardNumber");
        o.created = now;
        o.start = start;
        JsonArray drivers = c.getAsJsonArray("Drivers");
        o.driver = drivers.get((int) (o.id % drivers.size())).getAsString();
        o.carNr = String.format(Locale.ROOT, "T%d-%03d", c.get("ID").getAsInt(), o.id % 1000);
        current.put(login, o);
        return o;
    }

    private JsonObject tracking(JsonObject r, String login, long now) {
        Order o = current.get(login);
        if (o == null) return r;
        int status = status(o, now);
        double f = Math.min(1, Math.max(0, (double) (now - o.start) % stepMillis / stepMillis));
        JsonObject d = new JsonObject();
        d.addProperty("OrderId", o.id);
        d.add("BrandId", o.company.get("ID"));
        d.addProperty("StatusId", status);
        d.addProperty("ClientCard", o.card);
        d.addProperty("PaymentType", o.payment);
        d.addProperty("IsSharedOrder", o.ride != null);
        d.addProperty("SharedOrderId", o.ride != null ? o.ride.id : 0);
        d.addProperty("Notes", o.note);
        d.addProperty("AdjCity", str(o.from, "ACTY"));
        d.addProperty("AdjStreet", str(o.from, "ASTR"));
        d.addProperty("AdjHome", str(o.from, "AHM"));
        d.addProperty("AdjCityTo", str(o.to, "ACTY"));
        d.addProperty("AdjStreetTo", str(o.to, "ASTR"));
        d.addProperty("AdjHomeTo", str(o.to, "AHM"));
        d.addProperty("CreationTime", iso(o.created));
        d.addProperty("TimeWaitingInSeconds", status == 4 ? (int) (f * stepMillis / 1000) : 0);
        d.addProperty("Closed", status == 7);
        d.addProperty("Canceled", false);
        r.add("OrderData", d);
        if (status >= 3) {
            // the car comes from 1 km north-east, waits at the pickup, then drives to the destination
            double[] p = status == 3 ? lerp(o.lat + 0.007, o.lon + 0.012, o.lat, o.lon, f)
                    : status == 4 ? new double[]{o.lat, o.lon}
                    : status == 6 ? lerp(o.lat, o.lon, o.latTo, o.lonTo, f) : new double[]{o.latTo, o.lonTo};
            JsonObject pos = new JsonObject();
            pos.addProperty("Lat", p[0]);
            pos.addProperty("Lon", p[1]);
            pos.addProperty("Distance", Math.round(meters(p[0], p[1], o.lat, o.lon)));
            pos.addProperty("Time", Math.round(meters(p[0], p[1], o.lat, o.lon) / 500 * 60));
            JsonObject car = new JsonObject();
            car.addProperty("CarNr", o.carNr);
            car.add("CarType", o.company.get("CarType"));
            car.addProperty("CarBoardNr", String.valueOf(o.id % 1000));
            car.addProperty("DriverName", o.driver.split(" ")[0]);
            car.addProperty("DriverSurname", o.driver.substring(o.driver.indexOf(' ') + 1));
            car.add("Position", pos);
            r.add("Car", car);
        }
        if (status == 7 && needsPayment(o)) {
            JsonObject n = new JsonObject();
            n.addProperty("HistoryOrderId", o.id);
            n.addProperty("SharedOrderId", o.ride != null ? o.ride.id : 0);
            n.addProperty("From", text(o.from));
            n.addProperty("To", text(o.to));
            n.addProperty("PaymentType", o.payment);
            n.addProperty("Price", round(o.price));
            n.add("Currency", data.get("Currency"));
            n.add("CurrencyCode", data.get("CurrencyCode"));
            r.add("NeedPayment", n);
        } else if (status == 7) {
            JsonObject e = new JsonObject();
            e.addProperty("HistoryOrderId", o.id);
            e.addProperty("From", text(o.from));
            e.addProperty("To", text(o.to));
            // receipts use the other payment code table: 1 cash, 7 LPB, 4 client card, 8 AlfaBank
            e.addProperty("PaymentType", new int[]{0, 1, 7, 4, 8}[o.payment]);
            e.add("Currency", data.get("Currency"));
            e.addProperty("Price", round(o.price));
            e.addProperty("IsShared", o.ride != null);
            e.add("BrandId", o.company.get("ID"));
            r.add("EndOfTrip", e);
            close(o, false);
        }
        return r;
    }

    private void close(Order o, boolean canceled) {
        o.canceled = canceled;
        current.remove(o.login);
        finished.add(o);
        if (o.ride != null && canceled) {
            o.ride.seats.remove(o.login);
            if (o.ride.seats.isEmpty()) rides.remove(o.ride.id);
        }
    }

    private JsonObject history(Order o, boolean full) {
        JsonObject h = new JsonObject();
        h.addProperty("Id", o.id);
        h.addProperty("CreateTime", new SimpleDateFormat("yyyy.MM.dd HH:mm:ss", Locale.ROOT).format(new Date(o.created)));
        h.addProperty("From", text(o.from));
        h.addProperty("To", text(o.to));
        h.addProperty("IsShared", o.ride != null);
        if (full) {
            h.add("POS_FROM", micro(o.lat, o.lon));
            h.add("POS_TO", micro(o.latTo, o.lonTo));
            h.add("ADDR_FROM", o.from);
            h.add("ADDR_TO", o.to);
            h.addProperty("Driver", o.driver);
            h.add("CarType", o.company.get("CarType"));
            h.add("Company", o.company.get("NAME"));
            h.addProperty("Canceled", o.canceled);
            h.addProperty("Rating", o.rating);
            h.addProperty("Price", money(o.canceled ? 0 : o.price));
        }
        return h;
    }

    private JsonObject rideJson(Ride ride) {
        JsonObject j = new JsonObject();
        j.add("CompanyId", ride.company.get("ID"));
        j.addProperty("OrderId", ride.id);
        j.add("ADDR_FROM", ride.from);
        j.add("ADDR_TO", ride.to);
        j.addProperty("OrderTime", iso(ride.start));
        j.addProperty("TotalSeatCount", ride.total);
        j.addProperty("UsedSeatCount", used(ride));
        j.addProperty("SharedOrderId", ride.id);
        return j;
    }

    /** The resource exchange: the file of each known key whose SHA-256 differs from the client's. */
    private JsonObject resources(JsonObject q, JsonObject r) {
        JsonObject out = new JsonObject();
        JsonObject asked = q.getAsJsonObject("Resources");
        for (String name : asked == null ? Set.<String>of() : asked.keySet()) {
            String key = name.replaceFirst("^android_", "").replaceFirst("_(l|m|h|xh|xxh|xxxh)dpi$", "");
            for (String k : new String[]{key, key.substring(key.indexOf('_') + 1)}) {
                File file = new File(dir, "res/" + k + (k.equals("colors") ? ".txt" : ".png"));
                if (!file.isFile()) continue;
                try {
                    byte[] bytes = Files.readAllBytes(file.toPath());
                    StringBuilder hash = new StringBuilder();
                    for (byte b : MessageDigest.getInstance("SHA-256").digest(bytes)) hash.append(String.format("%02X", b));
                    if (!hash.toString().equalsIgnoreCase(str(asked, name))) {
                        out.addProperty(name, Base64.getEncoder().encodeToString(bytes));
                    }
                } catch (IOException | NoSuchAlgorithmException e) {
                    throw new IllegalStateException(e);
                }
                break;
            }
        }
        r.add("Resources", out);
        return r;
    }

    // ---- helpers ----

    private static JsonObject reply(int cmd) {
        JsonObject r = new JsonObject();
        r.addProperty("CMD", cmd);
        r.addProperty("ErrorCode", 0);
        return r;
    }

    private static JsonObject error(JsonObject r, int code) {
        r.addProperty("ErrorCode", code);
        return r;
    }

    private String sms(String login, String phone) {
        String code = String.format(Locale.ROOT, "%04d", random.nextInt(10000));
        codes.put(login, code);
        codes.put(phone, code);
        System.out.println("[stand-in SMS to " + phone + "] confirmation code for " + login + ": " + code);
        return code;
    }

    private boolean phoneTaken(String phone, String except) {
        for (JsonObject a : accounts.values()) {
            if (phone.equals(str(a, "Phone")) && !str(a, "Login").equals(except)) return true;
        }
        return false;
    }

    private static boolean strong(String p) {
        return p.length() >= 6 && p.matches(".*[A-Za-z].*") && p.matches(".*[0-9].*");
    }

    private JsonObject company(long id) {
        for (JsonElement c : data.getAsJsonArray("Companies")) {
            if (c.getAsJsonObject().get("ID").getAsLong() == id) return c.getAsJsonObject();
        }
        return null;
    }

    /** Request payment types: 0 none, 1 cash, 2 LPB card, 3 client card, 4 AlfaBank; companies list 1 LPB, 2 AlfaBank. */
    private static boolean paymentAllowed(JsonObject c, int type) {
        int bank = type == 2 ? 1 : type == 4 ? 2 : -1;
        for (JsonElement allowed : c.getAsJsonArray("ALLOWED_PAYMENTS")) {
            if (allowed.getAsInt() == bank) return true;
        }
        return type == 0 || type == 1 || type == 3 && bool(c, "IS_CARD");
    }

    private static boolean needsPayment(Order o) {
        return !o.paid && (o.payment == 2 || o.payment == 4);
    }

    private static boolean cardValid(JsonObject me, JsonObject c, String number) {
        if (c == null || !bool(c, "IS_CARD")) return false;
        for (JsonElement card : me.getAsJsonArray("ClientCards")) {
            JsonObject k = card.getAsJsonObject();
            if (str(k, "Number").equals(number) && k.get("BrandId").getAsLong() == c.get("ID").getAsLong()) return true;
        }
        return false;
    }

    private static double price(JsonObject c, double km) {
        JsonObject t = c.getAsJsonArray("TARIFF").get(0).getAsJsonObject();
        return Double.parseDouble(str(t, "BD")) + km * Double.parseDouble(str(t, "KM"))
                + km / 30 * Double.parseDouble(str(t, "HR"));
    }

    private String money(double amount) {
        return String.format(Locale.ROOT, "%.2f %s", amount, data.get("Currency").getAsString());
    }

    private static double round(double amount) {
        return Math.round(amount * 100) / 100.0;
    }

    private int status(Order o, long now) {
        return now < o.start ? 0 : STATUSES[(int) Math.min(4, (now - o.start) / stepMillis)];
    }

    private int rideStatus(Ride ride, long now) {
        Order o = new Order();
        o.start = ride.start;
        return status(o, now);
    }

    private static int used(Ride ride) {
        int n = 0;
        for (int s : ride.seats.values()) n += s;
        return n;
    }

    private Order findFinished(String login, long id) {
        for (Order o : finished) {
            if (o.id == id && o.login.equals(login)) return o;
        }
        return null;
    }

    private JsonObject nearest(double lat, double lon) {
        JsonObject best = null;
        for (JsonElement e : data.getAsJsonArray("Addresses")) {
            JsonObject a = e.getAsJsonObject();
            if (meters(lat, lon, num(a, "LAT"), num(a, "LON")) < 1000 && (best == null
                    || meters(lat, lon, num(a, "LAT"), num(a, "LON")) < meters(lat, lon, num(best, "LAT"), num(best, "LON")))) best = a;
        }
        return best;
    }

    private static JsonObject addr(JsonObject a) {
        JsonObject r = new JsonObject();
        r.add("ACTY", a.get("CITY"));
        r.add("ASTR", a.get("STREET"));
        r.add("AHM", a.get("BUILDING"));
        r.add("LAT", a.get("LAT"));
        r.add("LON", a.get("LON"));
        return r;
    }

    private JsonObject addrOrPlace(double lat, double lon) {
        JsonObject a = nearest(lat, lon);
        if (a != null) return addr(a);
        JsonObject r = new JsonObject();
        r.addProperty("ACTY", "");
        r.addProperty("ASTR", String.format(Locale.ROOT, "%.5f, %.5f", lat, lon));
        r.addProperty("AHM", "");
        r.addProperty("LAT", lat);
        r.addProperty("LON", lon);
        return r;
    }

    private static String text(JsonObject a) {
        return a == null ? "" : (str(a, "ASTR") + " " + str(a, "AHM")).trim();
    }

    private static JsonObject micro(double lat, double lon) {
        JsonObject p = new JsonObject();
        p.addProperty("LAT", Math.round(lat * 1e6));
        p.addProperty("LON", Math.round(lon * 1e6));
        return p;
    }

    private static double[] lerp(double lat0, double lon0, double lat1, double lon1, double f) {
        return new double[]{lat0 + (lat1 - lat0) * f, lon0 + (lon1 - lon0) * f};
    }

    static double meters(double lat0, double lon0, double lat1, double lon1) {
        double dLat = Math.toRadians(lat1 - lat0), dLon = Math.toRadians(lon1 - lon0);
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat0)) * Math.cos(Math.toRadians(lat1)) * Math.pow(Math.sin(dLon / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }

    /** A date the client wrote with Gson's default format (this machine's zone), else now. */
    private static long date(JsonElement e, long now) {
        try {
            return GSON.fromJson(e, Date.class).getTime();
        } catch (RuntimeException ex) {
            return now;
        }
    }

    private static String iso(long millis) {
        return Instant.ofEpochMilli(millis).truncatedTo(ChronoUnit.SECONDS).toString();
    }

    private static String str(JsonObject o, String key) {
        return o == null || !o.has(key) || o.get(key).isJsonNull() ? "" : o.get(key).getAsString();
    }

    private static double num(JsonObject o, String key) {
        return o == null || !o.has(key) || o.get(key).isJsonNull() ? 0 : o.get(key).getAsDouble();
    }

    private static boolean bool(JsonObject o, String key) {
        return o.has(key) && o.get(key).getAsBoolean();
    }
}
