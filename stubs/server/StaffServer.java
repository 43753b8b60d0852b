/*
 * Stand-in for the app's staff server (the real one cannot be had here), written for this project.
 * JDK 17 only (com.sun.net.httpserver). Start from the repository root:
 *   java stubs/server/StaffServer.java [port [dataDir]]     (default 18080, stubs/server/data)
 * Tests may start it in-process with StaffServer.start(port, dataDir). Every answer is computed
 * from the request and the data files; tokens and check-ins live in memory.
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.SecureRandom;
import java.time.*;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;

public class StaffServer {
    record User(String id, String password, String name, int group, int posisi) {}
    record Loc(double lat, double lon, String name, int type) {}
    record Check(String date, String time, int type, String event, String location, String device) {}

    final Map<String, User> users = new LinkedHashMap<>();
    final List<Loc> locs = new ArrayList<>();
    final Properties conf = new Properties();
    final Map<String, String> tokens = new ConcurrentHashMap<>();          // token -> user id
    final Map<String, List<Check>> checks = new ConcurrentHashMap<>();     // user id -> checks
    final SecureRandom random = new SecureRandom();

    StaffServer(Path dir) throws IOException {
        for (String[] f : rows(dir.resolve("users.tsv")))
            users.put(f[0], new User(f[0], f[1], f[2], Integer.parseInt(f[3]), Integer.parseInt(f[4])));
        for (String[] f : rows(dir.resolve("locations.tsv")))
            locs.add(new Loc(Double.parseDouble(f[0]), Double.parseDouble(f[1]), f[2], Integer.parseInt(f[3])));
        try (Reader r = Files.newBufferedReader(dir.resolve("server.properties"))) { conf.load(r); }
    }

    static List<String[]> rows(Path p) throws IOException {
        List<String[]> out = new ArrayList<>();
        for (String l : Files.readAllLines(p)) if (!l.isBlank() && !l.startsWith("#")) out.add(l.split("\t"));
        return out;
    }

    public static HttpServer start(int port, Path dataDir) throws IOException {
        StaffServer s = new StaffServer(dataDir);
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", s::handle);
        http.start();
        return http;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
        start(port, Path.of(args.length > 1 ? args[1] : "stubs/server/data"));
        System.out.println("StaffServer listening on http://127.0.0.1:" + port);
    }

    // ---- dispatch ----
    void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath(), method = ex.getRequestMethod();
        Map<String, String> form = new HashMap<>(parse(ex.getRequestURI().getRawQuery()));
        form.putAll(parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        int status = 200;
        String type = "application/json", body;
        try {
            Map<String, String> auth = header(ex.getRequestHeaders().getFirst("Authorization"));
            User user = userOf(path.startsWith("/page/") ? form.get("authkey") : auth.get("authkey"));
            switch (path) {
                case "/api/login" -> {
                    if (method.equals("POST")) {
                        body = login(form);
                    } else {
                        body = user == null ? badToken() : loginReply(user, null);
                    }
                }
                case "/api/logout" -> body = user == null ? badToken() : logout(auth.get("authkey"), user);
                case "/api/location" -> body = user == null ? badToken() : locations();
                case "/api/position" -> body = user == null ? badToken() : position(user, form);
                case "/page/forgotpass" -> {
                    type = "text/html";
                    body = forgot(form.get("username"));
                }
                default -> {
                    if (path.startsWith("/page/")) {
                        type = "text/html";
                        body = page(path.substring(6), user);
                    } else {
                        status = 404;
                        body = err("Not found: " + path, "Unknown address");
                    }
                }
            }
        } catch (RuntimeException e) {
            body = err("Malformed request", String.valueOf(e.getMessage()));
        }
        System.out.println(method + " " + path + " -> " + status + " " + body.length() + "B");
        byte[] out = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(out); }
    }

    /** The Basic header's payload is Base64 of a query string: appid, platform, version, osversion, authkey. */
    static Map<String, String> header(String h) {
        if (h == null || !h.startsWith("Basic ")) return Map.of();
        return parse(new String(Base64.getDecoder().decode(h.substring(6).trim()), StandardCharsets.UTF_8));
    }

    static Map<String, String> parse(String q) {
        Map<String, String> m = new HashMap<>();
        if (q != null) for (String kv : q.split("&")) {
            if (kv.isEmpty()) continue;
            int i = kv.indexOf('=');
            m.put(dec(i < 0 ? kv : kv.substring(0, i)), i < 0 ? "" : dec(kv.substring(i + 1)));
        }
        return m;
    }

    static String dec(String s) { return URLDecoder.decode(s, StandardCharsets.UTF_8); }

    User userOf(String token) { String id = token == null ? null : tokens.get(token); return id == null ? null : users.get(id); }

    // ---- JSON endpoints ----
    String login(Map<String, String> f) {
        String u = f.getOrDefault("username", "").trim(), p = f.getOrDefault("password", "");
        if (u.isEmpty() || p.isEmpty()) return err("Username and password are required", "Malformed login");
        if (!u.matches("\\d{18}|\\d{16}")) return err("Username must be an 18-digit NIP or a 16-digit NIK", "Malformed login");
        User user = users.get(u);
        if (user == null) return err("Unknown user " + u, "Login refused");
        if (!user.password().equals(p.trim())) return err("Wrong password", "Login refused");
        byte[] b = new byte[16];
        random.nextBytes(b);
        String token = HexFormat.of().formatHex(b);
        tokens.put(token, user.id());
        return loginReply(user, token);
    }

    String loginReply(User u, String token) {
        Map<String, Object> m = ok((token == null ? "Welcome back, " : "Welcome, ") + u.name());
        m.put("username", u.id());
        m.put("fullname", u.name());
        if (token != null) m.put("token", token);
        m.put("fakegpslist", conf.getProperty("fakegpslist", ""));
        m.put("badidlist", conf.getProperty("badidlist", ""));
        m.put("info.id", Integer.parseInt(conf.getProperty("info.id", "0")));
        m.put("info.text", conf.getProperty("info.text", ""));
        m.put("posisi.enable", u.posisi());
        return json(m);
    }

    String logout(String token, User u) {
        tokens.remove(token);
        return json(ok("Logged out " + u.name()));
    }

    String locations() {
        List<Object> data = new ArrayList<>();
        for (Loc l : locs) data.add(List.of(l.lat(), l.lon(), l.name(), l.type()));
        Map<String, Object> m = ok(locs.size() + " locations");
        m.put("count", locs.size());
        m.put("data", data);
        return json(m);
    }

    String position(User u, Map<String, String> f) {
        String[] ll = f.getOrDefault("position[location]", "").split(",");
        String dev = f.getOrDefault("position[device_id]", "");
        if (ll.length != 2 || dev.isEmpty() || !f.containsKey("position[checktype]")) {
            return err("Malformed position", "location, checktype and device_id are required");
        }
        double lat = Double.parseDouble(ll[0].trim());
        double lon = Double.parseDouble(ll[1].trim());
        int type = Integer.parseInt(f.get("position[checktype]"));
        int ev = Integer.parseInt(f.getOrDefault("position[event_id]", "0"));
        String typeName = conf.getProperty("checktype." + type);
        if (typeName == null) {
            return err("Unknown check type " + type, "Check refused");
        }
        if (u.posisi() != 1) {
            return err("Position check disabled", "Not enabled for " + u.name());
        }
        if (Arrays.asList(conf.getProperty("badidlist", "").split(",")).contains(dev)) {
            return err("Device refused", "Device id " + dev + " is blocked");
        }
        Loc near = null;
        double best = Double.MAX_VALUE;
        for (Loc l : locs) {
            double d = meters(lat, lon, l.lat(), l.lon());
            if (d < best) {
                best = d;
                near = l;
            }
        }
        String event = near == null ? "-" : near.name();
        if (ev > 0) {
            Loc t = locs.stream().filter(l -> l.type() == ev).findFirst().orElse(null);
            if (t == null) {
                return err("Unknown event " + ev, "Check refused");
            }
            event = t.name();
        }
        LocalDateTime now = LocalDateTime.now();
        Check c = new Check(now.toLocalDate().toString(), now.format(DateTimeFormatter.ofPattern("HH:mm:ss")), type, event,
                String.format(Locale.ROOT, "%.6f,%.6f (%.0f m from %s)", lat, lon, best, near == null ? "-" : near.name()), dev);
        checks.computeIfAbsent(u.id(), k -> Collections.synchronizedList(new ArrayList<>())).add(c);
        Map<String, Object> m = ok(typeName + " recorded at " + c.time() + ": " + event);
        m.put("checktype", type);
        m.put("checkdate", c.date());
        m.put("checktime", c.time());
        m.put("event", event);
        return json(m);
    }

    static double meters(double a1, double o1, double a2, double o2) {
        double p = Math.toRadians(a2 - a1), q = Math.toRadians(o2 - o1);
        double h = Math.pow(Math.sin(p / 2), 2) + Math.cos(Math.toRadians(a1)) * Math.cos(Math.toRadians(a2)) * Math.pow(Math.sin(q / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }

    static Map<String, Object> ok(String message) { Map<String, Object> m = new LinkedHashMap<>(); m.put("error", ""); m.put("message", message); return m; }
    static String err(String error, String message) { Map<String, Object> m = ok(message); m.put("error", error); return json(m); }
    static String badToken() { return err("Unknown or expired token", "Please log in again"); }

    static String json(Object o) {
        if (o instanceof Map<?, ?> m) {
            StringJoiner j = new StringJoiner(",", "{", "}");
            m.forEach((k, v) -> j.add(json(k) + ":" + json(v)));
            return j.toString();
        }
        if (o instanceof List<?> l) { StringJoiner j = new StringJoiner(",", "[", "]"); l.forEach(v -> j.add(json(v))); return j.toString(); }
        if (o instanceof Number || o instanceof Boolean) return String.valueOf(o);
        StringBuilder b = new StringBuilder("\"");
        for (char ch : String.valueOf(o).toCharArray())
            if (ch == '"' || ch == '\\') b.append('\\').append(ch);
            else if (ch < 0x20) b.append(String.format("\\u%04x", (int) ch));
            else b.append(ch);
        return b.append('"').toString();
    }

    // ---- HTML pages ----
    String page(String name, User u) {
        if (u == null) {
            return html("Error", "<p class=\"error\">error: unknown or expired token, please log in again</p>");
        }
        List<Check> mine = checks.getOrDefault(u.id(), List.of());
        String who = "<p>" + esc(u.name()) + " (" + (u.group() == 3 ? "NIK " : "NIP ") + u.id() + ")</p>";
        StringBuilder b = new StringBuilder(who);
        switch (name) {
            case "biodata" -> b.append("<table><tr><td>Nama</td><td>").append(esc(u.name())).append("</td></tr><tr><td>")
                    .append(u.group() == 3 ? "NIK" : "NIP").append("</td><td>").append(u.id()).append("</td></tr><tr><td>Kelompok</td><td>")
                    .append(u.group() == 3 ? "3 (Non-ASN)" : "1 (ASN)").append("</td></tr></table>");
            case "layanan" -> {
                b.append("<ul>");
                for (String s : conf.getProperty("layanan", "").split(",")) {
                    b.append("<li>").append(esc(s)).append("</li>");
                }
                b.append("</ul>");
            }
            case "kalender" -> {
                YearMonth ym = YearMonth.now();
                b.append("<h2>").append(ym).append("</h2><ul>");
                for (int d = 1; d <= ym.lengthOfMonth(); d++) {
                    DayOfWeek w = ym.atDay(d).getDayOfWeek();
                    b.append("<li>").append(ym.atDay(d)).append(' ').append(w).append(w.getValue() > 5 ? " (libur)" : "").append("</li>");
                }
                b.append("</ul>");
            }
            case "bantuan" -> b.append("<p>").append(esc(conf.getProperty("bantuan", ""))).append("</p>");
            case "kinerja" -> {
                if (u.group() == 3) {
                    b.append("<p class=\"error\">Kinerja is not available for group 3</p>");
                } else {
                    String month = YearMonth.now().toString();
                    long n = mine.stream().filter(c -> c.date().startsWith(month)).count();
                    b.append("<p>Checks in ").append(month).append(": ").append(n).append("</p>");
                }
            }
            case "presensi" -> {
                b.append("<p>").append(mine.size()).append(" checks</p><table><tr><th>Date</th><th>Time</th><th>Type</th><th>Event</th><th>Location</th></tr>");
                for (Check c : List.copyOf(mine)) {
                    b.append("<tr><td>").append(c.date()).append("</td><td>").append(c.time()).append("</td><td>")
                            .append(esc(conf.getProperty("checktype." + c.type()))).append("</td><td>").append(esc(c.event()))
                            .append("</td><td>").append(esc(c.location())).append("</td></tr>");
                }
                b.append("</table>");
            }
            default -> {
                return html("Error", "<p class=\"error\">error: unknown page " + esc(name) + "</p>");
            }
        }
        return html(Character.toUpperCase(name.charAt(0)) + name.substring(1), b.toString());
    }

    String forgot(String username) {
        String form = "<form method=\"post\"><input name=\"username\" placeholder=\"NIP / NIK\"><button>Kirim</button></form>";
        if (username == null) return html("Lupa Password", form);
        User u = users.get(username.trim());
        return html("Lupa Password", u == null ? "<p class=\"error\">error: " + esc(username) + " is not registered</p>" + form
                : "<p>" + esc(u.name()) + " is registered; ask the administrator to reset the password.</p>");
    }

    static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body><h1>" + esc(title)
                + "</h1>" + body + "<script>if(window.Android)Android.setWindowTitle(document.title)</script></body></html>";
    }

    static String esc(String s) { return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;"); }
}
