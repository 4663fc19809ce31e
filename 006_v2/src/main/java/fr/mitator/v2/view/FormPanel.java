/*
 * Builds the form side of the reviewer window. A centre panel holds the selected visit's specific
 * form, with fetch buttons to the east, Draft/Validate to the south and an Open Viewer button on
 * top whose text, colour and enabled state follow the download workflow. setController and
 * setOpenViewerListener route button clicks to the controller. The panel also listens for focus on
 * the form's SUV and size fields, and remembers the last one so fetched values land in it. The
 * listeners read the visit set by setVisit, so a visit must be set before these buttons are used.
 */
package fr.mitator.v2.view;

import fr.mitator.v2.controller.ReviewerController;
import fr.mitator.v2.data.Visit;
import fr.mitator.v2.exceptions.ValidationFormException;
import fr.mitator.v2.listeners.OpenViewerInterface;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.border.LineBorder;

import org.apache.commons.lang3.ArrayUtils;

public class FormPanel extends JPanel implements FocusListener {

	private Visit visit;
	
	private JButton btnOpenViewer, validateForm, draftForm, getLastSuvBtn, getLastSizeBtn, getMaskBtn, retrieveFileFromMitaTorBtn, retrieveFormFromMitaTorBtn, loadCsvBtn;
	/**
	 * Filled with the file keys of the current visit's form on each setVisit.
	 */
	JComboBox<String> fileKeysComboBox;
	
	private JPanel formPanel;
	
	/**
	 * Only SUV and size fields register this listener, so this is one of those or null. It is not
	 * reset by setVisit, which is why fillLastFocusedTextField checks it against the current
	 * form's arrays.
	 */
	private JTextField lastFocusedTextField;
	
	
	/**
	 * The buttons must exist before setController or setOpenViewerListener attach listeners to
	 * them.
	 */
	public FormPanel( ) {
		this.createPanel();
	}

	/**
	 * Each call adds another listener to every button, so it is meant to be called once.
	 */
	public void setController(ReviewerController reviewerController) {
		this.getLastSuvBtn.addActionListener(new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				reviewerController.onGetSuvAction();
			}
		});
		
		this.getLastSizeBtn.addActionListener(new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				reviewerController.onGetSizeAction();
			}
		});
		
		this.retrieveFileFromMitaTorBtn.addActionListener(new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				reviewerController.onGetCSVAction();
			}
		});
		
		this.retrieveFormFromMitaTorBtn.addActionListener(new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				reviewerController.onFetchFormFromMitaTorAction();
			}
		});
		
		this.loadCsvBtn.addActionListener(new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				reviewerController.onFetchCsvFromMitaTorAction();
			}
		});
		
		this.draftForm.addActionListener(new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				try {
					// The draft is sent whether or not validation passes; a
					// ValidationFormException only leads to the same send.
					visit.getSpecificForm().checkFormValid();
					reviewerController.onSendDraftForm(visit.getSpecificForm().getFormAsJson());
				} catch (ValidationFormException ex) {
					reviewerController.onSendDraftForm(visit.getSpecificForm().getFormAsJson());
				}
			}
		});
		
		this.validateForm.addActionListener(new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Nothing is sent and no message is shown when the form is invalid.
				if(visit.getSpecificForm().isFormValid()) {
					reviewerController.onSendValidateForm(visit.getSpecificForm().getFormAsJson());
				}
			}
		});
	}	
	
	public void createPanel() {
		// BorderLayout regions: form in the centre, fetch buttons east, send buttons south, viewer
		// button north.
		this.setLayout(new BorderLayout(0, 0));

		// A 1x1 grid makes the single specific form fill the whole centre area.
		this.formPanel = new JPanel(new GridLayout(1, 1));
		this.formPanel.setBorder(new LineBorder(new Color(0, 0, 0)));
		this.add(formPanel, BorderLayout.CENTER);
		
		JPanel buttonPanel = getRetrieveButtonsPanel();	
		this.add(buttonPanel, BorderLayout.EAST);
	
		JPanel sendButtonPanel = getSendButtonPanel();
		this.add(sendButtonPanel, BorderLayout.SOUTH);
		
		btnOpenViewer = new JButton("Open Viewer");
		// Disabled until setVisit enables it for a selected visit.
		btnOpenViewer.setEnabled(false);		
		btnOpenViewer.setActionCommand("Open Viewer");
		this.add(btnOpenViewer, BorderLayout.NORTH);

	}

	protected JPanel getRetrieveButtonsPanel() {
		JPanel buttons = new JPanel();
		getLastSuvBtn = new JButton("Get SUVs");
		getLastSizeBtn = new JButton("Get Size");
		getMaskBtn = new JButton("Mask");
		retrieveFileFromMitaTorBtn = new JButton("Get CSV / TMTV");
		retrieveFormFromMitaTorBtn = new JButton("Load Saved Form");
		loadCsvBtn = new JButton("Load Saved CSV");
	
		JPanel panelCsvButton = new JPanel(new GridLayout(2,1));
		fileKeysComboBox = new JComboBox<>();	
		panelCsvButton.add(fileKeysComboBox);
		panelCsvButton.add(retrieveFileFromMitaTorBtn);
		
		JLabel fetch = new JLabel("Viewer Data : ");
		// Zero rows with one column stacks any number of entries vertically.
		JPanel panelButtons = new JPanel(new GridLayout(0,1));
		panelButtons.add(fetch);
		panelButtons.add(getLastSuvBtn);
		panelButtons.add(getLastSizeBtn);
		panelButtons.add(panelCsvButton);
		JLabel csvLoadStatus = new JLabel("Csv: Not Loaded");
		JLabel maskLoadStatus = new JLabel("Mask : Not Loaded");
		panelButtons.add(csvLoadStatus);
		panelButtons.add(maskLoadStatus);
		panelButtons.add(loadCsvBtn);
		panelButtons.add(retrieveFormFromMitaTorBtn);
		
		buttons.add(panelButtons);
		return buttons;
	}

	
	protected JPanel getSendButtonPanel() {
		JPanel formPanel = new JPanel();
		formPanel.setLayout(new BorderLayout());
		
		
		JPanel sendButtonPanel = new JPanel(new GridLayout(1,2));

		validateForm = new JButton("Validate");
		validateForm.setActionCommand("Validate");
		
		draftForm = new JButton("Draft");
		draftForm.setActionCommand("Draft");

		// Draft is added first, so it sits left of Validate.
		sendButtonPanel.add(draftForm);
		sendButtonPanel.add(validateForm);
		
		return sendButtonPanel;

	}
	
	public void setOpenViewerListener(OpenViewerInterface openViewerListener) {
		this.btnOpenViewer.addActionListener(new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				openViewerListener.onOpenVisit(visit);
			}
		});
	}
	
	/**
	 * Both branches leave the button disabled; only setOpeningImage(false) re-enables it.
	 */
	public void setAskingDicom(boolean asking) {
		if(asking) {
			this.updateViewerButton("Asking Server for DICOMs", false, Color.ORANGE);
		}
		else {
			this.updateViewerButton("Done", false, null);
		}
	}
	
	public void setOpeningImage(boolean opening) {
		if(opening) {
			this.updateViewerButton("Opening Images", false, Color.GREEN);
		}
		else {
			// Ends the viewer workflow: the button reads "Done" and can be pressed again.
			this.updateViewerButton("Done", true,  null);
		}
	}
	
	public void removeFormPanel() {
		this.updateViewerButton("Select Visit", false, null);
		// removeAll then repaint clears the old form from the screen before setVisit adds the new
		// one.
		this.formPanel.removeAll();
		this.formPanel.repaint();
	}
	
	/**
	 * The focus listeners, popup menus and file keys are set up only after the specific form is
	 * placed in the panel. When no review is available, only the direct children of the form panel
	 * are disabled, not the components nested inside them.
	 */
	public void setVisit(Visit visit) {
		this.visit = visit;
		this.removeFormPanel();
		this.fileKeysComboBox.removeAllItems();
		if(this.visit != null) {
			AbstractSpecificForm specificForm = visit.getSpecificForm();
			JPanel specificFormPanel = specificForm.getSpecificForm();
			this.formPanel.add(specificFormPanel);
			registerFillableFields();
			this.updateViewerButton("Open Visit " + visit.visitTypeName, true, null);
			String[] fileKeys = specificForm.getFileKeys();
			for(String key : fileKeys) {
				this.fileKeysComboBox.addItem(key);
			}
			if(!visit.isReviewAvailable()) {
				for(Component component : specificFormPanel.getComponents()) {
					component.setEnabled(false);
				}
			}
		}
		else {
			this.updateViewerButton("Select Visit", false, null);
		}
	}
	
	/**
	 * A null colour leaves the previous background. For example, after "Opening Images" the button
	 * stays green while it reads "Done".
	 */
	private void updateViewerButton(String text, Boolean enabled,  Color color)  {
		this.btnOpenViewer.setText(text);
		if(color != null) {
			this.btnOpenViewer.setOpaque(true);
			this.btnOpenViewer.setBackground(color);
		}
		this.btnOpenViewer.setEnabled(enabled);
	}
	
	public JButton getOpenviewerButton() {
		return this.btnOpenViewer;
	}
	
	
	/**
	 * Each call adds another focus listener and replaces the popup menu on every SUV and size
	 * field of the current form.
	 */
	public void registerFillableFields() {

		JTextField[] arraySuv = this.visit.getSpecificForm().getArraySuvTextFields();
		JTextField[] arraySize = this.visit.getSpecificForm().getArraySizeTextFields();
				
		for(int i = 0; i < arraySuv.length; i ++) {
			arraySuv[i].addFocusListener(this);
			addPopupMenuNoSuv(arraySuv[i]);
		}
		
		for(int i = 0; i < arraySize.length; i ++) {
			arraySize[i].addFocusListener(this);
			addPopupMenuNoSize(arraySize[i]);
		}
	}
	
	public void registerFileKeys() {
		String[] filesKeys = this.visit.getSpecificForm().getFileKeys();
		// Old keys are removed first, so the box lists only the current form's keys.
		fileKeysComboBox.removeAllItems();
		
		for(int i = 0; i< filesKeys.length; i++) {
			fileKeysComboBox.addItem(filesKeys[i]);
		}
	}
	
	
	@Override
	public void focusGained(FocusEvent event) {
		if(this.lastFocusedTextField != null) {
			// The previously highlighted field is reset to a light grey (238, 238, 238) before the
			// newly focused one turns orange.
			this.lastFocusedTextField.setBackground(new Color(238, 238, 238));
		}
		// The cast holds because only the registered SUV and size text fields add this listener.
		JTextField newSelectedTextField = (JTextField) event.getComponent();
		newSelectedTextField.setBackground(Color.ORANGE);
		this.lastFocusedTextField = newSelectedTextField;
	}

	
	/**
	 * SUV and size values are written only when the last focused field belongs to the matching
	 * array. A TMTV value ignores focus and goes to the form's TMTV field if it has one. For
	 * example, with a size field focused, clicking Get SUVs shows the warning and changes nothing.
	 */
	public void fillLastFocusedTextField(String value, ValueType type) {
		JTextField[] arraySuv = this.visit.getSpecificForm().getArraySuvTextFields();
		JTextField[] arraySize = this.visit.getSpecificForm().getArraySizeTextFields();
		JTextField tmtvField = this.visit.getSpecificForm().getTmtvTextField();
		
		boolean isSUVField = ArrayUtils.contains(arraySuv, this.lastFocusedTextField);
		boolean isSizeField = ArrayUtils.contains(arraySize, this.lastFocusedTextField);

		if(type == ValueType.SUV && isSUVField) {
			this.lastFocusedTextField.setText(value);
		}else if (type == ValueType.SIZE && isSizeField) {
			this.lastFocusedTextField.setText(value);
		}else if (type == ValueType.TMTV && tmtvField != null) {
			tmtvField.setText(value);
		}else {
			JOptionPane.showMessageDialog(this, "Incorrect Type of Value, check field is SUV or Size", "Error", JOptionPane.WARNING_MESSAGE );
		}
		
	}

	@Override
	public void focusLost(FocusEvent event) {}
    
    /**
     * Right-clicking gives a "Not Mesurable" entry that fills the field with three zeros in the
     * SUV "a/b/c" format.
     */
    public void addPopupMenuNoSuv(JTextField textField) {
        JPopupMenu menu = new JPopupMenu();
        JMenuItem item = new JMenuItem("Not Mesurable");
        item.addActionListener(new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent event) {
				textField.setText("0.0/0.0/0.0");
			}
		});
        menu.add(item);
        textField.setComponentPopupMenu(menu);
    }

    /**
     * Same as the SUV menu, but with the single-value form used for sizes.
     */
    public void addPopupMenuNoSize(JTextField textField) {
        JPopupMenu menu = new JPopupMenu();
        JMenuItem item = new JMenuItem("Not Mesurable");
        item.addActionListener(new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent event) {
				textField.setText("0.0");
			}
		});
        menu.add(item);
        textField.setComponentPopupMenu(menu);
    }


}
