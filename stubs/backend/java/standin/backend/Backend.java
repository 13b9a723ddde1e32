/*
 * Stand-in for the taxi backend at BASE_API, a server that can't be had here: an HTTP server on
 * 127.0.0.1 with exactly the endpoints the app calls. State is kept in memory; tariffs, extra
 * services, promo codes, organisations, drivers and addresses come from data.json beside this
 * folder. Its sign-in (SMS code), billing (cards) and dispatch (drivers) parts are plain
 * stand-ins: the SMS code is written to the log, a card registration is never paid (only a test
 * seeds a card), and the nearest free driver is assigned once the dispatch delay has passed.
 */
package standin.backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;

public final class Backend implements AutoCloseable {

    private static final class User {
        String phone, name, email, birthday, referralCode, firebaseToken;
        Integer organizationId;
        int balance;
        final List<JsonObject> cards = new ArrayList<>();
        final Set<String> usedPromoCodes = new HashSet<>();
    }

    private static final class Order {
        final JsonObject json = new JsonObject();
        User client;
        long createdMillis;
        JsonObject driver;
    }

    private static final int SEARCHING = 0, ACTIVE = 1, COMPLETED = 2, CANCELED = 3;

    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();
    private final JsonObject data;
    private final HttpServer server;
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Map<String, User> users = new HashMap<>();
    private final Map<String, User> tokens = new HashMap<>();
    private final List<Order> orders = new ArrayList<>();
    private final Map<Integer, JsonObject> estimations = new HashMap<>();
    private int nextId = 100;

    /** How long a new order waits before a driver is assigned (backend.dispatchDelayMs, 0 by default). */
    public volatile long dispatchDelayMillis = Long.getLong("backend.dispatchDelayMs", 0L);
    /** What the server logs, the SMS gateway's messages among it. */
    public final List<String> log = new ArrayList<>();

    public Backend(int port) throws IOException {
        data = gson.fromJson(new String(Files.readAllBytes(Paths.get(System.getProperty("backend.data", "stubs/backend/data.json"))),
                StandardCharsets.UTF_8), JsonObject.class);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts the stand-in on the given port (a free one when absent) and prints its address. */
    public static void main(String[] args) throws IOException {
        System.out.println("backend stand-in at " + new Backend(args.length > 0 ? Integer.parseInt(args[0]) : 0).url());
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private synchronized void log(String line) {
        log.add(line);
        System.out.println("[backend] " + line);
    }

    /** The last SMS code sent to the phone, as the gateway's log shows it. */
    public synchronized String smsCode(String phone) {
        return smsCodes.get(phone);
    }

    /** Billing stand-in: a card is never paid for here, so only a test puts one on an account. */
    public synchronized void seedCard(String phone, String cardId, String pan, String expDate) {
        JsonObject card = new JsonObject();
        card.addProperty("card_id", cardId);
        card.addProperty("pan", pan);
        card.addProperty("exp_date", expDate);
        users.get(phone).cards.add(card);
    }

    /** Driver app stand-in: the driver reports a new status (2 on the way, 3 waiting, 4 on the trip). */
    public synchronized void driverStatus(int orderId, int performerStatus) {
        find(orderId).json.addProperty("performer_status", performerStatus);
    }

    /** Driver app stand-in: the trip is over and paid at its estimated cost. */
    public synchronized void completeOrder(int orderId) {
        Order order = find(orderId);
        order.json.addProperty("status", COMPLETED);
        order.json.addProperty("finished_at", utc(new Date()));
        order.json.add("finished_amount", order.json.get("result_trip_cost"));
        order.driver = null;
    }

    /** Moves an order's creation back by the given days, as an order made earlier would be. */
    public synchronized void backdate(int orderId, int days) {
        Order order = find(orderId);
        order.createdMillis -= days * 86_400_000L;
        order.json.addProperty("created_at", utc(new Date(order.createdMillis)));
    }

    /** The id of the newest order, for a test that drives it further. */
    public synchronized int lastOrderId() {
        return orders.get(orders.size() - 1).json.get("id").getAsInt();
    }

    private Order find(int orderId) {
        for (Order order : orders) if (order.json.get("id").getAsInt() == orderId) return order;
        throw new IllegalArgumentException("no order " + orderId);
    }

    private static final class Reply extends Exception {
        final int code;
        final Object body;

        Reply(int code, Object body) {
            this.code = code;
            this.body = body;
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        int code = 200;
        Object body;
        try {
            String raw = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            JsonObject json = type != null && type.startsWith("application/json") ? gson.fromJson(raw, JsonObject.class) : null;
            if (json == null) params.putAll(parse(raw));
            synchronized (this) {
                log(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath());
                body = route(exchange.getRequestURI().getPath(), params, json);
            }
        } catch (Reply reply) {
            code = reply.code;
            body = reply.body;
        } catch (RuntimeException e) {
            code = 400;
            body = status("error", String.valueOf(e.getMessage()));
        }
        boolean html = body instanceof String;
        byte[] bytes = (html ? (String) body : gson.toJson(body)).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", (html ? "text/html" : "application/json") + "; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> parse(String encoded) {
        Map<String, String> params = new HashMap<>();
        if (encoded == null || encoded.isEmpty()) return params;
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return params;
    }

    private Object route(String path, Map<String, String> p, JsonObject json) throws Reply {
        switch (path) {
            case "/api/requestSMSCodeClient": return requestSmsCode(p.get("phone_number"));
            case "/api/authenticateClients": return signIn(p.get("phone_number"), p.get("password"));
        }
        if (path.startsWith("/payment/")) return "<html><body>Оплата картой здесь недоступна</body></html>";
        User user = tokens.get(p.get("token"));
        if (user == null) throw new Reply(401, status("error", "unauthorized"));
        switch (path) {
            case "/api/client/getInfo": return info(user);
            case "/api/client/getPaymentsMethod": return payments(user);
            case "/api/client/setFirebaseToken":
                user.firebaseToken = p.get("firebase_token");
                return status("success", null);
            case "/api/client/getTransportationTariff": return tariffs(Double.parseDouble(p.get("latitude")), Double.parseDouble(p.get("longitude")));
            case "/api/client/getOrderEstimation": return estimate(json);
            case "/api/client/createOrder": return createOrder(user, json);
            case "/api/client/getOrderInfo": return p.containsKey("order_id") ? orderById(user, Integer.parseInt(p.get("order_id"))) : activeOrderInfo(user);
            case "/api/client/cancelOrder": return cancel(user, Integer.parseInt(p.get("order_id")), Integer.parseInt(p.get("reason")));
            case "/api/client/rateOrder": return rate(user, Integer.parseInt(p.get("orderId")), Integer.parseInt(p.get("rating")), p.get("feedback"));
            case "/api/client/getServices": return services(Integer.parseInt(p.get("transportation_tariffs_id")));
            case "/api/client/getLastOrders": return lastOrders(user, p.get("start_date"), p.get("end_date"), Integer.parseInt(p.get("type")));
            case "/api/client/getMyReferrerCode": return referrerCode(user);
            case "/api/client/registerPromoCode": return promoCode(user, p.get("promocode"));
            case "/api/client/removeCard": return removeCard(user, p.get("card_id"));
            case "/api/client/registerCard": return registerCard();
            case "/api/client/editInfo": return editInfo(user, p);
            case "/api/client/autocomplete": return autocomplete(p.get("query"));
            case "/api/client/getLastAddresses": return lastAddresses(user, p.get("query"));
            case "/api/client/getAddressByPoint": return addressByPoint(p.get("query"));
            case "/api/client/getPointByAddress": return pointByAddress(p.get("query"));
        }
        throw new Reply(404, status("error", "no such endpoint " + path));
    }

    private static JsonObject status(String status, String message) {
        JsonObject reply = new JsonObject();
        reply.addProperty("status", status);
        if (message != null) reply.addProperty("message", message);
        return reply;
    }

    // Sign-in: the SMS code is random per request and goes to the log instead of a phone.

    private JsonObject requestSmsCode(String phone) {
        if (phone == null || !phone.matches("7\\d{10}")) return status("error", "Неверный номер телефона");
        String code = String.format("%04d", random.nextInt(10000));
        smsCodes.put(phone, code);
        log("SMS to " + phone + ": code " + code);
        return status("success", null);
    }

    private JsonObject signIn(String phone, String code) {
        JsonObject reply = new JsonObject();
        if (code == null || !code.equals(smsCodes.get(phone))) {
            reply.addProperty("status", "error");
            reply.addProperty("error", "invalid_credentials");
            return reply;
        }
        smsCodes.remove(phone);
        User user = users.computeIfAbsent(phone, key -> {
            User created = new User();
            created.phone = key;
            // data.json names the riders (by phone) whom an organisation pays for.
            for (JsonElement organization : data.getAsJsonArray("organizations"))
                if (organization.getAsJsonObject().getAsJsonArray("riders").contains(new JsonPrimitive(key)))
                    created.organizationId = organization.getAsJsonObject().get("id").getAsInt();
            return created;
        });
        String token = UUID.randomUUID().toString();
        tokens.put(token, user);
        reply.addProperty("status", "success");
        reply.addProperty("token", token);
        return reply;
    }

    // Profile and payments.

    private JsonObject info(User user) {
        JsonObject reply = new JsonObject();
        reply.addProperty("full_name", user.name);
        reply.addProperty("email", user.email);
        reply.addProperty("phone_number", String.format("+7 (%s) %s-%s-%s", user.phone.substring(1, 4), user.phone.substring(4, 7),
                user.phone.substring(7, 9), user.phone.substring(9)));
        reply.addProperty("birth_day", user.birthday);
        reply.addProperty("organization_id", user.organizationId);
        reply.addProperty("need_registration", false);
        Order active = active(user);
        reply.add("order", active == null ? null : active.json);
        return reply;
    }

    private JsonObject editInfo(User user, Map<String, String> p) {
        user.name = p.get("full_name");
        user.birthday = p.get("birth_day");
        String phone = p.get("phone_number");
        if (phone != null && !phone.isEmpty() && !phone.matches("\\+7 \\(\\d{3}\\) \\d{3}-\\d{2}-\\d{2}")) return status("error", "Неверный номер телефона");
        return status("success", null);
    }

    private JsonObject payments(User user) {
        JsonObject reply = status("success", null);
        reply.addProperty("client_current_balance", user.balance);
        JsonArray cards = new JsonArray();
        user.cards.forEach(cards::add);
        reply.add("client_payment_methods", cards);
        return reply;
    }

    private JsonObject removeCard(User user, String cardId) {
        JsonObject reply = new JsonObject();
        reply.addProperty("status", user.cards.removeIf(card -> card.get("card_id").getAsString().equals(cardId)));
        return reply;
    }

    private JsonObject registerCard() {
        JsonObject reply = status("success", null);
        JsonObject payment = new JsonObject();
        payment.addProperty("payment_url", url() + "payment/" + UUID.randomUUID());
        reply.add("response", payment);
        return reply;
    }

    private JsonObject referrerCode(User user) {
        if (user.referralCode == null) user.referralCode = "R" + Integer.toString(100000 + random.nextInt(900000), 36).toUpperCase(Locale.ROOT);
        JsonObject reply = status("success", null);
        reply.addProperty("code", user.referralCode);
        return reply;
    }

    private JsonObject promoCode(User user, String code) throws Reply {
        for (JsonElement promo : data.getAsJsonArray("promo_codes")) {
            if (!promo.getAsJsonObject().get("code").getAsString().equalsIgnoreCase(code)) continue;
            if (!user.usedPromoCodes.add(code.toUpperCase(Locale.ROOT))) throw new Reply(400, status("error", "Промокод уже использован"));
            user.balance += promo.getAsJsonObject().get("bonus").getAsInt();
            return status("success", null);
        }
        throw new Reply(400, status("error", "Промокод не найден"));
    }

    // Tariffs and prices.

    private static double km(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 6371 * 2 * Math.asin(Math.sqrt(a));
    }

    private JsonObject tariff(int id) {
        for (JsonElement tariff : data.getAsJsonArray("tariffs")) if (tariff.getAsJsonObject().get("id").getAsInt() == id) return tariff.getAsJsonObject();
        return null;
    }

    private JsonObject tariffs(double lat, double lon) {
        JsonObject zone = data.getAsJsonObject("zone");
        boolean inside = km(lat, lon, zone.get("lat").getAsDouble(), zone.get("lon").getAsDouble()) <= zone.get("radius_km").getAsDouble();
        JsonObject reply = status(inside ? "success" : "error", inside ? null : "Здесь сервис не работает");
        JsonArray list = new JsonArray();
        if (inside) for (JsonElement tariff : data.getAsJsonArray("tariffs")) {
            JsonObject copy = tariff.getAsJsonObject().deepCopy();
            copy.remove("services");
            copy.addProperty("zone_name", zone.get("name").getAsString());
            copy.addProperty("available", 1);
            list.add(copy);
        }
        reply.add("tariffs", list);
        return reply;
    }

    private JsonArray services(int tariffId) {
        JsonArray list = new JsonArray();
        JsonObject tariff = tariff(tariffId);
        if (tariff != null) for (JsonElement service : data.getAsJsonArray("services"))
            if (tariff.getAsJsonArray("services").contains(service.getAsJsonObject().get("id"))) list.add(service);
        return list;
    }

    private static double[] point(String geoPoint) {
        String[] parts = geoPoint.split(",");
        return new double[]{Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim())};
    }

    /** Prices each requested tariff: its costs per kilometre and minute along the points (30 km/h), at least its minimum. */
    private JsonObject estimate(JsonObject request) {
        List<double[]> points = new ArrayList<>();
        request.getAsJsonArray("geo_points").forEach(p -> points.add(point(p.getAsString())));
        if (points.isEmpty()) return status("error", "Нет точек маршрута");
        double distance = 0;
        for (int i = 1; i < points.size(); i++) distance += km(points.get(i - 1)[0], points.get(i - 1)[1], points.get(i)[0], points.get(i)[1]);
        int minutes = (int) Math.round(distance / 30 * 60);
        Set<String> serviceIds = new HashSet<>(List.of(request.get("service_ids").getAsString().split(",")));
        JsonArray list = new JsonArray();
        for (JsonElement id : request.getAsJsonArray("transportation_tariffs_id")) {
            JsonObject tariff = tariff(id.getAsInt());
            if (tariff == null) continue;
            int cost = (int) Math.max(tariff.get("min_cost").getAsInt(),
                    Math.round(distance * tariff.get("perform_cost_kilometer").getAsInt() + minutes * tariff.get("perform_cost_minute").getAsInt()));
            for (JsonElement service : services(id.getAsInt()))
                if (serviceIds.contains(service.getAsJsonObject().get("id").getAsString())) cost += service.getAsJsonObject().get("price").getAsInt();
            JsonObject estimation = new JsonObject();
            estimation.addProperty("id", nextId++);
            estimation.addProperty("transportation_tariff_id", id.getAsInt());
            estimation.addProperty("result_trip_cost", cost);
            estimation.addProperty("client_amount", cost);
            estimation.addProperty("estimate", minutes * 60);
            estimation.addProperty("trip_distance", Math.round(distance * 10) / 10.0);
            estimations.put(estimation.get("id").getAsInt(), estimation);
            list.add(estimation);
        }
        JsonObject route = new JsonObject();
        route.add("route_polyline", gson.toJsonTree(points));
        JsonObject reply = status("success", null);
        reply.add("estimations", list);
        reply.add("route", route);
        return reply;
    }

    // Orders.

    private Order active(User user) {
        for (Order order : orders) {
            int status = order.json.get("status").getAsInt();
            if (order.client == user && (status == SEARCHING || status == ACTIVE)) {
                dispatch(order);
                return order;
            }
        }
        return null;
    }

    private static Reply refusal(String message) {
        JsonObject body = status("error", null);
        JsonArray errors = new JsonArray();
        JsonObject error = new JsonObject();
        error.addProperty("message", message);
        errors.add(error);
        body.add("errors", errors);
        return new Reply(422, body);
    }

    private JsonObject createOrder(User user, JsonObject request) throws Reply {
        if (active(user) != null) throw refusal("У вас уже есть активный заказ");
        JsonArray geoPoints = request.getAsJsonArray("geo_points"), addresses = request.getAsJsonArray("addresses");
        if (geoPoints.size() == 0 || geoPoints.size() != addresses.size()) throw refusal("Укажите адрес подачи");
        if (request.getAsJsonArray("transportation_tariffs_id").size() == 0) throw refusal("Выберите тариф");
        JsonObject estimated = estimate(request);
        JsonObject estimation = estimations.get(request.get("order_estimation_id").getAsInt());
        if (estimation == null) estimation = estimated.getAsJsonArray("estimations").get(0).getAsJsonObject();
        int cost = estimation.get("result_trip_cost").getAsInt();
        int paymentType = request.get("payment_type").getAsInt();
        String cardId = request.has("card_id") ? request.get("card_id").getAsString() : null;
        if (paymentType == 1 && user.cards.stream().noneMatch(card -> card.get("card_id").getAsString().equals(cardId))) throw refusal("Карта не найдена");
        if (paymentType == 2 && user.balance < cost) throw refusal("Недостаточно бонусов для оплаты поездки");
        if (paymentType == 3 && (user.organizationId == null || !request.has("organization_id")
                || request.get("organization_id").getAsInt() != user.organizationId)) throw refusal("Оплата организацией недоступна");
        if (paymentType < 0 || paymentType > 3) throw refusal("Неизвестный способ оплаты");
        try {
            if (request.has("deadline")) local().parse(request.get("deadline").getAsString());
        } catch (ParseException e) {
            throw refusal("Неверное время подачи");
        }
        Order order = new Order();
        order.client = user;
        order.createdMillis = System.currentTimeMillis();
        JsonObject json = order.json;
        JsonObject tariff = tariff(estimation.get("transportation_tariff_id").getAsInt());
        json.addProperty("id", nextId++);
        json.addProperty("status", SEARCHING);
        json.addProperty("created_at", utc(new Date(order.createdMillis)));
        json.addProperty("order_date", json.get("created_at").getAsString());
        json.addProperty("finished_at", "");
        json.add("addresses", addresses);
        JsonArray geo = new JsonArray();
        for (JsonElement p : geoPoints) {
            double[] latLon = point(p.getAsString());
            JsonObject g = new JsonObject();
            g.addProperty("lat", latLon[0]);
            g.addProperty("lon", latLon[1]);
            geo.add(g);
        }
        json.add("geo_points", geo);
        json.add("route_polyline", estimated.getAsJsonObject("route").get("route_polyline"));
        json.addProperty("transportation_tariff_id", tariff.get("id").getAsInt());
        json.addProperty("transportation_tariff_name", tariff.get("name").getAsString());
        json.addProperty("tariff_name", tariff.get("name").getAsString());
        json.addProperty("result_trip_cost", cost);
        json.addProperty("trip_cost", cost);
        json.addProperty("trip_distance", estimation.get("trip_distance").getAsDouble());
        json.addProperty("trip_time", estimation.get("estimate").getAsInt() / 60);
        json.addProperty("payment_type", paymentType);
        if (cardId != null) json.addProperty("card_id", cardId);
        for (String key : new String[]{"deadline", "comment", "service_ids", "timezone", "organization_id"})
            if (request.has(key)) json.add(key, request.get(key));
        orders.add(order);
        log("order " + json.get("id") + " created");
        return status("success", null);
    }

    /** Dispatch stand-in: once the delay has passed, the free driver nearest to the pickup takes the order. */
    private void dispatch(Order order) {
        if (order.json.get("status").getAsInt() != SEARCHING || System.currentTimeMillis() - order.createdMillis < dispatchDelayMillis) return;
        JsonObject pickup = order.json.getAsJsonArray("geo_points").get(0).getAsJsonObject();
        double lat = pickup.get("lat").getAsDouble(), lon = pickup.get("lon").getAsDouble();
        JsonObject nearest = null;
        double best = Double.MAX_VALUE;
        for (JsonElement element : data.getAsJsonArray("drivers")) {
            JsonObject driver = element.getAsJsonObject();
            boolean busy = orders.stream().anyMatch(other -> other.driver == driver);
            double distance = km(lat, lon, driver.get("lat").getAsDouble(), driver.get("lon").getAsDouble());
            if (!busy && distance < best) {
                best = distance;
                nearest = driver;
            }
        }
        if (nearest == null) return;
        order.driver = nearest;
        JsonObject json = order.json;
        json.addProperty("status", ACTIVE);
        json.addProperty("performer_id", nearest.get("id").getAsInt());
        json.addProperty("performer_status", 2);
        json.addProperty("performer_estimate", (int) Math.round(best / 30 * 3600));
        json.addProperty("performer_phone_number", nearest.get("phone").getAsString());
        json.addProperty("car_mark", nearest.get("car_mark").getAsString());
        json.addProperty("car_model", nearest.get("car_model").getAsString());
        json.addProperty("car_state_number", nearest.get("car_number").getAsString());
        json.addProperty("car_color_car", nearest.get("car_color").getAsString());
        JsonObject name = new JsonObject();
        name.addProperty("name", nearest.get("name").getAsString());
        name.addProperty("surname", nearest.get("surname").getAsString());
        name.addProperty("middleName", nearest.get("middle_name").getAsString());
        json.add("performer_full_name", name);
        JsonObject location = new JsonObject();
        location.addProperty("latitude", nearest.get("lat").getAsString());
        location.addProperty("longitude", nearest.get("lon").getAsString());
        location.addProperty("bearing", "0");
        json.add("performer_location", location);
        log("order " + json.get("id") + " taken by driver " + nearest.get("id"));
    }

    private JsonObject activeOrderInfo(User user) {
        Order active = active(user);
        JsonObject reply = status("success", null);
        reply.add("order_info", active == null ? null : active.json);
        return reply;
    }

    private Order own(User user, int orderId) throws Reply {
        for (Order order : orders) if (order.client == user && order.json.get("id").getAsInt() == orderId) return order;
        throw new Reply(404, status("error", "Заказ не найден"));
    }

    private JsonObject orderById(User user, int orderId) throws Reply {
        JsonObject reply = status("success", null);
        reply.add("order_info", own(user, orderId).json);
        return reply;
    }

    private JsonObject cancel(User user, int orderId, int reason) throws Reply {
        Order order = own(user, orderId);
        int status = order.json.get("status").getAsInt();
        if (status != SEARCHING && status != ACTIVE) return status("error", "Заказ уже завершён");
        if (reason < 1 || reason > 7) return status("error", "Укажите причину отмены");
        order.json.addProperty("status", CANCELED);
        order.json.addProperty("reason", reason);
        order.driver = null;
        return status("success", null);
    }

    private JsonObject rate(User user, int orderId, int rating, String feedback) throws Reply {
        Order order = own(user, orderId);
        if (order.json.get("status").getAsInt() != COMPLETED) return status("error", "Поездка ещё не завершена");
        if (rating < 1 || rating > 5) return status("error", "Оценка от 1 до 5");
        order.json.addProperty("rating", rating);
        order.json.addProperty("feedback_client", feedback);
        log("order " + orderId + " rated " + rating + ": " + feedback);
        return status("success", null);
    }

    private static SimpleDateFormat utcFormat() {
        SimpleDateFormat format = local();
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }

    private static SimpleDateFormat local() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        format.setLenient(false);
        return format;
    }

    private static String utc(Date date) {
        return utcFormat().format(date);
    }

    /** The user's orders of the given status created between the two UTC times, both included. */
    private JsonObject lastOrders(User user, String start, String end, int type) {
        JsonArray list = new JsonArray();
        try {
            Date from = utcFormat().parse(start), to = utcFormat().parse(end);
            for (Order order : orders) {
                Date created = new Date(order.createdMillis / 1000 * 1000);
                if (order.client == user && order.json.get("status").getAsInt() == type && !created.before(from) && !created.after(to)) list.add(order.json);
            }
        } catch (ParseException e) {
            return status("error", "Неверный период");
        }
        JsonObject reply = status("success", null);
        reply.add("orders", list);
        return reply;
    }

    // Addresses.

    private List<String> addressNames() {
        List<String> names = new ArrayList<>();
        data.getAsJsonArray("addresses").forEach(a -> names.add(a.getAsJsonObject().get("name").getAsString()));
        return names;
    }

    private static boolean matches(String name, String query) {
        return query == null || name.toLowerCase(Locale.ROOT).contains(query.trim().toLowerCase(Locale.ROOT));
    }

    private List<String> autocomplete(String query) {
        List<String> found = new ArrayList<>();
        if (query == null || query.trim().isEmpty()) return found;
        for (String name : addressNames()) if (matches(name, query) && found.size() < 10) found.add(name);
        return found;
    }

    private List<String> lastAddresses(User user, String query) {
        Set<String> found = new LinkedHashSet<>();
        for (int i = orders.size() - 1; i >= 0; i--)
            if (orders.get(i).client == user)
                for (JsonElement address : orders.get(i).json.getAsJsonArray("addresses"))
                    if (matches(address.getAsString(), query)) found.add(address.getAsString());
        return new ArrayList<>(found);
    }

    /** The nearest known address within 1 km of the point, or none. */
    private List<String> addressByPoint(String query) {
        double[] p = point(query);
        List<String> found = new ArrayList<>();
        double best = 1.0;
        for (JsonElement element : data.getAsJsonArray("addresses")) {
            JsonObject a = element.getAsJsonObject();
            double distance = km(p[0], p[1], a.get("lat").getAsDouble(), a.get("lon").getAsDouble());
            if (distance <= best) {
                best = distance;
                found.clear();
                found.add(a.get("name").getAsString());
            }
        }
        return found;
    }

    private List<Double> pointByAddress(String query) {
        List<Double> found = new ArrayList<>();
        for (JsonElement element : data.getAsJsonArray("addresses")) {
            JsonObject a = element.getAsJsonObject();
            if (found.isEmpty() && a.get("name").getAsString().equalsIgnoreCase(query == null ? "" : query.trim())) {
                found.add(a.get("lat").getAsDouble());
                found.add(a.get("lon").getAsDouble());
            }
        }
        return found;
    }
}
