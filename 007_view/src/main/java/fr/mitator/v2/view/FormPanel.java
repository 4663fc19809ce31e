/*
 * Hosts one visit's review form inside a Swing panel and routes its buttons to a
 * ReviewerController. The constructor lays out the form area, the Get SUVs and Get Size buttons
 * with a per-file area, the Draft and Validate buttons and a viewer button, but no button acts
 * until setController attaches the listeners. setVisit swaps in the visit's specific form and
 * hooks its SUV and size fields for focus tracking and context menus. refresh rebuilds the file
 * buttons and refills the form from the current review. The focus listener remembers the last text
 * field touched, so fillLastFocusedTextField can write a value fetched by the controller into it.
 */
package fr.mitator.v2.view;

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
import javax.swing.JButton;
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
	private JButton btnOpenViewer;
	private JButton validateForm;
	private JButton draftForm;
	private JButton getLastSuvBtn;
	private JButton getLastSizeBtn;
	private JPanel formPanel;
	private JPanel filePanel;
	/**
	 * Last SUV or size field to gain focus. focusLost does nothing, so this stays set after focus
	 * moves to a button such as Get SUVs, which lets the fetched value land in the field the user
	 * picked.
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
	 * Must run after construction and before the buttons are used, because createPanel only
	 * creates the buttons without any listener. Each call adds listeners rather than replacing
	 * them.
	 */
	public void setController(ReviewerController reviewerController) {
		this.reviewerController = reviewerController;
		getLastSuvBtn.addActionListener(new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				reviewerController.onGetSuvAction();
			}
		});
		getLastSizeBtn.addActionListener(new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				reviewerController.onGetSizeAction();
			}
		});
		draftForm.addActionListener(new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Draft is sent whether or not the form validates: a ValidationFormException only
				// changes which branch sends it, so an incomplete form can still be saved as a
				// draft.
				try {
					visit.getSpecificForm().checkFormValid();
					reviewerController.onSendDraftForm(visit.getSpecificForm().getFormAsJson());
				} catch (ValidationFormException ex) {
					reviewerController.onSendDraftForm(visit.getSpecificForm().getFormAsJson());
				}
			}
		});

		validateForm.addActionListener(new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Unlike Draft, nothing is sent when the form is not valid.
				if (visit.getSpecificForm().isFormValid()) {
					reviewerController.onSendValidateForm(visit.getSpecificForm().getFormAsJson());
				}
			}
		});
	}

	public void createPanel() {
		setLayout(new BorderLayout(0, 0));

		// A 1x1 grid makes the single specific form added by setVisit fill the whole centre area.
		formPanel = new JPanel(new GridLayout(1, 1));
		formPanel.setBorder(new LineBorder(new Color(0, 0, 0)));
		add(formPanel, BorderLayout.CENTER);

		JPanel buttonPanel = getRetrieveButtonsPanel();
		add(buttonPanel, BorderLayout.EAST);

		JPanel sendButtonPanel = getSendButtonPanel();
		add(sendButtonPanel, BorderLayout.SOUTH);

		btnOpenViewer = new JButton("Open Viewer");

		// Stays disabled until setVisit installs a visit.
		btnOpenViewer.setEnabled(false);
		btnOpenViewer.setActionCommand("Open Viewer");

		add(btnOpenViewer, BorderLayout.NORTH);
	}

	protected JPanel getRetrieveButtonsPanel() {
		JPanel buttons = new JPanel(new GridLayout(0, 1));
		JPanel getButtonsPanel = new JPanel();
		getLastSuvBtn = new JButton("Get SUVs");
		getLastSizeBtn = new JButton("Get Size");
		getButtonsPanel.add(getLastSuvBtn);
		getButtonsPanel.add(getLastSizeBtn);

		// Left empty here; refresh fills it with the per-file buttons once a visit is set.
		this.filePanel = new JPanel();

		buttons.add(getButtonsPanel);
		buttons.add(filePanel);

		return buttons;
	}

	/**
	 * Needs a non-null visit. Builds one block per file key of the form, each with a title and
	 * Download, Upload and Delete buttons that pass that key to the controller.
	 */
	private JPanel createAssociatedFilePanel() {
		String[] keys = visit.getSpecificForm().getFileKeys();
		JPanel filesPanel = new JPanel();
		for (String key : keys) {
			JPanel filePanel = new JPanel(new GridLayout(0, 1));
			JLabel title = new JLabel("File : " + key);
			JPanel buttonPanel = new JPanel();
			JButton getFile = new JButton("Download File");
			JButton createFile = new JButton("Upload File");
			JButton deleteFile = new JButton("Delete File");

			getFile.addActionListener(new AbstractAction() {
				@Override
				public void actionPerformed(ActionEvent e) {
					reviewerController.onFetchCsvFromMitaTorAction(key);
				}
			});

			createFile.addActionListener(new AbstractAction() {
				@Override
				public void actionPerformed(ActionEvent e) {
					reviewerController.onCreateFileAction(key);
				}
			});

			deleteFile.addActionListener(new AbstractAction() {
				@Override
				public void actionPerformed(ActionEvent e) {
					reviewerController.onDeleteFileAction(key);
				}
			});

			// A file already listed on the current review can be downloaded or deleted but not
			// uploaded again. With no review, or with a key that is not listed, only upload is
			// offered.
			if (visit.currentReview != null && ArrayUtils.contains(visit.currentReview.files, key)) {
				getFile.setEnabled(true);
				deleteFile.setEnabled(true);
				createFile.setEnabled(false);
			} else {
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

	/**
	 * Only the Draft and Validate row is returned, with Draft left of Validate in the two-column
	 * grid.
	 */
	protected JPanel getSendButtonPanel() {
		JPanel formPanel = new JPanel();
		formPanel.setLayout(new BorderLayout());
		JPanel sendButtonPanel = new JPanel(new GridLayout(1, 2));
		validateForm = new JButton("Validate");
		validateForm.setActionCommand("Validate");
		draftForm = new JButton("Draft");
		draftForm.setActionCommand("Draft");
		sendButtonPanel.add(draftForm);
		sendButtonPanel.add(validateForm);

		return sendButtonPanel;
	}

	// LISTENERS

	public void setOpenViewerListener(OpenViewerInterface openViewerListener) {
		btnOpenViewer.addActionListener(new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				openViewerListener.onOpenDicom();
			}
		});

	}

	/**
	 * Both states leave the viewer button disabled; only setOpeningImage(false) re-enables it.
	 */
	public void setAskingDicom(boolean asking) {
		if (asking) {
			updateViewerButton("Asking Server for DICOMs", false, Color.ORANGE);
		} else {
			updateViewerButton("Done", false, null);
		}
	}

	public void setOpeningImage(boolean opening) {
		if (opening) {
			updateViewerButton("Opening Images", false, Color.GREEN);
		} else {
			updateViewerButton("Done", true, null);
		}
	}

	public void removeFormPanel() {
		updateViewerButton("Select Visit", false, null);
		formPanel.removeAll();
		formPanel.repaint();
	}

	/**
	 * removeFormPanel runs first so the previous visit's form is gone before the new one is added.
	 */
	public void setVisit(Visit visit) {
		this.visit = visit;
		removeFormPanel();
		if (visit != null) {
			AbstractSpecificForm specificForm = visit.getSpecificForm();
			JPanel specificFormPanel = specificForm.getSpecificForm();
			formPanel.add(specificFormPanel);
			registerFillableFields();
			updateViewerButton("Open Visit " + visit.visitTypeName, true, null);
			refresh();

			// Without an available review, only the direct children of the form panel are disabled
			// here.
			if (!visit.isReviewAvailable()) {
				for (Component component : specificFormPanel.getComponents()) {
					component.setEnabled(false);
				}
			}
		} else {
			removeFormPanel();
			updateViewerButton("Select Visit", false, null);
		}
	}

	/**
	 * A null color leaves the background that was set before, so the orange or green of an earlier
	 * state is kept.
	 */
	private void updateViewerButton(String text, Boolean enabled, Color color) {
		btnOpenViewer.setText(text);
		if (color != null) {
			btnOpenViewer.setOpaque(true);
			btnOpenViewer.setBackground(color);
		}
		btnOpenViewer.setEnabled(enabled);
	}

	public JButton getOpenviewerButton() {
		return btnOpenViewer;
	}

	/**
	 * Requires visit to be set. Each SUV and size field gets this panel as focus listener, which
	 * feeds lastFocusedTextField, and a right-click menu for marking the field not measurable.
	 */
	public void registerFillableFields() {
		JTextField[] arraySuv = visit.getSpecificForm().getArraySuvTextFields();
		JTextField[] arraySize = visit.getSpecificForm().getArraySizeTextFields();

		for (int i = 0; i < arraySuv.length; i++) {
			arraySuv[i].addFocusListener(this);
			addPopupMenuNoSuv(arraySuv[i]);
		}

		for (int i = 0; i < arraySize.length; i++) {
			JTextField sizeField = arraySize[i];
			sizeField.addFocusListener(this);
			addPopupMenuNoSize(sizeField);
		}
	}

	/**
	 * Needs a non-null visit. The file blocks are rebuilt so their enabled states follow the
	 * latest review files, and revalidate and repaint are needed because components change after
	 * the panel is shown.
	 */
	public void refresh() {
		filePanel.removeAll();
		filePanel.add(createAssociatedFilePanel());
		filePanel.revalidate();
		filePanel.repaint();
		if (visit.currentReview != null) {
			visit.getSpecificForm().fillForm(visit.currentReview.data);
		}
	}

	@Override
	public void focusGained(FocusEvent event) {
		// Restores the previous field to light grey before highlighting the new one in orange, so
		// only the latest registered field stays highlighted.
		if (this.lastFocusedTextField != null) {
			lastFocusedTextField.setBackground(new Color(238, 238, 238));
		}
		// The cast holds because registerFillableFields adds this listener only to text fields.
		JTextField newSelectedTextField = (JTextField) event.getComponent();
		newSelectedTextField.setBackground(Color.ORANGE);
		this.lastFocusedTextField = newSelectedTextField;
	}

	/**
	 * Called with a value fetched by the controller. An SUV value is copied as is into a focused
	 * SUV field, and a TMTV value goes to the form's TMTV field whatever has focus. Anything else,
	 * including the case where no field has been focused yet, raises a warning dialog.
	 */
	public void fillLastFocusedTextField(String value, ValueType type) {
		JTextField[] arraySuv = visit.getSpecificForm().getArraySuvTextFields();
		SizeJTextField[] arraySize = visit.getSpecificForm().getArraySizeTextFields();
		JTextField tmtvField = visit.getSpecificForm().getTmtvTextField();
		boolean isSUVField = ArrayUtils.contains(arraySuv, lastFocusedTextField);
		boolean isSizeField = ArrayUtils.contains(arraySize, lastFocusedTextField);

		if (type == ValueType.SUV && isSUVField) {
			lastFocusedTextField.setText(value);
		} else if (type == ValueType.SIZE && isSizeField) {
			SizeJTextField sizeJTextField = (SizeJTextField) lastFocusedTextField;
			String unit = sizeJTextField.getUnit();
			// A non-numeric value throws NumberFormatException here. Sizes are taken as
			// millimetres: for "25", a mm field shows 25.00 and a cm field shows 2.50. A field
			// with any other unit is left unchanged, with no warning.
			double size = Double.parseDouble(value);
			// Locale.US writes '.', which the form's JSON parsing reads back, whatever the locale.
			DecimalFormat df = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));
			if ("mm".equals(unit)) {
				lastFocusedTextField.setText(df.format(size));
			} else if ("cm".equals(unit)) {
				lastFocusedTextField.setText(df.format(size / 10));
			}
		} else if (type == ValueType.TMTV && tmtvField != null) {
			tmtvField.setText(value);
		} else {
			JOptionPane.showMessageDialog(this, "Incorrect Type of Value, check field is SUV or Size", "Error",
					JOptionPane.WARNING_MESSAGE);
		}
	}

	@Override
	public void focusLost(FocusEvent event) {
	}

	public void addPopupMenuNoSuv(JTextField textField) {
		JPopupMenu menu = new JPopupMenu();
		JMenuItem item = new JMenuItem("Not Mesurable");

		item.addActionListener(new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {

				// Three zeros separated by slashes mark the SUV as not measurable.
				textField.setText("0.0/0.0/0.0");

			}
		});
		menu.add(item);
		textField.setComponentPopupMenu(menu);

	}

	public void addPopupMenuNoSize(JTextField textField) {
		JPopupMenu menu = new JPopupMenu();
		JMenuItem item = new JMenuItem("Not Mesurable");

		item.addActionListener(new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {

				// A single 0.0 marks the size as not measurable.
				textField.setText("0.0");

			}
		});
		menu.add(item);
		textField.setComponentPopupMenu(menu);

	}

}
