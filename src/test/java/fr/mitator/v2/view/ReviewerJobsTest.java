/*
 * Runs the reviewer window end to end: each test starts a ReviewServer on a free port, stores its
 * address and the username in the preferences node, starts the plugin, finds its ReviewerView
 * frame and logs in through the Setup tab. Helpers run every Swing read and write on the event
 * thread through onEdt, poll with waitFor, find components by type or text, and produce focus
 * events and clicks the way a user does. After each test all windows and ImageJ images are closed
 * and the server is stopped, so no test sees another's windows.
 */
package fr.mitator.v2.view;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;

import fr.mitator.v2.Apis;
import fr.mitator.v2.ReviewerPlugin;
import fr.mitator.v2.data.Patient;
import fr.mitator.v2.data.SizeJTextField;
import fr.mitator.v2.data.Visit;

import ij.ImagePlus;
import ij.WindowManager;
import ij.gui.Line;
import ij.gui.Roi;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.prefs.Preferences;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import reviewserver.ReviewServer;

/**
 * The window's jobs, run as a user runs them: the plugin's start opens the reviewer, joined to the
 * review-server stand-in and to the PET/CT-viewer stand-in found among the plugins.
 */
class ReviewerJobsTest {

	/**
	 * The test writes the server address and username here before each start, and checks that no
	 * password key stays here.
	 */
	private static final Preferences PREFERENCES = Preferences.userRoot().node("<unnamed>/reviewer2");

	private ReviewServer server;
	private ReviewerView view;

	@BeforeEach
	void start() throws Exception {
		server = new ReviewServer(0, new File("stubs/data"));
		server.start();
		// Written before startPlugin, so the new window starts with this server and user.
		PREFERENCES.put("server", "http://localhost:" + server.getPort());
		PREFERENCES.put("username", "reviewer1");
		view = startPlugin();
		logIn("reviewer1-pass");
	}

	@AfterEach
	void stop() throws Exception {
		onEdt(() -> {
			// Disposing every window also closes any dialog a test left open.
			for (Window window : Window.getWindows()) window.dispose();
			return null;
		});
		// getIDList gives null when no image is open, hence the empty array; clearing changes lets
		// close run without asking to save.
		for (int id : WindowManager.getIDList() == null ? new int[0] : WindowManager.getIDList()) {
			WindowManager.getImage(id).changes = false;
			WindowManager.getImage(id).close();
		}
		server.stop();
	}

	private static ReviewerView startPlugin() throws Exception {
		// The frame is searched on the event thread; isDisplayable skips disposed frames, which
		// Frame.getFrames still lists, such as the view a test disposed before restarting.
		new ReviewerPlugin().run("");
		return onEdt(() -> {
			for (Frame frame : Frame.getFrames()) {
				if (frame instanceof ReviewerView && frame.isDisplayable()) return (ReviewerView) frame;
			}
			return null;
		});
	}

	/** In the Setup tab the user types the password, then goes back to the Main tab. */
	private void logIn(String password) throws Exception {
		onEdt(() -> {
			JTabbedPane tabs = find(view, JTabbedPane.class).get(0);
			// Index 1 is Setup and 0 is Main; leaving Setup for Main is what logs in, as the study
			// list stays empty until this runs.
			tabs.setSelectedIndex(1);
			find(view.getSetupPanel(), JPasswordField.class).get(0).setText(password);
			tabs.setSelectedIndex(0);
			return null;
		});
	}

	static <T> T onEdt(Callable<T> call) throws Exception {
		// invokeAndWait cannot be called from the event thread itself, so the call runs directly
		// there.
		if (SwingUtilities.isEventDispatchThread()) return call.call();
		FutureTask<T> task = new FutureTask<>(call);
		SwingUtilities.invokeAndWait(task);
		// get rethrows a failure of the call in the test thread, wrapped in an ExecutionException.
		return task.get();
	}

	static void waitFor(Callable<Boolean> condition) throws Exception {
		// Polls up to 200 times at 50 ms, about 10 seconds, then asserts once more, so a condition
		// never met fails the test.
		for (int i = 0; i < 200 && !onEdt(condition); i++) Thread.sleep(50);
		assertTrue(onEdt(condition));
	}

	/**
	 * Depth-first in component order, so get(0) is the first match met, and a container's match
	 * comes before matches nested in it.
	 */
	static <T extends Component> List<T> find(Container container, Class<T> type) {
		List<T> found = new ArrayList<>();
		for (Component component : container.getComponents()) {
			if (type.isInstance(component)) found.add(type.cast(component));
			if (component instanceof Container) found.addAll(find((Container) component, type));
		}
		return found;
	}

	/**
	 * Returns the first button with exactly this text, or null.
	 */
	private AbstractButton button(String text) throws Exception {
		return onEdt(() -> {
			for (AbstractButton button : find(view, AbstractButton.class)) {
				if (text.equals(button.getText())) return button;
			}
			return null;
		});
	}

	/** Clicks later, as a user does: the click may open a modal dialog. */
	private void click(String text) throws Exception {
		AbstractButton button = button(text);
		assertNotNull(button, text);
		// Run inside invokeAndWait, a click that opens a modal dialog would block until the dialog
		// closes, and the test thread that must close it would wait forever.
		SwingUtilities.invokeLater(button::doClick);
	}

	/** Waits for the modal dialog with this title, closes it and returns its message. */
	static String closeDialog(String title) throws Exception {
		Callable<JDialog> dialog = () -> {
			for (Window window : Window.getWindows()) {
				if (window instanceof JDialog && window.isShowing() && title.equals(((JDialog) window).getTitle())) return (JDialog) window;
			}
			return null;
		};
		waitFor(() -> dialog.call() != null);
		return onEdt(() -> {
			JOptionPane pane = find(dialog.call(), JOptionPane.class).get(0);
			// Setting the pane's value closes its dialog, which lets the blocked click finish.
			pane.setValue(JOptionPane.OK_OPTION);
			return String.valueOf(pane.getMessage());
		});
	}

	private void chooseStudy(String study) throws Exception {
		onEdt(() -> {
			find(view, JComboBox.class).get(0).setSelectedItem(study);
			return null;
		});
	}

	private DefaultMutableTreeNode node(Object userObject) throws Exception {
		return onEdt(() -> {
			// Breadth-first from the root; a node matches by an equal user object, by visit id for
			// an Integer or by patient code for a String.
			Enumeration<?> nodes = ((DefaultMutableTreeNode) view.getTree().getModel().getRoot()).breadthFirstEnumeration();
			while (nodes.hasMoreElements()) {
				DefaultMutableTreeNode node = (DefaultMutableTreeNode) nodes.nextElement();
				Object object = node.getUserObject();
				if (object.equals(userObject) || object instanceof Visit && userObject.equals(((Visit) object).id)
						|| object instanceof Patient && userObject.equals(((Patient) object).code)) return node;
			}
			return null;
		});
	}

	/** Selects the visit in the tree and returns it. */
	private Visit selectVisit(String study, int visitId) throws Exception {
		chooseStudy(study);
		DefaultMutableTreeNode node = node(visitId);
		onEdt(() -> {
			// Selecting the path makes the view build and show the visit's form.
			view.getTree().setSelectionPath(new TreePath(node.getPath()));
			return null;
		});
		// The Visit gives the test access to the form the selection built.
		return (Visit) node.getUserObject();
	}

	/** What the focus system tells a field's listeners when the user moves into or out of it. */
	private static void focus(JTextField field, int id) throws Exception {
		onEdt(() -> {
			// Calls each listener with a synthetic event instead of moving real keyboard focus; a
			// gained event makes the field the last focused one the form fills.
			for (FocusListener listener : field.getFocusListeners()) {
				if (id == FocusEvent.FOCUS_GAINED) listener.focusGained(new FocusEvent(field, id));
				else listener.focusLost(new FocusEvent(field, id));
			}
			return null;
		});
	}

	private static String text(JTextField field) throws Exception {
		return onEdt(field::getText);
	}

	/** Open Viewer: the visit's DICOM is downloaded and opened; returns the opened image. */
	private ImagePlus openViewer(Visit visit) throws Exception {
		click("Open Visit " + visit.visitTypeName);
		AbstractButton button = view.getFormPanel().getOpenviewerButton();
		// The button reads Done and is enabled again when the download and opening end; the
		// current image is then the opened series.
		waitFor(() -> "Done".equals(button.getText()) && button.isEnabled());
		return WindowManager.getCurrentImage();
	}

	@Test
	void windowOpensWithMainAndSetupTabs() throws Exception {
		JTabbedPane tabs = onEdt(() -> find(view, JTabbedPane.class).get(0));
		assertTrue(onEdt(view::isShowing));
		assertEquals("Main", tabs.getTitleAt(0));
		assertEquals("Setup", tabs.getTitleAt(1));
	}

	@Test
	void setupIsKeptAndLogsIn() throws Exception {
		// reviewer1 has two studies, and the study selector is the first combo box in the window.
		assertEquals(2, onEdt(() -> find(view, JComboBox.class).get(0).getItemCount()));
		JPasswordField password = onEdt(() -> find(view.getSetupPanel(), JPasswordField.class).get(0));
		focus(password, FocusEvent.FOCUS_LOST);
		// the server and username are kept, not the password, which any local process could read
		assertEquals(null, PREFERENCES.get("password", null));
		onEdt(() -> {
			view.dispose();
			return null;
		});
		PREFERENCES.put("password", "reviewer1-pass"); // as an earlier version stored it

		// On restart the stored password is neither shown nor kept: the field is empty and the key
		// is removed, while the username comes back.
		view = startPlugin();
		assertEquals("", onEdt(view.getSetupPanel()::getPassword));
		assertEquals(null, PREFERENCES.get("password", null));
		assertEquals("reviewer1", onEdt(view.getSetupPanel()::getUsername));
		JComboBox<?> studies = onEdt(() -> find(view, JComboBox.class).get(0));
		// No study is listed until the user logs in again.
		assertEquals(0, onEdt(studies::getItemCount));

		logIn("reviewer1-pass");
		// The window lists the studies sorted, though the server sends GLOASIS first.
		assertArrayEquals(new Object[] {"BIDIFLY", "GLOASIS"}, onEdt(() -> new Object[] {studies.getItemAt(0), studies.getItemAt(1)}));
	}

	@Test
	void studyFillsTreeAndCounts() throws Exception {
		chooseStudy("GLOASIS");
		DefaultMutableTreeNode root = onEdt(() -> (DefaultMutableTreeNode) view.getTree().getModel().getRoot());
		// The first four nodes breadth-first are the root, named after the study, and the patients
		// sorted by code.
		assertEquals("[GLOASIS, 17001, 17002, 17003]", onEdt(() -> {
			List<String> names = new ArrayList<>();
			for (Enumeration<?> e = root.breadthFirstEnumeration(); e.hasMoreElements() && names.size() < 4; ) names.add(e.nextElement().toString());
			return names.toString();
		}));
		DefaultMutableTreeNode patient = node("17001");
		// Visits follow their type order, not their text: as text PET_C12 would sort before
		// PET_C3.
		assertEquals("[PET_CT - PET0, PET_CT - PET_C3, PET_CT - PET_C12]", onEdt(() -> {
			List<String> visits = new ArrayList<>();
			for (int i = 0; i < patient.getChildCount(); i++) visits.add(patient.getChildAt(i).toString());
			return visits.toString();
		}));
		List<String> labels = onEdt(() -> {
			List<String> texts = new ArrayList<>();
			for (JLabel label : find(view, JLabel.class)) texts.add(label.getText());
			return texts;
		});
		// GLOASIS shows 3 patients and 4 visits open for review for reviewer1.
		assertTrue(labels.contains("Patients: 3"), labels.toString());
		assertTrue(labels.contains("Visits to review: 4"), labels.toString());

		// With the server stopped, choosing a study shows the connection error as a label.
		server.stop();
		chooseStudy("BIDIFLY");
		assertTrue(onEdt(() -> {
			for (JLabel label : find(view, JLabel.class)) if ("Connection refused".equals(label.getText())) return true;
			return false;
		}));
	}

	@Test
	void tagFilterAndCopyName() throws Exception {
		chooseStudy("GLOASIS");
		ReviewTree tree = view.getTree();
		// The filter field is the first text field in the panel that holds the Filter Tags label.
		JTextField filter = onEdt(() -> {
			for (JLabel label : find(view, JLabel.class)) {
				if ("Filter Tags".equals(label.getText())) return find(label.getParent(), JTextField.class).get(0);
			}
			return null;
		});
		onEdt(() -> {
			filter.setText("Lymphoma");
			return null;
		});
		// Renders each patient row and keeps its code when drawn black, else "grey"; matching
		// patients are drawn black.
		Callable<List<String>> shown = () -> {
			List<String> rows = new ArrayList<>();
			for (String code : new String[] {"17001", "17002", "17003"}) {
				Component cell = tree.getCellRenderer().getTreeCellRendererComponent(tree, node(code), false, false, false, 0, false);
				rows.add(cell.getForeground().equals(Color.BLACK) ? code : "grey");
			}
			return rows;
		};
		assertEquals("[17001, grey, grey]", shown.call().toString());
		onEdt(() -> {
			filter.setText("Priority");
			return null;
		});
		// Priority matches 17001 and 17002, so both are black.
		assertEquals("[17001, 17002, grey]", shown.call().toString());

		for (Object item : new Object[] {"17002", 104}) {
			rightClickAndCopyName(tree, node(item));
			// A patient node copies its code and a visit node its type name, so visit 104 copies
			// PET0.
			String expected = item.equals(104) ? "PET0" : "17002";
			assertEquals(expected, Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor));
		}
		// the root, the study's name, is neither a patient nor a visit: nothing is copied
		DefaultMutableTreeNode root = node("GLOASIS");
		rightClickAndCopyName(tree, root);
		assertEquals("PET0", Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor));

		// while the visit's DICOM is asked for, the tree is locked: a right click selects nothing
		onEdt(() -> {
			view.setAskingDicom(true);
			return null;
		});
		rightClickAndCopyName(tree, node(101));
		// The right click on the root selected it; with the tree locked, the later right click
		// leaves it selected.
		assertEquals(root, onEdt(tree::getLastSelectedTreeItem));
	}

	private void rightClickAndCopyName(ReviewTree tree, DefaultMutableTreeNode node) throws Exception {
		onEdt(() -> {
			// The parent is expanded first, because getPathBounds gives no bounds for a row that
			// is not shown; the event lands 5 pixels inside the row.
			tree.expandPath(new TreePath(node.getPath()).getParentPath());
			java.awt.Rectangle row = tree.getPathBounds(new TreePath(node.getPath()));
			tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_CLICKED, 0, 0, row.x + 5, row.y + 5, 1, false, MouseEvent.BUTTON3));
			for (Window window : Window.getWindows()) {
				// Clicks Copy Name in any showing window; when no menu opened, nothing is clicked.
				if (window.isShowing()) for (JMenuItem menuItem : find(window, JMenuItem.class)) if ("Copy Name".equals(menuItem.getText())) menuItem.doClick();
			}
			return null;
		});
	}

	@Test
	void selectingVisitShowsItsForm() throws Exception {
		// A separate session saves reviews directly: a draft on 101, and on 105 one with the last
		// flag set, which the test then treats as validated.
		Apis earlier = reviewer1();
		JsonObject saved = new JsonObject();
		saved.addProperty("comments", "seen before");
		earlier.createReview(101, "GLOASIS", saved, false, false);
		earlier.createReview(105, "GLOASIS", saved, false, true);

		Visit visit = selectVisit("GLOASIS", 101);
		// The form is filled from the user's saved review.
		assertEquals("seen before", onEdt(() -> visit.getSpecificForm().getFormAsJson().get("comments").getAsString()));
		List<String> borders = onEdt(() -> {
			List<String> titles = new ArrayList<>();
			for (JPanel panel : find(view.getFormPanel(), JPanel.class)) {
				if (panel.getBorder() instanceof TitledBorder) titles.add(((TitledBorder) panel.getBorder()).getTitle());
			}
			for (JLabel label : find(view.getFormPanel(), JLabel.class)) if (label.getText().startsWith("File : ")) titles.add(label.getText());
			return titles;
		});
		// Titled panels come before the file labels because every panel is gathered before any
		// label.
		assertEquals("[Your files for review, Associated Files for visit, File : segmentationMaskCsv, File : mask]", borders.toString());
		// Visit 101 is open for review, so its first SUV field can be edited.
		assertTrue(onEdt(() -> visit.getSpecificForm().getArraySuvTextFields()[0].isEnabled()));
		// the buttons east of the form stay within a screen's width
		assertTrue(onEdt(view::getWidth) < 2500);

		// 103 is not open for review and 105 holds a validated review; both forms are read-only.
		for (int locked : new int[] {103, 105}) {
			Visit lockedVisit = selectVisit("GLOASIS", locked);
			assertFalse(onEdt(() -> lockedVisit.getSpecificForm().getArraySuvTextFields()[0].isEnabled()));
		}
		Visit validated = selectVisit("GLOASIS", 105);
		assertEquals("seen before", onEdt(() -> validated.getSpecificForm().getFormAsJson().get("comments").getAsString()));
		// An adjudication visit gets the shared adjudication form and a button to fill it.
		assertInstanceOf(DefaultAdjudicationForm.class, selectVisit("GLOASIS", 104).getSpecificForm());
		assertNotNull(button("Go To MitaTor to fill Adjudication form"));
	}

	@Test
	void openViewerOpensTheVisitsSeries() throws Exception {
		ImagePlus image = openViewer(selectVisit("BIDIFLY", 202));
		// Three slices of 4 mm pixels.
		assertEquals(3, image.getStackSize());
		assertEquals(4.0, image.getCalibration().pixelWidth);
	}

	private void setRoi(ImagePlus image, Roi roi) throws Exception {
		onEdt(() -> {
			// Slice 2 holds the hot spot the tests' numbers rely on.
			image.setSlice(2);
			image.setRoi(roi);
			return null;
		});
	}

	@Test
	void measurementsFillTheFocusedField() throws Exception {
		Visit visit = selectVisit("GLOASIS", 102);
		ImagePlus image = openViewer(visit);
		// the sample's hot spot on slice 2 holds the SUVs 3.5, 3.75, 4.0 and 4.25
		setRoi(image, new Roi(3, 3, 2, 2));
		AbstractSpecificForm form = visit.getSpecificForm();
		JTextField liver = form.getArraySuvTextFields()[1];
		focus(liver, FocusEvent.FOCUS_GAINED);
		click("Get SUVs");
		// Max 4.25, mean 3.875 and sample standard deviation sqrt(0.3125 / 3) ≈ 0.32275, written
		// as max/mean/sd into the liver field, the last focused SUV field.
		waitFor(() -> liver.getText().startsWith("4.25/3.875/0.3227"));

		JTextField peak = form.getArraySuvPeakTextFields()[0];
		focus(peak, FocusEvent.FOCUS_GAINED);
		click("Get SUV Peak");
		waitFor(() -> !peak.getText().isEmpty());
		// The peak reads 21 / 9, about 2.3333, to within 1e-6.
		assertEquals(21 / 9.0, Double.parseDouble(text(peak)), 1e-6);

		setRoi(image, new Line(0, 0, 3, 4));
		JTextField spleenSize = form.getArraySizeTextFields()[0];
		focus(spleenSize, FocusEvent.FOCUS_GAINED);
		click("Get Size");
		// The line from (0, 0) to (3, 4) is 5 pixels long; the field's default unit shows one
		// tenth, so 2.00 means 20, that is 4 per pixel.
		waitFor(() -> "2.00".equals(spleenSize.getText()));

		focus(liver, FocusEvent.FOCUS_GAINED);
		click("Get Size");
		// A size cannot go into an SUV field, and the liver field is now the last focused one, so
		// an error dialog opens.
		assertEquals("Incorrect Type of Value, check field is SUV or Size", closeDialog("Error"));
		// The first item of the field's popup menu resets max, mean and sd to zero.
		onEdt(() -> {
			((JMenuItem) liver.getComponentPopupMenu().getComponent(0)).doClick();
			return null;
		});
		assertEquals("0.0/0.0/0.0", text(liver));
	}

	/**
	 * A session of its own, to read the server's state apart from the window's.
	 */
	private Apis reviewer1() throws Exception {
		Apis api = new Apis();
		api.setServerAddress("http://localhost:" + server.getPort());
		api.setUsername("reviewer1");
		api.setPassword("reviewer1-pass");
		api.login();
		return api;
	}

	@Test
	void csvIsUploadedDownloadedAndDeleted() throws Exception {
		Visit visit = selectVisit("GLOASIS", 101);
		setRoi(openViewer(visit), new Roi(3, 3, 2, 2));
		click("Upload File");
		// No review existed for 101, so uploading the CSV first creates one.
		assertEquals("Form Created", closeDialog("Success"));
		// After upload, Download and Delete become usable and Upload stays disabled until the file
		// is deleted; the TMTV reads 4 x 64 mm³ = 256 mm³, shown as 0.256.
		waitFor(() -> button("Download File").isEnabled() && button("Delete File").getWidth() > 0 && !button("Upload File").isEnabled());
		// four voxels of 4 x 4 x 4 mm
		assertEquals("0.256", text(visit.getSpecificForm().getTmtvTextField()));
		assertArrayEquals(new String[] {"segmentationMaskCsv"}, reviewer1().getReviewOfUser(101, "GLOASIS").files);

		click("Download File");
		// The downloaded CSV opens in ImageJ as a non-image window titled with the file name and
		// .csv.
		waitFor(() -> WindowManager.getNonImageTitles().length > 0 && "segmentationMaskCsv.csv".equals(WindowManager.getNonImageTitles()[0]));

		click("Delete File");
		waitFor(() -> button("Upload File").isEnabled() && !button("Download File").isEnabled());
		assertEquals(0, reviewer1().getReviewOfUser(101, "GLOASIS").files.length);
	}

	@Test
	void visitMaskIsLoadedAsNifti() throws Exception {
		selectVisit("GLOASIS", 101);
		click("Download File and Load Nifti");
		// The visit's mask opens as an image titled with the unzipped name, without .gz.
		waitFor(() -> WindowManager.getCurrentImage() != null && "mask_101.nii".equals(WindowManager.getCurrentImage().getTitle()));
		assertEquals(3, WindowManager.getCurrentImage().getStackSize());
	}

	@Test
	void associatedDataIsShownPrettyPrinted() throws Exception {
		selectVisit("BIDIFLY", 201);
		click("See associated data");
		// The data is shown as JSON indented by two spaces, one member per line.
		assertTrue(closeDialog("Associated Data").contains("{\n  \"weight\": 64,\n"));
	}

	@Test
	void draftThenValidate() throws Exception {
		Visit visit = selectVisit("GLOASIS", 102);
		click("Draft");
		// The first Draft creates the review and the next updates it; neither validates it.
		assertEquals("Form Created", closeDialog("Success"));
		click("Draft");
		assertEquals("Form Updated", closeDialog("Success"));
		assertFalse(reviewer1().getReviewOfUser(102, "GLOASIS").validated);

		click("Validate");
		// Validating the empty form is refused, and the form panel shows Missing TMTV.
		waitFor(() -> find(view.getFormPanel(), JLabel.class).stream().anyMatch(label -> "Missing TMTV".equals(label.getText())));
		onEdt(() -> {
			// Fills the form from the data SpecificFormsTest.review builds for these keys, so
			// validation can pass.
			visit.getSpecificForm().fillForm(SpecificFormsTest.review(SpecificFormsTest.keys("tmtv", "suvPeak", "suvMean", "spleenSize", "tumoralSuvMax",
					"tumoralSuvMaxLocation", "hepaticSuvMax", "hepaticSuvMean", "hepaticSuvSd", "mediastinalSuvMax", "mediastinalSuvMean",
					"mediastinalSuvSd", "spleenUptakePattern", "spleenSuvMax", "spleenSuvMean", "spleenSuvSd", "boneMarrowPattern",
					"boneMarrowSuvMax", "boneMarrowSuvMean", "boneMarrowSuvSd", "deauville", "lugano", "newLesionsNumber")));
			return null;
		});
		click("Validate");
		assertEquals("Form Updated", closeDialog("Success"));
		// The validated visit leaves the count, 4 to 3, and the viewer button goes back to Select
		// Visit.
		waitFor(() -> find(view, JLabel.class).stream().anyMatch(label -> "Visits to review: 3".equals(label.getText())));
		assertEquals("Select Visit", onEdt(view.getFormPanel().getOpenviewerButton()::getText));
		assertTrue(reviewer1().getReviewOfUser(102, "GLOASIS").validated);
	}

	@Test
	void valuesGoToTheLastFocusedFieldOfTheirKind() throws Exception {
		Visit visit = selectVisit("GLOASIS", 101);
		FormPanel formPanel = view.getFormPanel();
		// No field has been focused yet, so the SUV value is refused; invokeLater keeps the modal
		// error dialog from blocking the test thread.
		SwingUtilities.invokeLater(() -> formPanel.fillLastFocusedTextField("1.0/1.0/0.0", ValueType.SUV));
		assertEquals("Incorrect Type of Value, check field is SUV or Size", closeDialog("Error"));

		SizeJTextField spleenSize = visit.getSpecificForm().getArraySizeTextFields()[0];
		focus(spleenSize, FocusEvent.FOCUS_GAINED);
		onEdt(() -> {
			formPanel.fillLastFocusedTextField("23.456", ValueType.SIZE);
			return null;
		});
		// In the default unit 23.456 is shown as one tenth, 2.3456, rounded to 2.35.
		assertEquals("2.35", text(spleenSize));
		onEdt(() -> {
			spleenSize.setUnit("mm");
			// In mm the value is kept and rounded to 23.46; a TMTV value goes to the TMTV field
			// although the size field was focused last.
			formPanel.fillLastFocusedTextField("23.456", ValueType.SIZE);
			formPanel.fillLastFocusedTextField("12.5", ValueType.TMTV);
			return null;
		});
		assertEquals("23.46", text(spleenSize));
		assertEquals("12.5", text(visit.getSpecificForm().getTmtvTextField()));
		// The last focused field is a size field, so an SUV value is refused again.
		SwingUtilities.invokeLater(() -> formPanel.fillLastFocusedTextField("1.0/1.0/0.0", ValueType.SUV));
		assertEquals("Incorrect Type of Value, check field is SUV or Size", closeDialog("Error"));
	}
}
