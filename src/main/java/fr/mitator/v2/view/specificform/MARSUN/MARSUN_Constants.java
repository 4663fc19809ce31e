/*
 * Supplies the fixed choice lists for the MARSUN form and the check that a Lugano response agrees
 * with a Deauville score. Localization entries live in one static table of code and label pairs,
 * which backs both the code lookup and the localization combo box, so an entry added to the table
 * appears in both. The pattern combo boxes hold fixed label lists. isLuganoDeauvilleCompatible
 * wraps the throwing check for callers that only need a yes or no.
 */
package fr.mitator.v2.view.specificform.MARSUN;

import fr.mitator.v2.exceptions.ValidationFormException;
import fr.mitator.v2.view.specificform.LYSARC.Constants;
import fr.mitator.v2.view.specificform.LYSARC.LocalizationItem;

import javax.swing.JComboBox;

public class MARSUN_Constants extends Constants {

	/**
	 * Codes are not contiguous (10, 24 and 26 are among those absent), so entries are found by
	 * scanning values, not by array index. The combo box lists them in this order.
	 */
	private static LocalizationItem[] lysarcLocalizationCode = {
		new LocalizationItem(   1, "Cervical right"),
		new LocalizationItem(   2, "Cervical left"),
		new LocalizationItem(   3, "Supraclavicular right"),
		new LocalizationItem(   4, "Supraclavicular left"),
		new LocalizationItem(   5, "Axillary right"),
		new LocalizationItem(   6, "Axillary left"),
		new LocalizationItem(   7, "Inguinal right / Femoral right"),
		new LocalizationItem(   8, "Inguinal left / Femoral left"),
		new LocalizationItem(   9, "Mediastinal"),
		new LocalizationItem(  11, "Retroperitoneal / Para-aortic"),
		new LocalizationItem(  12, "Mesenteric"),
		new LocalizationItem(  13, "Iliac right"),
		new LocalizationItem(  14, "Iliac left"),
		new LocalizationItem(  15, "Splenic hilar"),
		new LocalizationItem(  16, "Epitrochlear right"),
		new LocalizationItem(  17, "Epitrochlear left"),
		new LocalizationItem(  18, "Popliteal right"),
		new LocalizationItem(  19, "Popliteal left"),
		new LocalizationItem(  20, "Other nodal involvement"),
		new LocalizationItem(  21, "Liver"),
		new LocalizationItem(  22, "Ascites"),
		new LocalizationItem(  23, "Pleura"),
		new LocalizationItem(  25, "Lung"),
		new LocalizationItem(  27, "Spleen"),
		new LocalizationItem(  28, "Pericardium"),
		new LocalizationItem(  29, "Breast"),
		new LocalizationItem(  31, "Gonadal"),
		new LocalizationItem(  33, "Kidney"),
		new LocalizationItem(  35, "Adrenal"),
		new LocalizationItem(  37, "Thyroid"),
		new LocalizationItem(  38, "Skin"),
		new LocalizationItem(  39, "Bone"),
		new LocalizationItem(  41, "Blood"),
		new LocalizationItem(  42, "Tonsil"),
		new LocalizationItem(  43, "Cavum"),
		new LocalizationItem(  44, "Parotid"),
		new LocalizationItem(  45, "Occular area (eyelid / conjunctiva / lacrimal gland / orbit NOS)"),
		new LocalizationItem(  46, "Sinus"),
		new LocalizationItem(  48, "Oesophagus"),
		new LocalizationItem(  49, "Stomach"),
		new LocalizationItem(  50, "Duodenum"),
		new LocalizationItem(  51, "Colon"),
		new LocalizationItem(  52, "Caecum"),
		new LocalizationItem(  53, "Ileon"),
		new LocalizationItem(  54, "Rectum"),
		new LocalizationItem(  56, "Bone marrow"),
		new LocalizationItem(  57, "Urinary tract"),
		new LocalizationItem(  58, "Soft tissues"),
		new LocalizationItem(  59, "Heart"),
		new LocalizationItem(  60, "Other extra-nodal involvement"),
		new LocalizationItem(  61, "Splenic node"),
		new LocalizationItem(  62, "Hepatic node"),
		new LocalizationItem(  63, "Pancreas"),
		new LocalizationItem(  64, "Meningeal"),
		new LocalizationItem(  65, "Other Central Nervous System"),
		new LocalizationItem(  66, "Small intestine"),
		new LocalizationItem(  67, "Ileo-caecal junction"),
		new LocalizationItem(  68, "Pulmonary hilar right"),
		new LocalizationItem(  69, "Pulmonary hilar left"),
		new LocalizationItem(  70, "Pulmonary hilar bilateral"),
		new LocalizationItem(  71, "Hepatic hilar"),
		new LocalizationItem(  72, "Infraclavicular right"),
		new LocalizationItem(  73, "Infraclavicular left"),
		new LocalizationItem(  74, "Infraclavicular bilateral"),
	};
	
	/**
	 * Scans linearly and returns the first entry with that code, or null when no entry has it. For
	 * example, 10 gives null, so callers must handle null.
	 */
	public static LocalizationItem getLocalizationItemByCode(int code) {
		for (LocalizationItem localizationItem : lysarcLocalizationCode) {
			if (localizationItem.getValue() == code) {
				return localizationItem;
			}
		}
		return null;
	}
	
	/**
	 * A new box is built on each call, so every form field owns its own selection. A JComboBox
	 * selects its first added item, so Cervical right (code 1) starts selected.
	 */
	public static JComboBox<LocalizationItem> getLocalizationComboBox() {
		JComboBox<LocalizationItem> localization = new JComboBox<LocalizationItem>();
		for (LocalizationItem localizationItem : lysarcLocalizationCode) {
			localization.addItem(localizationItem);
		}
		
		return localization;
	}
	
	/**
	 * Like the other builders, each call returns a fresh box with Normal first, and so selected by
	 * default.
	 */
	public static JComboBox<String> getSpleenPatternComboBox() {
		JComboBox<String> spleenPattern = new JComboBox<String>();
		spleenPattern.addItem("Normal");
		spleenPattern.addItem("Splenectomy");
		spleenPattern.addItem("Focal involvment");
		spleenPattern.addItem("Diffuse involvment");
		return spleenPattern;
	}
	public static JComboBox<String> getBoneMarrowPatternComboBox() {
		JComboBox<String> boneMarrowPattern = new JComboBox<String>();
		boneMarrowPattern.addItem("Normal");
		boneMarrowPattern.addItem("Focal involvment");
		boneMarrowPattern.addItem("Diffuse involvment");
		return boneMarrowPattern;
	}
	public static JComboBox<String> getFatPatternComboBox() {
		JComboBox<String> fatPattern = new JComboBox<String>();
		fatPattern.addItem("Normal");
		fatPattern.addItem("Involved");
		return fatPattern;
	}
	
	/**
	 * The rules are: CMR needs a Deauville score of 1 to 3, PMR or NMR need 4 or more, and PMD
	 * needs 5. Any other non-null Lugano value is rejected with a score of 1 to 3. For example,
	 * CMR with 4 throws, PMD with 4 throws and PMD with 5 passes. A null Lugano passes with any
	 * score. Only the score's leading digit is read, so "5a" and "5b" count as 5.
	 */
	public static void checkLuganoDeauvilleCompatibility(String lugano, String deauvilleStr) throws ValidationFormException {
		// Only the first character is parsed, so "5b" gives 5. A null, empty or non-digit score
		// throws an unchecked exception here instead of a ValidationFormException.
		Integer deauville = Integer.parseInt(deauvilleStr.substring(0, 1));

		// Branches are tried in order and the first match throws, so a pair such as NMR with 5 or
		// CMR with 2 reaches the end and passes.
		if ("CMR".equals(lugano) && deauville != null && deauville >= 4) {
			throw new ValidationFormException("Lugano / Deauville incompatibility");
		} else if (("PMR".equals(lugano) || "NMR".equals(lugano))
				&& deauville != null && deauville <= 3) {
			throw new ValidationFormException("Lugano / Deauville incompatibility");
		} else if ("PMD".equals(lugano) && deauville != null && deauville <= 4) {
			throw new ValidationFormException("Lugano / Deauville incompatibility");
		} else if (deauville != null && (deauville == 1 || deauville == 2 || deauville == 3)
				&& lugano != null && !"CMR".equals(lugano)) {
			// Reached for a score of 1 to 3 only when the label is not PMR, NMR or PMD. For
			// example, a label outside those three and CMR, with a score of 2, throws here.
			throw new ValidationFormException("Lugano / Deauville incompatibility");
		} else if (deauville != null && (deauville == 4 || deauville == 5)
				&& lugano != null && ("CMR".equals(lugano))) {
			throw new ValidationFormException("Lugano / Deauville incompatibility");
		}
	}

	/**
	 * Any exception counts as incompatible, including the parse errors from an empty or
	 * non-numeric score, so those inputs return false instead of throwing. A null Lugano with "5"
	 * returns true.
	 */
	public static boolean isLuganoDeauvilleCompatible(String lugano, String deauville) {
		try {
			checkLuganoDeauvilleCompatibility(lugano, deauville);
			return true;
		} catch (Exception e) {
			return false;
		}
	}
}
