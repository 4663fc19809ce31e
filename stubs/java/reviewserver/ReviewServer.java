/*
 * STAND-IN for the review server, the web platform that the reviewer plugin logs in to, which
 * cannot be had here. It is a small working server on a localhost port: it serves its own sample
 * data (stubs/data/reviewserver.json, with the DICOM series and visit files beside it) and keeps
 * the reviews and review files it receives in memory while it runs.
 *
 *     java -cp "target/test-classes:target/imagej/plugins/jars/*" reviewserver.ReviewServer [port] [dataDir]
 *
 * Protocol shared with fr.mitator.v2.Apis: plain HTTP, JSON bodies. Every call but login carries
 * "Authorization: Bearer <token>". An error answers its HTTP status with {"error": "message"}
 * (401 not logged in or wrong password, 403 not allowed, 404 unknown study, visit, review or file,
 * 409 the review exists already).
 *
 *   POST   /api/login                                     {"username","password"} -> {"token"}
 *   GET    /api/studies                                   -> ["STUDY", ...] the studies the user reviews
 *   GET    /api/studies/{study}/tree                      -> {"name","patients":[{"id","code","tags":[],"visits":[
 *              {"id","visitGroupName","visitTypeName","visitTypeOrder","isAdjudication","reviewAvailable","reviewStatus",...}]}]}
 *   GET    /api/studies/{study}/visits/{id}               -> {"reviewAvailable","stateInvestigatorForm",
 *              "stateQualityControl","reviewStatus","files":{"key":"file name"}}
 *   GET    /api/studies/{study}/visits/{id}/review        -> the user's review, or null when there is none
 *   POST   /api/studies/{study}/visits/{id}/review        {"data","adjudication","validated"} -> review
 *   PUT    /api/reviews/{reviewId}                        {"data","validated"} -> review
 *   POST   /api/reviews/{reviewId}/files/{key}            the file's content -> {}
 *   GET    /api/reviews/{reviewId}/files/{key}            -> the file
 *   DELETE /api/reviews/{reviewId}/files/{key}            -> {}
 *   GET    /api/studies/{study}/visits/{id}/files/{key}   -> the visit's file
 *   GET    /api/studies/{study}/visits/{id}/associated-data -> {...}
 *   GET    /api/studies/{study}/visits/{id}/dicoms        -> {"studyInstanceUID","numberOfInstances"}
 *   GET    /api/studies/{study}/visits/{id}/dicoms/{studyInstanceUID}.zip -> zip of the visit's DICOM files
 *
 * A review is {"id","visitId","userId","studyName","validated","adjudication","data","files":["key"]}.
 * Files come back with "Content-Disposition: attachment; filename=...". A validated review can no
 * longer be changed, and the visit's review is then no longer available to that user.
 */
package reviewserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ReviewServer {

	/** Keys of the sample visits that stay on the server. */
	private static final String[] SERVER_ONLY = {"studyInstanceUID", "dicomFolder", "files", "associatedData"};

	private final HttpServer server;
	private final File dataDir;
	private final JsonObject data;
	private final Map<Integer, JsonObject> visits = new HashMap<>();
	private final Map<Integer, String> visitStudy = new HashMap<>();
	private final Map<String, JsonObject> sessions = new HashMap<>();
	private final Map<Integer, JsonObject> reviews = new LinkedHashMap<>();
	private final Map<Integer, Map<String, byte[]>> reviewFiles = new HashMap<>();
	private int nextReviewId = 1;

	public ReviewServer(int port, File dataDir) throws IOException {
		this.dataDir = dataDir;
		this.data = JsonParser.parseString(new String(Files.readAllBytes(new File(dataDir, "reviewserver.json").toPath()),
				StandardCharsets.UTF_8)).getAsJsonObject();
		for (Map.Entry<String, JsonElement> study : data.getAsJsonObject("studies").entrySet()) {
			for (JsonElement patient : study.getValue().getAsJsonObject().getAsJsonArray("patients")) {
				for (JsonElement visit : patient.getAsJsonObject().getAsJsonArray("visits")) {
					int id = visit.getAsJsonObject().get("id").getAsInt();
					visits.put(id, visit.getAsJsonObject());
					visitStudy.put(id, study.getKey());
				}
			}
		}
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/api/", this::handle);
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void start() {
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		ReviewServer reviewServer = new ReviewServer(port, new File(args.length > 1 ? args[1] : "stubs/data"));
		reviewServer.start();
		System.out.println("Review server stand-in on http://localhost:" + reviewServer.getPort());
	}

	private static class HttpError extends Exception {
		final int status;

		HttpError(int status, String message) {
			super(message);
			this.status = status;
		}
	}

	/** A file to send back, with its name. */
	private static class Download {
		final String name;
		final byte[] content;

		Download(String name, byte[] content) {
			this.name = name;
			this.content = content;
		}
	}

	private synchronized void handle(HttpExchange exchange) throws IOException {
		Object reply;
		int status = 200;
		try {
			byte[] body = readAll(exchange);
			String[] path = exchange.getRequestURI().getPath().substring("/api/".length()).split("/");
			reply = route(exchange.getRequestMethod(), path, body, exchange.getRequestHeaders().getFirst("Authorization"));
		} catch (HttpError e) {
			status = e.status;
			JsonObject error = new JsonObject();
			error.addProperty("error", e.getMessage());
			reply = error;
		} catch (RuntimeException e) {
			status = 400;
			JsonObject error = new JsonObject();
			error.addProperty("error", "Bad request: " + e);
			reply = error;
		}
		byte[] content;
		if (reply instanceof Download) {
			content = ((Download) reply).content;
			exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
			exchange.getResponseHeaders().set("Content-Disposition", "attachment; filename=\"" + ((Download) reply).name + "\"");
		} else {
			content = new Gson().toJson((JsonElement) reply).getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "application/json");
		}
		exchange.sendResponseHeaders(status, content.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(content);
		}
	}

	private Object route(String method, String[] path, byte[] body, String authorization) throws HttpError, IOException {
		if (path.length == 1 && path[0].equals("login") && method.equals("POST")) {
			return login(json(body));
		}
		JsonObject user = authorization == null ? null : sessions.get(authorization.replaceFirst("^Bearer ", ""));
		if (user == null) throw new HttpError(401, "Not logged in");
		if (path[0].equals("studies") && path.length == 1 && method.equals("GET")) {
			return user.get("studies");
		}
		if (path[0].equals("studies") && path.length >= 3) {
			String study = requireStudy(user, path[1]);
			if (path[2].equals("tree") && path.length == 3) return tree(user, study);
			if (path[2].equals("visits") && path.length >= 4) return visitRoute(method, path, body, user, requireVisit(study, path[3]));
		}
		if (path[0].equals("reviews") && path.length >= 2) {
			JsonObject review = reviews.get(Integer.valueOf(path[1]));
			if (review == null || review.get("userId").getAsInt() != user.get("id").getAsInt()) {
				throw new HttpError(404, "Unknown review " + path[1]);
			}
			if (path.length == 2 && method.equals("PUT")) return updateReview(review, json(body));
			if (path.length == 4 && path[2].equals("files")) return reviewFile(method, review, path[3], body);
		}
		throw new HttpError(404, "No such call: " + method + " " + String.join("/", path));
	}

	private Object visitRoute(String method, String[] path, byte[] body, JsonObject user, JsonObject visit) throws HttpError, IOException {
		String call = path.length > 4 ? path[4] : "";
		if (path.length == 4 && method.equals("GET")) {
			JsonObject details = new JsonObject();
			details.addProperty("reviewAvailable", isReviewAvailable(user, visit));
			for (String key : new String[] {"stateInvestigatorForm", "stateQualityControl", "reviewStatus"}) {
				details.add(key, visit.get(key));
			}
			details.add("files", visit.has("files") ? visit.get("files") : new JsonObject());
			return details;
		}
		if (call.equals("review") && path.length == 5) {
			JsonObject review = reviewOf(user, visit);
			if (method.equals("GET")) return review == null ? JsonNull.INSTANCE : withFiles(review);
			if (method.equals("POST")) return createReview(user, visit, json(body), review);
		}
		if (call.equals("files") && path.length == 6 && method.equals("GET")) {
			JsonObject files = visit.has("files") ? visit.getAsJsonObject("files") : new JsonObject();
			if (!files.has(path[5])) throw new HttpError(404, "No visit file " + path[5]);
			String name = files.get(path[5]).getAsString();
			return new Download(name, Files.readAllBytes(new File(dataDir, "files/" + name).toPath()));
		}
		if (call.equals("associated-data") && path.length == 5 && method.equals("GET")) {
			return visit.has("associatedData") ? visit.get("associatedData") : new JsonObject();
		}
		if (call.equals("dicoms") && method.equals("GET")) {
			File[] dicoms = new File(dataDir, visit.get("dicomFolder").getAsString()).listFiles();
			Arrays.sort(dicoms);
			String uid = visit.get("studyInstanceUID").getAsString();
			if (path.length == 5) {
				JsonObject study = new JsonObject();
				study.addProperty("studyInstanceUID", uid);
				study.addProperty("numberOfInstances", dicoms.length);
				return study;
			}
			if (path.length == 6 && path[5].equals(uid + ".zip")) return new Download(uid + ".zip", zip(dicoms));
		}
		throw new HttpError(404, "No such call: " + method + " " + String.join("/", path));
	}

	private JsonObject login(JsonObject credentials) throws HttpError {
		for (JsonElement element : data.getAsJsonArray("users")) {
			JsonObject user = element.getAsJsonObject();
			if (user.get("username").equals(credentials.get("username")) && user.get("password").equals(credentials.get("password"))) {
				String token = UUID.randomUUID().toString();
				sessions.put(token, user);
				JsonObject answer = new JsonObject();
				answer.addProperty("token", token);
				return answer;
			}
		}
		throw new HttpError(401, "Wrong username or password");
	}

	private String requireStudy(JsonObject user, String study) throws HttpError {
		if (!data.getAsJsonObject("studies").has(study)) throw new HttpError(404, "Unknown study " + study);
		if (!user.getAsJsonArray("studies").contains(new JsonPrimitive(study))) {
			throw new HttpError(403, "You are not a reviewer of " + study);
		}
		return study;
	}

	private JsonObject requireVisit(String study, String id) throws HttpError {
		Integer visitId = Integer.valueOf(id);
		if (!study.equals(visitStudy.get(visitId))) throw new HttpError(404, "Unknown visit " + id + " in " + study);
		return visits.get(visitId);
	}

	private JsonObject tree(JsonObject user, String study) {
		JsonObject tree = new JsonObject();
		tree.addProperty("name", study);
		JsonArray patients = new JsonArray();
		for (JsonElement element : data.getAsJsonObject("studies").getAsJsonObject(study).getAsJsonArray("patients")) {
			JsonObject patient = element.getAsJsonObject().deepCopy();
			JsonArray patientVisits = new JsonArray();
			for (JsonElement visitElement : patient.getAsJsonArray("visits")) {
				JsonObject visit = visitElement.getAsJsonObject();
				JsonObject shown = visit.deepCopy();
				for (String key : SERVER_ONLY) shown.remove(key);
				shown.addProperty("reviewAvailable", isReviewAvailable(user, visit));
				patientVisits.add(shown);
			}
			patient.add("visits", patientVisits);
			patients.add(patient);
		}
		tree.add("patients", patients);
		return tree;
	}

	private boolean isReviewAvailable(JsonObject user, JsonObject visit) {
		JsonObject review = reviewOf(user, visit);
		return visit.get("reviewAvailable").getAsBoolean() && (review == null || !review.get("validated").getAsBoolean());
	}

	private JsonObject reviewOf(JsonObject user, JsonObject visit) {
		for (JsonObject review : reviews.values()) {
			if (review.get("userId").equals(user.get("id")) && review.get("visitId").equals(visit.get("id"))) return review;
		}
		return null;
	}

	private JsonObject createReview(JsonObject user, JsonObject visit, JsonObject request, JsonObject existing) throws HttpError {
		if (existing != null) throw new HttpError(409, "A review of this visit exists already");
		if (!isReviewAvailable(user, visit)) throw new HttpError(403, "Review not available for this visit");
		JsonObject review = new JsonObject();
		int id = nextReviewId++;
		review.addProperty("id", id);
		review.add("visitId", visit.get("id"));
		review.add("userId", user.get("id"));
		review.addProperty("studyName", visitStudy.get(visit.get("id").getAsInt()));
		review.add("validated", request.get("validated"));
		review.add("adjudication", request.get("adjudication"));
		review.add("data", request.getAsJsonObject("data"));
		reviews.put(id, review);
		reviewFiles.put(id, new LinkedHashMap<String, byte[]>());
		return withFiles(review);
	}

	private JsonObject updateReview(JsonObject review, JsonObject request) throws HttpError {
		if (review.get("validated").getAsBoolean()) throw new HttpError(403, "This review is validated already");
		review.add("data", request.getAsJsonObject("data"));
		review.add("validated", request.get("validated"));
		return withFiles(review);
	}

	private Object reviewFile(String method, JsonObject review, String key, byte[] body) throws HttpError {
		Map<String, byte[]> files = reviewFiles.get(review.get("id").getAsInt());
		if (method.equals("POST")) {
			if (review.get("validated").getAsBoolean()) throw new HttpError(403, "This review is validated already");
			files.put(key, body);
			return new JsonObject();
		}
		if (!files.containsKey(key)) throw new HttpError(404, "No review file " + key);
		if (method.equals("GET")) return new Download(key + ".csv", files.get(key));
		if (method.equals("DELETE")) {
			files.remove(key);
			return new JsonObject();
		}
		throw new HttpError(404, "No such call: " + method + " review file");
	}

	private JsonObject withFiles(JsonObject review) {
		JsonObject shown = review.deepCopy();
		JsonArray keys = new JsonArray();
		for (String key : reviewFiles.get(review.get("id").getAsInt()).keySet()) keys.add(key);
		shown.add("files", keys);
		return shown;
	}

	private static JsonObject json(byte[] body) {
		return JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
	}

	private static byte[] readAll(HttpExchange exchange) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = exchange.getRequestBody().read(buffer)) > 0; ) out.write(buffer, 0, n);
		return out.toByteArray();
	}

	private static byte[] zip(File[] files) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(out)) {
			for (File file : files) {
				zip.putNextEntry(new ZipEntry(file.getName()));
				zip.write(Files.readAllBytes(file.toPath()));
				zip.closeEntry();
			}
		}
		return out.toByteArray();
	}
}
