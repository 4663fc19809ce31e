/*
 * Lays out a two-column Swing form of read-only imaging measurements, pattern and score choices, a
 * free-text reviewer comment and a warning line, then converts it to and from a Gson JsonObject.
 * getSpecificForm must run first, because it creates every field the other methods dereference.
 * getFormAsJson writes each filled field or made choice as a typed property, and fillForm reads
 * the same keys back into the widgets. checkFormValid throws on the first missing value, then
 * defers the Lugano/Deauville and SuvMax/localization pairings to MARSUN_Constants. isFormValid
 * turns the outcome into true or false and the warning text.
 */
package fr.mitator.v2.view.specificform.MARSUN;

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

public class MARSUN_PET3 extends AbstractSpecificForm {

	/**
	 * Not editable by the user; its text arrives through fillForm or through whoever holds the
	 * reference returned by getTmtvTextField.
	 */
	protected JTextField tmtv41;
	/**
	 * Holds slash-separated text, and only the part before the first slash is ever read, e.g.
	 * "5.2/0/0" gives 5.2.
	 */
	protected JTextField suvMax;
	/**
	 * Liver background text is "max/mean/sd", e.g. "2.1/1.8/0.3"; the same three-part format
	 * applies to the other background fields.
	 */
	protected JTextField liverBackground;
	protected JTextField mediastinalBackground;
	protected JTextField spleenBackground;
	protected JTextField boneMarrowBackground;

	/**
	 * The only plain text field left editable, so it is the only free-text input.
	 */
	protected JTextField commentReviewer;

	/**
	 * Its text is parsed with Double.valueOf when exported.
	 */
	protected SizeJTextField spleenSize;

	protected JComboBox<LocalizationItem> suvMaxLocalization;
	protected JComboBox<String> boneMarrowPattern;
	protected JComboBox<String> spleenUptakePattern;
	protected JComboBox<String> fatPattern;
	protected JComboBox<String> deauvilleScore;
	protected JComboBox<String> luganoScore;

	/**
	 * Shows "None" or the message of the last failed validation, as set by isFormValid.
	 */
	protected JLabel warning;

	@Override
	protected JPanel getSpecificForm() {
		// Zero rows lets the grid grow as needed with two columns, so each consecutive add pair
		// forms one label/value row and the add order fixes the row layout.
		JPanel formPanel = new JPanel(new GridLayout(0, 2));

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
		suvMaxLocalization = MARSUN_Constants.getLocalizationComboBox();
		// Clearing the selection leaves the choice unanswered, so the -1 tests in checkFormValid
		// and getFormAsJson treat it as unset until the user picks an item.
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
		spleenUptakePattern = MARSUN_Constants.getSpleenPatternComboBox();
		spleenUptakePattern.setSelectedIndex(-1);
		formPanel.add(spleenUptakePatternLabel);
		formPanel.add(spleenUptakePattern);

		JLabel spleenBackgroundLabel = new JLabel("Spleen Background");
		spleenBackground = new JTextField(20);
		spleenBackground.setEditable(false);
		formPanel.add(spleenBackgroundLabel);
		formPanel.add(spleenBackground);

		JLabel boneMarrowPatternLabel = new JLabel("Bone Marrow Pattern");
		boneMarrowPattern = MARSUN_Constants.getBoneMarrowPatternComboBox();
		boneMarrowPattern.setSelectedIndex(-1);
		formPanel.add(boneMarrowPatternLabel);
		formPanel.add(boneMarrowPattern);

		JLabel boneMarrowBackgroundLabel = new JLabel("Bone Marrow Background");
		boneMarrowBackground = new JTextField(20);
		boneMarrowBackground.setEditable(false);
		formPanel.add(boneMarrowBackgroundLabel);
		formPanel.add(boneMarrowBackground);

		JLabel fatPatternLabel = new JLabel("Fat Pattern");
		fatPattern = MARSUN_Constants.getFatPatternComboBox();
		fatPattern.setSelectedIndex(-1);
		formPanel.add(fatPatternLabel);
		formPanel.add(fatPattern);

		JLabel deauvilleLabel = new JLabel("Deauville");
		deauvilleScore = MARSUN_Constants.getDeauville5a5bComboBox();
		deauvilleScore.setSelectedIndex(-1);
		formPanel.add(deauvilleLabel);
		formPanel.add(deauvilleScore);

		JLabel luganoLabel = new JLabel("Lugano");
		luganoScore = MARSUN_Constants.getLuganoComboBox();
		luganoScore.setSelectedIndex(-1);
		formPanel.add(luganoLabel);
		formPanel.add(luganoScore);

		JLabel commentReviewerLabel = new JLabel("Reviewer Comments");
		commentReviewer = new JTextField(20);
		formPanel.add(commentReviewerLabel);
		formPanel.add(commentReviewer);

		JLabel warningLabel = new JLabel("Warnings");
		// Starts with the same "None" text that isFormValid writes after a successful check.
		warning = new JLabel("None");
		formPanel.add(warningLabel);
		formPanel.add(warning);

		return formPanel;
	}

	@Override
	protected JTextField[] getArraySuvTextFields() {
		// Every field returned here holds slash-separated SUV text in the format getFormAsJson
		// splits.
		return new JTextField[] { suvMax, liverBackground, mediastinalBackground, boneMarrowBackground,
				spleenBackground };
	}

	@Override
	protected JTextField[] getArraySuvPeakTextFields() {
		// An empty array means this form has no SUV peak fields.
		return new JTextField[] {};
	}

	@Override
	protected SizeJTextField[] getArraySizeTextFields() {
		return new SizeJTextField[] { spleenSize };
	}

	@Override
	protected JTextField getTmtvTextField() {
		return tmtv41;
	}

	@Override
	protected String[] getFileKeys() {
		// A single file key is declared for this form.
		return new String[] { "segmentationMaskCsv" };
	}

	@Override
	protected JsonObject getFormAsJson() {
		// A key is added only when its field has text or its combo has a selection, so an absent
		// key means unanswered; text that is not numeric makes Double.valueOf throw
		// NumberFormatException here.
		JsonObject json = new JsonObject();

		// TMTV
		if (tmtv41.getText().length() > 0) {
			Double tmtv = Double.valueOf(tmtv41.getText());
			json.addProperty("tmtv", tmtv);
		}

		// Tumor SuvMax : print only Max
		if (suvMax.getText().length() > 0) {
			// Text without a slash still splits into a one-element array, so index 0 is always
			// present for non-empty text.
			String[] tumorSuvMax = suvMax.getText().split("/");
			json.addProperty("tumoralSuvMax", Double.valueOf(tumorSuvMax[0]));
		}
		// SuvMax Localization
		if (suvMaxLocalization.getSelectedIndex() != -1) {
			// The chosen item's value is stored as an integer code; fillForm maps that code back
			// to an item through getLocalizationItemByCode.
			json.addProperty("tumoralSuvMaxLocation",
					Integer.valueOf(((LocalizationItem) suvMaxLocalization.getSelectedItem()).getValue()));
		}

		// liverBackground
		if (liverBackground.getText().length() > 0) {
			// "2.1/1.8/0.3" splits into [2.1, 1.8, 0.3], giving max, mean and sd; fewer than three
			// parts makes the index 1 or 2 access throw ArrayIndexOutOfBoundsException.
			String[] liverSuvArray = liverBackground.getText().split("/");
			json.addProperty("hepaticSuvMax", Double.valueOf(liverSuvArray[0]));
			json.addProperty("hepaticSuvMean", Double.valueOf(liverSuvArray[1]));
			json.addProperty("hepaticSuvSd", Double.valueOf(liverSuvArray[2]));
		}

		// mediastinalBackground
		if (mediastinalBackground.getText().length() > 0) {
			String[] mediastinalSuvArray = mediastinalBackground.getText().split("/");
			json.addProperty("mediastinalSuvMax", Double.valueOf(mediastinalSuvArray[0]));
			json.addProperty("mediastinalSuvMean", Double.valueOf(mediastinalSuvArray[1]));
			json.addProperty("mediastinalSuvSd", Double.valueOf(mediastinalSuvArray[2]));
		}

		// Spleen Size
		if (spleenSize.getText().length() > 0) {
			Double spleenSizeValue = Double.valueOf(spleenSize.getText());
			json.addProperty("spleenSize", spleenSizeValue);
		}

		// Spleen Uptake Pattern
		if (spleenUptakePattern.getSelectedIndex() != -1) {
			// Pattern and score choices are exported as the selected string itself, so fillForm
			// can reselect them by that same string.
			json.addProperty("spleenUptakePattern", (String) spleenUptakePattern.getSelectedItem());
		}

		// spleenBackground
		if (spleenBackground.getText().length() > 0) {
			String[] spleenSuvArray = spleenBackground.getText().split("/");
			json.addProperty("spleenSuvMax", Double.valueOf(spleenSuvArray[0]));
			json.addProperty("spleenSuvMean", Double.valueOf(spleenSuvArray[1]));
			json.addProperty("spleenSuvSd", Double.valueOf(spleenSuvArray[2]));
		}

		// Bone Marrow Pattern
		if (boneMarrowPattern.getSelectedIndex() != -1) {
			json.addProperty("boneMarrowPattern", (String) boneMarrowPattern.getSelectedItem());
		}

		// boneMarrowBackground
		if (boneMarrowBackground.getText().length() > 0) {
			String[] boneMarrowSuvArray = boneMarrowBackground.getText().split("/");
			json.addProperty("boneMarrowSuvMax", Double.valueOf(boneMarrowSuvArray[0]));
			json.addProperty("boneMarrowSuvMean", Double.valueOf(boneMarrowSuvArray[1]));
			json.addProperty("boneMarrowSuvSd", Double.valueOf(boneMarrowSuvArray[2]));
		}

		// Fat Pattern
		if (fatPattern.getSelectedIndex() != -1) {
			json.addProperty("fatPattern", (String) fatPattern.getSelectedItem());
		}

		// Deauville
		if (deauvilleScore.getSelectedIndex() != -1) {
			json.addProperty("deauville", (String) deauvilleScore.getSelectedItem());
		}

		// Lugano
		if (luganoScore.getSelectedIndex() != -1) {
			json.addProperty("lugano", (String) luganoScore.getSelectedItem());
		}

		// Comment reviewer
		if (commentReviewer.getText().length() > 0) {
			json.addProperty("comments", commentReviewer.getText());
		}

		return json;
	}

	@Override
	protected Boolean isFormValid() {
		// Catches any Exception, not only ValidationFormException, so a parse failure from
		// checkFormValid also leaves its message in the warning label and returns false.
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

		// The checks run in a fixed order, and the first failure throws, so only one message is
		// reported at a time; with TMTV and SuvMax both empty the warning reads "Missing TMTV".
		if (tmtv41.getText().length() == 0) {
			throw new MissingDataException("Missing TMTV");
		}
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
		if (fatPattern.getSelectedIndex() == -1) {
			throw new MissingDataException("Missing Fat Pattern");
		}
		if (deauvilleScore.getSelectedIndex() == -1) {
			throw new MissingDataException("Missing Deauville");
		}
		// The compatibility checks after this test run only when every value is present, so the
		// casts of the selected items and the parse of suvMax never meet an empty selection or
		// empty text.
		if (luganoScore.getSelectedIndex() == -1) {
			throw new MissingDataException("Missing Lugano");
		}

		// Check compatibility between Lugano and Deauville
		MARSUN_Constants.checkLuganoDeauvilleCompatibility((String) luganoScore.getSelectedItem(),
				(String) deauvilleScore.getSelectedItem());

		// Check compatibility between max SUV and its localization
		MARSUN_Constants.checkTumoralSuvLocalizationCompatibility(Double.valueOf(suvMax.getText().split("/")[0]),
				((LocalizationItem) suvMaxLocalization.getSelectedItem()).getValue());

	}

	/**
	 * Reads the keys that getFormAsJson writes; a missing key leaves its widget as it was.
	 */
	@Override
	public void fillForm(JsonObject data) {

		// TMTV
		if (data.has("tmtv")) {
			tmtv41.setText(data.get("tmtv").getAsString());
		}

		// Tumor SuvMax
		if (data.has("tumoralSuvMax")) {
			// Appends "/0/0" so the field keeps the slash format, e.g. 7.4 becomes "7.4/0/0";
			// getFormAsJson reads back only the 7.4.
			suvMax.setText(data.get("tumoralSuvMax").getAsString() + "/" + "0" + "/" + "0");
		}
		if (data.has("tumoralSuvMaxLocation")) {
			int selectedSuvMaxLocalization = data.get("tumoralSuvMaxLocation").getAsInt();
			// For a non-editable JComboBox, setSelectedItem changes the selection only when the
			// object equals an item in the list, so an unmatched code leaves the previous
			// selection.
			suvMaxLocalization.setSelectedItem(MARSUN_Constants.getLocalizationItemByCode(selectedSuvMaxLocalization));
		}

		// Has no has() checks: a missing key makes data.get return null, and the following
		// getAsString throws inside the try. Because setText comes after all three reads, the
		// field is filled only when max, mean and sd are all present.
		try {
			// liverBackground
			String liverSuvMax = data.get("hepaticSuvMax").getAsString();
			String liverSuvMean = data.get("hepaticSuvMean").getAsString();
			String liverSuvSd = data.get("hepaticSuvSd").getAsString();

			liverBackground.setText(liverSuvMax + "/" + liverSuvMean + "/" + liverSuvSd);

		} catch (Exception e) {

		}

		try {
			// mediastinalBackground
			String mediastinalSuvMax = data.get("mediastinalSuvMax").getAsString();
			String mediastinalSuvMean = data.get("mediastinalSuvMean").getAsString();
			String mediastinalSuvSd = data.get("mediastinalSuvSd").getAsString();

			mediastinalBackground.setText(mediastinalSuvMax + "/" + mediastinalSuvMean + "/" + mediastinalSuvSd);
		} catch (Exception e) {

		}

		// Spleen Size
		if (data.has("spleenSize")) {
			// The spleen size is copied as the JSON value's string form, which getFormAsJson
			// parses back with Double.valueOf.
			spleenSize.setText(data.get("spleenSize").getAsString());
		}

		// Spleen Uptake Pattern
		if (data.has("spleenUptakePattern")) {
			// The string must equal one of the combo's entries to be selected, as with the other
			// string-valued combos below.
			spleenUptakePattern.setSelectedItem(data.get("spleenUptakePattern").getAsString());
		}

		try {
			// spleenBackground
			String spleenSuvMax = data.get("spleenSuvMax").getAsString();
			String spleenSuvMean = data.get("spleenSuvMean").getAsString();
			String spleenSuvSd = data.get("spleenSuvSd").getAsString();

			spleenBackground.setText(spleenSuvMax + "/" + spleenSuvMean + "/" + spleenSuvSd);
		} catch (Exception e) {

		}

		// Bone Marrow Pattern
		if (data.has("boneMarrowPattern")) {
			boneMarrowPattern.setSelectedItem(data.get("boneMarrowPattern").getAsString());
		}

		try {
			// boneMarrowBackground
			String boneMarrowSuvMax = data.get("boneMarrowSuvMax").getAsString();
			String boneMarrowSuvMean = data.get("boneMarrowSuvMean").getAsString();
			String boneMarrowSuvSd = data.get("boneMarrowSuvSd").getAsString();

			boneMarrowBackground.setText(boneMarrowSuvMax + "/" + boneMarrowSuvMean + "/" + boneMarrowSuvSd);
		} catch (Exception e) {

		}

		// Fat Pattern
		if (data.has("fatPattern")) {
			fatPattern.setSelectedItem(data.get("fatPattern").getAsString());
		}

		// Lugano
		if (data.has("lugano")) {
			luganoScore.setSelectedItem(data.get("lugano").getAsString());
		}

		// Deauville
		if (data.has("deauville")) {
			deauvilleScore.setSelectedItem(data.get("deauville").getAsString());
		}

		// Reviewer Comment
		if (data.has("comments") && !data.get("comments").isJsonNull()) {
			String comments = data.get("comments").getAsString();
			if (comments != null) {
				commentReviewer.setText(comments);
			}
		}
	}

}
