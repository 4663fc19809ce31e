package fr.mitator.v2;

import fr.mitator.interfaces.MitaTor2PetCtConnectorInterface;
import fr.mitator.v2.controller.ReviewerController;

import ij.IJ;
import ij.plugin.PlugIn;

import java.util.Iterator;
import java.util.ServiceLoader;

/**
 * The reviewer's entry in ImageJ's Plugins menu (plugins.config): opens the reviewer window,
 * joined to the PET/CT viewer installed among ImageJ's plugins.
 */
public class ReviewerPlugin implements PlugIn {

	@Override
	public void run(String arg) {
		// ImageJ loads the plugins and the jars under plugins/ with its own class loader.
		Iterator<MitaTor2PetCtConnectorInterface> connectors = ServiceLoader
				.load(MitaTor2PetCtConnectorInterface.class, getClass().getClassLoader()).iterator();
		if (!connectors.hasNext()) {
			IJ.error("MitaTor2 Reviewer", "No PET/CT viewer is installed in ImageJ's plugins folder.");
			return;
		}
		MitaTor2PetCtConnectorInterface connector = connectors.next();
		ReviewerController controller = new ReviewerController();
		controller.setPetCtConnector(connector);
	}
}
