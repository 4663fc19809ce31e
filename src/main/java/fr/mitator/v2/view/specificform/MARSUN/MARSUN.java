/*
 * Picks the form for a visit from its group name and type name: in the PET_CT group, PET0 and the
 * PET3 family of types each get their own form, adjudication visits of those types get
 * DefaultAdjudicationForm, and anything else falls back to DEFAULT.
 */
package fr.mitator.v2.view.specificform.MARSUN;

import fr.mitator.v2.data.Visit;
import fr.mitator.v2.view.AbstractSpecificForm;
import fr.mitator.v2.view.DefaultAdjudicationForm;
import fr.mitator.v2.view.specificform.DEFAULT.DEFAULT;

public class MARSUN {
	public static AbstractSpecificForm getForm(Visit visit){
		// A null group or type name makes these string switches throw NullPointerException.
		switch (visit.visitGroupName) {
		case "PET_CT":
			switch (visit.visitTypeName) {
			case "PET0":
				if (visit.isAdjudication()) {
					return new DefaultAdjudicationForm();
				} else {
					return new MARSUN_PET0();
				}
				case "PET3":
				case "PET6":
				case "PET_PTD":
				case "PET_PROG":
				case "PET_FU":
				case "PET_EOT":
				if (visit.isAdjudication()) {
					return new DefaultAdjudicationForm();
				} else {
					return new MARSUN_PET3();
				}
			default :
				return new DEFAULT();	
			}
		default:
			return new DEFAULT();
		}
	}
}
