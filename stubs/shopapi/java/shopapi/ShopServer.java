// Stand-in for the shop's API server, which can't be had: a JDK HttpServer on 127.0.0.1 that keeps users, SMS codes, tokens, favourites, addresses, orders and feedback in memory, read at start from shop-data.json.
package shopapi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answers every API path that the app calls, whatever the host, from its state. Pictures are the
 * PNGs in pic/, found by the name before "_" in /pic/NAME_SIZE.png. The SMS gateway and the bank's
 * payment are stand-ins too: get_sms keeps the code for smsCode(), and wangyin/pay leaves the order
 * unpaid.
 */
public class ShopServer {

	private static final int PRODUCT_PAGE = 4;
	private static final int ORDER_PAGE = 5;

	private final Path dir;
	private final JSONObject data;
	private final HttpServer server;
	private final Map<String, JSONObject> tokens = new HashMap<String, JSONObject>();
	private final Map<String, String> smsCodes = new HashMap<String, String>();
	private final JSONArray feedback = new JSONArray();
	private final Map<String, String> schemes = new HashMap<String, String>();
	private final Random random = new Random();
	private int nextId = 1000;

	public ShopServer(Path dir) throws IOException, JSONException {
		this.dir = dir;
		data = new JSONObject(new String(Files.readAllBytes(dir.resolve("shop-data.json")), StandardCharsets.UTF_8));
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	/** The last code that get_sms "sent" to this mobile. */
	public synchronized String smsCode(String mobile) {
		return smsCodes.get(mobile);
	}

	/** The scheme, http or https, of the app's URL in the last request for the api. */
	public synchronized String scheme(String api) {
		return schemes.get(api);
	}

	public synchronized JSONArray feedback() {
		return feedback;
	}

	public synchronized JSONObject order(String orderNo) throws JSONException {
		JSONArray users = data.getJSONArray("users");
		for (int i = 0; i < users.length(); i++) {
			JSONObject order = find(users.getJSONObject(i).getJSONArray("orders"), "order_no", orderNo);
			if (order != null) {
				return order;
			}
		}
		return null;
	}

	private synchronized void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String type = "application/json; charset=utf-8";
		int status = 200;
		byte[] body;
		try {
			if (path.startsWith("/pic/")) {
				type = "image/png";
				body = Files.readAllBytes(dir.resolve("pic").resolve(path.substring(5).replaceAll("_.*", "") + ".png"));
			} else {
				String api = path.substring(path.indexOf("/api/") + 5);
				schemes.put(api, exchange.getRequestURI().getScheme());
				Object answer = answer(api, params(exchange));
				if (answer instanceof String) {
					type = "text/html; charset=utf-8";
				}
				body = answer.toString().getBytes(StandardCharsets.UTF_8);
			}
		} catch (Exception e) {
			status = 404;
			body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
		}
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	/** Query and form parameters, URL-decoded. */
	private static Map<String, String> params(HttpExchange exchange) throws IOException {
		String query = exchange.getRequestURI().getRawQuery();
		try (InputStream in = exchange.getRequestBody()) {
			query = (query == null ? "" : query) + "&" + new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		Map<String, String> params = new HashMap<String, String>();
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return params;
	}

	private Object answer(String api, Map<String, String> p) throws JSONException {
		JSONObject user = tokens.get(p.get("token"));
		if (api.startsWith("account/") && user == null) {
			return fail("登录已失效，请重新登录");
		}
		switch (api) {
		case "product/list":
			return productList(p);
		case "product/detail":
			return okOr(product(p.get("product_id")), "商品不存在");
		case "banner/list":
			return ok(data.getJSONArray("banners"));
		case "banner/detail":
			JSONObject banner = find(data.getJSONArray("banners"), "id", p.get("id"));
			return banner == null ? fail("活动不存在") : html(banner.getString("title"), banner.getString("content"), "");
		case "get_version":
			JSONObject version = data.getJSONObject("version");
			return new JSONObject().put("code", "1").put("msg", version.getString("name")).put("data", version.getString("url"));
		case "get_sms":
			return sendSms(p.get("mobile"), "2".equals(p.get("type")));
		case "register":
			return register(p);
		case "login":
			return login(p.get("username"), p.get("password"));
		case "forget_password":
			return forgetPassword(p);
		case "account/feedback/opinion_add":
			feedback.put(new JSONObject().put("user_id", user.getString("user_id")).put("content", p.get("content"))
					.put("contact_way", p.get("contact_way")));
			return ok("");
		case "account/favorite/add":
		case "account/favorite/del":
			return favorite(user, p.get("product_id"), api.endsWith("add"));
		case "account/favorite/list":
			return favoriteList(user);
		case "account/address/get_all_address_list":
			return ok(data.getJSONArray("areas"));
		case "account/address/get_reciver_address_list":
			return ok(user.getJSONArray("addresses"));
		case "account/address/add_address":
			JSONArray addresses = user.getJSONArray("addresses");
			JSONObject address = new JSONObject().put("address_book_id", nextId++).put("is_default", addresses.length() == 0 ? 1 : 0);
			addresses.put(fillAddress(address, p));
			return ok(address);
		case "account/address/change_address":
			address = find(user.getJSONArray("addresses"), "address_book_id", p.get("address_book_id"));
			return address == null ? fail("地址不存在") : ok(fillAddress(address, p));
		case "account/address/disable_address":
			return okOr(remove(user.getJSONArray("addresses"), "address_book_id", p.get("address_book_id")), "地址不存在");
		case "account/address/set_address_default":
			return setDefaultAddress(user.getJSONArray("addresses"), p.get("address_book_id"));
		case "account/order/list":
			return orderList(user, p.get("order_status"), page(p));
		case "account/order/order_detail":
			return orderDetail(find(user.getJSONArray("orders"), "order_no", p.get("order_no")));
		case "account/order/cancel_order":
			return moveOrder(user, p, 0, 3, "只有待付款的订单可以取消");
		case "account/order/apply_cancel_order":
			return moveOrder(user, p, 1, 3, "只有待发货的订单可以申请退款");
		case "account/order/confirm_repair":
			return moveOrder(user, p, 2, 4, "只有待收货的订单可以确认收货");
		case "account/order/add":
			return addOrder(user, p);
		case "account/wangyin/pay":
			return pay(find(user.getJSONArray("orders"), "order_no", p.get("invoice")));
		default:
			return fail("没有这个接口：" + api);
		}
	}

	private static JSONObject ok(Object data) throws JSONException {
		return new JSONObject().put("code", "1").put("msg", "ok").put("data", data);
	}

	private static JSONObject fail(String msg) throws JSONException {
		return new JSONObject().put("code", "0").put("msg", msg);
	}

	private static JSONObject okOr(JSONObject found, String missing) throws JSONException {
		return found == null ? fail(missing) : ok(found);
	}

	private static String html(String title, String text, String script) {
		return "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>" + title + "</h3><p>" + text
				+ "</p>" + script + "</body></html>";
	}

	private static int page(Map<String, String> p) {
		return p.containsKey("page") ? Integer.parseInt(p.get("page")) : 1;
	}

	private static JSONObject find(JSONArray array, String key, String value) throws JSONException {
		for (int i = 0; i < array.length(); i++) {
			if (array.getJSONObject(i).optString(key).equals(value)) {
				return array.getJSONObject(i);
			}
		}
		return null;
	}

	private static JSONObject remove(JSONArray array, String key, String value) throws JSONException {
		for (int i = 0; i < array.length(); i++) {
			if (array.getJSONObject(i).optString(key).equals(value)) {
				return (JSONObject) array.remove(i);
			}
		}
		return null;
	}

	private static int indexOf(JSONArray array, String value) throws JSONException {
		for (int i = 0; i < array.length(); i++) {
			if (array.getString(i).equals(value)) {
				return i;
			}
		}
		return -1;
	}

	private JSONObject product(String id) throws JSONException {
		return find(data.getJSONArray("products"), "product_id", id);
	}

	public synchronized JSONObject user(String key, String value) throws JSONException {
		return find(data.getJSONArray("users"), key, value);
	}

	/** The product's extra pictures as [{url}]. */
	private static JSONArray pictures(JSONObject product) throws JSONException {
		JSONArray imgs = product.getJSONArray("imgs");
		JSONArray urls = new JSONArray();
		for (int i = 0; i < imgs.length(); i++) {
			urls.put(new JSONObject().put("url", imgs.getString(i)));
		}
		return urls;
	}

	private JSONObject productList(Map<String, String> p) throws JSONException {
		JSONObject user = user("user_id", p.get("user_id"));
		JSONArray products = data.getJSONArray("products");
		JSONArray list = new JSONArray();
		JSONObject imgs = new JSONObject();
		int page = page(p);
		for (int i = (page - 1) * PRODUCT_PAGE; i < Math.min(products.length(), page * PRODUCT_PAGE); i++) {
			JSONObject product = new JSONObject(products.getJSONObject(i).toString());
			boolean favorite = user != null && indexOf(user.getJSONArray("favorites"), product.getString("product_id")) >= 0;
			list.put(product.put("is_favorite", favorite ? "1" : "0"));
			imgs.put(product.getString("product_id"), pictures(product));
		}
		return ok(new JSONObject().put("product_list", list).put("imgs", imgs));
	}

	private JSONObject sendSms(String mobile, boolean forPassword) throws JSONException {
		if (mobile == null || !mobile.matches("1[0-9]{10}")) {
			return fail("手机号码格式不正确");
		}
		if ((user("mobile", mobile) != null) != forPassword) {
			return fail(forPassword ? "该手机号还没有注册" : "该手机号已经注册");
		}
		smsCodes.put(mobile, String.format("%06d", random.nextInt(1000000)));
		return ok("");
	}

	/** Uses up the code that get_sms issued for the mobile; false when it differs. */
	private boolean takeSmsCode(String mobile, String code) {
		if (code == null || !code.equals(smsCodes.get(mobile))) {
			return false;
		}
		smsCodes.remove(mobile);
		return true;
	}

	private JSONObject register(Map<String, String> p) throws JSONException {
		String mobile = p.get("mobile");
		if (user("mobile", mobile) != null) {
			return fail("该手机号已经注册");
		}
		if (!takeSmsCode(mobile, p.get("code"))) {
			return fail("验证码错误");
		}
		String id = String.valueOf(nextId++);
		data.getJSONArray("users").put(new JSONObject().put("user_id", id).put("mobile", mobile).put("password", p.get("password"))
				.put("account", mobile).put("recommend_code", "HD" + id).put("avatar", "").put("inviter", p.get("recommend_code"))
				.put("favorites", new JSONArray()).put("addresses", new JSONArray()).put("orders", new JSONArray()));
		return ok("");
	}

	private JSONObject login(String mobile, String password) throws JSONException {
		JSONObject user = user("mobile", mobile);
		if (user == null || !user.getString("password").equals(password)) {
			return fail("账号或密码错误");
		}
		String token = UUID.randomUUID().toString();
		tokens.put(token, user);
		JSONObject answer = new JSONObject().put("token", token);
		for (String key : new String[] { "account", "recommend_code", "avatar", "user_id" }) {
			answer.put(key, user.getString(key));
		}
		return ok(answer);
	}

	private JSONObject forgetPassword(Map<String, String> p) throws JSONException {
		JSONObject user = user("mobile", p.get("mobile"));
		if (user == null) {
			return fail("该手机号还没有注册");
		}
		if (!takeSmsCode(p.get("mobile"), p.get("code"))) {
			return fail("验证码错误");
		}
		user.put("password", p.get("password"));
		return ok("");
	}

	private JSONObject favorite(JSONObject user, String productId, boolean add) throws JSONException {
		JSONArray favorites = user.getJSONArray("favorites");
		int index = indexOf(favorites, productId);
		if (product(productId) == null) {
			return fail("商品不存在");
		}
		if (add == (index >= 0)) {
			return fail(add ? "已经收藏过了" : "没有收藏这件商品");
		}
		if (add) {
			favorites.put(productId);
		} else {
			favorites.remove(index);
		}
		return ok("");
	}

	private JSONObject favoriteList(JSONObject user) throws JSONException {
		JSONArray favorites = user.getJSONArray("favorites");
		if (favorites.length() == 0) {
			return fail("您还没有收藏商品");
		}
		JSONArray list = new JSONArray();
		JSONObject products = new JSONObject();
		JSONObject imgs = new JSONObject();
		for (int i = 0; i < favorites.length(); i++) {
			JSONObject product = product(favorites.getString(i));
			list.put(new JSONObject().put("product_id", favorites.getString(i)));
			// A product no longer sold stays a favourite but is not listed.
			if (product != null) {
				products.put(favorites.getString(i), product);
				imgs.put(favorites.getString(i), pictures(product));
			}
		}
		return ok(new JSONObject().put("f_list", list).put("product_list", products).put("product_imgs", imgs));
	}

	/** Sets the address fields from the request, with the area names of the given area ids. */
	private JSONObject fillAddress(JSONObject address, Map<String, String> p) throws JSONException {
		JSONArray areas = data.getJSONArray("areas");
		for (String key : new String[] { "address_name", "address_mobile_phone", "address_street" }) {
			address.put(key, p.get(key));
		}
		for (String key : new String[] { "address_state", "address_city", "address_county" }) {
			JSONObject area = find(areas, "area_id", p.get(key + "_id"));
			address.put(key + "_id", p.get(key + "_id")).put(key, area == null ? "" : area.getString("area_name"));
		}
		return address;
	}

	private static JSONObject setDefaultAddress(JSONArray addresses, String id) throws JSONException {
		if (find(addresses, "address_book_id", id) == null) {
			return fail("地址不存在");
		}
		for (int i = 0; i < addresses.length(); i++) {
			JSONObject address = addresses.getJSONObject(i);
			address.put("is_default", address.optString("address_book_id").equals(id) ? 1 : 0);
		}
		return ok("");
	}

	/** Newest first; order_status "0" gives the open orders (0 to 2), another value the closed ones, none all. */
	private JSONObject orderList(JSONObject user, String status, int page) throws JSONException {
		JSONArray orders = user.getJSONArray("orders");
		JSONArray list = new JSONArray();
		JSONObject products = new JSONObject();
		int skip = (page - 1) * ORDER_PAGE;
		for (int i = orders.length() - 1; i >= 0 && list.length() < ORDER_PAGE; i--) {
			JSONObject order = orders.getJSONObject(i);
			boolean open = order.getInt("order_status") <= 2;
			if ((status == null || open == status.equals("0")) && skip-- <= 0) {
				list.put(order);
				products.put(order.getString("product_id"), product(order.getString("product_id")));
			}
		}
		return ok(new JSONObject().put("order_list", list).put("product_list", products));
	}

	private JSONObject orderDetail(JSONObject order) throws JSONException {
		if (order == null) {
			return fail("订单不存在");
		}
		return ok(new JSONObject().put("product_info", new JSONArray().put(product(order.getString("product_id"))))
				.put("order_info", new JSONArray().put(order)));
	}

	private static JSONObject moveOrder(JSONObject user, Map<String, String> p, int from, int to, String refused) throws JSONException {
		JSONObject order = find(user.getJSONArray("orders"), "order_no", p.get("order_no"));
		if (order == null) {
			return fail("订单不存在");
		}
		if (order.getInt("order_status") != from) {
			return fail(refused);
		}
		return ok(order.put("order_status", to).put("cancel_reason", p.get("reason")));
	}

	/** Places the order at status 0 and answers the page whose script opens its detail. */
	private Object addOrder(JSONObject user, Map<String, String> p) throws JSONException {
		JSONObject product = product(p.get("product_id"));
		JSONObject address = find(user.getJSONArray("addresses"), "address_book_id", p.get("serve_address_id"));
		if (product == null || address == null) {
			return fail("商品或收货地址不存在");
		}
		String orderNo = "HD" + nextId++;
		user.getJSONArray("orders").put(new JSONObject().put("order_no", orderNo).put("product_id", product.getString("product_id"))
				.put("product_type", p.get("product_type")).put("order_status", 0).put("is_pay", "0")
				.put("total_amount", product.getString("price")).put("buyer_remark", p.get("buyer_remark"))
				.put("create_at", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()))
				.put("contacts", address.getString("address_name")).put("phone", address.getString("address_mobile_phone"))
				.put("g_state", address.getString("address_state")).put("city", address.getString("address_city"))
				.put("g_county", address.getString("address_county")).put("address", address.getString("address_street"))
				.put("express_name", "").put("express_no", ""));
		return html("订单已提交", "订单号 " + orderNo + "，应付 ￥" + product.getString("price"),
				"<script>startActivity.goOrderDetailActivity('" + orderNo + "');</script>");
	}

	/** The bank's payment page; no payment is ever made here, so the order stays unpaid. */
	private static Object pay(JSONObject order) throws JSONException {
		if (order == null) {
			return fail("订单不存在");
		}
		return html("网银支付", "订单号 " + order.getString("order_no") + "，应付 ￥" + order.getString("total_amount") + "，尚未支付", "");
	}
}
