// Stand-in for the shop platform's backend, for development and tests only: it answers the app's
// 21 interfaces at http://127.0.0.1:8080/NAME from in-memory state seeded at start (one demo shop,
// login 13800000001 / 123456). JDK only; run from the repo root with
//   java stubs/server/ShopServer.java [dir with the seed PNGs, default stubs/server]
// Nothing is persisted; a restart brings back the seed state.

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

public class ShopServer {
	static final String BASE = "http://127.0.0.1:8080";
	static final DateTimeFormatter FMT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	static final Set<String> NAMES = Set.of("login", "goodslist", "goodsdetaillist", "shopdetail", "piclist", "putPic",
			"delPic", "DianZhaoPiclist", "putDianZhaoPiclist", "delDianZhaoPiclist", "sortDianZhaoPiclist", "jiesuan",
			"jiesuanlist", "jiesuandetaillist", "getJiaoYanList", "getOrderDetail", "submitCode", "confirmCode",
			"getReview", "putReview3", "getShopReview");

	/** Already-encoded JSON. */
	record Raw(String s) {}

	/** content is HTML whose text stands in img alt captions: the app splits it at each '"'. */
	record Goods(int id, String name, String img, String brief, long oprice, long price, int stock, String isRefund,
			String isExpireRefund, String expires, String content, String notice) {}

	record Pic(int id, String url) {}

	record Settlement(int id, String times, int rate) {}

	record ShopReview(int id, String nick, String content, String times) {}

	record Upload(String filename, byte[] data) {}

	static class Order {
		int id, deal, count, fid;
		String sn, nick, mobile, times, timeCfm, remark;

		Order(int id, int deal, String nick, String mobile, int count, String times, String timeCfm, int fid, String remark) {
			this.id = id;
			this.sn = String.valueOf(100000 + id);
			this.deal = deal;
			this.nick = nick;
			this.mobile = mobile;
			this.count = count;
			this.times = times;
			this.timeCfm = timeCfm;
			this.fid = fid;
			this.remark = remark;
		}

		boolean used() {
			return !timeCfm.isEmpty();
		}

		long total() {
			return goods(deal).price() * count;
		}
	}

	static class Review {
		int id, deal;
		String nick, content, times, shopContent, reContent;

		Review(int id, int deal, String nick, String content, String times, String shopContent, String reContent) {
			this.id = id;
			this.deal = deal;
			this.nick = nick;
			this.content = content;
			this.times = times;
			this.shopContent = shopContent;
			this.reContent = reContent;
		}
	}

	// ---- state (the server handles one request at a time, so plain collections do) ----
	static final String USER = "13800000001", PASSWORD = "123456";
	static final int SHOP_ID = 1;
	static final Set<String> tokens = new HashSet<>();
	static final Map<String, byte[]> images = new HashMap<>();
	static final List<Goods> goods = new ArrayList<>();
	static final List<Pic> album = new ArrayList<>(), signs = new ArrayList<>();
	static final List<Order> orders = new ArrayList<>();
	static final List<Settlement> settlements = new ArrayList<>();
	static final List<Review> reviews = new ArrayList<>();
	static final List<ShopReview> shopReviews = new ArrayList<>();
	static int nextPicId = 100, nextUpload = 1;

	static void seed(File dir) throws IOException {
		File[] pngs = dir.listFiles((d, n) -> n.endsWith(".png"));
		if (pngs != null)
			for (File f : pngs)
				images.put(f.getName(), Files.readAllBytes(f.toPath()));
		String exp1 = LocalDate.now().plusDays(30).atTime(23, 59, 59).format(FMT);
		String exp2 = LocalDate.now().plusDays(90).atTime(23, 59, 59).format(FMT);
		goods.add(new Goods(101, "招牌牛排双人餐", img("goods1.png"), "两份牛排，配汤和饮品", 19800, 12800, 50, "1", "1", exp1,
				"<img alt=\"精选牛排两份，配例汤和饮品两杯。周末节假日通用，无需预约。\" src=\"" + img("goods1.png") + "\"/>",
				"每桌限用一张，不与其他优惠同享。"));
		goods.add(new Goods(102, "工作日单人午餐", img("goods2.png"), "主食一份加饮品", 5900, 3990, 120, "0", "0", exp2,
				"<img alt=\"工作日午市单人套餐。\" src=\"" + img("goods2.png") + "\"/><img alt=\"仅限周一至周五使用。\" src=\""
						+ img("album1.png") + "\"/>",
				"仅限工作日11:00-14:00使用。"));
		album.add(new Pic(1, img("album1.png")));
		album.add(new Pic(2, img("album2.png")));
		signs.add(new Pic(1, img("sign1.png")));
		signs.add(new Pic(2, img("sign2.png")));
		signs.add(new Pic(3, img("sign3.png")));
		// id, deal, buyer, mobile, count, bought, used ("" = unused), settlement (0 = none), remark; sn = 100000 + id
		String w = "13900000011", l = "13900000012", z = "13900000013", zh = "13900000014", c = "13900000015";
		orders.add(new Order(1, 101, "小王", w, 1, "2026-03-02 09:15:00", "", 0, "晚上七点到"));
		orders.add(new Order(2, 102, "小李", l, 1, "2026-03-03 11:20:00", "", 0, ""));
		orders.add(new Order(3, 102, "小李", l, 1, "2026-03-03 11:21:00", "", 0, ""));
		orders.add(new Order(4, 102, "小李", l, 1, "2026-03-03 11:22:00", "", 0, "同事一起用"));
		orders.add(new Order(5, 101, "小张", z, 1, "2026-02-26 18:40:00", "2026-03-04 19:05:00", 0, ""));
		orders.add(new Order(6, 101, "小赵", zh, 1, "2026-01-05 12:00:00", "2026-01-20 18:30:00", 1, ""));
		orders.add(new Order(7, 102, "小陈", c, 2, "2026-01-08 10:30:00", "2026-01-09 12:10:00", 1, "不要辣"));
		orders.add(new Order(8, 102, "小王", w, 1, "2026-01-12 14:00:00", "2026-01-15 13:00:00", 1, ""));
		orders.add(new Order(9, 101, "小陈", c, 1, "2026-01-25 19:00:00", "2026-02-10 20:00:00", 2, ""));
		orders.add(new Order(10, 102, "小赵", zh, 1, "2026-02-01 09:00:00", "2026-02-02 09:30:00", 2, ""));
		orders.add(new Order(11, 101, "小李", l, 1, "2026-02-03 17:45:00", "2026-02-14 18:00:00", 2, ""));
		orders.add(new Order(12, 102, "小张", z, 1, "2026-02-15 08:30:00", "2026-02-28 12:00:00", 0, ""));
		orders.add(new Order(13, 101, "小赵", zh, 1, "2026-02-20 20:10:00", "2026-02-21 19:30:00", 0, "靠窗座位"));
		orders.add(new Order(14, 101, "小陈", c, 1, "2026-03-05 16:00:00", "", 0, ""));
		settlements.add(new Settlement(1, "2026-01-31 10:00:00", 5));
		settlements.add(new Settlement(2, "2026-02-28 10:00:00", 5));
		reviews.add(new Review(1, 101, "小赵", "牛排很嫩，服务也周到。", "2026-01-21 20:00:00", "谢谢惠顾，欢迎再来！", "下次还来。"));
		reviews.add(new Review(2, 102, "小陈", "分量足，就是等位有点久。", "2026-01-10 13:00:00", "", ""));
		shopReviews.add(new ShopReview(1, "小张", "环境干净，停车方便。", "2026-02-05 21:10:00"));
		shopReviews.add(new ShopReview(2, "小王", "老板很热情，上菜快。", "2026-03-01 12:30:00"));
	}

	static String img(String name) {
		return BASE + "/img/" + name;
	}

	static Goods goods(int id) {
		for (Goods g : goods)
			if (g.id() == id)
				return g;
		return null;
	}

	static Order orderBySn(String sn) {
		for (Order o : orders)
			if (o.sn.equals(sn))
				return o;
		return null;
	}

	// ---- interfaces ----
	static Raw route(String path, Map<String, String> p, Upload up) {
		if (path.equals("login")) {
			if (!USER.equals(p.get("username")) || !PASSWORD.equals(p.get("password")))
				return fail("用户名或密码错误");
			String token = UUID.randomUUID().toString().replace("-", "");
			tokens.add(token);
			return obj("state", 1, "acctoken", token, "shop", obj("shop_name", "老街牛排馆", "logo", img("logo.png"), "hot", 86,
					"id", SHOP_ID, "shop_id", 2001, "nick", "王老板", "hour_start", "10:00", "hour_end", "22:00"));
		}
		// The shop is the one the token belongs to; uid is not needed (confirmCode may come without it).
		if (!tokens.contains(p.get("acctoken")))
			return obj("state", -1);
		switch (path) {
		case "goodslist":
			return obj("state", 1, "list", arr(goods, g -> obj("id", g.id(), "name", g.name(), "img", g.img(), "brief",
					g.brief(), "oprice", money(g.oprice()), "price", money(g.price()), "count_take", sold(g.id()),
					"stock", g.stock())));
		case "goodsdetaillist": {
			Goods g = goods(num(p.get("id")));
			if (g == null)
				return fail("商品不存在");
			long reviewCount = reviews.stream().filter(r -> r.deal == g.id()).count();
			return obj("state", 1, "deal", obj("id", g.id(), "logo", g.img(), "price", money(g.price()), "oprice",
					money(g.oprice()), "count_take", sold(g.id()), "stock", g.stock(), "name", g.name(),
					"is_expire_refund", g.isExpireRefund(), "is_refund", g.isRefund(), "time_use_expired", g.expires(),
					"review_count", reviewCount, "content", g.content(), "notice", g.notice()));
		}
		case "shopdetail":
			return obj("state", 1, "shop", obj("id", SHOP_ID, "name", "老街牛排馆", "tags", "西餐,牛排,聚餐", "operate", "西餐",
					"address", "长兴县雉城街道人民路88号", "shop_id", 2001, "tels", "0572-6000001", "capita", "120",
					"content", "十年老店，主营现煎牛排和意面。", "hour_start", "10:00", "hour_end", "22:00"));
		case "piclist":
			return picList(album);
		case "DianZhaoPiclist":
			return picList(signs);
		case "putPic":
			return putPic(album, up);
		case "putDianZhaoPiclist":
			return putPic(signs, up);
		case "delPic":
			return delPic(album, p.get("id"));
		case "delDianZhaoPiclist":
			return delPic(signs, p.get("id"));
		case "sortDianZhaoPiclist": {
			List<Pic> sorted = new ArrayList<>();
			for (String id : p.getOrDefault("ids", "").split(",")) {
				Pic pic = signs.stream().filter(x -> String.valueOf(x.id()).equals(id.trim())).findFirst().orElse(null);
				if (pic == null)
					return fail("图片不存在：" + id);
				if (!sorted.contains(pic))
					sorted.add(pic);
			}
			for (Pic pic : signs)
				if (!sorted.contains(pic))
					sorted.add(pic);
			signs.clear();
			signs.addAll(sorted);
			return obj("state", 1);
		}
		case "jiesuan": {
			long used = 0, open = 0, unused = 0;
			for (Order o : orders) {
				if (!o.used())
					unused += o.total();
				else {
					used += o.total();
					if (o.fid == 0)
						open += o.total();
				}
			}
			return obj("state", 1, "robsumprice", money(used), "roasumprice", money(open), "amount", money(unused));
		}
		case "jiesuanlist": {
			List<Settlement> list = new ArrayList<>(settlements);
			list.sort(Comparator.comparing(Settlement::times).reversed());
			return page(p, list, s -> {
				long price = orders.stream().filter(o -> o.fid == s.id()).mapToLong(Order::total).sum();
				long fee = Math.round(price * s.rate() / 100.0);
				return obj("id", s.id(), "price", money(price), "real_price", money(price - fee), "service_fee_rate",
						String.valueOf(s.rate()), "times", s.times());
			});
		}
		case "jiesuandetaillist": {
			int fid = num(p.get("fid"));
			if (settlements.stream().noneMatch(s -> s.id() == fid))
				return fail("结算单不存在");
			String deal = p.getOrDefault("deal_id", "");
			List<Order> list = orders.stream().filter(o -> o.fid == fid && (deal.isEmpty() || deal.equals(String.valueOf(o.deal))))
					.sorted(sortBy(p.get("sort"))).collect(Collectors.toList());
			return page(p, list, o -> obj("id", o.id, "price", money(o.total()), "nick", o.nick, "deal_name",
					goods(o.deal).name(), "times", o.times, "time_cfm", o.timeCfm));
		}
		case "getJiaoYanList": {
			List<Order> list = orders.stream().sorted(sortBy(p.get("sort"))).collect(Collectors.toList());
			return page(p, list, o -> obj("id", o.id, "sn", o.sn, "deal_name", goods(o.deal).name(), "nick", o.nick,
					"price", money(o.total()), "times", o.times, "time_cfm", o.timeCfm));
		}
		case "getOrderDetail": {
			int id = num(p.get("id"));
			Order o = orders.stream().filter(x -> x.id == id).findFirst().orElse(null);
			if (o == null)
				return fail("订单不存在");
			return obj("state", 1, "order", obj("id", o.id, "deal_name", goods(o.deal).name(), "count", o.count, "sn", o.sn,
					"price_total", money(o.total()), "time_use_expired", goods(o.deal).expires(), "remark", o.remark,
					"nick", o.nick, "mobile", o.mobile));
		}
		case "submitCode": {
			Order o = orderBySn(p.getOrDefault("code", "").trim());
			if (o == null)
				return fail("校验码不存在");
			List<Order> same = orders.stream().filter(x -> x.deal == o.deal && x.mobile.equals(o.mobile))
					.collect(Collectors.toList());
			String brief = goods(o.deal).name() + "，买家：" + o.nick + "，" + (o.used() ? "已使用（" + o.timeCfm + "）" : "未使用");
			return obj("state", 1, "brief", brief, "result", arr(same, x -> obj("order_id", x.id, "deal_id", x.deal,
					"state", x.used() ? "1" : "0", "sn", x.sn)));
		}
		case "confirmCode": {
			List<Order> list = new ArrayList<>();
			for (String sn : p.getOrDefault("code", "").split(",")) {
				Order o = orderBySn(sn.trim());
				if (o == null)
					return fail("校验码不存在：" + sn);
				if (o.used())
					return fail("校验码已使用：" + sn);
				list.add(o);
			}
			String now = LocalDateTime.now().format(FMT);
			for (Order o : list)
				o.timeCfm = now;
			return obj("state", 1);
		}
		case "getReview": {
			List<Review> list = new ArrayList<>(reviews);
			list.sort(Comparator.comparing((Review r) -> r.times).reversed());
			return page(p, list, r -> obj("id", r.id, "deal_name", goods(r.deal).name(), "times", r.times, "content",
					r.content, "shop_content", r.shopContent, "re_content", r.reContent, "nick", r.nick));
		}
		case "putReview3": {
			int id = num(p.get("id"));
			Review r = reviews.stream().filter(x -> x.id == id).findFirst().orElse(null);
			if (r == null)
				return fail("评论不存在");
			r.shopContent = p.getOrDefault("content", "");
			return obj("state", 1);
		}
		case "getShopReview": {
			List<ShopReview> list = new ArrayList<>(shopReviews);
			list.sort(Comparator.comparing(ShopReview::times).reversed());
			return page(p, list, r -> obj("id", r.id(), "nick", r.nick(), "content", r.content(), "times", r.times()));
		}
		default:
			return null;
		}
	}

	static int sold(int deal) {
		return orders.stream().filter(o -> o.deal == deal).mapToInt(o -> o.count).sum();
	}

	/** "times", "" or anything else: newest purchase first; "time_cfm": newest use first, unused last. */
	static Comparator<Order> sortBy(String sort) {
		Comparator<Order> c = "time_cfm".equals(sort) ? Comparator.comparing((Order o) -> o.timeCfm)
				: Comparator.comparing((Order o) -> o.times);
		return c.thenComparingInt(o -> o.id).reversed();
	}

	static Raw picList(List<Pic> pics) {
		return obj("state", 1, "list", arr(pics, x -> obj("id", x.id(), "url", x.url())));
	}

	static Raw putPic(List<Pic> pics, Upload up) {
		if (up == null || up.data().length == 0)
			return fail("没有收到图片");
		Matcher m = Pattern.compile("\\.([A-Za-z0-9]{1,5})$").matcher(up.filename());
		String name = "up" + nextUpload++ + "." + (m.find() ? m.group(1).toLowerCase() : "png");
		images.put(name, up.data());
		Pic pic = new Pic(nextPicId++, img(name));
		pics.add(pic);
		return obj("state", 1, "id", pic.id(), "url", pic.url());
	}

	static Raw delPic(List<Pic> pics, String id) {
		if (!pics.removeIf(x -> String.valueOf(x.id()).equals(id)))
			return fail("图片不存在");
		return obj("state", 1);
	}

	/** Pages of ten, page 1 first; maxpage is 1 on the last page (and past it), else 0. */
	static <T> Raw page(Map<String, String> p, List<T> all, Function<T, Raw> row) {
		int page = Math.max(1, num(p.get("page")));
		int pages = Math.max(1, (all.size() + 9) / 10);
		List<T> slice = all.subList(Math.min(all.size(), (page - 1) * 10), Math.min(all.size(), page * 10));
		return obj("state", 1, "count", all.size(), "maxpage", page >= pages ? 1 : 0, "list", arr(slice, row));
	}

	// ---- JSON and helpers ----
	static Raw fail(String msg) {
		return obj("state", 0, "msg", msg);
	}

	static Raw obj(Object... kv) {
		StringBuilder sb = new StringBuilder("{");
		for (int i = 0; i < kv.length; i += 2) {
			Object v = kv[i + 1];
			sb.append(i == 0 ? "" : ",").append(quote((String) kv[i])).append(':')
					.append(v instanceof Raw r ? r.s() : v instanceof Number ? v.toString() : quote(String.valueOf(v)));
		}
		return new Raw(sb.append('}').toString());
	}

	static <T> Raw arr(List<T> items, Function<T, Raw> f) {
		return new Raw(items.stream().map(x -> f.apply(x).s()).collect(Collectors.joining(",", "[", "]")));
	}

	static String quote(String s) {
		StringBuilder sb = new StringBuilder("\"");
		for (char ch : s.toCharArray()) {
			switch (ch) {
			case '"': sb.append("\\\""); break;
			case '\\': sb.append("\\\\"); break;
			case '\n': sb.append("\\n"); break;
			case '\r': sb.append("\\r"); break;
			case '\t': sb.append("\\t"); break;
			default:
				if (ch < 0x20)
					sb.append(String.format("\\u%04x", (int) ch));
				else
					sb.append(ch);
			}
		}
		return sb.append('"').toString();
	}

	static String money(long cents) {
		return String.format("%d.%02d", cents / 100, cents % 100);
	}

	/** The number in s, or 0 when it is missing or not a number. */
	static int num(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (RuntimeException e) {
			return 0;
		}
	}

	static Map<String, String> query(String raw) {
		Map<String, String> map = new HashMap<>();
		if (raw != null)
			for (String pair : raw.split("&")) {
				if (pair.isEmpty())
					continue;
				int eq = pair.indexOf('=');
				String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
				map.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
			}
		return map;
	}

	/** Puts the text fields of a multipart/form-data body into p; returns the file field Filedata, if any. */
	static Upload multipart(byte[] body, String contentType, Map<String, String> p) {
		Matcher bm = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(contentType);
		if (!bm.find())
			return null;
		byte[] delim = ("\r\n--" + bm.group(1)).getBytes(StandardCharsets.ISO_8859_1);
		byte[] all = new byte[body.length + 2];
		all[0] = '\r';
		all[1] = '\n';
		System.arraycopy(body, 0, all, 2, body.length);
		Upload up = null;
		int pos = indexOf(all, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length;
			if (start + 1 >= all.length || all[start] == '-' && all[start + 1] == '-')
				break;
			start += 2;
			int next = indexOf(all, delim, start);
			int headEnd = indexOf(all, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			if (next < 0 || headEnd < 0 || headEnd > next)
				break;
			String head = new String(all, start, headEnd - start, StandardCharsets.UTF_8);
			byte[] data = Arrays.copyOfRange(all, headEnd + 4, next);
			Matcher name = Pattern.compile("\\bname=\"([^\"]*)\"").matcher(head);
			Matcher file = Pattern.compile("\\bfilename=\"([^\"]*)\"").matcher(head);
			if (name.find()) {
				if (file.find()) {
					if (name.group(1).equals("Filedata"))
						up = new Upload(file.group(1), data);
				} else
					p.put(name.group(1), new String(data, StandardCharsets.UTF_8));
			}
			pos = next;
		}
		return up;
	}

	static int indexOf(byte[] a, byte[] b, int from) {
		outer: for (int i = from; i <= a.length - b.length; i++) {
			for (int j = 0; j < b.length; j++)
				if (a[i + j] != b[j])
					continue outer;
			return i;
		}
		return -1;
	}

	static void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath().substring(1);
			byte[] body = ex.getRequestBody().readAllBytes();
			if (path.startsWith("img/")) {
				byte[] data = images.get(path.substring(4));
				String type = path.endsWith(".png") ? "image/png" : path.matches(".*\\.jpe?g") ? "image/jpeg" : "application/octet-stream";
				send(ex, data == null ? 404 : 200, type, data == null ? new byte[0] : data);
				return;
			}
			Map<String, String> p = query(ex.getRequestURI().getRawQuery());
			String ct = ex.getRequestHeaders().getFirst("Content-Type");
			Upload up = ct != null && ct.startsWith("multipart/form-data") ? multipart(body, ct, p) : null;
			Raw out = NAMES.contains(path) ? route(path, p, up) : null;
			System.out.println(ex.getRequestMethod() + " /" + path + " " + p + (up == null ? "" : " +" + up.data().length + " bytes"));
			String json = out == null ? fail("没有这个接口：" + path).s() : out.s();
			send(ex, out == null ? 404 : 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(ex, 500, "application/json; charset=utf-8", fail("服务器错误").s().getBytes(StandardCharsets.UTF_8));
		}
	}

	static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(data);
		}
	}

	public static void main(String[] args) throws IOException {
		seed(new File(args.length > 0 ? args[0] : "stubs/server"));
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8080), 0);
		server.createContext("/", ShopServer::handle);
		server.start(); // default executor: one request at a time
		System.out.println("ShopServer on " + BASE + " (login " + USER + " / " + PASSWORD + "), " + images.size() + " seed images");
	}
}
