/*
 * Swing panel that shows the study-specific form for the selected visit and sends its buttons'
 * actions to ReviewerController. setVisit puts the panel from the visit's AbstractSpecificForm in
 * the center, adds focus tracking and popup menus to its SUV and size fields, rebuilds the
 * per-file buttons and fills the fields from the current review's data. Values fetched by the
 * controller come back through fillLastFocusedTextField, which writes into the field focused last.
 * The constructor builds the widgets, but the buttons only act after setController, and the Open
 * Viewer button's text and state follow the DICOM request and image opening steps.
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
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.border.LineBorder;

import org.apache.commons.lang3.ArrayUtils;

public class FormPanel extends JPanel implements FocusListener {


    // CLASS VARIABLES

    private Visit visit;

    // GRAPH ELEMENTS

    private JButton btnOpenViewer;

    private JButton validateForm;
    private JButton draftForm;
    private JButton getLastSuvBtn;
    private JButton getLastSizeBtn;

    private JPanel formPanel;
    private JPanel filePanel;

    /**
     * Field that focusGained highlighted most recently, or null before any registered field has
     * had focus; fillLastFocusedTextField writes SUV and size values into it.
     */
    private JTextField lastFocusedTextField;

    private ReviewerController reviewerController;

    public FormPanel() {
        createPanel();
    }

    /**
     * Must run after the constructor, because it adds listeners to buttons built by createPanel.
     * The handlers read the visit field when the button is clicked, so they act on whatever visit
     * setVisit stored last.
     */
    public void setController(ReviewerController reviewerController) {

        this.reviewerController = reviewerController;

        // Set last SUV and last Tumor Size
        getLastSuvBtn.addActionListener(new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                reviewerController.onGetSuvAction();
            }
        });

        getLastSizeBtn.addActionListener(new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                reviewerController.onGetSizeAction();
            }
        });

        draftForm.addActionListener(new AbstractAction() {
            public void actionPerformed(ActionEvent e) {

                // The draft goes to the controller whether checkFormValid passes or throws a
                // ValidationFormException; no warning is shown to the user here. Other exception
                // types are not caught by this handler.
                try {
                    visit.getSpecificForm().checkFormValid();
                    reviewerController.onSendDraftForm(visit.getSpecificForm().getFormAsJson());
                } catch (ValidationFormException e1) {
                    reviewerController.onSendDraftForm(visit.getSpecificForm().getFormAsJson());
                }

            }
        });

        validateForm.addActionListener(new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                // An invalid form sends nothing; isFormValid tells the user why.
                if (visit.getSpecificForm().isFormValid()) {
                    reviewerController.onSendValidateForm(visit.getSpecificForm().getFormAsJson());
                }

            }
        });
    }

    /**
     * Builds the fixed layout once: the empty form container in the center, retrieve and file
     * buttons to the east, Draft and Validate to the south, and the viewer button to the north.
     * setVisit later fills the center and refresh fills the file panel.
     */
    public void createPanel() {


        setLayout(new BorderLayout(0, 0));

        // Center : Form
        formPanel = new JPanel(new GridLayout(1, 1));
        formPanel.setBorder(new LineBorder(new Color(0, 0, 0)));
        add(formPanel, BorderLayout.CENTER);

        // East : Get buttons panel and Files panel
        JPanel buttonPanel = getRetrieveButtonsPanel();
        add(buttonPanel, BorderLayout.EAST);

        // South : Send button panel
        JPanel sendButtonPanel = getSendButtonPanel();
        add(sendButtonPanel, BorderLayout.SOUTH);


        // North : open viewer button panel
        btnOpenViewer = new JButton("Open Viewer");
        // Disabled until a visit is selected; setVisit and updateViewerButton enable it.
        btnOpenViewer.setEnabled(false);
        btnOpenViewer.setActionCommand("Open Viewer");
        add(btnOpenViewer, BorderLayout.NORTH);




    }

    /**
     * filePanel is created empty here and kept as a field, so that refresh can replace its content
     * each time a visit is shown.
     */
    protected JPanel getRetrieveButtonsPanel(){


        JPanel buttons = new JPanel(new GridLayout(0, 1));


        JPanel getButtonsPanel = new JPanel();

        getLastSuvBtn = new JButton("Get SUVs");

        getLastSizeBtn = new JButton("Get Size");


        getButtonsPanel.add(getLastSuvBtn);
        getButtonsPanel.add(getLastSizeBtn);

        // File Panel
        filePanel = new JPanel();

        // Both
        buttons.add(getButtonsPanel);
        buttons.add(filePanel);

        return buttons;

    }

    /**
     * Builds one block per key that the specific form returns, each with Download, Upload and
     * Delete buttons bound to that key. Needs a non-null visit, so it is only reached through
     * refresh.
     */
    private JPanel createAssociatedFilePanel(){

        String[] keys = visit.getSpecificForm().getFileKeys();


        JPanel filesPanel = new JPanel(); // for all

        for(String key : keys){
            JPanel filePanel = new JPanel(new GridLayout(0,1));
            JLabel title = new JLabel("File : "+key);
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

            // A key already listed in the current review's files can be downloaded or deleted but
            // not uploaded again; otherwise only upload is possible. For example, keys {"A","B"}
            // with review files {"A"} enable Download and Delete for A and only Upload for B; with
            // no current review, every key gets only Upload.
            if(visit.currentReview != null && ArrayUtils.contains(visit.currentReview.files, key)){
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



        JPanel formPanel = new JPanel();

        formPanel.setLayout(new BorderLayout());

        // South
        JPanel sendButtonPanel = new JPanel(new GridLayout(1, 2));
        validateForm = new JButton("Validate");
        validateForm.setActionCommand("Validate");
        draftForm = new JButton("Draft");
        draftForm.setActionCommand("Draft");

        sendButtonPanel.add(draftForm);
        sendButtonPanel.add(validateForm);

        return sendButtonPanel;
    }


    public void setOpenViewerListener(OpenViewerInterface openViewerListener) {

        btnOpenViewer.addActionListener(new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                openViewerListener.onOpenDicom();
            }
        });

    }

    /**
     * While the DICOMs are requested the button is orange and disabled. When the request ends it
     * reads "Done" but stays disabled, unlike the end of setOpeningImage. A null color keeps the
     * previous background.
     */
    public void setAskingDicom(boolean asking){
        if(asking){
            updateViewerButton("Asking Server for DICOMs", false, Color.ORANGE);
        }else{
            updateViewerButton("Done",false, null);
        }
    }

    public void setOpeningImage(boolean opening){
        if(opening){
            updateViewerButton("Opening Images", false, Color.GREEN);
        }else{
            updateViewerButton("Done", true, null);
        }
    }

    public void removeFormPanel(){


        updateViewerButton("Select Visit",false,null);


        formPanel.removeAll();
        formPanel.repaint();
    }
    /**
     * removeFormPanel always runs first, so the previous form and the viewer button state are
     * cleared before the new visit is shown; a null visit only leaves the panel cleared.
     */
    public void setVisit(Visit visit) {

        this.visit= visit;
        removeFormPanel();

        if (this.visit != null) { // VISIT IS SELECTED
            AbstractSpecificForm specificForm = this.visit.getSpecificForm();
            JPanel specificFormPanel = specificForm.getSpecificForm();
            formPanel.add(specificFormPanel);
            registerFillableFields();

            updateViewerButton("Open Visit "+visit.visitTypeName, true, null);

            refresh();

            // Only the direct children of the specific panel are disabled, so fields nested deeper
            // inside them keep their own enabled state.
            if(!visit.isReviewAvailable()) {
                for (Component component : specificFormPanel.getComponents()) {
                    component.setEnabled(false);
                }
            }
        } else { //VISIT IS RESET

            removeFormPanel();

            updateViewerButton("Select Visit",false,null);

        }


    }


    /**
     * A null color leaves the background as it was, so the orange or green set earlier stays after
     * "Done" or "Open Visit".
     */
    private void updateViewerButton(String text, Boolean enabled, Color color){
        this.btnOpenViewer.setText(text);
       if(color != null) {
           this.btnOpenViewer.setOpaque(true);
           this.btnOpenViewer.setBackground(color);
        }
        this.btnOpenViewer.setEnabled(enabled);
    }

    public JButton getOpenviewerButton(){
        return  this.btnOpenViewer;
    }

    /**
     * Adds this panel as a focus listener and a "Not Mesurable" popup to each SUV and size field.
     * Fields missing from both arrays are not tracked, so they can never become
     * lastFocusedTextField.
     */
    public void registerFillableFields() {
        JTextField[] arraySuv = this.visit.getSpecificForm().getArraySuvTextFields();
        JTextField[] arraySize = this.visit.getSpecificForm().getArraySizeTextFields();


        for (int i = 0; i < arraySuv.length; i++) {
            arraySuv[i].addFocusListener(this);
            addPopupMenuNoSuv(arraySuv[i]);
        }

        for (int i = 0; i < arraySize.length; i++) {
            arraySize[i].addFocusListener(this);
            addPopupMenuNoSize(arraySize[i]);
        }
    }

    /**
     * Replaces the file blocks with fresh ones built from the current review's file list. It then
     * fills the form from that review's data, but only if a review exists; otherwise the fields
     * keep what they hold.
     */
    public void refresh() {

        this.filePanel.removeAll();
        this.filePanel.repaint();
        this.filePanel.add(createAssociatedFilePanel());

        if (visit.currentReview != null)
            visit.getSpecificForm().fillForm(visit.currentReview.data);

    }

    /**
     * Only the registered SUV and size fields get this listener, so just one of them is orange at
     * a time. The field that loses focus gets the grey background back.
     */
    @Override
    public void focusGained(FocusEvent event) {
        if (this.lastFocusedTextField != null) {
            this.lastFocusedTextField.setBackground(new Color(238, 238, 238));
        }
        // The cast holds because registerFillableFields adds this listener only to JTextField
        // instances.
        JTextField newSelectedTextField = (JTextField) event.getComponent();
        newSelectedTextField.setBackground(Color.ORANGE);
        this.lastFocusedTextField = newSelectedTextField;
    }


    /**
     * An SUV value is written only if the last focused field is an SUV field, and a size value
     * only if it is a size field. A TMTV value ignores focus and goes to the form's TMTV field if
     * it has one. Any other mismatch only shows a warning, for example an SUV value while a size
     * field has focus.
     */
    public void fillLastFocusedTextField(String value, ValueType type) {
        JTextField[] arraySuv = this.visit.getSpecificForm().getArraySuvTextFields();
        JTextField[] arraySize = this.visit.getSpecificForm().getArraySizeTextFields();
        JTextField tmtvField = this.visit.getSpecificForm().getTmtvTextField();
        boolean isSUVField = ArrayUtils.contains(arraySuv,
                this.lastFocusedTextField);

        boolean isSizeField = ArrayUtils.contains(arraySize,
                this.lastFocusedTextField);

        if (type == ValueType.SUV && isSUVField) {
            this.lastFocusedTextField.setText(value);
        } else if (type == ValueType.SIZE && isSizeField) {
            this.lastFocusedTextField.setText(value);
        } else if (type == ValueType.TMTV && tmtvField != null) {

            tmtvField.setText(value);
        } else {
            JOptionPane.showMessageDialog(this,
                    "Incorrect Type of Value, check field is SUV or Size",
                    "Error", JOptionPane.WARNING_MESSAGE);
        }
    }

    public void focusLost(FocusEvent event) {
    }

    /**
     * The menu item puts a fixed SUV text into the field. addPopupMenuNoSize does the same with a
     * single fixed value for size fields.
     */
    public void addPopupMenuNoSuv(JTextField textField) {

        JPopupMenu menu = new JPopupMenu();
        JMenuItem item = new JMenuItem("Not Mesurable");
        item.addActionListener(new AbstractAction() {
            public void actionPerformed(ActionEvent event) {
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
            public void actionPerformed(ActionEvent event) {
                textField.setText("0.0");
            }
        });
        menu.add(item);
        textField.setComponentPopupMenu(menu);
    }



}
