package fr.mitator.v2.view.specificform.CARMOD;

import fr.mitator.v2.view.specificform.LYSARC.Constants;

/**
 * CARMOD forms use the shared LYSARC combo boxes and checks as they are.
 */
public class CARMOD_Constants extends Constants {

}
