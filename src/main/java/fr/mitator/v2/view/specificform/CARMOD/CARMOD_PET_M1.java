/*
 * Builds a Swing form for one PET reading as a two-column grid of label and field pairs, writes
 * the filled values to a JSON object, checks that every answer is present and coherent, and
 * refills the widgets from such a JSON object. getSpecificForm creates every widget, so it must
 * run before any other method here reads or writes them. The read-only SUV text fields hold
 * slash-separated "max/mean/sd" text, which getFormAsJson splits into separate numeric keys and
 * fillForm joins back together. isFormValid wraps checkFormValid and reports the first problem in
 * the warning label.
 */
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
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerModel;
import javax.swing.SpinnerNumberModel;

/**
 * Form variant with one TMTV field, five SUV text fields, and no SUVpeak or size fields.
 */
public class CARMOD_PET_M1 extends AbstractSpecificForm{

	/**
	 * Every text field except commentReviewer is read-only. SUV text is expected as "max/mean/sd";
	 * tmtv41 holds a single number.
	 */
	protected JTextField tmtv41, suvMax, liverBackground, mediastinalBackground, spleenBackground, boneMarrowBackground, commentReviewer;
	protected JComboBox<LocalizationItem> suvMaxLocalization;
	protected JComboBox<String> boneMarrowPattern, spleenUptakePattern, luganoScore;
	protected JComboBox<Boolean> splenomegaly;
	protected JComboBox<Integer> deauvilleScore;
	protected JSpinner newLesionsNumber;
	/**
	 * warning shows "None" or the message of the last failed validation.
	 */
	protected JLabel info, warning;
	
	
	@Override
	protected JPanel getSpecificForm() {
		// Zero rows with two columns lets the grid grow one row per label and field pair, so the
		// order of the add calls sets the visual order.
		JPanel formPanel = new JPanel(new GridLayout(0, 2));
		
		JLabel tmtvLabel = new JLabel("TMTV 41");
		tmtv41 = new JTextField(5);
		// Not editable by the user; the value comes from fillForm or from code that receives the
		// field through getTmtvTextField.
		tmtv41.setEditable(false);
		formPanel.add(tmtvLabel);
		formPanel.add(tmtv41);
		
		JLabel suvMaxLabel = new JLabel("SuvMax");
		suvMax = new JTextField(5);
		suvMax.setEditable(false);
		formPanel.add(suvMaxLabel);
		formPanel.add(suvMax);
		
		JLabel suvMaxLocalizationLabel = new JLabel("SuvMax Localization");
		suvMaxLocalization = CARMOD_Constants.getLocalizationComboBox();
		// No selection (index -1) is how getFormAsJson and checkFormValid recognise an unanswered
		// choice, so every combo box starts this way.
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
		
		JLabel spleenUptakePatternLabel = new JLabel("Spleen Uptake Pattern");
		spleenUptakePattern = CARMOD_Constants.getSpleenPatternComboBox();
		spleenUptakePattern.setSelectedIndex(-1);
		formPanel.add(spleenUptakePatternLabel);
		formPanel.add(spleenUptakePattern);
		
		JLabel spleenBackgroundLabel = new JLabel("Spleen Background");
		spleenBackground = new JTextField(20);
		spleenBackground.setEditable(false);
		formPanel.add(spleenBackgroundLabel);
		formPanel.add(spleenBackground);
		
		JLabel splenomegalyLabel = new JLabel("Splenomegaly");
		splenomegaly = CARMOD_Constants.getBooleanComboBox();
		splenomegaly.setSelectedIndex(-1);
		formPanel.add(splenomegalyLabel);
		formPanel.add(splenomegaly);
		
		JLabel boneMarrowPatternLabel = new JLabel("Bone Marrow Pattern");
		boneMarrowPattern = CARMOD_Constants.getBoneMarrowPatternComboBox();
		boneMarrowPattern.setSelectedIndex(-1);
		formPanel.add(boneMarrowPatternLabel);
		formPanel.add(boneMarrowPattern);
		
		JLabel boneMarrowBackgroundLabel = new JLabel("Bone Marrow Background");
		boneMarrowBackground = new JTextField(20);
		boneMarrowBackground.setEditable(false);
		formPanel.add(boneMarrowBackgroundLabel);
		formPanel.add(boneMarrowBackground);
		
		JLabel deauvilleLabel = new JLabel("Deauville");
		deauvilleScore = CARMOD_Constants.getDeauvilleComboBox();
		deauvilleScore.setSelectedIndex(-1);
		formPanel.add(deauvilleLabel);
		formPanel.add(deauvilleScore);
		
		JLabel newLesionLabel = new JLabel("Number of new Lesions");
		newLesionsNumber = new JSpinner();
		// The spinner starts at 0 and only takes whole numbers from 0 to 50 in steps of 1, so
		// getValue returns an Integer.
		SpinnerModel sm = new SpinnerNumberModel(0, 0, 50, 1);
		newLesionsNumber.setModel(sm);
		formPanel.add(newLesionLabel);
		formPanel.add(newLesionsNumber);
		
		JLabel luganoLabel = new JLabel("Lugano");
		luganoScore = CARMOD_Constants.getLuganoComboBox();
		luganoScore.setSelectedIndex(-1);
		formPanel.add(luganoLabel);
		formPanel.add(luganoScore);
		
		JLabel commentReviewerLabel = new JLabel("Reviewer Comments");
		// This is the only free-text field the reviewer can type into.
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
		// These five fields take SUV values. Each is later split on "/", so their text must keep
		// the "max/mean/sd" shape.
		return new JTextField[] { suvMax, liverBackground, mediastinalBackground, spleenBackground, boneMarrowBackground };
	}


	@Override
	protected JTextField getTmtvTextField() {
		return tmtv41;
	}


	@Override
	protected JTextField[] getArraySuvPeakTextFields() {
		// This form has no SUVpeak fields, so an empty array is returned instead of null.
		return new JTextField[] {};
	}


	@Override
	protected SizeJTextField[] getArraySizeTextFields() {
		return new SizeJTextField[] {};
	}


	@Override
	protected String[] getFileKeys() {
		// The form declares a single file key, for the segmentation mask CSV.
		return new String[] { "segmentationMaskCsv" };
	}


	@Override
	protected JsonObject getFormAsJson() {
		JsonObject json = new JsonObject();
		// Empty fields are left out of the JSON. Non-numeric text makes Double.valueOf throw
		// NumberFormatException.
		if(tmtv41.getText().length() > 0) {
			Double tmtv = Double.valueOf(tmtv41.getText());
			json.addProperty("tmtv", tmtv);
		}
		if(suvMax.getText().length() > 0) {
			// Only the first segment is kept, so "12.3/0/0" is stored as 12.3. This matches the
			// "/0/0" suffix that fillForm appends.
			String[] tumorSuvMax = suvMax.getText().split("/");
			json.addProperty("tumoralSuvMax", Double.valueOf(tumorSuvMax[0]));
		}
		if(suvMaxLocalization.getSelectedIndex() != -1) {
			json.addProperty("tumoralSuvMaxLocation", Integer.valueOf(((LocalizationItem) suvMaxLocalization.getSelectedItem()).getValue()));
		}
		if(liverBackground.getText().length() > 0) {
			// Three segments are needed. "2.1/1.8/0.3" gives max 2.1, mean 1.8 and sd 0.3. With
			// fewer segments the array read throws ArrayIndexOutOfBoundsException.
			String[] liverSuvArray = liverBackground.getText().split("/");
			json.addProperty("hepaticSuvMax", Double.valueOf(liverSuvArray[0]));
			json.addProperty("hepaticSuvMean", Double.valueOf(liverSuvArray[1]));
			json.addProperty("hepaticSuvSd", Double.valueOf(liverSuvArray[2]));
			
		}
		if(mediastinalBackground.getText().length() > 0) {
			String[] mediastinalSuvArray = mediastinalBackground.getText().split("/");
			json.addProperty("mediastinalSuvMax", Double.valueOf(mediastinalSuvArray[0]));
			json.addProperty("mediastinalSuvMean", Double.valueOf(mediastinalSuvArray[1]));
			json.addProperty("mediastinalSuvSd", Double.valueOf(mediastinalSuvArray[2]));
		}
		if(spleenUptakePattern.getSelectedIndex() != -1) {
			json.addProperty("spleenUptakePattern", (String) spleenUptakePattern.getSelectedItem());
		}
		if(spleenBackground.getText().length() > 0) {
			String[] spleenSuvArray = spleenBackground.getText().split("/");
			json.addProperty("spleenSuvMax", Double.valueOf(spleenSuvArray[0]));
			json.addProperty("spleenSuvMean", Double.valueOf(spleenSuvArray[1]));
			json.addProperty("spleenSuvSd", Double.valueOf(spleenSuvArray[2]));
		}
		if(splenomegaly.getSelectedIndex() != -1) {
			json.addProperty("splenomegaly", Boolean.valueOf((Boolean) splenomegaly.getSelectedItem()));
		}
		if(boneMarrowPattern.getSelectedIndex() != -1) {
			json.addProperty("boneMarrowPattern", (String) boneMarrowPattern.getSelectedItem());
		}
		if(boneMarrowBackground.getText().length() > 0) {
			String[] boneMarrowSuvArray = boneMarrowBackground.getText().split("/");
			json.addProperty("boneMarrowSuvMax", Double.valueOf(boneMarrowSuvArray[0]));
			json.addProperty("boneMarrowSuvMean", Double.valueOf(boneMarrowSuvArray[1]));
			json.addProperty("boneMarrowSuvSd", Double.valueOf(boneMarrowSuvArray[2]));
		}
		if(deauvilleScore.getSelectedIndex() != -1) {
			json.addProperty("deauville", (Integer) deauvilleScore.getSelectedItem());
		}
		// Always written, even when the count is 0, because the spinner never lacks a value.
		json.addProperty("newLesionsNumber", (Integer) newLesionsNumber.getValue());
		if(luganoScore.getSelectedIndex() != -1) {
			json.addProperty("lugano", (String) luganoScore.getSelectedItem());
		}
		
		// An empty comment is left out rather than stored as an empty string.
		if(commentReviewer.getText().length() > 0) {
			json.addProperty("comments", commentReviewer.getText());
		}
		
		return json;
	}

	
	@Override
	protected Boolean isFormValid() {
		// Any exception is caught, including a NumberFormatException from parsing the SuvMax text
		// in checkFormValid. Its message goes into the warning label and false is returned. A
		// successful check resets the label to "None".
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
		// The checks run in display order and the first gap throws, so the reviewer sees only one
		// missing item at a time.
		if(tmtv41.getText().length() == 0) {
			throw new MissingDataException("Missing TMTV");
		}
		if(suvMax.getText().length() == 0) {
			throw new MissingDataException("Missing SuvMax");
		}
		if(suvMaxLocalization.getSelectedIndex() == -1) {
			throw new MissingDataException("Missing SuvMax Localization");
		}
		if(liverBackground.getText().length() == 0) {
			throw new MissingDataException("Missing Liver Background");
		}
		if(mediastinalBackground.getText().length() == 0) {
			throw new MissingDataException("Missing Mediastinal Background");
		}
		if(spleenUptakePattern.getSelectedIndex() == -1) {
			throw new MissingDataException("Missing Spleen Uptake Pattern");
		}
		if(spleenBackground.getText().length() == 0) {
			throw new MissingDataException("Missing Spleen Background");
		}
		if(splenomegaly.getSelectedIndex() == -1) {
			throw new MissingDataException("Missing Splenomegaly Status");
		}
		if(boneMarrowPattern.getSelectedIndex() == -1) {
			throw new MissingDataException("Missing Bone Marrow Pattern");
		}
		if(boneMarrowBackground.getText().length() == 0) {
			throw new MissingDataException("Missing Bone Marrow Background");
		}
		if(deauvilleScore.getSelectedIndex() == -1) {
			throw new MissingDataException("Missing Deauville");
		}
		if(luganoScore.getSelectedIndex() == -1) {
			throw new MissingDataException("Missing Lugano");
		}
		if(newLesionsNumber.getValue() == null) {
			throw new MissingDataException("Missing New Lesion Number");
		}
		
		// Runs only once every answer is present. The cross-field rules are left to
		// CARMOD_Constants, and the lesion count is reduced to "at least one new lesion".
		CARMOD_Constants.checkLuganoDeauvilleNewLesionCompatibility((String) luganoScore.getSelectedItem(), (Integer) deauvilleScore.getSelectedItem(), (((int) newLesionsNumber.getValue()) > 0) );
		// Re-parses the first segment of the SuvMax text, so non-numeric text fails here during
		// validation.
		CARMOD_Constants.checkTumoralSuvLocalizationCompatibility(Double.valueOf(suvMax.getText().split("/")[0]), ((LocalizationItem) suvMaxLocalization.getSelectedItem()).getValue());
	}
	

	@Override
	public void fillForm(JsonObject data) {
		// Only keys present in data are applied. Widgets for absent keys keep their current
		// content and are not cleared.
		if(data.has("tmtv")) {
			tmtv41.setText(data.get("tmtv").getAsString());
		}
		if(data.has("tumoralSuvMax")) {
			// The "/0/0" suffix gives the field the same three-segment shape as the other SUV
			// fields. getFormAsJson reads back only the first segment.
			suvMax.setText(data.get("tumoralSuvMax").getAsString() + "/0/0");
		}
		if(data.has("tumoralSuvMaxLocation")) { // tumoral suv Localisation
			int selectedSuvMaxLocalization = data.get("tumoralSuvMaxLocation").getAsInt();
			// The stored integer code is mapped back to a LocalizationItem so that it matches an
			// entry in the combo box.
			suvMaxLocalization.setSelectedItem(CARMOD_Constants.getLocalizationItemByCode(selectedSuvMaxLocalization));
		}
		// If any of the three keys is missing, data.get returns null and getAsString throws. The
		// exception is caught, so a background is filled only when all three parts exist.
		try {
			String liverSuvMax = data.get("hepaticSuvMax").getAsString();
			String liverSuvMean = data.get("hepaticSuvMean").getAsString();
			String liverSuvSd = data.get("hepaticSuvSd").getAsString();
			liverBackground.setText(liverSuvMax + "/" + liverSuvMean + "/" + liverSuvSd);
		} catch(Exception e) {
			// Case liver background not complete
		}
		try {
			String mediastinalSuvMax = data.get("mediastinalSuvMax").getAsString();
			String mediastinalSuvMean = data.get("mediastinalSuvMean").getAsString();
			String mediastinalSuvSd = data.get("mediastinalSuvSd").getAsString();
			mediastinalBackground.setText(mediastinalSuvMax + "/" + mediastinalSuvMean + "/" + mediastinalSuvSd);
		} catch(Exception e) {
			// Case mediastinal background not complete
		}
		if(data.has("spleenUptakePattern")) {
			// Selection matches by equality with the String entries of the combo box.
			spleenUptakePattern.setSelectedItem(data.get("spleenUptakePattern").getAsString());;
		}
		try {
			String spleenSuvMax = data.get("spleenSuvMax").getAsString();
			String spleenSuvMean = data.get("spleenSuvMean").getAsString();
			String spleenSuvSd = data.get("spleenSuvSd").getAsString();
			spleenBackground.setText(spleenSuvMax + "/" + spleenSuvMean + "/" + spleenSuvSd);
		} catch(Exception e) {
			// Case spleen background not complete
		}
		
		if(data.has("splenomegaly")) {
			// The JSON boolean is boxed to Boolean so that it equals an entry of the Boolean combo
			// box.
			splenomegaly.setSelectedItem(data.get("splenomegaly").getAsBoolean());
		}
		if(data.has("boneMarrowPattern")) {
			boneMarrowPattern.setSelectedItem(data.get("boneMarrowPattern").getAsString());
		}
		try {
			String boneMarrowSuvMax = data.get("boneMarrowSuvMax").getAsString();
			String boneMarrowSuvMean = data.get("boneMarrowSuvMean").getAsString();
			String boneMarrowSuvSd = data.get("boneMarrowSuvSd").getAsString();
			boneMarrowBackground.setText(boneMarrowSuvMax + "/" + boneMarrowSuvMean + "/" + boneMarrowSuvSd);
		} catch(Exception e) {
			// Case bone marrow background not complete
		}
		
		
		if(data.has("lugano")) {
			luganoScore.setSelectedItem(data.get("lugano").getAsString());
		}
		if(data.has("deauville")) {
			// getAsInt is boxed to Integer to match the Integer entries of the Deauville combo
			// box.
			deauvilleScore.setSelectedItem(data.get("deauville").getAsInt());
		}
		
		if(data.has("newLesionsNumber")) {
			int newLesionInt = data.get("newLesionsNumber").getAsInt();
			newLesionsNumber.setValue(newLesionInt);
		}
		
		// A JSON null is skipped because calling getAsString on JsonNull throws.
		if(data.has("comments") && !data.get("comments").isJsonNull()) {
			String comments = data.get("comments").getAsString();
			if(comments != null) {
				commentReviewer.setText(comments);
			}
		}
	}

	

}
