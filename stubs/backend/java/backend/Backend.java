/*
 * Stand-in for the app's backend (the webservice/*.php endpoints of ApiInterfaces), which can't be
 * had here. Drivers, tasks and notifications live in memory, loaded from stubs/backend/seed.json;
 * each endpoint answers from that store. Image paths named in the seed are served as a placeholder.
 * Run: mvn -q test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=backend.Backend [-Dexec.args=PORT]
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

public class Backend implements HttpHandler {

    private static final Path DIR = Paths.get("stubs", "backend");
    private static final Gson GSON = new Gson();

    public List<Map<String, Object>> drivers;
    public List<Map<String, Object>> tasks;
    public List<Map<String, Object>> notifications;

    public Backend() throws IOException {
        reset();
    }

    /** Puts the store back to the seed. */
    public synchronized void reset() throws IOException {
        Map<String, List<Map<String, Object>>> seed = GSON.fromJson(
                new String(Files.readAllBytes(DIR.resolve("seed.json")), StandardCharsets.UTF_8),
                new TypeToken<Map<String, List<Map<String, Object>>>>() {}.getType());
        drivers = seed.get("drivers");
        tasks = seed.get("tasks");
        notifications = seed.get("notifications");
    }

    public HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this);
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        new Backend().start(port);
        System.out.println("backend stand-in on http://localhost:" + port + "/");
    }

    @Override
    public synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        if (!path.startsWith("webservice/")) {
            if (isSeedImage(path)) {
                send(exchange, 200, "image/png", Files.readAllBytes(DIR.resolve("placeholder.png")));
            } else {
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
            return;
        }
        Map<String, String> form = form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        Map<String, Object> reply = answer(path.substring("webservice/".length()), form);
        if (reply == null) {
            send(exchange, 404, "text/plain", "no such endpoint".getBytes(StandardCharsets.UTF_8));
        } else {
            send(exchange, 200, "application/json", GSON.toJson(reply).getBytes(StandardCharsets.UTF_8));
        }
    }

    private Map<String, Object> answer(String endpoint, Map<String, String> form) {
        String driverId = form.get("driver_id");
        switch (endpoint) {
            case "driver_login.php": {
                Map<String, Object> driver = find(drivers, "empId", form.get("empid"));
                return driver == null ? reply("0", "Invalid employee id")
                        : with(reply("1", "Login successful"), "data", driver);
            }
            case "get_all_new_task.php":
                return with(reply("1", "New tasks"), "data", select(tasks, "status", "0"));
            case "get_driver_task.php":
                return with(reply("1", "Driver tasks"), "data", select(tasks, "driver_id", driverId));
            case "accept_task.php": {
                Map<String, Object> task = find(tasks, "id", form.get("id"));
                if (task == null || !task.get("order_id").equals(form.get("order_id"))) {
                    return reply("0", "Task not found");
                }
                task.put("driver_id", driverId);
                task.put("is_accepted", "1");
                return reply("1", "Task accepted");
            }
            case "reject_task.php": {
                Map<String, Object> task = find(tasks, "order_id", form.get("order_id"));
                if (task == null || !"1".equals(task.get("is_accepted")) || !Objects.equals(driverId, task.get("driver_id"))) {
                    return reply("0", "No accepted task to cancel");
                }
                task.put("is_accepted", "0");
                task.remove("driver_id");
                task.put("reject_reason", form.get("reason"));
                Map<String, Object> notification = new LinkedHashMap<>();
                notification.put("driver_id", driverId);
                notification.put("order_id", task.get("order_id"));
                notification.put("type", "Reject");
                notification.put("address", ((Map<?, ?>) task.get("orders")).get("delivery_address"));
                notification.put("message", "Task cancelled: " + form.get("reason"));
                notification.put("created_at", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
                notifications.add(notification);
                return reply("1", "Task cancelled");
            }
            case "update_driver_order_status.php": {
                Map<String, Object> task = find(tasks, "order_id", form.get("order_id"));
                if (task == null) {
                    return reply("0", "Order not found");
                }
                task.put("status", form.get("status"));
                return reply("1", "Order status updated");
            }
            case "change_duty_status.php": {
                Map<String, Object> driver = find(drivers, "empId", driverId);
                if (driver == null) {
                    return reply("0", "Unknown driver");
                }
                driver.put("status", form.get("status"));
                return with(reply("1", "1".equals(form.get("status")) ? "You are on duty" : "You are off duty"),
                        "duty", form.get("status"));
            }
            case "get_driver_notifications.php":
                return with(reply("1", "Notifications"), "data", select(notifications, "driver_id", driverId));
            case "update_driver_device_token.php": {
                Map<String, Object> driver = find(drivers, "empId", driverId);
                if (driver == null) {
                    return reply("0", "Unknown driver");
                }
                driver.put("device_token", form.get("token"));
                driver.put("device", form.get("device"));
                driver.put("device_type", form.get("type"));
                return reply("1", "Token updated");
            }
            default:
                return null;
        }
    }

    private boolean isSeedImage(String path) {
        for (Map<String, Object> driver : drivers) {
            if (path.equals(driver.get("image")) || path.equals(driver.get("address_proof_image_url"))) {
                return true;
            }
        }
        return false;
    }

    private static Map<String, Object> reply(String status, String msg) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("status", status);
        reply.put("msg", msg);
        return reply;
    }

    private static Map<String, Object> with(Map<String, Object> reply, String key, Object value) {
        reply.put(key, value);
        return reply;
    }

    private static Map<String, Object> find(List<Map<String, Object>> rows, String key, String value) {
        List<Map<String, Object>> found = select(rows, key, value);
        return found.isEmpty() ? null : found.get(0);
    }

    private static List<Map<String, Object>> select(List<Map<String, Object>> rows, String key, String value) {
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> row : rows) {
            if (value != null && value.equals(row.get(key))) {
                found.add(row);
            }
        }
        return found;
    }

    private static Map<String, String> form(String body) {
        Map<String, String> form = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
