/*
 * Stand-in for the mobile API server that the app talks to (endpoints, parameters and replies as
 * ../shared/API.md lists them from the app's code); the real server can't be had here.
 *
 * An HttpsServer on 127.0.0.1 with the self-signed localhost.p12 beside this file (password
 * changeit). Its state is in memory, seeded at each start from seed.json, and every reply is
 * computed from that state and the request. Tests start it in-process with start(0) and read the
 * public lists (plain JSON records) and the request log; main() starts it on port 8443 (or args[0]).
 */
package mobileapi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.time.DayOfWeek;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MobileApiServer {

	/** One received request: params are the decoded query and form body (a key sent alone maps to null). */
	public record Request(String method, String path, Map<String, String> params, String user) {}

	/** Fails the request with an HTTP status other than 200. */
	static class Fail extends Exception {
		final int status;

		Fail(int status, String message) {
			super(message);
			this.status = status;
		}
	}

	// The state: one list of records per table, named as in seed.json. Ids, times (Unix seconds)
	// and flags are JSON numbers; org_id scopes a record to an organisation.
	public final List<JSONObject> orgs = new ArrayList<>(), users = new ArrayList<>(), groups = new ArrayList<>(),
			breakTypes = new ArrayList<>(), entityTypes = new ArrayList<>(), roster = new ArrayList<>(),
			timesheets = new ArrayList<>(), shifts = new ArrayList<>(), breaks = new ArrayList<>(),
			leaveTypes = new ArrayList<>(), entitlements = new ArrayList<>(), leaves = new ArrayList<>(),
			leaveShifts = new ArrayList<>(), notices = new ArrayList<>(), userNotices = new ArrayList<>(),
			availability = new ArrayList<>();
	/** Every request received, in order. (Read the state after the app's requests are done, or synchronize on the server.) */
	public final List<Request> requests = new CopyOnWriteArrayList<>();

	static final Path DIR = Paths.get(System.getProperty("mobileapi.dir", "stubs/server"));
	static final Pattern WHEN = Pattern.compile("([dw])([+-]\\d+)(?: (\\d\\d):(\\d\\d))?");
	static final long FOUR_HOURS = 4 * 3600;
	private HttpsServer server;

	public static MobileApiServer start(int port) throws Exception {
		MobileApiServer api = new MobileApiServer();
		api.seed(new JSONObject(Files.readString(DIR.resolve("seed.json"))));

		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		try (InputStream in = Files.newInputStream(DIR.resolve("localhost.p12"))) {
			keyStore.load(in, "changeit".toCharArray());
		}
		KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keys.init(keyStore, "changeit".toCharArray());
		SSLContext tls = SSLContext.getInstance("TLS");
		tls.init(keys.getKeyManagers(), null, null);

		api.server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		api.server.setHttpsConfigurator(new HttpsConfigurator(tls));
		api.server.createContext("/", api::handle);
		api.server.start();
		return api;
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public String orgUrl(int orgId) {
		return "https://localhost:" + port() + "/org/" + orgId;
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws Exception {
		MobileApiServer api = start(args.length > 0 ? Integer.parseInt(args[0]) : 8443);
		System.out.println("Mobile API stand-in listening on https://localhost:" + api.port());
		for (JSONObject org : api.orgs)
			System.out.println("  org " + org.getInt("organisation_id") + " " + org.getString("name") + ": " + api.orgUrl(org.getInt("organisation_id")));
		for (JSONObject user : api.users)
			System.out.println("  user " + user.getString("username") + " / password " + user.getString("password") + " / PIN "
					+ user.getString("pin") + " (user_id " + user.getInt("user_id") + ", orgs " + user.getJSONArray("orgs") + ")");
		Thread.currentThread().join();
	}

	// ---- Seed ----

	private void seed(JSONObject seed) throws Exception {
		load(seed.getJSONArray("orgs"), orgs);
		for (Field field : MobileApiServer.class.getFields())
			if (field.getType() == List.class && seed.has(field.getName()) && field.get(this) != orgs)
				load(seed.getJSONArray(field.getName()), (List<JSONObject>) field.get(this));
	}

	/** Copies the records, turning relative times ("d+1 09:00", "w-4") into Unix seconds. */
	private void load(JSONArray rows, List<JSONObject> table) throws JSONException {
		for (int i = 0; i < rows.length(); i++) {
			JSONObject row = rows.getJSONObject(i);
			ZoneId zone = zone(row.optInt("org_id", row.optInt("organisation_id", orgs.isEmpty() ? 0 : 1)), row);
			for (Iterator<String> keys = row.keys(); keys.hasNext();) {
				String key = keys.next();
				Matcher m = WHEN.matcher(row.optString(key));
				if (row.get(key) instanceof String && m.matches()) {
					LocalDate day = LocalDate.now(zone);
					int n = Integer.parseInt(m.group(2));
					day = m.group(1).equals("w") ? day.with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY)).plusWeeks(n) : day.plusDays(n);
					LocalDateTime at = m.group(3) == null ? day.atStartOfDay() : day.atTime(Integer.parseInt(m.group(3)), Integer.parseInt(m.group(4)));
					row.put(key, at.atZone(zone).toEpochSecond());
				}
			}
			table.add(row);
		}
	}

	private ZoneId zone(int orgId, JSONObject self) {
		JSONObject org = find(orgs, "organisation_id", orgId);
		return ZoneId.of(org != null ? org.optString("time_zone") : self != null ? self.optString("time_zone", "UTC") : "UTC");
	}

	// ---- HTTP ----

	private void handle(HttpExchange exchange) {
		int status = 200;
		String type = "application/json";
		byte[] body;
		try {
			String path = exchange.getRequestURI().getRawPath();
			Map<String, String> params = params(exchange.getRequestURI().getRawQuery(),
					new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			Object reply;
			synchronized (this) {
				JSONObject user = user(exchange.getRequestHeaders().getFirst("Authorization"));
				requests.add(new Request(exchange.getRequestMethod(), path, params, user == null ? null : user.getString("username")));
				try {
					reply = route(exchange.getRequestMethod(), path, params, user);
				} catch (Fail fail) {
					status = fail.status;
					reply = error(fail.getMessage(), fail.status);
				}
			}
			if (reply instanceof byte[]) {
				type = "image/png";
				body = (byte[]) reply;
			} else {
				body = reply.toString().getBytes(StandardCharsets.UTF_8);
			}
		} catch (Exception e) {
			e.printStackTrace();
			status = 500;
			body = ("{\"error\":true,\"errorMessage\":" + JSONObject.quote(String.valueOf(e)) + ",\"errorReference\":500}").getBytes(StandardCharsets.UTF_8);
		}
		try {
			exchange.getResponseHeaders().set("Content-Type", type);
			exchange.sendResponseHeaders(status, body.length);
			exchange.getResponseBody().write(body);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			exchange.close();
		}
	}

	static Map<String, String> params(String... encoded) {
		Map<String, String> params = new LinkedHashMap<>();
		for (String text : encoded)
			if (text != null)
				for (String pair : text.split("&"))
					if (!pair.isEmpty()) {
						int eq = pair.indexOf('=');
						params.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
								eq < 0 ? null : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
					}
		return params;
	}

	/** The user whose Basic credentials match, or null. */
	private JSONObject user(String authorization) throws JSONException {
		if (authorization == null || !authorization.startsWith("Basic "))
			return null;
		String credentials = new String(Base64.getMimeDecoder().decode(authorization.substring(6).trim()), StandardCharsets.UTF_8);
		int colon = credentials.indexOf(':');
		for (JSONObject user : users)
			if (colon > 0 && user.getString("username").equals(credentials.substring(0, colon))
					&& user.getString("password").equals(credentials.substring(colon + 1)))
				return user;
		return null;
	}

	// ---- Endpoints ----

	private Object route(String method, String path, Map<String, String> p, JSONObject user) throws Exception {
		for (JSONObject org : orgs)
			if (path.equals("/" + org.getString("thumb_url")))
				return Files.readAllBytes(DIR.resolve(path.substring(path.lastIndexOf('/') + 1)));
		if (user == null)
			throw new Fail(401, "Invalid username or password");

		int uid = user.getInt("user_id");
		Matcher orgPath = Pattern.compile("/org/(\\d+)(/.*)").matcher(path);
		boolean inOrgPath = orgPath.matches();
		int orgId = inOrgPath ? Integer.parseInt(orgPath.group(1))
				: p.get("oindex") != null ? Integer.parseInt(p.get("oindex")) : user.getInt("pref_organisation_id");
		String rest = inOrgPath ? orgPath.group(2) : path;
		boolean member = contains(user.getJSONArray("orgs"), orgId);
		if (!member && !p.containsKey("include[user]"))
			throw new Fail(403, "Not a member of organisation " + orgId);
		Matcher number = Pattern.compile("/(-?\\d+)").matcher(rest);
		int id = number.find() ? Integer.parseInt(number.group(1)) : 0;
		JSONObject org = find(orgs, "organisation_id", orgId);
		ZoneId zone = zone(orgId, null);
		long now = System.currentTimeMillis() / 1000;

		switch (method + " " + rest.replaceAll("/-?\\d+", "/#")) {

		case "GET /api/#/mobile": { // #1 auth, #3 org settings, #5 roster
			JSONObject reply = new JSONObject();
			if (p.containsKey("include[user]")) {
				reply.put("user", pick(user, "user_id", "username", "given_names", "surname", "email", "pref_organisation_id", "permission_set_id"));
				reply.put("org_user_id", uid);
				reply.put("org_id", member ? orgId : user.getInt("pref_organisation_id"));
			}
			if (p.containsKey("include[organisations]")) {
				JSONArray list = new JSONArray();
				for (JSONObject o : orgs)
					if (contains(user.getJSONArray("orgs"), o.getInt("organisation_id")))
						list.put(pick(o, "organisation_id", "enabled", "name", "thumb_url", "time_zone"));
				reply.put("organisations", list);
			}
			if (p.containsKey("include[modules]"))
				reply.put("modules", user.get("modules"));
			if (p.containsKey("include[permissions]"))
				reply.put("permissions", user.get("permissions"));
			if (p.containsKey("include[settings]")) {
				JSONObject settings = pick(org, "name", "time_zone", "thumb_url", "flexible_leave", "has_timesheets");
				settings.put("ORG_ROSTER_LENGTH", obj("value", org.get("roster_length")));
				settings.put("ORG_ROSTER_START", obj("value", org.get("roster_start")));
				reply.put("settings", settings);
			}
			if (p.containsKey("include[roster]")) {
				JSONArray list = new JSONArray();
				for (JSONObject shift : where(roster, "org_id", orgId, "user_id", uid))
					if (shift.getLong("date_end") > now - 24 * 3600)
						list.put(rosterItem(shift));
				reply.put("roster", list);
			}
			if (p.containsKey("include[custom_entity_types]"))
				reply.put("custom_entity_types", new JSONArray(where(entityTypes, "org_id", orgId)));
			return reply;
		}

		case "GET /org_user/me": { // #2
			JSONArray userGroups = new JSONArray(), roleGroups = new JSONArray();
			int mainGroup = 0;
			for (JSONObject g : where(groups, "org_id", orgId))
				if (contains(user.getJSONArray("groups"), g.getInt("group_id"))) {
					mainGroup = mainGroup == 0 ? g.getInt("group_id") : mainGroup;
					userGroups.put(obj("status", 1, "group_id", g.get("group_id"), "group_name", g.get("name")));
					roleGroups.put(pick(g, "group_id", "type", "site_name", "area_name", "name"));
				}
			JSONObject me = pick(user, "user_id", "username", "given_names", "surname", "email");
			me.put("pin", user.get("pin_hash"));
			me.put("group_id", mainGroup);
			me.put("user_groups", userGroups);
			me.put("groups", roleGroups);
			me.put("position_type_breaks", new JSONArray(where(breakTypes, "org_id", orgId)));
			me.put("perms", user.get("permissions"));
			return me;
		}

		case "GET /custom_entity_type": // #6
			return obj("custom_entity_types", new JSONArray(where(entityTypes, "org_id", orgId)));

		case "PUT /assigned_roster_shift/#/confirm": { // #7
			JSONObject shift = first(where(roster, "shift_id", id, "user_id", uid));
			if (shift == null)
				return error("No such rostered shift", 107);
			shift.put("confirmed", 1);
			return rosterItem(shift);
		}

		case "GET /actual_shift/clocked_on": // #8
		case "GET /actual_shift/on_break": { // #9
			JSONObject shift = openShift(uid, orgId);
			boolean wanted = shift != null && (rest.endsWith("clocked_on") || openBreak(shift) != null);
			return obj("actual_shifts", wanted ? new JSONArray().put(shift(shift)) : new JSONArray());
		}

		case "GET /actual_shift/#/available_breaks": { // #10
			JSONObject shift = first(where(shifts, "actual_shift_id", id, "user_id", uid));
			return shift == null ? error("No such shift", 110) : obj("position_type_breaks", new JSONArray(breaksAllowed(shift)));
		}

		case "POST /actual_shift/clock_on": // #11
		case "POST /actual_shift/clock_on_offline": { // #12
			if (openShift(uid, orgId) != null)
				return error("You are already clocked on", 111);
			int groupId = Integer.parseInt(p.get("group_id"));
			if (!contains(user.getJSONArray("groups"), groupId) || where(groups, "group_id", groupId, "org_id", orgId).isEmpty())
				return error("You do not hold that role", 112);
			long start = Long.parseLong(p.get("date_start"));
			int shiftId = nextId(shifts, "actual_shift_id");
			JSONObject shift = obj("actual_shift_id", shiftId, "original_id", shiftId, "org_id", orgId, "user_id", uid,
					"group_id", groupId, "date_start", start, "date_end", 0, "message", null, "date_created", now,
					"date_last_modified", now, "type", "Clocked", "is_confirmed", 0, "is_approved", 0, "status", 1);
			// a rostered shift in this role starting within four hours is the one being worked
			for (JSONObject planned : where(roster, "org_id", orgId, "user_id", uid, "group_id", groupId))
				if (!planned.has("actual_shift_id") && Math.abs(planned.getLong("date_start") - start) <= FOUR_HOURS) {
					planned.put("actual_shift_id", shiftId);
					shift.put("roster_shift_id", planned.get("shift_id"));
					break;
				}
			shifts.add(shift);
			return shift(shift);
		}

		case "PUT /actual_shift/clock_off": // #13
		case "PUT /actual_shift/clock_off_offline": { // #14
			JSONObject shift = openShift(uid, orgId);
			if (shift == null)
				return error("You are not clocked on", 113);
			long end = Long.parseLong(p.get("date_end"));
			JSONObject pause = openBreak(shift);
			if (pause != null)
				pause.put("date_end", end);
			shift.put("date_end", end);
			shift.put("date_last_modified", now);
			return obj("actual_shifts", new JSONArray().put(shift(shift)));
		}

		case "POST /actual_shift_break/clock_on": { // #15
			JSONObject shift = openShift(uid, orgId);
			if (shift == null)
				return error("You are not clocked on", 115);
			if (openBreak(shift) != null)
				return error("You are already on a break", 116);
			JSONObject kind = first(where(breaksAllowed(shift), "position_type_break_id", Integer.parseInt(p.get("position_type_break_id"))));
			if (kind == null)
				return error("That break is not available on this shift", 117);
			JSONObject pause = obj("actual_shift_break_id", nextId(breaks, "actual_shift_break_id"), "actual_shift_id", shift.get("actual_shift_id"),
					"position_type_break_id", kind.get("position_type_break_id"), "comment", kind.get("comment"),
					"date_start", Long.parseLong(p.get("date_start")), "date_end", 0, "max_length", kind.get("max_length"),
					"paid", kind.optInt("paid"), "status", 1);
			breaks.add(pause);
			return pause;
		}

		case "PUT /actual_shift_break/clock_off": { // #16
			JSONObject shift = openShift(uid, orgId);
			JSONObject pause = shift == null ? null : openBreak(shift);
			if (pause == null)
				return error("You are not on a break", 118);
			pause.put("date_end", Long.parseLong(p.get("date_end")));
			return pause;
		}

		case "PUT /api/#/actual_shift/message": { // #17
			JSONObject shift = first(where(shifts, "org_id", orgId, "user_id", uid, "original_id", Integer.parseInt(p.get("actual_shift_original_id"))));
			if (shift == null)
				return error("No such shift", 119);
			shift.put("message", p.get("message"));
			shift.put("date_last_modified", now);
			return shift(shift);
		}

		case "GET /timesheet": // #18
			return page(where(timesheets, "org_id", orgId), p, "timesheets");

		case "GET /actual_shift": { // #19
			List<JSONObject> rows = new ArrayList<>();
			for (JSONObject shift : where(shifts, "org_id", orgId))
				rows.add(shift(shift));
			return page(rows, p, "actual_shifts");
		}

		case "GET /leave_shift": { // #20
			List<JSONObject> rows = new ArrayList<>();
			for (JSONObject row : where(leaveShifts, "org_id", orgId)) {
				JSONObject out = copy(row);
				JSONObject leave = find(leaves, "leave_id", row.getInt("leave_id"));
				out.put("confirmed", row.optInt("is_confirmed") == 1 ? "Confirmed" : "Unconfirmed");
				out.put("leave", obj("leave_id", row.get("leave_id"), "leave_type_name", leaveTypeName(leave)));
				rows.add(out);
			}
			return page(rows, p, "leave_shifts");
		}

		case "PUT /actual_shift/#/confirm": { // #21
			JSONObject shift = first(where(shifts, "actual_shift_id", id, "user_id", uid));
			if (shift == null)
				return error("No such shift", 121);
			shift.put("is_confirmed", 1);
			return shift(shift);
		}

		case "GET /user_notice": { // #22
			List<JSONObject> rows = new ArrayList<>();
			for (JSONObject row : where(userNotices, "org_id", orgId))
				rows.add(userNotice(row));
			return page(rows, p, "user_notices");
		}

		case "PUT /user_notice/#/mark_read": { // #23
			JSONObject row = first(where(userNotices, "user_notice_id", id, "user_id", uid));
			if (row == null)
				return error("No such notice", 123);
			row.put("is_read", 1);
			return userNotice(row);
		}

		case "POST /notice": { // #24
			int noticeId = nextId(notices, "notice_id");
			notices.add(obj("notice_id", noticeId, "org_id", orgId, "type", Integer.parseInt(p.getOrDefault("type", "1")),
					"from_user_id", Integer.parseInt(p.get("from_user_id")), "date_sent", Long.parseLong(p.get("date_sent")),
					"subject", p.get("subject"), "body", p.get("body"), "rich", Integer.parseInt(p.getOrDefault("rich", "0")), "request_id", 0));
			return obj("notice_id", noticeId);
		}

		case "POST /user_notice": { // #25
			JSONObject notice = find(notices, "notice_id", Integer.parseInt(p.get("notice_id")));
			if (notice == null)
				return error("No such notice", 125);
			JSONObject row = obj("user_notice_id", nextId(userNotices, "user_notice_id"), "org_id", orgId, "user_id", Integer.parseInt(p.get("user_id")),
					"notice_id", notice.get("notice_id"), "location", Integer.parseInt(p.get("location")), "is_read", 0, "from_name", p.get("from_name"));
			userNotices.add(row);
			return userNotice(row);
		}

		case "GET /leave/#": { // #26
			JSONObject leave = first(where(leaves, "leave_id", id, "org_id", orgId));
			if (leave == null)
				return error("No such leave request", 126);
			JSONObject out = leave(leave, zone);
			out.put("user", pick(find(users, "user_id", leave.getInt("user_id")), "user_id", "given_names", "surname"));
			return out;
		}

		case "POST /leave": { // #27
			int typeId = Integer.parseInt(p.get("leave_type_id"));
			if (where(leaveTypes, "leave_type_id", typeId, "org_id", orgId).isEmpty())
				return error("No such leave type", 127);
			JSONObject leave = obj("leave_id", nextId(leaves, "leave_id"), "org_id", orgId, "user_id", uid, "leave_type_id", typeId,
					"date_start", Long.parseLong(p.get("date_start")), "date_end", Long.parseLong(p.get("date_end")),
					"date_start_all_day", Integer.parseInt(p.getOrDefault("date_start_all_day", "0")),
					"date_end_all_day", Integer.parseInt(p.getOrDefault("date_end_all_day", "0")),
					"paid", Integer.parseInt(p.getOrDefault("paid", "0")), "flexible", Integer.parseInt(p.getOrDefault("flexible", "0")),
					"comment", p.getOrDefault("comment", ""), "reply_comment", "", "approved", 0, "actioned", 0, "actioned_user_id", 0,
					"date_added", now, "date_actioned", 0, "recurrence_id", 0, "status", 1);
			leaves.add(leave);
			return leave(leave, zone);
		}

		case "GET /leave": { // #28
			List<JSONObject> rows = new ArrayList<>();
			for (JSONObject leave : where(leaves, "org_id", orgId))
				rows.add(leave(leave, zone));
			return page(rows, p, "leaves");
		}

		case "GET /leave_type": { // #29
			int forUser = p.get("user_id") != null ? Integer.parseInt(p.get("user_id")) : uid;
			List<JSONObject> rows = new ArrayList<>();
			for (JSONObject type : where(leaveTypes, "org_id", orgId)) {
				JSONObject out = copy(type);
				JSONObject entitlement = first(where(entitlements, "leave_type_id", type.get("leave_type_id"), "user_id", forUser));
				out.put("entitlement_id", entitlement == null ? 0 : entitlement.getInt("entitlement_id"));
				out.put("balance", entitlement == null ? JSONObject.NULL : entitlement.get("balance"));
				if (entitlement != null)
					out.put("entitlement", pick(entitlement, "entitlement_id", "name"));
				rows.add(out);
			}
			return page(rows, p, "leave_types");
		}

		case "GET /availability/#": { // #30
			long from = Long.parseLong(p.get("from")), until = Long.parseLong(p.get("until"));
			JSONArray list = new JSONArray();
			for (JSONObject row : where(availability, "org_id", orgId, "user_id", id)) {
				ZonedDateTime start = Instant.ofEpochSecond(row.getLong("date_start")).atZone(zone);
				long length = row.getLong("date_end") - row.getLong("date_start");
				// a weekly row repeats in every week from its own on
				long week = row.optInt("weekly") == 1 ? Math.max(0, ChronoUnit.WEEKS.between(start, Instant.ofEpochSecond(from).atZone(zone))) : 0;
				for (long w = week; w <= week + (row.optInt("weekly") == 1 ? 1 : 0); w++) {
					long s = start.plusWeeks(w).toEpochSecond();
					if (s <= until && s + length > from && s < row.optLong("until", Long.MAX_VALUE))
						list.put(obj("availability_id", row.get("availability_id"), "period_type", row.get("period_type"), "date_start", s, "date_end", s + length));
				}
			}
			return obj("availability", obj("period_start", from, "period_end", until + 1, "is_locked", until < now, "availabilities", list));
		}

		case "PUT /availability/#": { // #31
			long from = Long.parseLong(p.get("date_start")), to = Long.parseLong(p.get("date_end"));
			boolean weekly = "0".equals(p.get("once_off"));
			List<JSONObject> replaced = new ArrayList<>();
			for (JSONObject row : where(availability, "org_id", orgId, "user_id", id))
				if (row.optInt("weekly") == 1 ? weekly : row.getLong("date_start") >= from && row.getLong("date_start") < to)
					replaced.add(row);
			availability.removeAll(replaced);
			for (JSONObject row : replaced) // an earlier weekly row stops repeating where the new one starts
				if (row.optInt("weekly") == 1 && row.getLong("date_start") < from)
					availability.add(row.put("until", from));
			int saved = 0;
			for (int i = 0; p.containsKey("availabilities[" + i + "]"); i++, saved++) {
				JSONObject slot = new JSONObject(p.get("availabilities[" + i + "]"));
				long start = LocalDateTime.parse(slot.getString("date_start")).atZone(zone).toEpochSecond();
				long end = LocalDateTime.parse(slot.getString("date_end")).atZone(zone).toEpochSecond();
				String kind = "not_approved"; // a new slot waits for approval; one already there keeps its type
				for (JSONObject old : replaced)
					if (old.getLong("date_start") == start && old.getLong("date_end") == end)
						kind = old.getString("period_type");
				availability.add(obj("availability_id", nextId(availability, "availability_id"), "org_id", orgId, "user_id", id,
						"period_type", kind, "date_start", start, "date_end", end, "weekly", weekly ? 1 : 0));
			}
			return obj("success", true, "message", "Saved " + saved + (weekly ? " weekly" : "") + " availabilities");
		}

		default:
			throw new Fail(404, "No such endpoint: " + method + " " + path);
		}
	}

	// ---- Reply records ----

	private JSONObject shift(JSONObject shift) throws JSONException {
		JSONObject out = copy(shift);
		JSONObject group = find(groups, "group_id", shift.getInt("group_id"));
		out.put("group_name", group == null ? "" : group.getString("name"));
		if (group != null)
			out.put("group", pick(group, "site_name", "area_name", "name"));
		out.put("confirmed", shift.optInt("is_confirmed") == 1 ? "Confirmed" : "Unconfirmed");
		JSONObject planned = shift.has("roster_shift_id") ? find(roster, "shift_id", shift.getInt("roster_shift_id")) : null;
		if (planned != null)
			out.put("assigned_roster_shift", pick(planned, "date_start", "date_end", "break_length", "break_start"));
		JSONArray taken = new JSONArray();
		long unpaid = 0;
		for (JSONObject pause : where(breaks, "actual_shift_id", shift.get("actual_shift_id"))) {
			taken.put(pause);
			if (pause.optInt("paid") != 1 && pause.getLong("date_end") > 0)
				unpaid += pause.getLong("date_end") - pause.getLong("date_start");
		}
		out.put("actual_shift_breaks", taken);
		long clocked = shift.getLong("date_end") > 0 ? shift.getLong("date_end") - shift.getLong("date_start") : 0;
		out.put("calculated_length_clocked", clocked);
		out.put("calculated_length", Math.max(0, clocked - unpaid));
		return out;
	}

	private JSONObject rosterItem(JSONObject planned) throws JSONException {
		JSONObject out = copy(planned);
		JSONObject group = find(groups, "group_id", planned.getInt("group_id"));
		out.put("site_name", group.get("site_name"));
		out.put("area_name", group.get("area_name"));
		out.put("group_name", group.get("name"));
		out.put("perms", obj("can_confirm", planned.optInt("confirmed") == 0));
		out.put("calculated_length", planned.getLong("date_end") - planned.getLong("date_start") - planned.optLong("break_length"));
		return out;
	}

	private JSONObject userNotice(JSONObject row) throws JSONException {
		JSONObject out = copy(row);
		JSONObject notice = copy(find(notices, "notice_id", row.getInt("notice_id")));
		JSONObject from = find(users, "user_id", notice.getInt("from_user_id"));
		if (!notice.has("from_name"))
			notice.put("from_name", from != null ? from.getString("given_names") + " " + from.getString("surname") : row.optString("from_name", ""));
		out.put("notice", notice);
		return out;
	}

	private JSONObject leave(JSONObject leave, ZoneId zone) throws JSONException {
		JSONObject out = copy(leave);
		DateTimeFormatter day = DateTimeFormatter.ofPattern("EEE d MMM yyyy", Locale.ENGLISH);
		String start = day.format(Instant.ofEpochSecond(leave.getLong("date_start")).atZone(zone));
		String end = day.format(Instant.ofEpochSecond(leave.getLong("date_end")).atZone(zone));
		out.put("date_period", start.equals(end) ? start : start + " - " + end);
		// a day of leave counts as 7.6 hours; leave within a day counts its clock hours
		long length = leave.getLong("date_end") - leave.getLong("date_start");
		double hours = length < 24 * 3600 && leave.optInt("date_start_all_day") == 0 ? length / 3600.0 : Math.ceil(length / 86400.0) * 7.6;
		out.put("hour_totals", hours);
		out.put("paid_hour_totals", leave.optInt("paid") == 1 ? hours : 0);
		out.put("unpaid_hour_totals", leave.optInt("paid") == 1 ? 0 : hours);
		out.put("leave_type_name", leaveTypeName(leave));
		return out;
	}

	private String leaveTypeName(JSONObject leave) throws JSONException {
		JSONObject type = leave == null ? null : find(leaveTypes, "leave_type_id", leave.getInt("leave_type_id"));
		return type == null ? "Leave" : type.getString("name");
	}

	private JSONObject openShift(int userId, int orgId) {
		return first(where(shifts, "user_id", userId, "org_id", orgId, "date_end", 0));
	}

	private JSONObject openBreak(JSONObject shift) throws JSONException {
		return first(where(breaks, "actual_shift_id", shift.get("actual_shift_id"), "date_end", 0));
	}

	/** The org's break types that the shift has not yet used up. */
	private List<JSONObject> breaksAllowed(JSONObject shift) throws JSONException {
		List<JSONObject> allowed = new ArrayList<>();
		for (JSONObject kind : where(breakTypes, "org_id", shift.get("org_id")))
			if (where(breaks, "actual_shift_id", shift.get("actual_shift_id"), "position_type_break_id", kind.get("position_type_break_id")).size() < kind.getInt("max_num_shift"))
				allowed.add(kind);
		return allowed;
	}

	/**
	 * A list reply: filters the rows by each parameter naming one of their fields ("status=1",
	 * "date_start|gte=…", "notice[type|in]=1,2,3"; parameters naming no field are ignored), sorts
	 * them by sort_order/sort_order_dir and returns page (at least 1) of per_page rows.
	 */
	static JSONObject page(List<JSONObject> rows, Map<String, String> p, String key) throws JSONException {
		Pattern filter = Pattern.compile("(\\w+)(?:\\[(\\w+)(?:\\|(\\w+))?\\]|\\|(\\w+))?");
		List<JSONObject> kept = new ArrayList<>();
		rows: for (JSONObject row : rows) {
			for (Map.Entry<String, String> param : p.entrySet()) {
				Matcher m = filter.matcher(param.getKey());
				if (param.getValue() == null || !m.matches() || param.getKey().matches("page|per_page|sort_order|sort_order_dir"))
					continue;
				JSONObject target = m.group(2) == null ? row : row.optJSONObject(m.group(1));
				String field = m.group(2) == null ? m.group(1) : m.group(2);
				String op = m.group(3) != null ? m.group(3) : m.group(4) != null ? m.group(4) : "eq";
				if (target == null || !target.has(field))
					continue;
				Object value = target.get(field);
				boolean ok = switch (op) {
					case "gt" -> compare(value, param.getValue()) > 0;
					case "gte" -> compare(value, param.getValue()) >= 0;
					case "lt" -> compare(value, param.getValue()) < 0;
					case "lte" -> compare(value, param.getValue()) <= 0;
					case "in" -> List.of(param.getValue().split(",")).stream().anyMatch(v -> compare(value, v.trim()) == 0);
					default -> compare(value, param.getValue()) == 0;
				};
				if (!ok)
					continue rows;
			}
			kept.add(row);
		}
		String order = p.get("sort_order");
		if (order != null) {
			int dir = "desc".equalsIgnoreCase(p.get("sort_order_dir")) ? -1 : 1;
			kept.sort((a, b) -> dir * compare(a.opt(order), String.valueOf(b.opt(order))));
		}
		int perPage = Math.max(1, p.get("per_page") != null ? Integer.parseInt(p.get("per_page")) : 50);
		int page = Math.max(1, p.get("page") != null ? Integer.parseInt(p.get("page")) : 1);
		int pages = Math.max(1, (kept.size() + perPage - 1) / perPage);
		List<JSONObject> slice = kept.subList(Math.min(kept.size(), (page - 1) * perPage), Math.min(kept.size(), page * perPage));
		return obj("page", page, "pages", pages, "per_page", perPage, "total", kept.size(), key, new JSONArray(slice));
	}

	/** Compares numerically when both sides are numbers, else as text. */
	static int compare(Object value, String other) {
		try {
			return Double.compare(Double.parseDouble(String.valueOf(value)), Double.parseDouble(other));
		} catch (NumberFormatException e) {
			return String.valueOf(value).compareTo(other);
		}
	}

	// ---- Record helpers ----

	static JSONObject error(String message, int reference) throws JSONException {
		return obj("error", true, "errorMessage", message, "errorReference", reference);
	}

	static JSONObject obj(Object... keysAndValues) throws JSONException {
		JSONObject o = new JSONObject();
		for (int i = 0; i < keysAndValues.length; i += 2)
			o.put((String) keysAndValues[i], keysAndValues[i + 1] == null ? JSONObject.NULL : keysAndValues[i + 1]);
		return o;
	}

	static JSONObject copy(JSONObject o) throws JSONException {
		return new JSONObject(o.toString());
	}

	/** The named fields that the record has. */
	static JSONObject pick(JSONObject o, String... keys) throws JSONException {
		JSONObject out = new JSONObject();
		for (String key : keys)
			if (o.has(key))
				out.put(key, o.get(key));
		return out;
	}

	/** The records whose fields equal the given values (compared as text). */
	static List<JSONObject> where(List<JSONObject> table, Object... keysAndValues) {
		List<JSONObject> rows = new ArrayList<>();
		rows: for (JSONObject row : table) {
			for (int i = 0; i < keysAndValues.length; i += 2)
				if (!row.has((String) keysAndValues[i]) || compare(row.opt((String) keysAndValues[i]), String.valueOf(keysAndValues[i + 1])) != 0)
					continue rows;
			rows.add(row);
		}
		return rows;
	}

	static JSONObject find(List<JSONObject> table, String key, int id) {
		return first(where(table, key, id));
	}

	static JSONObject first(List<JSONObject> rows) {
		return rows.isEmpty() ? null : rows.get(0);
	}

	static int nextId(List<JSONObject> table, String key) {
		int max = 0;
		for (JSONObject row : table)
			max = Math.max(max, row.optInt(key));
		return max + 1;
	}

	static boolean contains(JSONArray ids, int id) {
		for (int i = 0; i < ids.length(); i++)
			if (ids.optInt(i) == id)
				return true;
		return false;
	}
}
