/*
 * Opens a copy of visit 101's DICOM series in ImageJ with a PET/CT viewer connector, then checks
 * the stack, its calibration and the SUV statistics the connector computes for a 2 x 2 ROI.
 */
package fr.mitator.v2;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import ij.ImagePlus;
import ij.WindowManager;
import ij.gui.Roi;

import java.io.File;
import java.nio.file.Files;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.Test;

import petctviewer.PetCtViewerConnector;

class ImageJTest {

	@Test
	void opensTheSeriesAndConnectsTheViewer() throws Exception {
		File unzipped = Files.createTempDirectory("dicom").toFile();
		// The test works on a copy in a temporary folder.
		FileUtils.copyDirectory(new File("stubs/data/dicom/101"), unzipped);
		PetCtViewerConnector connector = new PetCtViewerConnector();
		new ImageJ().openImagesAndViewer(unzipped, connector);

		ImagePlus image = WindowManager.getCurrentImage();
		assertEquals(3, image.getStackSize());
		assertEquals(4.0, image.getCalibration().pixelWidth);
		assertEquals(4.0, image.getCalibration().pixelDepth);
		// the sample's hot spot on slice 2 holds the SUVs 2.0, 2.25, 2.5 and 2.75
		image.setSlice(2);
		image.setRoi(new Roi(3, 3, 2, 2));
		Double[] suv = connector.getSuvStats();
		// Max 2.75, mean 2.375; the deviations of ±0.125 and ±0.375 square to 0.3125 in all,
		// divided by n - 1 = 3 for the sample standard deviation.
		assertArrayEquals(new double[] {2.75, 2.375, Math.sqrt(0.3125 / 3)}, new double[] {suv[0], suv[1], suv[2]}, 1e-6);
		image.close();
	}
}
