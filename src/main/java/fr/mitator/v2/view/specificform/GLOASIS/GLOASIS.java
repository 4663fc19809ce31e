/*
 * Chooses the form for a visit: listed PET_CT types get a GLOASIS form, or the adjudication form
 * for adjudication visits, and everything else gets DEFAULT.
 */
package fr.mitator.v2.view.specificform.GLOASIS;

import fr.mitator.v2.data.Visit;
import fr.mitator.v2.view.AbstractSpecificForm;
import fr.mitator.v2.view.DefaultAdjudicationForm;
import fr.mitator.v2.view.specificform.DEFAULT.DEFAULT;

public class GLOASIS {

	public static AbstractSpecificForm getForm(Visit visit) {
		if (visit.visitGroupName.equals("PET_CT")) {
			switch (visit.visitTypeName) {
			case "PET0":
				if (visit.isAdjudication()) return new DefaultAdjudicationForm();
				return new GLOASIS_PET0();
				
			case "PET_PTD":
			case "PET_C12":
			case "PET_C17":
			case "PET_C26":
				if (visit.isAdjudication()) return new DefaultAdjudicationForm();
				return new GLOASIS_PET_C12();
				
			case "PET_C3":
			case "PET_C6":
				if (visit.isAdjudication()) return new DefaultAdjudicationForm();
				return new GLOASIS_PET_C3();
				
			// Unlisted PET_CT types get DEFAULT even for adjudication visits.
			default:
				return new DEFAULT();
			}
		} else {
			return new DEFAULT();
		}
	}
}
