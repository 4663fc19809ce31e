package fr.mitator.v2;

import fr.mitator.interfaces.MitaTor2PetCtConnectorInterface;
import fr.mitator.v2.exceptions.ViewerException;

import ij.ImagePlus;
import ij.plugin.FolderOpener;

import java.io.File;

/**
 * Opens a visit's downloaded DICOM series in ImageJ and connects the PET/CT viewer to it.
 */
public class ImageJ {

	/**
	 * The folder holds the unzipped DICOM files; FolderOpener orders the slices and calibrates
	 * the stack.
	 */
	public void openImagesAndViewer(File unzipped, MitaTor2PetCtConnectorInterface connector) throws ViewerException {
		ImagePlus image = FolderOpener.open(unzipped.getAbsolutePath());
		if (image == null) {
			throw new ViewerException("No DICOM series in " + unzipped);
		}
		image.show();
		connector.connectPetCtViewer(new ImagePlus[] {image});
	}
}
