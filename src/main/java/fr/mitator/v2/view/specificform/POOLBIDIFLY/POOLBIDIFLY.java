package fr.mitator.v2.view.specificform.POOLBIDIFLY;

import fr.mitator.v2.data.Visit;
import fr.mitator.v2.view.AbstractSpecificForm;
import fr.mitator.v2.view.DefaultAdjudicationForm;
import fr.mitator.v2.view.specificform.DEFAULT.DEFAULT;

public class POOLBIDIFLY {

	/**
	 * Adjudication visits of the listed PET_CT types get the shared adjudication form. Unlisted
	 * types and other groups fall back to DEFAULT.
	 */
	public static AbstractSpecificForm getForm(Visit visit) {
		if (visit.visitGroupName.equals("PET_CT")) {
			switch (visit.visitTypeName) {
			case "PET0":
				if (visit.isAdjudication()) return new DefaultAdjudicationForm();
				return new POOLBIDIFLY_PET0();

			case "PET_EOI":
				if (visit.isAdjudication()) return new DefaultAdjudicationForm();
				return new POOLBIDIFLY_PET_EOI();

			default:
				return new DEFAULT();
			}
		} else {
			return new DEFAULT();
		}
	}
}
