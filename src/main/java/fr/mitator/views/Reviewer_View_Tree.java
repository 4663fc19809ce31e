/*
 * Swing tree that shows a study as its root, its patients below it and each patient's visits under
 * them. The constructor and clearTree install a one-node "Waiting Connexion" placeholder, and
 * fillTree replaces it with the study's tree. The given controller gets both selection and mouse
 * events, whichever model is installed.
 */
package fr.mitator.views;

import fr.mitator.data.Patient;
import fr.mitator.data.Study;
import fr.mitator.data.Visits;

import java.util.ArrayList;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

public class Reviewer_View_Tree extends JTree{
	
	private int numberOfPatients;
	private int numberOfVisits;
	
	public Reviewer_View_Tree(Abstract_Controller reviewerController){
		
		this.setModel(new DefaultTreeModel(
				new DefaultMutableTreeNode("Waiting Connexion"){

					private static final long serialVersionUID = 1L;
				}
			)
		);
		this.addTreeSelectionListener(reviewerController);
		this.addMouseListener(reviewerController);
	}
	
	public void clearTree(){
		this.setModel(new DefaultTreeModel(
				new DefaultMutableTreeNode("Waiting Connexion") {

					private static final long serialVersionUID = 1L;
				}
			)
		);
	}
	
	public void fillTree(Study study){
		SortedTreeNode treeStructure = new SortedTreeNode(study.studyName);			
		
		ArrayList<Patient> patientArray = study.patientList;
		
		// Counters restart on each fill, but clearTree leaves them at the last study's values.
		numberOfPatients=0;
		numberOfVisits=0;
		
		for(Patient patient : patientArray){
			DefaultMutableTreeNode patientNode = new DefaultMutableTreeNode(patient.patientNumber);
			for(Visits visit : patient.visits){
				DefaultMutableTreeNode visitNode= new DefaultMutableTreeNode(visit);
				visitNode.setUserObject(visit);
				patientNode.add(visitNode);	
				// Every visit gets a node, but only visits with a review available are counted, so
				// numberOfVisits can be lower than the number of visit nodes.
				if(visit.isReviewAvailable()){
					numberOfVisits ++;
				}
			}
			treeStructure.add(patientNode);
			// Counts every patient, including one with no visits.
			numberOfPatients ++;
		}	
		treeStructure.sort();
		this.setModel(new DefaultTreeModel(treeStructure));
	}
	
	public int getNumberOfPatients(){
		return numberOfPatients;
	}
	
	public int getNumberOfVisits(){
		return numberOfVisits;
	}
}
