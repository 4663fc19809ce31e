package fr.mitator.v2.data;

import fr.mitator.v2.view.AbstractSpecificForm;

import java.util.Date;

/**
 * Class representation of a visit
 */
public class Visit {
    public int id; // id of the visit

    public String patientId; // id of the patient
    public Date visitDate; // date of the visit
    public String statusDone; //status of the visit
    public String stateInvestigatorForm;
    public String stateQualityControl;
    public String visitGroupName; //name of the visit group
    public String visitGroupModality; 

    public String studyName; //name of the study

    public String visitTypeName; //name of the visit type
    public Integer visitTypeOrder;

    public boolean isAdjudication;

    public boolean isAdjudication(){
        return this.isAdjudication;
    }

    public AbstractSpecificForm specificForm;
    public Review currentReview; //stores the current review of the user

    public String originalStudyName;

    public boolean reviewAvailable;
    public String reviewStatus;
    public String[] files; // keys of the visit's files

    /**
     * True only when the server marks the review available and the status is neither "Done" nor
     * "Not Needed". A null status counts as open.
     */
    public boolean isReviewAvailable(){
        if(this.reviewAvailable && !"Done".equals(this.reviewStatus) && !"Not Needed".equals(this.reviewStatus)){

            return true;
        }else{
            return false;
        }
    }


    /**
     * Built once per visit and bound back to it. Later calls reuse the same form, so its fields
     * and listeners persist across reselection.
     */
    private void loadSpecificForm(){
        if(this.specificForm == null){
            this.specificForm = AbstractSpecificForm.getSpecificForm(this);
            this.specificForm.setVisit(this);
        }

    }
    public AbstractSpecificForm getSpecificForm(){
        this.loadSpecificForm();
        return this.specificForm;
    }

    public void setCurrentReview(Review review){
        this.currentReview = review;
    }

    @Override
    public String toString(){
        // For example group "A" and type "B" give "A - B"; a null name is written as "null".
        return new StringBuilder().append(this.visitGroupName).append(" - ").append(this.visitTypeName).toString();
    }

}
