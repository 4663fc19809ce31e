/*
 * A Swing form for reviewing one PET examination. It builds a two-column grid of labels and
 * inputs, checks that every required entry is present and consistent, turns the entries into a
 * JsonObject, and can refill the inputs from such an object. getSpecificForm creates every widget
 * held in the fields, so it must run before getFormAsJson, checkFormValid, isFormValid or
 * fillForm, which read those fields. The read-only background fields hold slash-separated numbers
 * in the order max/mean/sd. They and the spleen size field are handed to the superclass through
 * the array getters. isFormValid runs checkFormValid and shows the first problem in the warning
 * label.
 */
package fr.mitator.v2.view.specificform.GLOASIS;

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

/**
 * The form-specific part of the review screen; the superclass calls the overridden hooks below.
 */
public class GLOASIS_PET_C12 extends AbstractSpecificForm {
    /**
     * Read-only text in the form "max/mean/sd"; only the first part is read back, as the tumoral
     * SUVmax.
     */
    protected JTextField suvMax;
    /**
     * Read-only text of three slash-separated numbers: max, mean and standard deviation. The same
     * layout applies to the mediastinal, spleen and bone marrow background fields.
     */
    protected JTextField liverBackground;
    protected JTextField mediastinalBackground;
    protected JTextField spleenBackground;
    protected JTextField boneMarrowBackground;
    protected JTextField suvPeak;
    protected JTextField commentReviewer;
    protected SizeJTextField spleenSize;
    protected JComboBox<LocalizationItem> suvMaxLocalization;
    protected JComboBox<String> boneMarrowPattern;
    protected JComboBox<String> spleenUptakePattern;
    protected JComboBox<Integer> deauvilleScore;
    protected JComboBox<String> luganoScore;
    protected JSpinner suvMean;
    protected JSpinner newLesionsNumber;
    /**
     * Shows "None" or the message of the first failed check from the last isFormValid call.
     */
    protected JLabel warning;

    @Override
    protected JPanel getSpecificForm() {
        // Zero rows with two columns lets the grid grow by one row per label and input pair, so
        // the order of the add calls sets the row order.
        JPanel formPanel = new JPanel(new GridLayout(0, 2));

        JLabel suvPeakLabel = new JLabel("SuvPeak");
        suvPeak = new JTextField();
        formPanel.add(suvPeakLabel);
        formPanel.add(suvPeak);

        JLabel suvMeanLabel = new JLabel("SuvMean");
        suvMean = new JSpinner();
        // A double-valued model starting at 0 with steps of 0.01. getFormAsJson casts its value to
        // double, so it must stay a Double model.
        SpinnerModel smSuvMean = new SpinnerNumberModel(0., 0., Double.MAX_VALUE, 0.01);
        suvMean.setModel(smSuvMean);
        // Sized like the other fields: by default the editor is as wide as Double.MAX_VALUE written out.
        ((JSpinner.DefaultEditor) suvMean.getEditor()).getTextField().setColumns(5);
        formPanel.add(suvMeanLabel);
        formPanel.add(suvMean);

        JLabel suvMaxLabel = new JLabel("Tumoral SuvMax");
        suvMax = new JTextField(5);
        // The user cannot type here; the text must keep the slash-separated layout that
        // getFormAsJson and checkFormValid split on.
        suvMax.setEditable(false);
        formPanel.add(suvMaxLabel);
        formPanel.add(suvMax);

        JLabel suvMaxLocalizationLabel = new JLabel("Tumoral SuvMax Localization");
        suvMaxLocalization = GLOASIS_Constants.getLocalizationComboBox();
        // Index -1 means nothing is chosen; getFormAsJson and checkFormValid both test for -1 to
        // treat the entry as unset. The other combo boxes below follow the same rule.
        suvMaxLocalization.setSelectedIndex(-1);

        formPanel.add(suvMaxLocalizationLabel);
        formPanel.add(suvMaxLocalization);

        JLabel liverBackgroundLabel = new JLabel("Liver Background");
        liverBackground = new JTextField(20);
        liverBackground.setEditable(false);
        formPanel.add(liverBackgroundLabel);
        formPanel.add(liverBackground);

        JLabel mediastinalBackgroundLabel = new JLabel("Mediastinal Background");
        mediastinalBackground = new JTextField(20);
        mediastinalBackground.setEditable(false);
        formPanel.add(mediastinalBackgroundLabel);
        formPanel.add(mediastinalBackground);

        JLabel spleenSizeLabel = new JLabel("Spleen Size (cm)");
        spleenSize = new SizeJTextField(5);
        spleenSize.setUnit("cm");
        spleenSize.setEditable(false);

        formPanel.add(spleenSizeLabel);
        formPanel.add(spleenSize);


        JLabel spleenUptakePatternLabel = new JLabel("Spleen Uptake Pattern");
        spleenUptakePattern = GLOASIS_Constants.getSpleenPatternComboBox();
        spleenUptakePattern.setSelectedIndex(-1);

        formPanel.add(spleenUptakePatternLabel);
        formPanel.add(spleenUptakePattern);

        JLabel spleenBackgroundLabel = new JLabel("Spleen Background");
        spleenBackground = new JTextField(20);
        spleenBackground.setEditable(false);
        formPanel.add(spleenBackgroundLabel);
        formPanel.add(spleenBackground);

        JLabel boneMarrowPatternLabel = new JLabel("Bone Marrow Pattern");
        boneMarrowPattern = GLOASIS_Constants.getBoneMarrowPatternComboBox();
        boneMarrowPattern.setSelectedIndex(-1);

        formPanel.add(boneMarrowPatternLabel);
        formPanel.add(boneMarrowPattern);

        JLabel boneMarrowBackgroundLabel = new JLabel("Bone Marrow Background");
        boneMarrowBackground = new JTextField(20);
        boneMarrowBackground.setEditable(false);
        formPanel.add(boneMarrowBackgroundLabel);
        formPanel.add(boneMarrowBackground);


        JLabel deauvilleLabel = new JLabel("Deauville");
        deauvilleScore = GLOASIS_Constants.getDeauvilleComboBox();
        deauvilleScore.setSelectedIndex(-1);

        formPanel.add(deauvilleLabel);
        formPanel.add(deauvilleScore);

        JLabel luganoLabel = new JLabel("Lugano");
        luganoScore = GLOASIS_Constants.getLuganoComboBox();
        luganoScore.setSelectedIndex(-1);

        formPanel.add(luganoLabel);
        formPanel.add(luganoScore);

        JLabel newLesionLabel = new JLabel("Number of new Lesions");
        newLesionsNumber = new JSpinner();
        // Integer model from 0 to 50 with step 1; its Integer value is cast directly in
        // getFormAsJson and checkFormValid.
        SpinnerModel smNewLesionsNumber = new SpinnerNumberModel(0, 0, 50, 1);
        newLesionsNumber.setModel(smNewLesionsNumber);

        formPanel.add(newLesionLabel);
        formPanel.add(newLesionsNumber);

        JLabel commentReviewerLabel = new JLabel("Reviewer Comments");
        commentReviewer = new JTextField(20);
        formPanel.add(commentReviewerLabel);
        formPanel.add(commentReviewer);

        JLabel warningLabel = new JLabel("Warnings");

        warning = new JLabel("None");

        formPanel.add(warningLabel);
        formPanel.add(warning);

        return formPanel;
    }

    @Override
    protected JTextField[] getArraySuvTextFields() {
        // Bone marrow comes before spleen here, unlike the panel order; code reading this array by
        // position relies on this order.
        return new JTextField[]{
                suvMax,
                liverBackground,
                mediastinalBackground,
                boneMarrowBackground,
                spleenBackground
        };
    }
    @Override
    protected JTextField[] getArraySuvPeakTextFields() {
        // Empty: no field on this form is treated as a SuvPeak field; suvPeak is typed in by hand.
        return new JTextField[]{

        };
    }

    @Override
    protected SizeJTextField[] getArraySizeTextFields() {
        return new SizeJTextField[]{
                spleenSize
        };
    }

    @Override
    protected JTextField getTmtvTextField() {
        // This form has no TMTV field.
        return null;
    }

    @Override
    protected String[] getFileKeys() {
        return new String[]{"segmentationMaskCsv"};
    }

    @Override
    protected JsonObject getFormAsJson() {
        // Optional entries are left out of the JSON when empty or unselected. suvMean and
        // newLesionsNumber are always written because their spinners start with a value.
        JsonObject json = new JsonObject();


        if (suvPeak.getText().length() > 0) {
            // parseDouble throws NumberFormatException on non-numeric text. checkFormValid passes
            // this text to GLOASIS_Constants.checkNumber before any other use.
            json.addProperty("suvPeak", Double.parseDouble(suvPeak.getText()));
        }

        json.addProperty("suvMean", (double) suvMean.getValue());

        if (suvMax.getText().length() > 0) {
            // For "5.3/0/0", part 0 gives tumoralSuvMax 5.3. Text without a slash still works,
            // because split returns the whole string as part 0.
            String[] tumorSuvMax = suvMax.getText().split("/");
            json.addProperty("tumoralSuvMax", Double.valueOf(tumorSuvMax[0]));
        }

        if (suvMaxLocalization.getSelectedIndex() != -1) {
            json.addProperty("tumoralSuvMaxLocation", ((LocalizationItem) suvMaxLocalization.getSelectedItem()).getValue());
        }

        if (liverBackground.getText().length() > 0) {
            // For "2.1/1.8/0.3", this writes hepaticSuvMax 2.1, hepaticSuvMean 1.8 and
            // hepaticSuvSd 0.3. Text with fewer than three parts throws
            // ArrayIndexOutOfBoundsException.
            String[] liverSuvArray = liverBackground.getText().split("/");
            json.addProperty("hepaticSuvMax", Double.valueOf(liverSuvArray[0]));
            json.addProperty("hepaticSuvMean", Double.valueOf(liverSuvArray[1]));
            json.addProperty("hepaticSuvSd", Double.valueOf(liverSuvArray[2]));
        }
        if (mediastinalBackground.getText().length() > 0) {
            String[] mediastinalSuvArray = mediastinalBackground.getText().split("/");
            json.addProperty("mediastinalSuvMax", Double.valueOf(mediastinalSuvArray[0]));
            json.addProperty("mediastinalSuvMean", Double.valueOf(mediastinalSuvArray[1]));
            json.addProperty("mediastinalSuvSd", Double.valueOf(mediastinalSuvArray[2]));
        }
        if (spleenSize.getText().length() > 0) {
            // The whole text is parsed as one number, so it must contain nothing besides the
            // value.
            Double spleenSizeValue = Double.valueOf(spleenSize.getText());
            json.addProperty("spleenSize", spleenSizeValue);
        }
        if (spleenUptakePattern.getSelectedIndex() != -1) {
            json.addProperty("spleenUptakePattern", (String) spleenUptakePattern.getSelectedItem());
        }
        if (spleenBackground.getText().length() > 0) {
            String[] spleenSuvArray = spleenBackground.getText().split("/");
            json.addProperty("spleenSuvMax", Double.valueOf(spleenSuvArray[0]));
            json.addProperty("spleenSuvMean", Double.valueOf(spleenSuvArray[1]));
            json.addProperty("spleenSuvSd", Double.valueOf(spleenSuvArray[2]));
        }
        if (boneMarrowPattern.getSelectedIndex() != -1) {
            json.addProperty("boneMarrowPattern", (String) boneMarrowPattern.getSelectedItem());
        }
        if (boneMarrowBackground.getText().length() > 0) {
            String[] boneMarrowSuvArray = boneMarrowBackground.getText().split("/");
            json.addProperty("boneMarrowSuvMax", Double.valueOf(boneMarrowSuvArray[0]));
            json.addProperty("boneMarrowSuvMean", Double.valueOf(boneMarrowSuvArray[1]));
            json.addProperty("boneMarrowSuvSd", Double.valueOf(boneMarrowSuvArray[2]));
        }

        if (deauvilleScore.getSelectedIndex() != -1) {
            // The cast matches JComboBox<Integer>, so the JSON gets a number rather than a string.
            json.addProperty("deauville", (Integer) deauvilleScore.getSelectedItem());
        }

        if (luganoScore.getSelectedIndex() != -1) {
            json.addProperty("lugano", (String) luganoScore.getSelectedItem());
        }

        // The spinner holds Integers from its int-based model, so this cast holds.
        json.addProperty("newLesionsNumber", (Integer) newLesionsNumber.getValue());

        if (commentReviewer.getText().length() > 0) {
            json.addProperty("comments", commentReviewer.getText());
        }

        return json;
    }

    @Override
    protected Boolean isFormValid() {
        // Any exception from checkFormValid is caught, including runtime ones such as
        // NumberFormatException. Its message becomes the warning text and the form counts as
        // invalid.
        try {
            this.checkFormValid();
            warning.setText("None");
        } catch (Exception e) {
            warning.setText(e.getMessage());
            return false;
        }
        return true;
    }

    @Override
    protected void checkFormValid() throws ValidationFormException {

        // Checks run in panel order and stop at the first failure, so only one problem is reported
        // at a time. Reviewer comments are optional and never checked.
        if (suvPeak.getText().length() == 0) {
            throw new MissingDataException("Missing SuvPeak");
        }
        GLOASIS_Constants.checkNumber(suvPeak.getText(), "SuvPeak");
        // A spinner with a number model starts at a value, so these null checks only fail if the
        // value is cleared elsewhere.
        if (suvMean.getValue() == null) {
            throw new MissingDataException("Missing SuvMean");
        }
        if (suvMax.getText().length() == 0) {
            throw new MissingDataException("Missing Tumoral SuvMax");
        }
        if (suvMaxLocalization.getSelectedIndex() == -1) { //REQUIS
            throw new MissingDataException("Missing Tumoral SuvMax Localization");
        }
        if (liverBackground.getText().length() == 0) {
            throw new MissingDataException("Missing Liver Background");
        }
        if (mediastinalBackground.getText().length() == 0) {
            throw new MissingDataException("Missing Mediastinal Background");
        }

        if (spleenSize.getText().length() == 0) { //REQUIS
            throw new MissingDataException("Missing Spleen Size");
        }
        if (spleenUptakePattern.getSelectedIndex() == -1) { //REQUIS
            throw new MissingDataException("Missing Spleen Uptake Pattern");
        }
        if (spleenBackground.getText().length() == 0) { //REQUIS
            throw new MissingDataException("Missing Spleen Background");
        }
        if (boneMarrowPattern.getSelectedIndex() == -1) { //REQUIS
            throw new MissingDataException("Missing Bone Marrow Pattern");
        }
        if (boneMarrowBackground.getText().length() == 0) { //REQUIS
            throw new MissingDataException("Missing Bone Marrow Background");
        }
        if (deauvilleScore.getSelectedIndex() == -1) { //REQUIS
            throw new MissingDataException("Missing Deauville");
        }
        if (luganoScore.getSelectedIndex() == -1) { //REQUIS
            throw new MissingDataException("Missing Lugano");
        }
        if(newLesionsNumber.getValue() == null){//REQUIS
            throw new MissingDataException("Missing New Lesion Number");
        }
        
        // This runs only after all required checks pass, so the selected Lugano and Deauville
        // items and the spinner value are non-null here. The lesion count becomes a yes/no: 0
        // gives false, 3 gives true.
        GLOASIS_Constants.checkLuganoDeauvilleNewLesionCompatibility(
                (String) luganoScore.getSelectedItem(),
                (Integer) deauvilleScore.getSelectedItem(),
                (Integer) newLesionsNumber.getValue() > 0
        );
        
        // Only part 0 of the SUVmax text is parsed. Text that is not a number throws
        // NumberFormatException, which isFormValid turns into a warning.
        GLOASIS_Constants.checkTumoralSuvLocalizationCompatibility(
                Double.valueOf(suvMax.getText().split("/")[0]),
                ((LocalizationItem) suvMaxLocalization.getSelectedItem()).getValue()
        );

        
    }

    @Override
    public void fillForm(JsonObject data) {

        // Keys mirror those written by getFormAsJson. A missing key leaves the matching input as
        // it was, so fillForm does not clear earlier values.
        if (data.has("suvPeak")) {
            double suvPeakValue = data.get("suvPeak").getAsDouble();
            suvPeak.setText(String.valueOf(suvPeakValue));
        }
        if (data.has("suvMean")) {
            double suvMeanValue = data.get("suvMean").getAsDouble();
            // The double is boxed to a Double, which matches the spinner's Double model.
            suvMean.setValue(suvMeanValue);
        }
        if (data.has("tumoralSuvMax")) {
            // Only SUVmax is stored, so the text is rebuilt with zeros for mean and sd: 7.2
            // becomes "7.2/0/0". getFormAsJson reads back only the 7.2.
            suvMax.setText(data.get("tumoralSuvMax").getAsString() + "/" + 0 + "/" + 0);
        }
        if (data.has("tumoralSuvMaxLocation")) {
            int selectedSuvMaxLocalization = data.get("tumoralSuvMaxLocation").getAsInt();
            // The stored integer code is turned back into the matching LocalizationItem before
            // selecting it.
            suvMaxLocalization.setSelectedItem(GLOASIS_Constants.getLocalizationItemByCode(selectedSuvMaxLocalization));
        }
        // If any of the three keys is absent, data.get returns null and getAsString throws; the
        // catch then leaves the field unchanged. All three values are needed to fill it. The same
        // holds for the other background blocks below.
        try {
            String liverSuvMax = data.get("hepaticSuvMax").getAsString();
            String liverSuvMean = data.get("hepaticSuvMean").getAsString();
            String liverSuvSd = data.get("hepaticSuvSd").getAsString();

            liverBackground.setText(liverSuvMax + "/" + liverSuvMean + "/" + liverSuvSd);
        } catch (Exception ignored) {
        }
        try {
            String mediastinalSuvMax = data.get("mediastinalSuvMax").getAsString();
            String mediastinalSuvMean = data.get("mediastinalSuvMean").getAsString();
            String mediastinalSuvSd = data.get("mediastinalSuvSd").getAsString();

            mediastinalBackground.setText(mediastinalSuvMax + "/" + mediastinalSuvMean + "/" + mediastinalSuvSd);
        } catch (Exception ignored) {
        }

        if (data.has("spleenSize")) {
            // Read as a string, so getAsString gives its text form, for example 12.5 becomes
            // "12.5".
            spleenSize.setText(data.get("spleenSize").getAsString());
        }
        if (data.has("spleenUptakePattern")) {
            spleenUptakePattern.setSelectedItem(data.get("spleenUptakePattern").getAsString());
        }

        try {
            String spleenSuvMax = data.get("spleenSuvMax").getAsString();
            String spleenSuvMean = data.get("spleenSuvMean").getAsString();
            String spleenSuvSd = data.get("spleenSuvSd").getAsString();

            spleenBackground.setText(spleenSuvMax + "/" + spleenSuvMean + "/" + spleenSuvSd);
        } catch (Exception ignored) {
        }

        if (data.has("boneMarrowPattern")) {
            boneMarrowPattern.setSelectedItem(data.get("boneMarrowPattern").getAsString());
        }

        try {
            String boneMarrowSuvMax = data.get("boneMarrowSuvMax").getAsString();
            String boneMarrowSuvMean = data.get("boneMarrowSuvMean").getAsString();
            String boneMarrowSuvSd = data.get("boneMarrowSuvSd").getAsString();

            boneMarrowBackground.setText(boneMarrowSuvMax + "/" + boneMarrowSuvMean + "/" + boneMarrowSuvSd);
        } catch (Exception ignored) {
        }

        if (data.has("lugano")) {
            luganoScore.setSelectedItem(data.get("lugano").getAsString());
        }
        if (data.has("deauville")) {
            // getAsInt is boxed to an Integer, which compares equal to the Integer items of the
            // Deauville combo box.
            deauvilleScore.setSelectedItem(data.get("deauville").getAsInt());
        }

        if (data.has("newLesionsNumber")) {
            int newLesionInt = data.get("newLesionsNumber").getAsInt();

            newLesionsNumber.setValue(newLesionInt);
        }

        
        // A JSON null here would make getAsString throw, so it is skipped and the comment field
        // keeps its text.
        if (data.has("comments") && !data.get("comments").isJsonNull()) {
            String comments = data.get("comments").getAsString();
            if(comments != null) {
                commentReviewer.setText(comments);
            }
        }

        
    }


}
