/*
 * Builds a Swing review form for PET measurements, turns its contents into a JsonObject, checks it
 * for completeness and consistency, and fills it back from such an object. getSpecificForm must
 * run first, since it creates every widget the other methods read. The read-only text fields are
 * handed to the superclass through getArraySuvTextFields, getArraySizeTextFields and
 * getTmtvTextField. Background fields hold "max/mean/sd" text: getFormAsJson splits it on "/" and
 * fillForm joins three JSON keys back into it. isFormValid wraps checkFormValid and shows its
 * first failure message in the warning label.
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
 * Every widget field below stays null until getSpecificForm has run, so calling getFormAsJson,
 * checkFormValid or fillForm before it throws a NullPointerException.
 */
public class GLOASIS_PET_C3 extends AbstractSpecificForm {

    /**
     * Read-only; getFormAsJson and checkFormValid read its text as one double, and fillForm writes
     * the JSON value's text into it unchanged.
     */
    protected JTextField tmtv41;
    /**
     * Holds slash-separated text of which only the first segment is ever parsed, both in
     * getFormAsJson and in the localization check at the end of checkFormValid.
     */
    protected JTextField suvMax;
    /**
     * These four background fields each hold "max/mean/sd"; getFormAsJson needs exactly three
     * numeric segments in that order to produce the max, mean and sd keys.
     */
    protected JTextField liverBackground;
    protected JTextField mediastinalBackground;
    protected JTextField spleenBackground;
    protected JTextField boneMarrowBackground;
    protected JTextField commentReviewer;

    /**
     * Parsed as one plain double into the "spleenSize" key, so its text must not carry the unit.
     */
    protected SizeJTextField spleenSize;

    /**
     * Its selected item's value becomes the integer "tumoralSuvMaxLocation" key and is also passed
     * to the localization compatibility check.
     */
    protected JComboBox<LocalizationItem> suvMaxLocalization;

    protected JComboBox<String> boneMarrowPattern;
    protected JComboBox<String> spleenUptakePattern;
    protected JComboBox<String> deauvilleScore;
    protected JComboBox<String> luganoScore;

    /**
     * All spinners but newLesionsNumber use double models, which is why their values are cast to
     * Double; newLesionsNumber uses an integer model.
     */
    protected JSpinner suvPeak;
    protected JSpinner suvMean;
    protected JSpinner tlg;
    protected JSpinner spleenMtv;
    protected JSpinner boneMarrowMtv;
    protected JSpinner newLesionsNumber;

    /**
     * Shows "None" while the form is valid, otherwise the message of the first failed check.
     */
    protected JLabel warning;

    @Override
    protected JPanel getSpecificForm() {

        // create the panel
        JPanel formPanel = new JPanel(new GridLayout(0, 2));

        // tmtv
        JLabel tmtvLabel = new JLabel("TMTV 41");
        // Editing is disabled, so its text only comes from fillForm or from code using the field
        // returned by getTmtvTextField.
        this.tmtv41 = new JTextField(5);
        this.tmtv41.setEditable(false);
        formPanel.add(tmtvLabel);
        formPanel.add(this.tmtv41);

        // suvPeak
        JLabel suvPeakLabel = new JLabel("SuvPeak");
        this.suvPeak = new JSpinner();
        // Decimals from 0 upward in steps of 0.01, as these values are fractional. Sized like the
        // other fields: by default the editor is as wide as Double.MAX_VALUE written out.
        SpinnerModel smSuvPeak = new SpinnerNumberModel(0.0, 0.0, Double.MAX_VALUE, 0.01);
        this.suvPeak.setModel(smSuvPeak);
        ((JSpinner.DefaultEditor) this.suvPeak.getEditor()).getTextField().setColumns(5);
        formPanel.add(suvPeakLabel);
        formPanel.add(this.suvPeak);

        // suvMean
        JLabel suvMeanLabel = new JLabel("SuvMean");
        this.suvMean = new JSpinner();
        SpinnerModel smSuvMean = new SpinnerNumberModel(0.0, 0.0, Double.MAX_VALUE, 0.01);
        this.suvMean.setModel(smSuvMean);
        ((JSpinner.DefaultEditor) this.suvMean.getEditor()).getTextField().setColumns(5);
        formPanel.add(suvMeanLabel);
        formPanel.add(this.suvMean);

        // tlg
        JLabel tlgLabel = new JLabel("TLG");
        this.tlg = new JSpinner();
        SpinnerModel smTlg = new SpinnerNumberModel(0.0, 0.0, Double.MAX_VALUE, 0.01);
        this.tlg.setModel(smTlg);
        ((JSpinner.DefaultEditor) this.tlg.getEditor()).getTextField().setColumns(5);
        formPanel.add(tlgLabel);
        formPanel.add(this.tlg);

        // suvMax
        JLabel suvMaxLabel = new JLabel("Tumoral SuvMax");
        this.suvMax = new JTextField(5);
        this.suvMax.setEditable(false);
        formPanel.add(suvMaxLabel);
        formPanel.add(this.suvMax);

        // suvMax Localization
        JLabel suvMaxLocalizationLabel = new JLabel("Tumoral SuvMax Localization");
        this.suvMaxLocalization = GLOASIS_Constants.getLocalizationComboBox();
        // Starting with no selection makes the -1 tests in checkFormValid and getFormAsJson treat
        // the field as missing until the user picks a value.
        this.suvMaxLocalization.setSelectedIndex(-1);
        formPanel.add(suvMaxLocalizationLabel);
        formPanel.add(this.suvMaxLocalization);

        // liver background
        JLabel liverBackgroundLabel = new JLabel("Liver Background");
        // Twenty columns, unlike the five used for single values, leave room for three
        // slash-joined numbers.
        this.liverBackground = new JTextField(20);
        this.liverBackground.setEditable(false);
        formPanel.add(liverBackgroundLabel);
        formPanel.add(this.liverBackground);

        // mediastinal background
        JLabel mediastinalBackgroundLabel = new JLabel("Mediastinal Background");
        this.mediastinalBackground = new JTextField(20);
        this.mediastinalBackground.setEditable(false);
        formPanel.add(mediastinalBackgroundLabel);
        formPanel.add(this.mediastinalBackground);

        // spleenSize
        JLabel spleenSizeLabel = new JLabel("Spleen Size (cm)");
        // The unit "cm" is set on the field itself, while the label also names it for the reader.
        this.spleenSize = new SizeJTextField(5);
        this.spleenSize.setUnit("cm");
        this.spleenSize.setEditable(false);
        formPanel.add(spleenSizeLabel);
        formPanel.add(this.spleenSize);

        // spleenUptakePattern
        JLabel spleenUptakePatternLabel = new JLabel("Spleen Uptake Pattern");
        this.spleenUptakePattern = GLOASIS_Constants.getPatternComboBox();
        this.spleenUptakePattern.setSelectedIndex(-1);
        formPanel.add(spleenUptakePatternLabel);
        formPanel.add(this.spleenUptakePattern);

        // spleenBackground
        JLabel spleenBackgroundLabel = new JLabel("Spleen Background");
        this.spleenBackground = new JTextField(20);
        this.spleenBackground.setEditable(false);
        formPanel.add(spleenBackgroundLabel);
        formPanel.add(this.spleenBackground);

        // spleenMtv
        JLabel spleenMtvLabel = new JLabel("Spleen MTV");
        this.spleenMtv = new JSpinner();
        SpinnerModel smSpleenMtv = new SpinnerNumberModel(0.0, 0.0, Double.MAX_VALUE, 0.01);
        this.spleenMtv.setModel(smSpleenMtv);
        ((JSpinner.DefaultEditor) this.spleenMtv.getEditor()).getTextField().setColumns(5);
        formPanel.add(spleenMtvLabel);
        formPanel.add(this.spleenMtv);

        // boneMarrowPattern
        JLabel boneMarrowPatternLabel = new JLabel("Bone Marrow Pattern");
        this.boneMarrowPattern = GLOASIS_Constants.getPatternComboBox();
        this.boneMarrowPattern.setSelectedIndex(-1);
        formPanel.add(boneMarrowPatternLabel);
        formPanel.add(this.boneMarrowPattern);

        // boneMarrowBackground
        JLabel boneMarrowBackgroundLabel = new JLabel("Bone Marrow Background");
        this.boneMarrowBackground = new JTextField(20);
        this.boneMarrowBackground.setEditable(false);
        formPanel.add(boneMarrowBackgroundLabel);
        formPanel.add(this.boneMarrowBackground);

        // boneMarrowMtv
        JLabel boneMarrowMtvLabel = new JLabel("Bone Marrow MTV");
        this.boneMarrowMtv = new JSpinner();
        SpinnerModel smBoneMarrowMtv = new SpinnerNumberModel(0.0, 0.0, Double.MAX_VALUE, 0.01);
        this.boneMarrowMtv.setModel(smBoneMarrowMtv);
        ((JSpinner.DefaultEditor) this.boneMarrowMtv.getEditor()).getTextField().setColumns(5);
        formPanel.add(boneMarrowMtvLabel);
        formPanel.add(this.boneMarrowMtv);

        // deauville
        JLabel deauvilleLabel = new JLabel("Deauville");
        // Its entries are read by checkFormValid through their first character only, so every
        // entry must start with a digit.
        this.deauvilleScore = GLOASIS_Constants.getDeauville5a5bComboBox();
        this.deauvilleScore.setSelectedIndex(-1);
        formPanel.add(deauvilleLabel);
        formPanel.add(this.deauvilleScore);

        // lugano
        JLabel luganoLabel = new JLabel("Lugano");
        this.luganoScore = GLOASIS_Constants.getLuganoComboBox();
        this.luganoScore.setSelectedIndex(-1);
        formPanel.add(luganoLabel);
        formPanel.add(this.luganoScore);

        // newLesion
        JLabel newLesionLabel = new JLabel("Number of new Lesions");
        this.newLesionsNumber = new JSpinner();
        // Integer bounds 0 to 50 with step 1 make getValue return an Integer, which the casts in
        // getFormAsJson and checkFormValid depend on.
        SpinnerModel smNewLesionsNumber = new SpinnerNumberModel(0, 0, 50, 1);
        this.newLesionsNumber.setModel(smNewLesionsNumber);
        formPanel.add(newLesionLabel);
        formPanel.add(this.newLesionsNumber);

        // reviewer comments
        JLabel commentReviewerLabel = new JLabel("Reviewer Comments");
        this.commentReviewer = new JTextField(20);
        formPanel.add(commentReviewerLabel);
        formPanel.add(this.commentReviewer);

        // warnings
        JLabel warningLabel = new JLabel("Warnings");
        // Starts as "None", the same text isFormValid writes back when every check passes.
        this.warning = new JLabel("None");
        formPanel.add(warningLabel);
        formPanel.add(this.warning);

        return formPanel;
    }

    @Override
    protected JTextField[] getArraySuvTextFields() {
        // Lists the five fields whose text uses the slash-separated format; spleenSize is kept
        // apart because it is a SizeJTextField.
        return new JTextField[] {
                this.suvMax, this.liverBackground, this.mediastinalBackground, this.boneMarrowBackground,
                this.spleenBackground
        };
    }

    @Override
    protected SizeJTextField[] getArraySizeTextFields() {
        // The spleen size is the only size field of this form.
        return new SizeJTextField[] { this.spleenSize };
    }

    @Override
    protected JTextField getTmtvTextField() {
        return this.tmtv41;
    }

    @Override
    protected String[] getFileKeys() {
        // A single file key is declared for this form, "segmentationMaskCsv".
        return new String[] { "segmentationMaskCsv" };
    }

    @Override
    protected JsonObject getFormAsJson() {
        // Empty text fields and unselected combo boxes leave their keys out, while spinner values
        // are always written because each spinner model always holds a number.
        JsonObject json = new JsonObject();
        if (tmtv41.getText().length() > 0) {
            // Throws NumberFormatException if the text is not a plain number, for example "12.5
            // ml".
            Double tmtv = Double.valueOf(tmtv41.getText());
            json.addProperty("tmtv", tmtv);
        }
        // The cast holds because the spinner model was built from double values.
        json.addProperty("suvPeak", (Double) this.suvPeak.getValue());
        json.addProperty("suvMean", (Double) this.suvMean.getValue());
        json.addProperty("tlg", (Double) this.tlg.getValue());
        if (this.suvMax.getText().length() > 0) {
            // Example: "3.2/0/0" splits into ["3.2","0","0"] and only 3.2 is stored as
            // tumoralSuvMax.
            String[] tumorSuvMax = suvMax.getText().split("/");
            json.addProperty("tumoralSuvMax", Double.valueOf(tumorSuvMax[0]));
        }
        if (this.suvMaxLocalization.getSelectedIndex() != -1) {
            // Stored as an Integer, so the item's value must convert to a whole number through
            // Integer.valueOf.
            json.addProperty("tumoralSuvMaxLocation",
                    Integer.valueOf(
                            ((LocalizationItem) this.suvMaxLocalization.getSelectedItem()).getValue()));
        }
        if (this.liverBackground.getText().length() > 0) {
            // Example: "2.1/1.8/0.3" gives hepaticSuvMax 2.1, hepaticSuvMean 1.8 and hepaticSuvSd
            // 0.3; fewer than three segments raise ArrayIndexOutOfBoundsException.
            String[] liverSuvArray = liverBackground.getText().split("/");
            json.addProperty("hepaticSuvMax", Double.valueOf(liverSuvArray[0]));
            json.addProperty("hepaticSuvMean", Double.valueOf(liverSuvArray[1]));
            json.addProperty("hepaticSuvSd", Double.valueOf(liverSuvArray[2]));
        }
        if (this.mediastinalBackground.getText().length() > 0) {
            String[] mediastinalSuvArray = mediastinalBackground.getText().split("/");
            json.addProperty("mediastinalSuvMax", Double.valueOf(mediastinalSuvArray[0]));
            json.addProperty("mediastinalSuvMean", Double.valueOf(mediastinalSuvArray[1]));
            json.addProperty("mediastinalSuvSd", Double.valueOf(mediastinalSuvArray[2]));
        }
        if (this.spleenSize.getText().length() > 0) {
            Double spleenSizeValue = Double.valueOf(spleenSize.getText());
            json.addProperty("spleenSize", spleenSizeValue);
        }
        if (this.spleenUptakePattern.getSelectedIndex() != -1) {
            // Combo boxes of strings are stored as their selected text, matching what fillForm
            // passes back to setSelectedItem.
            json.addProperty("spleenUptakePattern", (String) this.spleenUptakePattern.getSelectedItem());
        }
        if (this.spleenBackground.getText().length() > 0) {
            String[] spleenSuvArray = spleenBackground.getText().split("/");
            json.addProperty("spleenSuvMax", Double.valueOf(spleenSuvArray[0]));
            json.addProperty("spleenSuvMean", Double.valueOf(spleenSuvArray[1]));
            json.addProperty("spleenSuvSd", Double.valueOf(spleenSuvArray[2]));
        }
        json.addProperty("spleenMtv", (Double) this.spleenMtv.getValue());
        if (this.boneMarrowPattern.getSelectedIndex() != -1) {
            json.addProperty("boneMarrowPattern", (String) this.boneMarrowPattern.getSelectedItem());
        }
        if (this.boneMarrowBackground.getText().length() > 0) {
            String[] boneMarrowSuvArray = boneMarrowBackground.getText().split("/");
            json.addProperty("boneMarrowSuvMax", Double.valueOf(boneMarrowSuvArray[0]));
            json.addProperty("boneMarrowSuvMean", Double.valueOf(boneMarrowSuvArray[1]));
            json.addProperty("boneMarrowSuvSd", Double.valueOf(boneMarrowSuvArray[2]));
        }
        json.addProperty("boneMarrowMtv", (Double) this.boneMarrowMtv.getValue());
        if (this.deauvilleScore.getSelectedIndex() != -1) {
            json.addProperty("deauville", (String) this.deauvilleScore.getSelectedItem());
        }
        if (this.luganoScore.getSelectedIndex() != -1) {
            json.addProperty("lugano", (String) this.luganoScore.getSelectedItem());
        }
        // The Integer cast holds because the model was built from int values.
        json.addProperty("newLesionsNumber", (Integer) this.newLesionsNumber.getValue());
        if (this.commentReviewer.getText().length() > 0) {
            json.addProperty("comments", commentReviewer.getText());
        }
        return json;
    }

    @Override
    protected Boolean isFormValid() {

        // Any exception is caught, not only validation ones, so a NumberFormatException from
        // parsing suvMax in checkFormValid also lands in the warning label and yields false.
        try {
            this.checkFormValid();
            this.warning.setText("None");
            return true;
        } catch (Exception e) {
            this.warning.setText(e.getMessage());
            return false;
        }
    }

    @Override
    protected void checkFormValid() throws ValidationFormException {
        // Checks run in the form's display order and the first missing field throws, so the
        // warning names only one problem at a time.
        if (this.tmtv41.getText().length() == 0) {
            throw new MissingDataException("Missing TMTV");
        }
        if (this.suvPeak.getValue() == null) {
            throw new MissingDataException("Missing SuvPeak");
        }
        if (this.suvMean.getValue() == null) {
            throw new MissingDataException("Missing SuvMean");
        }
        if (this.tlg.getValue() == null) {
            throw new MissingDataException("Missing TLG");
        }
        if (this.suvMax.getText().length() == 0) {
            throw new MissingDataException("Missing Tumoral SuvMax");
        }
        // An index of -1 means nothing was selected, the state set in getSpecificForm.
        if (this.suvMaxLocalization.getSelectedIndex() == -1) {
            throw new MissingDataException("Missing Tumoral SuvMax Localization");
        }
        if (this.liverBackground.getText().length() == 0) {
            throw new MissingDataException("Missing Liver Background");
        }
        if (this.mediastinalBackground.getText().length() == 0) {
            throw new MissingDataException("Missing Mediastinal Background");
        }
        if (this.spleenSize.getText().length() == 0) {
            throw new MissingDataException("Missing Spleen Size");
        }
        if (this.spleenUptakePattern.getSelectedIndex() == -1) {
            throw new MissingDataException("Missing Spleen Uptake Pattern");
        }
        if (this.spleenBackground.getText().length() == 0) {
            throw new MissingDataException("Missing Spleen Background");
        }
        if (this.spleenMtv.getValue() == null) {
            throw new MissingDataException("Missing Spleen MTV");
        }
        if (this.boneMarrowPattern.getSelectedIndex() == -1) {
            throw new MissingDataException("Missing Bone Marrow Pattern");
        }
        if (this.boneMarrowBackground.getText().length() == 0) {
            throw new MissingDataException("Missing Bone Marrow Background");
        }
        if (this.boneMarrowMtv.getValue() == null) {
            throw new MissingDataException("Missing Bone Marrow MTV");
        }
        if (this.deauvilleScore.getSelectedIndex() == -1) {
            throw new MissingDataException("Missing Deauville");
        }
        if (this.luganoScore.getSelectedIndex() == -1) {
            throw new MissingDataException("Missing Lugano");
        }
        if (this.newLesionsNumber.getValue() == null) {
            throw new MissingDataException("Missing New Lesion Number");
        }
        // This runs only after every required field passed the checks above, so the selected items
        // are not null here. Only whether any new lesion was counted is passed on, not the count
        // itself. Only the score's leading digit is read, so "5a" and "5b" count as 5.
        GLOASIS_Constants.checkLuganoDeauvilleNewLesionCompatibility(
                (String) this.luganoScore.getSelectedItem(), Integer.valueOf(((String) this.deauvilleScore.getSelectedItem()).substring(0, 1)),
                (Integer) this.newLesionsNumber.getValue() > 0);
        // Runs after the Lugano check, so a Lugano/Deauville conflict is reported before a
        // localization conflict. Example: suvMax "4.7/0/0" passes 4.7 together with the selected
        // localization value.
        GLOASIS_Constants.checkTumoralSuvLocalizationCompatibility(
                Double.valueOf(suvMax.getText().split("/")[0]),
                ((LocalizationItem) this.suvMaxLocalization.getSelectedItem()).getValue());
    }

    @Override
    public void fillForm(JsonObject data) {
        // tmtv
        if (data.has("tmtv")) {
            // getAsString keeps the JSON number's text, so 12.5 appears as "12.5" and parses back
            // to the same double.
            this.tmtv41.setText(data.get("tmtv").getAsString());
        }

        // suvPeak
        if (data.has("suvPeak")) {
            double suvPeakValue = data.get("suvPeak").getAsDouble();
            // Setting a Double keeps the value's type in line with the model, which the Double
            // casts in getFormAsJson rely on.
            this.suvPeak.setValue(suvPeakValue);
        }

        // suvMean
        if (data.has("suvMean")) {
            double suvMeanValue = data.get("suvMean").getAsDouble();
            this.suvMean.setValue(suvMeanValue);
        }

        // tlg
        if (data.has("tlg")) {
            double tlgValue = data.get("tlg").getAsDouble();
            this.tlg.setValue(tlgValue);
        }

        // suvMax
        if (data.has("tumoralSuvMax")) {
            // Example: tumoralSuvMax 4.7 becomes "4.7/0/0"; getFormAsJson reads only the first
            // segment, so the value comes back as 4.7.
            this.suvMax
                    .setText(new StringBuilder(String.valueOf(data.get("tumoralSuvMax").getAsString())).append("/0/0")
                            .toString());
        }

        // suvMaxLocation
        if (data.has("tumoralSuvMaxLocation")) {
            int selectedSuvMaxLocalization = data.get("tumoralSuvMaxLocation").getAsInt();
            // The stored integer code is turned back into the matching LocalizationItem before it
            // is selected.
            this.suvMaxLocalization
                    .setSelectedItem(GLOASIS_Constants.getLocalizationItemByCode(selectedSuvMaxLocalization));
        }

        // liver background
        try {
            // If any of the three keys is missing, data.get returns null and getAsString throws;
            // the catch below then leaves the field unchanged, so a partial triple is never shown.
            String liverSuvMax = data.get("hepaticSuvMax").getAsString();
            String liverSuvMean = data.get("hepaticSuvMean").getAsString();
            String liverSuvSd = data.get("hepaticSuvSd").getAsString();
            this.liverBackground.setText(liverSuvMax + "/" + liverSuvMean + "/" + liverSuvSd);
        } catch (Exception e) {
            // do nothing
        }

        // mediastinal background
        try {
            String mediastinalSuvMax = data.get("mediastinalSuvMax").getAsString();
            String mediastinalSuvMean = data.get("mediastinalSuvMean").getAsString();
            String mediastinalSuvSd = data.get("mediastinalSuvSd").getAsString();
            this.mediastinalBackground.setText(mediastinalSuvMax + "/" + mediastinalSuvMean + "/" + mediastinalSuvSd);
        } catch (Exception e) {
            // do nothing
        }

        // spleenSize
        if (data.has("spleenSize")) {
            this.spleenSize.setText(data.get("spleenSize").getAsString());
        }

        // spleenUptakePattern
        if (data.has("spleenUptakePattern")) {
            this.spleenUptakePattern.setSelectedItem(data.get("spleenUptakePattern").getAsString());
        }

        // spleenBackground
        try {
            // Same all-or-nothing rule as the liver and mediastinal groups: the text is set only
            // when all three spleen keys read as strings.
            String spleenSuvMax = data.get("spleenSuvMax").getAsString();
            String spleenSuvMean = data.get("spleenSuvMean").getAsString();
            String spleenSuvSd = data.get("spleenSuvSd").getAsString();
            this.spleenBackground.setText(spleenSuvMax + "/" + spleenSuvMean + "/" + spleenSuvSd);
        } catch (Exception e) {
            // do nothing
        }

        // spleenMtv
        if (data.has("spleenMtv")) {
            double spleenMtvValue = data.get("spleenMtv").getAsDouble();
            this.spleenMtv.setValue(spleenMtvValue);
        }

        // boneMarrowPattern
        if (data.has("boneMarrowPattern")) {
            this.boneMarrowPattern.setSelectedItem(data.get("boneMarrowPattern").getAsString());
        }

        // boneMarrowBackground
        try {
            // The three bone marrow keys are joined in max/mean/sd order, the same order
            // getFormAsJson splits them back into.
            String boneMarrowSuvMax = data.get("boneMarrowSuvMax").getAsString();
            String boneMarrowSuvMean = data.get("boneMarrowSuvMean").getAsString();
            String boneMarrowSuvSd = data.get("boneMarrowSuvSd").getAsString();
            this.boneMarrowBackground.setText(boneMarrowSuvMax + "/" + boneMarrowSuvMean + "/" + boneMarrowSuvSd);
        } catch (Exception e) {
            // do nothing
        }

        // boneMarrowMtv
        if (data.has("boneMarrowMtv")) {
            double boneMarrowMtvValue = data.get("boneMarrowMtv").getAsDouble();
            this.boneMarrowMtv.setValue(boneMarrowMtvValue);
        }

        // lugano
        if (data.has("lugano")) {
            this.luganoScore.setSelectedItem(data.get("lugano").getAsString());
        }

        // deauville
        if (data.has("deauville")) {
            this.deauvilleScore.setSelectedItem(data.get("deauville").getAsString());
        }

        // newLesionNumber
        if (data.has("newLesionsNumber")) {
            // Read as an int so the spinner keeps Integer values, matching the cast in
            // getFormAsJson.
            int newLesionInt = data.get("newLesionsNumber").getAsInt();
            this.newLesionsNumber.setValue(newLesionInt);
        }

        // reviewer comments
        if (data.has("comments") && !data.get("comments").isJsonNull()) {
            String comments = data.get("comments").getAsString();
            if (comments != null) {
                this.commentReviewer.setText(comments);
            }
        }
    }

}
