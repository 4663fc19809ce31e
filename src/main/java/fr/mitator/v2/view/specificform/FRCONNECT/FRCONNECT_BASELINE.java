/*
 * Baseline PET form: a two-column grid of read-only TMTV, SUVmax and liver and mediastinal
 * background fields, a SUVmax location combo box and a warning label. The read-only fields get
 * their text from code, through fillForm or through the field getters below, not from typing.
 * getFormAsJson and fillForm convert between the fields' slash-separated text and flat JSON keys.
 * isFormValid runs checkFormValid and puts the first failure message in the warning label.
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
import javax.swing.JTextField;

import org.apache.commons.lang3.ArrayUtils;

public class FRCONNECT_BASELINE extends AbstractSpecificForm {
	protected JTextField tmtv41;
	protected JTextField suvMax;
	/**
	 * Holds "max/mean/sd" text, for example "2.4/1.9/0.3"; mediastinalBackground uses the same
	 * format.
	 */
	protected JTextField liverBackground;
	protected JTextField mediastinalBackground;
	protected JComboBox<LocalizationItem> suvMaxLocalization;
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
		// Starts with no selection, so a missing location shows up as index -1 in the checks and
		// the export.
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

		JLabel warningLabel = new JLabel("Warnings");
		this.warning = new JLabel("None");

		formPanel.add(warningLabel);
		formPanel.add(this.warning);

		return formPanel;
	}

	@Override
	protected JTextField[] getArraySuvTextFields() {
		// The three SUV-valued read-only fields, in the order suvMax, liver, mediastinal.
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
		// The same key that checkFormValid looks for among the current review's uploaded files.
		return new String[]{"segmentationMaskCsv"};
	}

	@Override
	protected JsonObject getFormAsJson() {
		JsonObject data = new JsonObject();
		// Empty fields are skipped, so their keys are absent from the JSON rather than set to
		// zero.
		if (this.tmtv41.getText().length() > 0) {
			Double tmtv = Double.valueOf(Double.parseDouble(this.tmtv41.getText()));
			data.addProperty("tmtv", tmtv);
		}
		if (this.suvMax.getText().length() > 0) {
			// Only the first slash part is exported: "12.5/0/0" gives tumoralSuvMax 12.5.
			String[] tumorSuvMax = this.suvMax.getText().split("/");
			data.addProperty("tumoralSuvMax", Double.valueOf(Double.parseDouble(tumorSuvMax[0])));
		}
		if (this.suvMaxLocalization.getSelectedIndex() != -1) {
			// Stores the item's numeric code, not its label; fillForm maps it back with
			// getLocalizationItemByCode.
			data.addProperty("tumoralSuvMaxLocation", Integer.valueOf(((LocalizationItem)this.suvMaxLocalization.getSelectedItem()).getValue()));
		}
		if (this.liverBackground.getText().length() > 0) {
			// Expects three parts: "2.4/1.9/0.3" gives hepaticSuvMax 2.4, hepaticSuvMean 1.9 and
			// hepaticSuvSd 0.3.
			String[] liverSuvArray = this.liverBackground.getText().split("/");
			data.addProperty("hepaticSuvMax", Double.valueOf(Double.parseDouble(liverSuvArray[0])));
			data.addProperty("hepaticSuvMean", Double.valueOf(Double.parseDouble(liverSuvArray[1])));
			data.addProperty("hepaticSuvSd", Double.valueOf(Double.parseDouble(liverSuvArray[2])));
		}
		if (this.mediastinalBackground.getText().length() > 0) {
			String[] mediastinalSuvArray = this.mediastinalBackground.getText().split("/");
			data.addProperty("mediastinalSuvMax", Double.valueOf(Double.parseDouble(mediastinalSuvArray[0])));
			data.addProperty("mediastinalSuvMean", Double.valueOf(Double.parseDouble(mediastinalSuvArray[1])));
			data.addProperty("mediastinalSuvSd", Double.valueOf(Double.parseDouble(mediastinalSuvArray[2])));
		}

		return data;
	}

	@Override
	protected Boolean isFormValid() {
		// Any exception from the checks, not only a validation one, ends up as the warning text
		// and a false result.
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
	public void fillForm(JsonObject data) {
		if (data.has("tmtv")) {
			this.tmtv41.setText(data.get("tmtv").getAsString());
		}
		if (data.has("tumoralSuvMax")) {
			// Pads the single stored value to the three-part text, so 12.5 shows as "12.5/0/0" and
			// exports back as 12.5.
			this.suvMax.setText(new StringBuilder().append(data.get("tumoralSuvMax").getAsString()).append("/0/0").toString());
		}
		if (data.has("tumoralSuvMaxLocation")) {
			int selectedSuvMaxLocation = data.get("tumoralSuvMaxLocation").getAsInt();
			this.suvMaxLocalization.setSelectedItem(Constants.getLocalizationItemByCode(selectedSuvMaxLocation));
		}

		// If any of the three keys is absent, data.get returns null and getAsString throws; the
		// empty catch leaves the field unchanged, so it is set only when all three keys are
		// present.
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
	}

	@Override
	protected void checkFormValid() throws ValidationFormException {
		// The upload check is skipped when there is no current review; otherwise it runs first, so
		// a missing CSV is reported before any empty field.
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
	}

}
