/*
 * Shows a study as a tree of patients and their visits, lets the user filter patients by tag, and
 * offers a right-click menu that copies a name. fillTree rebuilds the whole model from a Study,
 * sorting each patient's visits and counting patients and reviewable visits for the getters. The
 * tag filter is only a field that the custom renderer reads at paint time, so the caller must
 * repaint after filterPatientTag for the change to show.
 */
package fr.mitator.v2.view;

import fr.mitator.v2.data.Patient;
import fr.mitator.v2.data.Study;
import fr.mitator.v2.data.Visit;

import java.awt.Color;
import java.awt.Component;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Enumeration;

import javax.swing.AbstractAction;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;

import org.apache.commons.lang3.ArrayUtils;

public class ReviewTree extends JTree implements MouseListener  {

	/**
	 * Counts from the last fillTree call; clearTree leaves them unchanged.
	 */
	private int numberOfPatients, numberOfVisits;
	/**
	 * An empty string means no filter, so every patient matches.
	 */
	private String filterTag = "";
	
	public ReviewTree() {
		this.addMouseListener(this);
		clearTree();
		// Filtered-out nodes stay in the model and are only drawn differently: black when
		// matching, grey when a descendant matches, blank otherwise.
		this.setCellRenderer(new DefaultTreeCellRenderer() {
			
			// Empty Label
			private JLabel lblNull = new JLabel();
			
		    @Override
		    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus)
		    {
		        Component c = super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
		        
		        DefaultMutableTreeNode node = (DefaultMutableTreeNode) value;
		        if (matchesFilter( node)) {
		            // normal tree item
		            c.setForeground(Color.BLACK);
		            return c;
		        }
		        if (containsMatchingChild( node)) {
		            // grey out filtered tree item
		            c.setForeground(Color.GRAY);
		            return c;
		        }

		        // An empty label draws nothing for this row, though the node stays in the model.
		        return lblNull;
		    }
		    // Only patient nodes are tested, so the root and visit nodes always match. With filter
		    // ICU, a patient tagged {ICU, X} matches and one tagged {X} does not; a null tag array
		    // never matches, since ArrayUtils.contains returns false for null.
		    private boolean matchesFilter(DefaultMutableTreeNode node) {
		        Object o = node.getUserObject();
		        if( o instanceof Patient) {
		        	if( ReviewTree.this.filterTag.length() > 0) {
			        	Patient p = (Patient) o;
			        	if( ArrayUtils.contains( p.getTags(), ReviewTree.this.filterTag)) {
			        		return true;
			        	}
			        	else {
			        		return false;
			        	}
		        	}
		        }
		        else {
		        	return true;
		        }
		        return true;
		    }
		    
		    // The breadth-first walk covers the node itself and all its descendants. Since visit
		    // nodes always match, a non-matching patient with at least one visit is greyed, while
		    // one with no visits is blanked.
		    private boolean containsMatchingChild(DefaultMutableTreeNode node) {
		    	Enumeration<TreeNode> e = node.breadthFirstEnumeration();
		        boolean isMatched = false;
		    	while( e.hasMoreElements()) {
		        	DefaultMutableTreeNode n = (DefaultMutableTreeNode) e.nextElement();
		        	if( matchesFilter(n)) {
		        		isMatched = true;
		        	}
		        }
		        return isMatched;
		    }
		});
	}
	
	public void clearTree() {
		// Placeholder root labelled None, shown until a study is loaded.
		DefaultMutableTreeNode root = new DefaultMutableTreeNode( "None") {
			private static final long serialVersionUID = 1L;
		};
		this.setModel( new DefaultTreeModel( root));
	}
	
	public void fillTree(Study study) {

		// The root's sort is called once, after every patient has been added.
		SortedTreeNode root = new SortedTreeNode( study.name);
		Patient[] patients = study.getPatients(); 
		numberOfPatients = numberOfVisits = 0;
		for( Patient p : patients) {
			DefaultMutableTreeNode patientNode = new DefaultMutableTreeNode( p.code);
			// The user object becomes the Patient, so the renderer and menu can read its tags and
			// code; it still displays the code through toString.
			patientNode.setUserObject(p);
			Visit [] allVisits = p.getVisits();
			// Visits sort by group name and then by type order: group A order 2 comes before group
			// B order 1, and A order 1 comes before A order 2.
			Arrays.sort( allVisits, new Comparator<Visit>() {
				@Override
				public int compare(Visit o1, Visit o2) {
					String s1 = o1.visitGroupName;
					String s2 = o2.visitGroupName;
					int compare = s1.compareTo( s2);
					if( compare == 0) {
						compare = o1.visitTypeOrder.compareTo( o2.visitTypeOrder);
					}
					return compare;
				}
			});
			for( Visit v : allVisits) {
				DefaultMutableTreeNode visitNode = new DefaultMutableTreeNode( v);
				visitNode.setUserObject(v);
				patientNode.add( visitNode);
				// Only visits with a review available are counted, whereas every patient counts,
				// even one with no visits.
				if( v.isReviewAvailable()) {
					numberOfVisits++;
				}
			}
			root.add( patientNode);
			numberOfPatients++;
		}
		root.sort();
		this.setModel( new DefaultTreeModel( root));
	}

	public void filterPatientTag( String tag) {
		this.filterTag = tag;
	}
	
	public int getNumberOfPatients() {
		return numberOfPatients;
	}
	public int getNumberOfVisits() {
		return numberOfVisits;
	}
	
	@Override
	public void mouseClicked(MouseEvent e) {
		// A disabled tree (during a DICOM request) still gets mouse events: they are ignored, so
		// the selection cannot change.
		if( isEnabled() && SwingUtilities.isRightMouseButton( e)) {
			// The closest row is used, so a right-click below the last row selects and acts on
			// that last row.
			final int row = getClosestRowForLocation( e.getX(), e.getY());
			setSelectionRow( row);
			
			JPopupMenu popup = new JPopupMenu();
		    JMenuItem menuItem = new JMenuItem("Copy Name");
		    
		    menuItem.addActionListener( new AbstractAction() {
				@Override
				public void actionPerformed(ActionEvent ae) {
					// Reads the selection set above: a patient or a visit. The root holds neither,
					// and nothing is copied.
					DefaultMutableTreeNode node = getLastSelectedTreeItem();
					Object userData = node.getUserObject();
					
					StringSelection st;
					if( userData instanceof Patient) {
						Patient p = (Patient) node.getUserObject();
						st = new StringSelection( p.code);
					}
					else if( userData instanceof Visit) {
						Visit v = (Visit) node.getUserObject();
						st = new StringSelection( v.visitTypeName);
					}
					else {
						return;
					}
					Clipboard system = Toolkit.getDefaultToolkit().getSystemClipboard();
					// The selection acts as its own clipboard owner.
					system.setContents( st, st);
				}
		    });
		    popup.add(menuItem);
		    
		    popup.show( e.getComponent(), e.getX(), e.getY());
		}
	}

	@Override
	public void mouseEntered(MouseEvent arg0) {
	}

	@Override
	public void mouseExited(MouseEvent arg0) {
	}

	@Override
	public void mousePressed(MouseEvent arg0) {
	}

	@Override
	public void mouseReleased(MouseEvent arg0) {
	}
	
	/**
	 * Returns null when nothing is selected.
	 */
	public DefaultMutableTreeNode getLastSelectedTreeItem() {
		return (DefaultMutableTreeNode) this.getLastSelectedPathComponent();
	}
}
