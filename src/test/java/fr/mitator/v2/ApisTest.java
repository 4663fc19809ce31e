/*
 * Drives Apis over HTTP against a ReviewServer serving the files under stubs/data, with a fresh
 * server and a fresh reviewer1 login before each test. The tests walk the calls a reviewer makes:
 * log in, list studies, fetch the study tree and visit details, create, update and validate a
 * review, move files to and from a review or a visit, and fetch DICOM and associated data.
 */
package fr.mitator.v2;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;

import fr.mitator.v2.data.Patient;
import fr.mitator.v2.data.Review;
import fr.mitator.v2.data.Study;
import fr.mitator.v2.data.Visit;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.SwingUtilities;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import reviewserver.ReviewServer;

/**
 * Apis against the review-server stand-in, started on a free localhost port.
 */
class ApisTest {

	private ReviewServer server;
	private Apis api;

	@BeforeEach
	void start() throws IOException {
		// Port 0 lets the server take a free port; getPort then gives the bound one, which login
		// puts into the server address.
		server = new ReviewServer(0, new File("stubs/data"));
		server.start();
		api = login("reviewer1", "reviewer1-pass");
	}

	@AfterEach
	void stop() {
		server.stop();
	}

	/**
	 * Each call opens its own session, so a test can act as a second user beside the shared api.
	 */
	private Apis login(String username, String password) throws IOException {
		Apis apis = new Apis();
		apis.setServerAddress("http://localhost:" + server.getPort());
		apis.setUsername(username);
		apis.setPassword(password);
		apis.login();
		return apis;
	}

	@Test
	void loginListsTheUsersStudies() throws IOException {
		// Studies come back in the server's order, GLOASIS before BIDIFLY, and each user sees only
		// their own.
		assertArrayEquals(new String[] {"GLOASIS", "BIDIFLY"}, api.getStudies());
		assertArrayEquals(new String[] {"GLOASIS"}, login("reviewer2", "reviewer2-pass").getStudies());
	}

	@Test
	void wrongPasswordAndUnknownStudyAreRefused() {
		assertEquals("Wrong username or password", assertThrows(IOException.class, () -> login("reviewer1", "wrong")).getMessage());
		assertEquals("Unknown study NOSTUDY", assertThrows(IOException.class, () -> api.getReviewerTree("NOSTUDY")).getMessage());
		// Visit 201 belongs to BIDIFLY, so asking for it under GLOASIS is refused.
		assertThrows(IOException.class, () -> api.getVisitDetails(201, "GLOASIS"));
	}

	@Test
	void treeHoldsPatientsTagsAndVisits() throws IOException {
		Study study = api.getReviewerTree("GLOASIS");
		assertEquals("GLOASIS", study.name);
		Map<String, Patient> patients = new HashMap<>();
		for (Patient patient : study.getPatients()) patients.put(patient.code, patient);
		assertEquals(3, patients.size());
		assertTrue(Arrays.asList(patients.get("17001").getTags()).contains("Lymphoma"));
		Map<Integer, Visit> visits = new HashMap<>();
		for (Visit visit : patients.get("17001").getVisits()) visits.put(visit.id, visit);
		assertEquals("PET_C12", visits.get(103).visitTypeName);
		assertEquals(Integer.valueOf(3), visits.get(103).visitTypeOrder);
		// Visit 103 is listed with its type order but is not open for review, while 101 is.
		assertFalse(visits.get(103).isReviewAvailable());
		assertTrue(visits.get(101).isReviewAvailable());
		assertEquals("GLOASIS", visits.get(101).studyName);
		assertEquals("PET_CT", visits.get(101).visitGroupName);
		assertTrue(patients.get("17002").getVisits()[0].isAdjudication());
	}

	@Test
	void visitDetailsHoldTheVisitFiles() throws IOException {
		JsonObject details = api.getVisitDetails(101, "GLOASIS");
		assertTrue(details.get("reviewAvailable").getAsBoolean());
		assertEquals("Not Done", details.get("reviewStatus").getAsString());
		assertEquals("Accepted", details.get("stateQualityControl").getAsString());
		assertTrue(details.getAsJsonObject("files").has("mask"));
	}

	@Test
	void reviewIsCreatedUpdatedAndValidated() throws IOException {
		assertNull(api.getReviewOfUser(102, "GLOASIS"));
		JsonObject data = new JsonObject();
		data.addProperty("tmtv", 12.5);
		api.createReview(102, "GLOASIS", data, false, false);
		// A second create for the same visit and user is refused.
		assertThrows(IOException.class, () -> api.createReview(102, "GLOASIS", data, false, false));
		Review review = api.getReviewOfUser(102, "GLOASIS");
		assertEquals(data, review.data);
		assertFalse(review.validated);

		data.addProperty("comments", "done");
		api.updateReview(review.id, data, true);
		review = api.getReviewOfUser(102, "GLOASIS");
		assertTrue(review.validated);
		assertEquals("done", review.data.get("comments").getAsString());
		// Once the review is validated, the visit is no longer open for review and a further
		// update is refused.
		assertFalse(api.getVisitDetails(102, "GLOASIS").get("reviewAvailable").getAsBoolean());
		int reviewId = review.id;
		assertThrows(IOException.class, () -> api.updateReview(reviewId, data, false));
		// Reviews are per user: reviewer2 finds none for the visit reviewer1 reviewed.
		assertNull(login("reviewer2", "reviewer2-pass").getReviewOfUser(102, "GLOASIS"));
	}

	@Test
	void reviewFileIsUploadedDownloadedAndDeleted() throws IOException {
		api.createReview(101, "GLOASIS", new JsonObject(), false, false);
		int reviewId = api.getReviewOfUser(101, "GLOASIS").id;
		api.createAssociatedFile(reviewId, "segmentationMaskCsv", "volume\n12.5\n");
		// The uploaded file is listed on the review by the name it was sent under.
		assertArrayEquals(new String[] {"segmentationMaskCsv"}, api.getReviewOfUser(101, "GLOASIS").files);
		File file = api.downloadAssociatedReviewFile(reviewId, "segmentationMaskCsv");
		assertEquals("volume\n12.5\n", FileUtils.readFileToString(file, StandardCharsets.UTF_8));
		api.deleteAssociatedReviewFile(reviewId, "segmentationMaskCsv");
		assertEquals(0, api.getReviewOfUser(101, "GLOASIS").files.length);
		assertThrows(IOException.class, () -> api.downloadAssociatedReviewFile(reviewId, "segmentationMaskCsv"));
	}

	@Test
	void visitFileIsDownloadedAndGunzipped() throws IOException {
		// The mask arrives gzipped and keeps the .gz name until it is unzipped.
		File file = api.downloadAssociatedVisitFile("GLOASIS", 101, "mask");
		assertEquals("mask_101.nii.gz", file.getName());
		File nifti = HttpClient.unGunzipFile(file);
		assertEquals("mask_101.nii", nifti.getName());
		// unGunzipFile writes the file without the .gz suffix; its length must be 352 + 8 * 8 * 3
		// = 544 bytes.
		assertEquals(352 + 8 * 8 * 3, nifti.length());
		// Visit 102 has no mask file, so the download fails.
		assertThrows(IOException.class, () -> api.downloadAssociatedVisitFile("GLOASIS", 102, "mask"));
	}

	@Test
	void dicomIsDownloadedAndUnzipped() throws Exception {
		JsonObject dicomStudy = api.getDicomData(202, "BIDIFLY");
		assertEquals("2.25.90210202", dicomStudy.get("studyInstanceUID").getAsString());
		JButton button = new JButton("Open Viewer");
		File folder = api.downloadandDicomAndUnzip(202, "BIDIFLY", dicomStudy, button);
		String[] names = folder.list();
		Arrays.sort(names);
		assertArrayEquals(new String[] {"slice1.dcm", "slice2.dcm", "slice3.dcm"}, names);
		// An empty task run with invokeAndWait returns only after the event-thread tasks queued
		// before it, such as the button's text updates, have run.
		SwingUtilities.invokeAndWait(() -> { });
		assertEquals("Downloading 100 %", button.getText());
	}

	@Test
	void associatedDataOfTheVisit() throws IOException {
		// Associated data is looked up per study and visit.
		assertEquals("DLBCL", api.getReviewerAssociatedData("GLOASIS", 101).get("histology").getAsString());
		assertEquals("B", api.getReviewerAssociatedData("BIDIFLY", 201).get("arm").getAsString());
	}
}
