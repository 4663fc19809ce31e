/*
 * Builds a Swing form of labeled fields, checks that the required values are present, and converts
 * the values to and from a Gson JsonObject. getSpecificForm creates every protected field, so it
 * must run before any other method here, or they meet null fields. Most fields are read-only and
 * are handed to the base class in groups through the getArray methods. The fields use a slash text
 * shape, max/mean/sd, which getFormAsJson splits into separate numeric keys and fillForm joins
 * back. isFormValid runs checkFormValid and shows its first failure message in the warning label.
 */
package fr.mitator.v2.view.specificform.LISORAD;

import com.google.gson.JsonObject;

import fr.mitator.v2.data.SizeJTextField;
import fr.mitator.v2.exceptions.MissingDataException;
import fr.mitator.v2.exceptions.ValidationFormException;
import fr.mitator.v2.view.AbstractSpecificForm;

import java.awt.GridLayout;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * The Class LISORAD_BASELINE.
 */
public class LISORAD_BASELINE extends AbstractSpecificForm {

    /**
     * Typed by the user; checkFormValid requires it and passes its text to checkNumber, and
     * getFormAsJson stores it as a double under tmtv41.
     */
    protected JTextField tmtv41;
    protected JTextField tmtv4;
    /**
     * Read-only; its text is in slash form and only the part before the first slash is stored.
     */
    protected JTextField suvMax;
    protected JTextField suvPeak;
    /**
     * Read-only like the other background fields; its text must hold at least three numeric slash
     * parts, max/mean/sd, when it is not empty.
     */
    protected JTextField liverBackground;
    protected JTextField mediastinalBackground;
    protected JTextField spleenBackground;
    protected JTextField boneMarrowBackground;
    /**
     * The only free-text field, and the only one checkFormValid does not require; it is stored
     * unchanged under comments.
     */
    protected JTextField commentReviewer;
    /**
     * Read-only, unit cm; unlike the SUV fields, its whole text is parsed as one number.
     */
    protected SizeJTextField spleenSize;
    /**
     * Both combo boxes come from LISORAD_Constants.getPatternComboBox and share its item list; a
     * selection index of -1 means no answer.
     */
    protected JComboBox<String> boneMarrowPattern;
    protected JComboBox<String> spleenPattern;
    /**
     * Shows "None" or the message of the last failed check, as set by isFormValid.
     */
    protected JLabel warning;

    /**
     * Each call builds a new panel and replaces every field, so text typed into an earlier panel
     * is not kept.
     */
    @Override
    protected JPanel getSpecificForm() {
        // Zero rows means any number of rows in two columns, so each label sits beside the field
        // added right after it; the add order sets the row order.
        JPanel formPanel = new JPanel(new GridLayout(0, 2));

        // Single values get 5-column fields, while slash triples get 20 columns to fit three
        // numbers.
        JLabel tmtvLabel = new JLabel("TMTV 41");
        tmtv41 = new JTextField(5);
        formPanel.add(tmtvLabel);
        formPanel.add(tmtv41);

        JLabel tmtv4Label = new JLabel("TMTV SUV4");
        tmtv4 = new JTextField(5);
        // Typed by the user, like TMTV 41: no viewer value fills it.
        tmtv4.setEditable(true);
        formPanel.add(tmtv4Label);
        formPanel.add(tmtv4);

        JLabel suvMaxLabel = new JLabel("SuvMax");
        suvMax = new JTextField(5);
        suvMax.setEditable(false);
        formPanel.add(suvMaxLabel);
        formPanel.add(suvMax);

        JLabel suvPeakLabel = new JLabel("SuvPeak");
        suvPeak = new JTextField(5);
        suvPeak.setEditable(false);
        formPanel.add(suvPeakLabel);
        formPanel.add(suvPeak);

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

        JLabel spleenPatternLabel = new JLabel("Spleen Uptake Pattern");
        spleenPattern = LISORAD_Constants.getPatternComboBox();
        // Start with no choice so checkFormValid can demand one and getFormAsJson leaves the key
        // out.
        spleenPattern.setSelectedIndex(-1);
        formPanel.add(spleenPatternLabel);
        formPanel.add(spleenPattern);

        JLabel spleenSizeLabel = new JLabel("Spleen Size (cm)");
        spleenSize = new SizeJTextField(5);
        spleenSize.setEditable(false);
        spleenSize.setUnit("cm");
        formPanel.add(spleenSizeLabel);
        formPanel.add(spleenSize);

        JLabel spleenBackgroundLabel = new JLabel("Spleen Background");
        spleenBackground = new JTextField(20);
        spleenBackground.setEditable(false);
        formPanel.add(spleenBackgroundLabel);
        formPanel.add(spleenBackground);

        JLabel boneMarrowPatternLabel = new JLabel("Bone Marrow Pattern");
        boneMarrowPattern = LISORAD_Constants.getPatternComboBox();
        boneMarrowPattern.setSelectedIndex(-1);
        formPanel.add(boneMarrowPatternLabel);
        formPanel.add(boneMarrowPattern);

        JLabel boneMarrowBackgroundLabel = new JLabel("Bone Marrow Background");
        boneMarrowBackground = new JTextField(20);
        boneMarrowBackground.setEditable(false);
        formPanel.add(boneMarrowBackgroundLabel);
        formPanel.add(boneMarrowBackground);

        JLabel commentReviewerLabel = new JLabel("Reviewer Comments");
        // Stays editable, like the two TMTV fields, while the measured fields are read-only.
        commentReviewer = new JTextField(20);
        formPanel.add(commentReviewerLabel);
        formPanel.add(commentReviewer);

        JLabel warningLabel = new JLabel("Warnings");
        // Starts as "None", the same text isFormValid sets when all checks pass.
        warning = new JLabel("None");
        formPanel.add(warningLabel);
        formPanel.add(warning);
        return formPanel;
    }

    /**
     * These four fields hold slash-shaped text; getFormAsJson reads only the first part of suvMax
     * but all three parts of the three backgrounds.
     */
    @Override
    protected JTextField[] getArraySuvTextFields() {
        return new JTextField[]{suvMax, liverBackground, mediastinalBackground, spleenBackground};
    }

    @Override
    protected JTextField[] getArraySuvPeakTextFields() {
        // SuvPeak is kept apart from the SuvMax group; its text is also slash-shaped, and only the
        // first part is stored.
        return new JTextField[]{suvPeak};
    }

    @Override
    protected SizeJTextField[] getArraySizeTextFields() {
        // Spleen size is the only size field; getFormAsJson parses its full text with no split, so
        // it must be a plain number.
        return new SizeJTextField[]{spleenSize};
    }

    @Override
    protected JTextField getTmtvTextField() {
        // No TMTV field is passed to the base class for this form.
        return null;
    }

    @Override
    protected String[] getFileKeys() {
        // A new two-element array is returned on each call, with the SUV4 key before the 41 key.
        return new String[]{"segmentationMaskCsv4", "segmentationMaskCsv41"};
    }

    /**
     * A field that is empty or a combo box with no selection adds no key, so the JSON can be
     * partial. Any non-numeric part makes Double.valueOf throw NumberFormatException out of this
     * method, and checkFormValid does not parse the SUV or size fields.
     */
    @Override
    protected JsonObject getFormAsJson() {
        // Each key here must match the key fillForm reads, or saved data will not load back.
        JsonObject json = new JsonObject();
        if (tmtv41.getText().length() > 0) {
            // Double.valueOf throws NumberFormatException on non-numeric text, which checkFormValid
            // refuses.
            Double tmtv = Double.valueOf(tmtv41.getText());
            json.addProperty("tmtv41", tmtv);
        }
        if (tmtv4.getText().length() > 0) {
            Double tmtv = Double.valueOf(tmtv4.getText());
            json.addProperty("tmtv4", tmtv);
        }
        if (suvMax.getText().length() > 0) {
            // Only the first slash part is stored, e.g. "5.2/0/0" gives 5.2.
            String[] tumorSuvMax = suvMax.getText().split("/");
            json.addProperty("tumoralSuvMax", Double.valueOf(tumorSuvMax[0]));
        }
        if (suvPeak.getText().length() > 0) {
            String[] tumorSuvPeak = suvPeak.getText().split("/");
            json.addProperty("tumorSuvPeak", Double.valueOf(tumorSuvPeak[0]));
        }
        if (liverBackground.getText().length() > 0) {
            // Expects max/mean/sd, e.g. "3.1/2.0/0.4" gives max 3.1, mean 2.0, sd 0.4; fewer than
            // three parts throws ArrayIndexOutOfBoundsException.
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
            // Parsed whole, so "12.5" gives 12.5, but text with a slash or unit would throw.
            Double spleenSizeValue = Double.valueOf(spleenSize.getText());
            json.addProperty("spleenSize", spleenSizeValue);
        }
        // -1 means nothing is selected, so the key is left out.
        if (spleenPattern.getSelectedIndex() != -1) {
            // The selected item text is stored as it is, and fillForm selects the item by that
            // same string.
            json.addProperty("spleenPattern", (String) spleenPattern.getSelectedItem());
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
        if (commentReviewer.getText().length() > 0) {
            // Stored without trimming, so text made only of spaces still adds the key.
            json.addProperty("comments", commentReviewer.getText());
        }
        return json;
    }

    @Override
    protected Boolean isFormValid() {
        try {
            this.checkFormValid();
            warning.setText("None");
            return true;
        } catch (Exception e) {
            warning.setText(e.getMessage());
            return false;
        }
    }

    @Override
    protected void checkFormValid() throws ValidationFormException {
        // Checks run in this order and only the first missing value is reported; reviewer comments
        // are optional, and only the typed TMTVs are parsed.
        if (tmtv41.getText().length() == 0) {
            throw new MissingDataException("Missing TMTV");
        } else if (tmtv4.getText().length() == 0) {
            throw new MissingDataException("Missing TMTV SUV4");
        } else if (suvMax.getText().length() == 0) {
            throw new MissingDataException("Missing SuvMax");
        } else if (suvPeak.getText().length() == 0) {
            throw new MissingDataException("Missing SuvPeak");
        } else if (liverBackground.getText().length() == 0) {
            throw new MissingDataException("Missing Liver Background");
        } else if (mediastinalBackground.getText().length() == 0) {
            throw new MissingDataException("Missing Mediastinal Background");
        } else if (spleenSize.getText().length() == 0) {
            throw new MissingDataException("Missing Spleen Size");
        } else if (spleenPattern.getSelectedIndex() == -1) {
            throw new MissingDataException("Missing Spleen Uptake Pattern");
        } else if (spleenBackground.getText().length() == 0) {
            throw new MissingDataException("Missing Spleen Background");
        } else if (boneMarrowPattern.getSelectedIndex() == -1) {
            throw new MissingDataException("Missing Bone Marrow Pattern");
        } else if (boneMarrowBackground.getText().length() == 0) {
            throw new MissingDataException("Missing Bone Marrow Background");
        }
        // Reached only when every required value is present, so a bad TMTV number is reported only
        // after all missing values are filled in.
        LISORAD_Constants.checkNumber(tmtv41.getText(), "TMTV");
        LISORAD_Constants.checkNumber(tmtv4.getText(), "TMTV SUV4");
    }

    @Override
    public void fillForm(JsonObject data) {
        if (data.has("tmtv41")) {
            // A stored double comes back as its number text, and getFormAsJson parses that text
            // again.
            tmtv41.setText(data.get("tmtv41").getAsString());
        }
        if (data.has("tmtv4")) {
            tmtv4.setText(data.get("tmtv4").getAsString());
        }
        if (data.has("tumoralSuvMax")) {
            // Padded to the max/mean/sd slash shape of the background fields; getFormAsJson reads
            // back only the first part.
            suvMax.setText(data.get("tumoralSuvMax").getAsString() + "/0/0");
        }
        if (data.has("tumorSuvPeak")) {
            suvPeak.setText(data.get("tumorSuvPeak").getAsString() + "/0/0");
        }
        // If any of the three keys is absent or JSON null, getAsString throws, the exception is
        // swallowed and the field keeps its text.
        try {
            // For example, hepaticSuvMax 3.1, hepaticSuvMean 2.0 and hepaticSuvSd 0.4 become
            // "3.1/2.0/0.4", which getFormAsJson splits back into the same three keys.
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
            // Set as plain number text, matching how getFormAsJson parses this field.
            spleenSize.setText(data.get("spleenSize").getAsString());
        }
        if (data.has("spleenPattern")) {
            // On this non-editable combo box a value not in the list leaves the selection
            // unchanged, so it stays at -1 and validation fails.
            spleenPattern.setSelectedItem(data.get("spleenPattern").getAsString());
        }
        try {
            String spleenSuvMax = data.get("spleenSuvMax").getAsString();
            String spleenSuvMean = data.get("spleenSuvMean").getAsString();
            String spleenSuvSd = data.get("spleenSuvSd").getAsString();
            spleenBackground.setText(spleenSuvMax + "/" + spleenSuvMean + "/" + spleenSuvSd);
        } catch (Exception ignored) {

        }
        if (data.has("boneMarrowPattern")) {
            // The same rule as for the spleen pattern: a string not in the item list leaves no
            // selection.
            boneMarrowPattern.setSelectedItem(data.get("boneMarrowPattern").getAsString());
        }
        try {
            String boneMarrowSuvMax = data.get("boneMarrowSuvMax").getAsString();
            String boneMarrowSuvMean = data.get("boneMarrowSuvMean").getAsString();
            String boneMarrowSuvSd = data.get("boneMarrowSuvSd").getAsString();
            // Three parts always go in together, so a partial group in the JSON leaves this field
            // unchanged rather than half filled.
            boneMarrowBackground.setText(boneMarrowSuvMax + "/" + boneMarrowSuvMean + "/" + boneMarrowSuvSd);
        } catch (Exception ignored) {

        }
        // getAsString throws on JSON null, hence the isJsonNull check.
        if (data.has("comments") && !data.get("comments").isJsonNull()) {
            String comments = data.get("comments").getAsString();
            if (comments != null) {
                commentReviewer.setText(comments);
            }
        }

    }
}
