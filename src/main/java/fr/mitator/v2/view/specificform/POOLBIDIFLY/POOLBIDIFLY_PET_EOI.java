/*
 * Builds the reviewer form for an end-of-treatment PET read and converts it to and from JSON. It
 * has the same fields and flow as the baseline form, plus a Deauville score, a Lugano score and a
 * spinner that counts new lesions. getSpecificForm creates the controls, getFormAsJson writes the
 * answered ones, fillForm restores them from the same keys, and isFormValid shows the result of
 * checkFormValid in the warning label. Validation also checks that the Lugano score, the Deauville
 * score and the presence of new lesions agree, and that the tumoral SUV agrees with its location.
 */
package fr.mitator.v2.view.specificform.POOLBIDIFLY;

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

public class POOLBIDIFLY_PET_EOI extends AbstractSpecificForm {

    /**
     * Read-only; its whole text is parsed as one double when the form is saved.
     */
    protected JTextField tmtv41;
    /**
     * Slash-separated SUV values; only the first part of suvMax is saved, while the two background
     * fields need all three parts.
     */
    protected JTextField suvMax, liverBackground, mediastinalBackground;

    /**
     * Free text, and the only input that checkFormValid does not require.
     */
    protected JTextField commentReviewer;

    /**
     * Stores LocalizationItem objects; the selected item's getValue result is saved as the
     * location code.
     */
    protected JComboBox<LocalizationItem> suvMaxLocalization;
    protected JComboBox<String> boneMarrowPattern;
    protected JComboBox<String> spleenUptakePattern;
    protected JComboBox<Boolean> splenomegaly;
    /**
     * Items are Integers, so the selected score goes into the JSON as a number.
     */
    protected JComboBox<Integer> deauvilleScore;
    protected JComboBox<String> luganoScore;
    protected JSpinner newLesionsNumber; // Nombre de nouvelles lésions (Max 50)

    /**
     * Shows "None" after a successful check, otherwise the message of the failing check.
     */
    protected JLabel warning;

    @Override
    protected JPanel getSpecificForm() {
        // Zero rows lets the grid grow by one row for every two components, so each label must
        // come just before its control.
        JPanel formPanel = new JPanel(new GridLayout(0, 2)); // Deux colonnes

        // Ajouter les rðsultats de segmentation automatique
        JLabel tmtvLabel = new JLabel("TMTV 41");
        tmtv41 = new JTextField(5);
        tmtv41.setEditable(false);
        formPanel.add(tmtvLabel);
        formPanel.add(tmtv41);

        JLabel suvMaxLabel = new JLabel("SuvMax");
        suvMax = new JTextField(5);
        suvMax.setEditable(false);
        formPanel.add(suvMaxLabel);
        formPanel.add(suvMax);

        JLabel suvMaxLocalizationLabel = new JLabel("SuvMax Localization");
        suvMaxLocalization = POOLBIDIFLY_Constants.getLocalizationComboBox();
        // No initial selection, so index -1 marks an unanswered question for validation and
        // saving.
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

        JLabel boneMarrowPatternLabel = new JLabel("Bone Marrow Pattern");
        boneMarrowPattern = POOLBIDIFLY_Constants.getPatternComboBox();
        boneMarrowPattern.setSelectedIndex(-1);
        formPanel.add(boneMarrowPatternLabel);
        formPanel.add(boneMarrowPattern);

        JLabel splenomegalyLabel = new JLabel("Splenomegaly");
        splenomegaly = POOLBIDIFLY_Constants.getBooleanComboBox();
        splenomegaly.setSelectedIndex(-1);
        formPanel.add(splenomegalyLabel);
        formPanel.add(splenomegaly);

        JLabel spleenUptakePatternLabel = new JLabel("Spleen Uptake Pattern");
        spleenUptakePattern = POOLBIDIFLY_Constants.getPatternComboBox();
        spleenUptakePattern.setSelectedIndex(-1);
        formPanel.add(spleenUptakePatternLabel);
        formPanel.add(spleenUptakePattern);

        JLabel deauvilleLabel = new JLabel("Deauville");
        deauvilleScore = POOLBIDIFLY_Constants.getDeauvilleComboBox();
        // Starts empty, like the other combos, so the reviewer must choose a score.
        deauvilleScore.setSelectedIndex(-1);
        formPanel.add(deauvilleLabel);
        formPanel.add(deauvilleScore);

        JLabel newLesionLabel = new JLabel("Number of new Lesions");
        newLesionsNumber = new JSpinner();
        // Starts at 0 and steps by 1 between 0 and 50; every value is an Integer, which the casts
        // in getFormAsJson and checkFormValid rely on.
        SpinnerModel lesionsModel = new SpinnerNumberModel(0, 0, 50, 1);
        newLesionsNumber.setModel(lesionsModel);
        formPanel.add(newLesionLabel);
        formPanel.add(newLesionsNumber);

        JLabel luganoLabel = new JLabel("Lugano");
        luganoScore = POOLBIDIFLY_Constants.getLuganoComboBox();
        // Starts empty, so checkFormValid reports "Missing Lugano" until a score is chosen.
        luganoScore.setSelectedIndex(-1);
        formPanel.add(luganoLabel);
        formPanel.add(luganoScore);

        JLabel commentReviewerLabel = new JLabel("Reviewer Comments");
        commentReviewer = new JTextField(20);
        formPanel.add(commentReviewerLabel);
        formPanel.add(commentReviewer);

        // Ajouter la partie sur les messages et warnings
        JLabel warningLabel = new JLabel("Warnings");
        // Same text that isFormValid writes back after a successful check.
        warning = new JLabel("None");
        formPanel.add(warningLabel);
        formPanel.add(warning);

        return formPanel;
    }

    @Override
    protected JTextField[] getArraySuvTextFields() {
        // SUV fields offered to the base class; this form has no SUV-peak or size fields.
        return new JTextField[] { suvMax, liverBackground, mediastinalBackground };
    }

    @Override
    protected JTextField[] getArraySuvPeakTextFields() {
        return new JTextField[] {};
    }

    @Override
    protected SizeJTextField[] getArraySizeTextFields() {
        return new SizeJTextField[] {};
    }

    @Override
    protected JTextField getTmtvTextField() {
        return tmtv41;
    }

    @Override
    protected String[] getFileKeys() {
        // Same key that checkFormValid looks for in the current review's files.
        return new String[] { "segmentationMaskCsv" };
    }

    @Override
    protected JsonObject getFormAsJson() {
        // Optional answers are added only when they are present, so a blank form gives an object
        // that holds only the lesion count.
        JsonObject json = new JsonObject();
        // tmtv
        if (tmtv41.getText().length() > 0) {
            Double tmtv = Double.valueOf(tmtv41.getText());
            json.addProperty("tmtv", tmtv);
        }
        // suvMax
        if (suvMax.getText().length() > 0) {
            String[] tumorSuvMax = suvMax.getText().split("/");
            // Only the part before the first slash is saved; for example "9.7/0/0" gives 9.7.
            json.addProperty("tumoralSuvMax", Double.valueOf(tumorSuvMax[0]));
        }
        // Tumor location of SUV max
        if (suvMaxLocalization.getSelectedIndex() != -1) {
            json.addProperty("tumoralSuvMaxLocation", ((LocalizationItem) suvMaxLocalization.getSelectedItem()).getValue());
        }
        // Hepatic background
        if (liverBackground.getText().length() > 0) {
            // Needs three numeric parts; for example "2.0/1.6/0.2" gives max 2.0, mean 1.6 and SD
            // 0.2.
            String[] liverSuvArray = liverBackground.getText().split("/");
            json.addProperty("hepaticSuvMax", Double.valueOf(liverSuvArray[0]));
            json.addProperty("hepaticSuvMean", Double.valueOf(liverSuvArray[1]));
            json.addProperty("hepaticSuvSd", Double.valueOf(liverSuvArray[2]));
        }
        // Mediastinal background
        if (mediastinalBackground.getText().length() > 0) {
            String[] mediastinalSuvArray = mediastinalBackground.getText().split("/");
            json.addProperty("mediastinalSuvMax", Double.valueOf(mediastinalSuvArray[0]));
            json.addProperty("mediastinalSuvMean", Double.valueOf(mediastinalSuvArray[1]));
            json.addProperty("mediastinalSuvSd", Double.valueOf(mediastinalSuvArray[2]));
        }
        // Bone Marrow Pattern
        if (boneMarrowPattern.getSelectedIndex() != -1) {
            json.addProperty("boneMarrowPattern", (String) boneMarrowPattern.getSelectedItem());
        }
        // Splenomegaly
        if (splenomegaly.getSelectedIndex() != -1) {
            json.addProperty("splenomegaly", (Boolean) splenomegaly.getSelectedItem());
        }
        // Spleen Uptake Pattern
        if (spleenUptakePattern.getSelectedIndex() != -1) {
            json.addProperty("spleenUptakePattern", (String) spleenUptakePattern.getSelectedItem());
        }
        // Deauville
        if (deauvilleScore.getSelectedIndex() != -1) {
            // Cast to Integer so that the score is saved as a JSON number rather than as text.
            json.addProperty("deauville", (Integer) deauvilleScore.getSelectedItem());
        }
        // New lesion
        json.addProperty("newLesionsNumber", (Integer) newLesionsNumber.getValue());
        // Lugano
        if (luganoScore.getSelectedIndex() != -1) {
            json.addProperty("lugano", (String) luganoScore.getSelectedItem());
        }
        // reviewer comment
        if (commentReviewer.getText().length() > 0) {
            json.addProperty("comments", commentReviewer.getText());
        }
        return json;
    }

    @Override
    protected Boolean isFormValid() {
        // Any exception makes the form invalid, including one from a compatibility check or from
        // parsing suvMax, and its message becomes the warning.
        try {
            checkFormValid();
            warning.setText("None");
            return true;
        } catch (Exception e) {
            warning.setText(e.getMessage());
            return false;
        }
    }

    @Override
    protected void checkFormValid() throws ValidationFormException {
        // Check if the segmentation file has been uploaded for the current review
        if (visit.currentReview != null && !ArrayUtils.contains(visit.currentReview.files, "segmentationMaskCsv")) {
            throw new MissingDataException("Missing CSV Upload");
        }
        // Checks stop at the first failure, so the warning names only the first missing item in
        // this order.
        if (tmtv41.getText().length() == 0) {
            throw new MissingDataException("Missing TMTV");
        }
        if (suvMax.getText().length() == 0) {
            throw new MissingDataException("Missing SuvMax");
        }
        if (suvMaxLocalization.getSelectedIndex() == -1) {
            throw new MissingDataException("Missing SuvMax Location");
        }
        if (liverBackground.getText().length() == 0) {
            throw new MissingDataException("Missing Liver Background");
        }
        if (mediastinalBackground.getText().length() == 0) {
            throw new MissingDataException("Missing Mediastinal Background");
        }
        if (boneMarrowPattern.getSelectedIndex() == -1) {
            throw new MissingDataException("Missing Bone Marrow Pattern");
        }
        if (splenomegaly.getSelectedIndex() == -1) {
            throw new MissingDataException("Missing Splenomegaly Status");
        }
        if (spleenUptakePattern.getSelectedIndex() == -1) {
            throw new MissingDataException("Missing Spleen Uptake Pattern");
        }
        if (deauvilleScore.getSelectedIndex() == -1) {
            throw new MissingDataException("Missing Deauville");
        }
        if (luganoScore.getSelectedIndex() == -1) {
            throw new MissingDataException("Missing Lugano");
        }
        // The spinner model starts at 0, so this check fails only if the value was later cleared
        // to null.
        if (newLesionsNumber.getValue() == null) {
            throw new MissingDataException("Missing New Lesion Number");
        }
        // Passes only whether the count is above zero: 3 new lesions gives true, 0 gives false.
        // The presence checks above ensure that neither cast sees a missing value.
        POOLBIDIFLY_Constants.checkLuganoDeauvilleNewLesionCompatibility((String) luganoScore.getSelectedItem(), (Integer) deauvilleScore.getSelectedItem(), ((Integer) newLesionsNumber.getValue()) > 0);
        // Runs after the Lugano check, so a conflict between the scores is reported before an SUV
        // location conflict.
        POOLBIDIFLY_Constants.checkTumoralSuvLocalizationCompatibility(Double.valueOf(suvMax.getText().split("/")[0]), ((LocalizationItem) suvMaxLocalization.getSelectedItem()).getValue());
    }

    @Override
    public void fillForm(JsonObject data) {
        if (data.has("tmtv")) {
            tmtv41.setText(data.get("tmtv").getAsString());
        }
        // suvMax, padded to the three-part format of the SUV field
        if (data.has("tumoralSuvMax")) {
            // The saved value is one number, so two dummy parts are added to match the field's
            // slash layout.
            suvMax.setText(data.get("tumoralSuvMax").getAsString() + "/0/0");
        }
        // tumoralSuvMaxLocation
        if (data.has("tumoralSuvMaxLocation")) {
            int selectedSuvMaxLocalization = data.get("tumoralSuvMaxLocation").getAsInt();
            // Turns the stored integer code back into a combo item.
            suvMaxLocalization.setSelectedItem(POOLBIDIFLY_Constants.getLocalizationItemByCode(selectedSuvMaxLocalization));
        }
        // Hepatic background
        try {
            // A missing key makes get return null and getAsString throw; the catch leaves the
            // field unchanged unless all three values are present.
            String liverSuvMax = data.get("hepaticSuvMax").getAsString();
            String liverSuvMean = data.get("hepaticSuvMean").getAsString();
            String liverSuvSD = data.get("hepaticSuvSd").getAsString();
            liverBackground.setText(liverSuvMax + "/" + liverSuvMean + "/" + liverSuvSD);
        } catch (Exception e) {}
        // Mediastinal Background
        try {
            String mediastinalSuvMax = data.get("mediastinalSuvMax").getAsString();
            String mediastinalSuvMean = data.get("mediastinalSuvMean").getAsString();
            String mediastinalSuvSd = data.get("mediastinalSuvSd").getAsString();
            mediastinalBackground.setText(mediastinalSuvMax + "/" + mediastinalSuvMean + "/" + mediastinalSuvSd);
        } catch (Exception e) {}
        if (data.has("boneMarrowPattern")) {
            boneMarrowPattern.setSelectedItem(data.get("boneMarrowPattern").getAsString());
        }
        if (data.has("splenomegaly")) {
            // The unboxed JSON boolean is compared with the combo's Boolean items.
            splenomegaly.setSelectedItem(data.get("splenomegaly").getAsBoolean());
        }
        if (data.has("spleenUptakePattern")) {
            spleenUptakePattern.setSelectedItem(data.get("spleenUptakePattern").getAsString());
        }
        if (data.has("lugano")) {
            luganoScore.setSelectedItem(data.get("lugano").getAsString());
        }
        if (data.has("deauville")) {
            // Autoboxed to Integer so that it compares equal to the combo's Integer items.
            deauvilleScore.setSelectedItem(data.get("deauville").getAsInt());
        }
        if (data.has("newLesionsNumber")) {
            int newLesionInt = data.get("newLesionsNumber").getAsInt();
            // Sets the spinner from the saved count, which getFormAsJson always writes.
            newLesionsNumber.setValue(newLesionInt);
        }
        // A JSON null would make getAsString throw, so a null comment is skipped and the field
        // keeps its text.
        if (data.has("comments") && !data.get("comments").isJsonNull()) {
            String comments = data.get("comments").getAsString();
            if (comments != null) {
                commentReviewer.setText(comments);
            }
        }
    }
}
