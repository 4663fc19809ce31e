/*
 * Builds and serializes the PET0 reading form of MARSUN as a two-column Swing panel of read-only
 * measurement fields, pattern drop-downs and a free-text comment. getSpecificForm creates every
 * component and stores it in the fields, so it must run before any other method here, because they
 * all read those fields. The SUV fields hold text of the form "max/mean/sd": getFormAsJson splits
 * that text on "/" into separate JSON numbers, and fillForm joins the JSON numbers back into it.
 * checkFormValid lists the required inputs, and isFormValid turns its first failure into the text
 * of the warning label.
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

/****
 *   This class represents the specific form for the PET0 round of MARSUN
 * 
 */ 
public class MARSUN_PET0 extends AbstractSpecificForm {
	
	// UI Components
	protected JTextField tmtv41;
	/**
	 * Read-only SUV fields. The background ones hold "max/mean/sd" text, and suvMax holds the same
	 * shape with only its first part used.
	 */
	protected JTextField suvMax;
	protected JTextField liverBackground;
	protected JTextField mediastinalBackground;
	protected JTextField spleenBackground;
	protected JTextField boneMarrowBackground;
	protected JTextField commentReviewer;
	
	/**
	 * Spleen length, reported through getArraySizeTextFields rather than through the SUV arrays.
	 */
	protected SizeJTextField spleenSize;
	
	/**
	 * Drop-downs start with no selection (index -1), which both validation and serialization treat
	 * as unanswered.
	 */
	protected JComboBox<LocalizationItem> suvMaxLocalization;
	protected JComboBox<String> boneMarrowPattern;
	protected JComboBox<String> spleenUptakePattern;
	protected JComboBox<String> fatPattern;
	/**
	 * Shows "None" or the message of the last failed validation.
	 */
	protected JLabel warning;
	
	@Override
    protected JPanel getSpecificForm() {
        // Zero rows lets GridLayout grow as needed. With two columns, each label must be added
        // right before its component, so keep the add calls in pairs.
        JPanel formPanel = new JPanel(new GridLayout(0, 2));
  
        // TMTV
        JLabel tmtvLabel = new JLabel("TMTV 41");
        this.tmtv41 = new JTextField(5);
        // Measured fields are not editable, so their text comes only from code such as fillForm,
        // never from typing.
        this.tmtv41.setEditable(false);
        formPanel.add(tmtvLabel);
        formPanel.add(this.tmtv41);
        
        // SuvMax
        JLabel suvMaxLabel = new JLabel("SuvMax");
        this.suvMax = new JTextField(5);
        this.suvMax.setEditable(false);
        formPanel.add(suvMaxLabel);
        formPanel.add(this.suvMax);
        
        // SuvMax Localization
        JLabel suvMaxLocalizationLabel = new JLabel("SuvMax Localization");
        this.suvMaxLocalization = MARSUN_Constants.getLocalizationComboBox();
        // Clearing the default selection forces the reviewer to pick explicitly; otherwise the
        // first item would pass the -1 check in checkFormValid.
        this.suvMaxLocalization.setSelectedIndex(-1);
        formPanel.add(suvMaxLocalizationLabel);
        formPanel.add(this.suvMaxLocalization);
        
        // Liver Background
        JLabel liverBackgroundLabel = new JLabel("Liver Background");
        this.liverBackground = new JTextField(20);
        this.liverBackground.setEditable(false);
        formPanel.add(liverBackgroundLabel);
        formPanel.add(this.liverBackground);
        
        // Mediastinal Background
        JLabel mediastinalBackgroundLabel = new JLabel("Mediastinal Background");
        this.mediastinalBackground = new JTextField(20);
        this.mediastinalBackground.setEditable(false);
        formPanel.add(mediastinalBackgroundLabel);
        formPanel.add(this.mediastinalBackground);
        
        // Spleen Size
        JLabel spleenSizeLabel = new JLabel("Spleen Size (cm)");
        this.spleenSize = new SizeJTextField(5);
        this.spleenSize.setEditable(false);
        this.spleenSize.setUnit("cm");
        formPanel.add(spleenSizeLabel);
        formPanel.add(this.spleenSize);
        
        // Spleen Uptake Pattern
        JLabel spleenUptakePatternLabel = new JLabel("Spleen Uptake Pattern");
        this.spleenUptakePattern = MARSUN_Constants.getSpleenPatternComboBox();
        this.spleenUptakePattern.setSelectedIndex(-1);
        formPanel.add(spleenUptakePatternLabel);
        formPanel.add(this.spleenUptakePattern);
        
        // Spleen Background
        JLabel spleenBackgroundLabel = new JLabel("Spleen Background");
        this.spleenBackground = new JTextField(20);
        this.spleenBackground.setEditable(false);
        formPanel.add(spleenBackgroundLabel);
        formPanel.add(this.spleenBackground);
        
        // Bone Marrow Pattern
        JLabel boneMarrowPatternLabel = new JLabel("Bone Marrow Pattern");
        this.boneMarrowPattern = MARSUN_Constants.getBoneMarrowPatternComboBox();
        this.boneMarrowPattern.setSelectedIndex(-1);
        formPanel.add(boneMarrowPatternLabel);
        formPanel.add(this.boneMarrowPattern);
        
        // Bone Marrow Background
        JLabel boneMarrowBackgroundLabel = new JLabel("Bone Marrow Background");
        this.boneMarrowBackground = new JTextField(20);
        this.boneMarrowBackground.setEditable(false);
        formPanel.add(boneMarrowBackgroundLabel);
        formPanel.add(this.boneMarrowBackground);
        
        // Fat Pattern
        JLabel fatPatternLabel = new JLabel("Fat Pattern");
        this.fatPattern = MARSUN_Constants.getFatPatternComboBox();
        this.fatPattern.setSelectedIndex(-1);
        formPanel.add(fatPatternLabel);
        formPanel.add(this.fatPattern);
  
        // Reviewer Comment
        JLabel commentReviewerLabel = new JLabel("Reviewer Comments");
        // The comment field is the only editable text field, and checkFormValid does not require
        // it.
        this.commentReviewer = new JTextField(20);
        formPanel.add(commentReviewerLabel);
        formPanel.add(this.commentReviewer);
  
        // Warning
        JLabel warningLabel = new JLabel("Warnings");
        // The initial text matches what isFormValid writes on success.
        this.warning = new JLabel("None");
        formPanel.add(warningLabel);
        formPanel.add(this.warning);
        
        return formPanel;
    }

	@Override
	protected JTextField[] getArraySuvTextFields() {
		// Five fields whose text is in slash-separated SUV form; the spleen size field is returned
		// separately by getArraySizeTextFields.
		return new JTextField[] {this.suvMax, this.liverBackground, this.mediastinalBackground, this.boneMarrowBackground, this.spleenBackground};
		
	}

	@Override
	protected JTextField[] getArraySuvPeakTextFields() {
		// An empty array, not null, since this form has no SUVpeak inputs.
		return new JTextField[0];
	}

	@Override
	protected SizeJTextField[] getArraySizeTextFields() {
		return new SizeJTextField[] {this.spleenSize};
	}

	@Override
	protected JTextField getTmtvTextField() {
		return this.tmtv41;
	}

	@Override
	protected String[] getFileKeys() {
		// A single file key for this round.
		return new String[] {"segmentationMaskCsv"};
	}
	
	@Override
	protected JsonObject getFormAsJson() {
	    // Empty fields and unselected drop-downs are skipped, so the JSON holds keys only for
	    // answered inputs. Non-numeric text makes Double.valueOf throw NumberFormatException.
	    JsonObject json = new JsonObject();

	    if (this.tmtv41.getText().length() > 0) {
	        Double tmtv = Double.valueOf(this.tmtv41.getText());
	        json.addProperty("tmtv", tmtv);
	    }

	    if (this.suvMax.getText().length() > 0) {
	    	// Only the first part is kept. For example, "12.5/0/0" splits into three parts and
	    	// gives tumoralSuvMax 12.5; a plain "12.5" also works because split returns one
	    	// element.
	    	String[] tumorSuvMax = this.suvMax.getText().split("/");
	        json.addProperty("tumoralSuvMax", Double.valueOf(tumorSuvMax[0]));
	    }

	    if (this.suvMaxLocalization.getSelectedIndex() != -1) {
	        // Stores the numeric code of the chosen item, which fillForm maps back through
	        // getLocalizationItemByCode.
	        json.addProperty("tumoralSuvMaxLocation", Integer.valueOf(((LocalizationItem) this.suvMaxLocalization.getSelectedItem()).getValue()));
	    }

	    if (this.liverBackground.getText().length() > 0) {
	    	// All three parts are needed: "3.1/2.4/0.5" gives max 3.1, mean 2.4 and sd 0.5, while
	    	// text with fewer than three parts throws ArrayIndexOutOfBoundsException at the first
	    	// missing index.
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
	        // The spleen size text is parsed as a single number, with no slash form.
	        Double spleenSizeValue = Double.valueOf(this.spleenSize.getText());
	        json.addProperty("spleenSize", spleenSizeValue);
	    }

	    if (this.spleenUptakePattern.getSelectedIndex() != -1) {
	        // Pattern drop-downs hold strings, so the selected text itself is stored.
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

	    if (this.fatPattern.getSelectedIndex() != -1) {
	        json.addProperty("fatPattern", (String) this.fatPattern.getSelectedItem());
	    }

	    if (this.commentReviewer.getText().length() > 0) {
	        // The comment is stored as typed, with no trimming.
	        json.addProperty("comments", this.commentReviewer.getText());
	    }

	    return json;
	}

    @Override
    protected Boolean isFormValid() {
        // Any exception, not only a validation one, ends up as the warning text and a false
        // result.
        try {
            this.checkFormValid();
						// Reset so that a warning from an earlier failed check does not stay once
						// the form becomes valid.
						this.warning.setText("None");
            return true;
        } catch (Exception e) {
            this.warning.setText(e.getMessage());
            return false;
        }
    }

    @Override
    protected void checkFormValid() throws ValidationFormException {
        // Checks run in display order and stop at the first gap, so only one missing item is
        // reported at a time; the reviewer comment is not checked.
        if (this.tmtv41.getText().length() == 0) {
            throw new MissingDataException("Missing TMTV");
        }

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

        if (this.fatPattern.getSelectedIndex() == -1) {
            throw new MissingDataException("Missing Fat Pattern");
        }
    }
    
    @Override
    public void fillForm(JsonObject data) {
    	
    	// Each key is optional, and an absent key leaves the matching component unchanged.
    	if (data.has("tmtv")) {
            this.tmtv41.setText(data.get("tmtv").getAsString());
        }
    	
    	if (data.has("tumoralSuvMax")) {
            // The JSON holds only the max value, so "/0/0" is appended to keep the three-part
            // form. For example, 7.2 becomes "7.2/0/0", and getFormAsJson saves it back as 7.2.
            this.suvMax.setText(data.get("tumoralSuvMax").getAsString() + "/0/0");
        }
    	
    	if (data.has("tumoralSuvMaxLocation")) {
            int selectedSuvMaxLocalization = data.get("tumoralSuvMaxLocation").getAsInt();
            // Maps the stored integer code back to its combo item, reversing the code written by
            // getFormAsJson.
            this.suvMaxLocalization.setSelectedItem(MARSUN_Constants.getLocalizationItemByCode(selectedSuvMaxLocalization));
        }
    	
    	try {
	    	// Gson's get returns null for an absent key, so if any of the three values is missing,
	    	// the getAsString call throws. The catch swallows it and the field keeps its previous
	    	// text, so the three values are written together or not at all.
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
            // The stored number goes back in as plain text, which getFormAsJson parses again with
            // Double.valueOf.
            this.spleenSize.setText(data.get("spleenSize").getAsString());
        }
        
        if (data.has("spleenUptakePattern")) {
            // setSelectedItem on a non-editable combo box ignores a value not in its list, so an
            // unknown pattern leaves the selection as it was.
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
        
        if (data.has("fatPattern")) {
            this.fatPattern.setSelectedItem(data.get("fatPattern").getAsString());
        }
        
        // The JsonNull check is needed because getAsString on a JSON null throws.
        if (data.has("comments") && !data.get("comments").isJsonNull()) {
            String comments = data.get("comments").getAsString();
            if (comments != null) {
                this.commentReviewer.setText(comments);
            }
        }
    }
}
