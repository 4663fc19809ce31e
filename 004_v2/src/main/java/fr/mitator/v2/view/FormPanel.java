/*
 * Swing panel that shows the selected visit's specific form in the centre, SUV, size and per-file
 * buttons on the right, Draft and Validate at the bottom, and an open-viewer button on top whose
 * text, colour and enabled state follow the selection and the download progress. The constructor
 * builds the layout; setController must then attach the button actions, and setVisit swaps in a
 * visit's form. It listens for focus on the form's SUV and size fields and remembers the last one,
 * so fillLastFocusedTextField can write values fetched by the controller into it. refresh rebuilds
 * the file buttons and refills the fields from the visit's current review.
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

public class FormPanel extends JPanel implements FocusListener{
    /*
    Panel that show the form to fill and associated buttons
    Are also provided the validate and draft (send like) with associated right panel
     */
    private Visit visit;
    /**
     * Placed at the top of the panel; its click action is attached by setOpenViewerListener.
     */
    private JButton btnOpenViewer;
    private JButton validateForm;
    private JButton draftForm;
    private JButton getLastSuvBtn;
    private JButton getLastSizeBtn;

    private JPanel formPanel;
    private JPanel filePanel;

    /**
     * Only SUV and size fields register this panel as focus listener, so this holds one of them or
     * null. It is not reset when the visit changes, so a field from a previous form matches
     * neither array in fillLastFocusedTextField.
     */
    private JTextField lastFocusedTextField;

    private ReviewerController reviewerController;

    /**
     * Buttons exist after construction but have no actions until setController runs; each further
     * call to setController adds every action again.
     */
    public FormPanel(){
        createPanel();
    }

    /**
     * Set the reviewer controller and bind the listener to buttons
     * @param reviewerController
     */
    public void setController(ReviewerController reviewerController){
        this.reviewerController = reviewerController;
        this.getLastSuvBtn.addActionListener(new AbstractAction(){
            @Override
            public void actionPerformed(ActionEvent e){
                reviewerController.onGetSuvAction();
            }
        });

        this.getLastSizeBtn.addActionListener(new AbstractAction(){
            @Override
            public void actionPerformed(ActionEvent e){
                reviewerController.onGetSizeAction();

            }
        });

       // A draft is sent whether or not the form is valid: a ValidationFormException from
       // checkFormValid is caught and the same JSON is sent. Other exceptions are not caught here.
       this.draftForm.addActionListener(new AbstractAction(){
            @Override
            public void actionPerformed(ActionEvent e){
                try{
                    FormPanel.this.visit.getSpecificForm().checkFormValid();
                    reviewerController.onSendDraftForm(FormPanel.this.visit.getSpecificForm().getFormAsJson());

                }
                catch(ValidationFormException e1){
                    reviewerController.onSendDraftForm(FormPanel.this.visit.getSpecificForm().getFormAsJson());
                }
            }
        });

        this.validateForm.addActionListener(new AbstractAction(){
            @Override
            public void actionPerformed(ActionEvent e){
               
                // Validation is sent only when the form reports itself valid; otherwise nothing is
                // sent.
                if(FormPanel.this.visit.getSpecificForm().isFormValid()){
                    reviewerController.onSendValidateForm(FormPanel.this.visit.getSpecificForm().getFormAsJson());
                }

            }
        });

        
    }

    /**
     * Create the panel
     */
    public void createPanel(){
        this.setLayout(new BorderLayout(0, 0));
        // A 1x1 grid makes the single specific form fill the whole centre area.
        this.formPanel = new JPanel(new GridLayout(1,1));
        this.formPanel.setBorder(new LineBorder(new Color(0,0,0)));
        this.add(this.formPanel, BorderLayout.CENTER);

        JPanel buttonPanel = this.getRetrieveButtonsPanel();
        this.add(buttonPanel, BorderLayout.EAST);
        JPanel sendButtonPanel = this.getSendButtonPanel();
        this.add(sendButtonPanel, BorderLayout.SOUTH);

        this.btnOpenViewer = new JButton("Open Viewer");
        // Disabled until setVisit selects a visit and enables it.
        this.btnOpenViewer.setEnabled(false);
        this.btnOpenViewer.setActionCommand("Open Viewer");
        this.add(this.btnOpenViewer, BorderLayout.NORTH);
    }

    /**
     * Right Panel with buttons of GET SUV and GET SIZE
     * @return
     */
    protected JPanel getRetrieveButtonsPanel(){
        JPanel buttons = new JPanel(new GridLayout(0, 1));

        JPanel getButtonsPanel = new JPanel();
        
        this.getLastSuvBtn = new JButton("Get SUVs");
        this.getLastSizeBtn = new JButton("Get Size");
        getButtonsPanel.add(this.getLastSuvBtn);
        getButtonsPanel.add(this.getLastSizeBtn);

        // Empty here; refresh fills it with the file buttons for the current visit.
        this.filePanel = new JPanel();

        buttons.add(getButtonsPanel);
        buttons.add(this.filePanel);
    
        return buttons;


    }

    /**
     * Associated file panel containing createor delete file if the files keys are needed in the form
     * @return
     */
    private JPanel createAssociatedFilePanel(){
        // Needs a non-null visit; called only from refresh. A form with no file keys yields an
        // empty panel.
        String[] keys = this.visit.getSpecificForm().getFileKeys();

        JPanel filesPanel = new JPanel();

        for (String key: keys){
            JPanel filePanel = new JPanel(new GridLayout(0,1));
            JLabel title = new JLabel("File : "+ key);
            JPanel buttonPanel = new JPanel();
 
            JButton getFile = new JButton("Download File");
            JButton createFile = new JButton("Upload File");
            JButton deleteFile = new JButton("Delete File");

            // Each anonymous listener captures its loop's key, so every button acts on its own
            // file.
            getFile.addActionListener(new AbstractAction(){
                public void actionPerformed(ActionEvent e) {
                    FormPanel.this.reviewerController.onFetchCsvFromMitaTorAction(key);
                };
            });

            createFile.addActionListener(new AbstractAction(){
                public void actionPerformed(ActionEvent e) {
                    FormPanel.this.reviewerController.onCreateFileAction(key);
                }
            });

            deleteFile.addActionListener(new AbstractAction(){
                public void actionPerformed(ActionEvent e) {
                    FormPanel.this.reviewerController.onDeleteFileAction(key);
                };
            }); 
            
            // When the user's review already lists this key, download and delete are enabled and
            // upload disabled; with no review or the key absent, only upload is enabled.
            if (visit.currentReview != null && ArrayUtils.contains(visit.currentReview.files, key)){
                getFile.setEnabled(true);
                deleteFile.setEnabled(true);
                createFile.setEnabled(false);
            }
            else{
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
     * Buttons panel for the Draft and Validation
     * @return
     */
    protected JPanel getSendButtonPanel(){
        JPanel formPanel = new JPanel();
        formPanel.setLayout(new BorderLayout());

        // Draft sits on the left and Validate on the right of a one-row grid.
        JPanel sendButtonPanel = new JPanel(new GridLayout(1,2));
        
        this.validateForm = new JButton("Validate");
        this.validateForm.setActionCommand("Validate");
       
        
        this.draftForm = new JButton("Draft");
        this.draftForm.setActionCommand("Draft");

        sendButtonPanel.add(this.draftForm);
        sendButtonPanel.add(this.validateForm);
    
        return sendButtonPanel;
    }

    /**
     * Listener if the user want to open the ImageJ viewer box
     * @param openViewerListener
     */
    public void setOpenViewerListener(OpenViewerInterface openViewerListener){
        this.btnOpenViewer.addActionListener(new AbstractAction(){
            @Override
            public void actionPerformed(ActionEvent e){
                openViewerListener.onOpenDicom();
            }
        });

    }

    /**
     * When the user is asking the server for DICOM files
     * @param asking
     */
    public void setAskingDicom(boolean asking){
        
        // While asking, the button is orange and disabled; on false it reads "Done" but stays
        // disabled until setOpeningImage(false) enables it.
        if(asking){
            this.updateViewerButton("Asking Server for DICOMs", false, Color.ORANGE);
        }else{
            this.updateViewerButton("Done", false, null);
        } 
    }

    /**
     * When the View is opening the images (ie when it is asked to open images)
     * @param opening
     */
    public void setOpeningImage(boolean opening){
        // Because a null colour leaves the background unchanged, the button keeps its last orange
        // or green after reading "Done".
        if(opening){
            this.updateViewerButton("Opening Images", false, Color.GREEN);
        }else{
            this.updateViewerButton("Done", true, null);
        }
    }

    /**
     * Remove the all specific form from the panel
     */
    public void removeFormPanel(){
        // Disables the viewer button and empties the form area; the area is repainted without
        // revalidation.
        this.updateViewerButton("Select Visit", false, null);
        this.formPanel.removeAll();
        this.formPanel.repaint();
    }

    /**
     * Specify which visit as been selected by the user
     * @param visit
     */
    public void setVisit(Visit visit){
        this.visit = visit;
        // Clearing first keeps at most one form in the centre area.
        this.removeFormPanel();
        if(this.visit != null){
            AbstractSpecificForm specificForm = visit.getSpecificForm();
            JPanel specificFormPanel = specificForm.getSpecificForm();
            this.formPanel.add(specificFormPanel);
            // Listeners and popup menus are added on each setVisit; since Visit caches its form,
            // showing the same Visit object again adds another listener and menu to the same
            // fields.
            this.registerFillableFields();
            this.updateViewerButton("Open Visit " + visit.visitTypeName, true, null);
            // Builds the file buttons and fills the fields from the review the controller has just
            // re-read.
            this.refresh();

            // When no review is available (flag false, or status "Done" or "Not Needed"), only the
            // form panel's direct children are disabled.
            if(!this.visit.isReviewAvailable()){
                for(Component component: specificFormPanel.getComponents()){
                    component.setEnabled(false);
                }
            }
        }else{
            this.removeFormPanel();
            this.updateViewerButton("Select Visit", false, null);
        }

    }

    /**
     * Update the message and color available on the open viewer button
     * @param text
     * @param enabled
     * @param color
     */
    private void updateViewerButton(String text, Boolean enabled, Color color){
        this.btnOpenViewer.setText(text);

        // A null colour keeps the previous background, so callers pass a colour only to change it.
        if(color!=null){
            this.btnOpenViewer.setOpaque(true);
            this.btnOpenViewer.setBackground(color);
        }
        this.btnOpenViewer.setEnabled(enabled);

    }

    /**
     * Return the ImageJ button
     * @return
     */
    public JButton getOpenviewerButton(){
        return this.btnOpenViewer;
    }

    /**
     * Assign listeners to SUV and size fields, get the last updated field and add menu on the right clique
     */
    public void registerFillableFields(){
        JTextField[] arraySuv = this.visit.getSpecificForm().getArraySuvTextFields();
        JTextField[] arraySize = this.visit.getSpecificForm().getArraySizeTextFields();

        for(int i = 0; i<arraySuv.length; i++){
            arraySuv[i].addFocusListener(this);
            addPopupMenuNoSuv(arraySuv[i]);
        }

        for(int i = 0; i<arraySize.length; i++){
            arraySize[i].addFocusListener(this);
            addPopupMenuNoSize(arraySize[i]);
        }
    }

    /**
     * Refresh the form panel
     */
    public void refresh(){
        // Rebuilt from scratch so each button's enabled state matches the current review's file
        // list.
        this.filePanel.removeAll();
        this.filePanel.add(this.createAssociatedFilePanel());
        this.filePanel.revalidate();
        this.filePanel.repaint();
        // With no review the fields keep whatever text they already hold.
        if(this.visit.currentReview != null){

            this.visit.getSpecificForm().fillForm(this.visit.currentReview.data);
        }
    }

    @Override
    public void focusGained(FocusEvent event){

        if(this.lastFocusedTextField != null){
            // The previous field goes back to grey (238,238,238) and the new one turns orange; the
            // cast holds because this listener is only registered on text fields.
            this.lastFocusedTextField.setBackground(new Color(238,238,238));
        }
        JTextField newSelectedTextField = (JTextField)event.getComponent();
        newSelectedTextField.setBackground(Color.ORANGE);
        this.lastFocusedTextField = newSelectedTextField;

    }

    public void fillLastFocusedTextField(String value, ValueType type){
        JTextField[] arraySuv = this.visit.getSpecificForm().getArraySuvTextFields();
        JTextField[] arraySize = this.visit.getSpecificForm().getArraySizeTextFields();
        JTextField tmtvField = this.visit.getSpecificForm().getTmtvTextField();
        // A SUV value goes to the last focused field only if it is one of the form's SUV fields, a
        // size value likewise; TMTV ignores focus and goes to the form's TMTV field when it has
        // one. E.g. focus on a size field and a SUV value gives the warning dialog.
        boolean isSUVField = ArrayUtils.contains(arraySuv, this.lastFocusedTextField);
        boolean isSizeField = ArrayUtils.contains(arraySize, this.lastFocusedTextField);
        if(type == ValueType.SUV && isSUVField){
            this.lastFocusedTextField.setText(value); 
        }
        else if(type == ValueType.SIZE && isSizeField){
            this.lastFocusedTextField.setText(value);
        }
        else if(type == ValueType.TMTV && tmtvField != null){
            tmtvField.setText(value);   
        }
        else{
            JOptionPane.showMessageDialog(this, "Incorrect Type of Value, check field is SUV or Size", "Error", 2);

        }
        
    }



    /**
     * Nothing happens here, so the orange highlight stays until another registered field gains
     * focus.
     */
    @Override
    public void focusLost(FocusEvent event){

    }

    public void addPopupMenuNoSuv(JTextField textField){
        JPopupMenu menu = new JPopupMenu();
        JMenuItem item = new JMenuItem("Not Mesurable"); 
        item.addActionListener(new AbstractAction(){
            public void actionPerformed(ActionEvent e){
                // Writes zeros in the same three-part format as onGetSuvAction.
                textField.setText("0.0/0.0/0.0");
            }
        });
        menu.add(item);
        textField.setComponentPopupMenu(menu);
    }

    public void addPopupMenuNoSize(JTextField textField){
        JPopupMenu menu = new JPopupMenu();
        JMenuItem item = new JMenuItem("Not Mesurable"); 
        item.addActionListener(new AbstractAction(){
            public void actionPerformed(ActionEvent e){
                // Writes a zero size, matching the single-number format of onGetSizeAction.
                textField.setText("0.0");
            }
        });
        menu.add(item);
        textField.setComponentPopupMenu(menu);
    }


}
