/*
 * Supplies a specific form with no inputs: its panel holds only the "No Form for this visit"
 * label, every field array and the file key list are empty, getFormAsJson returns null and
 * fillForm ignores its data.
 */
package fr.mitator.v2.view.specificform.DEFAULT;

import com.google.gson.JsonObject;

import fr.mitator.v2.data.SizeJTextField;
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
	protected JTextField[] getArraySuvPeakTextFields() {
		return new JTextField[0];
	}

	@Override
	protected SizeJTextField[] getArraySizeTextFields() {
		return new SizeJTextField[0];
	}

	@Override
	protected JTextField getTmtvTextField() {
		// A new, unattached field is returned on every call, so text set on one call's result is
		// not seen by the next call.
		return new JTextField();
	}

	@Override
	protected String[] getFileKeys() {
		return new String[]{};
	}

	@Override
	protected JsonObject getFormAsJson() {
		return null;
	}

	@Override
	protected Boolean isFormValid() {
		// Returns false without calling checkFormValid, whose body is empty and never throws.
		return false;
	}

	@Override
	protected void checkFormValid() throws ValidationFormException {

	}

	@Override
	public void fillForm(JsonObject data) {}

}
