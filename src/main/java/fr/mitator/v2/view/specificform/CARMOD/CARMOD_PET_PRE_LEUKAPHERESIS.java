/*
 * Builds a Swing review form for a pre-leukapheresis PET scan, turns its contents into a JSON
 * object, validates it, and can refill it from such an object. getSpecificForm creates every
 * field, so it must run before any other method here, or those methods will hit null fields. The
 * TMTV and SUV text fields are not editable here. They reach the base class through the getter
 * methods, and their SUV text is kept as slash-separated "max/mean/sd". getFormAsJson splits that
 * text into separate keys, and fillForm joins the same keys back into it. isFormValid runs
 * checkFormValid and writes the outcome into the warning label.
 */
package fr.mitator.v2.view.specificform.CARMOD;

import com.google.gson.JsonObject;

import fr.mitator.v2.data.SizeJTextField;
import fr.mitator.v2.exceptions.MissingDataException;
import fr.mitator.v2.exceptions.ValidationFormException;
import fr.mitator.v2.view.AbstractSpecificForm;
import fr.mitator.v2.view.specificform.LYSARC.LocalizationItem;

import java.awt.Color;
import java.awt.GridLayout;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerModel;
import javax.swing.SpinnerNumberModel;

public class CARMOD_PET_PRE_LEUKAPHERESIS extends AbstractSpecificForm{
	
	/**
	 * Holds one number, which getFormAsJson reads with Double.valueOf.
	 */
	protected JTextField tmtv41;
	/**
	 * Only the first slash-separated part of this text is ever read.
	 */
	protected JTextField suvMax;
	/**
	 * getFormAsJson needs at least three slash-separated parts in this field and the other three
	 * background fields.
	 */
	protected JTextField liverBackground;
	protected JTextField mediastinalBackground;
	protected JTextField spleenBackground;
	protected JTextField boneMarrowBackground;
	protected JTextField commentReviewer;
	
	/**
	 * Every combo box starts with index -1, which both getFormAsJson and checkFormValid treat as
	 * "not answered".
	 */
	protected JComboBox<LocalizationItem> suvMaxLocalization;
	protected JComboBox<String> boneMarrowPattern;
	protected JComboBox<String> spleenUptakePattern;
	protected JComboBox<String> luganoScore;
	protected JComboBox<Boolean> splenomegaly;
	protected JComboBox<Integer> deauvilleScore;
	protected JSpinner newLesionsNumber;
	
	protected JLabel info;
	/**
	 * Shows "None" or the message of the first failed check, as set by isFormValid.
	 */
	protected JLabel warning;
	
	@Override
	protected JPanel getSpecificForm() {
		// GridLayout with zero rows and two columns grows by rows, so each pair of add calls forms
		// one label/value row. Adding a single component alone would shift every row after it.
		final JPanel formPanel = new JPanel(new GridLayout(0, 2));
		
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
		suvMaxLocalization = CARMOD_Constants.getLocalizationComboBox();
		// Clears the default first entry, so an unanswered question can be told apart from a real
		// choice.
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
		
		JLabel infoLabel = new JLabel("Specification");
		// This red note row sits just above the Deauville, new lesions and Lugano rows it refers
		// to.
		info = new JLabel("<html>Please note that the fields below (lesions number, Deauville and Lugano scores) are related to PET pre lymphodepletion.</html>");
		info.setForeground(Color.RED);
		formPanel.add(infoLabel);
		formPanel.add(info);

		JLabel deauvilleLabel = new JLabel("Deauville");
		deauvilleScore = CARMOD_Constants.getDeauvilleComboBox();
		deauvilleScore.setSelectedIndex(-1);
		formPanel.add(deauvilleLabel);
		formPanel.add(deauvilleScore);
		
		JLabel newLesionLabel = new JLabel("Number of new Lesions");
		newLesionsNumber = new JSpinner();
		// Starts at 0, allows 0 to 50, and steps by 1. The spinner therefore always has a value,
		// and getFormAsJson always writes it.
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
		// Unlike the SUV fields, the reviewer comment stays editable.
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
		// Hands the five read-only SUV fields to the base class, as a new array on each call.
		return new JTextField[] {suvMax, liverBackground, mediastinalBackground, spleenBackground, boneMarrowBackground};
	}

	@Override
	protected JTextField getTmtvTextField() {
		return tmtv41;
	}

	@Override
	protected SizeJTextField[] getArraySizeTextFields() {
		// This form has no size fields and no SUV peak fields, so both getters return empty arrays
		// rather than null.
		return new SizeJTextField[0];
	}

	@Override
	protected JTextField[] getArraySuvPeakTextFields() {
		
		return new JTextField[0];
	}

	@Override
	protected String[] getFileKeys() {
		return new String[]{"segmentationMaskCsv"};
	}

	@Override
	protected JsonObject getFormAsJson() {
		JsonObject json = new JsonObject();
		
		// An empty field leaves the key out. Text that is not a number makes Double.valueOf throw,
		// and this method does not catch it.
		if(tmtv41.getText().length()>0) {
			Double tmtv = Double.valueOf(tmtv41.getText());
			json.addProperty("tmtv", tmtv);
		}
		
		if(suvMax.getText().length()>0) {
			// Only the first part is read: "8.4/0/0" gives tumoralSuvMax 8.4.
			String[] tumorSuvMax = suvMax.getText().split("/");
			json.addProperty("tumoralSuvMax", Double.valueOf(tumorSuvMax[0]));
		}
		
		if(suvMaxLocalization.getSelectedIndex() != -1) {
			// The selected LocalizationItem's value is stored as an Integer code, which fillForm
			// later looks up again.
			json.addProperty("tumoralSuvMaxLocation", Integer.valueOf(((LocalizationItem) suvMaxLocalization.getSelectedItem()).getValue()));
		}
		
		if(liverBackground.getText().length()>0) {
			// For "2.1/1.8/0.3" this writes max 2.1, mean 1.8 and sd 0.3. Fewer than three parts
			// throws ArrayIndexOutOfBoundsException.
			final String[] liverSuvArray = liverBackground.getText().split("/");
			json.addProperty("hepaticSuvMax", Double.valueOf(liverSuvArray[0]));
			json.addProperty("hepaticSuvMean", Double.valueOf(liverSuvArray[1]));
			json.addProperty("hepaticSuvSd", Double.valueOf(liverSuvArray[2]));
		}
		
		if(mediastinalBackground.getText().length()>0) {
			final String[] mediastinalSuvArray = mediastinalBackground.getText().split("/");
			json.addProperty("mediastinalSuvMax", Double.valueOf(mediastinalSuvArray[0]));
			json.addProperty("mediastinalSuvMean", Double.valueOf(mediastinalSuvArray[1]));
			json.addProperty("mediastinalSuvSd", Double.valueOf(mediastinalSuvArray[2]));
		}
		
		if(spleenUptakePattern.getSelectedIndex() != -1) {
			json.addProperty("spleenUptakePattern", (String) spleenUptakePattern.getSelectedItem());
		}
		
		if(spleenBackground.getText().length()>0) {
			final String[] spleenSuvArray = spleenBackground.getText().split("/");
			json.addProperty("spleenSuvMax", Double.valueOf(spleenSuvArray[0]));
			json.addProperty("spleenSuvMean", Double.valueOf(spleenSuvArray[1]));
			json.addProperty("spleenSuvSd", Double.valueOf(spleenSuvArray[2]));
		}
		
		if(splenomegaly.getSelectedIndex() != -1) {
			json.addProperty("splenomegaly", (Boolean) splenomegaly.getSelectedItem());
		}
		
		if(boneMarrowPattern.getSelectedIndex() != -1) {
			json.addProperty("boneMarrowPattern", (String) boneMarrowPattern.getSelectedItem());
		}
		
		if(boneMarrowBackground.getText().length()>0) {
			final String[] boneMarrowSuvArray = boneMarrowBackground.getText().split("/");
			json.addProperty("boneMarrowSuvMax", Double.valueOf(boneMarrowSuvArray[0]));
			json.addProperty("boneMarrowSuvMean", Double.valueOf(boneMarrowSuvArray[1]));
			json.addProperty("boneMarrowSuvSd", Double.valueOf(boneMarrowSuvArray[2]));
		}
		
		if(deauvilleScore.getSelectedIndex() != -1) {
			json.addProperty("deauville", (Integer) deauvilleScore.getSelectedItem());
		}
		
		// Written with no presence check, because the spinner model always holds a number.
		json.addProperty("newLesionsNumber", (Integer) newLesionsNumber.getValue());
		
		if(luganoScore.getSelectedIndex() != -1) {
			json.addProperty("lugano", (String) luganoScore.getSelectedItem());
		}
		
		if(commentReviewer.getText().length() > 0) {
			json.addProperty("comments", commentReviewer.getText());
		}
	
		
		return json;
	}

	@Override
	protected Boolean isFormValid() {
		// Catches any exception, not only validation ones. So a parse failure inside the
		// compatibility checks also shows up as warning text and returns false.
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
		// The checks run in form order and stop at the first missing field, so the warning label
		// shows one problem at a time.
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
		
		
		// The compatibility checks come after all the presence checks, because they cast the
		// selected items and parse suvMax, which would fail on empty input. Any count above zero,
		// for example 3, is passed as true.
		CARMOD_Constants.checkLuganoDeauvilleNewLesionCompatibility((String) luganoScore.getSelectedItem(),(Integer) deauvilleScore.getSelectedItem(),(Integer) newLesionsNumber.getValue() > 0);
		// Parses the first slash part of suvMax, in the same way getFormAsJson does.
		CARMOD_Constants.checkTumoralSuvLocalizationCompatibility(Double.valueOf(suvMax.getText().split("/")[0]),((LocalizationItem) suvMaxLocalization.getSelectedItem()).getValue());
	}

	@Override
	public void fillForm(JsonObject data) {
		
		// The keys read here match the ones getFormAsJson writes, so a saved object can be loaded
		// back into the form.
		if(data.has("tmtv")){
			tmtv41.setText(data.get("tmtv").getAsString());
		}
		
		if(data.has("tumoralSuvMax")){
			// Pads the value into the slash format, so 8.4 becomes "8.4/0/0". getFormAsJson later
			// reads back only the 8.4.
			suvMax.setText(data.get("tumoralSuvMax").getAsString()+"/0/0");
		}
		
		if(data.has("tumoralSuvMaxLocation")){
			int selectedSuvMaxLocalization = data.get("tumoralSuvMaxLocation").getAsInt();
			// The stored integer code is turned back into the matching LocalizationItem, so the
			// combo box can select it.
			suvMaxLocalization.setSelectedItem(CARMOD_Constants.getLocalizationItemByCode(selectedSuvMaxLocalization));
		}
		
		// If any of the three keys is absent, data.get returns null and getAsString throws before
		// setText runs. The catch then leaves the field unchanged, so each background group is
		// filled completely or not at all.
		try{
			String liverSuvMax = data.get("hepaticSuvMax").getAsString();
			String liverSuvMean = data.get("hepaticSuvMean").getAsString();
			String liverSuvSd = data.get("hepaticSuvSd").getAsString();
			liverBackground.setText(liverSuvMax+"/"+liverSuvMean+"/"+liverSuvSd);
		} catch (Exception e){
			
		}
		
		try{
			String mediastinalSuvMax = data.get("mediastinalSuvMax").getAsString();
			String mediastinalSuvMean = data.get("mediastinalSuvMean").getAsString();
			String mediastinalSuvSd = data.get("mediastinalSuvSd").getAsString();
			mediastinalBackground.setText(mediastinalSuvMax+"/"+mediastinalSuvMean+"/"+mediastinalSuvSd);
		} catch (Exception e){
			
		}
		
		if(data.has("spleenUptakePattern")){
			spleenUptakePattern.setSelectedItem(data.get("spleenUptakePattern").getAsString());
		}
		
		try{
			String spleenSuvMax = data.get("spleenSuvMax").getAsString();
			String spleenSuvMean = data.get("spleenSuvMean").getAsString();
			String spleenSuvSd = data.get("spleenSuvSd").getAsString();
			spleenBackground.setText(spleenSuvMax+"/"+spleenSuvMean+"/"+spleenSuvSd);
		} catch (Exception e){
			
		}
		
		if(data.has("splenomegaly")){
			// The Boolean is matched against the combo box entries. A non-editable JComboBox
			// ignores a value that is not in its list.
			splenomegaly.setSelectedItem(data.get("splenomegaly").getAsBoolean());
		}
		
		if(data.has("boneMarrowPattern")){
			boneMarrowPattern.setSelectedItem(data.get("boneMarrowPattern").getAsString());
		}
		
		try{
			String boneMarrowSuvMax = data.get("boneMarrowSuvMax").getAsString();
			String boneMarrowSuvMean = data.get("boneMarrowSuvMean").getAsString();
			String boneMarrowSuvSd = data.get("boneMarrowSuvSd").getAsString();
			boneMarrowBackground.setText(boneMarrowSuvMax+"/"+boneMarrowSuvMean+"/"+boneMarrowSuvSd);
		} catch (Exception e){
			
		}

		if(data.has("lugano")){
			luganoScore.setSelectedItem(data.get("lugano").getAsString());
		}
		
		if(data.has("deauville")) {
			// getAsInt is autoboxed to an Integer and matched against the Deauville entries by
			// equals.
			deauvilleScore.setSelectedItem(data.get("deauville").getAsInt());
		}
		
		if(data.has("newLesionsNumber")) {
			int newLesionInt = data.get("newLesionsNumber").getAsInt();
			// Sets the spinner to the stored count. Without this key the spinner keeps its current
			// value.
			newLesionsNumber.setValue(newLesionInt);
		}
		
		// The isJsonNull check skips an explicit JSON null, on which getAsString would throw.
		if(data.has("comments") && ! data.get("comments").isJsonNull()) {
			String comments = data.get("comments").getAsString();
			if(comments != null) {
				commentReviewer.setText(comments);
			}
		}
		
	}
	
}
