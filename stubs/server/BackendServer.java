/*
 * Stand-in: a small working replacement of the app's backend, which cannot be had. It serves the
 * JSON API the app calls (accounts with SMS codes, contacts, goods, promotions, sections, orders,
 * PK, feedback, version check), placeholder images and the HTML pages the WebViews load, at
 * http://localhost:18080/wxb/ (Configuration.HTTP_HOST and HTTPS_HOST). Built on the JDK's
 * com.sun.net.httpserver with Gson; catalogue and seed account from seed.json, everything else in
 * memory. There is no SMS gateway: SMS texts (codes, random passwords) are printed.
 *
 * Alone:  mvn -q compile exec:java -Dexec.mainClass=server.BackendServer
 * In a test or the app's JVM: BackendServer.start()
 */
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executors;

public class BackendServer {

	public static final int PORT = 18080;
	public static final String CONTEXT = "/wxb/";
	public static final String BASE_URL = "http://localhost:" + PORT + CONTEXT;

	private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

	private static boolean started;
	private static HttpServer server;

	private final Store store;
	private final Pages pages;

	private BackendServer(Store store) {
		this.store = store;
		this.pages = new Pages(store);
	}

	/**
	 * Starts the server once per JVM; later calls return at once. If the port is bound already
	 * (this class loaded again by another class loader, e.g. a second Robolectric sandbox, or a
	 * server started by another JVM), that server is taken as the one running.
	 */
	public static synchronized void start() {
		if (started) {
			return;
		}
		final Store store;
		try {
			store = Store.load();
		} catch (Exception e) {
			throw new IllegalStateException("backend stand-in: cannot read its seed data", e);
		}
		final HttpServer[] created = new HttpServer[1];
		final Exception[] failure = new Exception[1];
		// Created and started from a daemon thread, so its dispatcher thread is a daemon too and
		// does not keep a test JVM alive.
		Thread starter = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
					final BackendServer backend = new BackendServer(store);
					s.createContext(CONTEXT, exchange -> backend.handle(exchange));
					s.setExecutor(Executors.newCachedThreadPool(r -> {
						Thread t = new Thread(r, "backend-stand-in");
						t.setDaemon(true);
						return t;
					}));
					s.start();
					created[0] = s;
				} catch (Exception e) {
					failure[0] = e;
				}
			}
		}, "backend-stand-in-start");
		starter.setDaemon(true);
		starter.start();
		try {
			starter.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			throw new IllegalStateException(e);
		}
		if (failure[0] instanceof BindException) {
			log("port " + PORT + " is in use: taking the server there as running");
		} else if (failure[0] != null) {
			throw new IllegalStateException("backend stand-in: cannot start", failure[0]);
		} else {
			server = created[0];
			log("listening at " + BASE_URL);
		}
		started = true;
	}

	public static void main(String[] args) throws InterruptedException {
		start();
		if (server == null) {
			log("not started here: port " + PORT + " is taken by another process");
			System.exit(1);
		}
		log("seed account: phone 13800000000, password test1234; Ctrl-C stops");
		Object forever = new Object();
		synchronized (forever) {
			forever.wait();
		}
	}

	static void log(String text) {
		System.out.println("[backend] " + text);
	}

	// ------------------------------------------------------------------ requests

	private void handle(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath();
			path = path.length() > CONTEXT.length() ? path.substring(CONTEXT.length()) : "";
			Request r = new Request(exchange.getRequestURI().getRawQuery(),
					exchange.getRequestHeaders().getFirst("Content-Type"), exchange.getRequestBody());
			if (path.equals("image/getImage.do")) {
				String size = r.trimmed("size");
				reply(exchange, 200, "image/png", Pages.image(r.trimmed("imageId"), size.isEmpty() ? "large" : size));
				return;
			}
			if (isPage(path)) {
				String html = page(path, r);
				int status = html == null ? 404 : 200;
				if (html == null) {
					html = pages.notFound("页面不存在或产品已下架");
				}
				reply(exchange, status, "text/html;charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
				return;
			}
			if (path.equals(System.getProperty("backend.htmlFor"))) { // a gateway's page instead of the JSON answer
				reply(exchange, 200, "text/html;charset=UTF-8", pages.notFound("").getBytes(StandardCharsets.UTF_8));
				return;
			}
			JsonObject answer;
			try {
				answer = api(path, r);
			} catch (RuntimeException e) {
				e.printStackTrace();
				answer = Store.answer(Store.NOT_SUCCESS);
				answer.add("BIZOBJ", new JsonArray());
			}
			if (answer == null) {
				reply(exchange, 404, "text/plain;charset=UTF-8", ("no such path: " + path).getBytes(StandardCharsets.UTF_8));
				return;
			}
			log(exchange.getRequestMethod() + " " + path + " -> " + answer.get("errorCode"));
			reply(exchange, 200, "application/json;charset=UTF-8", GSON.toJson(answer).getBytes(StandardCharsets.UTF_8));
		} catch (IOException | RuntimeException e) {
			e.printStackTrace();
			reply(exchange, 500, "text/plain;charset=UTF-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	/** The JSON API; null for a path it does not have. */
	private JsonObject api(String path, Request r) {
		switch (path) {
		case "user/register.do": return store.register(r);
		case "user/login.do": return store.login(r);
		case "user/sendRandomPassword.do": return store.sendRandomPassword(r);
		case "user/validateUserByPassword.do": return store.validateUserByPassword(r);
		case "user/changePassword.do": return store.changePassword(r);
		case "user/logout.do": return store.logout(r);
		case "user/contacts/getContactsList.do": return store.getContactsList(r);
		case "user/contacts/addContacts.do": return store.addContacts(r);
		case "user/contacts/updateContacts.do": return store.updateContacts(r);
		case "user/contacts/delContacts.do": return store.delContacts(r);
		case "goods/getGoodsList.do": return store.getGoodsList(r);
		case "goods/getGoodsInfo.do": return store.getGoodsInfo(r);
		case "promotion/getPromotionList.do": return store.getPromotionList(r);
		case "promotion/checkPromotionQualification.do": return store.checkPromotionQualification(r);
		case "section/getSectionList.do": return store.getSectionList(r);
		case "order/addOrder.do": return store.addOrder(r);
		case "order/getUserOrderList.do": return store.getUserOrderList(r);
		case "order/getOrderInfo.do": return store.getOrderInfo(r);
		case "order/getPolicyRelatedPersonList.do": return store.getPolicyRelatedPersonList(r);
		case "pk/getPKExampleList.do": return store.getPKExampleList(r);
		case "pk/addPKRecord.do": return store.addPKRecord(r);
		case "more/checkVersion.do": return store.checkVersion(r);
		case "more/feedback.do": return store.feedback(r);
		default: return null;
		}
	}

	private static boolean isPage(String path) {
		return path.equals("productDetail/index.html") || path.equals("promotionDetail/promotion.html")
				|| path.equals("sectionDetail/section.html") || path.equals("pk/pkDescription.html")
				|| path.equals("more/download.do") || ((path.startsWith("notice/") || path.startsWith("purchase/")) && path.endsWith(".html"));
	}

	/** An HTML page; null when the goods, promotion or section it shows does not exist. */
	private String page(String path, Request r) {
		switch (path) {
		case "productDetail/index.html": return pages.productDetail(r.trimmed("gid"));
		case "promotionDetail/promotion.html": return pages.promotionDetail(r.trimmed("pid"));
		case "sectionDetail/section.html": return pages.sectionDetail(r.trimmed("sid"));
		case "pk/pkDescription.html": return pages.pkDescription();
		case "more/download.do": return pages.download();
		default:
			String goodsId = path.substring(path.indexOf('/') + 1, path.length() - ".html".length());
			return path.startsWith("notice/") ? pages.notice(goodsId) : pages.purchase(goodsId);
		}
	}

	private static void reply(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", contentType);
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
