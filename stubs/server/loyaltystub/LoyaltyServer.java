// Stand-in for the loyalty programme's API server, which can't be had here: a small in-memory
// server speaking the same protocol (GET/POST /api/v2.ashx?opname=...&..., JSON replies with
// "Response" and "Value"), seeded with a few members, promotions, brands and branches below.
// Run alone:  java stubs/server/loyaltystub/LoyaltyServer.java [port]
// Or in-process from tests:  LoyaltyServer s = LoyaltyServer.start(0); ... s.stop();
package loyaltystub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.*;
import java.util.concurrent.CopyOnWriteArrayList;

public class LoyaltyServer {

    public static class Member {
        public String firstName, lastName, fullName, mobile, email, password, cardNo, pin, tier,
                gender, maritalStatus, city, dob, customerId;
        /** The last PIN sent by SMS to verify the mobile number; only the member's phone gets it. */
        public String verifyPin;
        public boolean verified;
        public int points;
        /** Each entry: {TransactionID, Date, BranchName, Amount, Points}; newest first. */
        public final List<String[]> transactions = new ArrayList<>();
    }

    public static class SurveyAnswer {
        public String mobile, tid;
        public float[] ratings;
    }

    static class Promotion {
        String image, titleEn, titleAr, textEn, textAr;
        Promotion(String image, String titleEn, String titleAr, String textEn, String textAr) {
            this.image = image; this.titleEn = titleEn; this.titleAr = titleAr; this.textEn = textEn; this.textAr = textAr;
        }
    }

    static class Brand {
        String id, nameEn, nameAr, image;
        Brand(String id, String nameEn, String nameAr, String image) {
            this.id = id; this.nameEn = nameEn; this.nameAr = nameAr; this.image = image;
        }
    }

    static class Branch {
        String brandId, title;
        double lat, lon;
        Branch(String brandId, String title, double lat, double lon) {
            this.brandId = brandId; this.title = title; this.lat = lat; this.lon = lon;
        }
    }

    private final List<Member> members = new ArrayList<>();
    private final List<Promotion> promotions = new ArrayList<>();
    private final List<Brand> brands = new ArrayList<>();
    private final List<Branch> branches = new ArrayList<>();
    private final Map<String, String> contactDetails = new LinkedHashMap<>();
    private final Random random = new SecureRandom();
    private long nextCard = 7001000003L;
    private int nextCustomerId = 5001;

    public final List<SurveyAnswer> surveys = new CopyOnWriteArrayList<>();
    /** When non-null, "dashboard" answers that the app in use is outdated, with this link. */
    public volatile String updateLink;

    private HttpServer http;

    // ---------------------------------------------------------------- seed data

    private void seed() {
        Member sara = addMember("Sara", "Alqahtani", "0551234567", "sara@example.com", "coffee123",
                "7001000001", "4821", "Gold", true, 1250);
        sara.gender = "F"; sara.maritalStatus = "Single"; sara.city = "Riyadh"; sara.dob = "1990-04-12";
        sara.transactions.add(new String[] {"T1003", "2024-03-18", "Olaya Street", "45.00", "450"});
        sara.transactions.add(new String[] {"T1002", "2024-02-02", "King Fahd Road", "30.50", "305"});
        sara.transactions.add(new String[] {"T1001", "2024-01-11", "Tahlia Street", "49.50", "495"});

        Member omar = addMember("Omar", "Haddad", "0559876543", "omar@example.com", "latte456",
                "7001000002", "1357", "Silver", false, 0);
        omar.gender = "M"; omar.maritalStatus = "Married"; omar.city = "Jeddah"; omar.dob = "1985-09-30";

        // Arabic text is written as unicode escapes so the file compiles the same under any default charset.
        promotions.add(new Promotion("banner1.png", "Double points on every latte", "\u0646\u0642\u0627\u0637 \u0645\u0636\u0627\u0639\u0641\u0629 \u0645\u0639 \u0643\u0644 \u0644\u0627\u062a\u064a\u0647",
                "This week only, in all branches", "\u0647\u0630\u0627 \u0627\u0644\u0623\u0633\u0628\u0648\u0639 \u0641\u0642\u0637 \u0641\u064a \u062c\u0645\u064a\u0639 \u0627\u0644\u0641\u0631\u0648\u0639"));
        promotions.add(new Promotion("banner2.png", "Free pastry with your coffee", "\u0645\u0639\u062c\u0646\u0627\u062a \u0645\u062c\u0627\u0646\u064a\u0629 \u0645\u0639 \u0642\u0647\u0648\u062a\u0643",
                "For Gold members", "\u0644\u0623\u0639\u0636\u0627\u0621 \u0627\u0644\u0628\u0637\u0627\u0642\u0629 \u0627\u0644\u0630\u0647\u0628\u064a\u0629"));

        brands.add(new Brand("10071", "Arabica Coffee", "\u0642\u0647\u0648\u0629 \u0623\u0631\u0627\u0628\u064a\u0643\u0627", "brand1.png"));
        brands.add(new Brand("10072", "Arabica Bakery", "\u0645\u062e\u0628\u0632 \u0623\u0631\u0627\u0628\u064a\u0643\u0627", "brand2.png"));
        branches.add(new Branch("10071", "Olaya Street", 24.6900, 46.6850));
        branches.add(new Branch("10071", "King Fahd Road", 24.7400, 46.6500));
        branches.add(new Branch("10071", "Tahlia Street", 24.8100, 46.7700));
        branches.add(new Branch("10072", "Tahlia Jeddah", 21.5500, 39.1500));
        branches.add(new Branch("10072", "Corniche", 21.6200, 39.1100));

        contactDetails.put("email", "care@example.com");
        contactDetails.put("facebook", "https://facebook.com/example");
        contactDetails.put("hotline", "920000000");
        contactDetails.put("instagram", "https://instagram.com/example");
        contactDetails.put("twitter", "https://twitter.com/example");
        contactDetails.put("wattsapp", "966500000000");
        contactDetails.put("website", "https://example.com");
        contactDetails.put("faq", "https://example.com/faq");
    }

    private Member addMember(String first, String last, String mobile, String email, String password,
                             String cardNo, String pin, String tier, boolean verified, int points) {
        Member m = new Member();
        m.firstName = first; m.lastName = last; m.fullName = first + " " + last;
        m.mobile = mobile; m.email = email; m.password = password; m.cardNo = cardNo; m.pin = pin;
        m.tier = tier; m.verified = verified; m.points = points;
        m.gender = ""; m.maritalStatus = ""; m.city = ""; m.dob = "";
        m.customerId = String.valueOf(nextCustomerId++);
        members.add(m);
        return m;
    }

    // ---------------------------------------------------------------- lifecycle

    public static LoyaltyServer start(int port) throws IOException {
        LoyaltyServer s = new LoyaltyServer();
        s.seed();
        s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        s.http.createContext("/", s::handle);
        s.http.start();
        return s;
    }

    public void stop() { http.stop(0); }

    public int port() { return http.getAddress().getPort(); }

    public String baseUrl() { return "http://127.0.0.1:" + port() + "/api/v2.ashx?"; }

    public synchronized Member member(String mobile) {
        for (Member m : members) if (m.mobile.equals(mobile)) return m;
        return null;
    }

    public static void main(String[] args) throws IOException {
        LoyaltyServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("Loyalty stub listening on " + s.baseUrl());
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/images/")) { serveImage(ex, path.substring("/images/".length())); return; }
            if (!path.startsWith("/api/")) { send(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8)); return; }
            Map<String, String> p = parseParams(ex.getRequestURI().getRawQuery());
            byte[] body = ex.getRequestBody().readAllBytes();
            if (body.length > 0) p.putAll(parseParams(new String(body, StandardCharsets.UTF_8)));
            String host = ex.getRequestHeaders().getFirst("Host");
            if (host == null || host.isEmpty()) host = "127.0.0.1:" + port();
            Object reply;
            synchronized (this) { reply = dispatch(p, "http://" + host); }
            send(ex, 200, "application/json; charset=utf-8", json(reply).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void serveImage(HttpExchange ex, String name) throws IOException {
        Path file = Paths.get("stubs/server/images").resolve(name);
        if (!name.matches("[A-Za-z0-9_-]+\\.png") || !Files.isRegularFile(file)) {
            send(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        send(ex, 200, "image/png", Files.readAllBytes(file));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) { out.write(bytes); }
    }

    /** Lenient: split on '&', then on the first '='; names are matched case-insensitively. */
    static Map<String, String> parseParams(String query) {
        Map<String, String> p = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        if (query == null) return p;
        for (String part : query.split("&")) {
            if (part.isEmpty()) continue;
            int eq = part.indexOf('=');
            String k = eq < 0 ? part : part.substring(0, eq);
            String v = eq < 0 ? "" : part.substring(eq + 1);
            p.put(decode(k), decode(v));
        }
        return p;
    }

    private static String decode(String s) {
        try { return URLDecoder.decode(s, StandardCharsets.UTF_8); } catch (IllegalArgumentException e) { return s; }
    }

    // ---------------------------------------------------------------- operations

    private Object dispatch(Map<String, String> p, String origin) {
        String op = p.getOrDefault("opname", "").toLowerCase(Locale.ROOT);
        switch (op) {
            case "loginwithdetails": return login(p);
            case "resendpinverification": return resendPin(p);
            case "activatepin": return activatePin(p);
            case "signup": return signup(p);
            case "forgetpassword": return forgetPassword(p);
            case "dashboard": return dashboard(p, origin);
            case "transactions": return transactions(p);
            case "getallbrands": return allBrands(p, origin);
            case "getbrandbranches": return brandBranches(p, origin);
            case "submitsuvey": return submitSurvey(p);
            default: return reply("Failed", "Unknown operation");
        }
    }

    private Object login(Map<String, String> p) {
        String user = p.getOrDefault("userid", "").trim(), password = p.getOrDefault("password", "");
        if (user.isEmpty() || password.isEmpty())
            return reply("Failed", obj("LoginValue", "Please enter your user id and password"));
        Member m = byUserId(user);
        if (m == null || !m.password.equals(password))
            return reply("Failed", obj("LoginValue", "Invalid user id or password"));
        return reply("Done", obj("MobileNumber", m.mobile, "FullName", m.fullName, "FirstName", m.firstName,
                "LastName", m.lastName, "LoyaltyCustomerID", m.customerId, "Gender", m.gender, "CardTier", m.tier,
                "Email", m.email, "MaritalStatus", m.maritalStatus, "City", m.city, "DOB", m.dob,
                "CardNo", m.cardNo, "CardPIN", m.pin, "MobileVerified", m.verified ? "1" : "0"));
    }

    private Object resendPin(Map<String, String> p) {
        Member m = member(p.getOrDefault("mobnum", "").trim());
        if (m == null) m = byCard(p.getOrDefault("cardno", "").trim());
        if (m == null) return reply("Failed", "No member with this mobile number");
        m.verifyPin = String.format("%04d", random.nextInt(10000));
        System.out.println("[SMS to " + m.mobile + "] Your verification PIN is " + m.verifyPin);
        return reply("Done", "A verification PIN has been sent to " + m.mobile);
    }

    private Object activatePin(Map<String, String> p) {
        Member m = member(p.getOrDefault("mobnum", "").trim());
        if (m == null || !p.getOrDefault("pin", "").trim().equals(m.verifyPin)) return reply("Failed", "Invalid PIN");
        m.verified = true;
        return reply("Done", "Your account is verified");
    }

    private Object signup(Map<String, String> p) {
        String first = p.getOrDefault("firstname", "").trim(), last = p.getOrDefault("lastname", "").trim();
        String mobile = p.getOrDefault("mobnum", "").trim(), email = p.getOrDefault("email", "").trim();
        String password = p.getOrDefault("password", "");
        if (first.isEmpty() || last.isEmpty() || mobile.isEmpty() || email.isEmpty() || password.isEmpty())
            return reply("Failed", "Please fill in all the fields");
        if (member(mobile) != null) return reply("Failed", "This mobile number is already registered");
        for (Member m : members)
            if (m.email.equalsIgnoreCase(email)) return reply("Failed", "This email is already registered");
        addMember(first, last, mobile, email, password, String.valueOf(nextCard++),
                String.format("%04d", random.nextInt(10000)), "Silver", false, 0);
        return reply("Done", "Welcome " + first + ", your account has been created");
    }

    private Object forgetPassword(Map<String, String> p) {
        Member m = byUserId(p.getOrDefault("userid", "").trim());
        if (m == null) return reply("Failed", "No member with this user id");
        m.password = "pw" + String.format("%06d", random.nextInt(1000000));
        System.out.println("[SMS to " + m.mobile + "] Your new password is " + m.password);
        return reply("Done", "A new password has been sent to your mobile number");
    }

    private Object dashboard(Map<String, String> p, String origin) {
        String link = updateLink;
        if (link != null) {
            Map<String, Object> r = obj("Response", "Update Required", "Message", "A new version of the app is available.");
            r.put("Value", link);
            return r;
        }
        Member m = member(p.getOrDefault("mobnum", "").trim());
        if (m == null) return notRegistered();
        boolean arabic = "2".equals(p.getOrDefault("localcode", "1").trim());
        List<Object> contents = new ArrayList<>();
        for (Promotion pr : promotions)
            contents.add(obj("ImageLink", origin + "/images/" + pr.image, "Title", arabic ? pr.titleAr : pr.titleEn,
                    "SpecialPromotionText", arabic ? pr.textAr : pr.textEn));
        Map<String, Object> info = obj("CardNumber", m.cardNo, "CardTier", m.tier, "FullName", m.fullName,
                "CardPIN", m.pin, "CurrentBalancePoints", String.valueOf(m.points),
                "CurrentBalanceSAR", String.valueOf(m.points / 10));
        Map<String, Object> value = obj("CustomerInfo", info, "ContentsList", contents);
        value.put("contactDetails", new LinkedHashMap<>(contactDetails));
        return reply("Done", value);
    }

    private Object transactions(Map<String, String> p) {
        Member m = member(p.getOrDefault("mobnum", "").trim());
        if (m == null) return notRegistered();
        List<Object> list = new ArrayList<>();
        for (String[] t : m.transactions)
            list.add(obj("TransactionID", t[0], "Date", t[1], "BranchName", t[2], "Amount", t[3], "Points", t[4]));
        return reply("Done", list);
    }

    private Object allBrands(Map<String, String> p, String origin) {
        boolean english = p.getOrDefault("local", "en").trim().toLowerCase(Locale.ROOT).startsWith("en");
        List<Object> list = new ArrayList<>();
        for (Brand b : brands) {
            long count = branches.stream().filter(br -> br.brandId.equals(b.id)).count();
            list.add(obj("Img", origin + "/images/" + b.image,
                    "BranchesAPILink", origin + "/api/v2.ashx?opname=getbrandbranches&Brand=" + b.id,
                    "Name", english ? b.nameEn : b.nameAr, "NumOfBranches", String.valueOf(count)));
        }
        return reply("Done", list);
    }

    private Object brandBranches(Map<String, String> p, String origin) {
        String brandId = p.getOrDefault("Brand", "").trim();
        double lat = number(p.get("Lat")), lon = number(p.get("Log"));
        Brand brand = null;
        for (Brand b : brands) if (b.id.equals(brandId)) brand = b;
        List<Branch> found = new ArrayList<>();
        for (Branch br : branches) if (br.brandId.equals(brandId)) found.add(br);
        found.sort(Comparator.comparingDouble(br -> distanceKm(lat, lon, br.lat, br.lon)));
        List<Object> list = new ArrayList<>();
        for (Branch br : found)
            list.add(obj("Name", brand.nameEn, "BranchTitle", br.title, "Img", origin + "/images/branch.png",
                    "Latitude", String.valueOf(br.lat), "Longitude", String.valueOf(br.lon)));
        return reply("Done", list);
    }

    private Object submitSurvey(Map<String, String> p) {
        Member m = member(p.getOrDefault("mobnum", "").trim());
        if (m == null) return reply("Failed", "No member with this mobile number");
        SurveyAnswer a = new SurveyAnswer();
        a.mobile = m.mobile;
        a.tid = p.getOrDefault("tid", "");
        a.ratings = new float[5];
        for (int i = 0; i < 5; i++) a.ratings[i] = (float) number(p.get("r" + (i + 1)));
        surveys.add(a);
        return reply("Done", "Thank you for your feedback");
    }

    // ---------------------------------------------------------------- helpers

    private Member byUserId(String user) {
        for (Member m : members)
            if (m.mobile.equals(user) || m.email.equalsIgnoreCase(user) || m.cardNo.equals(user)) return m;
        return null;
    }

    private Member byCard(String cardNo) {
        for (Member m : members) if (m.cardNo.equals(cardNo)) return m;
        return null;
    }

    private static Object notRegistered() {
        Map<String, Object> r = obj("Response", "Failed", "Message", "This account is not registered");
        r.put("Value", "");
        return r;
    }

    private static double number(String s) {
        try { return s == null || s.isBlank() ? 0 : Double.parseDouble(s.trim()); } catch (NumberFormatException e) { return 0; }
    }

    /** Equirectangular approximation; good enough to order branches by distance. */
    static double distanceKm(double lat1, double lon1, double lat2, double lon2) {
        double x = Math.toRadians(lon2 - lon1) * Math.cos(Math.toRadians((lat1 + lat2) / 2));
        double y = Math.toRadians(lat2 - lat1);
        return Math.sqrt(x * x + y * y) * 6371;
    }

    private static Map<String, Object> reply(String response, Object value) {
        return obj("Response", response, "Value", value);
    }

    private static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    /** Tiny JSON writer for maps, lists, strings, numbers and booleans. */
    static String json(Object o) {
        StringBuilder sb = new StringBuilder();
        write(sb, o);
        return sb.toString();
    }

    private static void write(StringBuilder sb, Object o) {
        if (o == null) {
            sb.append("null");
        } else if (o instanceof Map) {
            sb.append('{');
            boolean first = true;
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
                if (!first) sb.append(',');
                first = false;
                write(sb, String.valueOf(e.getKey()));
                sb.append(':');
                write(sb, e.getValue());
            }
            sb.append('}');
        } else if (o instanceof List) {
            sb.append('[');
            boolean first = true;
            for (Object v : (List<?>) o) {
                if (!first) sb.append(',');
                first = false;
                write(sb, v);
            }
            sb.append(']');
        } else if (o instanceof Number || o instanceof Boolean) {
            sb.append(o);
        } else {
            sb.append('"');
            for (char c : o.toString().toCharArray()) {
                switch (c) {
                    case '"': sb.append("\\\""); break;
                    case '\\': sb.append("\\\\"); break;
                    case '\n': sb.append("\\n"); break;
                    case '\r': sb.append("\\r"); break;
                    case '\t': sb.append("\\t"); break;
                    default:
                        if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
                        else sb.append(c);
                }
            }
            sb.append('"');
        }
    }
}
