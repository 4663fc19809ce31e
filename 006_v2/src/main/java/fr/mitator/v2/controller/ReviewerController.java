/*
 * Connects the reviewer window to the server API and the PET/CT viewer connector. The constructor
 * wires itself into the view and logs in with the setup-panel values, which fills the study list.
 * Choosing a study loads its tree, and selecting a visit refreshes its details and any existing
 * review before filling the form. Viewer buttons copy SUV, size and TMTV values from the connector
 * into the form. currentVisit is set by onSelectVisit and read by the form actions, so a visit
 * must be selected before they run.
 */
package fr.mitator.v2.controller;

import com.google.gson.JsonObject;

import fr.mitator.interfaces.MitaTor2PetCtConnectorInterface;
import fr.mitator.v2.Apis;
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

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

public class ReviewerController implements OpenViewerInterface {
	
	/**
	 * Null until refreshConnexion finds all three setup values non-null; each successful attempt
	 * replaces it with a new instance.
	 */
	private Apis api;

	private ReviewerView view = new ReviewerView();
	
	private Visit currentVisit;
	
	/**
	 * Injected through setPetCtConnector; read by the viewer actions and by the download worker.
	 */
	private MitaTor2PetCtConnectorInterface petCtConnector;
	
	public ReviewerController() {
		this.view.setController(this);
		this.view.setOpenViewerListener(this);
		// Tries to connect at construction with whatever the setup panel holds. Failures are
		// printed and shown in the information message.
		this.refreshConnexion();
	}
	
	public void setPetCtConnector(MitaTor2PetCtConnectorInterface petCtConnector) {
		this.petCtConnector = petCtConnector;
	}
	
	
	/**
	 * If any setup value is null nothing happens and the previous api is kept. The setters must
	 * run before login, and getStudies only runs once login has returned.
	 */
	public void refreshConnexion() {
		SetupPanel setupPanel = this.view.getSetupPanel();
		String host = setupPanel.getServerAddress();
		String username = setupPanel.getUsername();
		String password = setupPanel.getPassword();
		if(host != null  && username != null && password != null) {
			this.api = new Apis();
			try {
				this.api.setServerAddress(host);
				this.api.setUsername(username);
				this.api.setPassword(password);
				this.api.login();
				String[] studies = this.api.getStudies();
				this.view.setStudies(studies);
				this.view.setInformationMessage("Choose Study");
			}catch(Exception e) {
				e.printStackTrace();
				this.view.setInformationMessage(e.getMessage());
			}
		}
	}
	
	public void changeStudy(String studyName) {
		try {
			// The tree is cleared first, so a failed fetch leaves it empty rather than showing the
			// previous study.
			this.view.getTree().clearTree();
			Study study = this.api.getReviewerTree(studyName);
			this.view.updateTree(study);
			this.view.setInformationMessage(null);
		}catch(Exception e) {
			this.view.setInformationMessage(e.getMessage());
		}
	}
	
	@Override
	public void onOpenVisit(Visit visit) {
		// The download runs off the event thread so the window stays responsive. The
		// studyInstanceUID is handed to the connector before the files are downloaded, so the
		// viewer already knows the study when done() opens the images.
		SwingWorker<Void, Void> worker = new SwingWorker<Void, Void>() {

			File unzipped;
			
			@Override
			protected Void doInBackground() throws Exception {
				// Swing components must be updated on the event thread, hence invokeLater from the
				// background thread.
				SwingUtilities.invokeLater(() -> view.setAskingDicom(true)); // on the event thread
				JsonObject dicomStudy = api.getDicomData(visit.id, visit.studyName);
				String studyInstanceUID = dicomStudy.get("studyInstanceUID").getAsString();
				petCtConnector.setStudyInstanceUID(studyInstanceUID);
				unzipped = api.downloadandDicomAndUnzip(visit.id, visit.studyName, dicomStudy, view.getFormPanel().getOpenviewerButton());
				return null;
			}
			
			@Override 
			protected void done() {
				try {
					get();
					view.setOpeningImage(true);
					ImageJ imageJ = new ImageJ();
					imageJ.openImagesAndViewer(unzipped, petCtConnector);
				}catch(Exception e) {
					e.printStackTrace();
					JOptionPane.showMessageDialog(view, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
				}
				// These run on success and on failure. The last call, setOpeningImage(false),
				// leaves the button reading "Done" and enabled again.
				view.setAskingDicom(false);
				view.setOpeningImage(false);
			}
		};
		worker.execute();
	}
	


	public void onGetCSVAction() {
		try {
			File csvFile = this.petCtConnector.getCSV();
			double tmtv = this.petCtConnector.getTMTVFromCsvFile(csvFile);
			this.view.getFormPanel().fillLastFocusedTextField(String.valueOf(tmtv), ValueType.TMTV);
		} catch (Exception e) {
			// A ViewerException here means the CSV could not be obtained from the viewer; any
			// other failure is only printed.
			if(e instanceof ViewerException) {
				//Cannot retrieve brown filename : the brownfat window is not open
				JOptionPane.showMessageDialog(view, "Open BrownFat", "Brown Fat not found", JOptionPane.WARNING_MESSAGE);
			}
			else {
				e.printStackTrace();
			}
		}
	}


	public void onGetSuvAction() {
		try {
			Double SUVs[] = this.petCtConnector.getSuvStats();
			// Produces the three-part "a/b/c" text, the same shape as the "0.0/0.0/0.0"
			// placeholder in FormPanel. At least three entries are needed.
			this.view.getFormPanel().fillLastFocusedTextField(SUVs[0] + "/" + SUVs[1] + "/" + SUVs[2], ValueType.SUV);
		}catch(Exception e) {
			e.printStackTrace();
		}
		
	}


	public void onGetSizeAction() {
		try {
			Double size = this.petCtConnector.getSize();
			this.view.getFormPanel().fillLastFocusedTextField(String.valueOf(size), ValueType.SIZE);
		} catch (ViewerException e) {
			e.printStackTrace();
		}
	}	
	
	

	public void onFetchCsvFromMitaTorAction() {
		try {
			this.petCtConnector.loadCsv(null);
		} catch (ViewerException e) {
			e.printStackTrace();
		}
	}

	public void onFetchFormFromMitaTorAction() {
		try {
			// Replaces the cached review with the server copy. If the fetch throws, the form keeps
			// its current contents.
			Review review = this.api.getReviewOfUser(this.currentVisit.id, this.currentVisit.studyName);
			this.currentVisit.setCurrentReview(review);
			fillFormData();
		} catch (Exception e) {
			// No Review available on server
			e.printStackTrace();
		}
	}

	public void onSelectVisit(Visit visit) {
		if(visit == null) {
			this.view.getFormPanel().removeFormPanel();
		}else {	
			currentVisit = visit;	
			refreshVisitData();
			this.view.getFormPanel().setVisit(visit);
			fillFormData();
		}
	}
	
	/**
	 * Status fields are copied before the review is fetched. A missing key throws, and that skips
	 * the review fetch and leaves the older values in place.
	 */
	private void refreshVisitData() {
		Integer visitId = this.currentVisit.id;
		String studyName = this.currentVisit.studyName;
		try {
			JsonObject visitObject  = this.api.getVisitDetails(visitId, studyName);
			
			this.currentVisit.reviewAvailable = visitObject.get("reviewAvailable").getAsBoolean();
			this.currentVisit.stateInvestigatorForm = visitObject.get("stateInvestigatorForm").getAsString();
			this.currentVisit.stateQualityControl = visitObject.get("stateQualityControl").getAsString();
			this.currentVisit.reviewStatus = visitObject.get("reviewStatus").getAsString();
	
			Review review = this.api.getReviewOfUser(visitId, studyName);
			this.currentVisit.setCurrentReview(review);
			
		}catch(Exception e ) {
			e.printStackTrace(); // No review available
		}
	}
	
	private void fillFormData() {
		// With no review the form is left as it is.
		Review review = this.currentVisit.currentReview;
		if(review != null) {
			this.currentVisit.getSpecificForm().fillForm(review.data);
		}
	}

	public void onSendDraftForm(JsonObject data) {
		createOrUpdateForm(data, false);
		// Refreshing after a draft loads the newly created review into currentReview, so the next
		// draft updates it instead of creating a second one.
		refreshVisitData();
	}

	public void onSendValidateForm(JsonObject data) {
		createOrUpdateForm(data, true);
		// onSelectVisit(null) clears only the panel; currentVisit stays set, so its studyName is
		// still readable for reloading the tree.
		this.onSelectVisit(null);
		this.changeStudy(currentVisit.studyName);
	}
	
	
	/**
	 * An existing currentReview decides between update and create. Errors are shown in a dialog
	 * and not rethrown, so callers continue with their refresh either way.
	 */
	private void createOrUpdateForm(JsonObject data, boolean validated) {
		if(this.currentVisit.currentReview != null) {
			try {
				this.api.updateReview(this.currentVisit.currentReview.id, data, validated);
				JOptionPane.showMessageDialog(view, "Form Updated", "Success", JOptionPane.INFORMATION_MESSAGE);
			}catch(Exception e) {
				e.printStackTrace();
				JOptionPane.showMessageDialog(view, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
			}
		}
		else {
			try {
				this.api.createReview(this.currentVisit.id, this.currentVisit.studyName, data, this.currentVisit.isAdjudication, validated);
				JOptionPane.showMessageDialog(view, "Form Created", "Success", JOptionPane.INFORMATION_MESSAGE);
			}catch(Exception e) {
				e.printStackTrace();
				JOptionPane.showMessageDialog(view, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
			}
		}	
	}


	public JFrame getView() {
		return this.view;
	}

}
