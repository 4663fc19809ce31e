/*
 * Builds and runs a Swing review form for DESCART pre CAR-T series: a two-column grid that pairs
 * read-only measured values with reviewer-chosen scores. getSpecificForm creates every field, so
 * it must run before the other methods, which all read those fields. The array and TMTV getters
 * hand the measured fields to AbstractSpecificForm. getFormAsJson turns the widgets into a JSON
 * object and fillForm reverses it with the same keys; background SUVs travel as "max/mean/sd" text
 * that is split on "/" one way and joined the other. isFormValid runs checkFormValid and shows the
 * first failure in the warning label.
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
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerModel;
import javax.swing.SpinnerNumberModel;

/**
 * Specific form implementation for DESCART pre CAR-T series. Shows the computed
 * metrics and collects the reviewer's scores.
 */
public class DESCART_PRE_CAR_T extends AbstractSpecificForm {
	/*
	 * Fields for showing information from JSON file
	 */
	protected JTextField tmtv41;
	/**
	 * Editable, and the only text field whose content checkFormValid checks as a number.
	 */
	protected JTextField tmtvSuv4;
	/**
	 * Holds slash-separated text; only the part before the first "/" is read, by getFormAsJson and
	 * by the localization compatibility check.
	 */
	protected JTextField suvMax;
	/**
	 * Like the other background fields, expected to hold exactly three slash-separated numbers:
	 * max, mean and sd.
	 */
	protected JTextField liverBackground;
	protected JTextField mediastinalBackground;
	protected JTextField spleenBackground;
	protected JTextField boneMarrowBackground;
	/**
	 * Optional free text; an empty field adds no "comments" key to the JSON.
	 */
	protected JTextField commentReviewer;

	protected SizeJTextField spleenSize;
	/**
	 * Items carry an integer code; that code, not the item, is what is stored and reloaded.
	 */
	protected JComboBox<LocalizationItem> suvMaxLocalization;
	protected JComboBox<String> boneMarrowPattern;
	protected JComboBox<String> spleenUptakePattern;
	protected JComboBox<String> luganoScore;
	protected JComboBox<String> certaintyScale;
	protected JComboBox<Integer> deauvilleScore;
	protected JComboBox<Integer> annArborStage;
	/**
	 * Bounded to 0..50 in getSpecificForm, so it always holds an Integer.
	 */
	protected JSpinner newLesionsNumber;

	/**
	 * Shows "None" while the form is valid, otherwise the message of the failed check.
	 */
	protected JLabel warning;

	/**
	 * Constructs the specific form for DESCART pre CAR-T series
	 */
	@Override
	protected JPanel getSpecificForm() {
		// Zero rows with two columns lets the grid grow one row per label and component pair, so
		// the order of the add calls below is the order on screen.
		JPanel formPanel = new JPanel(new GridLayout(0, 2));

		JLabel tmtvLabel = new JLabel("TMTV 41");
		this.tmtv41 = new JTextField(5);
		// Computed values are read-only for the reviewer and are filled in programmatically. Only
		// TMTV SUV4, which no viewer value fills, the combo boxes, the spinner and the comment
		// field take reviewer input.
		this.tmtv41.setEditable(false);
		formPanel.add(tmtvLabel);
		formPanel.add(this.tmtv41);

		JLabel tmtvSuv4Label = new JLabel("TMTV SUV4");
		this.tmtvSuv4 = new JTextField(5);
		this.tmtvSuv4.setEditable(true);
		formPanel.add(tmtvSuv4Label);
		formPanel.add(this.tmtvSuv4);

		JLabel suvMaxLabel = new JLabel("SuvMax");
		this.suvMax = new JTextField(5);
		this.suvMax.setEditable(false);
		formPanel.add(suvMaxLabel);
		formPanel.add(this.suvMax);

		JLabel suvMaxLocalizationLabel = new JLabel("SuvMax Localization");
		this.suvMaxLocalization = DESCART_Constants.getLocalizationComboBox();
		// Starting with no selection (index -1) makes the reviewer choose explicitly:
		// checkFormValid rejects -1 and getFormAsJson omits the key.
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

		JLabel spleenSizeLabel = new JLabel("Spleen Size (cm)");
		this.spleenSize = new SizeJTextField(5);
		// Spleen size is shown in centimetres and is not typed by the reviewer.
		this.spleenSize.setEditable(false);
		this.spleenSize.setUnit("cm");
		formPanel.add(spleenSizeLabel);
		formPanel.add(this.spleenSize);

		JLabel spleenUptakePatternLabel = new JLabel("Spleen Uptake Pattern");
		this.spleenUptakePattern = DESCART_Constants.getSpleenPatternComboBox();
		this.spleenUptakePattern.setSelectedIndex(-1);
		formPanel.add(spleenUptakePatternLabel);
		formPanel.add(this.spleenUptakePattern);

		JLabel spleenBackgroundLabel = new JLabel("Spleen Background");
		this.spleenBackground = new JTextField(20);
		this.spleenBackground.setEditable(false);
		formPanel.add(spleenBackgroundLabel);
		formPanel.add(this.spleenBackground);

		JLabel boneMarrowPatternLabel = new JLabel("Bone Marrow Pattern");
		this.boneMarrowPattern = DESCART_Constants.getBoneMarrowPatternComboBox();
		this.boneMarrowPattern.setSelectedIndex(-1);
		formPanel.add(boneMarrowPatternLabel);
		formPanel.add(this.boneMarrowPattern);

		JLabel boneMarrowBackgroundLabel = new JLabel("Bone Marrow Background");
		this.boneMarrowBackground = new JTextField(20);
		this.boneMarrowBackground.setEditable(false);
		formPanel.add(boneMarrowBackgroundLabel);
		formPanel.add(this.boneMarrowBackground);

		JLabel deauvilleLabel = new JLabel("Deauville");
		this.deauvilleScore = DESCART_Constants.getDeauvilleComboBox();
		this.deauvilleScore.setSelectedIndex(-1);
		formPanel.add(deauvilleLabel);
		formPanel.add(this.deauvilleScore);

		JLabel newLesionLabel = new JLabel("Number of new Lesions");
		this.newLesionsNumber = new JSpinner();
		// Starts at 0, minimum 0, maximum 50, step 1; an untouched spinner therefore still yields
		// 0 new lesions.
		SpinnerModel sm = new SpinnerNumberModel(0, 0, 50, 1);
		newLesionsNumber.setModel(sm);
		formPanel.add(newLesionLabel);
		formPanel.add(this.newLesionsNumber);

		JLabel luganoLabel = new JLabel("Lugano");
		this.luganoScore = DESCART_Constants.getLuganoComboBox();
		this.luganoScore.setSelectedIndex(-1);
		formPanel.add(luganoLabel);
		formPanel.add(this.luganoScore);

		JLabel certaintyScaleLabel = new JLabel("Certainty scale");
		this.certaintyScale = DESCART_Constants.getCertaintyScaleComboBox();
		this.certaintyScale.setSelectedIndex(-1);
		formPanel.add(certaintyScaleLabel);
		formPanel.add(this.certaintyScale);

		JLabel annArborStageLabel = new JLabel("Ann Arbor Stage");
		this.annArborStage = DESCART_Constants.getAnnArborStageComboBox();
		this.annArborStage.setSelectedIndex(-1);
		formPanel.add(annArborStageLabel);
		formPanel.add(this.annArborStage);

		JLabel commentReviewerLabel = new JLabel("Reviewer Comments");
		this.commentReviewer = new JTextField(20);
		formPanel.add(commentReviewerLabel);
		formPanel.add(this.commentReviewer);

		JLabel warningLabel = new JLabel("Warnings");
		// Starts as "None", the same text isFormValid restores when all checks pass.
		this.warning = new JLabel("None");
		formPanel.add(warningLabel);
		formPanel.add(this.warning);

		return formPanel;
	}

	@Override
	protected JTextField[] getArraySuvTextFields() {
		// Fields that show SUV values; all are read in getFormAsJson by splitting on "/", taking
		// three parts from the backgrounds and only the first from suvMax.
		JTextField[] array = { this.suvMax, this.liverBackground, this.mediastinalBackground,
				this.boneMarrowBackground, this.spleenBackground };
		return array;
	}

	@Override
	protected JTextField[] getArraySuvPeakTextFields() {
		// This form has no SUV peak fields.
		return new JTextField[] {};
	}

	@Override
	protected SizeJTextField[] getArraySizeTextFields() {
		// The spleen size is the single size field; its unit was set to "cm" when it was built.
		return new SizeJTextField[] { this.spleenSize };
	}

	@Override
	protected JTextField getTmtvTextField() {
		// TMTV 41 is the field returned as the TMTV field; TMTV SUV4 is kept apart and typed by
		// the reviewer.
		return this.tmtv41;
	}

	@Override
	protected String[] getFileKeys() {
		// One file key is declared for this form.
		return new String[] { "segmentationMaskCsv" };
	}

	@Override
	protected JsonObject getFormAsJson() {
		// A key is written only when its text field is non-empty or its combo has a selection, so
		// partly filled forms give partial JSON; Double.valueOf throws NumberFormatException on
		// text that is not a number.
		JsonObject json = new JsonObject();
		if (this.tmtv41.getText().length() > 0) {
			Double tmtv = Double.valueOf(this.tmtv41.getText());
			json.addProperty("tmtv", tmtv);
		}
		if (this.tmtvSuv4.getText().length() > 0) {
			Double tmtv = Double.valueOf(this.tmtvSuv4.getText());
			json.addProperty("tmtvSuv4", tmtv);
		}
		if (this.suvMax.getText().length() > 0) {
			// Example: "5.2/0/0" splits to ["5.2","0","0"] and only 5.2 is stored as
			// tumoralSuvMax.
			String[] tumorSuvMax = this.suvMax.getText().split("/");
			json.addProperty("tumoralSuvMax", Double.valueOf(tumorSuvMax[0]));
		}
		if (this.suvMaxLocalization.getSelectedIndex() != -1) {
			// The selected item's value is stored as an integer code, the same code fillForm
			// passes to getLocalizationItemByCode.
			json.addProperty("tumoralSuvMaxLocation",
					Integer.valueOf(((LocalizationItem) this.suvMaxLocalization.getSelectedItem()).getValue()));
		}
		if (this.liverBackground.getText().length() > 0) {
			// Example: "1.8/1.5/0.2" gives hepaticSuvMax 1.8, hepaticSuvMean 1.5, hepaticSuvSd
			// 0.2; text with fewer than three parts would raise an index error here.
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
		if (this.spleenSize.getText().length() > 0) {
			Double spleenSizeValue = Double.valueOf(this.spleenSize.getText());
			json.addProperty("spleenSize", spleenSizeValue);
		}
		if (this.spleenUptakePattern.getSelectedIndex() != -1) {
			json.addProperty("spleenUptakePattern", (String) this.spleenUptakePattern.getSelectedItem());
		}
		if (this.spleenBackground.getText().length() > 0) {
			String[] spleenSuvArray = this.spleenBackground.getText().split("/");
			json.addProperty("spleenSuvMax", Double.valueOf(spleenSuvArray[0]));
			json.addProperty("spleenSuvMean", Double.valueOf(spleenSuvArray[1]));
			json.addProperty("spleenSuvSd", Double.valueOf(spleenSuvArray[2]));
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
		if (this.deauvilleScore.getSelectedIndex() != -1) {
			// The combo holds Integers, so the cast keeps the value a JSON number rather than a
			// string.
			json.addProperty("deauville", (Integer) this.deauvilleScore.getSelectedItem());
		}
		// Written unconditionally because the spinner always holds a value, 0 when untouched.
		json.addProperty("newLesionsNumber", (Integer) this.newLesionsNumber.getValue());
		if (this.luganoScore.getSelectedIndex() != -1) {
			json.addProperty("lugano", (String) this.luganoScore.getSelectedItem());
		}
		if (this.certaintyScale.getSelectedIndex() != -1) {
			json.addProperty("certaintyScale", (String) this.certaintyScale.getSelectedItem());
		}
		if (this.annArborStage.getSelectedIndex() != -1) {
			json.addProperty("annArborStage", (Integer) this.annArborStage.getSelectedItem());
		}
		if (this.commentReviewer.getText().length() > 0) {
			json.addProperty("comments", this.commentReviewer.getText());
		}
		return json;
	}

	@Override
	protected Boolean isFormValid() {
		// Any exception is caught, not only validation ones, so a failure inside the checks also
		// ends up as the warning text and a false result.
		try {
			checkFormValid();
			this.warning.setText("None");
			return true;
		} catch (Exception e) {
			this.warning.setText(e.getMessage());
			return false;
		}
	}

	@Override
	protected void checkFormValid() throws ValidationFormException {
		/*
		 * Checking for empty fields
		 */
		if (this.tmtv41.getText().length() == 0) {
			throw new MissingDataException("Missing TMTV");
		}
		if (this.tmtvSuv4.getText().length() == 0) {
			throw new MissingDataException("Missing TMTV SUV4");
		}
		// The numeric check comes after the emptiness check, so an empty field reports as missing
		// rather than as a bad number.
		DESCART_Constants.checkNumber(this.tmtvSuv4.getText(), "TMTV SUV4");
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
		if (this.spleenSize.getText().length() == 0) {
			throw new MissingDataException("Missing Spleen Size");
		}
		if (this.spleenUptakePattern.getSelectedIndex() == -1) {
			throw new MissingDataException("Missing Spleen Uptake Pattern");
		}
		if (this.spleenBackground.getText().length() == 0) {
			throw new MissingDataException("Missing Spleen Background");
		}
		if (this.boneMarrowPattern.getSelectedIndex() == -1) {
			throw new MissingDataException("Missing Bone Marrow Pattern");
		}
		if (this.boneMarrowBackground.getText().length() == 0) {
			throw new MissingDataException("Missing Bone Marrow Background");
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
		if (this.certaintyScale.getSelectedIndex() == -1) {
			throw new MissingDataException("Missing Certainty Scale");
		}
		if (this.annArborStage.getSelectedIndex() == -1) {
			throw new MissingDataException("Missing Ann Arbor Stage");
		}
		/*
		 * Checking for incompatible values
		 */
		DESCART_Constants.checkLuganoDeauvilleNewLesionCompatibility((String) this.luganoScore.getSelectedItem(),
				(Integer) this.deauvilleScore.getSelectedItem(), ((Integer) this.newLesionsNumber.getValue()).intValue() > 0);
		// Both compatibility checks run only after every presence check has passed, so the casts
		// and the split have a selection and text to work on. The Lugano check gets true for any
		// lesion count above zero (2 gives true, 0 gives false). This one compares the SUV max
		// before the first "/" with the chosen localization code.
		DESCART_Constants.checkTumoralSuvLocalizationCompatibility(
				Double.valueOf(this.suvMax.getText().split("/")[0]),
				((LocalizationItem) this.suvMaxLocalization.getSelectedItem()).getValue());

	}

	@Override
	public void fillForm(JsonObject data) {
		if (data.has("tmtv")) {
			this.tmtv41.setText(data.get("tmtv").getAsString());
		}
		if (data.has("tmtvSuv4")) {
			this.tmtvSuv4.setText(data.get("tmtvSuv4").getAsString());
		}
		if (data.has("tumoralSuvMax")) {
			// Only the max is stored; mean and sd are filled with 0 to keep the max/mean/sd layout
			this.suvMax.setText(data.get("tumoralSuvMax").getAsString() + "/" + "0" + "/" + "0");
		}
		if (data.has("tumoralSuvMaxLocation")) {
			int selectedSuvMaxLocalization = data.get("tumoralSuvMaxLocation").getAsInt();
			// The item is looked up by its stored integer code; on a non-editable combo, an object
			// not found in the list leaves the selection unchanged.
			this.suvMaxLocalization
					.setSelectedItem(DESCART_Constants.getLocalizationItemByCode(selectedSuvMaxLocalization));
		}
		try {
			// The three values are filled together or not at all: if any key is missing, data.get
			// returns null, the call on it throws, the catch swallows it and the field keeps its
			// old text.
			String liverSuvMax = data.get("hepaticSuvMax").getAsString();
			String liverSuvMean = data.get("hepaticSuvMean").getAsString();
			String liverSuvSd = data.get("hepaticSuvSd").getAsString();
			this.liverBackground.setText(liverSuvMax + "/" + liverSuvMean + "/" + liverSuvSd);
		} catch (Exception e) {
		}
		try {
			String mediastinalSuvMax = data.get("mediastinalSuvMax").getAsString();
			String mediastinalSuvMean = data.get("mediastinalSuvMean").getAsString();
			String mediastinalSuvSd = data.get("mediastinalSuvSd").getAsString();
			this.mediastinalBackground.setText(mediastinalSuvMax + "/" + mediastinalSuvMean + "/" + mediastinalSuvSd);
		} catch (Exception e) {
		}
		if (data.has("spleenSize")) {
			this.spleenSize.setText(data.get("spleenSize").getAsString());
		}
		if (data.has("spleenUptakePattern")) {
			// Selection matches on the string; a value not in the combo's list leaves the current
			// selection as it was.
			this.spleenUptakePattern.setSelectedItem(data.get("spleenUptakePattern").getAsString());
		}
		try {
			String spleenSuvMax = data.get("spleenSuvMax").getAsString();
			String spleenSuvMean = data.get("spleenSuvMean").getAsString();
			String spleenSuvSd = data.get("spleenSuvSd").getAsString();
			this.spleenBackground.setText(spleenSuvMax + "/" + spleenSuvMean + "/" + spleenSuvSd);
		} catch (Exception e) {
		}
		if (data.has("boneMarrowPattern")) {
			this.boneMarrowPattern.setSelectedItem(data.get("boneMarrowPattern").getAsString());
		}
		try {
			String boneMarrowSuvMax = data.get("boneMarrowSuvMax").getAsString();
			String boneMarrowSuvMean = data.get("boneMarrowSuvMean").getAsString();
			String boneMarrowSuvSd = data.get("boneMarrowSuvSd").getAsString();
			this.boneMarrowBackground.setText(boneMarrowSuvMax + "/" + boneMarrowSuvMean + "/" + boneMarrowSuvSd);
		} catch (Exception e) {
		}
		if (data.has("lugano")) {
			this.luganoScore.setSelectedItem(data.get("lugano").getAsString());
		}
		if (data.has("deauville")) {
			// getAsInt autoboxes to an Integer, which matches the Integer items of the combo by
			// equals.
			this.deauvilleScore.setSelectedItem(data.get("deauville").getAsInt());
		}
		if (data.has("newLesionsNumber")) {
			int newLesionInt = data.get("newLesionsNumber").getAsInt();
			// The stored count is set back as an Integer, the type getFormAsJson casts the spinner
			// value to.
			this.newLesionsNumber.setValue(newLesionInt);
		}
		if (data.has("certaintyScale")) {
			this.certaintyScale.setSelectedItem(data.get("certaintyScale").getAsString());
		}
		if (data.has("annArborStage")) {
			this.annArborStage.setSelectedItem(data.get("annArborStage").getAsInt());
		}
		// A JSON null for "comments" would make getAsString throw, so it is skipped here and the
		// field keeps its text.
		if (data.has("comments") && !data.get("comments").isJsonNull()) {
			String comments = data.get("comments").getAsString();
			if (comments != null) {
				this.commentReviewer.setText(comments);
			}
		}
	}
}
