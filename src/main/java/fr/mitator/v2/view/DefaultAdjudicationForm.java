/*
 * Builds the visit's MitaTor page address from the server address, study name and visit id, and
 * opens it in the system browser when the button is clicked. The other overrides return empty
 * arrays, a fresh text field, null JSON and false.
 */
package fr.mitator.v2.view;

import com.google.gson.JsonObject;

import fr.mitator.v2.data.SizeJTextField;
import fr.mitator.v2.exceptions.ValidationFormException;

import java.awt.Desktop;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.URI;
import java.net.URISyntaxException;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * This adjudication form has no fields of its own. It shows a button that opens the visit in MitaTor
 * in the browser, so every field array it returns is empty.
 */
public class DefaultAdjudicationForm extends AbstractSpecificForm {
	
	public URI getUrl() throws URISyntaxException {
		// With server address S, study TOTAL and visit 12, this gives
		// S/study/TOTAL/role/Reviewer/visit/12; a study name with spaces makes the URI constructor
		// throw URISyntaxException, and an unset serverAddress gives the text "null" as prefix.
		return new URI(serverAddress+"/study/"+this.visit.studyName+"/role/Reviewer/visit/"+this.visit.id);
	}

	@Override
	protected JPanel getSpecificForm() {
		
		JPanel formPanel = new JPanel();
	    
	    JButton button = new JButton("Go To MitaTor to fill Adjudication form");
	    formPanel.add(button);
	    
	    addListener(button);
		
		return formPanel;
	}

	private void addListener(JButton button) {
		button.addMouseListener(new MouseAdapter() {
		    @Override
		    public void mouseClicked(MouseEvent e) {
		       try {
				Desktop.getDesktop().browse(getUrl());
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		    }
		});
	}

	@Override
	protected JTextField[] getArraySuvTextFields() {
		return new JTextField[0];
	}

	@Override
	protected SizeJTextField[] getArraySizeTextFields() {
		return new SizeJTextField[0];
	}

	@Override
	protected JTextField getTmtvTextField() {
		// A new field is returned on each call, so a TMTV value filled into it is neither kept nor
		// read back.
		return new JTextField();
	}

	@Override
	protected String[] getFileKeys() {
		return new String[0];
	}

	@Override
	protected JsonObject getFormAsJson() {
		return null;
	}

	@Override
	protected Boolean isFormValid() {
		// Overrides the base version, so checkFormValid is never called and the form never counts
		// as valid.
		return false;
	}

	@Override
	public void fillForm(JsonObject data) {
		
	}

	@Override
	protected void checkFormValid() throws ValidationFormException {
		
	}

	@Override
	protected JTextField[] getArraySuvPeakTextFields() {
		return new JTextField[0];
	}

	
}
