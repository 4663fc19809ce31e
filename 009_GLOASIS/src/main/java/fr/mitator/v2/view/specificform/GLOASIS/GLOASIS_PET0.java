/*
 * Builds a Swing PET review form and converts it to and from a Gson JsonObject. getSpecificForm
 * creates every widget in a two-column grid, and all the other methods read those same protected
 * fields. The read-only SUV, spleen size and TMTV fields are handed to AbstractSpecificForm
 * through the array and getter overrides. getFormAsJson turns the widgets into JSON keys, fillForm
 * writes those keys back into the widgets, and checkFormValid with isFormValid reports the first
 * empty field in the warning label.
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

/**
 * Every widget field is assigned only inside getSpecificForm, so that method must run before
 * getFormAsJson, checkFormValid or fillForm, or they dereference null fields.
 */
public class GLOASIS_PET0 extends AbstractSpecificForm {

	/**
	 * Text holders for measured values; all except commentReviewer are made non-editable. The four
	 * background fields hold "max/mean/sd" text, which getFormAsJson splits on "/".
	 */
	protected JTextField tmtv41;
	protected JTextField suvMax;
	protected JTextField liverBackground;
	protected JTextField mediastinalBackground;
	protected JTextField spleenBackground;
	protected JTextField boneMarrowBackground;
	protected JTextField commentReviewer;

	
	/**
	 * Non-editable size field with unit "cm"; getFormAsJson parses its text directly with
	 * Double.valueOf.
	 */
	protected SizeJTextField spleenSize;
	
	/**
	 * These combo boxes start with index -1 (nothing selected), which checkFormValid treats as
	 * missing and getFormAsJson treats as "omit the key".
	 */
	protected JComboBox<LocalizationItem> suvMaxLocalization;
	protected JComboBox<String> boneMarrowPattern;
	protected JComboBox<String> spleenUptakePattern;
	
	/**
	 * Decimal spinners bounded below by 0, so the form cannot produce negative values; fillForm
	 * passing a value outside the model bounds makes the spinner model throw.
	 */
	protected JSpinner suvPeak;
	protected JSpinner suvMean;
	protected JSpinner tlg;
	protected JSpinner spleenMtv;
	protected JSpinner boneMarrowMtv;
	
	/**
	 * Shows "None" after a successful isFormValid, otherwise the message of the exception that
	 * failed validation.
	 */
	protected JLabel warning;
	
	@Override
	protected JPanel getSpecificForm() {
		// Zero rows means unlimited rows, with two columns, so each label followed by its widget
		// forms one row. The order of the add calls below is the on-screen order.
		JPanel formPanel = new JPanel(new GridLayout(0,2));
		
		JLabel tmtvLabel = new JLabel("TMTV 41");
		this.tmtv41 = new JTextField(5);
		// Not user-editable; its text comes from fillForm, or from the base class through
		// getTmtvTextField.
		this.tmtv41.setEditable(false);
		formPanel.add(tmtvLabel);
		formPanel.add(tmtv41);
		
		JLabel suvPeakLabel = new JLabel("SuvPeak");
		this.suvPeak = new JSpinner();
		// Decimal model from 0 in steps of 0.01, as these values are fractional; negative values
		// cannot be entered. Sized like the other fields: by default the editor is as wide as
		// Double.MAX_VALUE written out.
		SpinnerModel smSuvPeak = new SpinnerNumberModel(0.0, 0.0, Double.MAX_VALUE, 0.01);
		this.suvPeak.setModel(smSuvPeak);
		((JSpinner.DefaultEditor) this.suvPeak.getEditor()).getTextField().setColumns(5);
		formPanel.add(suvPeakLabel);
		formPanel.add(suvPeak);
		
		JLabel suvMeanLabel = new JLabel("SuvMean");
		this.suvMean = new JSpinner();
		SpinnerModel smSuvMean = new SpinnerNumberModel(0.0, 0.0, Double.MAX_VALUE, 0.01);
		this.suvMean.setModel(smSuvMean);
		((JSpinner.DefaultEditor) this.suvMean.getEditor()).getTextField().setColumns(5);
		formPanel.add(suvMeanLabel);
		formPanel.add(suvMean);
		
		JLabel tlgLabel = new JLabel("TLG");
		this.tlg = new JSpinner();
		SpinnerModel smTlg = new SpinnerNumberModel(0.0, 0.0, Double.MAX_VALUE, 0.01);
		this.tlg.setModel(smTlg);
		((JSpinner.DefaultEditor) this.tlg.getEditor()).getTextField().setColumns(5);
		formPanel.add(tlgLabel);
		formPanel.add(tlg);
		
		JLabel suvMaxLabel = new JLabel("Tumoral SuvMax");
		this.suvMax = new JTextField(5);
		this.suvMax.setEditable(false);
		formPanel.add(suvMaxLabel);
		formPanel.add(suvMax);
		
		JLabel suvMaxLocalizationLabel = new JLabel("Tumoral SuvMax Localization");
		this.suvMaxLocalization = GLOASIS_Constants.getLocalizationComboBox();
		// Clears the default first-item selection so the user must choose explicitly; otherwise
		// validation would always pass for this combo.
		this.suvMaxLocalization.setSelectedIndex(-1);
		formPanel.add(suvMaxLocalizationLabel);
		formPanel.add(suvMaxLocalization);
		
		JLabel liverBackgroundLabel = new JLabel("Liver Background");
		// Twenty columns instead of five because the text holds three slash-separated numbers.
		this.liverBackground = new JTextField(20);
		this.liverBackground.setEditable(false);
		formPanel.add(liverBackgroundLabel);
		formPanel.add(liverBackground);
		
		JLabel mediastinalBackgroundLabel = new JLabel("Mediastinal Background");
		this.mediastinalBackground = new JTextField(20);
		this.mediastinalBackground.setEditable(false);
		formPanel.add(mediastinalBackgroundLabel);
		formPanel.add(mediastinalBackground);
		
		JLabel spleenSizeLabel = new JLabel("Spleen Size (cm)");
		this.spleenSize = new SizeJTextField(5);
		this.spleenSize.setEditable(false);
		this.spleenSize.setUnit("cm");
		formPanel.add(spleenSizeLabel);
		formPanel.add(spleenSize);
		
		JLabel spleenUptakePatternLabel = new JLabel("Spleen Uptake Pattern");
		this.spleenUptakePattern = GLOASIS_Constants.getPatternComboBox();
		// Same reset as above; getPatternComboBox is called separately for each pattern combo, so
		// the two selections are independent.
		this.spleenUptakePattern.setSelectedIndex(-1);
		formPanel.add(spleenUptakePatternLabel);
		formPanel.add(spleenUptakePattern);
		
		JLabel spleenBackgroundLabel = new JLabel("Spleen Background");
		this.spleenBackground = new JTextField(20);
		this.spleenBackground.setEditable(false);
		formPanel.add(spleenBackgroundLabel);
		formPanel.add(spleenBackground);
		
		JLabel spleenMtvLabel = new JLabel("Spleen MTV");
		this.spleenMtv = new JSpinner();
		SpinnerModel smSpleenMtv = new SpinnerNumberModel(0.0, 0.0, Double.MAX_VALUE, 0.01);
		this.spleenMtv.setModel(smSpleenMtv);
		((JSpinner.DefaultEditor) this.spleenMtv.getEditor()).getTextField().setColumns(5);
		formPanel.add(spleenMtvLabel);
		formPanel.add(spleenMtv);
		
		JLabel boneMarrowPatternLabel = new JLabel("Bone Marrow Pattern");
		this.boneMarrowPattern = GLOASIS_Constants.getPatternComboBox();
		this.boneMarrowPattern.setSelectedIndex(-1);
		formPanel.add(boneMarrowPatternLabel);
		formPanel.add(boneMarrowPattern);
		
		JLabel boneMarrowBackgroundLabel = new JLabel("Bone Marrow Background");
		this.boneMarrowBackground = new JTextField(20);
		this.boneMarrowBackground.setEditable(false);
		formPanel.add(boneMarrowBackgroundLabel);
		formPanel.add(boneMarrowBackground);
		
		JLabel boneMarrowMtvLabel = new JLabel("Bone Marrow MTV");
		this.boneMarrowMtv = new JSpinner();
		SpinnerModel smBoneMarrowMtv = new SpinnerNumberModel(0.0, 0.0, Double.MAX_VALUE, 0.01);
		this.boneMarrowMtv.setModel(smBoneMarrowMtv);
		((JSpinner.DefaultEditor) this.boneMarrowMtv.getEditor()).getTextField().setColumns(5);
		formPanel.add(boneMarrowMtvLabel);
		formPanel.add(boneMarrowMtv);
		
		JLabel commentReviewerLabel = new JLabel("Reviewer Comments");
		// The only free-text field the user can type into; validation does not require it.
		this.commentReviewer = new JTextField(20);
		formPanel.add(commentReviewerLabel);
		formPanel.add(commentReviewer);
		
		JLabel warningLabel = new JLabel("Warnings");
		// Starts at "None", the same text isFormValid writes back on success.
		this.warning = new JLabel("None");
		formPanel.add(warningLabel);
		formPanel.add(warning);
		
		return formPanel;
	}

	@Override
	protected JTextField[] getArraySuvTextFields() {
		// Exposes the read-only SUV holders to the base class in a fixed order, together with the
		// size and TMTV fields returned below.
		return new JTextField[] {
				suvMax, liverBackground, mediastinalBackground, boneMarrowBackground, spleenBackground
		};
	}

	@Override
	protected SizeJTextField[] getArraySizeTextFields() {
		return new SizeJTextField[] {
				spleenSize
		};
	}

	@Override
	protected JTextField getTmtvTextField() {
		return tmtv41;
	}

	@Override
	protected String[] getFileKeys() {
		// Declares a single file key for this form to the base class.
		return new String[] {
				"segmentationMaskCsv"
		};
	}

	@Override
	protected JsonObject getFormAsJson() {	
		JsonObject json = new JsonObject();
		
		// Empty text omits the key; non-numeric text makes Double.valueOf throw
		// NumberFormatException out of this method.
		if(tmtv41.getText().length() > 0) {
			Double tmtv = Double.valueOf(tmtv41.getText());
			json.addProperty("tmtv", tmtv);
		}
		
		// Spinner values are always written, with 0 by default, so these keys are never absent.
		// The Double cast relies on the decimal SpinnerNumberModel set up in getSpecificForm.
		json.addProperty("suvPeak", ((Double) suvPeak.getValue()));
		json.addProperty("suvMean", ((Double) suvMean.getValue()));
		json.addProperty("tlg", ((Double) tlg.getValue()));
		
		// Only the first slash-separated part is kept. For example "5.2/0/0" gives tumoralSuvMax
		// 5.2, which matches the "/0/0" suffix that fillForm appends.
		if(suvMax.getText().length() > 0) {
			String[] tumorSuvMax = suvMax.getText().split("/");
			json.addProperty("tumoralSuvMax", Double.valueOf(tumorSuvMax[0]));
		}
		
		if(suvMaxLocalization.getSelectedIndex() != -1) {
			// Stores the item's code as an integer; fillForm maps it back with
			// getLocalizationItemByCode.
			json.addProperty("tumoralSuvMaxLocation", Integer.valueOf(((LocalizationItem) suvMaxLocalization.getSelectedItem()).getValue()));
		}
		
		if(liverBackground.getText().length() > 0) {
			// Expects three parts, for example "2.1/1.8/0.3", giving max 2.1, mean 1.8 and sd 0.3.
			// Fewer parts throw ArrayIndexOutOfBoundsException. The mediastinal, spleen and bone
			// marrow blocks below follow the same rule.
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
		
		if(spleenSize.getText().length() > 0) {
			Double spleenSizeValue = Double.valueOf(spleenSize.getText());
			json.addProperty("spleenSize", spleenSizeValue);
		}
		
		if(spleenUptakePattern.getSelectedIndex() != -1) {
			// The pattern is stored as its display string, and fillForm reselects it by that same
			// string.
			json.addProperty("spleenUptakePattern", (String) spleenUptakePattern.getSelectedItem());
		}
		
		if(spleenBackground.getText().length() > 0) {
			String[] spleenSuvArray = spleenBackground.getText().split("/");
			json.addProperty("spleenSuvMax", Double.valueOf(spleenSuvArray[0]));
			json.addProperty("spleenSuvMean", Double.valueOf(spleenSuvArray[1]));
			json.addProperty("spleenSuvSd", Double.valueOf(spleenSuvArray[2]));
		}
		
		// Like the other spinners, always written even when left at its default of 0.0.
		json.addProperty("spleenMtv", (Double) spleenMtv.getValue());
		
		if(boneMarrowPattern.getSelectedIndex() != -1) {
			json.addProperty("boneMarrowPattern", (String) boneMarrowPattern.getSelectedItem());
		}
		
		if(boneMarrowBackground.getText().length() > 0) {
			String[] boneMarrowSuvArray = boneMarrowBackground.getText().split("/");
			json.addProperty("boneMarrowSuvMax", Double.valueOf(boneMarrowSuvArray[0]));
			json.addProperty("boneMarrowSuvMean", Double.valueOf(boneMarrowSuvArray[1]));
			json.addProperty("boneMarrowSuvSd", Double.valueOf(boneMarrowSuvArray[2]));
		}
		
		json.addProperty("boneMarrowMtv", (Double) boneMarrowMtv.getValue());
		
		// An empty comment is omitted rather than written as an empty string.
		if(commentReviewer.getText().length() > 0) {
			json.addProperty("comments", commentReviewer.getText());
		}
		
		return json;
	}

	@Override
	protected Boolean isFormValid() {
		// Catches any Exception, not only validation ones, so an unexpected runtime error also
		// appears in the warning label and yields false instead of propagating.
		try {
			checkFormValid();
			this.warning.setText("None");
			return true;
		} catch(Exception e) {
			this.warning.setText(e.getMessage());
			return false;
		}
	}

	@Override
	protected void checkFormValid() throws ValidationFormException {
		// Checks run top to bottom in form order and stop at the first failure, so only the first
		// missing field is reported. They test presence only; a malformed value still passes here
		// and can fail later when getFormAsJson parses it.
		if(this.tmtv41.getText().length() == 0) {
			throw new MissingDataException("Missing TMTV");
		}
		// The spinner checks test for null, so a spinner left at 0.0 counts as filled.
		if(this.suvPeak.getValue() == null) {
			throw new MissingDataException("Missing SuvPeak");
		}
		if(this.suvMean.getValue() == null) {
			throw new MissingDataException("Missing SuvMean");
		}
		if(this.tlg.getValue() == null) {
			throw new MissingDataException("Missing TLG");
		}
		if(this.suvMax.getText().length() == 0) {
			throw new MissingDataException("Missing Tumoral SuvMax");
		}
		if(this.suvMaxLocalization.getSelectedIndex() == -1) {
			throw new MissingDataException("Missing Tumoral SuvMax Localization");
		}
		if(this.liverBackground.getText().length() == 0) {
			throw new MissingDataException("Missing Liver Background");
		}
		if(this.mediastinalBackground.getText().length() == 0) {
			throw new MissingDataException("Missing Mediastinal Background");
		}
		if(this.spleenSize.getText().length() == 0) {
			throw new MissingDataException("Missing Spleen Size");
		}
		if(this.spleenUptakePattern.getSelectedIndex() == -1) {
			throw new MissingDataException("Missing Spleen Uptake Pattern");
		}
		if(this.spleenBackground.getText().length() == 0) {
			throw new MissingDataException("Missing Spleen Background");
		}
		if(this.spleenMtv.getValue() == null) {
			throw new MissingDataException("Missing Spleen MTV");
		}
		if(this.boneMarrowPattern.getSelectedIndex() == -1) {
			throw new MissingDataException("Missing Bone Marrow Pattern");
		}
		if(this.boneMarrowBackground.getText().length() == 0) {
			throw new MissingDataException("Missing Bone Marrow Background");
		}
		if(this.boneMarrowMtv.getValue() == null) {
			throw new MissingDataException("Missing Bone Marrow MTV");
		}
	}

	@Override
	public void fillForm(JsonObject data) {
		// Each key is applied only when present, so absent keys leave the widget as it was and the
		// form can be refilled with partial data.
		if (data.has("tmtv")) {
        	this.tmtv41.setText(data.get("tmtv").getAsString());
        }
		
		if (data.has("suvPeak")) {
			double suvPeakValue = data.get("suvPeak").getAsDouble();
			this.suvPeak.setValue(suvPeakValue);
        }
		
		if (data.has("suvMean")) {
			double suvMeanValue = data.get("suvMean").getAsDouble();
			this.suvMean.setValue(suvMeanValue);
        }
		
		if (data.has("tlg")) {
			double tlgValue = data.get("tlg").getAsDouble();
			this.tlg.setValue(tlgValue);
        }
		
		if (data.has("tumoralSuvMax")) {
			// Rebuilds the three-part "max/0/0" shape used by the background fields; getFormAsJson
			// reads back only the first part.
			this.suvMax.setText(data.get("tumoralSuvMax").getAsString() + "/0/0");
        }
		
		if (data.has("tumoralSuvMaxLocation")) {
			int selectedSuvMaxLocalization = data.get("tumoralSuvMaxLocation").getAsInt();
			// Selection goes through the code-to-item lookup, so the stored integer must match a
			// code known to GLOASIS_Constants.
			this.suvMaxLocalization.setSelectedItem(GLOASIS_Constants.getLocalizationItemByCode(selectedSuvMaxLocalization));
        }
		
		try {
			// Gson's get returns null for an absent key, so any missing part throws
			// NullPointerException here. The catch then leaves the field untouched rather than
			// writing a partial triple; the same applies to the three blocks below.
			String liverSuvMax = data.get("hepaticSuvMax").getAsString();
			String liverSuvMean = data.get("hepaticSuvMean").getAsString();
			String liverSuvSd = data.get("hepaticSuvSd").getAsString();
			this.liverBackground.setText(liverSuvMax + "/" + liverSuvMean + "/" + liverSuvSd);
		} catch(Exception e) {};
        
        try {
        	String mediastinalSuvMax = data.get("mediastinalSuvMax").getAsString();
			String mediastinalSuvMean = data.get("mediastinalSuvMean").getAsString();
			String mediastinalSuvSd = data.get("mediastinalSuvSd").getAsString();
			this.mediastinalBackground.setText(mediastinalSuvMax + "/" + mediastinalSuvMean + "/" + mediastinalSuvSd);
        } catch(Exception e) {};
        
        if (data.has("spleenSize")) {
        	// The text is copied as stored, without the "cm" unit, matching how getFormAsJson
        	// parses it back.
        	this.spleenSize.setText(data.get("spleenSize").getAsString());
        }
        
        if (data.has("spleenUptakePattern")) {
        	// The stored string must equal one of the combo's items for the selection to take
        	// effect.
        	this.spleenUptakePattern.setSelectedItem(data.get("spleenUptakePattern").getAsString());
        }
        
        try {
			String spleenSuvMax = data.get("spleenSuvMax").getAsString();
			String spleenSuvMean = data.get("spleenSuvMean").getAsString();
			String spleenSuvSd = data.get("spleenSuvSd").getAsString();
			this.spleenBackground.setText(spleenSuvMax + "/" + spleenSuvMean + "/" + spleenSuvSd);
        } catch(Exception e) {}
        
        if (data.has("spleenMtv")) {
			// A double is autoboxed to Double, matching the decimal model and the Double casts in
			// getFormAsJson.
			double spleenMtvValue = data.get("spleenMtv").getAsDouble();
			this.spleenMtv.setValue(spleenMtvValue);
        }
        
        if (data.has("boneMarrowPattern")) {
        	this.boneMarrowPattern.setSelectedItem(data.get("boneMarrowPattern").getAsString());
        }
        
        try {
        	String boneMarrowSuvMax = data.get("boneMarrowSuvMax").getAsString();
			String boneMarrowSuvMean = data.get("boneMarrowSuvMean").getAsString();
			String boneMarrowSuvSd = data.get("boneMarrowSuvSd").getAsString();
			this.boneMarrowBackground.setText(boneMarrowSuvMax + "/" + boneMarrowSuvMean + "/" + boneMarrowSuvSd);
        } catch(Exception e) {}
        
        if (data.has("boneMarrowMtv")) {
			double boneMarrowMtvValue = data.get("boneMarrowMtv").getAsDouble();
			this.boneMarrowMtv.setValue(boneMarrowMtvValue);
        }
		
		// The JSON-null check comes first because getAsString on a JsonNull throws; the later null
		// check does not change the result.
		if(data.has("comments") && !data.get("comments").isJsonNull()) {
			String comments = data.get("comments").getAsString();
			if(comments != null) {
				this.commentReviewer.setText(comments);
			}
		}
	}

}
