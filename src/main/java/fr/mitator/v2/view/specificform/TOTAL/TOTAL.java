package fr.mitator.v2.view.specificform.TOTAL;

import fr.mitator.v2.data.Visit;
import fr.mitator.v2.view.AbstractSpecificForm;
import fr.mitator.v2.view.specificform.DEFAULT.DEFAULT;

public class TOTAL {

	/**
	 * TOTAL has no specific form yet: every visit gets DEFAULT.
	 */
	public static AbstractSpecificForm getForm(Visit visit) {
		return new DEFAULT();
	}
}
