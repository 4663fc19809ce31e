package fr.mitator.v2.view.specificform.CARMOD;

import fr.mitator.v2.data.Visit;
import fr.mitator.v2.view.AbstractSpecificForm;
import fr.mitator.v2.view.DefaultAdjudicationForm;
import fr.mitator.v2.view.specificform.DEFAULT.DEFAULT;

public class CARMOD {

	/**
	 * Adjudication visits of the listed PET_CT types get the shared adjudication form. Unlisted
	 * types and other groups fall back to DEFAULT.
	 */
	public static AbstractSpecificForm getForm(Visit visit) {
		if (visit.visitGroupName.equals("PET_CT")) {
			switch (visit.visitTypeName) {
			case "PET_PRE_LEUKAPHERESIS":
				if (visit.isAdjudication()) return new DefaultAdjudicationForm();
				return new CARMOD_PET_PRE_LEUKAPHERESIS();

			case "PET_PRE_LYMPHODEPLETION":
				if (visit.isAdjudication()) return new DefaultAdjudicationForm();
				return new CARMOD_PET_PRE_LYMPHODEPLETION();

			case "PET_M1":
				if (visit.isAdjudication()) return new DefaultAdjudicationForm();
				return new CARMOD_PET_M1();

			default:
				return new DEFAULT();
			}
		} else {
			return new DEFAULT();
		}
	}
}
