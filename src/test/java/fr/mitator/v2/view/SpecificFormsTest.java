/*
 * Builds bare visits for each study, visit group and visit type, and checks which form class
 * Visit.getSpecificForm picks, including the default and adjudication forms. Saved reviews are
 * synthetic: review() merges key groups into one JSON object with a fixed value for each kind of
 * key, so each test states a form's fields as a list of groups. assertForm must run before
 * assertTypedNumber, which edits the panel that assertForm built and filled. assertTypedNumber
 * then validates through a fresh visit.getSpecificForm call, so it passes only if the visit
 * returns that same filled form.
 */
package fr.mitator.v2.view;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import fr.mitator.v2.data.Review;
import fr.mitator.v2.data.Visit;
import fr.mitator.v2.exceptions.ValidationFormException;
import fr.mitator.v2.view.specificform.DEFAULT.DEFAULT;
import fr.mitator.v2.view.specificform.FRCONNECT.FRCONNECT_PET1;
import fr.mitator.v2.view.specificform.GLOASIS.GLOASIS_PET_C3;
import fr.mitator.v2.view.specificform.LISORAD.LISORAD_D29;
import fr.mitator.v2.view.specificform.MARSUN.MARSUN_Constants;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

/**
 * Each study's forms, reached as the program reaches them: a visit, Visit.getSpecificForm, the
 * form's panel, filled from a saved review and read back.
 */
class SpecificFormsTest {

	/**
	 * Keys most forms share; GLOASIS_PET_C12 takes all but tmtv, which is why its empty form
	 * reports SuvPeak first.
	 */
	private static final String[] BASE = {"tmtv", "tumoralSuvMax", "tumoralSuvMaxLocation", "hepaticSuvMax", "hepaticSuvMean",
			"hepaticSuvSd", "mediastinalSuvMax", "mediastinalSuvMean", "mediastinalSuvSd"};
	private static final String[] SPLEEN_MARROW = {"spleenUptakePattern", "spleenSuvMax", "spleenSuvMean", "spleenSuvSd",
			"boneMarrowPattern", "boneMarrowSuvMax", "boneMarrowSuvMean", "boneMarrowSuvSd"};
	/**
	 * review() gives these Deauville 5, one new lesion and Lugano PMD, a combination the LYSARC
	 * ConstantsTest accepts.
	 */
	private static final String[] RESPONSE = {"deauville", "newLesionsNumber", "lugano"};
	/**
	 * The BIDIFLY, POOLBIDIFLY and FLIRT forms take these keys in place of SPLEEN_MARROW.
	 */
	private static final String[] PATTERNS = {"boneMarrowPattern", "splenomegaly", "spleenUptakePattern", "comments"};

	/**
	 * Sets only the four fields the tests vary; currentReview keeps what a new Visit holds until
	 * frconnectFormsStartEmpty sets it.
	 */
	static Visit visit(String study, String group, String type, boolean adjudication) {
		Visit visit = new Visit();
		visit.studyName = study;
		visit.visitGroupName = group;
		visit.visitTypeName = type;
		visit.isAdjudication = adjudication;
		return visit;
	}

	/** A complete review holding the given keys, with a value of the kind each key takes. */
	static JsonObject review(String[]... keyGroups) {
		JsonObject json = new JsonObject();
		for (String[] keys : keyGroups) {
			for (String key : keys) {
				// Keys without a case take their value from their name: "spleenPattern" ends with
				// Pattern and gets "Normal aspect", while "hepaticSuvMax" or "tmtv41" gets 2.5.
				switch (key) {
				// Location 9 goes with the nonzero tumoralSuvMax of 2.5; ConstantsTest shows the
				// LYSARC check accepting 6.1 with 9 but refusing 0.0 with 9.
				case "tumoralSuvMaxLocation": json.addProperty(key, 9); break;
				case "splenomegaly": json.addProperty(key, true); break;
				case "deauville": json.addProperty(key, 5); break;
				case "lugano": json.addProperty(key, "PMD"); break;
				case "newLesionsNumber": json.addProperty(key, 1); break;
				case "certaintyScale": json.addProperty(key, "Probable"); break;
				case "annArborStage": json.addProperty(key, 3); break;
				case "comments": json.addProperty(key, "reviewed"); break;
				default:
					if (key.endsWith("Pattern")) json.addProperty(key, "Normal aspect");
					else json.addProperty(key, 2.5);
				}
			}
		}
		return json;
	}

	/**
	 * review takes only String[] groups, so loose keys must be wrapped in an array to sit among
	 * them.
	 */
	static String[] keys(String... keys) {
		return keys;
	}

	/**
	 * The empty form gives its first missing value; filled from the review it gives the same JSON
	 * back and validates.
	 */
	static JPanel assertForm(Visit visit, Class<?> formClass, String emptyMessage, JsonObject review) {
		AbstractSpecificForm form = visit.getSpecificForm();
		assertInstanceOf(formClass, form);
		JPanel panel = form.getSpecificForm();
		// The empty form must refuse with its first missing field, for example "Missing TMTV".
		assertEquals(emptyMessage, assertThrows(ValidationFormException.class, form::checkFormValid).getMessage());
		form.fillForm(review);
		// JsonObject equality compares the whole member set, so a form that drops a key, adds one
		// or changes a value or its kind (number against string) fails here.
		assertEquals(review, form.getFormAsJson());
		assertDoesNotThrow(form::checkFormValid);
		return panel;
	}

	/** The user types the value beside this label; the filled form refuses one that is no number. */
	static void assertTypedNumber(Visit visit, JPanel panel, String label) {
		// Only the panel's direct children are searched, and a field counts only if it comes right
		// after a JLabel with exactly this text. If several labels match, the last one wins; if
		// none does, field stays null and isEditable throws NullPointerException.
		JTextField field = null;
		for (int i = 1; i < panel.getComponentCount(); i++) {
			Component before = panel.getComponent(i - 1);
			if (before instanceof JLabel && label.equals(((JLabel) before).getText())) field = (JTextField) panel.getComponent(i);
		}
		assertTrue(field.isEditable(), label);
		String value = field.getText();
		// "2,5" uses a decimal comma, and the test expects the form to refuse it as "Incorrect"
		// plus the label.
		field.setText("2,5");
		// This works only if the visit keeps returning the form that was filled.
		assertEquals("Incorrect " + label, assertThrows(ValidationFormException.class, visit.getSpecificForm()::checkFormValid).getMessage());
		// Restored so the form is valid again after the check.
		field.setText(value);
	}

	@Test
	void gloasisForms() throws Exception {
		String[] gloasis = {"suvPeak", "suvMean", "spleenSize", "comments"};
		Visit pet0 = visit("GLOASIS", "PET_CT", "PET0", false);
		// GLOASIS_PET0 is looked up by name, so a missing class fails this test with
		// ClassNotFoundException at run time.
		assertTypedNumber(pet0, assertForm(pet0, Class.forName("fr.mitator.v2.view.specificform.GLOASIS.GLOASIS_PET0"),
				"Missing TMTV", review(BASE, SPLEEN_MARROW, gloasis)), "SuvPeak");
		Visit c6 = visit("GLOASIS", "PET_CT", "PET_C6", false);
		// Visit type PET_C6 is served by the GLOASIS_PET_C3 form class.
		assertTypedNumber(c6, assertForm(c6, GLOASIS_PET_C3.class, "Missing TMTV", review(BASE, SPLEEN_MARROW, gloasis, RESPONSE)), "SuvPeak");
		List<String> c12 = new ArrayList<>(Arrays.asList(BASE));
		c12.remove("tmtv");
		Visit c17 = visit("GLOASIS", "PET_CT", "PET_C17", false);
		assertTypedNumber(c17, assertForm(c17, Class.forName("fr.mitator.v2.view.specificform.GLOASIS.GLOASIS_PET_C12"),
				"Missing SuvPeak", review(c12.toArray(new String[0]), SPLEEN_MARROW, gloasis, RESPONSE)), "SuvPeak");
	}

	@Test
	void marsunFormsTakeDeauville5a() throws Exception {
		String[] marsun = {"spleenSize", "fatPattern", "comments"};
		JsonObject pet0 = review(BASE, SPLEEN_MARROW, marsun);
		// MARSUN patterns read "Normal", not review()'s "Normal aspect", and fatPattern is
		// included.
		for (String pattern : new String[] {"spleenUptakePattern", "boneMarrowPattern", "fatPattern"}) pet0.addProperty(pattern, "Normal");
		assertForm(visit("MARSUN", "PET_CT", "PET0", false), Class.forName("fr.mitator.v2.view.specificform.MARSUN.MARSUN_PET0"),
				"Missing TMTV", pet0);
		// A deep copy, so adding the response keys leaves the PET0 review unchanged.
		JsonObject pet3 = pet0.deepCopy();
		pet3.addProperty("lugano", "PMD");
		// Deauville is a string here so it can hold "5a"; PET_EOT visits go to MARSUN_PET3.
		pet3.addProperty("deauville", "5a");
		assertForm(visit("MARSUN", "PET_CT", "PET_EOT", false), Class.forName("fr.mitator.v2.view.specificform.MARSUN.MARSUN_PET3"),
				"Missing TMTV", pet3);
		// the response's words are compared, so one read from JSON text is checked like the literal
		String cmr = JsonParser.parseString("\"CMR\"").getAsString();
		assertThrows(ValidationFormException.class, () -> MARSUN_Constants.checkLuganoDeauvilleCompatibility(cmr, "5a"));
	}

	@Test
	void frconnectFormsStartEmpty() throws Exception {
		// A PET1 form whose panel is built but never filled already holds a newLesionsNumber key
		// and no other; only the key sets are compared, not the value.
		AbstractSpecificForm untouched = visit("FRCONNECT", "PET_CT", "PET1", false).getSpecificForm();
		untouched.getSpecificForm();
		assertEquals(review(keys("newLesionsNumber")).keySet(), untouched.getFormAsJson().keySet());
		// FRCONNECT forms report "Missing SuvMax" first, even though BASE contains tmtv.
		assertForm(visit("FRCONNECT", "PET_CT", "PET0", false), Class.forName("fr.mitator.v2.view.specificform.FRCONNECT.FRCONNECT_BASELINE"),
				"Missing SuvMax", review(BASE));
		Visit pet1 = visit("FRCONNECT", "PET_CT", "PET1", false);
		assertForm(pet1, FRCONNECT_PET1.class, "Missing SuvMax", review(BASE, RESPONSE));
		// This assertForm call passed while currentReview was null. Once the visit has a review
		// with no files, the same filled form refuses with "Missing CSV Upload".
		pet1.currentReview = new Review();
		pet1.currentReview.files = new String[0];
		assertEquals("Missing CSV Upload", assertThrows(ValidationFormException.class, pet1.getSpecificForm()::checkFormValid).getMessage());
	}

	@Test
	void descartFormsSendCertaintyScaleAndTakeTypedTmtvSuv4() throws Exception {
		String[] descart = {"tmtvSuv4", "spleenSize", "comments"};
		String form = "fr.mitator.v2.view.specificform.DESCART.DESCART_";
		Visit pre = visit("DESCART", "PET_CT", "PRE_CAR_T", false);
		// PRE_CAR_T takes the response keys plus certaintyScale and annArborStage. PROG_PRE_CAR_T
		// drops the response and certaintyScale, and POST_CAR_T drops annArborStage.
		assertTypedNumber(pre, assertForm(pre, Class.forName(form + "PRE_CAR_T"), "Missing TMTV",
				review(BASE, SPLEEN_MARROW, descart, RESPONSE, keys("certaintyScale", "annArborStage"))), "TMTV SUV4");
		Visit progPre = visit("DESCART", "PET_CT", "PROG_PRE_CAR_T", false);
		assertTypedNumber(progPre, assertForm(progPre, Class.forName(form + "PROG_PRE_CAR_T"), "Missing TMTV",
				review(BASE, SPLEEN_MARROW, descart, keys("annArborStage"))), "TMTV SUV4");
		Visit post = visit("DESCART", "PET_CT", "POST_CAR_T", false);
		assertTypedNumber(post, assertForm(post, Class.forName(form + "POST_CAR_T"), "Missing TMTV",
				review(BASE, SPLEEN_MARROW, descart, RESPONSE, keys("certaintyScale"))), "TMTV SUV4");
	}

	@Test
	void bidiflyPoolbidiflyAndFlirtForms() throws Exception {
		String forms = "fr.mitator.v2.view.specificform.";
		// PET0 forms take PATTERNS without response keys; the later visits add RESPONSE.
		assertForm(visit("BIDIFLY", "PET_CT", "PET0", false), Class.forName(forms + "BIDIFLY.BIDIFLY_PET0"), "Missing TMTV",
				review(BASE, PATTERNS));
		assertForm(visit("BIDIFLY", "PET_CT", "PET1", false), Class.forName(forms + "BIDIFLY.BIDIFLY_PET1"), "Missing TMTV",
				review(BASE, PATTERNS, RESPONSE));
		assertForm(visit("POOLBIDIFLY", "PET_CT", "PET0", false), Class.forName(forms + "POOLBIDIFLY.POOLBIDIFLY_PET0"), "Missing TMTV",
				review(BASE, PATTERNS));
		assertForm(visit("POOLBIDIFLY", "PET_CT", "PET_EOI", false), Class.forName(forms + "POOLBIDIFLY.POOLBIDIFLY_PET_EOI"),
				"Missing TMTV", review(BASE, PATTERNS, RESPONSE));
		assertForm(visit("FLIRT", "PET_CT", "PET1", false), Class.forName(forms + "FLIRT.FLIRT_PET1"), "Missing TMTV",
				review(BASE, PATTERNS, RESPONSE));
	}

	@Test
	void carmodForms() throws Exception {
		String form = "fr.mitator.v2.view.specificform.CARMOD.CARMOD_";
		String[] carmod = {"splenomegaly", "comments"};
		assertForm(visit("CARMOD", "PET_CT", "PET_PRE_LEUKAPHERESIS", false), Class.forName(form + "PET_PRE_LEUKAPHERESIS"),
				"Missing TMTV", review(BASE, SPLEEN_MARROW, carmod, RESPONSE));
		// Pre-lymphodepletion is the one CARMOD form without response keys.
		assertForm(visit("CARMOD", "PET_CT", "PET_PRE_LYMPHODEPLETION", false), Class.forName(form + "PET_PRE_LYMPHODEPLETION"),
				"Missing TMTV", review(BASE, SPLEEN_MARROW, carmod));
		assertForm(visit("CARMOD", "PET_CT", "PET_M1", false), Class.forName(form + "PET_M1"), "Missing TMTV",
				review(BASE, SPLEEN_MARROW, carmod, RESPONSE));
	}

	@Test
	void lisoradFormsKeepNewLesionsNumber() throws Exception {
		String[] lisorad = {"tmtv41", "tmtv4", "tumoralSuvMax", "tumorSuvPeak", "hepaticSuvMax", "hepaticSuvMean", "hepaticSuvSd",
				"mediastinalSuvMax", "mediastinalSuvMean", "mediastinalSuvSd", "spleenSize", "spleenPattern", "spleenSuvMax",
				"spleenSuvMean", "spleenSuvSd", "boneMarrowPattern", "boneMarrowSuvMax", "boneMarrowSuvMean", "boneMarrowSuvSd", "comments"};
		// LISORAD uses the FDG group, and its POST_BRIDGE visit is served by LISORAD_BASELINE.
		Visit postBridge = visit("LISORAD", "FDG", "POST_BRIDGE", false);
		assertTypedNumber(postBridge, assertForm(postBridge, Class.forName("fr.mitator.v2.view.specificform.LISORAD.LISORAD_BASELINE"),
				"Missing TMTV", review(lisorad)), "TMTV SUV4");
		JsonObject d29 = review(lisorad);
		// Only D29 takes newLesionsNumber, here as the string ">3", which must come back
		// unchanged.
		d29.addProperty("newLesionsNumber", ">3");
		assertForm(visit("LISORAD", "FDG", "D29", false), LISORAD_D29.class, "Missing TMTV", d29);
	}

	@Test
	void dispatchByStudyGroupTypeAndAdjudication() {
		// Adjudication visits of GLOASIS and DESCART get DefaultAdjudicationForm.
		assertInstanceOf(DefaultAdjudicationForm.class, visit("GLOASIS", "PET_CT", "PET_C3", true).getSpecificForm());
		assertInstanceOf(DefaultAdjudicationForm.class, visit("DESCART", "PET_CT", "POST_CAR_T", true).getSpecificForm());
		// Each remaining case falls back to DEFAULT: a group other than PET_CT, an unknown visit
		// type, a LISORAD adjudication, the studies TOTAL and ECLECTIC, and a lower-case study
		// name, which shows the study match is case-sensitive.
		assertInstanceOf(DEFAULT.class, visit("GLOASIS", "MRI", "PET0", false).getSpecificForm());
		assertInstanceOf(DEFAULT.class, visit("CARMOD", "PET_CT", "PET9", false).getSpecificForm());
		assertInstanceOf(DEFAULT.class, visit("LISORAD", "FDG", "BASELINE", true).getSpecificForm());
		assertInstanceOf(DEFAULT.class, visit("TOTAL", "PET_CT", "PET0", false).getSpecificForm());
		assertInstanceOf(DEFAULT.class, visit("ECLECTIC", "PET_CT", "PET0", false).getSpecificForm());
		assertInstanceOf(DEFAULT.class, visit("gloasis", "PET_CT", "PET0", false).getSpecificForm());
	}
}
