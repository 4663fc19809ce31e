/*
 * Builds the same Swing PET review form as BIDIFLY_PET0 and maps its fields to and from JSON. It
 * adds three more inputs: a Deauville score, a Lugano score and a spinner counting new lesions.
 * getSpecificForm must run first because every other method reads the widgets it creates. The
 * read-only TMTV and SUV fields are handed to AbstractSpecificForm through getTmtvTextField and
 * getArraySuvTextFields, with SUV text in max/mean/sd form. checkFormValid requires the same
 * fields as the baseline form, then cross-checks Lugano, Deauville and new lesions before it
 * checks the SUV localization.
 */
package fr.mitator.v2.view.specificform.BIDIFLY;

import com.google.gson.JsonObject;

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

public class BIDIFLY_PET1 extends AbstractSpecificForm {
	protected JTextField tmtv41;

	/**
	 * Read-only; its text is max/mean/sd, and only the first part is the tumour SUVmax.
	 */
	protected JTextField suvMax;
	protected JTextField liverBackground;
	protected JTextField mediastinalBackground;
	protected JTextField commentReviewer;

	protected JComboBox<LocalizationItem> suvMaxLocalization;
	protected JComboBox<Boolean> boneMarrowInvasion;
	/**
	 * checkFormValid allows this box to stay unselected, in which case null reaches the
	 * Lugano/Deauville cross-check.
	 */
	protected JComboBox<Integer> deauvilleScore;
	protected JComboBox<String> luganoScore;
	/**
	 * Always holds a whole number from 0 to 50, defaulting to 0, so unlike the combo boxes it is
	 * never unselected.
	 */
	protected JSpinner newLesionsNumber;
	
	/**
	 * Shows "None" after a passing check; otherwise it shows the first failing message.
	 */
	protected JLabel warning;
	
	@Override
	protected JPanel getSpecificForm() {
		
		// Zero rows with two columns grows the grid one label/widget row at a time, in add order.
		JPanel formPanel = new JPanel(new GridLayout(0,2));
		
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
		suvMaxLocalization = BIDIFLY_Constants.getLocalizationComboBox();
		// Index -1 means nothing is chosen; checkFormValid and getFormAsJson both test for it.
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

		JLabel boneMarrowInvasionLabel = new JLabel("Bone Marrow Invasion");
		boneMarrowInvasion = BIDIFLY_Constants.getBooleanComboBox();
		boneMarrowInvasion.setSelectedIndex(-1);
		formPanel.add(boneMarrowInvasionLabel);
		formPanel.add(boneMarrowInvasion);
		
		JLabel deauvilleLabel = new JLabel("Deauville");
		deauvilleScore = BIDIFLY_Constants.getDeauvilleComboBox();
		deauvilleScore.setSelectedIndex(-1);
		formPanel.add(deauvilleLabel);
		formPanel.add(deauvilleScore);

		JLabel newLesionLabel = new JLabel("Number of new Lesions");
		newLesionsNumber = new JSpinner();	
		// The arguments are value 0, minimum 0, maximum 50 and step 1, so the spinner never starts
		// empty and getValue returns an Integer.
		SpinnerModel sm = new SpinnerNumberModel(0, 0, 50, 1);
		newLesionsNumber.setModel(sm); 
		formPanel.add(newLesionLabel);
		formPanel.add(newLesionsNumber);
		
		JLabel luganoLabel = new JLabel("Lugano");
		luganoScore = BIDIFLY_Constants.getLuganoComboBox();
		// Lugano and Deauville start empty like the other boxes, but checkFormValid has no
		// explicit missing check for these two.
		luganoScore.setSelectedIndex(-1);
		formPanel.add(luganoLabel);
		formPanel.add(luganoScore);
		
		JLabel commentReviewerLabel = new JLabel("Reviewer Comments");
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
		// Only these three fields carry SUV values; TMTV is returned on its own, and the form has
		// no size fields.
		JTextField[] suvArray = new JTextField[] {suvMax,liverBackground,mediastinalBackground};
		return suvArray;
	}

	@Override
	protected JTextField[] getArraySizeTextFields() {
		return new JTextField[] {};
	}

	@Override
	protected JTextField getTmtvTextField() {
		return tmtv41;
	}

	@Override
	protected String[] getFileKeys() {
		// Same key that checkFormValid looks for in the current review's files.
		return new String[]{"segmentationMaskCsv"};
	}

	@Override
	protected JsonObject getFormAsJson() {
		// Keys appear only for fields that were filled or selected, except newLesionsNumber, which
		// is always written.
		JsonObject json = new JsonObject();
		
		if (tmtv41.getText().length() > 0) {
			Double tmtv = Double.valueOf(tmtv41.getText());
			json.addProperty("tmtv", tmtv);		
		}
		
		if (suvMax.getText().length() > 0) {
			// Uses the first slash part only, matching the "value/0/0" text that fillForm writes.
			String [] tumorSuvMax = suvMax.getText().split("/");
			json.addProperty("tumoralSuvMax", Double.valueOf(tumorSuvMax[0]));
		}
		if (suvMaxLocalization.getSelectedIndex()!=-1) {
			json.addProperty("tumoralSuvMaxLocation",((LocalizationItem) suvMaxLocalization.getSelectedItem()).getValue());
		}
		if (liverBackground.getText().length() > 0) {
			// "2.1/1.8/0.3" becomes max 2.1, mean 1.8 and sd 0.3; fewer than three parts throw
			// ArrayIndexOutOfBoundsException.
			String [] liverSuvArray = liverBackground.getText().split("/");
			json.addProperty("hepaticSuvMax", Double.valueOf(liverSuvArray[0]));
			json.addProperty("hepaticSuvMean", Double.valueOf(liverSuvArray[1]));
			json.addProperty("hepaticSuvSd", Double.valueOf(liverSuvArray[2]));
		}
		if (mediastinalBackground.getText().length() > 0) {
			String [] mediastinalSuvArray = mediastinalBackground.getText().split("/");
			json.addProperty("mediastinalSuvMax", Double.valueOf(mediastinalSuvArray[0]));
			json.addProperty("mediastinalSuvMean", Double.valueOf(mediastinalSuvArray[1]));
			json.addProperty("mediastinalSuvSd", Double.valueOf(mediastinalSuvArray[2]));
		}
		if (boneMarrowInvasion.getSelectedIndex()!=-1) {
			json.addProperty("boneMarrowInvasion",(Boolean) boneMarrowInvasion.getSelectedItem());
		}
		if (deauvilleScore.getSelectedIndex()!=-1) {
			json.addProperty("deauville",(Integer) deauvilleScore.getSelectedItem());
		}
		// Written unconditionally because the spinner always has a value, so an untouched form
		// stores 0.
		json.addProperty("newLesionsNumber",(Integer) newLesionsNumber.getValue());

		if (luganoScore.getSelectedIndex()!=-1) {
			json.addProperty("lugano",(String) luganoScore.getSelectedItem());
		}
		if (commentReviewer.getText().length() > 0) {
			json.addProperty("comments", commentReviewer.getText());
		}
		return json;
	}

	@Override
	protected Boolean isFormValid() {
		// Catches every exception, so a parse error also becomes a warning and a false result.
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
		// Stops at the first failing check; the CSV upload is required only while a current review
		// exists.
		if ( (visit.currentReview != null && !ArrayUtils.contains(visit.currentReview.files,"segmentationMaskCsv"))) {
			throw new MissingDataException("Missing CSV Upload");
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
		if (boneMarrowInvasion.getSelectedIndex()==-1) {
			throw new MissingDataException("Missing Bone Marrow Invasion");
		}
		
		// Lugano and Deauville may be null here when nothing was chosen. The lesion count is
		// reduced to whether any new lesion exists: for example, 3 gives true and 0 gives false.
		BIDIFLY_Constants.checkLuganoDeauvilleNewLesionCompatibility((String) luganoScore.getSelectedItem(), (Integer) deauvilleScore.getSelectedItem(), ((Integer)newLesionsNumber.getValue())>0);
	
		// Runs after the Lugano check, so when both would fail, the Lugano message is the one
		// reported.
		BIDIFLY_Constants.checkTumoralSuvLocalizationCompatibility(Double.valueOf(suvMax.getText().split("/")[0]), ((LocalizationItem) suvMaxLocalization.getSelectedItem()).getValue());
	
	}

	@Override
	public void fillForm(JsonObject data) {
		
		if (data.has("tmtv")) {
			tmtv41.setText(data.get("tmtv").getAsString());
		}	
		if (data.has("tumoralSuvMax")) {
			// Padding keeps the three-part shape that getFormAsJson splits, so the saved SUVmax
			// survives a save-and-load cycle.
			suvMax.setText(data.get("tumoralSuvMax").getAsString()+"/"+"0"+"/"+"0");
		}	
		if (data.has("tumoralSuvMaxLocation")) {
			int selectedSuvMaxLocalization = data.get("tumoralSuvMaxLocation").getAsInt();		
			// The stored integer code is turned back into the matching localization item.
			suvMaxLocalization.setSelectedItem(BIDIFLY_Constants.getLocalizationItemByCode(selectedSuvMaxLocalization));
		}
		// If any hepatic key is missing, data.get returns null and getAsString throws; the empty
		// catch then leaves the field as it was.
		try{
			String liverSuvMax = data.get("hepaticSuvMax").getAsString();
			String liverSuvMean = data.get("hepaticSuvMean").getAsString();
			String liverSuvSD = data.get("hepaticSuvSd").getAsString();
			liverBackground.setText(liverSuvMax+"/"+liverSuvMean+"/"+liverSuvSD);
		} catch (Exception e) { }

		// Same rule for the mediastinal values: all three keys are needed before the field is set.
		try{
			String mediastinalSuvMax = data.get("mediastinalSuvMax").getAsString();
			String mediastinalSuvMean = data.get("mediastinalSuvMean").getAsString();
			String mediastinalSuvSd = data.get("mediastinalSuvSd").getAsString();
			mediastinalBackground.setText(mediastinalSuvMax+"/"+mediastinalSuvMean+"/"+mediastinalSuvSd);
		} catch (Exception e) { }
		
		if (data.has("boneMarrowInvasion")) {
			boneMarrowInvasion.setSelectedItem(data.get("boneMarrowInvasion").getAsBoolean());
		}
		
		if (data.has("lugano")) {
			luganoScore.setSelectedItem(data.get("lugano").getAsString());
		}
		
		if (data.has("deauville")) {
			// getAsInt is boxed to an Integer, which must equal one of the Deauville items for the
			// selection to change.
			deauvilleScore.setSelectedItem(data.get("deauville").getAsInt());
		}	

		if (data.has("newLesionsNumber")) {
			int newLesionInt = data.get("newLesionsNumber").getAsInt();
			// The spinner's model accepts only 0 to 50; a stored value outside that range makes
			// setValue throw IllegalArgumentException.
			newLesionsNumber.setValue(newLesionInt);
		}		
		
		if (data.has("comments")) {
			commentReviewer.setText(data.get("comments").getAsString());
		}
	}
}
