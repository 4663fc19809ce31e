/*
 * Turns the review server's REST calls into the reviewer's data objects, sending every request
 * through one shared HttpClient. setServerAddress must come first, because get, send and each
 * direct client call put serverAddress before the path. login must then run so the token it stores
 * is sent with later calls. Paths come from study, visit and reviewFile; for example, study "X"
 * with visit 7 gives "/api/studies/X/visits/7". getReviewerTree rebuilds patients and visits from
 * one tree answer, and downloadandDicomAndUnzip flattens a zip into a temporary folder.
 */
package fr.mitator.v2;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import fr.mitator.v2.data.Patient;
import fr.mitator.v2.data.Review;
import fr.mitator.v2.data.Study;
import fr.mitator.v2.data.Visit;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.swing.JButton;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;

/**
 * The review server's calls, as the reviewer uses them: log in, the studies and their patients and
 * visits, the user's reviews and their files, the visits' files, associated data and DICOM.
 */
public class Apis {

	private String serverAddress;
	private String username;
	private String password;
	/**
	 * One client for all calls, so the token set at login stays with every later request.
	 */
	private final HttpClient httpClient = new HttpClient();
	private final Gson gson = new Gson();

	public void setServerAddress(String serverAddress) {
		this.serverAddress = serverAddress;
	}

	public String getServerAddress() {
		return serverAddress;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	/**
	 * Throws with the server's message on wrong credentials, or with the connection's when the
	 * server cannot be reached.
	 */
	public void login() throws IOException {
		JsonObject credentials = new JsonObject();
		credentials.addProperty("username", username);
		credentials.addProperty("password", password);
		JsonObject answer = send("POST", "/api/login", credentials);
		// From here on, HttpClient.open adds this token as a Bearer Authorization header on each
		// request.
		httpClient.setToken(answer.get("token").getAsString());
	}

	public String[] getStudies() throws IOException {
		// The answer must be a JSON array of strings, the study names.
		return gson.fromJson(get("/api/studies"), String[].class);
	}

	public Study getReviewerTree(String studyName) throws IOException {
		// The tree is a JSON object with "name" and "patients"; each patient carries "id", "code",
		// "tags" and "visits".
		JsonObject tree = JsonParser.parseString(get(study(studyName) + "/tree")).getAsJsonObject();
		JsonArray patientsJson = tree.getAsJsonArray("patients");
		Patient[] patients = new Patient[patientsJson.size()];
		for (int i = 0; i < patients.length; i++) {
			JsonObject patientJson = patientsJson.get(i).getAsJsonObject();
			Patient patient = new Patient();
			patient.id = patientJson.get("id").getAsString();
			patient.code = patientJson.get("code").getAsString();
			patient.setTags(gson.fromJson(patientJson.get("tags"), String[].class));
			for (JsonElement visitJson : patientJson.getAsJsonArray("visits")) {
				// Gson fills the visit from its JSON; the two fields below come from the
				// surrounding study and patient instead.
				Visit visit = gson.fromJson(visitJson, Visit.class);
				// AbstractSpecificForm.getSpecificForm switches on studyName, so it must be set
				// here; a null would throw there.
				visit.studyName = studyName;
				visit.patientId = patient.id;
				patient.addVisit(visit);
			}
			patients[i] = patient;
		}
		// The study's name is taken from the answer, not from the studyName argument.
		return new Study(tree.get("name").getAsString(), patients);
	}

	public JsonObject getVisitDetails(int visitId, String studyName) throws IOException {
		return JsonParser.parseString(get(visit(studyName, visitId))).getAsJsonObject();
	}

	/**
	 * Null when the user has no review of this visit yet.
	 */
	public Review getReviewOfUser(int visitId, String studyName) throws IOException {
		return gson.fromJson(get(visit(studyName, visitId) + "/review"), Review.class);
	}

	public void createReview(int visitId, String studyName, JsonObject data, boolean adjudication, boolean validated) throws IOException {
		JsonObject review = new JsonObject();
		review.add("data", data);
		review.addProperty("adjudication", adjudication);
		review.addProperty("validated", validated);
		// send parses the answer as a JSON object, so a non-object answer throws even though it is
		// not used.
		send("POST", visit(studyName, visitId) + "/review", review);
	}

	public void updateReview(int reviewId, JsonObject data, boolean validated) throws IOException {
		JsonObject review = new JsonObject();
		review.add("data", data);
		review.addProperty("validated", validated);
		send("PUT", "/api/reviews/" + reviewId, review);
	}

	public void createAssociatedFile(int reviewId, String key, String csvContent) throws IOException {
		// The CSV goes out as raw text/csv rather than JSON, so this bypasses send and calls the
		// client directly.
		httpClient.request("POST", serverAddress + reviewFile(reviewId, key), csvContent, "text/csv");
	}

	public File downloadAssociatedReviewFile(int reviewId, String key) throws IOException {
		// A null button means no progress is shown.
		return httpClient.download(serverAddress + reviewFile(reviewId, key), null);
	}

	public void deleteAssociatedReviewFile(int reviewId, String key) throws IOException {
		httpClient.request("DELETE", serverAddress + reviewFile(reviewId, key), null, null);
	}

	public File downloadAssociatedVisitFile(String studyName, int visitId, String key) throws IOException {
		return httpClient.download(serverAddress + visit(studyName, visitId) + "/files/" + key, null);
	}

	public JsonObject getReviewerAssociatedData(String studyName, int visitId) throws IOException {
		return JsonParser.parseString(get(visit(studyName, visitId) + "/associated-data")).getAsJsonObject();
	}

	public JsonObject getDicomData(int visitId, String studyName) throws IOException {
		return JsonParser.parseString(get(visit(studyName, visitId) + "/dicoms")).getAsJsonObject();
	}

	/**
	 * Downloads the visit's DICOM zip, showing the progress on the button, and unzips it into a
	 * new temporary folder, which is returned.
	 */
	public File downloadandDicomAndUnzip(int visitId, String studyName, JsonObject dicomStudy, JButton button) throws IOException {
		// The zip is named after the study's UID, e.g. visit 7 gives
		// ".../visits/7/dicoms/<studyInstanceUID>.zip".
		String url = serverAddress + visit(studyName, visitId) + "/dicoms/" + dicomStudy.get("studyInstanceUID").getAsString() + ".zip";
		File zip = httpClient.download(url, button);
		File folder = Files.createTempDirectory("dicom").toFile();
		try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
			for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
				// Directory entries are skipped because only the files are wanted.
				if (!entry.isDirectory()) {
					// getName drops any folders in the entry name, so every file lands directly in
					// the folder; two entries with the same base name leave only the later one.
					FileUtils.copyToFile(in, new File(folder, FilenameUtils.getName(entry.getName())));
				}
			}
		}
		// The zip is deleted only after extraction succeeds; if unzipping throws, it stays.
		zip.delete();
		return folder;
	}

	private String get(String path) throws IOException {
		return httpClient.request("GET", serverAddress + path, null, null);
	}

	private JsonObject send(String method, String path, JsonObject body) throws IOException {
		// The body is always JSON, and the answer must be a JSON object or parsing throws.
		String answer = httpClient.request(method, serverAddress + path, body.toString(), "application/json");
		return JsonParser.parseString(answer).getAsJsonObject();
	}

	private static String study(String studyName) {
		return "/api/studies/" + studyName;
	}

	private static String visit(String studyName, int visitId) {
		return study(studyName) + "/visits/" + visitId;
	}

	private static String reviewFile(int reviewId, String key) {
		return "/api/reviews/" + reviewId + "/files/" + key;
	}
}
