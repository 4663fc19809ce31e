/*
 * Follow-up PET1 form: the baseline fields plus Deauville and Lugano combo boxes and a new-lesion
 * counter, in the same two-column grid. The read-only SUV and TMTV fields get their text from
 * code, and getFormAsJson and fillForm convert between their slash-separated text and flat JSON
 * keys, here including deauville, lugano and newLesionsNumber. checkFormValid runs the
 * missing-data checks, then passes the three scores to Constants for a cross-check. isFormValid
 * shows the first failure in the warning label.
 */
package fr.mitator.v2.view.specificform.FRCONNECT;

import com.google.gson.JsonObject;

import fr.mitator.v2.data.SizeJTextField;
import fr.mitator.v2.exceptions.MissingDataException;
import fr.mitator.v2.exceptions.ValidationFormException;
import fr.mitator.v2.view.AbstractSpecificForm;
import fr.mitator.v2.view.specificform.LYSARC.Constants;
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

public class FRCONNECT_PET1 extends AbstractSpecificForm {
	protected JTextField tmtv41;
	protected JTextField suvMax;
	protected JTextField liverBackground;
	protected JTextField mediastinalBackground;
	protected JComboBox<LocalizationItem> suvMaxLocalization;
	/**
	 * Holds Integer scores; getFormAsJson casts the selected item to Integer.
	 */
	protected JComboBox<Integer> deauvilleScore;
	protected JComboBox<String> luganoScore;
	protected JSpinner newLesionsNumber;
	protected JLabel warning;

	@Override
	protected JPanel getSpecificForm() {
		JPanel formPanel = new JPanel(new GridLayout(0, 2));
		JLabel tmtvLabel = new JLabel("TMTV 41");
		this.tmtv41 = new JTextField(5);
		this.tmtv41.setEditable(false);

		formPanel.add(tmtvLabel);
		formPanel.add(this.tmtv41);

		JLabel suvMaxLabel = new JLabel("SuvMax");
		this.suvMax = new JTextField(5);
		this.suvMax.setEditable(false);
		formPanel.add(suvMaxLabel);
		formPanel.add(this.suvMax);

		JLabel suvMaxLocalizationLabel = new JLabel("SuvMax Localization");
		this.suvMaxLocalization = Constants.getLocalizationComboBox();
		// Starts unselected so checkFormValid sees index -1 for a missing location.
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

		JLabel deauvilleLabel = new JLabel("Deauville");
		this.deauvilleScore = Constants.getDeauvilleComboBox();
		// No Deauville choice at start, and the same for Lugano below; the selected item is then
		// null and getFormAsJson leaves out the key.
		this.deauvilleScore.setSelectedIndex(-1);
		formPanel.add(deauvilleLabel);
		formPanel.add(this.deauvilleScore);

		JLabel newLesionLabel = new JLabel("Number of new Lesions");
		this.newLesionsNumber = new JSpinner();

		// Starts at 0 and allows 0 to 50 in steps of 1.
		SpinnerModel sm = new SpinnerNumberModel(0, 0, 50, 1);
		this.newLesionsNumber.setModel(sm);
		formPanel.add(newLesionLabel);
		formPanel.add(this.newLesionsNumber);

		JLabel luganoLabel = new JLabel("Lugano");
		this.luganoScore = Constants.getLuganoComboBox();
		this.luganoScore.setSelectedIndex(-1);
		formPanel.add(luganoLabel);
		formPanel.add(this.luganoScore);

		JLabel warningLabel = new JLabel("Warnings");
		this.warning = new JLabel("None");
		formPanel.add(warningLabel);
		formPanel.add(this.warning);
		return formPanel;
	}

	@Override
	protected JTextField[] getArraySuvTextFields() {
		// suvMax, liver, mediastinal: the three SUV-valued read-only fields.
		return new JTextField[]{this.suvMax, this.liverBackground, this.mediastinalBackground};
	}

	@Override
	protected SizeJTextField[] getArraySizeTextFields() {
		return new SizeJTextField[0];
	}

	@Override
	protected JTextField[] getArraySuvPeakTextFields() {
		return new JTextField[0];
	}

	@Override
	protected JTextField getTmtvTextField() {
		return this.tmtv41;
	}

	@Override
	protected String[] getFileKeys() {
		// Key of the segmentation CSV, also looked for among the current review's files in
		// checkFormValid.
		return new String[]{"segmentationMaskCsv"};
	}

	@Override
	protected JsonObject getFormAsJson() {
		JsonObject json = new JsonObject();
		// Empty text skips the key instead of writing zero.
		if (this.tmtv41.getText().length() > 0) {
			Double tmtv = Double.valueOf(Double.parseDouble(this.tmtv41.getText()));
			json.addProperty("tmtv", tmtv);
		}
		if (this.suvMax.getText().length() > 0) {
			// First slash part only: "8.2/0/0" exports tumoralSuvMax 8.2.
			String[] tumorSuvMax = this.suvMax.getText().split("/");
			json.addProperty("tumoralSuvMax", Double.valueOf(Double.parseDouble(tumorSuvMax[0])));
		}
		// Stores the location's numeric code, which fillForm turns back into an item with
		// getLocalizationItemByCode.
		if (this.suvMaxLocalization.getSelectedIndex() != -1) {
			json.addProperty("tumoralSuvMaxLocation", Integer.valueOf(((LocalizationItem)this.suvMaxLocalization.getSelectedItem()).getValue()));
		}
		if (this.liverBackground.getText().length() > 0) {
			// Three parts, max/mean/sd: "2.4/1.9/0.3" becomes hepaticSuvMax 2.4, hepaticSuvMean
			// 1.9 and hepaticSuvSd 0.3.
			String[] liverSuvArray = this.liverBackground.getText().split("/");
			json.addProperty("hepaticSuvMax", Double.valueOf(Double.parseDouble(liverSuvArray[0])));
			json.addProperty("hepaticSuvMean", Double.valueOf(Double.parseDouble(liverSuvArray[1])));
			json.addProperty("hepaticSuvSd", Double.valueOf(Double.parseDouble(liverSuvArray[2])));
		}
		if (this.mediastinalBackground.getText().length() > 0) {
			String[] mediastinalSuvArray = this.mediastinalBackground.getText().split("/");
			json.addProperty("mediastinalSuvMax", Double.valueOf(Double.parseDouble(mediastinalSuvArray[0])));
			json.addProperty("mediastinalSuvMean", Double.valueOf(Double.parseDouble(mediastinalSuvArray[1])));
			json.addProperty("mediastinalSuvSd", Double.valueOf(Double.parseDouble(mediastinalSuvArray[2])));
		}
		if (this.deauvilleScore.getSelectedIndex() != -1) {
			json.addProperty("deauville", (Integer)this.deauvilleScore.getSelectedItem());
		}
		// Always written, even when 0, because the spinner model always holds a value.
		json.addProperty("newLesionsNumber", (Integer)this.newLesionsNumber.getValue());
		if (this.luganoScore.getSelectedIndex() != -1) {
			json.addProperty("lugano", (String)this.luganoScore.getSelectedItem());
		}

		return json;
	}

	@Override
	protected Boolean isFormValid() {
		// Any exception, not only MissingDataException, becomes the warning text and a false
		// result.
		try {
			checkFormValid();
			this.warning.setText("None");
			return true;
		} catch (Exception e) {
			this.warning.setText(e.getMessage());
		}
		return false;
	}

	@Override
	protected void checkFormValid() throws ValidationFormException {
		// Skipped when there is no current review; otherwise a missing CSV upload is the first
		// failure reported.
		if ((this.visit.currentReview != null) && (!ArrayUtils.contains(this.visit.currentReview.files, "segmentationMaskCsv"))) {
			throw new MissingDataException("Missing CSV Upload");
		}
		if (this.suvMax.getText().length() == 0) {
			throw new MissingDataException("Missing SuvMax");
		}
		if (this.suvMaxLocalization.getSelectedIndex() == -1) {
			throw new MissingDataException("Missing SuvMax Location");
		}
		if (this.liverBackground.getText().length() == 0) {
			throw new MissingDataException("Missing Liver Background");
		}
		if (this.mediastinalBackground.getText().length() == 0) {
			throw new MissingDataException("Missing Mediastinal Background");
		}
		// Reached only after every missing-data check passes. Unselected combo boxes pass null,
		// and lesions count only as present or absent, so 3 and 1 new lesions give the same
		// result. Anything thrown here reaches isFormValid.
		Constants.checkLuganoDeauvilleNewLesionCompatibility((String)this.luganoScore.getSelectedItem(), (Integer)this.deauvilleScore.getSelectedItem(), (Integer)this.newLesionsNumber.getValue() > 0);
	}

	@Override
	public void fillForm(JsonObject data) {
		if (data.has("tmtv")) {
			this.tmtv41.setText(data.get("tmtv").getAsString());
		}
		if (data.has("tumoralSuvMax")) {
			// Pads the stored value to three parts: 8.2 shows as "8.2/0/0", which exports back as
			// 8.2.
			this.suvMax.setText(new StringBuilder().append(data.get("tumoralSuvMax").getAsString()).append("/0/0").toString());
		}
		if (data.has("tumoralSuvMaxLocation")) {
			int selectedSuvMaxLocation = data.get("tumoralSuvMaxLocation").getAsInt();
			this.suvMaxLocalization.setSelectedItem(Constants.getLocalizationItemByCode(selectedSuvMaxLocation));
		}

		// An absent key makes data.get return null and getAsString throw; the empty catch leaves
		// the field as it was, so it is set only when all three keys exist.
		try {
			String liverSuvMax = data.get("hepaticSuvMax").getAsString();
			String liverSuvMean = data.get("hepaticSuvMean").getAsString();
			String liverSuvSD = data.get("hepaticSuvSd").getAsString();
			this.liverBackground.setText(new StringBuilder().append(liverSuvMax).append("/").append(liverSuvMean).append("/").append(liverSuvSD).toString());
		}
		catch (Exception e) {}

		try {
			String mediastinalSuvMax = data.get("mediastinalSuvMax").getAsString();
			String mediastinalSuvMean = data.get("mediastinalSuvMean").getAsString();
			String mediastinalSuvSd = data.get("mediastinalSuvSd").getAsString();
			this.mediastinalBackground.setText(new StringBuilder().append(mediastinalSuvMax).append("/").append(mediastinalSuvMean).append("/").append(mediastinalSuvSd).toString());
		}
		catch (Exception e) {}

		if (data.has("lugano")) {
			this.luganoScore.setSelectedItem(data.get("lugano").getAsString());
		}

		if (data.has("deauville")) {
			// getAsInt is boxed to Integer, so equals can match one of the combo box's Integer
			// items.
			this.deauvilleScore.setSelectedItem(data.get("deauville").getAsInt());
		}
		if (data.has("newLesionsNumber")) {
			int newLesionInt = data.get("newLesionsNumber").getAsInt();
			// Boxed to Integer for the spinner's number model.
			this.newLesionsNumber.setValue(Integer.valueOf(newLesionInt));
		}
	}
}
