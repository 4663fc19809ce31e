/*
 * STAND-IN for the PET/CT viewer that the reviewer plugin drives inside ImageJ, which cannot be
 * had here. Built as its own jar for ImageJ's plugins folder, its connector is registered as the
 * plugin's MitaTor2PetCtConnectorInterface service (META-INF/services). It has no viewer window of
 * its own: every answer is computed from the images the plugin opened in ImageJ and the ROIs drawn
 * on them with ImageJ's own tools. The calibrated pixel values of the connected image are taken as
 * SUVs, and its calibration (DICOM pixel spacing and slice distance) as millimetres.
 */
package petctviewer;

import fr.mitator.interfaces.MitaTor2PetCtConnectorInterface;
import fr.mitator.v2.exceptions.ViewerException;

import ij.ImagePlus;
import ij.gui.Roi;
import ij.io.FileInfo;
import ij.io.FileOpener;
import ij.measure.Calibration;
import ij.measure.Measurements;
import ij.measure.ResultsTable;
import ij.plugin.frame.RoiManager;
import ij.process.ImageProcessor;
import ij.process.ImageStatistics;

import java.awt.Point;
import java.awt.Rectangle;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

public class PetCtViewerConnector implements MitaTor2PetCtConnectorInterface {

	private static final String VOLUME_COLUMN = "volume_ml";

	private String studyInstanceUID;
	private ImagePlus[] images;

	@Override
	public void setStudyInstanceUID(String studyInstanceUID) {
		this.studyInstanceUID = studyInstanceUID;
	}

	@Override
	public void connectPetCtViewer(ImagePlus[] images) {
		this.images = images;
	}

	@Override
	public void disconnectPetCtViewer() {
		this.images = null;
	}

	private ImagePlus image() throws ViewerException {
		if (images == null || images.length == 0) throw new ViewerException("No image connected to the viewer");
		return images[0];
	}

	private static Roi roi(ImagePlus image) throws ViewerException {
		Roi roi = image.getRoi();
		if (roi == null) throw new ViewerException("Draw a ROI on " + image.getTitle());
		return roi;
	}

	/**
	 * {max, mean, sd, peak} inside the area ROI on the current slice; the peak is the highest mean
	 * of a 3x3 pixel square centred in the ROI.
	 */
	@Override
	public Double[] getSuvStats() throws ViewerException {
		ImagePlus image = image();
		Roi roi = roi(image);
		if (!roi.isArea()) throw new ViewerException("Draw an area ROI");
		ImageStatistics stats = image.getStatistics(Measurements.MEAN | Measurements.STD_DEV | Measurements.MIN_MAX);
		ImageProcessor ip = image.getProcessor();
		double peak = -Double.MAX_VALUE;
		for (Point point : roi.getContainedPoints()) {
			ip.setRoi(new Rectangle(point.x - 1, point.y - 1, 3, 3));
			peak = Math.max(peak, ImageStatistics.getStatistics(ip, Measurements.MEAN, image.getCalibration()).mean);
		}
		ip.resetRoi();
		return new Double[] {stats.max, stats.mean, stats.stdDev, peak};
	}

	@Override
	public Double getSize() throws ViewerException {
		Roi roi = roi(image());
		if (!roi.isLine()) throw new ViewerException("Draw a line ROI");
		return roi.getLength();
	}

	/**
	 * The segmented volumes are the area ROIs of the ROI Manager, or else the ROI on the image:
	 * each one's voxels on its slice times the voxel volume.
	 */
	@Override
	public File getCSV() throws ViewerException {
		ImagePlus image = image();
		RoiManager manager = RoiManager.getInstance();
		Roi[] rois = manager != null && manager.getCount() > 0 ? manager.getRoisAsArray() : new Roi[] {roi(image)};
		Calibration cal = image.getCalibration();
		double voxelMl = cal.pixelWidth * cal.pixelHeight * cal.pixelDepth / 1000;
		StringBuilder csv = new StringBuilder("roi,slice,voxels," + VOLUME_COLUMN + "\n");
		int volumes = 0;
		for (Roi roi : rois) {
			if (!roi.isArea()) continue;
			int voxels = roi.getContainedPoints().length;
			int slice = roi.getPosition() > 0 ? roi.getPosition() : image.getCurrentSlice();
			csv.append(++volumes).append(',').append(slice).append(',').append(voxels).append(',').append(voxels * voxelMl).append('\n');
		}
		if (volumes == 0) throw new ViewerException("No segmented volume: draw area ROIs");
		try {
			File file = File.createTempFile("segmentation_" + studyInstanceUID + "_", ".csv");
			Files.write(file.toPath(), csv.toString().getBytes(StandardCharsets.UTF_8));
			return file;
		} catch (IOException e) {
			throw new ViewerException(e.getMessage());
		}
	}

	@Override
	public double getTMTVFromCsvFile(File csvFile) throws ViewerException {
		try {
			List<String> lines = Files.readAllLines(csvFile.toPath(), StandardCharsets.UTF_8);
			int column = Arrays.asList(lines.get(0).split(",")).indexOf(VOLUME_COLUMN);
			if (column < 0) throw new ViewerException("No " + VOLUME_COLUMN + " column in " + csvFile.getName());
			double tmtv = 0;
			for (String line : lines.subList(1, lines.size())) {
				if (!line.trim().isEmpty()) tmtv += Double.parseDouble(line.split(",")[column]);
			}
			return tmtv;
		} catch (IOException | RuntimeException e) {
			throw new ViewerException("Unreadable CSV " + csvFile.getName() + ": " + e.getMessage());
		}
	}

	@Override
	public void loadCsv(File csvFile) throws ViewerException {
		try {
			ResultsTable.open(csvFile.getPath()).show(csvFile.getName());
		} catch (IOException e) {
			throw new ViewerException(e.getMessage());
		}
	}

	/**
	 * Reads the NIfTI-1 header (either byte order) and opens the voxels with ImageJ's raw reader.
	 */
	@Override
	public void loadNifti(File niftiFile) throws ViewerException {
		byte[] header = new byte[348];
		try (InputStream in = Files.newInputStream(niftiFile.toPath())) {
			if (in.read(header) != header.length) throw new ViewerException("Not a NIfTI-1 file");
		} catch (IOException e) {
			throw new ViewerException(e.getMessage());
		}
		ByteBuffer buffer = ByteBuffer.wrap(header).order(ByteOrder.LITTLE_ENDIAN);
		if (buffer.getInt(0) != 348) buffer.order(ByteOrder.BIG_ENDIAN);
		if (buffer.getInt(0) != 348) throw new ViewerException("Not a NIfTI-1 file");
		FileInfo fi = new FileInfo();
		fi.fileName = niftiFile.getName();
		fi.directory = niftiFile.getParent() + File.separator;
		fi.width = buffer.getShort(42);
		fi.height = buffer.getShort(44);
		fi.nImages = Math.max(1, (int) buffer.getShort(46));
		switch (buffer.getShort(70)) {
		case 2: fi.fileType = FileInfo.GRAY8; break;
		case 4: fi.fileType = FileInfo.GRAY16_SIGNED; break;
		case 512: fi.fileType = FileInfo.GRAY16_UNSIGNED; break;
		case 8: fi.fileType = FileInfo.GRAY32_INT; break;
		case 16: fi.fileType = FileInfo.GRAY32_FLOAT; break;
		default: throw new ViewerException("Unsupported NIfTI data type " + buffer.getShort(70));
		}
		fi.offset = (int) buffer.getFloat(108);
		fi.intelByteOrder = buffer.order() == ByteOrder.LITTLE_ENDIAN;
		fi.pixelWidth = buffer.getFloat(80);
		fi.pixelHeight = buffer.getFloat(84);
		fi.pixelDepth = buffer.getFloat(88);
		fi.unit = "mm";
		ImagePlus mask = new FileOpener(fi).openImage();
		if (mask == null) throw new ViewerException("Unreadable NIfTI file " + niftiFile.getName());
		mask.show();
	}
}
