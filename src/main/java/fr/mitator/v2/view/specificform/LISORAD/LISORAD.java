/*
 * Picks the specific form for a visit: only non-adjudication FDG visits of type BASELINE,
 * POST_BRIDGE or D29 get a dedicated form, and every other visit gets DEFAULT.
 */
package fr.mitator.v2.view.specificform.LISORAD;

import fr.mitator.v2.data.Visit;
import fr.mitator.v2.view.AbstractSpecificForm;
import fr.mitator.v2.view.specificform.DEFAULT.DEFAULT;

/**
 * The Class LISORAD.
 */
public class LISORAD {
    /**
     * Gets the form.
     *
     * @param visit the visit
     * @return the form
     */
    public static AbstractSpecificForm getForm(Visit visit) {
        if (visit.visitGroupName.equals("FDG")) {
            switch (visit.visitTypeName) {
                case "BASELINE":
                case "POST_BRIDGE":
                    // An adjudication visit here has no break, so it falls through to the D29
                    // check, fails it too, and reaches DEFAULT.
                    if (!visit.isAdjudication()) {
                        return new LISORAD_BASELINE();
                    }
                case "D29":
                    if (!visit.isAdjudication()) {
                        return new LISORAD_D29();
                    }
                default:
                    return new DEFAULT();
            }
        }
        return new DEFAULT();
    }
}
