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
import java.nio.charset.StandardCharsets;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

import org.apache.commons.io.FileUtils;

/**
 * Controller of the plugin
 *
 */
public class ReviewerController implements OpenViewerInterface{
    private Apis api;
    private ReviewerView view;
    private Visit currentVisit;
    private MitaTor2PetCtConnectorInterface petCtConnector;

    //Set View and listen to view events
    public ReviewerController() {
        this.view = new ReviewerView();
        this.view.setController(this);
        this.view.setOpenViewerListener(this);
        this.refreshConnexion();
    }

    //Set the PetCtConnector controller
    public void setPetCtConnector(MitaTor2PetCtConnectorInterface petCtConnector) {
        this.petCtConnector = petCtConnector;
    }

    /**
     * Call API to ask for connexion and update view
     */
    public void refreshConnexion() {
        SetupPanel setupPanel = this.view.getSetupPanel();
        String host = setupPanel.getServerAddress(), username = setupPanel.getUsername(), password = setupPanel.getPassword();

        if (host != null && username != null && password != null) {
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
    }

    //change current study and update tree
    public void changeStudy(String studyName) {
        try {
            this.view.getTree().clearTree();
            Study study = this.api.getReviewerTree(studyName);
            this.view.updateTree(study);
            this.view.setInformationMessage(null);
        } catch (Exception e) {
            this.view.setInformationMessage(e.getMessage());
        }
    }

    /**
     * Download and dicom visit files and launch viewer
     */
    @Override
    public void onOpenVisit(Visit visit) {
        SwingWorker<Void, Void> worker = new SwingWorker<Void, Void>() {
            File unzipped;

            //Download and dicom files
            @Override
            protected Void doInBackground() throws Exception {
                SwingUtilities.invokeLater(() -> view.setAskingDicom(true)); // on the event thread
                JsonObject dicomStudy = api.getDicomData(visit.id, visit.studyName);
                String studyInstanceUID = dicomStudy.get("studyInstanceUID").getAsString();
                petCtConnector.setStudyInstanceUID(studyInstanceUID);

                unzipped = api.downloadandDicomAndUnzip(visit.id, visit.studyName, dicomStudy, view.getFormPanel().getOpenviewerButton());
                return null;
            }

            //Open viewer (need to be on the swing event dispatch thread)
            @Override
            protected void done() {
                try {
                    this.get();
                    view.setOpeningImage(true);
                    ImageJ imageJ = new ImageJ();
                    imageJ.openImagesAndViewer(unzipped, petCtConnector);
                } catch (Exception e) {
                    e.printStackTrace();
                    JOptionPane.showMessageDialog(view, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                }
                view.setAskingDicom(false);
                view.setOpeningImage(false);
            };

        };
        worker.execute();
    }


    //Callback when create file button is pressed
    public void onCreateFileAction(String key) {
        try {
            File csvFile = this.petCtConnector.getCSV();
            double tmtv = this.petCtConnector.getTMTVFromCsvFile(csvFile);
            this.view.getFormPanel().fillLastFocusedTextField(String.valueOf(tmtv), ValueType.TMTV);
            if(this.currentVisit.currentReview == null) { //if current visit has no review, create a draft form
                this.createOrUpdateForm(new JsonObject(), false);
                this.refreshVisitData(); //loads the new draft as currentReview
            }
            String csvContent = FileUtils.readFileToString(csvFile, StandardCharsets.UTF_8);
            this.api.createAssociatedFile(this.currentVisit.currentReview.id, key, csvContent);
            this.refreshVisitData();
        } catch (Exception e) {
            if(e instanceof ViewerException) { //Brown Fat measurement not found
                JOptionPane.showMessageDialog(this.view, "Open BrownFat", "Brown Fat not found", JOptionPane.WARNING_MESSAGE);
            } else {
                e.printStackTrace();
                JOptionPane.showMessageDialog(this.view, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
            }
        }
    }

    //Callback when delete file button is pressed
    public void onDeleteFileAction(String key) {
        try {
            this.api.deleteAssociatedFile(this.currentVisit.currentReview.id, key);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //Compute SUV values and fill last focused textbox in the view
    public void onGetSuvAction() {
        try {
            Double[] SUVs = this.petCtConnector.getSuvStats();
            this.view.getFormPanel().fillLastFocusedTextField(SUVs[0]+"/"+SUVs[1]+"/"+SUVs[2], ValueType.SUV);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //Compute Size and fill last focused textbox in the view
    public void onGetSizeAction() {
        try {
            Double size = this.petCtConnector.getSize();
            this.view.getFormPanel().fillLastFocusedTextField(String.valueOf(size), ValueType.SIZE);
        } catch (ViewerException e) {
            e.printStackTrace();
        }
    }

    //download Associated File from MitaTor and load it in PetCt controller
    public void onFetchCsvFromMitaTorAction(String key) {
        try {
            File file;
            file = this.api.downloadAssociatedFile(this.currentVisit.currentReview.id, key);
            this.petCtConnector.loadCsv(file);
        } catch (Exception e) {
            JOptionPane.showMessageDialog(this.view, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        }
    }

    //Get Current User Review
    public void onFetchFormFromMitaTorAction() {
        try {
            Review review = this.api.getReviewOfUser(this.currentVisit.id, this.currentVisit.studyName);
            this.currentVisit.setCurrentReview(review);
            this.fillFormData();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //callBack When visit is selected
    public void onSelectVisit(Visit visit) {
        if (visit == null) {
            this.view.getFormPanel().removeFormPanel();
            return;
        }
        this.currentVisit = visit;
        this.refreshVisitData();
        this.view.getFormPanel().setVisit(visit);
        this.fillFormData();
    }

    //Get state of the visit and current user review from MitaTor
    private void refreshVisitData() {
        Integer visitId = this.currentVisit.id;
        String studyName = this.currentVisit.studyName;
        //get Reviews of visit
        try {
            JsonObject visitObject = this.api.getVisitDetails(visitId, studyName);
            this.currentVisit.reviewAvailable = visitObject.get("reviewAvailable").getAsBoolean();
            this.currentVisit.stateInvestigatorForm = visitObject.get("stateInvestigatorForm").getAsString();
            this.currentVisit.stateQualityControl = visitObject.get("stateQualityControl").getAsString();
            this.currentVisit.reviewStatus = visitObject.get("reviewStatus").getAsString();
            Review review = this.api.getReviewOfUser(visitId, studyName);
            this.currentVisit.setCurrentReview(review);
        } catch (Exception e1) {
            e1.printStackTrace();
            this.view.setInformationMessage(e1.getMessage());
        }
    }

    //Fill Current visit form with MitaTor data
    private void fillFormData() {
        Review review = this.currentVisit.currentReview;
        if (review != null) {
            this.currentVisit.getSpecificForm().fillForm(review.data);
        }
    }

    //callBack when staus Draft is pressed
    public void onSendDraftForm(JsonObject data) {
        this.createOrUpdateForm(data, false);
        this.refreshVisitData();
    }

    //callBack when status Done is pressed
    public void onSendValidateForm(JsonObject data) {
        if (this.createOrUpdateForm(data, true)) { //on failure the form stays, with its data
            this.onSelectVisit(null); //unselect form
            this.changeStudy(this.currentVisit.studyName); //Update tree
        }
    }

    /**
     * Update or create a form after button send is pressed
     * @param data JSON serialized data of the form
     * @param done
     * @return true if the form was sent successfully
     */
    private boolean createOrUpdateForm(JsonObject data, boolean done) {
        //If there is already a review update it
        if (this.currentVisit.currentReview != null) {
            try {
                this.api.updateReview(this.currentVisit.currentReview.id, data, done);
                JOptionPane.showMessageDialog(this.view, "Form Updated", "Success", JOptionPane.INFORMATION_MESSAGE);
            } catch (Exception e) {
                e.printStackTrace();
                JOptionPane.showMessageDialog(this.view, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                return false;
            }
        } else { //if not create a new form
            try {
                this.api.createReview(this.currentVisit.id, this.currentVisit.studyName, data, this.currentVisit.isAdjudication, done);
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
