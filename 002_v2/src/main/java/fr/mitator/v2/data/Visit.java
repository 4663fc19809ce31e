/*
 * Holds a visit's identity, its review state and the current user's review in public fields that
 * callers set directly. The study-specific form is built on the first getSpecificForm call and
 * reused afterwards.
 */
package fr.mitator.v2.data;

import fr.mitator.v2.view.AbstractSpecificForm;

import java.util.Date;

/**
 * Data class for Visit
 *
 */
public class Visit {
    public int id;
    public String patientId;
    public Date visitDate;
    public String statusDone;
    public String stateInvestigatorForm;
    public String stateQualityControl;
    public String visitGroupName, visitGroupModality;
    public String studyName;
    public String visitTypeName, visitTypeOrder;
    public boolean isAdjudication;
    public AbstractSpecificForm specificForm;
    /**
     * Null when the current user has no review for this visit yet.
     */
    public Review currentReview;
    public String originalStudyName;
    public boolean reviewAvailable;
    public String reviewStatus;

    /**
     *  Review is available and not at status Done or Not Needed 
     */
    public boolean isReviewAvailable() {
        // The status checks are exact and case-sensitive; a null reviewStatus matches neither, so
        // an available review with null status counts as available.
        if(this.reviewAvailable && !"Done".equals(this.reviewStatus) && !"Not Needed".equals(this.reviewStatus) ) {
            return true;
        }
        return false;
    }

    //Load the form specific to the study and visit
    private void loadSpecificForm() {
        // Creates the form only once, so later calls return the same instance and its filled-in
        // data.
        if(this.specificForm == null) {
            this.specificForm = AbstractSpecificForm.getSpecificForm(this);
        }
    }

    public AbstractSpecificForm getSpecificForm() {
        this.loadSpecificForm();
        return this.specificForm;
    }

    public void setCurrentReview(Review review) {
        this.currentReview = review;
    }

    public String toString() {
        return visitGroupName+" - "+visitTypeName;
    }



}
