/*
 * Stand-in for the merchant API that the SDK's payment and information screens call (api.ApiClient).
 * A JDK HttpServer on 127.0.0.1 and a free port: it keeps the orders sent to POST checkout and answers
 * every other call from them; an unknown order id gets 404 and a message, a wrong token 401.
 */
package merchant;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class MerchantApiServer implements AutoCloseable {
    private final HttpServer server;
    private final String token;
    private final Map<String, JsonObject> orders = new ConcurrentHashMap<>();

    public MerchantApiServer(String token) throws IOException {
        this.token = token;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        int code = 200;
        JsonObject reply;
        try {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            if (!("Bearer " + token).equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
                code = 401;
                reply = message("Unauthorized");
            } else {
                reply = answer(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath(),
                        body.isEmpty() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject());
            }
        } catch (NoSuchElementException e) {
            code = 404;
            reply = message(e.getMessage());
        }
        byte[] out = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, out.length);
        try (OutputStream stream = exchange.getResponseBody()) {
            stream.write(out);
        }
    }

    private JsonObject answer(String call, JsonObject body) {
        String[] path = call.split("/", -1);
        if (call.equals("POST /checkout")) {
            String id = UUID.randomUUID().toString(), checkoutId = UUID.randomUUID().toString();
            body.addProperty("order_id", id);
            body.addProperty("status", "new");
            orders.put(id, body);
            JsonObject session = new JsonObject();
            session.addProperty("order_id", id);
            session.addProperty("checkout_id", checkoutId);
            session.addProperty("checkout_url", baseUrl() + "checkout/" + checkoutId);
            return session;
        }
        if (call.equals("POST /checkout/payment-options-pre-check")) {
            JsonObject options = new JsonObject();
            options.addProperty("has_available_payment_options", amount(body.get("order_value")) > 0);
            return options;
        }
        if (call.equals("POST /payments/capture")) {
            JsonObject order = order(body.get("order_id").getAsString());
            double captured = amount(order.get("captured")) + amount(body.get("total_amount"));
            order.addProperty("captured", captured);
            order.addProperty("status", captured < amount(order.get("total_amount")) ? "partially_captured" : "fully_captured");
            return order;
        }
        if (call.startsWith("GET /merchants/orders/")) return order(path[3]);
        if (call.startsWith("POST /payments/simplified-refund/")) {
            JsonObject order = order(path[3]);
            double refunded = amount(order.get("refunded")) + amount(body.get("total_amount"));
            order.addProperty("refunded", refunded);
            order.addProperty("status", refunded < amount(order.get("captured")) ? "partially_refunded" : "fully_refunded");
            return reply(order, "refund_id");
        }
        if (path.length != 4 || !path[1].equals("orders")) throw new NoSuchElementException("No such call: " + call);
        JsonObject order = order(path[2]);
        switch (path[0] + path[3]) {
            case "PUT reference-id":
                order.add("order_reference_id", body.get("order_reference_id"));
                JsonObject reference = new JsonObject();
                reference.add("order_id", order.get("order_id"));
                reference.add("order_reference_id", order.get("order_reference_id"));
                return reference;
            case "POST cancel":
                order.addProperty("status", "canceled");
                return reply(order, "cancel_id");
            case "POST authorise":
                order.addProperty("status", "authorised");
                return reply(order, null);
            default:
                throw new NoSuchElementException("No such call: " + call);
        }
    }

    private JsonObject order(String id) {
        JsonObject order = orders.get(id);
        if (order == null) throw new NoSuchElementException("Order not found: " + id);
        return order;
    }

    /** The order's id and status, with a new id under idName when one is given. */
    private static JsonObject reply(JsonObject order, String idName) {
        JsonObject reply = new JsonObject();
        reply.add("order_id", order.get("order_id"));
        if (idName != null) reply.addProperty(idName, UUID.randomUUID().toString());
        reply.add("status", order.get("status"));
        return reply;
    }

    /** A number, or the "amount" of an amount object; 0 when absent. */
    private static double amount(JsonElement value) {
        if (value == null || value.isJsonNull()) return 0;
        return value.isJsonObject() ? amount(value.getAsJsonObject().get("amount")) : value.getAsDouble();
    }

    private static JsonObject message(String text) {
        JsonObject message = new JsonObject();
        message.addProperty("message", text);
        return message;
    }
}
