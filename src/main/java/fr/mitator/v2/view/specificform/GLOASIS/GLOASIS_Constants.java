/*
 * Holds the fixed choice lists for the GLOASIS forms: a table of localization codes with labels, a
 * lookup from a code back to its table entry, and factories for the localization, spleen pattern
 * and bone marrow pattern combo boxes. GLOASIS_PET0 builds its form from the combo boxes and uses
 * the lookup to reselect a saved code. It also calls checkNumber through this class, which gets it
 * from Constants.
 */
package fr.mitator.v2.view.specificform.GLOASIS;

import fr.mitator.v2.view.specificform.LYSARC.Constants;
import fr.mitator.v2.view.specificform.LYSARC.LocalizationItem;

import javax.swing.JComboBox;

/**
 * The codes in the table are not contiguous (10, 24, 26 and others are absent), so an entry's
 * position is not its code: code 11 sits at index 10. The array is static, so every combo box
 * built here shares the same LocalizationItem instances.
 */
public class GLOASIS_Constants extends Constants {

	// LYSARC localization codes with their display labels
	private static LocalizationItem[] lysarcLocalizationCode= {
			new LocalizationItem(0, "Not applicable"),
			new LocalizationItem(1, "Cervical right"),
			new LocalizationItem(2, "Cervical left"),
			new LocalizationItem(3, "Supraclavicular right"),
			new LocalizationItem(4, "Supraclavicular left"),
			new LocalizationItem(5, "Axillary right"),
			new LocalizationItem(6, "Axillary left"),
			new LocalizationItem(7, "Inguinal right / Femoral right"),
			new LocalizationItem(8, "Inguinal left / Femoral left"),
			new LocalizationItem(9, "Mediastinal"),
			new LocalizationItem(11, "Retroperitoneal / Para-aortic"),
			new LocalizationItem(12, "Mesenteric"),
			new LocalizationItem(13, "Iliac right"),
			new LocalizationItem(14, "Iliac left"),
			new LocalizationItem(15, "Splenic hilar"),
			new LocalizationItem(16, "Epitrochlear right"),
			new LocalizationItem(17, "Epitrochlear left"),
			new LocalizationItem(18, "Popliteal right"),
			new LocalizationItem(19, "Popliteal left"),
			new LocalizationItem(20, "Other nodal involvement"),
			new LocalizationItem(21, "Liver"),
			new LocalizationItem(22, "Ascites"),
			new LocalizationItem(23, "Pleura"),
			new LocalizationItem(25, "Lung"),
			new LocalizationItem(27, "Spleen"),
			new LocalizationItem(28, "Pericardium"),
			new LocalizationItem(29, "Breast"),
			new LocalizationItem(31, "Gonadal"),
			new LocalizationItem(33, "Kidney"),
			new LocalizationItem(35, "Adrenal"),
			new LocalizationItem(37, "Thyroid"),
			new LocalizationItem(38, "Skin"),
			new LocalizationItem(39, "Bone"),
			new LocalizationItem(41, "Blood"),
			new LocalizationItem(42, "Tonsil"),
			new LocalizationItem(43, "Cavum"),
			new LocalizationItem(44, "Parotid"),
			new LocalizationItem(45, "Occular area (eyelid / conjunctiva / lacrimal gland / orbit NOS)"),
			new LocalizationItem(46, "Sinus"),
			new LocalizationItem(48, "Oesophagus"),
			new LocalizationItem(49, "Stomach"),
			new LocalizationItem(50, "Duodenum"),
			new LocalizationItem(51, "Colon"),
			new LocalizationItem(52, "Caecum"),
			new LocalizationItem(53, "Ileon"),
			new LocalizationItem(54, "Rectum"),
			new LocalizationItem(56, "Bone marrow"),
			new LocalizationItem(57, "Urinary tract"),
			new LocalizationItem(58, "Soft tissues"),
			new LocalizationItem(59, "Heart"),
			new LocalizationItem(60, "Other extra-nodal involvement"),
			new LocalizationItem(61, "Splenic node"),
			new LocalizationItem(62, "Hepatic node"),
			new LocalizationItem(63, "Pancreas"),
			new LocalizationItem(64, "Meningeal"),
			new LocalizationItem(65, "Other Central Nervous System"),
			new LocalizationItem(66, "Small intestine"),
			new LocalizationItem(67, "Ileo-caecal junction"),
			new LocalizationItem(68, "Pulmonary hilar right"),
			new LocalizationItem(69, "Pulmonary hilar left"),
			new LocalizationItem(70, "Pulmonary hilar bilateral"),
			new LocalizationItem(71, "Hepatic hilar"),
			new LocalizationItem(72, "Infraclavicular right"),
			new LocalizationItem(73, "Infraclavicular left"),
			new LocalizationItem(74, "Infraclavicular bilateral")
	};

	/**
	 * Linear scan that returns the table's own instance, the same object held by any combo box
	 * from getLocalizationComboBox, so setSelectedItem finds it; a code not in the table, such as
	 * 10, gives null.
	 */
	public static LocalizationItem getLocalizationItemByCode(int code) {
		for (LocalizationItem localizationItem : lysarcLocalizationCode) {
			if (localizationItem.getValue() == code) return localizationItem;
		}
		return null;
	}
	
	public static JComboBox<LocalizationItem> getLocalizationComboBox() {
		// A new combo box on each call, so forms never share one component; items appear in table
		// order.
		JComboBox<LocalizationItem> localization = new JComboBox<LocalizationItem>();
		for (LocalizationItem localizationItem : lysarcLocalizationCode) {
			// Adding to an empty combo box selects the first item, so callers that need no default
			// choice reset the index to -1 afterwards.
			localization.addItem(localizationItem);
		}
		return localization;
	}
	
	/**
	 * Labels are stored as they are: GLOASIS_PET0 saves the selected string and reselects by that
	 * string, so rewording a label stops saved values from being reselected.
	 */
	public static JComboBox<String> getSpleenPatternComboBox() {
		JComboBox<String> pattern = new JComboBox<String>();
		pattern.addItem("Pathological aspect");
		pattern.addItem("Reactional aspect");
		pattern.addItem("Normal aspect");
		return pattern;
	}
	
	/**
	 * Same scheme as the spleen list, with an extra Equivocal aspect choice.
	 */
	public static JComboBox<String> getBoneMarrowPatternComboBox() {
		JComboBox<String> pattern = new JComboBox<String>();
		pattern.addItem("Pathological aspect");
		pattern.addItem("Reactional aspect");
		pattern.addItem("Equivocal aspect");
		pattern.addItem("Normal aspect");
		return pattern;
	}
}
