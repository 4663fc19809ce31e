/*
 * Fallback form returned for visits without a form of their own: its panel shows only a notice,
 * the field and key arrays are empty, the JSON export is null and fillForm ignores its data.
 */
package fr.mitator.v2.view.specificform.DEFAULT;

import com.google.gson.JsonObject;

import fr.mitator.v2.exceptions.ValidationFormException;
import fr.mitator.v2.view.AbstractSpecificForm;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class DEFAULT extends AbstractSpecificForm {
	@Override
	protected JPanel getSpecificForm() {
		JPanel formPanel = new JPanel();
		JLabel tmtvLabel = new JLabel("No Form for this visit");
		formPanel.add(tmtvLabel);

		return formPanel;
	}

	@Override
	protected JTextField[] getArraySuvTextFields() {
		return new JTextField[0];
	}

	@Override
	protected JTextField[] getArraySizeTextFields() {
		return new JTextField[0];
	}

	@Override
	protected JTextField getTmtvTextField() {
		// A new, unattached field on each call, so any text set on it is neither shown nor kept.
		return new JTextField();
	}

	@Override
	protected String[] getFileKeys() {
		return new String[0];
	}

	@Override
	protected JsonObject getFormAsJson() {
		return null;
	}

	@Override
	protected Boolean isFormValid() {
		// Always false; checkFormValid below never throws, so it plays no part in this result.
		return false;
	}

	@Override
	public void fillForm(JsonObject data) {

	}

	@Override
	protected void checkFormValid() throws ValidationFormException {

	}

}
