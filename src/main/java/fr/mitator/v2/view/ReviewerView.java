/*
 * Builds the reviewer window: a Main tab with a study chooser, a status message, counts, the
 * patient tree, a tag filter field and a form panel, plus a Setup tab. The constructor creates and
 * shows the frame, and setController must follow, since it wires the study chooser, the tab switch
 * and the form panel to the controller. User actions flow to the controller (study change, visit
 * selection, switching to Main), and the controller pushes back the studies, tree contents,
 * messages and busy states.
 */
package fr.mitator.v2.view;

import fr.mitator.v2.controller.ReviewerController;
import fr.mitator.v2.data.Study;
import fr.mitator.v2.data.Visit;
import fr.mitator.v2.listeners.AbstractItemListener;
import fr.mitator.v2.listeners.OpenViewerInterface;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ItemEvent;
import java.util.Arrays;

import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;

public class ReviewerView extends JFrame implements TreeSelectionListener {

	private ReviewTree reviewTree;
	private JTabbedPane tabbedPane;
	private JLabel informationMessage;
	private JLabel patientCountLabel;
	private JLabel visitCountLabel;
	private JComboBox<String> availableStudies;
	private FormPanel formPanel;
	private SetupPanel setupPanel;
	
	private ReviewerController reviewerController;
	/**
	 * Kept in a field so setStudies can detach and reattach the same listener.
	 */
	private AbstractItemListener studySelectionListener;
	
	public ReviewerView() {
		createFrame();
	}
	
	public void setController( ReviewerController reviewerController){
		this.reviewerController = reviewerController;
		
		// Changing the selection also fires a DESELECTED event for the old item; only SELECTED
		// reaches the controller, so each change is reported once.
		studySelectionListener = new AbstractItemListener() {
			@Override
			public void itemStateChanged( ItemEvent ie) {
				if( ie.getStateChange() == ItemEvent.SELECTED) {
					reviewerController.changeStudy( (String) availableStudies.getSelectedItem());
				}
			}
		};
		
		
		this.tabbedPane.addChangeListener( new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent arg0) {
				// Index 0 is the Main tab, the first one added in createFrame.
				if( tabbedPane.getSelectedIndex() == 0) { // Switch Main Page
					reviewerController.refreshConnexion();
				}
			}
		});
		
		
		// formPanel was created during construction by getMainPanel, so it is never null here.
		formPanel.setController( reviewerController);
		availableStudies.addItemListener( studySelectionListener);
	}
	
	
	/**
	 * Called from the constructor: the frame becomes visible before any controller is set, so the
	 * study chooser does nothing until setController runs.
	 */
	public void createFrame() {
		
		this.setTitle( "MitaTor2 - Reviewer");
		this.setDefaultCloseOperation( JFrame.DISPOSE_ON_CLOSE);
		
		JPanel contentPane = new JPanel();
		contentPane.setBorder( new EmptyBorder(5, 5, 5, 5));
		this.setContentPane(contentPane);
		contentPane.setLayout( new BorderLayout(0, 0));

		
		tabbedPane = new JTabbedPane( JTabbedPane.TOP);
		contentPane.add( tabbedPane);
		
		// getMainPanel assigns the tree, combo box, labels and form panel fields that later
		// methods use.
		tabbedPane.addTab("Main", null, getMainPanel(), null);
		
		setupPanel = new SetupPanel();
		tabbedPane.addTab("Setup", null, setupPanel, null);
		
		pack();
		setVisible( true);
	}
	
	public JPanel getMainPanel() {
		JPanel main_panel = new JPanel();
		main_panel.setLayout( new BorderLayout( 0, 0));

		JPanel main_north_panel = new JPanel( new BorderLayout());
		availableStudies = new JComboBox<String>();
		availableStudies.setActionCommand( "Study Selection");
		main_north_panel.add( availableStudies, BorderLayout.CENTER);

		informationMessage = new JLabel("Choose Study");
		informationMessage.setVisible( true);
		
		main_north_panel.add( informationMessage, BorderLayout.SOUTH);
		main_panel.add( main_north_panel, BorderLayout.NORTH);

		JPanel westPanel = new JPanel( new BorderLayout());
		JPanel countPanel = new JPanel();
		patientCountLabel = new JLabel();
		visitCountLabel   = new JLabel();
		
		countPanel.add( patientCountLabel);
		countPanel.add( visitCountLabel);
		
		JScrollPane scrollPane = new JScrollPane();
		reviewTree = new ReviewTree();
		reviewTree.addTreeSelectionListener(this);
		scrollPane.setViewportView( reviewTree);
		
		westPanel.add( countPanel, BorderLayout.NORTH);
		westPanel.add( scrollPane, BorderLayout.CENTER);
		
		
		JPanel tagPanel = new JPanel( new GridLayout( 0, 1));
		JLabel tagLabel = new JLabel( "Filter Tags");
		final JTextField filterTagField = new JTextField();
		// Every kind of edit stores the full field text as the filter and repaints, because the
		// renderer reads the filter only while painting.
		filterTagField.getDocument().addDocumentListener( new DocumentListener() {
			@Override
			public void changedUpdate(DocumentEvent arg0) {
				ReviewerView.this.reviewTree.filterPatientTag( filterTagField.getText());
				ReviewerView.this.reviewTree.repaint();
			}

			@Override
			public void insertUpdate(DocumentEvent arg0) {
				ReviewerView.this.reviewTree.filterPatientTag( filterTagField.getText());
				ReviewerView.this.reviewTree.repaint();
			}

			@Override
			public void removeUpdate(DocumentEvent arg0) {
				ReviewerView.this.reviewTree.filterPatientTag( filterTagField.getText());
				ReviewerView.this.reviewTree.repaint();
			}
		});
		
		tagPanel.add( tagLabel);
		tagPanel.add( filterTagField);
		
		westPanel.add( tagPanel, BorderLayout.SOUTH);

		
		main_panel.add( westPanel, BorderLayout.WEST);
		formPanel = new FormPanel();
		main_panel.add( formPanel, BorderLayout.CENTER);
		
		return main_panel;
	}
	
	/**
	 * The labels read the counts right after fillTree has set them.
	 */
	public void updateTree( Study study) {
		reviewTree.fillTree(study);
		patientCountLabel.setText( "Patients: " + reviewTree.getNumberOfPatients());
		visitCountLabel.setText( "Visits to review: " + reviewTree.getNumberOfVisits());
	}
	
	public void setStudies( String [] studies) {
		// Remove listener so that refilling the list does not trigger a study change
		this.availableStudies.removeItemListener( this.studySelectionListener);
		availableStudies.removeAllItems();
		// Sorts the caller's array in place.
		Arrays.sort(studies);
		for( String s : studies) {
			availableStudies.addItem( s);
		}
		// No study is selected after refilling, so the user's first pick fires a SELECTED event
		// once the listener is back.
		availableStudies.setSelectedIndex( -1);
		this.availableStudies.addItemListener( this.studySelectionListener);
	}
	
	public void setInformationMessage( String message) {
		this.informationMessage.setText( message);
	}
	
    @Override
    public void valueChanged(TreeSelectionEvent arg0) {
        DefaultMutableTreeNode node = reviewTree.getLastSelectedTreeItem();
        // Only a visit node opens the form; selecting a patient or the root, or clearing the
        // selection, passes null to the controller.
        if(node != null && node.getUserObject()  instanceof Visit) {
        	Visit selectedVisit = (Visit) node.getUserObject();
        	this.reviewerController.onSelectVisit( selectedVisit);
        	// The frame is resized to its contents' preferred size after the controller has
        	// handled the visit.
        	this.pack();
        }
        else {
        	this.reviewerController.onSelectVisit( null);
        }
    }
    
    public void setAskingDicom( boolean asking ) {
    	// The tree stays disabled for the whole request and is enabled again when asking is false.
    	this.reviewTree.setEnabled( !asking);
    	this.formPanel.setAskingDicom( asking);
    }
    
    public void setOpeningImage( boolean opening) {
    	this.formPanel.setOpeningImage( opening);
    }
    
    public void setOpenViewerListener( OpenViewerInterface openViewerListener) {
    	this.formPanel.setOpenViewerListener( openViewerListener);
    }
    
	public FormPanel getFormPanel() {
		return formPanel;
	}

	public ReviewTree getTree() {
		return reviewTree;
	}
	
	public SetupPanel getSetupPanel() {
		return this.setupPanel;
	}    
}
