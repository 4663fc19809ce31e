/*
 * Callback that FormPanel runs when its Open Viewer button is clicked.
 */
package fr.mitator.v2.listeners;

public interface OpenViewerInterface {

    public void onOpenDicom();

}
