/*
 * Connects the reviewer window to the server API and the PET/CT viewer connector. The constructor
 * wires the view to this controller and tries to log in with the setup panel's values to fill the
 * study list. Choosing a study loads its tree, and selecting a visit re-reads its status and the
 * user's review from the server before the form panel shows it. Form sends, file uploads and
 * deletions go through the API, then re-read the visit so the form panel matches the server. The
 * form, file and viewer actions read currentVisit, so a visit must be selected first, and they use
 * petCtConnector, which setPetCtConnector must supply.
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
import java.nio.charset.StandardCharsets;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

import org.apache.commons.io.FileUtils;

public class ReviewerController implements OpenViewerInterface{
    
    private Apis api;
    /**
     * Built at field initialisation, before the constructor body, so the view already exists when
     * the constructor wires it and reads its setup panel.
     */
    private ReviewerView view = new ReviewerView();
  
    /**
     * The visit selected in the tree; it becomes null once a validated form clears the selection.
     */
    private Visit currentVisit;
    /**
     * Null until setPetCtConnector is called; the viewer, SUV, size and file actions call it
     * directly.
     */
    private MitaTor2PetCtConnectorInterface petCtConnector;

    public ReviewerController(){
        this.view.setController(this);
        this.view.setOpenViewerListener(this);
        
        // Login runs at construction, so the study list is filled as soon as the window exists
        // when the setup fields hold values.
        refreshConnexion();
    }

    public void setPetCtConnector(MitaTor2PetCtConnectorInterface petCtConnector){
        this.petCtConnector = petCtConnector;
    }
    
    /**
     * If host, username or password is null, nothing changes. Otherwise the old Apis is replaced
     * before login, so a failed login still leaves the new instance in place. Failures are shown
     * in the information message and leave the study list unchanged.
     */
    public void refreshConnexion(){
        SetupPanel setupPanel = view.getSetupPanel();

        String host = setupPanel.getServerAddress();
        String username = setupPanel.getUsername();
        String password = setupPanel.getPassword();

        if(host != null && username != null  && password != null){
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

    public void changeStudy(String studyName){
        try{
            // The tree is cleared before the fetch, so when the fetch fails it stays empty and the
            // message shows the error.
            this.view.getTree().clearTree();
            Study study = this.api.getReviewerTree(studyName);
            this.view.updateTree(study);
            // Passing null clears the message once the tree is shown.
            this.view.setInformationMessage(null);
        }catch(Exception e){
            this.view.setInformationMessage(e.getMessage());
        }
    }

    @Override
    public void onOpenDicom() {
        // The download runs on a worker thread so the window stays responsive; done() then runs
        // back on the event thread.
        SwingWorker<Void, Void> worker = new SwingWorker<Void,Void>(){

            File unzipped;

            @Override
            protected Void doInBackground() throws Exception {
                
                // Swing components are changed on the event thread only.
                SwingUtilities.invokeLater(() -> view.setAskingDicom(true));
                JsonObject dicomStudy = api.getDicomData(currentVisit.id, currentVisit.studyName);
                String studyInstanceUID = dicomStudy.get("studyInstanceUID").getAsString();
                // The study UID goes to the connector before the images are downloaded and opened.
                petCtConnector.setStudyInstanceUID(studyInstanceUID);
               
                unzipped =  api.downloadandDicomAndUnzip(currentVisit.id, currentVisit.studyName, dicomStudy, view.getFormPanel().getOpenviewerButton());
                
                
                return null;
            }

            @Override
            protected void done(){
                try {
                    get();
                    view.setOpeningImage(true);
                    ImageJ imageJ = new ImageJ();
                    imageJ.openImagesAndViewer(unzipped, petCtConnector);
                } catch (Exception e) {
                    e.printStackTrace();
                    JOptionPane.showMessageDialog(view, e.getMessage(), "Error", 0);
                }

                // Runs after success and failure alike; setAskingDicom(false) followed by
                // setOpeningImage(false) leaves the button reading "Done" and enabled again.
                view.setAskingDicom(false);
                view.setOpeningImage(false);
            }
        };
    
        worker.execute();

    }

    public void onCreateFileAction(String key){
        
        try {
            File csvFile = this.petCtConnector.getCSV();
            // The TMTV value read from the connector's CSV goes into the form's TMTV field before
            // anything is uploaded.
            double tmtv = this.petCtConnector.getTMTVFromCsvFile(csvFile);
            
            this.view.getFormPanel().fillLastFocusedTextField(String.valueOf(tmtv), ValueType.TMTV);
            // An upload needs a review id, so when the user has no review yet an empty draft is
            // created first, and refreshVisitData then loads that new review into currentVisit.
            if (this.currentVisit.currentReview == null){
                createOrUpdateForm(new JsonObject(), false);
            }
            refreshVisitData();
            
            String csvContent = FileUtils.readFileToString(csvFile, StandardCharsets.UTF_8);
            this.api.createAssociatedFile(this.currentVisit.currentReview.id, key, csvContent);
            // Re-reading the visit makes currentReview.files include the new key, so refresh()
            // switches that key from upload to download and delete.
            refreshVisitData();
            this.view.getFormPanel().refresh();
        } catch (Exception e) {
            // A viewer exception gets a warning dialog (type 2); any other failure gets an error
            // dialog (type 0).
            if(e instanceof fr.mitator.v2.exceptions.ViewerException){
                JOptionPane.showMessageDialog(this.view, "Open BrownFat", "Brown Fat not found", 2);
            }
            else{
                e.printStackTrace();
                JOptionPane.showMessageDialog(this.view, e.getMessage(), "Error", 0);
            }
        }
        


        
    }

    public void onDeleteFileAction(String key){
        try {
            this.api.deleteAssociatedFile(this.currentVisit.currentReview.id, key);
            refreshVisitData();
            this.view.getFormPanel().refresh();
        } catch (Exception e) {
            e.printStackTrace();
            JOptionPane.showMessageDialog(this.view, e.getMessage(), "Error", 0);
        }
    }

    public void onGetSuvAction(){
        try {
            // The first three values are joined with "/", e.g. 5.2, 3.1 and 10.0 give
            // "5.2/3.1/10.0", the same format the "Not Mesurable" menu writes. Failures are only
            // printed.
            Double[] SUVs = this.petCtConnector.getSuvStats();
            this.view.getFormPanel().fillLastFocusedTextField(SUVs[0] + "/" + SUVs[1]+ "/" + SUVs[2], ValueType.SUV);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onGetSizeAction(){
            try {
                // String.valueOf on a null Double gives the text "null". Viewer failures are only
                // printed, with no dialog.
                Double size = this.petCtConnector.getSize();
                this.view.getFormPanel().fillLastFocusedTextField(String.valueOf(size), ValueType.SIZE);
            } catch (ViewerException e) {
                e.printStackTrace();
            }
        
    }

    public void onFetchCsvFromMitaTorAction(String key){
        try {
            // The file stored on the server under this key for the user's review is downloaded and
            // handed to the connector.
            File file = this.api.downloadAssociatedFile(this.currentVisit.currentReview.id, key);
            this.petCtConnector.loadCsv(file);  
        } catch (Exception e) {
            JOptionPane.showMessageDialog(this.view, e.getMessage(), "Error", 0);
        }
    }

    /**
     * Accepts null to clear the selection: the server refresh is skipped and the form panel
     * empties.
     */
    public void onSelectVisit(Visit visit){
        
        this.currentVisit = visit;
       
        if (this.currentVisit != null){
           refreshVisitData();
        }
        this.view.getFormPanel().setVisit(this.currentVisit);

    }

    /**
     * Copies four status fields from the server into currentVisit, then the user's review. Any
     * failure is only printed, so the visit keeps its previous values, and if the details call
     * fails the review is not re-read. Requires a non-null currentVisit.
     */
    private void refreshVisitData(){
        Integer visitId = this.currentVisit.id;
        String studyName = this.currentVisit.studyName;

        try{
            JsonObject visitObject = this.api.getVisitDetails(visitId, studyName);
            this.currentVisit.reviewAvailable = visitObject.get("reviewAvailable").getAsBoolean();
            this.currentVisit.stateInvestigatorForm = visitObject.get("stateInvestigatorForm").getAsString();
            this.currentVisit.stateQualityControl = visitObject.get("stateQualityControl").getAsString();
            this.currentVisit.reviewStatus = visitObject.get("reviewStatus").getAsString();

            Review review = this.api.getReviewOfUser(visitId, studyName);
            this.currentVisit.setCurrentReview(review);
        }
        catch(Exception e1){
            e1.printStackTrace();
        }
        
    }

    public void onSendDraftForm(JsonObject data){
        // Errors are shown by createOrUpdateForm; the refresh runs even after a failure, refilling
        // the form from the server's review.
        createOrUpdateForm(data, false);
        refreshVisitData();
        this.view.getFormPanel().refresh();

    }

    public void onSendValidateForm(JsonObject data){
        // Once sent, reloads the study tree so the visit's new status shows, then clears the
        // selection. On failure the form stays, with its data.
        if (createOrUpdateForm(data, true)) {
            changeStudy(this.currentVisit.studyName);
            onSelectVisit(null);
        }

    }

    /**
     * Updates the user's existing review when there is one; otherwise creates a review carrying
     * the visit's adjudication flag. The outcome is shown in a dialog: type 1 is information, type
     * 0 error.
     * @return true if the form was sent successfully
     */
    private boolean createOrUpdateForm(JsonObject data, boolean validated){
        if(this.currentVisit.currentReview != null){
            try {
                this.api.updateReview(this.currentVisit.currentReview.id, data, validated);   
                JOptionPane.showMessageDialog(view, "Form Updated", "Success", 1);
            }
            catch(Exception e) {
                e.printStackTrace();
                JOptionPane.showMessageDialog(view, e.getMessage(), "Error", 0);
                return false;
            }
        }
        else{
            try {
                // The adjudication flag is only sent when a review is created.
                api.createReview(this.currentVisit.id, this.currentVisit.studyName, data, this.currentVisit.isAdjudication, validated);
                JOptionPane.showMessageDialog(view, "Form Created", "Success", 1);
            } catch (Exception e) {         
                e.printStackTrace();
                JOptionPane.showMessageDialog(view, e.getMessage(), "Error", 0);
                return false;
            }
        }   
        return true;
    }
    
    /**
     * Returns the reviewer window for the caller to show.
     */
    public JFrame getView() {
        return this.view;
    }




}
