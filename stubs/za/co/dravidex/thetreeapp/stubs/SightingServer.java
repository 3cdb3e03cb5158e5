/*
 * Stand-in for the sighting-sync server (the SOAP 1.2 "AppsService.asmx" web service) that
 * comms/SightingServerSyncer talks to at R.string.sync_url. It answers LogInRequest, GetSightings,
 * GetSightingPhoto, ShareSighting, ShareSightingPhoto and GetPromo as the syncer writes and parses
 * them: the request's JSON is the text of <Data>, the reply's JSON the text of
 * soap12:Envelope/soap12:Body/{Service}Response/{Service}Result, sent with a Content-Length.
 * Accounts are given as arguments (email:password, or a .properties file of email=password);
 * sightings and photos are kept in memory and, with -Dsighting.store=FILE, in a file of the accepted
 * share requests that is replayed at start. It also mounts the licence-server stand-in
 * (LicensingServer) at /LicensingService.asmx and serves the promo page at /promo.html.
 * JDK only (com.sun.net.httpserver); binds to 127.0.0.1.
 */
package za.co.dravidex.thetreeapp.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class SightingServer {
    static final String SOAP12 = "http://www.w3.org/2003/05/soap-envelope";

    private final Map<String, String> passwords = new LinkedHashMap<>();
    private final Map<String, Integer> userIds = new LinkedHashMap<>();
    /** email -> sighting guid -> the last ShareSighting request for it */
    private final Map<String, Map<String, Map<String, String>>> sightings = new LinkedHashMap<>();
    /** email -> image guid -> the last ShareSightingPhoto request for it */
    private final Map<String, Map<String, Map<String, String>>> photos = new LinkedHashMap<>();
    private final String promoUrl;
    private final String storeFile;

    public SightingServer(String promoUrl, String storeFile) {
        this.promoUrl = promoUrl;
        this.storeFile = storeFile;
    }

    public static void main(String[] args) throws Exception {
        int port = Integer.getInteger("sighting.port", 8085);
        SightingServer server = new SightingServer(
                System.getProperty("promo.url", "http://localhost:" + port + "/promo.html"),
                System.getProperty("sighting.store"));
        for (String arg : args) {
            server.addAccounts(arg);
        }
        server.replayStore();
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/SightingService.asmx", server::handle);
        http.createContext("/LicensingService.asmx", new LicensingServer());
        http.createContext("/promo.html", exchange -> send(exchange, "text/html; charset=utf-8",
                "<html><body><h1>Tree App</h1><p>Sighting server stand-in.</p></body></html>"));
        http.start();
        System.out.println("Sighting server stand-in on http://localhost:" + port + "/SightingService.asmx, accounts "
                + server.passwords.keySet() + ", licence stand-in on /LicensingService.asmx");
    }

    void addAccounts(String arg) throws IOException {
        int colon = arg.indexOf(':');
        if (colon > 0 && !Files.exists(Paths.get(arg))) {
            addAccount(arg.substring(0, colon), arg.substring(colon + 1));
            return;
        }
        Properties properties = new Properties();
        try (InputStream in = new FileInputStream(arg)) {
            properties.load(in);
        }
        for (String email : properties.stringPropertyNames()) {
            addAccount(email, properties.getProperty(email));
        }
    }

    private void addAccount(String email, String password) {
        passwords.put(email, password);
        userIds.put(email, userIds.size() + 1);
        sightings.put(email, new LinkedHashMap<>());
        photos.put(email, new LinkedHashMap<>());
    }

    private void replayStore() throws IOException {
        if (storeFile == null || !Files.exists(Paths.get(storeFile))) return;
        for (String line : Files.readAllLines(Paths.get(storeFile), StandardCharsets.UTF_8)) {
            int tab = line.indexOf('\t');
            if (tab > 0) answer(line.substring(0, tab), Json.parseObject(line.substring(tab + 1)), null);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String reply;
        try {
            Element call = requestElement(exchange.getRequestBody());
            String service = call.getTagName();
            Map<String, String> data = Json.parseObject(childText(call, "Data"));
            reply = envelope(service, call.getAttribute("xmlns"), Json.write(answer(service, data, childText(call, "Data"))));
        } catch (Exception e) {
            reply = envelope("Unknown", "http://tempuri.org/", Json.write(error("Bad request: " + e)));
        }
        send(exchange, "application/soap+xml; charset=utf-8", reply);
    }

    synchronized Map<String, Object> answer(String service, Map<String, String> data, String json) throws IOException {
        if ("GetPromo".equals(service)) {
            Map<String, Object> response = ok();
            response.put("PromoWeb", promoUrl);
            return response;
        }
        String email = data.get("Email");
        String password = passwords.get(email);
        if (email == null || password == null || !password.equals(data.get("Password"))) {
            return error("Invalid e-mail address or password");
        }
        switch (service) {
            case "LogInRequest": {
                Map<String, Object> user = new LinkedHashMap<>();
                user.put("UserID", userIds.get(email));
                user.put("Email", email);
                user.put("DisplayName", email.replaceAll("@.*", ""));
                user.put("ShareSighting", true);
                Map<String, Object> response = ok();
                response.put("User", user);
                return response;
            }
            case "GetSightings": {
                String since = digits(data.get("LastEditedDate"));
                List<Map<String, String>> found = new ArrayList<>();
                for (Map<String, String> sighting : sightings.get(email).values()) {
                    if (since.isEmpty() || digits(sighting.get("LastEditedDate")).compareTo(since) >= 0) {
                        found.add(sighting);
                    }
                }
                found.sort((a, b) -> digits(a.get("LastEditedDate")).compareTo(digits(b.get("LastEditedDate"))));
                List<Object> list = new ArrayList<>();
                for (Map<String, String> sighting : found) {
                    list.add(sightingJson(email, sighting));
                }
                Map<String, Object> response = ok();
                response.put("SightingList", list);
                return response;
            }
            case "GetSightingPhoto": {
                Map<String, String> photo = photos.get(email).get(data.get("ImageGuid"));
                if (photo == null || photo.get("Image") == null || photo.get("Image").isEmpty()) {
                    return error("Photo not found");
                }
                Map<String, Object> response = ok();
                response.put("Image", photo.get("Image"));
                return response;
            }
            case "ShareSighting":
                sightings.get(email).put(data.get("Guid"), data);
                store(service, json);
                return ok();
            case "ShareSightingPhoto":
                data.put("Image", data.getOrDefault("Image", "").replaceAll("\\s", ""));
                photos.get(email).put(data.get("ImageGuid"), data);
                store(service, json);
                return ok();
            default:
                return error("Unknown service " + service);
        }
    }

    private Map<String, Object> sightingJson(String email, Map<String, String> sighting) {
        Map<String, Object> json = new LinkedHashMap<>();
        for (String key : new String[]{"Deleted", "Guid", "TripGuid", "TripDescription"}) {
            json.put(key, sighting.get(key));
        }
        json.put("FDate", fDate(sighting.get("SightingDate")));
        for (String key : new String[]{"Latitude", "Longitude", "Notes", "SpeciesID", "LastEditedDate", "Target"}) {
            json.put(key, sighting.get(key));
        }
        List<Object> list = new ArrayList<>();
        for (Map<String, String> photo : photos.get(email).values()) {
            if (!sighting.get("Guid").equals(photo.get("SightingGuid"))) continue;
            Map<String, Object> p = new LinkedHashMap<>();
            p.put("Guid", photo.get("ImageGuid"));
            p.put("SpeciesID", sighting.get("SpeciesID"));
            p.put("LastEditedDate", photo.get("LastEditedDate"));
            p.put("SightingGuid", photo.get("SightingGuid"));
            p.put("Deleted", photo.get("Deleted"));
            list.add(p);
        }
        json.put("Photos", list);
        return json;
    }

    /** The syncer sends SightingDate as yyyyMMdd and reads FDate back as dd-MM-yyyy. */
    private static String fDate(String sightingDate) {
        try {
            return new SimpleDateFormat("dd-MM-yyyy", Locale.US).format(new SimpleDateFormat("yyyyMMdd", Locale.US).parse(sightingDate));
        } catch (ParseException | NullPointerException e) {
            return sightingDate;
        }
    }

    /** Dates compare as their digits padded to yyyyMMddHHmmss, as SightingServerSyncer.parseDate reads them. */
    private static String digits(String date) {
        if (date == null) return "";
        StringBuilder sb = new StringBuilder(date.replaceAll("[^0-9]", ""));
        while (sb.length() > 0 && sb.length() < 14) sb.append('0');
        return sb.toString();
    }

    private void store(String service, String json) throws IOException {
        if (storeFile == null || json == null) return;
        try (FileWriter out = new FileWriter(storeFile, StandardCharsets.UTF_8, true)) {
            out.write(service + "\t" + json.replaceAll("[\r\n]", "") + "\n");
        }
    }

    static Map<String, Object> ok() {
        Map<String, Object> response = new LinkedHashMap<>();
        response.put("ReplyID", java.util.UUID.randomUUID().toString());
        response.put("ReplyDate", new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new java.util.Date()));
        response.put("HasErrors", false);
        response.put("ErrorMessage", "");
        return response;
    }

    static Map<String, Object> error(String message) {
        Map<String, Object> response = ok();
        response.put("HasErrors", true);
        response.put("ErrorMessage", message);
        return response;
    }

    /** The element inside soap12:Body, read without namespaces as the syncer reads its replies. */
    static Element requestElement(InputStream body) throws Exception {
        Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(body).getDocumentElement();
        Element soapBody = (Element) root.getElementsByTagName("soap12:Body").item(0);
        for (Node n = soapBody.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) return (Element) n;
        }
        throw new IOException("empty soap12:Body");
    }

    static String childText(Element element, String tag) {
        Node node = element.getElementsByTagName(tag).item(0);
        return node == null ? "{}" : node.getTextContent();
    }

    static String envelope(String service, String namespace, String json) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
                + "<soap12:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap12=\"" + SOAP12 + "\">"
                + "<soap12:Body><" + service + "Response xmlns=\"" + xml(namespace.isEmpty() ? "http://tempuri.org/" : namespace).replace("\"", "&quot;") + "\">"
                + "<" + service + "Result>" + xml(json) + "</" + service + "Result></" + service + "Response>"
                + "</soap12:Body></soap12:Envelope>";
    }

    static String xml(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    static void send(HttpExchange exchange, String contentType, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Reads the flat JSON objects the syncer's Gson writes and writes the nested replies. */
    static class Json {
        static Map<String, String> parseObject(String text) {
            Map<String, String> map = new LinkedHashMap<>();
            int[] at = {skip(text, 0)};
            expect(text, at, '{');
            while (text.charAt(at[0] = skip(text, at[0])) != '}') {
                String key = string(text, at);
                at[0] = skip(text, at[0]);
                expect(text, at, ':');
                at[0] = skip(text, at[0]);
                String value;
                if (text.charAt(at[0]) == '"') {
                    value = string(text, at);
                } else {
                    int end = at[0];
                    while (",} \t\r\n".indexOf(text.charAt(end)) < 0) end++;
                    value = text.substring(at[0], end);
                    at[0] = end;
                    if (value.equals("null")) value = null;
                }
                map.put(key, value);
                at[0] = skip(text, at[0]);
                if (text.charAt(at[0]) == ',') at[0]++;
            }
            return map;
        }

        private static int skip(String text, int i) {
            while (Character.isWhitespace(text.charAt(i))) i++;
            return i;
        }

        private static void expect(String text, int[] at, char c) {
            if (text.charAt(at[0]) != c) throw new IllegalArgumentException("expected " + c + " at " + at[0]);
            at[0]++;
        }

        private static String string(String text, int[] at) {
            expect(text, at, '"');
            StringBuilder sb = new StringBuilder();
            for (char c; (c = text.charAt(at[0]++)) != '"'; ) {
                if (c != '\\') {
                    sb.append(c);
                    continue;
                }
                char e = text.charAt(at[0]++);
                switch (e) {
                    case 'n': sb.append('\n'); break;
                    case 'r': sb.append('\r'); break;
                    case 't': sb.append('\t'); break;
                    case 'b': sb.append('\b'); break;
                    case 'f': sb.append('\f'); break;
                    case 'u': sb.append((char) Integer.parseInt(text.substring(at[0], at[0] + 4), 16)); at[0] += 4; break;
                    default: sb.append(e);
                }
            }
            return sb.toString();
        }

        static String write(Object value) {
            if (value == null) return "null";
            if (value instanceof Boolean || value instanceof Number) return value.toString();
            if (value instanceof Map) {
                StringBuilder sb = new StringBuilder("{");
                for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                    if (sb.length() > 1) sb.append(',');
                    sb.append(write(entry.getKey().toString())).append(':').append(write(entry.getValue()));
                }
                return sb.append('}').toString();
            }
            if (value instanceof List) {
                StringBuilder sb = new StringBuilder("[");
                for (Object item : (List<?>) value) {
                    if (sb.length() > 1) sb.append(',');
                    sb.append(write(item));
                }
                return sb.append(']').toString();
            }
            StringBuilder sb = new StringBuilder("\"");
            for (char c : value.toString().toCharArray()) {
                if (c == '"' || c == '\\') sb.append('\\').append(c);
                else if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
                else sb.append(c);
            }
            return sb.append('"').toString();
        }
    }
}
