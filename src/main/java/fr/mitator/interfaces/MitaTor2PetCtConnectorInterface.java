package fr.mitator.interfaces;

import fr.mitator.v2.exceptions.ViewerException;

import ij.ImagePlus;

import java.io.File;

/**
 * The reviewer's connection to the PET/CT viewer that runs in ImageJ. The installed viewer
 * provides it as a service (META-INF/services), which the plugin's start finds with ServiceLoader.
 */
public interface MitaTor2PetCtConnectorInterface {

	/** The DICOM study that is about to be downloaded and opened. */
	void setStudyInstanceUID(String studyInstanceUID);

	/** Connects the viewer to the images just opened in ImageJ. */
	void connectPetCtViewer(ImagePlus[] images) throws ViewerException;

	/** SUV {max, mean, sd, peak} inside the ROI drawn on the connected image. */
	Double[] getSuvStats() throws ViewerException;

	/** Length in mm of the line ROI drawn on the connected image. */
	Double getSize() throws ViewerException;

	/** A CSV of the segmented volumes. */
	File getCSV() throws ViewerException;

	/** The total metabolic tumour volume: the sum of the volumes of a CSV made by getCSV. */
	double getTMTVFromCsvFile(File csvFile) throws ViewerException;

	/** Loads a CSV made by getCSV back into the viewer. */
	void loadCsv(File csvFile) throws ViewerException;

	/** Opens a NIfTI file (e.g. a segmentation mask) in the viewer. */
	void loadNifti(File niftiFile) throws ViewerException;

	/** Forgets the connected images. */
	void disconnectPetCtViewer();
}
