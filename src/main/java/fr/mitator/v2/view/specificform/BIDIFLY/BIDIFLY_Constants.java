package fr.mitator.v2.view.specificform.BIDIFLY;

import fr.mitator.v2.view.specificform.LYSARC.Constants;

/**
 * BIDIFLY forms use the shared LYSARC combo boxes and checks as they are.
 */
public class BIDIFLY_Constants extends Constants {

}
