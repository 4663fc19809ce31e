/*
 * Chooses the form by visitTypeName: PET0 gets the baseline form, PET1 the PET1 form, and any
 * other name the notice-only DEFAULT form.
 */
package fr.mitator.v2.view.specificform.FRCONNECT;

import fr.mitator.v2.data.Visit;
import fr.mitator.v2.view.AbstractSpecificForm;
import fr.mitator.v2.view.specificform.DEFAULT.DEFAULT;

public class FRCONNECT {
	public static AbstractSpecificForm getForm(Visit visit) {
		if (visit.visitTypeName.equals("PET0")) {
			return new FRCONNECT_BASELINE();
		}
		if (visit.visitTypeName.equals("PET1")) {
			return new FRCONNECT_PET1();
		}

		return new DEFAULT();
	}
}
