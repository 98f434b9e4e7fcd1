/*
 * Every helper reaches the backend through request, which sends JSON with the app id and master
 * key headers and turns any answer of status 400 or more into an exception carrying the server's
 * error body. create, get, find and signUp build the REST paths on top of it, and geoPoint and
 * pointer build the typed JSON values that rows and queries take. mails and pushes read the
 * server's data directory directly rather than going through REST.
 */
package com.beldero.elseplatform;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/** Test helper: sets up and reads rows of the backend in stubs/parse-server through its REST API (master key). */
public final class Backend {

	private static final String URL = "http://127.0.0.1:1337/parse/";
	private static final File DATA = new File("stubs/parse-server/data");

	private Backend() {
	}

	/** A name no other run has used. */
	public static String unique(String prefix) {
		// The first 8 characters of a random UUID string are hex digits that come before its first
		// dash, so the prefix "acc" gives "acc" followed by 8 hex digits.
		return prefix + UUID.randomUUID().toString().substring(0, 8);
	}

	public static JSONObject request(String method, String path, JSONObject body) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(URL + path).openConnection();
		connection.setRequestMethod(method);
		connection.setRequestProperty("X-Parse-Application-Id", "elseapp");
		connection.setRequestProperty("X-Parse-Master-Key", "elseapp-master-key");
		connection.setRequestProperty("Content-Type", "application/json");
		if (body != null) {
			connection.setDoOutput(true);
			try (OutputStream out = connection.getOutputStream()) {
				out.write(body.toString().getBytes(StandardCharsets.UTF_8));
			}
		}
		// getResponseCode sends the request and blocks until the status is in, so the body written
		// above has to be complete before this call.
		int status = connection.getResponseCode();
		// A failed request has its body on the error stream, since getInputStream would throw
		// instead of giving the server's JSON message.
		try (InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream()) {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			in.transferTo(bytes);
			// The whole body is parsed as one JSON object, so an empty or non-object answer fails
			// here with a JSONException.
			JSONObject answer = new JSONObject(bytes.toString("UTF-8"));
			if (status >= 400) {
				throw new IllegalStateException(method + " " + path + ": " + answer);
			}
			return answer;
		}
	}

	/** Stores a row and answers its objectId. */
	public static String create(String className, JSONObject fields) throws Exception {
		return request("POST", "classes/" + className, fields).getString("objectId");
	}

	public static JSONObject get(String className, String objectId) throws Exception {
		return request("GET", "classes/" + className + "/" + objectId, null);
	}

	public static JSONArray find(String className, JSONObject where) throws Exception {
		// The where object is sent URL-encoded as a Parse query; for example, a pointer value
		// matches the rows whose field points at that object.
		return request("GET", "classes/" + className + "?where="
				+ URLEncoder.encode(where.toString(), "UTF-8"), null).getJSONArray("results");
	}

	/** Signs a user up with the fields given and answers the user's objectId. */
	public static String signUp(String email, String password, JSONObject fields) throws Exception {
		// When fields is given, that same object gets username, email and password added to it, so
		// it still holds them after the call.
		JSONObject user = fields == null ? new JSONObject() : fields;
		user.put("username", email).put("email", email).put("password", password);
		return request("POST", "users", user).getString("objectId");
	}

	public static JSONObject geoPoint(double latitude, double longitude) throws Exception {
		return new JSONObject().put("__type", "GeoPoint").put("latitude", latitude).put("longitude", longitude);
	}

	public static JSONObject pointer(String className, String objectId) throws Exception {
		return new JSONObject().put("__type", "Pointer").put("className", className).put("objectId", objectId);
	}

	/** The records of the mail stand-in (one JSON object a mail). */
	public static List<JSONObject> mails() throws Exception {
		return lines(new File(DATA, "mails.jsonl"));
	}

	/** The records of the push stand-in (one JSON object a notification). */
	public static List<JSONObject> pushes() throws Exception {
		return lines(new File(DATA, "pushes.jsonl"));
	}

	/**
	 * A file that does not exist yet gives an empty list, and blank lines are skipped; every other
	 * line must parse as one JSON object.
	 */
	private static List<JSONObject> lines(File file) throws Exception {
		List<JSONObject> records = new ArrayList<>();
		if (file.exists()) {
			for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
				if (!line.isEmpty()) {
					records.add(new JSONObject(line));
				}
			}
		}
		return records;
	}
}
