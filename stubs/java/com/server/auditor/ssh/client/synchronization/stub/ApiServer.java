package com.server.auditor.ssh.client.synchronization.stub;

import com.server.auditor.ssh.client.app.AppContext;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stands in for the backend's REST API (the calls of RestInterface and SyncRestInterface): the HTTP
 * front of the sync-server replacement, listening on this machine's loopback address on a free
 * port; start() points the api host setting at it. Calls need an "ApiKey user:key" header. It
 * records the surveys it gets, and the download-link requests it takes (one per account per
 * minute: a sooner one is answered 429 with the seconds left in Retry-After; an account name that
 * is no e-mail address gets the 400 error shape). It knows the team members and the access-request
 * in-app messages added to it, and records confirmed accesses and snoozed messages; a message is
 * pending until it is snoozed or its member's access is confirmed.
 */
public final class ApiServer {

    private static final long DOWNLOAD_LINK_INTERVAL_MILLIS = 60_000L;
    private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    private static final Pattern MEMBER = Pattern.compile("/api/v1/team/members/(\\d+)/(confirm-access/)?");
    private static final Pattern SNOOZE = Pattern.compile("/api/v1/in-app-messages/(\\d+)/snooze/");

    private static ApiServer instance;

    private final HttpServer server;
    private final List<JSONObject> surveys = new ArrayList<>();
    private final List<String> downloadLinkRequests = new ArrayList<>();
    private final Map<String, Long> lastDownloadLinkRequest = new HashMap<>();
    private final Map<Long, JSONObject> teamMembers = new LinkedHashMap<>();
    private final List<Long> confirmedMembers = new ArrayList<>();
    private final List<Long> snoozedMessages = new ArrayList<>();
    private final Map<Long, Long> inAppMessages = new LinkedHashMap<>();

    private ApiServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            try {
                handle(exchange);
            } catch (JSONException e) {
                send(exchange, 400, message("error", "Malformed JSON."));
            } finally {
                exchange.close();
            }
        });
        server.start();
    }

    /**
     * Starts the server once and points the api host setting at it.
     */
    public static synchronized ApiServer start() {
        if (instance == null) {
            try {
                instance = new ApiServer();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        AppContext.instance.setApiHost("http://" + server().getAddress().getAddress().getHostAddress()
                + ":" + server().getAddress().getPort() + "/");
        return instance;
    }

    private static HttpServer server() {
        return instance.server;
    }

    public synchronized void addTeamMember(long id, String email, String avatarUri, long avatarId) {
        try {
            teamMembers.put(id, new JSONObject().put("email", email)
                    .put("avatar", avatarUri == null ? JSONObject.NULL : avatarUri).put("avatar_id", avatarId));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** An access request of a team member added with addTeamMember. */
    public synchronized void addInAppMessage(long id, long teamMemberId) {
        inAppMessages.put(id, teamMemberId);
    }

    /** Marks a member added with addTeamMember as online in the team's member list. */
    public synchronized void setTeamMemberOnline(long id, boolean online) throws JSONException {
        teamMembers.get(id).put("online", online);
    }

    public synchronized List<JSONObject> getSurveys() {
        return new ArrayList<>(surveys);
    }

    /** The accounts whose download-link requests were taken, in order. */
    public synchronized List<String> getDownloadLinkRequests() {
        return new ArrayList<>(downloadLinkRequests);
    }

    public synchronized List<Long> getConfirmedMembers() {
        return new ArrayList<>(confirmedMembers);
    }

    public synchronized List<Long> getSnoozedMessages() {
        return new ArrayList<>(snoozedMessages);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException, JSONException {
        String path = exchange.getRequestURI().getPath();
        String method = exchange.getRequestMethod();
        String account = account(exchange);
        if (account == null) {
            return;
        }
        Matcher member = MEMBER.matcher(path);
        Matcher snooze = SNOOZE.matcher(path);
        if ("POST".equals(method) && path.equals("/api/v1/desktop/download-link/")) {
            sendDownloadLink(exchange, account);
        } else if ("POST".equals(method) && path.equals("/api/v1/surveys/")) {
            JSONObject survey = new JSONObject(body(exchange));
            if (!survey.has("score") || !survey.has("contact")) {
                send(exchange, 400, message("error", "score and contact are required."));
                return;
            }
            surveys.add(survey.put("account", account));
            send(exchange, 201, survey);
        } else if ("GET".equals(method) && path.equals("/api/v1/team/members/")) {
            org.json.JSONArray objects = new org.json.JSONArray();
            for (Map.Entry<Long, JSONObject> entry : teamMembers.entrySet()) {
                objects.put(new JSONObject(entry.getValue().toString()).put("id", entry.getKey())
                        .put("online", entry.getValue().optBoolean("online")));
            }
            send(exchange, 200, new JSONObject().put("objects", objects));
        } else if (member.matches() && teamMembers.containsKey(Long.parseLong(member.group(1)))) {
            long id = Long.parseLong(member.group(1));
            if (member.group(2) == null && "GET".equals(method)) {
                send(exchange, 200, teamMembers.get(id));
            } else if (member.group(2) != null && "POST".equals(method)) {
                confirmedMembers.add(id);
                send(exchange, 204, null);
            } else {
                send(exchange, 405, message("detail", "Method not allowed."));
            }
        } else if ("GET".equals(method) && path.equals("/api/v1/in-app-messages/")) {
            org.json.JSONArray objects = new org.json.JSONArray();
            for (Map.Entry<Long, Long> entry : inAppMessages.entrySet()) {
                if (!snoozedMessages.contains(entry.getKey()) && !confirmedMembers.contains(entry.getValue())) {
                    objects.put(new JSONObject().put("id", entry.getKey()).put("type", "access_request")
                            .put("team_member_id", entry.getValue()));
                }
            }
            send(exchange, 200, new JSONObject().put("objects", objects));
        } else if ("POST".equals(method) && snooze.matches()) {
            snoozedMessages.add(Long.parseLong(snooze.group(1)));
            send(exchange, 204, null);
        } else {
            send(exchange, 404, message("detail", "Not found."));
        }
    }

    private void sendDownloadLink(HttpExchange exchange, String account) throws IOException {
        if (!EMAIL.matcher(account).matches()) {
            send(exchange, 400, message("error", "The account has no e-mail address to send the link to."));
            return;
        }
        long now = System.currentTimeMillis();
        Long last = lastDownloadLinkRequest.get(account);
        if (last != null && now - last < DOWNLOAD_LINK_INTERVAL_MILLIS) {
            long seconds = (DOWNLOAD_LINK_INTERVAL_MILLIS - (now - last) + 999) / 1000;
            exchange.getResponseHeaders().set("Retry-After", String.valueOf(seconds));
            send(exchange, 429, message("detail", "Request was throttled."));
            return;
        }
        lastDownloadLinkRequest.put(account, now);
        downloadLinkRequests.add(account);
        send(exchange, 204, null);
    }

    /**
     * The account named by the request's key, or null after answering 401.
     */
    private static String account(HttpExchange exchange) throws IOException {
        String header = exchange.getRequestHeaders().getFirst("Authorization");
        if (header == null) {
            send(exchange, 401, message("detail", "Authentication credentials were not provided."));
            return null;
        }
        String[] credentials = header.startsWith("ApiKey ") ? header.substring(7).split(":", 2) : new String[0];
        if (credentials.length != 2 || credentials[0].isEmpty() || credentials[1].isEmpty()) {
            send(exchange, 401, message("detail", "Invalid token header."));
            return null;
        }
        return credentials[0];
    }

    private static JSONObject message(String key, String text) {
        try {
            return new JSONObject().put(key, text);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static String body(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        }
        return out.toString(StandardCharsets.UTF_8.name());
    }

    private static void send(HttpExchange exchange, int code, JSONObject json) throws IOException {
        byte[] bytes = json == null ? new byte[0] : json.toString().getBytes(StandardCharsets.UTF_8);
        if (json != null) {
            exchange.getResponseHeaders().set("Content-Type", "application/json");
        }
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
    }
}
