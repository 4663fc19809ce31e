package fr.mitator.v2.controller;

import com.google.gson.JsonObject;

import fr.mitator.interfaces.MitaTor2PetCtConnectorInterface;
import fr.mitator.v2.Apis;
import fr.mitator.v2.HttpClient;
import fr.mitator.v2.ImageJ;
import fr.mitator.v2.data.Review;
import fr.mitator.v2.data.Study;
import fr.mitator.v2.data.Visit;
import fr.mitator.v2.exceptions.ViewerException;
import fr.mitator.v2.listeners.OpenViewerInterface;
import fr.mitator.v2.view.ReviewerView;
import fr.mitator.v2.view.SetupPanel;
import fr.mitator.v2.view.ValueType;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Set;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

import org.apache.commons.io.FileUtils;

/**
 * Connects the reviewer window to the MitaTor server and to the PET/CT viewer. It holds the visit
 * selected in the tree, which most actions below read without checking for null.
 */
public class ReviewerController implements OpenViewerInterface {

	private Apis api;
	private ReviewerView view = new ReviewerView();

	private Visit currentVisit;
	private MitaTor2PetCtConnectorInterface petCtConnector;

	/**
	 * Create Reviewer Controller
	 */
	public ReviewerController() {

		super();

		// Add this as controller and listener to the view
		this.view.setController(this);
		this.view.setOpenViewerListener(this);

		// The connection is attempted with whatever the setup panel holds at construction. If any
		// field is null, no Apis object is created here.
		this.refreshConnexion();
	}

	public void setPetCtConnector(MitaTor2PetCtConnectorInterface petCtConnector) {
		this.petCtConnector = petCtConnector;
	}

	public String getServerAddress() {
		return api.getServerAddress();
	}

	/**
	 * Refresh connexion to MitaTor: 
	 * 		<br>- Get server adress, username and password from setup panel
	 * 		<br>- Create new Api and try to log in with this credentials
	 * 		<br>- Get list of studies where user is reviewer and add it to the drop down menu of study
	 */
	public void refreshConnexion() {
		SetupPanel setupPanel = this.view.getSetupPanel();

		String host = setupPanel.getServerAddress();
		String username = setupPanel.getUsername();
		String password = setupPanel.getPassword();

		// Returns early and leaves the previous api and study list as they were.
		if (host == null || username == null || password == null) {
			return;
		}

		// The new Apis replaces the old one before login. A failed login still discards the
		// previous session, and the study list is not updated: the failure is shown instead.
		this.api = new Apis();
		try {
			this.api.setServerAddress(host);
			this.api.setUsername(username);
			this.api.setPassword(password);

			this.api.login();
			String[] studies = this.api.getStudies();

			this.view.setStudies(studies);
			this.view.setInformationMessage("Choose Study");

		} catch (Exception e) {
			e.printStackTrace();
			this.view.setInformationMessage(e.getMessage());
		}
	}

	/**
	 * Get study tree of the study with name "studyName", add it to the tree view and remove Information message
	 * @param studyName name of the study to load
	 */
	public void changeStudy(String studyName) {
		try {
			// The tree is cleared before the fetch, so if the fetch fails the tree stays empty and
			// only the error message is shown.
			this.view.getTree().clearTree();
			Study study = this.api.getReviewerTree(studyName);
			this.view.updateTree(study);
			// Null removes the information message once the tree is loaded.
			this.view.setInformationMessage(null);
		} catch (Exception e) {
			this.view.setInformationMessage(e.getMessage());
		}
	}

	/**
	 * When the openViewer button is clicked, download dicom from assigned PACS, unzip, open in ImageJ and Connect to PetCtVw
	 */
	@Override
	public void onOpenDicom() {

		// The download runs off the Swing event thread. done() then opens the images back on the
		// event thread.
		SwingWorker<Void, Void> worker = new SwingWorker<Void, Void>() {

			File unzipped;

			@Override
			protected Void doInBackground() throws Exception {

				// Swing components are changed on the event thread only.
				SwingUtilities.invokeLater(() -> ReviewerController.this.view.setAskingDicom(true));

				JsonObject dicomStudy; // Dicom study data from PACS

				dicomStudy = api.getDicomData(currentVisit.id, currentVisit.studyName);

				String studyInstanceUID = dicomStudy.get("studyInstanceUID").getAsString();

				// The connector gets the study UID before the download starts.
				petCtConnector.setStudyInstanceUID(studyInstanceUID);

				unzipped = api.downloadandDicomAndUnzip(currentVisit.id, currentVisit.studyName, dicomStudy,
						view.getFormPanel().getOpenviewerButton());

				return null;
			}

			@Override
			protected void done() {
				// get() rethrows any exception from doInBackground, so ImageJ is opened only if
				// the download succeeded.
				try {
					get();
					ReviewerController.this.view.setOpeningImage(true);
					ImageJ imageJ = new ImageJ();
					imageJ.openImagesAndViewer(unzipped, petCtConnector);
				} catch (Exception e) {
					e.printStackTrace();
					JOptionPane.showMessageDialog(view, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
				}

				// Both flags are reset whether or not the images opened.
				ReviewerController.this.view.setAskingDicom(false);
				ReviewerController.this.view.setOpeningImage(false);
			}
		};

		worker.execute();
	}

	/**
	 * Get associated data of current visit (from MitaTor Database)
	 */
	public JsonObject onGetAssociatedData() {

		JsonObject associatedData = null;

		try {
			// Returns null if the request fails.
			associatedData = this.api.getReviewerAssociatedData(this.currentVisit.studyName, this.currentVisit.id);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return associatedData;

	}

	/**
	 * Send last CSV file from PetCtViewer to MitaTor for the current review of the current visit
	 */
	public void onCreateFileAction(String key) {
		try {

			File csvFile = this.petCtConnector.getCSV();

			double tmtv = this.petCtConnector.getTMTVFromCsvFile(csvFile);

			// Creates an empty draft review when none exists, so that a review id is available to
			// attach the CSV to. The refresh below loads that new review into currentVisit.
			if (this.currentVisit.currentReview == null) {
				// Empty form will be updated with formPanel form after then
				this.createOrUpdateForm(new JsonObject(), false);

			}
			this.refreshVisitData();

			String csvContent = FileUtils.readFileToString(csvFile, StandardCharsets.UTF_8);
			this.api.createAssociatedFile(this.currentVisit.currentReview.id, key, csvContent);

			// Refreshes again so the visit's file keys include the file just sent before the form
			// panel redraws.
			this.refreshVisitData();
			this.view.getFormPanel().refresh();

			this.view.getFormPanel().fillLastFocusedTextField(String.valueOf(tmtv), ValueType.TMTV);

		} catch (Exception e) {
			if (e instanceof ViewerException) {
				JOptionPane.showMessageDialog(view, "Open BrownFat", "Brown Fat not found", JOptionPane.WARNING_MESSAGE);
			} else {
				e.printStackTrace();
				JOptionPane.showMessageDialog(view, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
			}
		}
	}

	/**
	 * Delete associated file from MitaTor
	 * 
	 * @param key key of the file to delete
	 */
	public void onDeleteFileAction(String key) {
		try {
			this.api.deleteAssociatedReviewFile(this.currentVisit.currentReview.id, key);

			this.refreshVisitData();
			this.view.getFormPanel().refresh();

		} catch (Exception e) {
			e.printStackTrace();
			JOptionPane.showMessageDialog(this.view, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}

	}

	/**
	 * Send SUV from PetCtViewer to Form
	 */
	public void onGetSuvAction() {

		try {
			Double[] SUVs = petCtConnector.getSuvStats();
			// The first three values are joined with "/". For example, 2.5, 4.1 and 7.0 become
			// "2.5/4.1/7.0".
			this.view.getFormPanel().fillLastFocusedTextField(SUVs[0] + "/" + SUVs[1] + "/" + SUVs[2], ValueType.SUV);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Send SUVpeak from PetCtViewer to Form
	 */
	public void onGetSuvPeakAction() {

		try {
			Double[] SUVs = this.petCtConnector.getSuvStats();
			// The fourth value of the same array is the one used for SUVpeak.
			this.view.getFormPanel().fillLastFocusedTextField(SUVs[3].toString(), ValueType.SUVPeak);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Send size from PetCtViewer to Form
	 */
	public void onGetSizeAction() {

		try {
			// Only ViewerException is caught here, so other runtime exceptions reach the caller.
			Double size = this.petCtConnector.getSize();
			this.view.getFormPanel().fillLastFocusedTextField(String.valueOf(size), ValueType.SIZE);
		} catch (ViewerException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Send CSV from MitaTor Database to PetCtViewer
	 * 
	 * @param key key of the file to fetch
	 */
	public void onFetchReviewCsvFromMitaTorAction(String key) {
		try {
			File file = this.api.downloadAssociatedReviewFile(this.currentVisit.currentReview.id, key);
			this.petCtConnector.loadCsv(file);

		} catch (Exception e) {
			JOptionPane.showMessageDialog(this.view, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}
	}


	/**
	 * Download nifti from MitaTor Database and send it to PetCtViewer
	 * 	 
	 * @param key key of the file to download
	 */
	public void onGetVisitNiftiMask(String key) {
		try {
			File file;
			file = this.api.downloadAssociatedVisitFile(this.currentVisit.studyName, this.currentVisit.id, key);
			// The downloaded file is gunzipped before it is handed to the viewer.
			File decompressedFile = HttpClient.unGunzipFile(file);

			this.petCtConnector.loadNifti(decompressedFile);
		} catch (Exception e) {
			e.printStackTrace();
			JOptionPane.showMessageDialog(this.view, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}
	}


	/**
	 * Select current visit from tree view
	 * If a visit is selected, refresh the current review (if any)
	 * Also loads the visit to the form  
	 * @param visit selected visit, or null
	 */
	public void onSelectVisit(Visit visit) {
		// The viewer is disconnected on every selection change, including a change to null.
		this.petCtConnector.disconnectPetCtViewer();
		this.currentVisit = visit;
		
		if(this.currentVisit != null) {
			this.refreshVisitData();
		}
		// The form panel is updated even when the visit is null.
		this.view.getFormPanel().setVisit(currentVisit);
	}

	/**
	 * Refresh data of the current visit
	 */
	private void refreshVisitData() {

		Integer visitId = this.currentVisit.id;
		String studyName = this.currentVisit.studyName;

		try {
			JsonObject visitObject = this.api.getVisitDetails(visitId, studyName);

			// Each key must be present. A missing key throws, which leaves the fields after it,
			// the file keys and the review unchanged for this refresh.
			this.currentVisit.reviewAvailable = visitObject.get("reviewAvailable").getAsBoolean();
			this.currentVisit.stateInvestigatorForm = visitObject.get("stateInvestigatorForm").getAsString();
			this.currentVisit.stateQualityControl = visitObject.get("stateQualityControl").getAsString();
			this.currentVisit.reviewStatus = visitObject.get("reviewStatus").getAsString();

			String[] keys = new String[0];

			// Any value of "files" that is not a JSON object results in an empty key list.
			if (visitObject.get("files").isJsonObject()) {
				Set<String> keyList = visitObject.get("files").getAsJsonObject().keySet();
				keys = keyList.toArray(new String[keyList.size()]);
			}

			this.currentVisit.files = keys;

			Review review = this.api.getReviewOfUser(visitId, studyName);

			this.currentVisit.setCurrentReview(review);

		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * Send draft form from form panel (executed when clicking on send draft button)
	 */
	public void onSendDraftForm(JsonObject data) {

		boolean success = this.createOrUpdateForm(data, false);

		if (success) {
			this.refreshVisitData();
			this.view.getFormPanel().refresh();
		}

	}

	/**
	 * Send validate form from form panel (executed when clicking on send validated button)
	 */
	public void onSendValidateForm(JsonObject data) {
		boolean success = this.createOrUpdateForm(data, true);

		if (success) {
			// After validation the study tree is reloaded and the selection cleared, which also
			// disconnects the viewer.
			this.changeStudy(this.currentVisit.studyName);
			this.onSelectVisit(null);
		}

	}

	/**
	 * Create or update form depending on reviewer/adjudicator role and review existance
	 * 
	 * @param data form content
	 * @param validated whether the form is sent as validated
	 * @return true if the form was sent successfully
	 */
	private boolean createOrUpdateForm(JsonObject data, boolean validated) {
		// An existing review is updated. Otherwise a new one is created, flagged as adjudication
		// according to the visit.
		if (this.currentVisit.currentReview != null) {
			try {
				this.api.updateReview(this.currentVisit.currentReview.id, data, validated);

				JOptionPane.showMessageDialog(this.view, "Form Updated", "Success", JOptionPane.INFORMATION_MESSAGE);
			} catch (Exception e) {
				e.printStackTrace();
				JOptionPane.showMessageDialog(this.view, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);

				return false;
			}

		} else {
			try {
				this.api.createReview(this.currentVisit.id, this.currentVisit.studyName, data,
						this.currentVisit.isAdjudication(), validated);

				JOptionPane.showMessageDialog(this.view, "Form Created", "Success", JOptionPane.INFORMATION_MESSAGE);

			} catch (Exception e) {
				e.printStackTrace();
				JOptionPane.showMessageDialog(this.view, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
				return false;
			}

		}
		return true;
	}

	public JFrame getView() {
		return this.view;
	}

}
