/*
 * Swing panel that shows one visit's specific form, a viewer button, buttons that fetch SUV, SUV
 * peak and size values, and per-file action panels, and passes each user action to a
 * ReviewerController. The constructor builds the fixed layout. setController must run before any
 * button is used, and before setVisit, because setVisit reads the server address from the
 * controller. setVisit swaps in the visit's form, tracks focus on its SUV, SUV peak and size
 * fields, and calls refresh, which rebuilds the file panels and refills the form from the current
 * review. The last focused text field is remembered so fillLastFocusedTextField can write fetched
 * values into it.
 */
package fr.mitator.v2.view;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import fr.mitator.v2.controller.ReviewerController;
import fr.mitator.v2.data.SizeJTextField;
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
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.border.Border;
import javax.swing.border.LineBorder;

import org.apache.commons.lang3.ArrayUtils;

public class FormPanel extends JPanel implements FocusListener{
	private Visit visit;
	private JButton btnOpenViewer;
	private JButton validateForm;
	private JButton draftForm;
	private JButton getLastSuvBtn;
	private JButton getLastSuvPeakBtn;
	private JButton getLastSizeBtn;
	private JPanel formPanel;
	private JPanel filePanel;
	/**
	 * Field that last gained focus and is highlighted orange; stays null until the first focus
	 * event, and is the target of fillLastFocusedTextField.
	 */
	private JTextField lastFocusedTextField;
	private ReviewerController reviewerController;

	/**
	 * Create the panel.
	 */
	public FormPanel() {
		createPanel();
	}

	/**
	 * Each call adds another listener to every button, so calling it twice makes each click reach
	 * the controller twice; the listeners read visit at click time, not at registration.
	 */
	public void setController(ReviewerController controller){
		this.reviewerController = controller;

		getLastSuvBtn.addActionListener(new AbstractAction(){
			public void actionPerformed(ActionEvent e) {
				reviewerController.onGetSuvAction();

			}
		});

		getLastSuvPeakBtn.addActionListener(new AbstractAction(){
			public void actionPerformed(ActionEvent e) {
				reviewerController.onGetSuvPeakAction();

			}
		});

		getLastSizeBtn.addActionListener(new AbstractAction(){
			public void actionPerformed(ActionEvent e) {
				reviewerController.onGetSizeAction();

			}
		});

		draftForm.addActionListener(new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// The draft is sent whether checkFormValid passes or throws
				// ValidationFormException, so a draft may hold an incomplete form.
				try {
					visit.getSpecificForm().checkFormValid();
					reviewerController.onSendDraftForm(visit.getSpecificForm().getFormAsJson());
				} catch (ValidationFormException e1) {
					reviewerController.onSendDraftForm(visit.getSpecificForm().getFormAsJson());

				}
			}
		});

		validateForm.addActionListener(new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Validate sends only when isFormValid returns true; otherwise the click sends
				// nothing here.
				if (visit.getSpecificForm().isFormValid()){
					reviewerController.onSendValidateForm(visit.getSpecificForm().getFormAsJson());
				}
			}
		});
	}

	/**
	 * Run by the constructor; formPanel stays empty until setVisit, and filePanel until refresh.
	 */
	public void createPanel(){
		setLayout(new BorderLayout(0, 0));

		formPanel = new JPanel(new GridLayout(1,1));
		formPanel.setBorder(new LineBorder(new Color(0, 0, 0)));
		add(formPanel, BorderLayout.CENTER);

		JPanel eastPanel = new JPanel(new BorderLayout());
		add(eastPanel, BorderLayout.EAST);

		// The 2x2 grid holds three buttons, leaving the fourth cell empty.
		JPanel getButtonsPanel = new JPanel(new GridLayout(2,2));
		getLastSuvBtn = new JButton("Get SUVs");
		getLastSuvPeakBtn = new JButton("Get SUV Peak");
		getLastSizeBtn = new JButton("Get Size");
		getButtonsPanel.add(getLastSuvBtn);
		getButtonsPanel.add(getLastSuvPeakBtn);
		getButtonsPanel.add(getLastSizeBtn);
		eastPanel.add(getButtonsPanel, BorderLayout.NORTH);

		filePanel = new JPanel(new BorderLayout());
		eastPanel.add(filePanel, BorderLayout.CENTER);

		JPanel sendbuttonPanel = getSendButtonPanel();
		add(sendbuttonPanel, BorderLayout.SOUTH);

		btnOpenViewer = new JButton("Open Viewer");
		// Stays disabled until setVisit installs a visit.
		btnOpenViewer.setEnabled(false);
		btnOpenViewer.setActionCommand("Open Viewer");
		add(btnOpenViewer, BorderLayout.NORTH);

	}

	/**
	 * The associated data is fetched from the controller on each click, not when the panel is
	 * built, and is shown as pretty-printed JSON in a dialog.
	 */
	private JPanel createAssociatedDataPanel() {
		JPanel associatedDataPanel = new JPanel();
		JButton getAssociatedData = new JButton("See associated data");
		associatedDataPanel.add(getAssociatedData);
		getAssociatedData.addActionListener(new AbstractAction() {

			public void actionPerformed(ActionEvent e) {
				JsonObject associatedData = reviewerController.onGetAssociatedData();
				Gson gson = new GsonBuilder().setPrettyPrinting().create();
				String prettyPrinted = gson.toJson(associatedData);
				JOptionPane.showMessageDialog(formPanel, prettyPrinted, "Associated Data", JOptionPane.INFORMATION_MESSAGE);
			}
		});
		return associatedDataPanel;
	}

	/**
	 * Builds one block per key in visit.files, each with a button that passes that key to the
	 * controller; an empty array yields only the titled border.
	 */
	private JPanel createAssociatedVisitFilePanel() {
		String[] keys = this.visit.files;
		JPanel filePanel;
		JPanel filesPanel = new JPanel();
		Border border = BorderFactory.createTitledBorder("Associated Files for visit");
		filesPanel.setBorder(border);
		filesPanel.setLayout(new GridLayout(0, 1));

		for(String key: keys){
			filePanel = new JPanel(new GridLayout(0, 1));
			JLabel title = new JLabel("File : " + key);
			JPanel buttonPanel = new JPanel(new GridLayout(2,2));
			JButton getFileAndLoadNifti = new JButton("Download File and Load Nifti");
			getFileAndLoadNifti.addActionListener(new AbstractAction() {
				public void actionPerformed(ActionEvent e) {
					reviewerController.onGetVisitNiftiMask(key);
				}
			});

			buttonPanel.add(getFileAndLoadNifti);

			filePanel.add(title);
			filePanel.add(buttonPanel);
			filesPanel.add(filePanel);
		}

		return filesPanel;
	}

	/**
	 * Builds one block per file key of the specific form, with download, upload and delete buttons
	 * bound to that key.
	 */
	private JPanel createAssociatedReviewFilePanel() {
		String[] keys = this.visit.getSpecificForm().getFileKeys();
		JPanel filePanel;
		JPanel filesPanel = new JPanel();
		Border border = BorderFactory.createTitledBorder("Your files for review");
		filesPanel.setBorder(border);
		filesPanel.setLayout(new GridLayout(0, 1));

		for(String key: keys){
			filePanel = new JPanel(new GridLayout(0, 1));
			JLabel title = new JLabel("File : " + key);
			JPanel buttonPanel = new JPanel(new GridLayout(2,2));
			JButton getFile = new JButton("Download File");
			JButton createFile = new JButton("Upload File");
			JButton deleteFile = new JButton("Delete File");
			getFile.addActionListener(new AbstractAction() {
				public void actionPerformed(ActionEvent e) {
					reviewerController.onFetchReviewCsvFromMitaTorAction(key);
				}
			});
			createFile.addActionListener(new AbstractAction() {
				public void actionPerformed(ActionEvent e) {
					reviewerController.onCreateFileAction(key);
				}
			});
			deleteFile.addActionListener(new AbstractAction() {
				public void actionPerformed(ActionEvent e) {
					reviewerController.onDeleteFileAction(key);
				}
			});
			// For example, a key already listed in the current review's files enables Download and
			// Delete and disables Upload; with no current review, or the key absent, only Upload
			// is enabled.
			if(this.visit.currentReview != null && ArrayUtils.contains(this.visit.currentReview.files, key)){
				getFile.setEnabled(true);
				deleteFile.setEnabled(true);
				createFile.setEnabled(false);
			}else{
				getFile.setEnabled(false);
				deleteFile.setEnabled(false);
				createFile.setEnabled(true);	
			}

			buttonPanel.add(getFile);
			buttonPanel.add(createFile);
			buttonPanel.add(deleteFile);

			filePanel.add(title);
			filePanel.add(buttonPanel);
			filesPanel.add(filePanel);
		}

		return filesPanel;
	}

	protected JPanel getSendButtonPanel(){
		JPanel sendButtonPanel = new JPanel(new GridLayout(1,2));
		this.validateForm = new JButton("Validate");
		validateForm.setActionCommand("Validate");
		this.draftForm = new JButton("Draft");
		draftForm.setActionCommand("Draft");
		sendButtonPanel.add(draftForm);
		sendButtonPanel.add(validateForm);

		return sendButtonPanel;
	}

	public void setOpenViewerListener(final OpenViewerInterface openViewerListener){
		this.btnOpenViewer.addActionListener(new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				openViewerListener.onOpenDicom();
			}
		});
	}

	/**
	 * "Done" here keeps the button disabled; only setOpeningImage(false) enables it again.
	 */
	public void setAskingDicom(boolean asking) {
		if(asking){ 
			updateViewerButton("Asking Server for DICOMs", false,Color.ORANGE);
		}else{
			updateViewerButton("Done", false, null);
		}
	}

	/**
	 * The orange or green background set here is not cleared by "Done", because updateViewerButton
	 * changes the background only for a non-null color.
	 */
	public void setOpeningImage(boolean opening){
		if(opening){
			updateViewerButton("Opening Images", false, Color.GREEN);
		}else{
			updateViewerButton("Done", true, null);
		}
	}

	/**
	 * Clears the form area and puts the viewer button in its disabled "Select Visit" state.
	 */
	public void removeFormPanel(){
		updateViewerButton("Select Visit", false, null);
		this.formPanel.removeAll();
		this.formPanel.repaint();
	}

	/**
	 * Requires setController to have run, because the form is given the controller's server
	 * address before its panel is fetched.
	 */
	public void setVisit(Visit v){
		this.visit = v;
		removeFormPanel();
		if(v != null){
			AbstractSpecificForm specificForm = this.visit.getSpecificForm();
			specificForm.setServerAddress(this.reviewerController.getServerAddress());
			JPanel specificFormPanel = specificForm.getSpecificForm();
			this.formPanel.add(specificFormPanel);
			registerFillableFields();
			updateViewerButton("Open Visit " + v.visitTypeName, true, null);
			refresh();

			// Parsed as (review exists and is validated) or (review not available). Either case
			// disables only the direct children of the form panel, not components nested deeper.
			if(this.visit.currentReview != null && this.visit.currentReview.validated || !this.visit.isReviewAvailable()){
				for (Component component : specificFormPanel.getComponents()) {
					component.setEnabled(false);
				}

			}
		}else{
			// A null visit leaves the form area empty, the viewer button disabled, and the file
			// panels as they were.
			removeFormPanel();
			updateViewerButton("Select Visit", false, null);
		}
	}

	/**
	 * A null color leaves the current background as it is.
	 */
	private void updateViewerButton(String text, Boolean enabled, Color color){
		this.btnOpenViewer.setText(text);
		if(color != null){
			this.btnOpenViewer.setOpaque(true);
			this.btnOpenViewer.setBackground(color);
		}
		this.btnOpenViewer.setEnabled(enabled);
	}

	public JButton getOpenviewerButton(){
		return this.btnOpenViewer;
	}

	/**
	 * Every SUV and size field gets focus tracking plus a "Not Mesurable" popup; SUV peak fields
	 * get focus tracking only.
	 */
	public void registerFillableFields(){
		JTextField[] arraySuv = this.visit.getSpecificForm().getArraySuvTextFields();
		JTextField[] arraySize = this.visit.getSpecificForm().getArraySizeTextFields();
		JTextField[] arraySuvPeak = this.visit.getSpecificForm().getArraySuvPeakTextFields();

		for(int i = 0; i < arraySuv.length; i++){
			arraySuv[i].addFocusListener(this);
			this.addPopupMenuNoSuv(arraySuv[i]);
		}

		for(int i = 0; i < arraySuvPeak.length; i++){
			arraySuvPeak[i].addFocusListener(this);
		}

		for(int i = 0; i < arraySize.length; i++){
			JTextField jTextField = arraySize[i];
			jTextField.addFocusListener(this);	
			this.addPopupMenuNoSize(jTextField);
		}	
	}

	/**
	 * Needs a non-null visit. revalidate is needed because the file panels are replaced, not
	 * updated in place.
	 */
	public void refresh(){
		this.filePanel.removeAll();
		JPanel panelAssociatedAndReviewFile = new JPanel();
		panelAssociatedAndReviewFile.add(createAssociatedReviewFilePanel());
		panelAssociatedAndReviewFile.add(createAssociatedVisitFilePanel());
		this.filePanel.add(panelAssociatedAndReviewFile, BorderLayout.CENTER);
		this.filePanel.add(createAssociatedDataPanel(), BorderLayout.SOUTH);
		this.filePanel.revalidate();
		this.filePanel.repaint();
		
		// Without a current review the form keeps whatever values it already holds.
		if(this.visit.currentReview != null){
			this.visit.getSpecificForm().fillForm(this.visit.currentReview.data);
		}
	}

	/**
	 * The previous field goes back to grey (238, 238, 238). The cast relies on
	 * registerFillableFields adding this listener only to JTextFields.
	 */
	public void focusGained(FocusEvent event) {	
		if(this.lastFocusedTextField != null){
			this.lastFocusedTextField.setBackground(new Color(238, 238, 238));	
		}
		JTextField newSelectedTextField = (JTextField) event.getComponent();
		newSelectedTextField.setBackground(Color.ORANGE);
		this.lastFocusedTextField = newSelectedTextField;
	}

	public void fillLastFocusedTextField(String value, ValueType type) {
		JTextField[] arraySuv = this.visit.getSpecificForm().getArraySuvTextFields();
		JTextField[] arraySuvPeak = this.visit.getSpecificForm().getArraySuvPeakTextFields();
		SizeJTextField[] arraySize = this.visit.getSpecificForm().getArraySizeTextFields();
		JTextField tmtvField = this.visit.getSpecificForm().getTmtvTextField();
		boolean isSUVField = ArrayUtils.contains(arraySuv, this.lastFocusedTextField);
		boolean isSUVPeakField = ArrayUtils.contains(arraySuvPeak, this.lastFocusedTextField);
		boolean isSizeField = ArrayUtils.contains(arraySize, this.lastFocusedTextField);

		// A value is written only when its type matches the kind of the last focused field. A
		// mismatch, or no focused field, falls through to the warning dialog.
		if(type == ValueType.SUV && isSUVField){
			this.lastFocusedTextField.setText(value);	
		}else if(type == ValueType.SUVPeak && isSUVPeakField ){
			this.lastFocusedTextField.setText(value);
		}else if(type == ValueType.SIZE && isSizeField){
			// The incoming size is read as millimetres. For "23.456", an "mm" field shows "23.46"
			// and a "cm" field shows "2.35". Any other unit leaves the text unchanged. A value
			// that is not a number throws NumberFormatException.
			SizeJTextField sizeJTextField = (SizeJTextField)this.lastFocusedTextField;
			String unit = sizeJTextField.getUnit(); 
			double size = Double.parseDouble(value);
			// Locale.US symbols keep the dot separator whatever the default locale is.
			DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols(Locale.US);
			otherSymbols.setDecimalSeparator('.');
			DecimalFormat df = new DecimalFormat("0.00", otherSymbols);
			if("mm".equals(unit)){
				this.lastFocusedTextField.setText(df.format(size));
			}else if("cm".equals(unit)){
				this.lastFocusedTextField.setText(df.format(size/10.0));
			}

		}else if(type == ValueType.TMTV){
			if(tmtvField != null){
				tmtvField.setText(value);
			}
		}else{
			//OPTION ERROR WRONG MESSAGE FIELDS
			JOptionPane.showMessageDialog(this, "Incorrect Type of Value, check field is SUV or Size", "Error", JOptionPane.WARNING_MESSAGE);
		}
	}

	/**
	 * No action on focus loss, so the highlight stays until another field gains focus.
	 */
	public void focusLost(FocusEvent arg0) {
	}

	/**
	 * "Not Mesurable" fills the SUV field with three zero values separated by slashes.
	 */
	public void addPopupMenuNoSuv(final JTextField textField) {
		JPopupMenu menu = new JPopupMenu();
		JMenuItem item = new JMenuItem("Not Mesurable"); 
		item.addActionListener(new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				textField.setText("0.0/0.0/0.0");
			}
		});
		menu.add(item);
		textField.setComponentPopupMenu(menu);
	}

	/**
	 * "Not Mesurable" sets a single zero for a size field.
	 */
	public void addPopupMenuNoSize(final JTextField textField) {
		JPopupMenu menu = new JPopupMenu();
		JMenuItem item = new JMenuItem("Not Mesurable"); 
		item.addActionListener(new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				textField.setText("0.0");
			}
		});
		menu.add(item);
		textField.setComponentPopupMenu(menu);
	}
}
