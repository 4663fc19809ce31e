package fr.mitator.v2.view.specificform.POOLBIDIFLY;

import fr.mitator.v2.view.specificform.LYSARC.Constants;

/**
 * POOLBIDIFLY forms use the shared LYSARC combo boxes and checks as they are.
 */
public class POOLBIDIFLY_Constants extends Constants {

}
