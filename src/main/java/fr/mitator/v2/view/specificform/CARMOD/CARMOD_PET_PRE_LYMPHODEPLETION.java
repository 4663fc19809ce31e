package fr.mitator.v2.view.specificform.CARMOD;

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
import javax.swing.JTextField;

public class CARMOD_PET_PRE_LYMPHODEPLETION extends AbstractSpecificForm {
    /**
     * Read-only field; getFormAsJson parses its whole text as one number.
     */
    protected JTextField tmtv41;
    /**
     * Read-only field whose text is slash-separated; only the first segment, the max, is exported
     * and validated.
     */
    protected JTextField suvMax;
    /**
     * Read-only field holding "max/mean/sd"; the mediastinal, spleen and bone marrow background
     * fields use the same format.
     */
    protected JTextField liverBackground;
    protected JTextField mediastinalBackground;
    protected JTextField spleenBackground;
    protected JTextField boneMarrowBackground;
    protected JTextField commentReviewer;

    /**
     * Combo boxes start with no selection, so index -1 means "not answered" to both the JSON
     * export and the validation.
     */
    protected JComboBox<LocalizationItem> suvMaxLocalization;
    protected JComboBox<String> boneMarrowPattern;
    protected JComboBox<String> spleenUptakePattern;
    protected JComboBox<Boolean> splenomegaly;

    /**
     * Shows "None" or the message of the first validation failure.
     */
    protected JLabel warning;

    @Override
    protected JPanel getSpecificForm() {
        // Zero rows with two columns gives one row per label/field pair, so each add call must
        // come in label-then-field order; a single extra component would shift every later pair.
        JPanel formPanel = new JPanel(new GridLayout(0, 2));

        JLabel tmtvLabel = new JLabel("TMTV 41");
        this.tmtv41 = new JTextField(5);
        // The user cannot type into the measurement fields; they are filled through fillForm or
        // through the superclass, which receives them from the getter overrides.
        this.tmtv41.setEditable(false);
        formPanel.add(tmtvLabel);
        formPanel.add(this.tmtv41);

        JLabel suvMaxLabel = new JLabel("SuvMax");
        this.suvMax = new JTextField(5);
        this.suvMax.setEditable(false);
        formPanel.add(suvMaxLabel);
        formPanel.add(this.suvMax);

        JLabel suvMaxLocalizationLabel = new JLabel("SuvMax Localization");
        this.suvMaxLocalization = CARMOD_Constants.getLocalizationComboBox();
        // Clears the default first entry, so an untouched combo fails checkFormValid instead of
        // silently submitting its first option.
        this.suvMaxLocalization.setSelectedIndex(-1);
        formPanel.add(suvMaxLocalizationLabel);
        formPanel.add(this.suvMaxLocalization);

        JLabel liverBackgroundLabel = new JLabel("Liver Background");
        this.liverBackground = new JTextField(20);
        this.liverBackground.setEditable(false);
        formPanel.add(liverBackgroundLabel);
        formPanel.add(this.liverBackground);

        JLabel mediastinalBackgroundLabel = new JLabel("Mediastinal Background");
        this.mediastinalBackground = new JTextField(20);
        this.mediastinalBackground.setEditable(false);
        formPanel.add(mediastinalBackgroundLabel);
        formPanel.add(this.mediastinalBackground);

        JLabel spleenUptakePatternLabel = new JLabel("Spleen Uptake Pattern");
        this.spleenUptakePattern = CARMOD_Constants.getSpleenPatternComboBox();
        this.spleenUptakePattern.setSelectedIndex(-1);
        formPanel.add(spleenUptakePatternLabel);
        formPanel.add(this.spleenUptakePattern);

        JLabel spleenBackgroundLabel = new JLabel("Spleen Background");
        this.spleenBackground = new JTextField(20);
        this.spleenBackground.setEditable(false);
        formPanel.add(spleenBackgroundLabel);
        formPanel.add(this.spleenBackground);

        JLabel splenomegalyLabel = new JLabel("Splenomegaly");
        this.splenomegaly = CARMOD_Constants.getBooleanComboBox();
        this.splenomegaly.setSelectedIndex(-1);
        formPanel.add(splenomegalyLabel);
        formPanel.add(this.splenomegaly);

        JLabel boneMarrowPatternLabel = new JLabel("Bone Marrow Pattern");
        this.boneMarrowPattern = CARMOD_Constants.getBoneMarrowPatternComboBox();
        this.boneMarrowPattern.setSelectedIndex(-1);
        formPanel.add(boneMarrowPatternLabel);
        formPanel.add(this.boneMarrowPattern);

        JLabel boneMarrowBackgroundLabel = new JLabel("Bone Marrow Background");
        this.boneMarrowBackground = new JTextField(20);
        this.boneMarrowBackground.setEditable(false);
        formPanel.add(boneMarrowBackgroundLabel);
        formPanel.add(this.boneMarrowBackground);

        JLabel commentReviewerLabel = new JLabel("Reviewer Comments");
        // The only editable text field, and the only one that checkFormValid does not require.
        this.commentReviewer = new JTextField(20);
        formPanel.add(commentReviewerLabel);
        formPanel.add(this.commentReviewer);

        JLabel warningLabel = new JLabel("Warnings");
        // Initial text matches the text isFormValid writes back on success.
        this.warning = new JLabel("None");
        formPanel.add(warningLabel);
        formPanel.add(this.warning);

        return formPanel;
    }

    @Override
    protected JTextField[] getArraySuvTextFields() {
        // Lists the five read-only fields in slash-separated SUV format; the TMTV field is passed
        // separately through getTmtvTextField.
        return new JTextField[]{this.suvMax, this.liverBackground, this.mediastinalBackground, this.spleenBackground, this.boneMarrowBackground};
    }

    @Override
    protected JTextField getTmtvTextField() {
        return this.tmtv41;
    }

    @Override
    protected JTextField[] getArraySuvPeakTextFields() {
        // Empty arrays rather than null, because this form has no SUVpeak or lesion-size fields.
        return new JTextField[0];
    }

    @Override
    protected SizeJTextField[] getArraySizeTextFields() {
        return new SizeJTextField[0];
    }

    @Override
    protected String[] getFileKeys() {
        // The form declares a single file key, for the segmentation mask CSV.
        return new String[]{"segmentationMaskCsv"};
    }

    @Override
    protected JsonObject getFormAsJson() {
        JsonObject json = new JsonObject();

        // An empty field leaves its key out of the JSON. Non-numeric text makes Double.valueOf
        // throw NumberFormatException out of this method.
        if (this.tmtv41.getText().length() > 0) {
            Double tmtv = Double.valueOf(this.tmtv41.getText());
            json.addProperty("tmtv", tmtv);
        }
        if (this.suvMax.getText().length() > 0) {
            // Only the first segment is sent. For example, text "8.5/0/0" gives tumoralSuvMax 8.5.
            String[] tumorSuvMax = this.suvMax.getText().split("/");
            json.addProperty("tumoralSuvMax", Double.valueOf(tumorSuvMax[0]));
        }
        if (this.suvMaxLocalization.getSelectedIndex() != -1) {
            // Stores the localization code of the selected item as an Integer, not its label.
            json.addProperty("tumoralSuvMaxLocation", Integer.valueOf(((LocalizationItem) this.suvMaxLocalization.getSelectedItem()).getValue()));
        }
        if (this.liverBackground.getText().length() > 0) {
            // Each segment becomes its own JSON number. For example, "2.1/1.8/0.3" gives
            // hepaticSuvMax 2.1, hepaticSuvMean 1.8 and hepaticSuvSd 0.3. Text with fewer than
            // three segments throws ArrayIndexOutOfBoundsException.
            String[] liverSuvArray = this.liverBackground.getText().split("/");
            json.addProperty("hepaticSuvMax", Double.valueOf(liverSuvArray[0]));
            json.addProperty("hepaticSuvMean", Double.valueOf(liverSuvArray[1]));
            json.addProperty("hepaticSuvSd", Double.valueOf(liverSuvArray[2]));
        }
        if (this.mediastinalBackground.getText().length() > 0) {
            String[] mediastinalSuvArray = this.mediastinalBackground.getText().split("/");
            json.addProperty("mediastinalSuvMax", Double.valueOf(mediastinalSuvArray[0]));
            json.addProperty("mediastinalSuvMean", Double.valueOf(mediastinalSuvArray[1]));
            json.addProperty("mediastinalSuvSd", Double.valueOf(mediastinalSuvArray[2]));
        }
        if (this.spleenUptakePattern.getSelectedIndex() != -1) {
            // The selected pattern string is sent as it is shown in the combo box.
            json.addProperty("spleenUptakePattern", (String) this.spleenUptakePattern.getSelectedItem());
        }
        if (this.spleenBackground.getText().length() > 0) {
            String[] spleenSuvArray = this.spleenBackground.getText().split("/");
            json.addProperty("spleenSuvMax", Double.valueOf(spleenSuvArray[0]));
            json.addProperty("spleenSuvMean", Double.valueOf(spleenSuvArray[1]));
            json.addProperty("spleenSuvSd", Double.valueOf(spleenSuvArray[2]));
        }
        if (this.splenomegaly.getSelectedIndex() != -1) {
            // Unboxes the selected Boolean so the JSON holds a true/false primitive.
            json.addProperty("splenomegaly", ((Boolean) this.splenomegaly.getSelectedItem()).booleanValue());
        }
        if (this.boneMarrowPattern.getSelectedIndex() != -1) {
            json.addProperty("boneMarrowPattern", (String) this.boneMarrowPattern.getSelectedItem());
        }
        if (this.boneMarrowBackground.getText().length() > 0) {
            String[] boneMarrowSuvArray = this.boneMarrowBackground.getText().split("/");
            json.addProperty("boneMarrowSuvMax", Double.valueOf(boneMarrowSuvArray[0]));
            json.addProperty("boneMarrowSuvMean", Double.valueOf(boneMarrowSuvArray[1]));
            json.addProperty("boneMarrowSuvSd", Double.valueOf(boneMarrowSuvArray[2]));
        }
        // Reviewer Comments
        if (this.commentReviewer.getText().length() > 0) {
            // Free text is sent unchanged, with no trimming, so a comment of only spaces is still
            // exported.
            json.addProperty("comments", this.commentReviewer.getText());
        }

        return json;
    }

    @Override
    protected Boolean isFormValid() {
        // Catches any Exception, not just validation errors, so a NumberFormatException from the
        // final compatibility check also ends up as the warning text.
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

        // Checks run in on-screen order and stop at the first gap, so the warning names only the
        // earliest missing item.
        if (this.tmtv41.getText().length() == 0) {
            throw new MissingDataException("Missing TMTV");
        }
        if (this.suvMax.getText().length() == 0) {
            throw new MissingDataException("Missing SuvMax");
        }
        if (this.suvMaxLocalization.getSelectedIndex() == -1) {
            throw new MissingDataException("Missing SuvMax Localization");
        }
        if (this.liverBackground.getText().length() == 0) {
            throw new MissingDataException("Missing Liver Background");
        }
        if (this.mediastinalBackground.getText().length() == 0) {
            throw new MissingDataException("Missing Mediastinal Background");
        }
        if (this.spleenUptakePattern.getSelectedIndex() == -1) {
            throw new MissingDataException("Missing Spleen Uptake Pattern");
        }
        if (this.spleenBackground.getText().length() == 0) {
            throw new MissingDataException("Missing Spleen Background");
        }
        if (this.splenomegaly.getSelectedIndex() == -1) {
            throw new MissingDataException("Missing Splenomegaly Status");
        }
        if (this.boneMarrowPattern.getSelectedIndex() == -1) {
            throw new MissingDataException("Missing Bone Marrow Pattern");
        }
        if (this.boneMarrowBackground.getText().length() == 0) {
            throw new MissingDataException("Missing Bone Marrow Background");
        }
        // Runs only once every field is present. It parses the first segment of the SuvMax text
        // and checks that value against the code of the chosen localization.
        CARMOD_Constants.checkTumoralSuvLocalizationCompatibility(
                Double.valueOf(this.suvMax.getText().split("/")[0]),
                ((LocalizationItem) this.suvMaxLocalization.getSelectedItem()).getValue());
    }

    @Override
    public void fillForm(JsonObject data) {
        // TMTV
        if (data.has("tmtv")) {
            // getAsString also accepts a JSON number, so a numeric tmtv is shown in its string
            // form.
            this.tmtv41.setText(data.get("tmtv").getAsString());
        }
        // TUMORAL SUVMAX + localization
        if (data.has("tumoralSuvMax")) {
            // Pads the value to the three-segment shape used by the other SUV fields. For example,
            // 8.5 becomes "8.5/0/0", and getFormAsJson reads back only the 8.5.
            this.suvMax.setText(data.get("tumoralSuvMax").getAsString()
                    + "/" + 0 + "/" + 0);
        }
        if (data.has("tumoralSuvMaxLocation")) {
            int selectedSuvMaxLocalization = data.get("tumoralSuvMaxLocation").getAsInt();
            // Selection only takes effect if the item returned for this code matches an entry in
            // the combo's list.
            this.suvMaxLocalization.setSelectedItem(CARMOD_Constants.getLocalizationItemByCode(selectedSuvMaxLocalization));
        }
        // Liver SUV
        try {
            // If any of the three keys is absent, data.get returns null and getAsString throws.
            // The catch then leaves the field unchanged, so the field is filled only when all
            // three values exist.
            String liverSuvMax = data.get("hepaticSuvMax").getAsString();
            String liverSuvMean = data.get("hepaticSuvMean").getAsString();
            String liverSuvSd = data.get("hepaticSuvSd").getAsString();
            this.liverBackground.setText(liverSuvMax + "/" + liverSuvMean + "/" + liverSuvSd);
        } catch (Exception ignored) {

        }
        // Pool Mediastinale
        try {
            String mediastinalSuvMax = data.get("mediastinalSuvMax").getAsString();
            String mediastinalSuvMean = data.get("mediastinalSuvMean").getAsString();
            String mediastinalSuvSd = data.get("mediastinalSuvSd").getAsString();
            this.mediastinalBackground.setText(mediastinalSuvMax + "/" + mediastinalSuvMean + "/" + mediastinalSuvSd);
        } catch (Exception ignored) {

        }
        // SPLEEN PATTERN
        if (data.has("spleenUptakePattern")) {
            // The string must equal one of the combo's entries to be selected.
            this.spleenUptakePattern.setSelectedItem(data.get("spleenUptakePattern").getAsString());
        }
        // SPLEEN SUV
        try {
            String spleenSuvMax = data.get("spleenSuvMax").getAsString();
            String spleenSuvMean = data.get("spleenSuvMean").getAsString();
            String spleenSuvSd = data.get("spleenSuvSd").getAsString();
            this.spleenBackground.setText(spleenSuvMax + "/" + spleenSuvMean + "/" + spleenSuvSd);
        } catch (Exception ignored) {

        }
        // SPLENOMEGALY
        if (data.has("splenomegaly")) {
            // The boolean is autoboxed and matched by equals against the Boolean entries of the
            // combo.
            this.splenomegaly.setSelectedItem(data.get("splenomegaly").getAsBoolean());
        }
        // Bone marrow pattern
        if (data.has("boneMarrowPattern")) {
            this.boneMarrowPattern.setSelectedItem(data.get("boneMarrowPattern").getAsString());
        }
        // Bone Marrow Suv
        try {
            // Same all-or-nothing fill as the other background fields.
            String boneMarrowSuvMax = data.get("boneMarrowSuvMax").getAsString();
            String boneMarrowSuvMean = data.get("boneMarrowSuvMean").getAsString();
            String boneMarrowSuvSd = data.get("boneMarrowSuvSd").getAsString();
            this.boneMarrowBackground.setText(boneMarrowSuvMax + "/" + boneMarrowSuvMean + "/" + boneMarrowSuvSd);
        } catch (Exception ignored) {

        }
        // Reviewer comments
        if (data.has("comments") && !data.get("comments").isJsonNull()) {
            String comments = data.get("comments").getAsString();
            if (comments != null)
                this.commentReviewer.setText(comments);
        }

    }
}
