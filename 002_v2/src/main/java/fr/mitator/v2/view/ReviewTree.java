/*
 * JTree showing the selected study as root, its patients as children and their visits below them;
 * each node's user object is the Patient or Visit itself, which ReviewerView reads on selection.
 * fillTree also counts patients and reviewable visits for the count labels. Right-clicking a row
 * selects it and opens a menu that copies the patient code or the visit type name to the system
 * clipboard.
 */
package fr.mitator.v2.view;

import fr.mitator.v2.data.Patient;
import fr.mitator.v2.data.Study;
import fr.mitator.v2.data.Visit;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.AbstractAction;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

public class ReviewTree extends JTree implements MouseListener{

    /**
     * Both counts are reset and recomputed by each fillTree call; they stay 0 until the first
     * call.
     */
    private int numberOfPatients;

    private int numberOfVisits ;

    public ReviewTree(){

        this.addMouseListener(this);
        this.clearTree();

    }

    public void clearTree() {
       // Placeholder root shown before any study is loaded or after clearing.
       this.setModel(new DefaultTreeModel(new DefaultMutableTreeNode("None") {
            private static final long serialVersionUID = 1L;
        }));
    }

    public void fillTree(Study study){
        DefaultMutableTreeNode treeStructure = new DefaultMutableTreeNode(study.name);
        Patient[] patientArray = study.getPatients();
        numberOfPatients=0;
        numberOfVisits=0;

        for(Patient patient : patientArray){

            DefaultMutableTreeNode patientNode = new DefaultMutableTreeNode(patient.code);
            // The user object replaces the code string passed to the constructor, so the node
            // holds the Patient and ReviewerView can tell patients and visits apart by type.
            patientNode.setUserObject(patient);
            for(Visit visit : patient.getVisits()){

                DefaultMutableTreeNode visitNode = new DefaultMutableTreeNode(visit);
                visitNode.setUserObject(visit);
                patientNode.add(visitNode);
                // Every patient is counted, but only visits whose review is available. For
                // example, 2 patients with 3 visits, 1 of them reviewable, give counts of 2 and 1.
                if(visit.isReviewAvailable()){
                    numberOfVisits++;
                }

            }
            treeStructure.add(patientNode);
            numberOfPatients ++;
        }
        this.setModel(new DefaultTreeModel(treeStructure));


    }

    public int getNumberOfPatients(){
        return numberOfPatients;
    }

    public int getNumberOfVisits(){
        return numberOfVisits;
    }

    @Override
    public void mouseClicked(MouseEvent e) {

        // A disabled tree (during a DICOM request) still gets mouse events: they are ignored, so
        // the selection cannot change.
        if(this.isEnabled() && SwingUtilities.isRightMouseButton(e)) {
            // Moves the selection to the row under the pointer before the menu opens, which also
            // notifies tree selection listeners such as ReviewerView. Copy Name then acts on that
            // row.
            int row = this.getClosestRowForLocation(e.getX(), e.getY());
            this.setSelectionRow(row);
            JPopupMenu popup = new JPopupMenu();
            JMenuItem copyItem = new JMenuItem("Copy Name");
            copyItem.addActionListener(new AbstractAction() {
                @Override
                public void actionPerformed(ActionEvent event) {
                    DefaultMutableTreeNode node = getLastSelectedTreeItem();
                    Object userObject = node.getUserObject();
                    StringSelection selection;
                    if (userObject instanceof Patient) {
                        Patient selectedPatient = (Patient) node.getUserObject();
                        selection = new StringSelection(selectedPatient.code);
                    } else if (userObject instanceof Visit) {
                        Visit selectedVisit = (Visit) node.getUserObject();
                        selection = new StringSelection(selectedVisit.visitTypeName);
                    } else {
                        // Root node holds neither a patient nor a visit
                        return;
                    }
                    Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
                    clipboard.setContents(selection, selection);
                }
            });
            popup.add(copyItem);
            popup.show(e.getComponent(), e.getX(), e.getY());
        }
    }

    @Override
    public void mouseEntered(MouseEvent event) {}

    @Override
    public void mouseExited(MouseEvent event) {}

    @Override
    public void mousePressed(MouseEvent event) {}

    @Override
    public void mouseReleased(MouseEvent event) {}

    /**
     * Returns null when nothing is selected; the cast assumes every node is a
     * DefaultMutableTreeNode, as fillTree and clearTree build them.
     */
    public DefaultMutableTreeNode getLastSelectedTreeItem(){
        return (DefaultMutableTreeNode) this.getLastSelectedPathComponent();
    }
}
