/*
 * Builds the two-column Swing form for the PET0 read, turns it into a JSON object, checks it and
 * fills it back from saved JSON. getSpecificForm creates every field, so it must run before the
 * other methods, which all read those fields. Most SUV fields are read-only and are handed to the
 * base class through the getArray and getTmtvTextField overrides; their text has the form
 * max/mean/sd, which getFormAsJson splits on "/" into separate keys and fillForm joins back. Combo
 * boxes save a localization code or a pattern label, and isFormValid shows the first failed check
 * in the warning label.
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

public class GLOASIS_PET0 extends AbstractSpecificForm {

	// TMTV
	protected JTextField tmtv41;
	
	// suvPeak
	protected JTextField suvPeak;

	// SuvMean
	protected JSpinner suvMean;
	
	/**
	 * Holds text in the max/mean/sd shape; only the part before the first slash is saved, as
	 * tumoralSuvMax.
	 */
	protected JTextField suvMax;
	
	/**
	 * The selection is a LocalizationItem whose integer code, not its label, goes into the JSON.
	 */
	protected JComboBox<LocalizationItem> suvMaxLocalization;

	
    /**
     * SUV for the liver background.
     * Here maxSUV = max / meanSUV = mean / stdevSUV = sd
     */	
	protected JTextField liverBackground;
	
    /**
     * SUV for the mediastinal background.
     * Here maxSUV = max / meanSUV = mean / stdevSUV = sd
     */	
	protected JTextField mediastinalBackground;
	
	protected SizeJTextField spleenSize;
	
	/**
	 * Both pattern combo boxes hold the label strings from GLOASIS_Constants, which are saved and
	 * matched as text.
	 */
	protected JComboBox<String> spleenUptakePattern;
    /**
     * SUV for the spleen background.
     * Here maxSUV = max / meanSUV = mean / stdevSUV = sd
     */	
	protected JTextField spleenBackground;
	
	protected JComboBox<String> boneMarrowPattern;
    /**
     * SUV for the bone marrow background.
     * Here maxSUV = max / meanSUV = mean / stdevSUV = sd
     */	
	protected JTextField boneMarrowBackground;

	// Warning 
	protected JLabel warning;
	
	// COMMENT reviewer
	protected JTextField commentReviewer;
	
	@Override
	protected JPanel getSpecificForm() {
		// Zero rows with two columns lets the grid grow one row per label and field pair, so the
		// order of the add calls is the row order.
		JPanel formPanel = new JPanel(new GridLayout(0, 2));

		JLabel tmtvLabel = new JLabel("TMTV 41");
		tmtv41 = new JTextField(5);
		// Read-only: the reader cannot type here, and the text comes through setText, as in
		// fillForm; getTmtvTextField hands this field to the base class.
		tmtv41.setEditable(false);
		formPanel.add(tmtvLabel);
		formPanel.add(tmtv41);

		// SUVPEAK
		JLabel suvPeakLabel = new JLabel("SuvPeak");
		// SuvPeak is the one SUV field the reader types; checkFormValid checks that it is a
		// number.
		suvPeak = new JTextField(5);
		formPanel.add(suvPeakLabel);
		formPanel.add(suvPeak);

		// SUV MEAN
		JLabel suvMeanLabel = new JLabel("SuvMean");
		suvMean = new JSpinner();
        // Starts at 0.0 with a floor of 0.0 and a step of 0.01, so an untouched spinner is saved
        // as suvMean 0.0.
        SpinnerModel smSuvMean = new SpinnerNumberModel(0.0, 0.0, Double.MAX_VALUE, 0.01);
        suvMean.setModel(smSuvMean);
        // Sized like the other fields: by default the editor is as wide as Double.MAX_VALUE written out.
        ((JSpinner.DefaultEditor) suvMean.getEditor()).getTextField().setColumns(5);
        formPanel.add(suvMeanLabel);
        formPanel.add(suvMean);	
        
		// SUVMAX
        JLabel suvMaxLabel = new JLabel("Tumoral SuvMax");
		suvMax = new JTextField(5);
		suvMax.setEditable(false);
		formPanel.add(suvMaxLabel);
		formPanel.add(suvMax);
        
		// TUMORAL SUVMAX LOCALIZATION 
		JLabel suvMaxLocalizationLabel = new JLabel("Tumoral SuvMax Localization");
		suvMaxLocalization = GLOASIS_Constants.getLocalizationComboBox();
		// Clears the first item that adding selected, so an untouched box reads as missing in
		// checkFormValid and is left out of the JSON.
		suvMaxLocalization.setSelectedIndex(-1);
		formPanel.add(suvMaxLocalizationLabel);
		formPanel.add(suvMaxLocalization);

		// LIVER BACKGROUND
		JLabel liverBackgroundLabel = new JLabel("Liver Background");
		liverBackground = new JTextField(20);
		liverBackground.setEditable(false);
		formPanel.add(liverBackgroundLabel);
		formPanel.add(liverBackground);

		// MEDIASTINAL BACKGROUND
		JLabel mediastinalBackgroundLabel = new JLabel("Mediastinal Background");
		mediastinalBackground = new JTextField(20);
		mediastinalBackground.setEditable(false);
		formPanel.add(mediastinalBackgroundLabel);
		formPanel.add(mediastinalBackground);

		// SPLEEN SIZE
		JLabel spleenSizeLabel = new JLabel("Spleen Size (cm)");
		spleenSize = new SizeJTextField(5);
		spleenSize.setEditable(false);
		spleenSize.setUnit("cm");
		formPanel.add(spleenSizeLabel);
		formPanel.add(spleenSize);

		//  SPLEEN UPTAKE PATTERN 
		JLabel spleenUptakePatternLabel = new JLabel("Spleen Uptake Pattern");
		spleenUptakePattern = GLOASIS_Constants.getSpleenPatternComboBox();
		// Same reset as the localization box.
		spleenUptakePattern.setSelectedIndex(-1);
		formPanel.add(spleenUptakePatternLabel);
		formPanel.add(spleenUptakePattern);

		// SPLEEN BACKGROUND
		JLabel spleenBackgroundLabel = new JLabel("Spleen Background");
		spleenBackground = new JTextField(20);
		spleenBackground.setEditable(false);
		formPanel.add(spleenBackgroundLabel);
		formPanel.add(spleenBackground);

		//  BONE MARROW PATTERN
		JLabel boneMarrowPatternLabel = new JLabel("Bone Marrow Pattern");
		boneMarrowPattern = GLOASIS_Constants.getBoneMarrowPatternComboBox();
		boneMarrowPattern.setSelectedIndex(-1);
		formPanel.add(boneMarrowPatternLabel);
		formPanel.add(boneMarrowPattern);
		
		// BONE MARROW BACKGROUND
		JLabel boneMarrowBackgroundLabel = new JLabel("Bone Marrow Background");
		boneMarrowBackground = new JTextField(20);
		boneMarrowBackground.setEditable(false);
		formPanel.add(boneMarrowBackgroundLabel);
		formPanel.add(boneMarrowBackground);
		
		// COMMENT
		JLabel commentReviewerLabel = new JLabel("Reviewer Comments");
		commentReviewer = new JTextField(20);
		formPanel.add(commentReviewerLabel);
		formPanel.add(commentReviewer);

		// WARNING
		JLabel warningLabel = new JLabel("Warnings");
		// Starts as None; isFormValid replaces it with the first failed check's message or sets
		// None again.
		warning = new JLabel("None");
		formPanel.add(warningLabel);
		formPanel.add(warning);

		return formPanel;
	}
	
	/**
	 * Returned to the base class; each field listed here except suvMax holds three slash-separated
	 * values that getFormAsJson splits.
	 */
	@Override
	protected JTextField[] getArraySuvTextFields(){ return new JTextField[] {suvMax, liverBackground, mediastinalBackground, boneMarrowBackground, spleenBackground}; }

	/**
	 * Empty: suvPeak is not handed over as an SUV peak field, since the reader types it.
	 */
	@Override
	protected JTextField[] getArraySuvPeakTextFields(){ return new JTextField[] {}; }

	@Override
	protected SizeJTextField[] getArraySizeTextFields(){ return new SizeJTextField[] {spleenSize}; }

	@Override
	protected JTextField getTmtvTextField(){ return tmtv41; }

	@Override
	protected String[] getFileKeys() { return new String[] {"segmentationMaskCsv"}; }
	
	@Override
	protected JsonObject getFormAsJson() {
		JsonObject json = new JsonObject();
		// Empty fields add no key; text that is not a number makes Double.valueOf throw
		// NumberFormatException out of this method.
		if (tmtv41.getText().length() > 0) {
			Double tmtv = Double.valueOf(tmtv41.getText());
			json.addProperty("tmtv", tmtv);	
		}
		if (suvPeak.getText().length() > 0) json.addProperty("suvPeak", Double.parseDouble(suvPeak.getText()));
		// Always written; the cast holds because a SpinnerNumberModel built from double values
		// returns a Double.
		json.addProperty("suvMean", (Double) suvMean.getValue());
		if (suvMax.getText().length() > 0) {
			// Splitting 4.2/0/0 on "/" gives [4.2, 0, 0], and only 4.2 is kept.
			String[] tumorSuvMax = suvMax.getText().split("/");
			json.addProperty("tumoralSuvMax", Double.valueOf(tumorSuvMax[0]));
		}
		
		// Saves the code, so choosing Mediastinal stores 9.
		if (suvMaxLocalization.getSelectedIndex() != -1) json.addProperty("tumoralSuvMaxLocation", ((LocalizationItem)suvMaxLocalization.getSelectedItem()).getValue());
		
		if (liverBackground.getText().length() > 0) {
			// 2.5/1.8/0.4 becomes hepaticSuvMax 2.5, hepaticSuvMean 1.8 and hepaticSuvSd 0.4; text
			// with fewer than three parts throws ArrayIndexOutOfBoundsException. The mediastinal,
			// spleen and bone marrow fields use the same split.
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
		// Saves the label text itself, such as Reactional aspect.
		if (spleenUptakePattern.getSelectedIndex() != -1) json.addProperty("spleenUptakePattern", (String)spleenUptakePattern.getSelectedItem());
		if (spleenBackground.getText().length() > 0) {
			String[] spleenSuvArray = spleenBackground.getText().split("/");
			json.addProperty("spleenSuvMax", Double.valueOf(spleenSuvArray[0]));
			json.addProperty("spleenSuvMean", Double.valueOf(spleenSuvArray[1]));
			json.addProperty("spleenSuvSd", Double.valueOf(spleenSuvArray[2]));
		}
		if (boneMarrowPattern.getSelectedIndex() != -1) json.addProperty("boneMarrowPattern", (String)boneMarrowPattern.getSelectedItem());
		if (boneMarrowBackground.getText().length() > 0) {
			String[] boneMarrowSuvArray = boneMarrowBackground.getText().split("/");
			json.addProperty("boneMarrowSuvMax", Double.valueOf(boneMarrowSuvArray[0]));
			json.addProperty("boneMarrowSuvMean", Double.valueOf(boneMarrowSuvArray[1]));
			json.addProperty("boneMarrowSuvSd", Double.valueOf(boneMarrowSuvArray[2]));
		}
		
		if (commentReviewer.getText().length() > 0) {
			json.addProperty("comments", commentReviewer.getText());
		}
		
		return json;
	}

	@Override
	protected Boolean isFormValid() {
		// Catches every exception, not only validation ones, so its message becomes the warning
		// text and the form is reported invalid.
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
		
		// Checks stop at the first missing field, so this order decides which message is shown.
		// Only presence is checked, and that the typed SuvPeak is a number.
		if (tmtv41.getText().length() == 0) throw new MissingDataException("Missing TMTV");
		if (suvPeak.getText().length() == 0) throw new MissingDataException("Missing SuvPeak");
		// Runs only once SuvPeak is known to be non-empty.
		GLOASIS_Constants.checkNumber(suvPeak.getText(), "SuvPeak");
		if (suvMean.getValue() == null) throw new MissingDataException("Missing SuvMean");
		if (suvMax.getText().length() == 0) throw new MissingDataException("Missing Tumoral SuvMax");
		if (suvMaxLocalization.getSelectedIndex() == -1) throw new MissingDataException("Missing Tumoral SuvMax Localization");
		if (liverBackground.getText().length() == 0) throw new MissingDataException("Missing Liver Background");
		if (mediastinalBackground.getText().length() == 0) throw new MissingDataException("Missing Mediastinal Background");
		if (spleenSize.getText().length() == 0) throw new MissingDataException("Missing Spleen Size");
		if (spleenUptakePattern.getSelectedIndex() == -1) throw new MissingDataException("Missing Spleen Uptake Pattern");
		if (spleenBackground.getText().length() == 0) throw new MissingDataException("Missing Spleen Background");
		if (boneMarrowPattern.getSelectedIndex() == -1) throw new MissingDataException("Missing Bone Marrow Pattern");
		if (boneMarrowBackground.getText().length() == 0) throw new MissingDataException("Missing Bone Marrow Background");
	}

	@Override
	public void fillForm(JsonObject data) {
		// Each key is optional, and an absent key leaves its field unchanged rather than cleared.
		if (data.has("tmtv")) {
			tmtv41.setText(data.get("tmtv").getAsString());
		}
		if(data.has("suvPeak")){
			Double suvPeakValue = data.get("suvPeak").getAsDouble();
			// Rewritten through Double.toString, so a saved 3 shows as 3.0.
			suvPeak.setText(suvPeakValue.toString());
		}
	    if(data.has("suvMean")) {
	    	Double suvMeanValue = data.get("suvMean").getAsDouble();
	    	suvMean.setValue(suvMeanValue);
	    }
	    
		if (data.has("tumoralSuvMax") ) {
			// Only the max is saved, so a zero mean and sd are appended to rebuild the three-part
			// text: 4.2 shows as 4.2/0/0, which getFormAsJson reads back as 4.2.
			suvMax.setText(data.get("tumoralSuvMax").getAsString() + "/0/0");
		}
		if ( data.has("tumoralSuvMaxLocation")) {
			int selectedSuvMaxLocalization = data.get("tumoralSuvMaxLocation").getAsInt();
			// Looks up the table instance for the saved code so the combo box matches it; a code
			// absent from the table passes null.
			suvMaxLocalization.setSelectedItem(GLOASIS_Constants.getLocalizationItemByCode(selectedSuvMaxLocalization));
		}
		
		// All three keys are needed: JsonObject.get returns null for an absent key, getAsString on
		// that throws, the catch swallows it and the liver field keeps its old text. The
		// mediastinal, spleen and bone marrow blocks work the same way.
		try {
			String liverSuvMax = data.get("hepaticSuvMax").getAsString();
			String liverSuvMean = data.get("hepaticSuvMean").getAsString();
			String liverSuvSd = data.get("hepaticSuvSd").getAsString();
			liverBackground.setText(liverSuvMax + "/" + liverSuvMean + "/" + liverSuvSd);
		} catch (Exception e) {
			// do nothing;
		}
		try {
			String mediastinalSuvMax = data.get("mediastinalSuvMax").getAsString();
			String mediastinalSuvMean = data.get("mediastinalSuvMean").getAsString();
			String mediastinalSuvSd = data.get("mediastinalSuvSd").getAsString();
			mediastinalBackground.setText(mediastinalSuvMax + "/" + mediastinalSuvMean + "/" + mediastinalSuvSd);
		} catch (Exception e) {
			// do nothing;
		}
		
		if (data.has("spleenSize")) {
			spleenSize.setText(data.get("spleenSize").getAsString());
		}
	    if (data.has("spleenUptakePattern")) {
	    	// Matched against the label strings the combo box holds.
	    	spleenUptakePattern.setSelectedItem(data.get("spleenUptakePattern").getAsString());
	    }
	    
	    try {
			String spleenSuvMax = data.get("spleenSuvMax").getAsString();
			String spleenSuvMean = data.get("spleenSuvMean").getAsString();
			String spleenSuvSd = data.get("spleenSuvSd").getAsString();
			spleenBackground.setText(spleenSuvMax + "/" + spleenSuvMean + "/" + spleenSuvSd);
		} catch (Exception e) {
			// do nothing;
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
			// do nothing;
		}

		// The JsonNull check is needed because getAsString on a JSON null throws instead of
		// returning null.
		if (data.has("comments") && !data.get("comments").isJsonNull()) {
			String comments = data.get("comments").getAsString();
			if(comments!=null){
				commentReviewer.setText(data.get("comments").getAsString());
			}
		}
	}
}
