/*
 * Builds a Swing panel that collects one visit's readings: TMTV values, SUV statistics for the
 * tumour and reference organs, spleen size, pattern and score choices, a new-lesion count and
 * reviewer comments. getSpecificForm must run first, since it creates every component the other
 * methods read. Most numeric fields are read-only and hold either one number or a slash-separated
 * max/mean/sd triple. getFormAsJson parses them into flat JSON keys, and fillForm writes the same
 * keys back, so the two must stay in step. checkFormValid throws on the first missing or
 * inconsistent value, and isFormValid turns that into a true/false result plus a message in the
 * warning label.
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

public class DESCART_POST_CAR_T extends AbstractSpecificForm {
	/**
	 * Holds the value stored under the JSON key "tmtv". It is not user-editable and is also
	 * returned by getTmtvTextField.
	 */
	protected JTextField tmtv41;
	protected JTextField tmtvSuv4;
	protected JTextField suvMax;
	protected JTextField liverBackground;
	protected JTextField mediastinalBackground;
	protected JTextField spleenBackground;
	protected JTextField boneMarrowBackground;
	/**
	 * Free-text reviewer note and the only optional input, since checkFormValid never requires it.
	 * It is saved under "comments" only when non-empty.
	 */
	protected JTextField commentReviewer;
	/**
	 * Spleen size in centimetres, read-only and parsed as a single number, so unlike the
	 * background fields it holds no slash-separated parts.
	 */
	protected SizeJTextField spleenSize;
	protected JComboBox<LocalizationItem> suvMaxLocalization;
	protected JComboBox<String> boneMarrowPattern;
	protected JComboBox<String> spleenUptakePattern;
	protected JComboBox<String> luganoScore;
	protected JComboBox<String> certaintyScale;
	protected JComboBox<Integer> deauvilleScore;
	/**
	 * Count of new lesions. Its model keeps it between 0 and 50, and checkFormValid uses only
	 * whether it is above zero.
	 */
	protected JSpinner newLesionsNumber;
	/**
	 * Shows "None" or the message from the last failed check, and is set by isFormValid.
	 */
	protected JLabel warning;

	// --[ Form ] -------------------------------------------------------------------------------------------

	@Override
	protected JPanel getSpecificForm() {
		// Zero rows lets GridLayout grow as needed with two columns, so each label must be added
		// directly before its control, or every later pair shifts across rows.
		JPanel formPanel = new JPanel(new GridLayout(0, 2));

		// Init TMTV with a description label
		JLabel tmtvLabel = new JLabel("TMTV 41");
		tmtv41 = new JTextField(5);
		tmtv41.setEditable(false);
		formPanel.add(tmtvLabel);
		formPanel.add(tmtv41);

		// Add another field for TMTV SUV4, typed by the user as no viewer value fills it
		JLabel tmtvSuv4Label = new JLabel("TMTV SUV4");
		tmtvSuv4 = new JTextField(5);
		tmtvSuv4.setEditable(true);
		formPanel.add(tmtvSuv4Label);
		formPanel.add(tmtvSuv4);

		JLabel suvMaxLabel = new JLabel("SuvMax");
		suvMax = new JTextField(5);
		suvMax.setEditable(false);
		formPanel.add(suvMaxLabel);
		formPanel.add(suvMax);

		JLabel suvMaxLocalizationLabel = new JLabel("SuvMax Localization");
		// Combo boxes come pre-filled from DESCART_Constants. Clearing the selection to -1 makes
		// "not chosen" detectable, which checkFormValid rejects and getFormAsJson omits.
		suvMaxLocalization = DESCART_Constants.getLocalizationComboBox();
		suvMaxLocalization.setSelectedIndex(-1);
		formPanel.add(suvMaxLocalizationLabel);
		formPanel.add(suvMaxLocalization);

		JLabel liverBackgroundLabel = new JLabel("Liver Background");
		// Background fields hold three slash-separated numbers in max/mean/sd order, which
		// getFormAsJson splits. The 20-column width hint leaves room for all three.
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
		spleenSize.setEditable(false);
		spleenSize.setUnit(("cm"));
		formPanel.add(spleenSizeLabel);
		formPanel.add(spleenSize);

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

		JLabel deauvilleLabel = new JLabel("Deauville");
		deauvilleScore = DESCART_Constants.getDeauvilleComboBox();
		deauvilleScore.setSelectedIndex(-1);
		formPanel.add(deauvilleLabel);
		formPanel.add(deauvilleScore);

		JLabel newLesionLabel = new JLabel("Number of new Lesions");
		newLesionsNumber = new JSpinner();
		// Starting at 0 means the spinner always has a value, so newLesionsNumber is written to
		// JSON even if the user never touched it.
		SpinnerModel sm = new SpinnerNumberModel(0, // initial value
				0, // min
				50, // max
				1); // step
		newLesionsNumber.setModel(sm);
		formPanel.add(newLesionLabel);
		formPanel.add(newLesionsNumber);

		JLabel luganoLabel = new JLabel("Lugano");
		luganoScore = DESCART_Constants.getLuganoComboBox();
		luganoScore.setSelectedIndex(-1);
		formPanel.add(luganoLabel);
		formPanel.add(luganoScore);

		JLabel certaintyScaleLabel = new JLabel("Certainty scale");
		certaintyScale = DESCART_Constants.getCertaintyScaleComboBox();
		certaintyScale.setSelectedIndex(-1);
		formPanel.add(certaintyScaleLabel);
		formPanel.add(certaintyScale);

		JLabel commentReviewerLabel = new JLabel("Reviewer Comments");
		commentReviewer = new JTextField(20);
		formPanel.add(commentReviewerLabel);
		formPanel.add(commentReviewer);

		// Warning label showing validation messages
		JLabel warningLabel = new JLabel("Warnings");
		warning = new JLabel("None");
		formPanel.add(warningLabel);
		formPanel.add(warning);

		return formPanel;
	}

	// --[ JSON ] -------------------------------------------------------------------------------------------

	@Override
	protected JTextField[] getArraySuvTextFields() {
		// Lists the five fields whose text holds SUV values. This form has no SUV-peak fields,
		// hence the empty array below.
		return new JTextField[]{suvMax, liverBackground, mediastinalBackground, boneMarrowBackground, spleenBackground};
	}

	@Override
	protected JTextField[] getArraySuvPeakTextFields() {
		return new JTextField[0];
	}

	@Override
	protected SizeJTextField[] getArraySizeTextFields() {
		return new SizeJTextField[]{spleenSize};
	}

	@Override
	protected JTextField getTmtvTextField() {
		return tmtv41;
	}

	@Override
	protected String[] getFileKeys() {
		return new String[]{"segmentationMaskCsv"};
	}

	@Override
	protected JsonObject getFormAsJson() {
		// Each key is added only when its field has text or its combo box has a selection, so an
		// incomplete form yields a partial object rather than failing on blanks.
		JsonObject json = new JsonObject();

		if (tmtv41.getText().length() > 0) {
			Double tmtv = Double.valueOf(tmtv41.getText());
			json.addProperty("tmtv", tmtv);
		}

		// Unlike the read-only values, this text is typed by the user, and Double.valueOf throws
		// NumberFormatException if it is not a number.
		if (tmtvSuv4.getText().length() > 0) {
			Double tmtv = Double.valueOf(tmtvSuv4.getText());
			json.addProperty("tmtvSuv4", tmtv);
		}

		if (suvMax.getText().length() > 0) {
			// Only the first slash-separated part is kept. fillForm writes this value as
			// "value/0/0", so for example "5.1/0/0" splits to ["5.1","0","0"] and 5.1 is stored.
			String[] tumorSuvMax = suvMax.getText().split("/");
			json.addProperty("tumoralSuvMax", Double.valueOf(tumorSuvMax[0]));
		}

		if (suvMaxLocalization.getSelectedIndex() != -1) {
			// The stored location is the selected item's integer code, not its display text.
			// fillForm maps it back through getLocalizationItemByCode.
			json.addProperty("tumoralSuvMaxLocation", Integer.valueOf(((LocalizationItem) suvMaxLocalization.getSelectedItem()).getValue()));
		}

		if (liverBackground.getText().length() > 0) {
			// Expects exactly max/mean/sd order: "3.2/2.1/0.4" gives hepaticSuvMax 3.2,
			// hepaticSuvMean 2.1 and hepaticSuvSd 0.4. Text with fewer than three parts makes the
			// index lookup throw.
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

		if (deauvilleScore.getSelectedIndex() != -1) {
			json.addProperty("deauville", (Integer) deauvilleScore.getSelectedItem());
		}

		json.addProperty("newLesionsNumber", (Integer) newLesionsNumber.getValue());

		if (luganoScore.getSelectedIndex() != -1) {
			json.addProperty("lugano", (String) luganoScore.getSelectedItem());
		}

		if (certaintyScale.getSelectedIndex() != -1) {
			json.addProperty("certaintyScale", (String) certaintyScale.getSelectedItem());
		}

		if (commentReviewer.getText().length() > 0) {
			json.addProperty("comments", commentReviewer.getText());
		}
		return json;
	}

	// -- [ Form Validation ] ---------------------------------------------------------------------------------

	@Override
	protected Boolean isFormValid() {
		// Any exception is caught, not only validation ones, so a parse error raised inside the
		// checks also marks the form invalid and its message lands in the warning label.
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
		// Checks run in display order and stop at the first failure, so the warning names one
		// problem at a time, and each later check may assume the earlier ones passed.
		if (tmtv41.getText().length() == 0) {
			throw new MissingDataException("Missing TMTV");
		}
		if (tmtvSuv4.getText().length() == 0) {
			throw new MissingDataException("Missing TMTV SUV4");
		}
		// Only the user-typed TMTV SUV4 gets a number check; the other text fields are only
		// checked for presence.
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
		if (deauvilleScore.getSelectedIndex() == -1) {
			throw new MissingDataException("Missing Deauville");
		}
		if (luganoScore.getSelectedIndex() == -1) {
			throw new MissingDataException("Missing Lugano");
		}
		if (newLesionsNumber.getValue() == null) {
			throw new MissingDataException("Missing New Lesion Number");
		}
		if (certaintyScale.getSelectedIndex() == -1) {
			throw new MissingDataException("Missing Certainty Scale");
		}

		{
			// The cross-field checks run last, after every required choice is confirmed present,
			// so the Lugano and Deauville selections passed here are never unset. The lesion count
			// is reduced to whether any new lesion exists.
			DESCART_Constants.checkLuganoDeauvilleNewLesionCompatibility((String) luganoScore.getSelectedItem(), (Integer) deauvilleScore.getSelectedItem(),
					(Integer) newLesionsNumber.getValue() > 0);
		}

		// Takes the tumoral SuvMax from the first slash-separated part, as getFormAsJson does, and
		// checks it against the chosen localization code.
		DESCART_Constants.checkTumoralSuvLocalizationCompatibility(Double.valueOf(suvMax.getText().split("/")[0]),
				((LocalizationItem) suvMaxLocalization.getSelectedItem()).getValue());
	}

	// -- [ Form Autofill ] ---------------------------------------------------------------------------------

	@Override
	public void fillForm(JsonObject data) {
		// Each key is optional. Absent keys leave their control unchanged, so filling a form that
		// already holds values overwrites only what the data supplies.
		if (data.has("tmtv")) {
			tmtv41.setText(data.get("tmtv").getAsString());
		}
		if (data.has("tmtvSuv4")) {
			tmtvSuv4.setText(data.get("tmtvSuv4").getAsString());
		}
		if (data.has("tumoralSuvMax")) {
			// Appends "/0/0" so the value matches the three-part layout of the other SUV fields.
			// getFormAsJson and checkFormValid read only the first part back.
			suvMax.setText(new StringBuilder(data.get("tumoralSuvMax").getAsString()).append("/0/0").toString());
		}
		if (data.has("tumoralSuvMaxLocation")) {
			int selectedSuvMaxLocalization = data.get("tumoralSuvMaxLocation").getAsInt();
			suvMaxLocalization.setSelectedItem(DESCART_Constants.getLocalizationItemByCode(selectedSuvMaxLocalization));
		}
		// If any of the three keys is missing, data.get returns null and getAsString throws. The
		// empty catch then leaves the field unchanged, so a background is filled only when max,
		// mean and sd are all present.
		try {
			String liverSuvMax = data.get("hepaticSuvMax").getAsString();
			String liverSuvMean = data.get("hepaticSuvMean").getAsString();
			String liverSuvSd = data.get("hepaticSuvSd").getAsString();
			liverBackground.setText(new StringBuilder(liverSuvMax).append("/").append(liverSuvMean).append("/").append(liverSuvSd).toString());
		} catch (Exception e) {
		}
		try {
			String mediastinalSuvMax = data.get("mediastinalSuvMax").getAsString();
			String mediastinalSuvMean = data.get("mediastinalSuvMean").getAsString();
			String mediastinalSuvSd = data.get("mediastinalSuvSd").getAsString();
			mediastinalBackground.setText(new StringBuilder(mediastinalSuvMax).append("/").append(mediastinalSuvMean).append("/").append(mediastinalSuvSd).toString());
		} catch (Exception e) {
		}
		if (data.has("spleenSize")) {
			spleenSize.setText(data.get("spleenSize").getAsString());
		}
		if (data.has("spleenUptakePattern")) {
			// If the combo box is not editable, setSelectedItem ignores a value that is not in its
			// list, so an unrecognized pattern leaves the current selection as it was.
			spleenUptakePattern.setSelectedItem(data.get("spleenUptakePattern").getAsString());
		}
		try {
			String spleenSuvMax = data.get("spleenSuvMax").getAsString();
			String spleenSuvMean = data.get("spleenSuvMean").getAsString();
			String spleenSuvSd = data.get("spleenSuvSd").getAsString();
			spleenBackground.setText(new StringBuilder(spleenSuvMax).append("/").append(spleenSuvMean).append("/").append(spleenSuvSd).toString());
		} catch (Exception e) {
		}
		if (data.has("boneMarrowPattern")) {
			boneMarrowPattern.setSelectedItem(data.get("boneMarrowPattern").getAsString());
		}
		try {
			String boneMarrowSuvMax = data.get("boneMarrowSuvMax").getAsString();
			String boneMarrowSuvMean = data.get("boneMarrowSuvMean").getAsString();
			String boneMarrowSuvSd = data.get("boneMarrowSuvSd").getAsString();
			boneMarrowBackground.setText(new StringBuilder(boneMarrowSuvMax).append("/").append(boneMarrowSuvMean).append("/").append(boneMarrowSuvSd).toString());
		} catch (Exception e) {
		}
		if (data.has("lugano")) {
			luganoScore.setSelectedItem(data.get("lugano").getAsString());
		}
		if (data.has("deauville")) {
			deauvilleScore.setSelectedItem(data.get("deauville").getAsInt());
		}
		if (data.has("newLesionsNumber")) {
			int newLesionInt = data.get("newLesionsNumber").getAsInt();
			newLesionsNumber.setValue(newLesionInt);
		}
		if (data.has("certaintyScale")) {
			certaintyScale.setSelectedItem(data.get("certaintyScale").getAsString());
		}
		// The isJsonNull test is needed because getAsString on a JSON null throws, so a stored
		// null comment would otherwise escape fillForm as an exception.
		if (data.has("comments") && !data.get("comments").isJsonNull()) {
			String comments = data.get("comments").getAsString();
			if (comments != null) commentReviewer.setText(comments);
		}
	}
}
