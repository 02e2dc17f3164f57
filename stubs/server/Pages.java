/*
 * Stand-in (part of the backend replacement, see BackendServer): the HTML pages the app's WebViews
 * load, made from the same data as the JSON API, and the placeholder images of image/getImage.do
 * (a PNG of one solid colour per imageId). Each page defines setInsideAndroid(), which the app
 * calls when loading is done, and talks to the app through the "wxbandroid" bridge.
 */
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

/**
 * Builds the HTML pages and placeholder PNGs from Store data. Each page method asks Store for one
 * JSON object and returns null when it is missing; otherwise it joins head(), body parts and
 * tail(), passing text through esc(). Each page's script embeds its data through SCRIPT_GSON.
 * Where a page offers an action, its script calls the wxbandroid bridge when present and otherwise
 * falls back to a link or a tip. PNGs are cached by imageId and size in one map shared by all
 * server threads.
 */
class Pages {

	/** HTML-safe (escapes < > & ' =), so goods JSON can sit inside a script element. */
	private static final Gson SCRIPT_GSON = new GsonBuilder().serializeNulls().create();

	private static final Map<String, byte[]> IMAGES = new ConcurrentHashMap<String, byte[]>();

	private final Store store;

	Pages(Store store) {
		this.store = store;
	}

	// ------------------------------------------------------------------ images

	/** PNG bytes of a placeholder: one solid colour per imageId, sized by "small" / "middle" / "large". */
	static byte[] image(String imageId, String size) throws IOException {
		String key = imageId + "|" + size;
		byte[] png = IMAGES.get(key);
		if (png == null) {
			if (System.getProperty("java.awt.headless") == null) {
				System.setProperty("java.awt.headless", "true");
			}
			int width = 640, height = 400;
			if ("small".equals(size)) {
				width = 150;
				height = 150;
			} else if ("middle".equals(size)) {
				width = 320;
				height = 200;
			}
			// The colour comes only from the imageId's hash, so every image is one flat colour
			// rather than a stored picture; a given id always gets the same colour.
			float hue = (imageId.hashCode() & 0x7fffffff) % 360 / 360f;
			int rgb = Color.HSBtoRGB(hue, 0.45f, 0.85f) & 0xffffff;
			BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
			int[] row = new int[width];
			java.util.Arrays.fill(row, rgb);
			for (int y = 0; y < height; y++) {
				image.setRGB(0, y, width, 1, row, 0, width);
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(image, "png", out);
			png = out.toByteArray();
			IMAGES.put(key, png);
		}
		return png;
	}

	// ------------------------------------------------------------------ pages

	/** productDetail/index.html?gid=: the goods; buy and notice through the bridge, setProduct on load. */
	String productDetail(String goodsId) {
		JsonObject g = store.goodsPageData(goodsId);
		if (g == null) {
			return null;
		}
		StringBuilder b = head(str(g, "title"));
		b.append("<img class=\"banner\" src=\"").append(imageUrl(str(g, "imageId"))).append("\" alt=\"\">\n");
		b.append("<h1>").append(esc(str(g, "title"))).append("</h1>\n");
		b.append("<p class=\"company\">").append(esc(str(g.getAsJsonObject("companyInfo"), "companyName"))).append("</p>\n");
		b.append(priceLine(g));
		b.append(goodsFacts(g));
		b.append(coverages(g));
		b.append("<p><a href=\"javascript:showNotice()\">投保须知</a></p>\n");
		b.append("<p><button onclick=\"makePurchase()\">立即投保</button></p>\n");
		b.append("<p id=\"tip\" class=\"tip\"></p>\n");
		b.append("<script>\n");
		b.append("var goods = ").append(SCRIPT_GSON.toJson(g)).append(";\n");
		b.append("var insideAndroid = false;\n");
		b.append("function sendProduct() { if (window.wxbandroid) { wxbandroid.setProduct(JSON.stringify(goods)); } }\n");
		b.append("function setInsideAndroid() { insideAndroid = true; sendProduct(); }\n");
		b.append("function showNotice() { if (window.wxbandroid) { wxbandroid.showNotice(); } else { location.href = goods.noticeLink; } }\n");
		b.append("function makePurchase() { if (window.wxbandroid) { wxbandroid.makePurchase(); } else { document.getElementById('tip').innerHTML = '请在微保App中投保'; } }\n");
		b.append("sendProduct();\n");
		b.append("</script>\n");
		return tail(b);
	}

	/** promotionDetail/promotion.html?pid=: the promotion and its goods; buy hands the purchase details to the app. */
	String promotionDetail(String promotionId) {
		JsonObject p = store.promotionPageData(promotionId);
		if (p == null) {
			return null;
		}
		JsonObject g = p.getAsJsonObject("goodsInfo");
		int sales = p.get("currentSales").getAsInt();
		int total = p.get("totalQuantity").getAsInt();
		StringBuilder b = head(str(p, "title"));
		b.append("<img class=\"banner\" src=\"").append(imageUrl(str(p, "imageId"))).append("\" alt=\"\">\n");
		b.append("<h1>").append(esc(str(p, "title"))).append("</h1>\n");
		b.append("<p>").append(esc(str(p, "shareContent"))).append("</p>\n");
		b.append("<h2>").append(goodsLink(g)).append("</h2>\n");
		b.append("<p class=\"company\">").append(esc(str(g.getAsJsonObject("companyInfo"), "companyName"))).append("</p>\n");
		b.append("<p class=\"price\">活动价 ¥").append(yuan(p.get("promotionPrice").getAsInt()))
				.append(" <s>原价 ¥").append(yuan(g.get("originalPrice").getAsInt())).append("</s></p>\n");
		b.append("<p>限量 ").append(total).append(" 份，已抢 ").append(sales).append(" 份")
				.append(sales >= total ? "（已抢光）" : "，剩余 " + (total - sales) + " 份").append("</p>\n");
		b.append("<p>活动时间：").append(date(p.get("beginTime").getAsLong())).append(" 至 ")
				.append(date(p.get("endTime").getAsLong())).append(p.get("active").getAsBoolean() ? "" : "（已结束）").append("</p>\n");
		b.append(goodsFacts(g));
		b.append(coverages(g));
		b.append("<p><a href=\"").append(esc(str(g, "noticeLink"))).append("\">投保须知</a></p>\n");
		b.append("<p><button onclick=\"makePurchase()\">立即抢购</button></p>\n");
		b.append("<p id=\"tip\" class=\"tip\"></p>\n");
		JsonObject purchase = new JsonObject();
		purchase.addProperty("goodsId", str(g, "goodsId"));
		purchase.addProperty("promotionPrice", p.get("promotionPrice").getAsInt());
		purchase.addProperty("promotionInfoWithGoodsId", p.get("promotionInfoWithGoodsId").getAsInt());
		purchase.addProperty("insurancePeriod", str(g, "insurancePeriod"));
		purchase.addProperty("noticeLink", str(g, "noticeLink"));
		purchase.addProperty("minSupportVersion", g.get("minSupportVersion").getAsInt());
		purchase.addProperty("promotionId", str(p, "promotionId"));
		purchase.addProperty("beneficiaryType", g.get("beneficiaryType").getAsInt());
		purchase.addProperty("originalPrice", g.get("originalPrice").getAsInt());
		b.append("<script>\n");
		b.append("var purchaseDetail = ").append(SCRIPT_GSON.toJson(purchase)).append(";\n");
		b.append("var insideAndroid = false;\n");
		b.append("function setInsideAndroid() { insideAndroid = true; }\n");
		b.append("function makePurchase() { if (window.wxbandroid) { wxbandroid.makePurchase(JSON.stringify(purchaseDetail)); } else { document.getElementById('tip').innerHTML = '请在微保App中抢购'; } }\n");
		b.append(SHOW_GOODS_INFO);
		b.append("</script>\n");
		return tail(b);
	}

	/** sectionDetail/section.html?sid=: the topic with its goods; a goods opens in the app through the bridge. */
	String sectionDetail(String sectionId) {
		JsonObject s = store.sectionPageData(sectionId);
		if (s == null) {
			return null;
		}
		StringBuilder b = head(str(s, "title"));
		b.append("<img class=\"banner\" src=\"").append(imageUrl(str(s, "imageId"))).append("\" alt=\"\">\n");
		b.append("<h1>").append(esc(str(s, "title"))).append("</h1>\n");
		b.append("<p class=\"company\">发布于 ").append(date(s.get("publishedTime").getAsLong())).append("</p>\n");
		b.append("<p>").append(esc(str(s, "shareContent"))).append("</p>\n");
		b.append("<ul class=\"goods\">\n");
		for (JsonElement e : s.getAsJsonArray("goods")) {
			JsonObject g = e.getAsJsonObject();
			b.append("<li>").append(goodsLink(g)).append(" ¥")
					.append(yuan(g.get("originalPrice").getAsInt())).append("<br><small>")
					.append(esc(str(g, "feature"))).append("</small></li>\n");
		}
		b.append("</ul>\n");
		b.append("<script>\n");
		b.append("var insideAndroid = false;\n");
		b.append("function setInsideAndroid() { insideAndroid = true; }\n");
		b.append(SHOW_GOODS_INFO);
		b.append("</script>\n");
		return tail(b);
	}

	/** pk/pkDescription.html: what the PK platform is. */
	String pkDescription() {
		StringBuilder b = head("什么是PK平台");
		b.append("<h1>什么是PK平台</h1>\n");
		b.append("<p>PK平台把两款保险产品放在一起比较：保障期限、投保年龄、价格、保险公司，以及两款产品都有的保障责任和各自独有的保障责任。</p>\n");
		b.append("<ol>\n<li>在PK页选择左右两款产品，或者打开一个PK案例；</li>\n");
		b.append("<li>查看对比结果，相同的保障责任并排列出；</li>\n");
		b.append("<li>为你更喜欢的一款点赞，你的选择会帮助其他用户。</li>\n</ol>\n");
		b.append("<script>\nvar insideAndroid = false;\nfunction setInsideAndroid() { insideAndroid = true; }\n</script>\n");
		return tail(b);
	}

	/** more/download.do: the latest version and what changed in it. */
	String download() {
		JsonObject v = store.versionInfo();
		StringBuilder b = head("下载微保");
		b.append("<h1>微保 ").append(esc(str(v, "latestVersion"))).append("</h1>\n");
		b.append("<p>最新版本的更新内容：</p>\n<p>").append(esc(str(v, "notes")).replace("\n", "<br>\n")).append("</p>\n");
		b.append("<p>请在应用宝搜索“微保”下载安装最新版本。</p>\n");
		b.append("<script>\nvar insideAndroid = false;\nfunction setInsideAndroid() { insideAndroid = true; }\n</script>\n");
		return tail(b);
	}

	/** notice/<goodsId>.html: the goods' notice (投保须知), its noticeLink. */
	String notice(String goodsId) {
		JsonObject g = store.goodsPageData(goodsId);
		if (g == null) {
			return null;
		}
		StringBuilder b = head("投保须知");
		b.append("<h1>投保须知</h1>\n<h2>").append(esc(str(g, "title"))).append("</h2>\n");
		b.append(goodsFacts(g));
		b.append("<p>生效日期：").append(esc(str(g, "effectiveDateSetting"))).append("</p>\n");
		b.append("<p>").append(esc(str(g, "notes"))).append("</p>\n");
		b.append("<p>责任免除：").append(esc(str(g, "disclaimer"))).append("</p>\n");
		b.append("<p>客服电话：").append(esc(str(g, "serviceHotline"))).append("</p>\n");
		b.append("<script>\nvar insideAndroid = false;\nfunction setInsideAndroid() { insideAndroid = true; }\n</script>\n");
		return tail(b);
	}

	/** purchase/<goodsId>.html: the goods' own purchase page, its purchaseLink; null for goods without one. */
	String purchase(String goodsId) {
		JsonObject g = store.goodsPageData(goodsId);
		if (g == null || str(g, "purchaseLink").isEmpty()) {
			return null;
		}
		StringBuilder b = head("投保：" + str(g, "title"));
		b.append("<h1>").append(esc(str(g, "title"))).append("</h1>\n");
		b.append("<p class=\"company\">").append(esc(str(g.getAsJsonObject("companyInfo"), "companyName"))).append("</p>\n");
		b.append(priceLine(g));
		b.append(goodsFacts(g));
		b.append("<p>本产品在保险公司的投保页面投保，投保咨询请拨打客服电话：").append(esc(str(g, "serviceHotline"))).append("</p>\n");
		b.append("<script>\nvar insideAndroid = false;\nfunction setInsideAndroid() { insideAndroid = true; }\n</script>\n");
		return tail(b);
	}

	/** The page for an unknown id or path. */
	String notFound(String text) {
		StringBuilder b = head(text);
		b.append("<h1>").append(esc(text)).append("</h1>\n");
		b.append("<script>\nvar insideAndroid = false;\nfunction setInsideAndroid() { insideAndroid = true; }\n</script>\n");
		return tail(b);
	}

	// ------------------------------------------------------------------ parts

	private StringBuilder head(String title) {
		StringBuilder b = new StringBuilder();
		b.append("<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\">\n");
		b.append("<meta name=\"viewport\" content=\"width=device-width,initial-scale=1\">\n");
		b.append("<title>").append(esc(title)).append("</title>\n");
		b.append("<style>body{font-family:sans-serif;margin:12px;color:#333}h1{font-size:20px}h2{font-size:17px}")
				.append(".banner{width:100%;height:auto}.company{color:#888}.price{color:#e4393c;font-size:18px}")
				.append("table{border-collapse:collapse;width:100%}td{border-bottom:1px solid #ddd;padding:6px}")
				.append("button{background:#e4393c;color:#fff;border:0;padding:10px 32px;font-size:16px}.tip{color:#e4393c}</style>\n");
		b.append("</head><body>\n");
		return b;
	}

	private static String tail(StringBuilder b) {
		b.append("</body></html>\n");
		return b.toString();
	}

	/** The page's script part behind goodsLink: the app opens the goods, a browser follows the link. */
	private static final String SHOW_GOODS_INFO =
			"function showGoodsInfo(id) { if (window.wxbandroid) { wxbandroid.showGoodsInfo(id); return false; } return true; }\n";

	/** The goods' title as a link to its page, which opens it in the app through showGoodsInfo. */
	private static String goodsLink(JsonObject g) {
		String id = esc(str(g, "goodsId"));
		return "<a href=\"" + BackendServer.BASE_URL + "productDetail/index.html?gid=" + id + "\" onclick=\"return showGoodsInfo('" + id
				+ "')\">" + esc(str(g, "title")) + "</a>";
	}

	private static String priceLine(JsonObject g) {
		JsonObject promotion = g.get("promotionInfo").isJsonObject() ? g.getAsJsonObject("promotionInfo") : null;
		StringBuilder b = new StringBuilder("<p class=\"price\">");
		if (promotion != null) {
			b.append("活动价 ¥").append(yuan(promotion.get("promotionPrice").getAsInt())).append(" <s>");
		}
		b.append("¥").append(yuan(g.get("originalPrice").getAsInt()));
		if (promotion != null) {
			b.append("</s>");
		}
		return b.append("</p>\n").toString();
	}

	private static String goodsFacts(JsonObject g) {
		StringBuilder b = new StringBuilder("<table>\n");
		row(b, "保障期限", period(str(g, "insurancePeriod")));
		row(b, "投保年龄", ages(str(g, "minAgeLimit"), str(g, "maxAgeLimit")));
		row(b, "适合人群", str(g, "befittingGroup"));
		row(b, "产品特色", str(g, "feature"));
		row(b, "产品类型", "1".equals(str(g, "insuranceType")) ? "返还型" : "消费型");
		row(b, "受益人", g.get("beneficiaryType").getAsInt() == 0 ? "法定受益人" : "可指定受益人");
		return b.append("</table>\n").toString();
	}

	private static String coverages(JsonObject g) {
		StringBuilder b = new StringBuilder("<h2>保障责任</h2>\n<table>\n");
		for (JsonElement e : g.getAsJsonArray("commonCoverages")) {
			row(b, str(e, "coverageName"), str(e, "amount"));
		}
		for (JsonElement e : g.getAsJsonArray("featureCoverages")) {
			row(b, str(e, "coverageName"), "特色保障");
		}
		return b.append("</table>\n").toString();
	}

	private static void row(StringBuilder b, String name, String value) {
		b.append("<tr><td>").append(esc(name)).append("</td><td>").append(esc(value)).append("</td></tr>\n");
	}

	/** A period code: number + unit digit (0 天, 1 周, 2 个月, 3 年, 4 终身). */
	private static String period(String code) {
		if (code.length() < 2) {
			return code;
		}
		String unit = code.substring(code.length() - 1);
		String n = code.substring(0, code.length() - 1);
		switch (unit) {
		case "0": return n + "天";
		case "1": return n + "周";
		case "2": return n + "个月";
		case "3": return n + "年";
		case "4": return "终身";
		default: return code;
		}
	}

	/** Age codes: number + unit digit (0 天, 1 周岁); a minimum of 0 means no lower limit. */
	private static String ages(String min, String max) {
		String upper = age(max);
		if (min.length() < 2 || Integer.parseInt(min.substring(0, min.length() - 1)) == 0) {
			return upper + "以下";
		}
		return age(min) + "-" + upper;
	}

	private static String age(String code) {
		if (code.length() < 2) {
			return code;
		}
		return code.substring(0, code.length() - 1) + ("0".equals(code.substring(code.length() - 1)) ? "天" : "周岁");
	}

	private String imageUrl(String imageId) {
		return BackendServer.BASE_URL + "image/getImage.do?imageId=" + esc(imageId) + "&amp;size=large";
	}

	static String yuan(int fen) {
		return String.format("%d.%02d", fen / 100, fen % 100);
	}

	private static String date(long ms) {
		return DateTimeFormatter.ofPattern("yyyy-MM-dd").format(Instant.ofEpochMilli(ms).atZone(ZoneId.of("Asia/Shanghai")));
	}

	private static String str(JsonElement o, String key) {
		return Store.str(o, key);
	}

	static String esc(String s) {
		StringBuilder b = new StringBuilder();
		for (char c : s.toCharArray()) {
			switch (c) {
			case '<': b.append("&lt;"); break;
			case '>': b.append("&gt;"); break;
			case '&': b.append("&amp;"); break;
			case '"': b.append("&quot;"); break;
			case '\'': b.append("&#39;"); break;
			default: b.append(c);
			}
		}
		return b.toString();
	}
}
