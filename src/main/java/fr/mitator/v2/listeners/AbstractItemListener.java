package fr.mitator.v2.listeners;

import java.awt.event.ItemListener;

/*
* Named item listener type, used for the study selection combo box
*/
public abstract class AbstractItemListener implements ItemListener {

}
