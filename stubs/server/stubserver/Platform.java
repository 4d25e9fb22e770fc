package stubserver;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.net.URI;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The platform's half of the stand-in server. Accounts, sessions, orders and first launches live in
 * memory; the game's servers, version, language and pay items come from platform.json (its path may
 * be set with -Dstubserver.settings). Every call is a POST to http://mport.sdk-host.example/<path>?method=<m>
 * with a form body (and signing headers where the SDK sends them) and gets a JSON object whose
 * "code" the SDK's handlers test.
 */
public class Platform {

	private final ObjectMapper mapper = new ObjectMapper();
	private Map<String, Object> settings;
	private final Map<String, Map<String, String>> accounts = new HashMap<String, Map<String, String>>();
	private final Map<String, Map<String, String>> orders = new HashMap<String, Map<String, String>>();
	private final List<Map<String, String>> requests = Collections.synchronizedList(new ArrayList<Map<String, String>>());
	private int nextUserId = 100001;
	private int nextOrderId = 1;

	static class Reply {
		final String contentType;
		final String body;

		Reply(String contentType, String body) {
			this.contentType = contentType;
			this.body = body;
		}
	}

	public Platform() {
		reload();
	}

	/**
	 * Reads platform.json again, dropping any change a test made to the settings.
	 */
	public synchronized void reload() {
		try {
			settings = mapper.readValue(new File(System.getProperty("stubserver.settings", "stubs/server/stubserver/platform.json")), Map.class);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * The settings as read, to be changed by a test: "version", "language", "servers", "items", ...
	 */
	public Map<String, Object> settings() {
		return settings;
	}

	/**
	 * Every platform call so far: "method" and each header and body field.
	 */
	public List<Map<String, String>> requests() {
		synchronized (requests) {
			return new ArrayList<Map<String, String>>(requests);
		}
	}

	/**
	 * The account a partner login made or found, by its user id: userid, regfrom, partnerid, state,
	 * sessionid, key, account (after binding).
	 */
	public synchronized Map<String, String> account(String userId) {
		return accounts.get(userId);
	}

	synchronized Reply handle(String httpMethod, URI uri, Map<String, String> headers, String body) throws Exception {
		Map<String, String> p = new HashMap<String, String>(headers);
		parseForm(uri.getRawQuery(), p);
		parseForm(body, p);
		requests.add(p);
		String method = p.get("method") == null ? "" : p.get("method");
		Map<String, Object> r = new LinkedHashMap<String, Object>();
		if ("GET".equals(httpMethod) && uri.getPath().endsWith("/cs.do")) {
			return new Reply("text/html", "<html><body>Customer service of " + p.get("gamecode") + " for user "
					+ p.get("uid") + " on server " + p.get("serverid") + " (" + p.get("rolename") + ")</body></html>");
		} else if ("anPartnerLogin".equals(method)) {
			partnerLogin(p, r);
		} else if ("backgroundCount".equals(method)) {
			Map<String, String> account = session(p);
			if (account == null) {
				r.put("code", 1001);
			} else {
				account.put("key", token());
				r.put("code", 1000);
				r.put("key", account.get("key"));
				r.put("ck", ck(account));
			}
		} else if ("checkSession".equals(method)) {
			r.put("code", session(p) == null ? 1001 : 1000);
		} else if ("userServer".equals(method)) {
			Map<String, Object> server = server(p.get("serverid"));
			if (accounts.get(p.get("loginid")) == null) {
				r.put("code", 9003);
			} else if (server == null) {
				r.put("code", 9002);
			} else {
				r.put("code", 9001);
				r.put("serverinfo", server);
				r.put("noticeAlt", settings.get("notice"));
			}
		} else if ("newUserServer".equals(method)) {
			if (accounts.get(p.get("loginid")) == null) {
				r.put("code", 9003);
			} else {
				r.put("code", 9001);
				r.put("server", server((String) settings.get("newUserServer")));
			}
		} else if ("serverList".equals(method)) {
			r.put("code", 1000);
			r.put("servers", settings.get("servers"));
		} else if ("getVersionInfo".equals(method)) {
			if (!settings.get("gameCode").equals(p.get("gamecode"))) {
				r.put("code", 1001);
			} else {
				r.put("code", 1000);
				r.put("versionInfo", settings.get("version"));
			}
		} else if ("getLanguage".equals(method)) {
			if (isEmpty(p.get("gamecode"))) {
				r.put("code", 21000);
			} else if (!settings.get("gameCode").equals(p.get("gamecode"))) {
				r.put("code", 11000);
			} else {
				r.put("code", 91000);
				r.putAll(map(settings.get("language")));
			}
		} else if ("bindGuest".equals(method)) {
			bindGuest(p, r);
		} else if ("getItems".equals(method)) {
			List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
			for (Object item : (List<?>) settings.get("items")) {
				Map<String, Object> copy = new LinkedHashMap<String, Object>(map(item));
				copy.remove("point");
				items.add(copy);
			}
			r.put("code", 1000);
			r.put("items", items);
		} else if ("createOrder".equals(method)) {
			if (accounts.get(p.get("uid")) == null) {
				r.put("code", 2002);
			} else if (item("sid", p.get("sid")) == null) {
				r.put("code", 2001);
			} else {
				String oid = "O" + (nextOrderId++);
				Map<String, String> order = new HashMap<String, String>(p);
				orders.put(oid, order);
				r.put("code", 2000);
				r.put("oid", oid);
			}
		} else if ("sendCoin".equals(method)) {
			sendCoin(p, r);
		} else if ("firstLaunch".equals(method) || uri.getPath().endsWith("/log.jsp")) {
			r.put("code", 1000);
		} else {
			r.put("code", 404);
		}
		return new Reply("application/json", mapper.writeValueAsString(r));
	}

	/**
	 * Finds or makes the account of (regfrom, loginId) and gives it a new session. A new account is
	 * a guest (state "1") until it is bound. The signature is MD5(partner key + "loginId=" + loginId + timestamp).
	 */
	private void partnerLogin(Map<String, String> p, Map<String, Object> r) throws Exception {
		String partnerKey = (String) map(settings.get("partnerKeys")).get(p.get("regfrom"));
		String loginId = p.get("loginid");
		if (isEmpty(loginId)) {
			r.put("code", 1004);
		} else if (partnerKey == null) {
			r.put("code", 1006);
		} else if (!md5(partnerKey + "loginId=" + loginId + p.get("timestamp")).equals(p.get("signature"))) {
			r.put("code", 1005);
		} else {
			Map<String, String> account = null;
			for (Map<String, String> a : accounts.values()) {
				if (a.get("regfrom").equals(p.get("regfrom")) && a.get("partnerid").equals(loginId)) {
					account = a;
				}
			}
			if (account == null) {
				account = new HashMap<String, String>();
				account.put("userid", String.valueOf(nextUserId++));
				account.put("regfrom", p.get("regfrom"));
				account.put("partnerid", loginId);
				account.put("state", "1");
				accounts.put(account.get("userid"), account);
			}
			account.put("sessionid", token());
			account.put("key", token());
			r.put("code", 1000);
			user(account, r);
			r.put("key", account.get("key"));
		}
	}

	/**
	 * Binds a guest to an account name and password: the user that comes back is no longer a guest.
	 */
	private void bindGuest(Map<String, String> p, Map<String, Object> r) throws Exception {
		Map<String, String> account = session(p);
		if (account == null) {
			r.put("code", 1001);
		} else if (isEmpty(p.get("account")) || isEmpty(p.get("password"))) {
			r.put("code", 1004);
		} else if (!"1".equals(account.get("state"))) {
			r.put("code", 1008);
		} else {
			for (Map<String, String> a : accounts.values()) {
				if (p.get("account").equals(a.get("account"))) {
					r.put("code", 1007);
					return;
				}
			}
			account.put("account", p.get("account"));
			account.put("password", p.get("password"));
			account.put("state", "0");
			r.put("code", 1000);
			user(account, r);
		}
	}

	/**
	 * Grants the item's points once for a known order that carries a purchase of the ordered item.
	 */
	private void sendCoin(Map<String, String> p, Map<String, Object> r) {
		Map<String, String> order = orders.get(p.get("orderid"));
		Map<String, Object> item = order == null ? null : item("sid", order.get("sid"));
		r.put("point", 0);
		if (order == null || order.containsKey("paid") || !order.get("uid").equals(p.get("uid"))) {
			r.put("code", 3001);
		} else if (isEmpty(p.get("purchasetoken")) || !item.get("id").equals(p.get("sku"))) {
			r.put("code", 3002);
		} else {
			order.put("paid", p.get("purchasetoken"));
			r.put("code", 3000);
			r.put("point", item.get("point"));
		}
	}

	private Map<String, String> session(Map<String, String> p) {
		Map<String, String> account = accounts.get(p.get("loginid"));
		if (account == null || isEmpty(p.get("sessionid")) || !p.get("sessionid").equals(account.get("sessionid"))) {
			return null;
		}
		return account;
	}

	private void user(Map<String, String> account, Map<String, Object> r) throws Exception {
		r.put("userid", account.get("userid"));
		r.put("sessionid", account.get("sessionid"));
		r.put("state", account.get("state"));
		r.put("usertype", account.get("regfrom"));
		r.put("ck", ck(account));
	}

	private String ck(Map<String, String> account) {
		return md5(account.get("userid") + ":" + account.get("sessionid") + ":" + account.get("key"));
	}

	private Map<String, Object> server(String serverId) {
		for (Object server : (List<?>) settings.get("servers")) {
			if (map(server).get("serverid").equals(serverId)) {
				return map(server);
			}
		}
		return null;
	}

	private Map<String, Object> item(String field, String value) {
		for (Object item : (List<?>) settings.get("items")) {
			if (String.valueOf(map(item).get(field)).equals(value)) {
				return map(item);
			}
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> map(Object o) {
		return (Map<String, Object>) o;
	}

	private static void parseForm(String form, Map<String, String> into) throws Exception {
		if (form == null) {
			return;
		}
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				into.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8").toLowerCase(), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
	}

	private static boolean isEmpty(String s) {
		return s == null || s.trim().length() == 0;
	}

	private static String token() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	static String md5(String s) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
			return String.format("%032x", new BigInteger(1, digest));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
