/*
 * Callback contract with one notice, sent when the viewer is closed.
 */
package fr.mitator.v2.listeners;

public interface ViewerListener {

    void viewerClosed();
}
