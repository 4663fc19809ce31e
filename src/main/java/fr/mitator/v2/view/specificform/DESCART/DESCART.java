package fr.mitator.v2.view.specificform.DESCART;

import fr.mitator.v2.data.Visit;
import fr.mitator.v2.view.AbstractSpecificForm;
import fr.mitator.v2.view.DefaultAdjudicationForm;
import fr.mitator.v2.view.specificform.DEFAULT.DEFAULT;

public class DESCART {

	/**
	 * Adjudication visits of the listed PET_CT types get the shared adjudication form. Unlisted
	 * types and other groups fall back to DEFAULT.
	 */
	public static AbstractSpecificForm getForm(Visit visit) {
		if (visit.visitGroupName.equals("PET_CT")) {
			switch (visit.visitTypeName) {
			case "PRE_CAR_T":
				if (visit.isAdjudication()) return new DefaultAdjudicationForm();
				return new DESCART_PRE_CAR_T();

			case "PROG_PRE_CAR_T":
				if (visit.isAdjudication()) return new DefaultAdjudicationForm();
				return new DESCART_PROG_PRE_CAR_T();

			case "POST_CAR_T":
				if (visit.isAdjudication()) return new DefaultAdjudicationForm();
				return new DESCART_POST_CAR_T();

			default:
				return new DEFAULT();
			}
		} else {
			return new DEFAULT();
		}
	}
}
