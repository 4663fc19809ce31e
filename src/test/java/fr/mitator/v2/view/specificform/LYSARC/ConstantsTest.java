/*
 * Pins LYSARC Constants' two consistency checks case by case: an accepted combination returns
 * quietly, and a refused one throws IncorrectDataException. A null argument does not simply skip a
 * check, since a null Deauville with CMR and a new lesion is still refused.
 */
package fr.mitator.v2.view.specificform.LYSARC;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertThrows;

import fr.mitator.v2.exceptions.IncorrectDataException;

import org.junit.jupiter.api.Test;

class ConstantsTest {

	@Test
	void luganoDeauvilleAndNewLesion() {
		assertDoesNotThrow(() -> Constants.checkLuganoDeauvilleNewLesionCompatibility("CMR", 3, false));
		assertDoesNotThrow(() -> Constants.checkLuganoDeauvilleNewLesionCompatibility("NMR", 4, false));
		assertDoesNotThrow(() -> Constants.checkLuganoDeauvilleNewLesionCompatibility("PMD", 5, true));
		assertDoesNotThrow(() -> Constants.checkLuganoDeauvilleNewLesionCompatibility(null, 2, true));
		assertDoesNotThrow(() -> Constants.checkLuganoDeauvilleNewLesionCompatibility("PMR", null, false));
		// Refused without a new lesion: CMR with Deauville 4, PMR with 3 and PMD with 4.
		assertThrows(IncorrectDataException.class, () -> Constants.checkLuganoDeauvilleNewLesionCompatibility("CMR", 4, false));
		assertThrows(IncorrectDataException.class, () -> Constants.checkLuganoDeauvilleNewLesionCompatibility("PMR", 3, false));
		assertThrows(IncorrectDataException.class, () -> Constants.checkLuganoDeauvilleNewLesionCompatibility("PMD", 4, false));
		// A new lesion does not fit PMR, even at Deauville 5.
		assertThrows(IncorrectDataException.class, () -> Constants.checkLuganoDeauvilleNewLesionCompatibility("PMR", 5, true));
		assertThrows(IncorrectDataException.class, () -> Constants.checkLuganoDeauvilleNewLesionCompatibility("CMR", null, true));
	}

	@Test
	void tumoralSuvAndLocalization() {
		assertDoesNotThrow(() -> Constants.checkTumoralSuvLocalizationCompatibility(0.0, 0));
		assertDoesNotThrow(() -> Constants.checkTumoralSuvLocalizationCompatibility(6.1, 9));
		assertDoesNotThrow(() -> Constants.checkTumoralSuvLocalizationCompatibility(null, 9));
		// A zero tumoral SUV is accepted only with location 0, and a nonzero one is refused with
		// location 0.
		assertThrows(IncorrectDataException.class, () -> Constants.checkTumoralSuvLocalizationCompatibility(0.0, 9));
		assertThrows(IncorrectDataException.class, () -> Constants.checkTumoralSuvLocalizationCompatibility(6.1, 0));
	}
}
