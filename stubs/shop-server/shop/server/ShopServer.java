/*
 * Stand-in for the shop's web service, which can't be had here. It answers every action of
 * shop-api.md (the contract the app's code follows) from state kept in memory: accounts,
 * addresses, carts, wishlists, orders, reviews and coupons. Its catalogue and starting state come
 * from shop-data.json beside it. It listens on loopback only and runs inside the JVM that starts
 * it (tests and the start command); Common.callAPI reaches it through the "shop.server" setting.
 */
package shop.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopServer {

    private final HttpServer http;
    private final JSONArray categories, products, coupons, countries, states;
    private final JSONObject reviews;
    private final List<JSONObject> users = new ArrayList<>();
    private final Map<String, JSONObject> addresses = new HashMap<>();
    private final List<JSONObject> cart = new ArrayList<>();
    private final Map<String, Set<String>> wishlists = new HashMap<>();
    private final Map<String, JSONObject> opened = new HashMap<>();
    private final List<JSONObject> orders = new ArrayList<>();
    private int nextUser, nextCart = 1, nextOrder = 2001;

    /** Starts a server with fresh state from shop-data.json, on port (0 = a free one). */
    public static ShopServer start(int port) throws IOException, JSONException {
        return new ShopServer(port);
    }

    private ShopServer(int port) throws IOException, JSONException {
        JSONObject data;
        try (InputStream in = ShopServer.class.getResourceAsStream("/shop-data.json")) {
            data = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        categories = data.getJSONArray("categories");
        products = data.getJSONArray("products");
        coupons = data.getJSONArray("coupons");
        reviews = data.getJSONObject("reviews");
        countries = named(data.getJSONArray("countries"));
        states = named(data.getJSONArray("states"));
        JSONArray seeded = data.getJSONArray("users");
        for (int i = 0; i < seeded.length(); i++) {
            JSONObject user = seeded.getJSONObject(i);
            String user_id = user.getString("user_id");
            if (user.has("address")) {
                addresses.put(user_id, (JSONObject) user.remove("address"));
            }
            JSONArray seededOrders = (JSONArray) user.remove("orders");
            for (int j = 0; seededOrders != null && j < seededOrders.length(); j++) {
                JSONObject order = seededOrders.getJSONObject(j);
                orders.add(order.put("user_id", user_id).put("address", addresses.get(user_id)));
            }
            users.add(user);
            nextUser = Math.max(nextUser, Integer.parseInt(user_id) + 1);
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    /** The address to give "shop.server", such as http://127.0.0.1:41234. */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    private static JSONArray named(JSONArray names) throws JSONException {
        JSONArray list = new JSONArray();
        for (int i = 0; i < names.length(); i++) {
            list.put(new JSONObject().put("id", String.valueOf(i + 1)).put("name", names.getString(i)));
        }
        return list;
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> q = new HashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        String path = exchange.getRequestURI().getPath();
        int status = 200;
        Object answer;
        try {
            synchronized (this) {
                answer = path.startsWith("/web_service/get_review/")
                        ? reviewsOf(path.substring("/web_service/get_review/".length()))
                        : answer(q.getOrDefault("action", ""), q);
            }
        } catch (Exception e) {
            status = 400;
            answer = "{\"message\":\"" + e.getMessage() + "\"}";
        }
        if (answer == null) {
            status = 404;
            answer = "{\"message\":\"unknown action\"}";
        }
        byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private Object answer(String action, Map<String, String> q) throws JSONException {
        switch (action) {
            case "login": {
                JSONObject user = userByEmail(q.get("username"));
                if (user == null || !user.getString("password").equals(q.get("password"))) {
                    return account("1", "Invalid email or password", "");
                }
                return account("0", "Login Successfully", user.getString("user_id"));
            }
            case "signup": {
                if (userByEmail(q.get("email_id")) != null) {
                    return account("1", "Email already registered", "");
                }
                String user_id = String.valueOf(nextUser++);
                users.add(new JSONObject().put("user_id", user_id).put("first_name", q.get("first_name"))
                        .put("last_name", q.get("last_name")).put("email_id", q.get("email_id"))
                        .put("contact_number", q.get("contact_number")).put("password", q.get("password")));
                return account("0", "Signup Successfully", user_id);
            }
            case "getprofile": {
                JSONArray profile = new JSONArray();
                for (JSONObject user : users) {
                    if (user.getString("user_id").equals(q.get("user_id"))) {
                        JSONObject shown = new JSONObject(user.toString());
                        shown.remove("password");
                        profile.put(shown);
                    }
                }
                return new JSONArray().put(profile);
            }
            case "getuseraddress": {
                JSONObject address = addresses.get(q.get("user_id"));
                JSONArray inner = new JSONArray().put(new JSONObject().put("SUCCESS", address == null ? "0" : "1"));
                if (address != null) {
                    inner.put(withPlaceNames(address));
                }
                return new JSONArray().put(inner);
            }
            case "getstatecitycounty":
                return new JSONArray().put(new JSONObject().put("country", countries).put("state", states));
            case "checkout": {
                JSONObject address = new JSONObject();
                for (String key : new String[]{"first_name", "last_name", "email", "contact", "address", "city", "postal_code"}) {
                    address.put("shipping_" + key, q.get("shipping_" + key));
                }
                address.put("shipping_country", q.get("shipping_country_id")).put("shipping_state", q.get("shipping_state_id"));
                addresses.put(q.get("user_id"), address);
                if (!q.containsKey("payment_method")) {
                    return success("1");
                }
                String order_number = String.valueOf(nextOrder++);
                JSONObject order = new JSONObject().put("order_number", order_number)
                        .put("user_id", q.get("user_id")).put("address", address);
                if (q.containsKey("product_id")) {
                    order.put("lines", new JSONArray().put(new JSONObject().put("product_id", q.get("product_id")).put("qty", q.get("qty"))));
                }
                opened.put(order_number, order);
                return new JSONArray().put(new JSONArray().put(new JSONObject().put("order_number", order_number))
                        .put(new JSONObject().put("email", address.getString("shipping_email"))));
            }
            case "onlinecheckout": {
                JSONObject order = opened.remove(q.get("order_number"));
                if (order == null || !order.getString("user_id").equals(q.get("user_id"))) {
                    return new JSONObject().put("message", "No such order");
                }
                JSONArray lines = order.optJSONArray("lines");
                if (lines == null) {
                    lines = new JSONArray();
                    for (Iterator<JSONObject> rows = cart.iterator(); rows.hasNext(); ) {
                        JSONObject row = rows.next();
                        if (row.getString("user_id").equals(q.get("user_id"))) {
                            lines.put(new JSONObject().put("product_id", row.getString("product_id")).put("qty", row.getString("qty")));
                            rows.remove();
                        }
                    }
                }
                orders.add(order.put("order_status", q.get("order_status")).put("lines", lines));
                return new JSONObject().put("message", "Order placed");
            }
            case "categorylist":
                return categories;
            case "categoryproduct": {
                JSONArray list = new JSONArray();
                for (int i = 0; i < products.length(); i++) {
                    if (products.getJSONObject(i).getString("category_id").equals(q.get("category_id"))) {
                        list.put(listed(products.getJSONObject(i)));
                    }
                }
                return list;
            }
            case "wishlist": {
                JSONArray list = new JSONArray();
                for (String product_id : wishlists.getOrDefault(q.get("user_id"), new LinkedHashSet<>())) {
                    list.put(listed(product(product_id)));
                }
                return list;
            }
            case "latestproduct": {
                JSONArray list = new JSONArray();
                for (int i = products.length() - 1; i >= 0; i--) {
                    list.put(new JSONObject().put("product", summary(products.getJSONObject(i), "product_description")));
                }
                return new JSONArray().put(list);
            }
            case "singleproduct": {
                JSONObject product = product(q.get("id"));
                if (product == null) {
                    return new JSONArray();
                }
                JSONArray images = new JSONArray();
                JSONArray names = product.getJSONArray("images");
                for (int i = 0; i < names.length(); i++) {
                    images.put(new JSONObject().put("p_image_id", String.valueOf(i + 1)).put("image_name", names.getString(i)));
                }
                return new JSONArray().put(new JSONObject()
                        .put("product", summary(product, "product_description").put("product_quantity", product.getString("product_quantity")))
                        .put("image", images).put("size", product.getJSONArray("sizes")).put("color", product.getJSONArray("colors")));
            }
            case "singleproductaddtocart": {
                if (product(q.get("product_id")) == null) {
                    return success("0");
                }
                int qty = Integer.parseInt(q.get("qty"));
                for (JSONObject row : cart) {
                    if (row.getString("user_id").equals(q.get("user_id")) && row.getString("product_id").equals(q.get("product_id"))
                            && row.getString("color_id").equals(q.get("color_id")) && row.getString("size_id").equals(q.get("size_id"))) {
                        row.put("qty", String.valueOf(Integer.parseInt(row.getString("qty")) + qty));
                        return success("1");
                    }
                }
                cart.add(new JSONObject().put("cart_id", String.valueOf(nextCart++)).put("user_id", q.get("user_id"))
                        .put("product_id", q.get("product_id")).put("color_id", q.get("color_id"))
                        .put("size_id", q.get("size_id")).put("qty", String.valueOf(qty)));
                return success("1");
            }
            case "cartlist": {
                JSONArray list = new JSONArray();
                for (JSONObject row : cart) {
                    if (row.getString("user_id").equals(q.get("userid"))) {
                        list.put(new JSONObject().put("product", summary(product(row.getString("product_id"))))
                                .put("cart", new JSONObject().put("cart_id", row.getString("cart_id")).put("cart_quantity", row.getString("qty"))));
                    }
                }
                return new JSONArray().put(list);
            }
            case "cartqtyupdate": {
                int qty = Integer.parseInt(q.get("qty"));
                for (Iterator<JSONObject> rows = cart.iterator(); rows.hasNext(); ) {
                    JSONObject row = rows.next();
                    if (row.getString("cart_id").equals(q.get("cart_id"))) {
                        if (qty < 1) {
                            rows.remove();
                        } else {
                            row.put("qty", String.valueOf(qty));
                        }
                    }
                }
                return success("1");
            }
            case "cartdataremove": {
                for (Iterator<JSONObject> rows = cart.iterator(); rows.hasNext(); ) {
                    JSONObject row = rows.next();
                    if (row.getString("user_id").equals(q.get("user_id")) && row.getString("product_id").equals(q.get("product_id"))) {
                        rows.remove();
                    }
                }
                return success("1");
            }
            case "whishlistadd":
            case "removewishlist": {
                Set<String> wishlist = wishlists.computeIfAbsent(q.get("user_id"), k -> new LinkedHashSet<>());
                if (!wishlist.remove(q.get("product_id")) && action.equals("whishlistadd") && product(q.get("product_id")) != null) {
                    wishlist.add(q.get("product_id"));
                }
                return success("1");
            }
            case "couponcheck": {
                JSONArray found = new JSONArray();
                for (int i = 0; i < coupons.length(); i++) {
                    if (coupons.getJSONObject(i).getString("coupon_code").equals(q.get("coupon_check"))) {
                        found.put(coupons.getJSONObject(i));
                    }
                }
                return new JSONArray().put(found);
            }
            case "orderlist": {
                JSONArray list = new JSONArray();
                for (JSONObject order : orders) {
                    if (!order.getString("user_id").equals(q.get("user_id"))) {
                        continue;
                    }
                    JSONArray lines = order.getJSONArray("lines");
                    for (int i = 0; i < lines.length(); i++) {
                        JSONObject product = product(lines.getJSONObject(i).getString("product_id"));
                        int qty = Integer.parseInt(lines.getJSONObject(i).getString("qty"));
                        JSONObject row = withPlaceNames(order.getJSONObject("address"));
                        row.put("order_number", order.getString("order_number")).put("order_quantity", String.valueOf(qty))
                                .put("total_price", String.valueOf(unitPrice(product) * qty))
                                .put("product_name", product.getString("product_name"))
                                .put("product_image", product.getJSONArray("images").getString(0))
                                .put("order_status", order.getString("order_status"));
                        list.put(row);
                    }
                }
                return new JSONArray().put(list);
            }
            case "cancel_order":
                return changeStatus(q.get("order_no"), "Cancelled", "Pending", "Confirm", "Dispatch");
            case "return_order":
                return changeStatus(q.get("order_no"), "Returned", "Delivered");
            case "add_review": {
                String msg = q.get("msg");
                if (msg == null || msg.trim().isEmpty() || product(q.get("pid")) == null) {
                    return new JSONObject().put("success", "1").put("msg", "Review not added");
                }
                JSONArray list = reviews.has(q.get("pid")) ? reviews.getJSONArray(q.get("pid")) : new JSONArray();
                reviews.put(q.get("pid"), list.put(new JSONObject().put("username", q.get("username")).put("review_msg", msg)));
                return new JSONObject().put("success", "0").put("msg", "Review added successfully");
            }
            default:
                return null;
        }
    }

    private JSONArray reviewsOf(String product_id) throws JSONException {
        return reviews.has(product_id) ? reviews.getJSONArray(product_id) : new JSONArray();
    }

    private JSONObject changeStatus(String order_number, String to, String... from) throws JSONException {
        for (JSONObject order : orders) {
            if (order.getString("order_number").equals(order_number)) {
                String status = order.getString("order_status");
                if (!List.of(from).contains(status)) {
                    return new JSONObject().put("message", "A " + status + " order can't become " + to);
                }
                order.put("order_status", to);
                return new JSONObject().put("message", "Order " + order_number + " " + to);
            }
        }
        return new JSONObject().put("message", "No such order");
    }

    private static JSONObject account(String success, String message, String user_id) throws JSONException {
        return new JSONObject().put("success", success).put("message", message).put("user_id", user_id);
    }

    private static JSONArray success(String value) throws JSONException {
        return new JSONArray().put(new JSONArray().put(new JSONObject().put("SUCCESS", value)));
    }

    private JSONObject userByEmail(String email) throws JSONException {
        for (JSONObject user : users) {
            if (user.getString("email_id").equalsIgnoreCase(String.valueOf(email))) {
                return user;
            }
        }
        return null;
    }

    private JSONObject product(String product_id) throws JSONException {
        for (int i = 0; i < products.length(); i++) {
            if (products.getJSONObject(i).getString("product_id").equals(product_id)) {
                return products.getJSONObject(i);
            }
        }
        return null;
    }

    /** The product's id, name, price, discount, first image as "singleimage", and the named keys. */
    private static JSONObject summary(JSONObject product, String... keys) throws JSONException {
        JSONObject shown = new JSONObject();
        for (String key : new String[]{"product_id", "product_name", "product_price", "product_discount"}) {
            shown.put(key, product.getString(key));
        }
        for (String key : keys) {
            shown.put(key, product.getString(key));
        }
        return shown.put("singleimage", product.getJSONArray("images").getString(0));
    }

    /** A product as categoryproduct and wishlist list it. */
    private static JSONObject listed(JSONObject product) throws JSONException {
        JSONObject shown = summary(product);
        return shown.put("image_name", shown.remove("singleimage"));
    }

    private static int unitPrice(JSONObject product) throws JSONException {
        int price = Integer.parseInt(product.getString("product_price"));
        return price - price * Integer.parseInt(product.getString("product_discount")) / 100;
    }

    /** A copy of a saved address with the country and state names beside their ids. */
    private JSONObject withPlaceNames(JSONObject address) throws JSONException {
        JSONObject shown = new JSONObject(address.toString());
        shown.put("country_name", nameOf(countries, address.getString("shipping_country")));
        shown.put("state_name", nameOf(states, address.getString("shipping_state")));
        return shown;
    }

    private static String nameOf(JSONArray list, String id) throws JSONException {
        for (int i = 0; i < list.length(); i++) {
            if (list.getJSONObject(i).getString("id").equals(id)) {
                return list.getJSONObject(i).getString("name");
            }
        }
        return "";
    }
}
