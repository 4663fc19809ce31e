package fr.mitator.v2.view;

import java.util.Collections;
import java.util.Comparator;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Tree node whose sort() orders its own children by their text, e.g. a study's patients by code.
 * The children's own children keep their order.
 */
public class SortedTreeNode extends DefaultMutableTreeNode {

	private static final long serialVersionUID = 1L;

	public SortedTreeNode(Object userObject) {
		super(userObject);
	}

	@SuppressWarnings("unchecked")
	public void sort() {
		if (children != null) {
			Collections.sort(children, Comparator.comparing(Object::toString));
		}
	}
}
