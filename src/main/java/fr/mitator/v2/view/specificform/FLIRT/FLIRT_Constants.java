package fr.mitator.v2.view.specificform.FLIRT;

import fr.mitator.v2.view.specificform.LYSARC.Constants;

/**
 * FLIRT forms use the shared LYSARC combo boxes and checks as they are.
 */
public class FLIRT_Constants extends Constants {

}
