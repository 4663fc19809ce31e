/*
 * Builds a Swing PET review form of read-only measurement text fields, reviewer combo boxes, a
 * lesion-count spinner and a warning label, and converts it to and from JSON. The base class
 * reaches the measurement fields through the getArray... and getTmtvTextField overrides.
 * getFormAsJson writes only the items that are filled, splitting slash-separated SUV text into
 * numbers, and fillForm rebuilds the fields from the same keys. isFormValid runs checkFormValid,
 * which throws at the first missing item and then calls the FLIRT_Constants consistency checks,
 * and shows the outcome in the warning label. getSpecificForm must run first, because it creates
 * every field that the other methods use.
 */
package fr.mitator.v2.view.specificform.FLIRT;

import com.google.gson.JsonObject;

import fr.mitator.v2.data.SizeJTextField;
import fr.mitator.v2.exceptions.MissingDataException;
import fr.mitator.v2.exceptions.ValidationFormException;
import fr.mitator.v2.view.AbstractSpecificForm;
import fr.mitator.v2.view.specificform.LYSARC.LocalizationItem;

import java.awt.GridLayout;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerModel;
import javax.swing.SpinnerNumberModel;

import org.apache.commons.lang3.ArrayUtils;

/**
 * FLIRT PET1 form
 *
 */
public class FLIRT_PET1 extends AbstractSpecificForm {

    /**
     * Not editable by the reviewer; getFormAsJson passes its text to Double.valueOf, so any
     * non-empty text must be a plain number.
     */
    protected JTextField tmtv41;

    /**
     * Holds slash-separated text of which only the first part is read; fillForm writes it as
     * "value/0/0".
     */
    protected JTextField suvMax;
    /**
     * Expected as "max/mean/sd"; getFormAsJson reads indexes 0 to 2, so text with fewer than three
     * parts throws ArrayIndexOutOfBoundsException.
     */
    protected JTextField liverBackground;
    protected JTextField mediastinalBackground;

    protected JTextField commentReviewer;

    protected JComboBox<LocalizationItem> suvMaxLocalization;
    protected JComboBox<Boolean> splenomegaly;
    protected JComboBox<Integer> deauvilleScore;
    protected JComboBox<String> luganoScore;
    protected JComboBox<String> boneMarrowPattern;
    protected JComboBox<String> spleenUptakePattern;
    protected JSpinner newLesionsNumber;

    /**
     * Shows "None" after a passing validation, otherwise the message of the first failed check.
     */
    protected JLabel warning;


    @Override
    protected JPanel getSpecificForm() {

        // Zero rows and two columns lets the grid grow one row per label and field pair, so the
        // order of the add calls below sets the row order.
        JPanel formPanel = new JPanel(new GridLayout(0, 2));

        // TMTV 41
        JLabel tmtvLabel = new JLabel("TMTV 41");
        this.tmtv41 = new JTextField(5);
        this.tmtv41.setEditable(false);
        formPanel.add(tmtvLabel);
        formPanel.add(this.tmtv41);

        // SuvMax
        JLabel suvMaxLabel = new JLabel("SuvMax");
        this.suvMax = new JTextField(5);
        this.suvMax.setEditable(false);
        formPanel.add(suvMaxLabel);
        formPanel.add(this.suvMax);

        // Suv Max Localisation
        JLabel suvMaxLocalizationLabel = new JLabel("SuvMax Localization");
        this.suvMaxLocalization = FLIRT_Constants.getLocalizationComboBox();
        // Index -1 leaves nothing selected, and that -1 is what getFormAsJson and checkFormValid
        // treat as "not answered"; the same holds for every combo box below.
        this.suvMaxLocalization.setSelectedIndex(-1);
        formPanel.add(suvMaxLocalizationLabel);
        formPanel.add(this.suvMaxLocalization);

        // Liver background
        JLabel liverBackgroundLabel = new JLabel("Liver Background");
        this.liverBackground = new JTextField(20);
        this.liverBackground.setEditable(false);
        formPanel.add(liverBackgroundLabel);
        formPanel.add(this.liverBackground);

        // Mediastinum background
        JLabel mediastinalBackgroundLabel = new JLabel("Mediastinal Background");
        this.mediastinalBackground = new JTextField(20);
        this.mediastinalBackground.setEditable(false);
        formPanel.add(mediastinalBackgroundLabel);
        formPanel.add(this.mediastinalBackground);

        // Bone Marrow Pattern
        JLabel boneMarrowPatternLabel = new JLabel("Bone Marrow Pattern");
        this.boneMarrowPattern = FLIRT_Constants.getPatternComboBox();
        this.boneMarrowPattern.setSelectedIndex(-1);
        formPanel.add(boneMarrowPatternLabel);
        formPanel.add(this.boneMarrowPattern);

        // Splenomegaly
        JLabel splenomegalyLabel = new JLabel("Splenomegaly");
        this.splenomegaly = FLIRT_Constants.getBooleanComboBox();
        this.splenomegaly.setSelectedIndex(-1);
        formPanel.add(splenomegalyLabel);
        formPanel.add(this.splenomegaly);

        // Spleen Uptake Pattern
        JLabel spleenUptakePatternLabel = new JLabel("Spleen Uptake Pattern");
        this.spleenUptakePattern = FLIRT_Constants.getPatternComboBox();
        this.spleenUptakePattern.setSelectedIndex(-1);
        formPanel.add(spleenUptakePatternLabel);
        formPanel.add(this.spleenUptakePattern);

        // Deauville score
        JLabel deauvilleLabel = new JLabel("Deauville");
        this.deauvilleScore = FLIRT_Constants.getDeauvilleComboBox();
        this.deauvilleScore.setSelectedIndex(-1);
        formPanel.add(deauvilleLabel);
        formPanel.add(this.deauvilleScore);

        // New Lesions
        JLabel newLesionLabel = new JLabel("Number of new Lesions");
        this.newLesionsNumber = new JSpinner();
        // Starts at 0 with a range of 0 to 50 in steps of 1, so the spinner always holds an
        // Integer, which getFormAsJson casts without a check.
        SpinnerModel sm = new SpinnerNumberModel(0,0,50,1);
        newLesionsNumber.setModel(sm);
        formPanel.add(newLesionLabel);
        formPanel.add(this.newLesionsNumber);

        // Lugano score
        JLabel luganoLabel = new JLabel("Lugano");
        this.luganoScore = FLIRT_Constants.getLuganoComboBox();
        this.luganoScore.setSelectedIndex(-1);
        formPanel.add(luganoLabel);
        formPanel.add(this.luganoScore);

        // Reviewer comments
        JLabel commentReviewerLabel = new JLabel("Reviewer Comments");
        // The only free-text field the reviewer can edit; it is optional in checkFormValid.
        this.commentReviewer = new JTextField(20);
        formPanel.add(commentReviewerLabel);
        formPanel.add(this.commentReviewer);

        // Warning
        JLabel warningLabel = new JLabel("Warnings");
        this.warning = new JLabel("None");
        formPanel.add(warningLabel);
        formPanel.add(this.warning);

        return formPanel;
    }






    @Override
    protected JTextField[] getArraySuvTextFields() {
        // These three fields take the SUV values; each is parsed later as slash-separated numbers.
        return new JTextField[] {suvMax, liverBackground, mediastinalBackground};
    }

    @Override
    protected JTextField[] getArraySuvPeakTextFields() {
        // This form has no SUV peak or lesion size fields, so empty arrays are returned.
        return new JTextField[] {};
    }

    @Override
    protected SizeJTextField[] getArraySizeTextFields() {
        return new SizeJTextField[] {};
    }

    @Override
    protected JTextField getTmtvTextField() {
        return this.tmtv41;
    }

    @Override
    protected String[] getFileKeys() {
        // The same key string that checkFormValid looks for in the current review's file list.
        return new String[] {"segmentationMaskCsv"};
    }






/*--------------*
 * JSON PART    *
 *--------------*/

    /**
     * Get JSON object representing the JavaForm
     */
    @Override
    protected JsonObject getFormAsJson(){
        // Each block adds its key only when the field has text or the combo has a selection, so
        // unanswered items are missing keys rather than JSON nulls.
        JsonObject data = new JsonObject();

        // TMTV41
        if (this.tmtv41.getText().length()>0) {
            Double tmtv = Double.valueOf(this.tmtv41.getText());
            data.addProperty("tmtv", tmtv);
        }

        if (this.suvMax.getText().length()>0) {
            // Keeps only the first part, e.g. "12.5/0/0" gives tumoralSuvMax 12.5; a part that is
            // not a number throws NumberFormatException.
            String[] tumorSuvMax = this.suvMax.getText().split("/");
            data.addProperty("tumoralSuvMax", Double.valueOf(tumorSuvMax[0]));
        }

        if (this.suvMaxLocalization.getSelectedIndex() != -1) {
            // Stores the item's getValue code rather than the item, and fillForm maps that int
            // back through getLocalizationItemByCode.
            data.addProperty("tumoralSuvMaxLocation", ((LocalizationItem) this.suvMaxLocalization.getSelectedItem()).getValue());
        }

        if (this.liverBackground.getText().length()>0) {
            // For example "2.1/1.8/0.3" gives hepaticSuvMax 2.1, hepaticSuvMean 1.8 and
            // hepaticSuvSd 0.3.
            String[] liverSuvArray = this.liverBackground.getText().split("/");
            data.addProperty("hepaticSuvMax", Double.valueOf(liverSuvArray[0]));
            data.addProperty("hepaticSuvMean", Double.valueOf(liverSuvArray[1]));
            data.addProperty("hepaticSuvSd", Double.valueOf(liverSuvArray[2]));
        }

        if (this.mediastinalBackground.getText().length()>0) {
            String[] mediastinalSuvArray = this.mediastinalBackground.getText().split("/");
            data.addProperty("mediastinalSuvMax", Double.valueOf(mediastinalSuvArray[0]));
            data.addProperty("mediastinalSuvMean", Double.valueOf(mediastinalSuvArray[1]));
            data.addProperty("mediastinalSuvSd", Double.valueOf(mediastinalSuvArray[2]));
        }

        if (this.boneMarrowPattern.getSelectedIndex() != -1) {
            data.addProperty("boneMarrowPattern", (String) this.boneMarrowPattern.getSelectedItem());
        }

        if (this.splenomegaly.getSelectedIndex() != -1) {
            data.addProperty("splenomegaly", (Boolean) this.splenomegaly.getSelectedItem());
        }

        if (this.spleenUptakePattern.getSelectedIndex() != -1) {
            data.addProperty("spleenUptakePattern", (String) this.spleenUptakePattern.getSelectedItem());
        }

        if (this.deauvilleScore.getSelectedIndex() != -1) {
            data.addProperty("deauville", (Integer) this.deauvilleScore.getSelectedItem());
        }

        // Written with no condition, because the spinner model always has a value, 0 when
        // untouched.
        data.addProperty("newLesionsNumber", (Integer) this.newLesionsNumber.getValue());

        if (this.luganoScore.getSelectedIndex() != -1) {
            data.addProperty("lugano", (String) this.luganoScore.getSelectedItem());
        }

        if (this.commentReviewer.getText().length()>0) {
            data.addProperty("comments", this.commentReviewer.getText());
        }

        return data;
    }





/*--------------*
 * VALIDATION   *
 *--------------*/

    @Override
    protected Boolean isFormValid(){
        // Catches any Exception, not only ValidationFormException, so a parse failure in the
        // consistency checks also lands in the warning label and makes the result false.
        try {
            this.checkFormValid();
            warning.setText("None");
            return true;
        }catch(Exception e)   {
            warning.setText(e.getMessage());
            return false;
        }
    }

    @Override
    protected void checkFormValid() throws ValidationFormException {

            // Check CSV available
            if (this.visit.currentReview != null && !ArrayUtils.contains(this.visit.currentReview.files, "segmentationMaskCsv")) {
                // Thrown only when a current review exists and its files lack the segmentation CSV
                // key; when currentReview is null the upload check is skipped.
                throw new MissingDataException("Missing CSV Upload");
            }


            // Check tmtv
            if (this.tmtv41.getText().length()==0) {
                // Checks run in a fixed order and the first failure throws, so the label shows one
                // problem at a time; with both TMTV and Lugano missing it reads "Missing TMTV".
                throw new MissingDataException("Missing TMTV");
            }

            // SuvMax
            if (this.suvMax.getText().length()==0) {
                throw new MissingDataException("Missing SuvMax");
            }

            // Suv Max Localisation
            if (this.suvMaxLocalization.getSelectedIndex() == -1) {
                throw new MissingDataException("Missing SuvMax Location");
            }

            // Liver background
            if (this.liverBackground.getText().length()==0){
                throw new MissingDataException("Missing Liver Background");
            }
            
            // Mediastinum background
            if (this.mediastinalBackground.getText().length()==0){
                throw new MissingDataException("Missing Mediastinal Background");
            }

            // Bone Marrow Pattern
            if (this.boneMarrowPattern.getSelectedIndex() == -1){
                throw new MissingDataException("Missing Bone Marrow Pattern");
            }

            // Splenomegaly
            if (this.splenomegaly.getSelectedIndex() == -1){
                throw new MissingDataException("Missing Splenomegaly");
            }

            //Spleen Uptake Pattern
            if (this.spleenUptakePattern.getSelectedIndex() == -1){
                throw new MissingDataException("Missing Spleen Uptake Pattern");
            }

            // Deauville score
            if (this.deauvilleScore.getSelectedIndex() == -1){
                throw new MissingDataException("Missing Deauville");
            }

            // Lugano score
            if (this.luganoScore.getSelectedIndex() == -1){
                throw new MissingDataException("Missing Lugano");
            }

            // New Lesions
            if (this.newLesionsNumber.getValue() == null){
                throw new MissingDataException("Missing New Lesion Number");
            }


            // Consistency checkers
            FLIRT_Constants.checkLuganoDeauvilleNewLesionCompatibility(
                    (String) this.luganoScore.getSelectedItem(),
                    (Integer)this.deauvilleScore.getSelectedItem(),
                    (Integer)this.newLesionsNumber.getValue() > 0);

            // Reached only after every presence check has passed, so the selections cast here are
            // set and the SuvMax text is non-empty; the Lugano check above receives true only when
            // the spinner is above zero, e.g. 0 gives false.
            FLIRT_Constants.checkTumoralSuvLocalizationCompatibility(
                    Double.valueOf(this.suvMax.getText().split("/")[0]),
                    ((LocalizationItem) this.suvMaxLocalization.getSelectedItem()).getValue());
    }





/*-------------------*
 * IMPORT FORM       *
 *-------------------*/

    @Override
    public void fillForm(JsonObject data) {

        // TMTV
        if (data.has("tmtv")){
            // Each block sets a field only when its key is present, so absent keys leave what the
            // field already shows.
            this.tmtv41.setText(data.get("tmtv").getAsString());
        }

        // Tumoral SuvMax
        if (data.has("tumoralSuvMax")){
            // Appends "/0/0" to match the slash format the other code parses; on a round trip 4.2
            // becomes "4.2/0/0" and is written back as tumoralSuvMax 4.2.
            this.suvMax.setText(data.get("tumoralSuvMax").getAsString() + "/0/0");
        }

        // Tumoral SuvMax location
        if (data.has("tumoralSuvMaxLocation")){
            int selectedSuvMaxLocalization = data.get("tumoralSuvMaxLocation").getAsInt();
            this.suvMaxLocalization.setSelectedItem(FLIRT_Constants.getLocalizationItemByCode(selectedSuvMaxLocalization));
        }

        // Hepatic Suv
        try {
            // No has() check here: if any of the three keys is absent or JSON null, the call
            // throws, the catch below swallows it, and the liver field is left unchanged rather
            // than partly filled.
            String liverSuvMax = data.get("hepaticSuvMax").getAsString();
            String liverSuvMean = data.get("hepaticSuvMean").getAsString();
            String liverSuvSD = data.get("hepaticSuvSd").getAsString();

            this.liverBackground.setText(liverSuvMax + "/" + liverSuvMean + "/" + liverSuvSD);
        }
        catch(Exception e) {}

        // Mediastinal Suv
        try {
            // Same rule as the liver block: all three mediastinal keys must be present and
            // readable, or the field keeps its text.
            String mediastinalSuvMax = data.get("mediastinalSuvMax").getAsString();
            String mediastinalSuvMean = data.get("mediastinalSuvMean").getAsString();
            String mediastinalSuvSd = data.get("mediastinalSuvSd").getAsString();

            this.mediastinalBackground.setText(mediastinalSuvMax + "/" + mediastinalSuvMean + "/" + mediastinalSuvSd);
        }
        catch(Exception e) {}



        // Bone Marrow Pattern
        if (data.has("boneMarrowPattern")){
            // A string not among the combo's items leaves the selection unchanged for a
            // non-editable combo box.
            this.boneMarrowPattern.setSelectedItem(data.get("boneMarrowPattern").getAsString());
        }

        // Splenomegaly
        if (data.has("splenomegaly")){
            // The boolean is boxed to Boolean, so it matches the combo's items by equals.
            this.splenomegaly.setSelectedItem(data.get("splenomegaly").getAsBoolean());
        }

        // Spleen Uptake Pattern
        if (data.has("spleenUptakePattern")){
            this.spleenUptakePattern.setSelectedItem(data.get("spleenUptakePattern").getAsString());
        }

        // Lugano score
        if (data.has("lugano")){
            this.luganoScore.setSelectedItem(data.get("lugano").getAsString());
        }

        // Deauville score
        if (data.has("deauville")){
            // Boxed to Integer to match the Deauville items; a value not in the list leaves
            // nothing newly selected.
            this.deauvilleScore.setSelectedItem(data.get("deauville").getAsInt());
        }

        // New lesion number
        if (data.has("newLesionsNumber")){
            int newLesionInt = data.get("newLesionsNumber").getAsInt();
            // The value must lie within the spinner's 0 to 50 range, or the model rejects it with
            // IllegalArgumentException.
            this.newLesionsNumber.setValue(newLesionInt);
        }

        // Comments
        if (data.has("comments") && !data.get("comments").isJsonNull()){
            // The JSON null check is needed because getAsString on a JsonNull throws.
            String comments = data.get("comments").getAsString();
            if (comments != null) this.commentReviewer.setText(comments);
        }

    }


}
