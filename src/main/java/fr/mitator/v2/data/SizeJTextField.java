package fr.mitator.v2.data;

import javax.swing.JTextField;

/**
 * Text field for a size measured in the viewer, shown in its own unit ("mm" or "cm").
 */
public class SizeJTextField extends JTextField {

	private String unit;

	public SizeJTextField(int columns) {
		super(columns);
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public String getUnit() {
		return unit;
	}
}
