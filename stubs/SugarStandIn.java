// Stand-in for the SugarCRM REST API, for tests and local tries; NOT the real service. It serves a
// JSON data file under /rest/{version}/ and keeps every change in memory only.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.math.BigDecimal;
import java.net.*;
import java.nio.file.*;
import java.time.*;
import java.time.format.DateTimeFormatter;
import java.util.*;
import org.json.JSONArray;
import org.json.JSONObject;

import static java.nio.charset.StandardCharsets.UTF_8;

public class SugarStandIn {
	private static final Object NULL = JSONObject.NULL;

	private static class ApiError extends RuntimeException {
		final int status;
		final String code;

		ApiError(int status, String code, String message) {
			super(message);
			this.status = status;
			this.code = code;
		}
	}

	private final JSONObject data, modules;
	private final Map<String, String> sessions = new HashMap<>(), refreshTokens = new HashMap<>(); // token -> user id
	private final List<JSONObject> audit = new ArrayList<>();

	private SugarStandIn(JSONObject data) {
		this.data = data;
		this.modules = data.getJSONObject("modules");
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("sugar.port", 8089);
		HttpServer server = start(port, Path.of(args.length > 1 ? args[1] : "stubs/sugar-data.json"));
		System.out.println("SugarCRM stand-in listening on http://127.0.0.1:" + server.getAddress().getPort());
	}

	/** Serves dataFile on 127.0.0.1:port (0: a free port) and returns the started server. */
	public static HttpServer start(int port, Path dataFile) throws IOException {
		SugarStandIn stub = new SugarStandIn(new JSONObject(Files.readString(dataFile)));
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/rest/", stub::handle);
		server.start();
		return server;
	}

	private synchronized void handle(HttpExchange ex) throws IOException {
		int status = 200;
		Object answer;
		try {
			answer = route(ex);
		} catch (RuntimeException e) { // ApiError, or bad JSON / value kind
			ApiError a = e instanceof ApiError x ? x : new ApiError(422, "invalid_parameter", "" + e.getMessage());
			status = a.status;
			answer = new JSONObject().put("error", a.code).put("error_message", a.getMessage());
		}
		byte[] body = answer instanceof byte[] file ? file : answer.toString().getBytes(UTF_8);
		ex.getResponseHeaders().set("Content-Type", answer instanceof byte[] ? "application/octet-stream" : "application/json");
		ex.sendResponseHeaders(status, body.length);
		ex.getResponseBody().write(body);
		ex.close();
	}

	private Object route(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath(), method = ex.getRequestMethod(), raw = ex.getRequestURI().getRawQuery();
		String[] p = path.replaceFirst("^/rest/[^/]+/?", "").split("/");
		JSONObject q = new JSONObject();
		for (String kv : raw == null ? new String[0] : raw.split("&"))
			q.put(URLDecoder.decode(kv.replaceFirst("=.*", ""), UTF_8), URLDecoder.decode(kv.replaceFirst("^[^=]*=?", ""), UTF_8));
		String text = new String(ex.getRequestBody().readAllBytes(), UTF_8);
		JSONObject body = new JSONObject(text.isBlank() ? "{}" : text);
		// The shape keeps keywords and puts _ for names and ids, e.g. "GET _/_/link/_".
		String shape = method + " " + String.join("/", Arrays.stream(p).map(s -> s.matches("oauth2|token|metadata|lang|filter|enum|audit|link|file") ? s : "_").toList());
		if (shape.equals("POST oauth2/token"))
			return token(body);
		String user = authenticate(ex);
		if (shape.equals("GET metadata") || shape.equals("GET lang/_"))
			return p.length == 1 ? metadata(q) : lang(p[1]);
		String mod = Optional.ofNullable(keyOf(modules, p[0])).orElseThrow(() -> notFound("module: " + p[0]));
		JSONObject def = p.length > 2 ? field(mod, p[p.length - 1]) : null;
		switch (shape.replaceFirst("_", "M")) {
			case "GET M", "GET M/filter": return list(mod, rows(mod), q);
			case "POST M/filter": return list(mod, rows(mod), body);
			case "POST M": return create(mod, body, user);
			case "GET M/_": return view(mod, find(mod, p[1]), q.optString("fields"));
			case "PUT M/_": return save(mod, find(mod, p[1]), body, user);
			case "DELETE M/_": return new JSONObject().put("id", find(mod, p[1]).put("deleted", true).put("date_modified", now()).get("id"));
			case "GET M/enum/_": // the field's list from app_list_strings
				if (def == null || !def.has("options"))
					throw notFound("enum field: " + p[2]);
				return lang("en_us").getJSONObject("app_list_strings").getJSONObject(def.getString("options"));
			case "GET M/_/audit":
				Object id = find(mod, p[1]).get("id");
				return new JSONObject().put("next_offset", -1).put("records", audit.stream().filter(a -> a.get("parent_id").equals(id)).toList());
			case "GET M/_/file/_": // the file that the data file holds for the record's field, its name in the header
				JSONObject record = find(mod, p[1]), files = data.getJSONObject("files").optJSONObject(p[1]);
				if (def == null || files == null || !files.has(def.getString("name")))
					throw notFound("file: " + p[3]);
				ex.getResponseHeaders().set("Content-Disposition", "attachment; filename=\"" + record.getString(def.getString("name")) + "\"");
				return files.getString(def.getString("name")).getBytes(UTF_8);
			case "GET M/_/link/_":
				if (def == null || !def.optString("type").equals("link"))
					throw notFound("link: " + p[3]);
				return list(def.getString("module"), related(mod, find(mod, p[1]), def), q);
			default:
				throw new ApiError(404, "no_method", "No route for " + method + " " + path);
		}
	}

	/** Grant "password" checks users[username]; "refresh_token" trades a known refresh token once. */
	private JSONObject token(JSONObject body) {
		// Real Sugar also requires a client_id, and its client_secret where one is set, on every
		// grant; this stub reads neither, so any client, or none, gets tokens.
		String grant = body.optString("grant_type"), user = grant.equals("refresh_token") ? refreshTokens.remove(body.optString("refresh_token")) : null;
		JSONObject u = grant.equals("password") ? data.getJSONObject("users").optJSONObject(body.optString("username")) : null;
		if (u != null && u.getString("password").equals(body.optString("password")))
			user = u.getString("id");
		if (user == null)
			throw new ApiError(401, "need_login", "Invalid username, password or refresh token.");
		String access = uuid(), refresh = uuid();
		// Real Sugar rejects an access token once expires_in seconds have passed; here the session
		// stays in the map for the server's life, whatever expires_in says.
		sessions.put(access, user);
		refreshTokens.put(refresh, user);
		return new JSONObject().put("access_token", access).put("expires_in", 3600).put("token_type", "bearer").put("refresh_token", refresh);
	}

	/** The user id of the access token in header oauth-token or Authorization: Bearer. */
	private String authenticate(HttpExchange ex) {
		String auth = Objects.requireNonNullElse(ex.getRequestHeaders().getFirst("Authorization"), "");
		String token = Objects.requireNonNullElse(ex.getRequestHeaders().getFirst("oauth-token"), auth.replaceFirst("(?i)^Bearer ", ""));
		if (!sessions.containsKey(token))
			throw new ApiError(401, "invalid_grant", "The access token provided is invalid.");
		return sessions.get(token);
	}

	private JSONObject metadata(JSONObject q) {
		List<String> types = List.of(q.optString("type_filter", "modules,relationships").split(","));
		JSONObject out = new JSONObject(), mods = new JSONObject();
		for (String m : modules.keySet())
			if (Arrays.stream(q.optString("module_filter", m).split(",")).anyMatch(m::equalsIgnoreCase))
				mods.put(m, new JSONObject().put("fields", fields(m)));
		if (types.contains("modules"))
			out.put("modules", mods);
		if (types.contains("relationships"))
			out.put("relationships", data.getJSONObject("relationships"));
		return out;
	}

	private JSONObject lang(String code) {
		return Optional.ofNullable(data.getJSONObject("lang").optJSONObject(code)).orElseThrow(() -> notFound("language: " + code));
	}

	private List<JSONObject> rows(String mod) {
		List<JSONObject> rows = new ArrayList<>();
		modules.getJSONObject(mod).getJSONArray("records").forEach(o -> rows.add((JSONObject) o));
		return rows;
	}

	/** The record with that id unless it is deleted; find answers 404 when there is none. */
	private Optional<JSONObject> record(String mod, Object id) {
		return rows(mod).stream().filter(r -> r.get("id").equals(id) && !r.optBoolean("deleted")).findFirst();
	}

	private JSONObject find(String mod, String id) {
		return record(mod, id).orElseThrow(() -> notFound("record: " + id));
	}

	/** Filters, sorts and pages by opts: filter, fields, order_by, max_num (20), offset, deleted. */
	private JSONObject list(String mod, List<JSONObject> rows, JSONObject opts) {
		JSONArray filter = opts.has("filter") ? opts.getJSONArray("filter") : new JSONArray();
		List<JSONObject> hits = new ArrayList<>();
		for (JSONObject r : rows)
			if ((opts.optBoolean("deleted") || !r.optBoolean("deleted")) && matches(mod, r, filter, true))
				hits.add(r);
		Comparator<JSONObject> order = (a, b) -> 0; // no order_by keeps the stored order
		for (String part : opts.optString("order_by").split(",")) {
			String[] fd = part.trim().split(":");
			Comparator<JSONObject> one = (a, b) -> cmp(value(mod, a, fd[0]), value(mod, b, fd[0]));
			if (!fd[0].isEmpty())
				order = order.thenComparing(fd.length > 1 && fd[1].equalsIgnoreCase("DESC") ? one.reversed() : one);
		}
		hits.sort(order);
		int offset = opts.optInt("offset"), end = Math.min(hits.size(), offset + opts.optInt("max_num", 20));
		JSONArray records = new JSONArray();
		for (int i = offset; i < end; i++)
			records.put(view(mod, hits.get(i), opts.optString("fields")));
		return new JSONObject().put("next_offset", end < hits.size() ? end : -1).put("records", records);
	}

	private boolean matches(String mod, JSONObject r, JSONArray items, boolean and) {
		for (Object item : items)
			if (matches(mod, r, (JSONObject) item) != and)
				return !and;
		return and;
	}

	/** One item: {"$and": [...]}, {"$or": [...]}, {"field": {"$op": v, ...}} or {"field": v}. */
	private boolean matches(String mod, JSONObject r, JSONObject item) {
		boolean ok = true;
		for (String key : item.keySet()) {
			Object want = item.get(key);
			if (key.matches("(?i)\\$(and|or)"))
				ok &= matches(mod, r, (JSONArray) want, key.equalsIgnoreCase("$and"));
			else if (want instanceof JSONObject ops)
				for (String op : ops.keySet())
					ok &= test(value(mod, r, key), op.toLowerCase(), ops.get(op));
			else
				ok &= test(value(mod, r, key), "$equals", want);
		}
		return ok;
	}

	/** Text operators ignore case; a null value passes only $is_null, $not_equals and $not_in. */
	private static boolean test(Object have, String op, Object want) {
		boolean set = have != null && have != NULL;
		String h = String.valueOf(have).toLowerCase(), w = String.valueOf(want).toLowerCase();
		int c = cmp(have, want);
		return switch (op) {
			case "$is_null", "$not_null" -> set == op.equals("$not_null");
			case "$equals", "$not_equals" -> (set && c == 0) != op.equals("$not_equals");
			case "$in", "$not_in" -> (set && ((JSONArray) want).toList().stream().anyMatch(x -> cmp(have, x) == 0)) != op.equals("$not_in");
			case "$starts" -> set && h.startsWith(w);
			case "$ends" -> set && h.endsWith(w);
			case "$contains" -> set && h.contains(w);
			case "$lt" -> set && c < 0;
			case "$lte" -> set && c <= 0;
			case "$gt" -> set && c > 0;
			case "$gte" -> set && c >= 0;
			// Real Sugar also has range operators such as $between and $dateBetween; this stub has
			// no case for them, so they fall to this 422.
			default -> throw new ApiError(422, "invalid_parameter", "Did not recognize the operator: " + op);
		};
	}

	/** Numbers numerically, else text ignoring case; null first. */
	private static int cmp(Object a, Object b) {
		boolean an = a == null || a == NULL, bn = b == null || b == NULL;
		if (an || bn)
			return an == bn ? 0 : an ? -1 : 1;
		try {
			return new BigDecimal(a.toString()).compareTo(new BigDecimal(b.toString()));
		} catch (NumberFormatException e) {
			return a.toString().compareToIgnoreCase(b.toString());
		}
	}

	/** A field's value; a relate field gives rname (default name) of the record its id_name holds. */
	private Object value(String mod, JSONObject r, String name) {
		JSONObject def = field(mod, name);
		if (def != null && def.optString("type").equals("relate"))
			return record(def.getString("module"), value(mod, r, def.getString("id_name"))).map(o -> o.opt(def.optString("rname", "name"))).orElse(null);
		return def == null ? null : r.opt(def.getString("name"));
	}

	/** _module, id, date_modified and the named fields (all but links when none); a named link lists related ids. */
	private JSONObject view(String mod, JSONObject r, String fields) {
		List<String> names = new ArrayList<>(List.of("id", "date_modified"));
		names.addAll(fields.isBlank() ? fields(mod).keySet() : List.of(fields.split(",")));
		JSONObject out = new JSONObject().put("_module", mod);
		for (String n : names) {
			JSONObject def = field(mod, n.trim());
			boolean link = def != null && def.optString("type").equals("link");
			if (def != null && !(link && fields.isBlank()))
				out.put(def.getString("name"), link ? list(def.getString("module"), related(mod, r, def), new JSONObject().put("fields", "id").put("max_num", 1000))
						: Objects.requireNonNullElse(value(mod, r, n.trim()), NULL));
		}
		return out;
	}

	private JSONObject fields(String mod) {
		return modules.getJSONObject(mod).getJSONObject("fields");
	}

	private JSONObject field(String mod, String name) {
		return fields(mod).optJSONObject(keyOf(fields(mod), name));
	}

	private static String keyOf(JSONObject o, String name) {
		return o.keySet().stream().filter(k -> k.equalsIgnoreCase(name)).findFirst().orElse(null);
	}

	private JSONObject create(String mod, JSONObject body, String user) {
		JSONObject r = new JSONObject().put("id", uuid()).put("date_entered", now()).put("deleted", false);
		modules.getJSONObject(mod).getJSONArray("records").put(r);
		return save(mod, r, body, user);
	}

	/** Stores known fields but system and non-db ones, auditing changes; a link field adds and creates. */
	private JSONObject save(String mod, JSONObject r, JSONObject body, String user) {
		boolean existing = r.has("date_modified");
		for (String k : body.keySet()) {
			JSONObject def = field(mod, k);
			String name = def == null ? null : def.getString("name");
			if (def != null && def.optString("type").equals("link")) {
				JSONObject ops = body.getJSONObject(k);
				for (Object add : ops.optJSONArray("add", new JSONArray()))
					addLink(mod, r, def, find(def.getString("module"), ((JSONObject) add).getString("id")));
				for (Object c : ops.optJSONArray("create", new JSONArray()))
					addLink(mod, r, def, create(def.getString("module"), (JSONObject) c, user));
			} else if (def != null && !List.of("id", "date_entered", "date_modified", "deleted").contains(name) && !def.has("source")) {
				Object before = r.opt(name) == null ? NULL : r.get(name), after = body.get(k);
				if (existing && !String.valueOf(before).equals(String.valueOf(after)))
					audit.add(new JSONObject().put("id", uuid()).put("parent_id", r.get("id")).put("field_name", name)
							.put("before", before).put("after", after).put("date_created", now()).put("created_by", user));
				r.put(name, after);
			}
		}
		return view(mod, r.put("date_modified", now()), "");
	}

	/** The [lhs id, rhs id] pairs of the link's relationship. */
	private JSONArray pairs(JSONObject link) {
		return data.getJSONObject("links").getJSONArray(link.getString("relationship"));
	}

	private List<Object> pair(String mod, JSONObject link, JSONObject r, JSONObject other) {
		boolean lhs = data.getJSONObject("relationships").getJSONObject(link.getString("relationship")).getString("lhs_module").equals(mod);
		return lhs ? List.of(r.get("id"), other.get("id")) : List.of(other.get("id"), r.get("id"));
	}

	private List<JSONObject> related(String mod, JSONObject r, JSONObject link) {
		List<Object> pairs = pairs(link).toList();
		return rows(link.getString("module")).stream().filter(o -> !o.optBoolean("deleted") && pairs.contains(pair(mod, link, r, o))).toList();
	}

	private void addLink(String mod, JSONObject r, JSONObject link, JSONObject other) {
		if (!pairs(link).toList().contains(pair(mod, link, r, other)))
			pairs(link).put(pair(mod, link, r, other));
	}

	private static ApiError notFound(String what) {
		return new ApiError(404, "not_found", "Could not find " + what);
	}

	private static String uuid() {
		return UUID.randomUUID().toString();
	}

	private static String now() {
		return OffsetDateTime.now(ZoneOffset.UTC).format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssxxx"));
	}
}
