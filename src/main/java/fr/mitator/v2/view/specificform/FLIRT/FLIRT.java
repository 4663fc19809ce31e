package fr.mitator.v2.view.specificform.FLIRT;

import fr.mitator.v2.data.Visit;
import fr.mitator.v2.view.AbstractSpecificForm;
import fr.mitator.v2.view.DefaultAdjudicationForm;
import fr.mitator.v2.view.specificform.DEFAULT.DEFAULT;

public class FLIRT {

	/**
	 * Adjudication visits of the listed PET_CT types get the shared adjudication form. Unlisted
	 * types and other groups fall back to DEFAULT.
	 */
	public static AbstractSpecificForm getForm(Visit visit) {
		if (visit.visitGroupName.equals("PET_CT")) {
			switch (visit.visitTypeName) {
			case "PET1":
				if (visit.isAdjudication()) return new DefaultAdjudicationForm();
				return new FLIRT_PET1();

			default:
				return new DEFAULT();
			}
		} else {
			return new DEFAULT();
		}
	}
}
