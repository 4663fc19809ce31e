/*
 * Base for the study-specific review forms. Each subclass supplies its panel, the text fields that
 * receive SUV, SUVpeak, size and TMTV values, its associated-file keys, and conversion of the form
 * to and from JSON. The static factory picks the subclass from the visit's study name. isFormValid
 * reduces checkFormValid to a boolean.
 */
package fr.mitator.v2.view;

import com.google.gson.JsonObject;

import fr.mitator.v2.data.SizeJTextField;
import fr.mitator.v2.data.Visit;
import fr.mitator.v2.exceptions.ValidationFormException;
import fr.mitator.v2.view.specificform.BIDIFLY.BIDIFLY;
import fr.mitator.v2.view.specificform.CARMOD.CARMOD;
import fr.mitator.v2.view.specificform.DEFAULT.DEFAULT;
import fr.mitator.v2.view.specificform.DESCART.DESCART;
import fr.mitator.v2.view.specificform.ECLECTIC.ECLECTIC;
import fr.mitator.v2.view.specificform.FLIRT.FLIRT;
import fr.mitator.v2.view.specificform.FRCONNECT.FRCONNECT;
import fr.mitator.v2.view.specificform.GLOASIS.GLOASIS;
import fr.mitator.v2.view.specificform.LISORAD.LISORAD;
import fr.mitator.v2.view.specificform.MARSUN.MARSUN;
import fr.mitator.v2.view.specificform.POOLBIDIFLY.POOLBIDIFLY;
import fr.mitator.v2.view.specificform.TOTAL.TOTAL;

import javax.swing.JPanel;
import javax.swing.JTextField;

public abstract class AbstractSpecificForm {
	
	/**
	 * Both fields are set only through the setters, not by any constructor, so they stay null
	 * until setVisit and setServerAddress are called.
	 */
	protected Visit visit;
	protected String serverAddress;
	
	public void setVisit(Visit visit) {
		this.visit = visit;
	}
	
	public void setServerAddress(String serverAddress) {
		this.serverAddress = serverAddress;
	}

	protected abstract JPanel getSpecificForm();
	
	protected abstract JTextField[] getArraySuvTextFields();
	
	protected abstract JTextField[] getArraySuvPeakTextFields();
	
	protected abstract SizeJTextField[] getArraySizeTextFields();
	
	protected abstract JTextField getTmtvTextField();
	
	protected abstract String[] getFileKeys();
		
	protected abstract JsonObject getFormAsJson();
	
	protected abstract void checkFormValid() throws ValidationFormException;
	
	/**
	 * Any exception from checkFormValid gives false, not only ValidationFormException, and its
	 * message is dropped; call checkFormValid directly to get the reason.
	 */
	protected Boolean isFormValid() {
		try {
			this.checkFormValid();
			return true;
		}
		catch(Exception e) {
			return false;
		}
	}

	public abstract void fillForm(JsonObject data);

	
	public static AbstractSpecificForm getSpecificForm(Visit visit) {
		// A String switch compares with equals, so matching is case-sensitive ("carmod" falls to
		// the default), and a null studyName throws NullPointerException here.
		switch(visit.studyName)
		{
		case "CARMOD":
			return CARMOD.getForm(visit);
		case "GLOASIS":
			return GLOASIS.getForm(visit);
		case "FRCONNECT":
			return FRCONNECT.getForm(visit);
		case "MARSUN":
			return MARSUN.getForm(visit);
		case "DESCART":
			return DESCART.getForm(visit);
		case "FLIRT":
			return FLIRT.getForm(visit);
		case "POOLBIDIFLY":
			return POOLBIDIFLY.getForm(visit);
		case "BIDIFLY":
			return BIDIFLY.getForm(visit);
		case "TOTAL":
			return TOTAL.getForm(visit);
		case "ECLECTIC":
			return ECLECTIC.getForm(visit);
		case "LISORAD":
			return LISORAD.getForm(visit);
		default:
			// Unlike the named studies, DEFAULT is built without the visit, so its visit stays
			// null until setVisit is called.
			return new DEFAULT();
		}
	}
	
	
}
