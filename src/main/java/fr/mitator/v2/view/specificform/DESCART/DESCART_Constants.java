package fr.mitator.v2.view.specificform.DESCART;

import fr.mitator.v2.view.specificform.LYSARC.Constants;

import javax.swing.JComboBox;

/**
 * The shared LYSARC combo boxes and checks, plus the certainty scale and Ann Arbor stage of the
 * DESCART forms.
 */
public class DESCART_Constants extends Constants {

	public static JComboBox<String> getCertaintyScaleComboBox() {
		return new JComboBox<String>(new String[] {"Certain", "Probable", "Uncertain"});
	}

	public static JComboBox<Integer> getAnnArborStageComboBox() {
		return new JComboBox<Integer>(new Integer[] {1, 2, 3, 4});
	}
}
