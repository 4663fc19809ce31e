/*
 * Builds a two-column Swing form of PET measures (TMTV, tumoral SUVmax and its localization,
 * liver, mediastinal, spleen and bone marrow background SUVs, spleen size, uptake patterns, Ann
 * Arbor stage and reviewer comments) and converts it to and from a Gson JsonObject.
 * getSpecificForm creates every field, so it must run before any other method here, since they all
 * dereference those fields. Background fields hold "max/mean/sd" text; getFormAsJson splits it
 * into three JSON keys and fillForm joins them back. isFormValid wraps checkFormValid and shows
 * the first failure in the warning label. The array and TMTV accessors hand the superclass the
 * SUV, size and TMTV fields plus one file key.
 */
package fr.mitator.v2.view.specificform.DESCART;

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

public class DESCART_PROG_PRE_CAR_T extends AbstractSpecificForm {

    /**
     * Read-only, so its value only arrives through setText, either from fillForm or from code
     * outside this class given the field by getTmtvTextField.
     */
    protected JTextField tmtv41;
    /**
     * The only numeric field here that the user edits, which is why checkFormValid checks its
     * number format and the others get none.
     */
    protected JTextField tmtvSuv4;
    /**
     * Holds "max/x/x" text; only the part before the first slash is read, both when building JSON
     * and in the localization compatibility check.
     */
    protected JTextField suvMax;
    /**
     * This and the next three background fields hold "max/mean/sd" text, split on "/" by
     * getFormAsJson.
     */
    protected JTextField liverBackground;
    protected JTextField mediastinalBackground;
    protected JTextField spleenBackground;
    protected JTextField boneMarrowBackground;
    /**
     * Free text, optional: checkFormValid never requires it.
     */
    protected JTextField commentReviewer;
    protected SizeJTextField spleenSize;
    protected JComboBox<LocalizationItem> suvMaxLocalization;
    protected JComboBox<String> boneMarrowPattern;
    protected JComboBox<String> spleenUptakePattern;

    protected JComboBox<Integer> annArborStage;
    /**
     * Shows "None" or the message of the last failed validation; it is not part of the JSON.
     */
    protected JLabel warning;

    @Override
    protected JPanel getSpecificForm() {
        JPanel formPanel = new JPanel(new GridLayout(0, 2)); // Two columns: label, then field

        // 1.TMTV 41
        JLabel tmtvLabel = new JLabel("TMTV 41");
        tmtv41 = new JTextField(5);
        tmtv41.setEditable(false);
        // Each label is added right before its field so GridLayout places them in the same row;
        // adding them in another order would shift every later pair.
        formPanel.add(tmtvLabel);
        formPanel.add(tmtv41);

        // TMTV SUV 4: no viewer value fills it, so the user types it
        JLabel tmtvSuv4Label = new JLabel("TMTV SUV4");
        tmtvSuv4 = new JTextField(5);
        tmtvSuv4.setEditable(true);
        formPanel.add(tmtvSuv4Label);
        formPanel.add(tmtvSuv4);

        // 2.SuvMax and its localization
        JLabel suvMaxLabel = new JLabel("SuvMax");
        suvMax = new JTextField(5);
        suvMax.setEditable(false);
        formPanel.add(suvMaxLabel);
        formPanel.add(suvMax);

        JLabel suvMaxLocalizationLabel = new JLabel("SuvMax Localization");
        suvMaxLocalization = DESCART_Constants.getLocalizationComboBox();
        // Index -1 leaves the box blank, and both getFormAsJson and checkFormValid read index -1
        // as "not chosen"; the other combo boxes are cleared the same way for the same reason.
        suvMaxLocalization.setSelectedIndex(-1);
        formPanel.add(suvMaxLocalizationLabel);
        formPanel.add(suvMaxLocalization);

        // 3.Liver background
        JLabel liverBackgroundLabel = new JLabel("Liver Background");
        liverBackground = new JTextField(20);
        liverBackground.setEditable(false);
        formPanel.add(liverBackgroundLabel);
        formPanel.add(liverBackground);

        // 4.Mediastinal background
        JLabel mediastinalBackgroundLabel = new JLabel("Mediastinal Background");
        mediastinalBackground = new JTextField(20);
        mediastinalBackground.setEditable(false);
        formPanel.add(mediastinalBackgroundLabel);
        formPanel.add(mediastinalBackground);

        // 5.Spleen size
        JLabel spleenSizeLabel = new JLabel("Spleen Size (cm)");
        spleenSize = new SizeJTextField(5);
        spleenSize.setEditable(false);
        spleenSize.setUnit("cm");
        formPanel.add(spleenSizeLabel);
        formPanel.add(spleenSize);

        // 6.Spleen uptake pattern and background
        JLabel spleenUptakePatternLabel = new JLabel("Spleen Uptake Pattern");
        spleenUptakePattern = DESCART_Constants.getSpleenPatternComboBox();
        spleenUptakePattern.setSelectedIndex(-1);
        formPanel.add(spleenUptakePatternLabel);
        formPanel.add(spleenUptakePattern);

        JLabel spleenBackgroundLabel = new JLabel("Spleen Background");
        spleenBackground = new JTextField(20);
        spleenBackground.setEditable(false);
        formPanel.add(spleenBackgroundLabel);
        formPanel.add(spleenBackground);

        // 7.boneMarrow
        JLabel boneMarrowPatternLabel = new JLabel("Bone Marrow Pattern");
        boneMarrowPattern = DESCART_Constants.getBoneMarrowPatternComboBox();
        boneMarrowPattern.setSelectedIndex(-1);
        formPanel.add(boneMarrowPatternLabel);
        formPanel.add(boneMarrowPattern);

        JLabel boneMarrowBackgroundLabel = new JLabel("Bone Marrow Background");
        boneMarrowBackground = new JTextField(20);
        boneMarrowBackground.setEditable(false);
        formPanel.add(boneMarrowBackgroundLabel);
        formPanel.add(boneMarrowBackground);

        // 8.annArborStage
        JLabel annArborStageLabel = new JLabel("Ann Arbor Stage");
        annArborStage = DESCART_Constants.getAnnArborStageComboBox();
        annArborStage.setSelectedIndex(-1);
        formPanel.add(annArborStageLabel);
        formPanel.add(annArborStage);

        JLabel commentReviewerLabel = new JLabel("Reviewer Comments");
        commentReviewer = new JTextField(20);
        formPanel.add(commentReviewerLabel);
        formPanel.add(commentReviewer);

        // Warnings are shown as the last element
        JLabel warningLabel = new JLabel("Warnings");
        warning = new JLabel("None");
        formPanel.add(warningLabel);
        formPanel.add(warning);

        return formPanel;
    }

    @Override
    protected JTextField[] getArraySuvTextFields() {
        // The five read-only SUV fields in "max/mean/sd" format; suvMax is included although only
        // its first part is used.
        return new JTextField[]{suvMax, liverBackground, mediastinalBackground,
                boneMarrowBackground, spleenBackground};
    }

    @Override
    protected JTextField[] getArraySuvPeakTextFields() {
        // The form has no SUV peak fields, so an empty array is returned rather than null.
        return new JTextField[]{};
    }

    @Override
    protected SizeJTextField[] getArraySizeTextFields() {
        // spleenSize is the only size field; its unit was set to "cm" when the form was built.
        return new SizeJTextField[]{spleenSize};
    }

    @Override
    protected JTextField getTmtvTextField() {
        // Returns tmtv41, not the user-typed tmtvSuv4.
        return tmtv41;
    }

    @Override
    protected String[] getFileKeys() {
        // A single file key is declared for this form.
        return new String[]{"segmentationMaskCsv"};
    }

    @Override
    protected JsonObject getFormAsJson() {
        // Each key is added only when its field is non-empty or its combo has a selection, so an
        // empty form yields an empty object.
        JsonObject json = new JsonObject();

        if (tmtv41.getText().length() > 0) {
            // Double.valueOf throws NumberFormatException if the text is not a number, so
            // unchecked text in this field would abort the whole conversion.
            Double tmtv = Double.valueOf(tmtv41.getText());
            json.addProperty("tmtv", tmtv);
        }
        if (tmtvSuv4.getText().length() > 0) {
            Double tmtv = Double.valueOf(tmtvSuv4.getText());
            json.addProperty("tmtvSuv4", tmtv);
        }

        if (suvMax.getText().length() > 0) {
            String[] tumorSuvMax = suvMax.getText().split("/");
            // Only index 0 is kept; fillForm writes "8.5/0/0" for a stored 8.5, and splitting it
            // here gives back 8.5.
            json.addProperty("tumoralSuvMax", Double.valueOf(tumorSuvMax[0]));
        }
        if (suvMaxLocalization.getSelectedIndex() != -1) {
            // The JSON receives the item's value, not its display text; fillForm maps that code
            // back to an item through getLocalizationItemByCode.
            json.addProperty("tumoralSuvMaxLocation", ((LocalizationItem) suvMaxLocalization.getSelectedItem()).getValue());
        }

        if (liverBackground.getText().length() > 0) {
            // For "2.1/1.8/0.3" the split gives hepaticSuvMax 2.1, hepaticSuvMean 1.8 and
            // hepaticSuvSd 0.3; text with fewer than three parts throws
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

        if (annArborStage.getSelectedIndex() != -1) {
            // The cast matches the Integer element type of the combo box, so the stage is written
            // as a JSON number.
            json.addProperty("annArborStage", (Integer) annArborStage.getSelectedItem());
        }
        if (commentReviewer.getText().length() > 0) {
            json.addProperty("comments", commentReviewer.getText());
        }

        return json;
    }

    @Override
    protected Boolean isFormValid() {
        // Any exception is caught, not only ValidationFormException, so a NumberFormatException
        // from parsing in checkFormValid also becomes a warning message and a false result.
        try {
            checkFormValid();
            // Resetting to "None" clears the message from an earlier failed check.
            warning.setText("None");
            return true;
        } catch (Exception e) {
            warning.setText(e.getMessage());
            return false;
        }
    }

    @Override
    protected void checkFormValid() throws ValidationFormException {

        // Checks run in on-screen order and stop at the first failure, so the warning names only
        // the first missing item.
        if (tmtv41.getText().length() == 0) {
            throw new MissingDataException("Missing TMTV");
        }
        if (tmtvSuv4.getText().length() == 0) {
            throw new MissingDataException("Missing TMTV SUV4");
        }
        // The format check runs only after the emptiness check, so an empty field gets the
        // missing-data message instead.
        DESCART_Constants.checkNumber(tmtvSuv4.getText(), "TMTV SUV4");
        if (suvMax.getText().length() == 0) {
            throw new MissingDataException("Missing SuvMax");
        }
        if (suvMaxLocalization.getSelectedIndex() == -1) {
            throw new MissingDataException("Missing SuvMax Localization");
        }
        if (liverBackground.getText().length() == 0) {
            throw new MissingDataException("Missing Liver Background");
        }
        if (mediastinalBackground.getText().length() == 0) {
            throw new MissingDataException("Missing Mediastinal Background");
        }
        if (spleenSize.getText().length() == 0) {
            throw new MissingDataException("Missing Spleen Size");
        }
        if (spleenUptakePattern.getSelectedIndex() == -1) {
            throw new MissingDataException("Missing Spleen Uptake Pattern");
        }
        if (spleenBackground.getText().length() == 0) {
            throw new MissingDataException("Missing Spleen Background");
        }
        if (boneMarrowPattern.getSelectedIndex() == -1) {
            throw new MissingDataException("Missing Bone Marrow Pattern");
        }
        if (boneMarrowBackground.getText().length() == 0) {
            throw new MissingDataException("Missing Bone Marrow Background");
        }
        if (annArborStage.getSelectedIndex() == -1) {
            throw new MissingDataException("Missing Ann Arbor Stage");
        }

        // Check that the tumoral SuvMax value is compatible with its selected localization
        DESCART_Constants.checkTumoralSuvLocalizationCompatibility(Double.valueOf(suvMax.getText().split("/")[0]),((LocalizationItem) suvMaxLocalization.getSelectedItem()).getValue());

    }

    @Override
    public void fillForm(JsonObject data) {

        if (data.has("tmtv")) {
            // getAsString turns a stored number such as 312.4 into the text "312.4" for the
            // read-only field.
            tmtv41.setText(data.get("tmtv").getAsString());
        }
        if (data.has("tmtvSuv4")) {
            tmtvSuv4.setText(data.get("tmtvSuv4").getAsString());
        }
        if (data.has("tumoralSuvMax")) {
            // The "/0/0" padding gives suvMax the same three-part shape as the background fields;
            // the zeros are never read back.
            suvMax.setText(data.get("tumoralSuvMax").getAsString() + "/0" + "/0");
        }
        if (data.has("tumoralSuvMaxLocation")) {
            int selectedSuvMaxLocalization = data.get("tumoralSuvMaxLocation").getAsInt();
            // setSelectedItem matches with equals, so the selection changes only if the returned
            // item equals an entry already in the box.
            suvMaxLocalization.setSelectedItem(DESCART_Constants.getLocalizationItemByCode(selectedSuvMaxLocalization));
        }
        // If any of the three keys is absent, data.get returns null and getAsString throws; the
        // empty catch then leaves the field unchanged rather than filling it partly.
        try {
            String liverSuvMax = data.get("hepaticSuvMax").getAsString();
            String liverSuvMean = data.get("hepaticSuvMean").getAsString();
            String liverSuvSd = data.get("hepaticSuvSd").getAsString();
            liverBackground.setText(liverSuvMax + "/" + liverSuvMean + "/" + liverSuvSd);
        } catch (Exception e) {
        }
        try {
            String mediastinalSuvMax = data.get("mediastinalSuvMax").getAsString();
            String mediastinalSuvMean = data.get("mediastinalSuvMean").getAsString();
            String mediastinalSuvSd = data.get("mediastinalSuvSd").getAsString();
            mediastinalBackground.setText(mediastinalSuvMax + "/" + mediastinalSuvMean + "/" + mediastinalSuvSd);
        } catch (Exception e) {
        }
        if (data.has("spleenSize")) {
            // Set as plain text although spleenSize carries a "cm" unit; getFormAsJson later
            // parses this text directly with Double.valueOf.
            spleenSize.setText(data.get("spleenSize").getAsString());
        }
        if (data.has("spleenUptakePattern")) {
            // The stored string must equal one of the box entries for the selection to change.
            spleenUptakePattern.setSelectedItem(data.get("spleenUptakePattern").getAsString());
        }
        try {
            String spleenSuvMax = data.get("spleenSuvMax").getAsString();
            String spleenSuvMean = data.get("spleenSuvMean").getAsString();
            String spleenSuvSd = data.get("spleenSuvSd").getAsString();
            spleenBackground.setText(spleenSuvMax + "/" + spleenSuvMean + "/" + spleenSuvSd);
        } catch (Exception e) {
        }
        if (data.has("boneMarrowPattern")) {
            boneMarrowPattern.setSelectedItem(data.get("boneMarrowPattern").getAsString());
        }
        try {
            String boneMarrowSuvMax = data.get("boneMarrowSuvMax").getAsString();
            String boneMarrowSuvMean = data.get("boneMarrowSuvMean").getAsString();
            String boneMarrowSuvSd = data.get("boneMarrowSuvSd").getAsString();
            boneMarrowBackground.setText(boneMarrowSuvMax + "/" + boneMarrowSuvMean + "/" + boneMarrowSuvSd);
        } catch (Exception e) {
        }
        if (data.has("annArborStage")) {
            // getAsInt is autoboxed to Integer so it can equal an element of the Integer combo
            // box; a stored 3 selects the entry 3.
            annArborStage.setSelectedItem(data.get("annArborStage").getAsInt());
        }

        // The isJsonNull test is needed because getAsString on a JSON null throws instead of
        // returning null.
        if (data.has("comments") && !data.get("comments").isJsonNull()) {
            String comments = data.get("comments").getAsString();
            if (comments != null)
                commentReviewer.setText(comments);
        }

    }
}
