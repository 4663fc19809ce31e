package fr.mitator.v2.view.specificform.LYSARC;

import fr.mitator.v2.exceptions.IncorrectDataException;
import fr.mitator.v2.exceptions.ValidationFormException;
import fr.mitator.v2.view.specificform.GLOASIS.GLOASIS_Constants;

import javax.swing.JComboBox;

/**
 * Combo boxes and consistency checks shared by the LYSARC study forms. Each combo box is new on
 * every call, because a Swing component can have only one parent.
 */
public class Constants {

	/**
	 * The LYSARC localization table is the one GLOASIS_Constants lists, 0 "Not applicable"
	 * included. Returns null for a code not in the table.
	 */
	public static LocalizationItem getLocalizationItemByCode(int code) {
		return GLOASIS_Constants.getLocalizationItemByCode(code);
	}

	public static JComboBox<LocalizationItem> getLocalizationComboBox() {
		return GLOASIS_Constants.getLocalizationComboBox();
	}

	public static JComboBox<Integer> getDeauvilleComboBox() {
		return new JComboBox<Integer>(new Integer[] {1, 2, 3, 4, 5});
	}

	public static JComboBox<String> getDeauville5a5bComboBox() {
		return new JComboBox<String>(new String[] {"1", "2", "3", "4", "5a", "5b"});
	}

	public static JComboBox<String> getLuganoComboBox() {
		return new JComboBox<String>(new String[] {"CMR", "PMR", "NMR", "PMD"});
	}

	public static JComboBox<Boolean> getBooleanComboBox() {
		return new JComboBox<Boolean>(new Boolean[] {Boolean.TRUE, Boolean.FALSE});
	}

	/**
	 * The house's wording of an uptake pattern, as GLOASIS_Constants lists it; bone marrow adds
	 * "Equivocal aspect".
	 */
	public static JComboBox<String> getPatternComboBox() {
		return GLOASIS_Constants.getSpleenPatternComboBox();
	}

	public static JComboBox<String> getSpleenPatternComboBox() {
		return GLOASIS_Constants.getSpleenPatternComboBox();
	}

	public static JComboBox<String> getBoneMarrowPatternComboBox() {
		return GLOASIS_Constants.getBoneMarrowPatternComboBox();
	}

	/**
	 * CMR needs a Deauville score of 1 to 3, PMD needs 5 and any other response 4 or 5; a new
	 * lesion needs PMD. A null Lugano passes, and a null Deauville skips the pairing.
	 */
	public static void checkLuganoDeauvilleNewLesionCompatibility(String lugano, Integer deauville, boolean hasNewLesion) throws ValidationFormException {
		if (lugano == null) return;
		if (hasNewLesion && !"PMD".equals(lugano)) {
			throw new IncorrectDataException("New lesion needs Lugano PMD");
		}
		if (deauville == null) return;
		boolean compatible = "CMR".equals(lugano) ? deauville <= 3 : "PMD".equals(lugano) ? deauville == 5 : deauville >= 4;
		if (!compatible) {
			throw new IncorrectDataException("Lugano / Deauville incompatibility");
		}
	}

	/**
	 * A value that the user types must read as a number: "2.5" passes, "2,5" does not.
	 */
	public static void checkNumber(String text, String name) throws ValidationFormException {
		try {
			Double.parseDouble(text);
		} catch (NumberFormatException e) {
			throw new IncorrectDataException("Incorrect " + name);
		}
	}

	/**
	 * A tumoral SuvMax of 0 ("Not Mesurable") goes with localization 0 "Not applicable" only, and
	 * a positive SuvMax with any other localization.
	 */
	public static void checkTumoralSuvLocalizationCompatibility(Double suvMax, int code) throws ValidationFormException {
		if (suvMax == null) return;
		if ((suvMax == 0 && code != 0) || (suvMax > 0 && code == 0)) {
			throw new IncorrectDataException("SuvMax / Localization incompatibility");
		}
	}
}
