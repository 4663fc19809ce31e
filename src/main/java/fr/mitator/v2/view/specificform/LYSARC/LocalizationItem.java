package fr.mitator.v2.view.specificform.LYSARC;

/**
 * One LYSARC localization: the code saved in the form JSON and the label shown in the combo box.
 */
public class LocalizationItem {

	private int code;
	private String label;

	public LocalizationItem(int code, String label) {
		this.code = code;
		this.label = label;
	}

	public int getValue() {
		return code;
	}

	@Override
	public String toString() {
		return label;
	}
}
