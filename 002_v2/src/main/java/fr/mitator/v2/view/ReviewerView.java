/*
 * Main window of the reviewer: a Main tab with the study combo box, the ReviewTree with its count
 * labels and the FormPanel, plus a Setup tab. The frame is built and shown in the constructor,
 * while all user actions only reach ReviewerController once setController has run. Selecting a
 * study calls changeStudy, selecting a tree node passes the visit, or null, to onSelectVisit, and
 * the controller calls back updateTree, setStudies and setAskingDicom to update the display.
 */
package fr.mitator.v2.view;

import fr.mitator.v2.controller.ReviewerController;
import fr.mitator.v2.data.Study;
import fr.mitator.v2.data.Visit;
import fr.mitator.v2.listeners.AbstractItemListener;
import fr.mitator.v2.listeners.OpenViewerInterface;

import java.awt.BorderLayout;
import java.awt.event.ItemEvent;

import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;

/*
*  Main Graphic inteface the user interact with.
*/
public class ReviewerView extends JFrame implements TreeSelectionListener {

    // VAR
    private ReviewTree reviewTree;
    private JTabbedPane tabbedPane;
    private JLabel informationMessage;
    private JLabel patientCountLabel;
    private JLabel visitCountLabel;

    /**
     * Holds the study names given to setStudies; its item listener is removed while the list is
     * refilled.
     */
    private JComboBox<String> availableStudies;

    // PANELS
    private FormPanel formPanel;

    private SetupPanel setupPanel;

    private ReviewerController reviewerController;

    private AbstractItemListener studySelectionListener;


    /**
     * createFrame makes the window visible at once, before any controller is set.
     */
    public ReviewerView() {

        createFrame();

    }

    public void setController(ReviewerController reviewerController) {
        this.reviewerController = reviewerController;


        this.studySelectionListener = new AbstractItemListener(){
            @Override
            public void itemStateChanged(ItemEvent event) {
                // A combo box sends a DESELECTED event for the old item and a SELECTED event for
                // the new one; only the second one changes the study, so a switch causes a single
                // changeStudy call.
                if (event.getStateChange() == ItemEvent.SELECTED) {
                    reviewerController.changeStudy((String)availableStudies.getSelectedItem());
                }
            }
        };


        this.tabbedPane.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent changeEvent) {
                // Index 0 is the Main tab, added first in createFrame; going back to it asks the
                // controller to refresh the connection, while opening Setup does nothing here.
                if (tabbedPane.getSelectedIndex() == 0) {
                    reviewerController.refreshConnexion();
                }
            }
        });


        this.formPanel.setController(reviewerController);


        // Attached last, after the controller and form panel are wired, so a study selection
        // cannot reach a missing controller.
        this.availableStudies.addItemListener(this.studySelectionListener);

    }


    public void createFrame() {


        setTitle("MitaTor2 - Reviewer");
        setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);

        JPanel contentPane = new JPanel();
        contentPane.setBorder(new EmptyBorder(5, 5, 5, 5));
        setContentPane(contentPane);
        contentPane.setLayout(new BorderLayout(0, 0));

        this.tabbedPane = new JTabbedPane(JTabbedPane.TOP);
        contentPane.add(this.tabbedPane);

        // Main Panel
        this.tabbedPane.addTab("Main", null, getMainPanel(), null);

        // Setup Panel
        setupPanel = new SetupPanel();

        this.tabbedPane.addTab("Setup", null, setupPanel, null);


        pack();
        this.setVisible(true);


    }


    public JPanel getMainPanel() {

        JPanel main_panel = new JPanel();
        main_panel.setLayout(new BorderLayout(0, 0));

        // North : Info Panel - studies choser
        JPanel main_north_panel = new JPanel(new BorderLayout());
        this.availableStudies = new JComboBox<String>();
        this.availableStudies.setActionCommand("Study Selection");
        main_north_panel.add(this.availableStudies, BorderLayout.CENTER);

        this.informationMessage = new JLabel("Choose Study");
        this.informationMessage.setVisible(true);
        main_north_panel.add(this.informationMessage, BorderLayout.SOUTH);

        main_panel.add(main_north_panel, BorderLayout.NORTH);

        // West : Tree View
        JPanel westPanel = new JPanel(new BorderLayout());
        // West / North : Total visits / Review available

        JPanel countPanel = new JPanel();
        this.patientCountLabel = new JLabel();
        this.visitCountLabel = new JLabel();

        countPanel.add(patientCountLabel);
        countPanel.add(visitCountLabel);

        JScrollPane scrollPane = new JScrollPane();

        reviewTree = new ReviewTree();

        reviewTree.addTreeSelectionListener(this);
        scrollPane.setViewportView(reviewTree);

        westPanel.add(countPanel, BorderLayout.NORTH);
        westPanel.add(scrollPane, BorderLayout.CENTER);

        main_panel.add(westPanel, BorderLayout.WEST);

        // Center : form Panel
        this.formPanel = new FormPanel();
        main_panel.add(this.formPanel, BorderLayout.CENTER);

        return main_panel;
    }

    /**
     * Rebuilds the tree, then reads the counts that fillTree just computed; reading them first
     * would show the previous study's numbers.
     */
    public void updateTree(Study study) {
        this.reviewTree.fillTree(study);
        this.patientCountLabel.setText("Patients: " + this.reviewTree.getNumberOfPatients());
        this.visitCountLabel.setText("Visits to review: " + this.reviewTree.getNumberOfVisits());
    }

    public void setStudies(String[] studies){
        // Detach listener so repopulating the combo box does not trigger a study change

        this.availableStudies.removeItemListener(this.studySelectionListener);
        this.availableStudies.removeAllItems();
        for(String study : studies){
            this.availableStudies.addItem(study);
        }
        // No study is selected afterwards, so the user has to choose one, which then fires the
        // listener added back on the next line.
        this.availableStudies.setSelectedIndex(-1);
        this.availableStudies.addItemListener(this.studySelectionListener);

    }


    public void setInformationMessage(String message){
        this.informationMessage.setText(message);
    }


    /**
     * A Visit node passes its visit to the controller and packs the frame for the new form size. A
     * patient node, the root or an empty selection passes null, which clears the form.
     */
    @Override
    public void valueChanged(TreeSelectionEvent e) {

        DefaultMutableTreeNode node = this.reviewTree.getLastSelectedTreeItem();

        if (node != null && node.getUserObject() instanceof Visit) {
            Visit selectedVisit = (Visit) node.getUserObject();

            this.reviewerController.onSelectVisit(selectedVisit);

            this.pack();

        } else {
            this.reviewerController.onSelectVisit(null);
        }

    }

    /**
     * The tree is disabled during the request; ReviewTree then ignores right-clicks, and the form
     * panel shows the request state on its viewer button.
     */
    public void setAskingDicom(boolean asking){
        this.reviewTree.setEnabled(!asking);
        this.formPanel.setAskingDicom(asking);
    }

    public void setOpeningImage(boolean opening) { this.formPanel.setOpeningImage(opening); }

    public void setOpenViewerListener(OpenViewerInterface openViewerListener){
        this.formPanel.setOpenViewerListener(openViewerListener);
    }

    public FormPanel getFormPanel(){return this.formPanel;}

    public ReviewTree getTree() {return this.reviewTree;}

    public SetupPanel getSetupPanel(){
        return this.setupPanel;
    }

}
