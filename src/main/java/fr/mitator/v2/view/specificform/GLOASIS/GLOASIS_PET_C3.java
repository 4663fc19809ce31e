/*
 * Builds the Swing form for one PET reading, checks that it is complete and consistent, and
 * converts it to and from a Gson JsonObject. The widget fields stay null until getSpecificForm
 * assigns them, so it must run before any other method here. Several text fields are read-only, so
 * their text comes from fillForm or from whatever uses the arrays returned by the getArray
 * methods. getFormAsJson splits each "max/mean/sd" background text into three numbers, and
 * fillForm joins them back. isFormValid runs checkFormValid and shows the first failure in the
 * warning label.
 */
package fr.mitator.v2.view.specificform.GLOASIS;

import com.google.gson.JsonObject;

import fr.mitator.v2.data.SizeJTextField;
import fr.mitator.v2.exceptions.MissingDataException;
import fr.mitator.v2.exceptions.ValidationFormException;
import fr.mitator.v2.view.AbstractSpecificForm;
import fr.mitator.v2.view.specificform.LYSARC.LocalizationItem;

import java.awt.GridLayout;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerModel;
import javax.swing.SpinnerNumberModel;

public class GLOASIS_PET_C3 extends AbstractSpecificForm {

   /**
    * Read-only. getFormAsJson parses its whole text as a single double under "tmtv", and
    * validation only requires it to be non-empty.
    */
   protected JTextField tmtv41;
   /**
    * Read-only and shaped like the backgrounds ("max/mean/sd"), but only the part before the first
    * slash is used, both in the JSON and in the localization compatibility check.
    */
   protected JTextField suvMax;
   /**
    * Each background field holds "max/mean/sd", and all three parts must parse as doubles or
    * getFormAsJson throws.
    */
   protected JTextField liverBackground;
   protected JTextField mediastinalBackground;
   protected JTextField spleenBackground;
   protected JTextField boneMarrowBackground;

   protected JTextField commentReviewer;

   /**
    * The only numeric field the reader types freely, so it is the only one checkFormValid tests
    * with checkNumber.
    */
   protected JTextField suvPeak;

   /**
    * Parsed as a plain double in getFormAsJson, so its text must hold the number alone, without
    * the unit.
    */
   protected SizeJTextField spleenSize;

   /**
    * Every combo starts with no selection (index -1). getFormAsJson treats that as "omit the key"
    * and checkFormValid treats it as missing data.
    */
   protected JComboBox<LocalizationItem> suvMaxLocalization;
   protected JComboBox<String> boneMarrowPattern;
   protected JComboBox<String> spleenUptakePattern;
   protected JComboBox<Integer> deauvilleScore;
   protected JComboBox<String> luganoScore;

   /**
    * Both spinners always hold a model value, so getFormAsJson writes them unconditionally, with 0
    * when untouched.
    */
   protected JSpinner suvMean;
   protected JSpinner newLesionsNumber;

   /**
    * Shows "None" after a successful check or the message of the last failed one.
    */
   protected JLabel warning;

   @Override
   protected JPanel getSpecificForm() {

      // Zero rows means any number of rows in two columns, so each label and then its widget land
      // side by side, and the order of the add calls is the on-screen order.
      JPanel formPanel = new JPanel(new GridLayout(0, 2));

      JLabel tmtvLabel = new JLabel("TMTV 41");
      tmtv41 = new JTextField(5);
      tmtv41.setEditable(false);
      formPanel.add(tmtvLabel);
      formPanel.add(tmtv41);

      JLabel suvPeakLabel = new JLabel("SuvPeak");
      suvPeak = new JTextField();
      formPanel.add(suvPeakLabel);
      formPanel.add(suvPeak);

      JLabel suvMeanLabel = new JLabel("SuvMean");
      suvMean = new JSpinner();
      // Starts at 0.0 with double bounds, so getValue returns a Double, which is the type
      // getFormAsJson casts it to.
      SpinnerModel smSuvMean = new SpinnerNumberModel(0., 0., Double.MAX_VALUE, 0.01);
      suvMean.setModel(smSuvMean);
      // Sized like the other fields: by default the editor is as wide as Double.MAX_VALUE written out.
      ((JSpinner.DefaultEditor) suvMean.getEditor()).getTextField().setColumns(5);
      formPanel.add(suvMeanLabel);
      formPanel.add(suvMean);

      JLabel suvMaxLabel = new JLabel("Tumoral SuvMax");
      suvMax = new JTextField(5);
      suvMax.setEditable(false);
      formPanel.add(suvMaxLabel);
      formPanel.add(suvMax);

      JLabel suvMaxLocalizationLabel = new JLabel("Tumoral SuvMax Localization");
      suvMaxLocalization = GLOASIS_Constants.getLocalizationComboBox();
      // Clears any default selection so that an unanswered item is detected by checkFormValid
      // instead of passing silently.
      suvMaxLocalization.setSelectedIndex(-1);
      formPanel.add(suvMaxLocalizationLabel);
      formPanel.add(suvMaxLocalization);

      JLabel liverBackgroundLabel = new JLabel("Liver Background");
      liverBackground = new JTextField(20);
      liverBackground.setEditable(false);
      formPanel.add(liverBackgroundLabel);
      formPanel.add(liverBackground);

      JLabel mediastinalBackgroundLabel = new JLabel("Mediastinal Background");
      mediastinalBackground = new JTextField(20);
      mediastinalBackground.setEditable(false);
      formPanel.add(mediastinalBackgroundLabel);
      formPanel.add(mediastinalBackground);

      JLabel spleenSizeLabel = new JLabel("Spleen Size (cm)");
      spleenSize = new SizeJTextField(5);
      spleenSize.setUnit("cm");
      spleenSize.setEditable(false);
      formPanel.add(spleenSizeLabel);
      formPanel.add(spleenSize);

      JLabel spleenUptakePatternLabel = new JLabel("Spleen Uptake Pattern");
      spleenUptakePattern = GLOASIS_Constants.getSpleenPatternComboBox();
      spleenUptakePattern.setSelectedIndex(-1);
      formPanel.add(spleenUptakePatternLabel);
      formPanel.add(spleenUptakePattern);

      JLabel spleenBackgroundLabel = new JLabel("Spleen Background");
      spleenBackground = new JTextField(20);
      spleenBackground.setEditable(false);
      formPanel.add(spleenBackgroundLabel);
      formPanel.add(spleenBackground);

      JLabel boneMarrowPatternLabel = new JLabel("Bone Marrow Pattern");
      boneMarrowPattern = GLOASIS_Constants.getBoneMarrowPatternComboBox();
      boneMarrowPattern.setSelectedIndex(-1);
      formPanel.add(boneMarrowPatternLabel);
      formPanel.add(boneMarrowPattern);

      JLabel boneMarrowBackgroundLabel = new JLabel("Bone Marrow Background");
      boneMarrowBackground = new JTextField(20);
      boneMarrowBackground.setEditable(false);
      formPanel.add(boneMarrowBackgroundLabel);
      formPanel.add(boneMarrowBackground);

      JLabel deauvilleLabel = new JLabel("Deauville");
      deauvilleScore = GLOASIS_Constants.getDeauvilleComboBox();
      deauvilleScore.setSelectedIndex(-1);
      formPanel.add(deauvilleLabel);
      formPanel.add(deauvilleScore);

      JLabel luganoLabel = new JLabel("Lugano");
      luganoScore = GLOASIS_Constants.getLuganoComboBox();
      luganoScore.setSelectedIndex(-1);
      formPanel.add(luganoLabel);
      formPanel.add(luganoScore);

      JLabel newLesionLabel = new JLabel("Number of new Lesions");
      newLesionsNumber = new JSpinner();
      // Whole numbers from 0 to 50. getValue yields an Integer that getFormAsJson casts and
      // checkFormValid compares with 0.
      SpinnerModel smNewLesionsNumber = new SpinnerNumberModel(0, 0, 50, 1);
      newLesionsNumber.setModel(smNewLesionsNumber);
      formPanel.add(newLesionLabel);
      formPanel.add(newLesionsNumber);

      JLabel commentReviewerLabel = new JLabel("Reviewer Comments");
      commentReviewer = new JTextField(20);
      formPanel.add(commentReviewerLabel);
      formPanel.add(commentReviewer);

      JLabel warningLabel = new JLabel("Warnings");
      // Same text that isFormValid writes back when the form passes.
      warning = new JLabel("None");
      formPanel.add(warningLabel);
      formPanel.add(warning);

      return formPanel;
   }

   @Override
   protected JTextField[] getArraySuvTextFields() {

      // Five read-only SUV fields; the four backgrounds are read as three-part texts and suvMax as
      // its first part only.
      return new JTextField[] { suvMax, liverBackground, mediastinalBackground, boneMarrowBackground,
            spleenBackground };
   }

   @Override
   protected JTextField[] getArraySuvPeakTextFields() {

      return new JTextField[] { suvPeak };
   }

   @Override
   protected SizeJTextField[] getArraySizeTextFields() {

      return new SizeJTextField[] { spleenSize };
   }

   @Override
   protected JTextField getTmtvTextField() {

      return tmtv41;
   }

   @Override
   protected String[] getFileKeys() {

      // Single file key this form declares.
      return new String[] { "segmentationMaskCsv" };
   }

   @Override
   protected JsonObject getFormAsJson() {
      JsonObject json = new JsonObject();

      // An empty field leaves the key out; e.g. text "125.4" becomes tmtv 125.4, while non-numeric
      // text throws NumberFormatException.
      if (tmtv41.getText().length() > 0) {
         Double tmtv = Double.valueOf(tmtv41.getText());
         json.addProperty("tmtv", tmtv);
      }

      if (suvPeak.getText().length() > 0) {
         json.addProperty("suvPeak", Double.parseDouble(suvPeak.getText()));
      }

      // Always written, since the spinner cannot be empty.
      json.addProperty("suvMean", (Double) suvMean.getValue());

      if (suvMax.getText().length() > 0) {
         // e.g. "5.2/0/0" splits into three parts and only 5.2 is stored.
         String[] tumorSuvMax = suvMax.getText().split("/");
         json.addProperty("tumoralSuvMax", Double.valueOf(tumorSuvMax[0]));
      }

      if (suvMaxLocalization.getSelectedIndex() != -1) {
         // Stores the code held by the chosen LocalizationItem, which fillForm maps back through
         // getLocalizationItemByCode.
         json.addProperty("tumoralSuvMaxLocation", ((LocalizationItem) suvMaxLocalization.getSelectedItem()).getValue());
      }

      if (liverBackground.getText().length() > 0) {
         // e.g. "2.1/1.8/0.3" gives hepaticSuvMax 2.1, hepaticSuvMean 1.8 and hepaticSuvSd 0.3.
         // Fewer than three parts throws ArrayIndexOutOfBoundsException.
         String[] liverSuvArray = liverBackground.getText().split("/");
         json.addProperty("hepaticSuvMax", Double.valueOf(liverSuvArray[0]));
         json.addProperty("hepaticSuvMean", Double.valueOf(liverSuvArray[1]));
         json.addProperty("hepaticSuvSd", Double.valueOf(liverSuvArray[2]));
      }

      if (mediastinalBackground.getText().length() > 0) {
         String[] mediastinalSuvArray = mediastinalBackground.getText().split("/");
         json.addProperty("mediastinalSuvMax", Double.valueOf(mediastinalSuvArray[0]));
         json.addProperty("mediastinalSuvMean", Double.valueOf(mediastinalSuvArray[1]));
         json.addProperty("mediastinalSuvSd", Double.valueOf(mediastinalSuvArray[2]));
      }

      if (spleenSize.getText().length() > 0) {
         // Whole text as one double, so a value such as "12.5" is stored as 12.5.
         Double spleenSizeValue = Double.valueOf(spleenSize.getText());
         json.addProperty("spleenSize", spleenSizeValue);
      }

      if (spleenUptakePattern.getSelectedIndex() != -1) {
         json.addProperty("spleenUptakePattern", (String) spleenUptakePattern.getSelectedItem());
      }

      if (spleenBackground.getText().length() > 0) {
         String[] spleenSuvArray = spleenBackground.getText().split("/");
         json.addProperty("spleenSuvMax", Double.valueOf(spleenSuvArray[0]));
         json.addProperty("spleenSuvMean", Double.valueOf(spleenSuvArray[1]));
         json.addProperty("spleenSuvSd", Double.valueOf(spleenSuvArray[2]));
      }

      if (boneMarrowPattern.getSelectedIndex() != -1) {
         json.addProperty("boneMarrowPattern", (String) boneMarrowPattern.getSelectedItem());
      }

      if (boneMarrowBackground.getText().length() > 0) {
         String[] boneMarrowSuvArray = boneMarrowBackground.getText().split("/");
         json.addProperty("boneMarrowSuvMax", Double.valueOf(boneMarrowSuvArray[0]));
         json.addProperty("boneMarrowSuvMean", Double.valueOf(boneMarrowSuvArray[1]));
         json.addProperty("boneMarrowSuvSd", Double.valueOf(boneMarrowSuvArray[2]));
      }

      if (deauvilleScore.getSelectedIndex() != -1) {
         // Deauville items are Integers, so the number is stored as a JSON number, matching
         // getAsInt in fillForm.
         json.addProperty("deauville", (Integer) deauvilleScore.getSelectedItem());
      }

      if (luganoScore.getSelectedIndex() != -1) {
         json.addProperty("lugano", (String) luganoScore.getSelectedItem());
      }

      // Always written, 0 when no new lesion was counted.
      json.addProperty("newLesionsNumber", (Integer) newLesionsNumber.getValue());

      // Only non-empty comments are written; fillForm leaves the field untouched when the key is
      // absent.
      if (commentReviewer.getText().length() > 0) {
         json.addProperty("comments", commentReviewer.getText());
      }

      return json;
   }

   @Override
   protected Boolean isFormValid() {

      try {
         // Success resets the warning to "None", so a previous message does not linger.
         this.checkFormValid();
         this.warning.setText("None");
         return true;
      } catch (Exception e) {

         // Catches any Exception, not only MissingDataException, so a NumberFormatException from
         // the compatibility checks also becomes the warning text instead of escaping.
         this.warning.setText(e.getMessage());
      }

      return false;
   }

   @Override
   protected void checkFormValid() throws ValidationFormException {

      // Checks run in on-screen order and stop at the first failure, so the warning always names
      // the topmost missing item.
      if (tmtv41.getText().length() == 0) {
         throw new MissingDataException("Missing TMTV");
      }

      if (suvPeak.getText().length() == 0) {
         throw new MissingDataException("Missing SuvPeak");
      }
      // Rejects non-numeric text here, before getFormAsJson would fail on parseDouble.
      GLOASIS_Constants.checkNumber(suvPeak.getText(), "SuvPeak");

      if (suvMean.getValue() == null) {
         throw new MissingDataException("Missing SuvMean");
      }

      if (suvMax.getText().length() == 0) {
         throw new MissingDataException("Missing Tumoral SuvMax");
      }

      if (suvMaxLocalization.getSelectedIndex() == -1) {
         throw new MissingDataException("Missing Tumoral SuvMax Localization");
      }

      if (liverBackground.getText().length() == 0) {
         throw new MissingDataException("Missing Liver Background");
      }

      if (mediastinalBackground.getText().length() == 0) {
         throw new MissingDataException("Missing Mediastinal Background");
      }

      if (spleenSize.getText().length() == 0) {
         throw new MissingDataException("Missing Spleen Size");
      }

      if (spleenUptakePattern.getSelectedIndex() == -1) {
         throw new MissingDataException("Missing Spleen Uptake Pattern");
      }

      if (spleenBackground.getText().length() == 0) {
         throw new MissingDataException("Missing Spleen Background");
      }

      if (boneMarrowPattern.getSelectedIndex() == -1) {
         throw new MissingDataException("Missing Bone Marrow Pattern");
      }

      if (boneMarrowBackground.getText().length() == 0) {
         throw new MissingDataException("Missing Bone Marrow Background");
      }

      if (deauvilleScore.getSelectedIndex() == -1) {
         throw new MissingDataException("Missing Deauville");
      }

      if (luganoScore.getSelectedIndex() == -1) {
         throw new MissingDataException("Missing Lugano");
      }

      if (newLesionsNumber.getValue() == null) {
         throw new MissingDataException("Missing New Lesion Number");
      }

      // Runs only after every presence check, so the casts and the unboxing of the spinner value
      // do not meet null. The last argument is true when at least one new lesion was counted, e.g.
      // 2 gives true and 0 gives false.
      GLOASIS_Constants.checkLuganoDeauvilleNewLesionCompatibility((String) luganoScore.getSelectedItem(),
            (Integer) deauvilleScore.getSelectedItem(), (Integer) newLesionsNumber.getValue() > 0);
      // Reuses the first slash part of suvMax, as getFormAsJson does; non-numeric text throws
      // NumberFormatException, which isFormValid reports.
      GLOASIS_Constants.checkTumoralSuvLocalizationCompatibility(Double.valueOf(suvMax.getText().split("/")[0]),
            ((LocalizationItem) suvMaxLocalization.getSelectedItem()).getValue());
   }

   @Override
   public void fillForm(JsonObject data) {

      // Each key is optional, and an absent key leaves the widget as it was, so fillForm never
      // clears earlier values.
      if (data.has("tmtv")) {
         tmtv41.setText(data.get("tmtv").getAsString());
      }

      if (data.has("suvPeak")) {
         double suvPeakValue = data.get("suvPeak").getAsDouble();
         // Goes through a double, so a stored 3 is shown as "3.0".
         suvPeak.setText(String.valueOf(suvPeakValue));
      }

      if (data.has("suvMean")) {
         double suvMeanValue = data.get("suvMean").getAsDouble();
         suvMean.setValue(suvMeanValue);
      }

      if (data.has("tumoralSuvMax")) {
         // Adds two zero parts so the text has the same three-part shape as the backgrounds; e.g.
         // 5.2 becomes "5.2/0/0" and getFormAsJson reads back 5.2.
         suvMax.setText(data.get("tumoralSuvMax").getAsString() + "/0/0");
      }

      if (data.has("tumoralSuvMaxLocation")) {
         int selectedSuvMaxLocalization = data.get("tumoralSuvMaxLocation").getAsInt();
         // The JSON holds an int code; the combo needs the matching LocalizationItem object.
         suvMaxLocalization.setSelectedItem(GLOASIS_Constants.getLocalizationItemByCode(selectedSuvMaxLocalization));
      }

      try {
         // If any of the three keys is absent, data.get returns null and getAsString throws; the
         // empty catch then skips the whole field, so a partial triplet is never written.
         String liverSuvMax = data.get("hepaticSuvMax").getAsString();
         String liverSuvMean = data.get("hepaticSuvMean").getAsString();
         String liverSuvSd = data.get("hepaticSuvSd").getAsString();
         liverBackground.setText(liverSuvMax + "/" + liverSuvMean + "/" + liverSuvSd);
      } catch (Exception e) {
      }

      try {
         // Same all-or-nothing rule as the liver triplet.
         String mediastinalSuvMax = data.get("mediastinalSuvMax").getAsString();
         String mediastinalSuvMean = data.get("mediastinalSuvMean").getAsString();
         String mediastinalSuvSd = data.get("mediastinalSuvSd").getAsString();
         mediastinalBackground
               .setText(mediastinalSuvMax + "/" + mediastinalSuvMean + "/" + mediastinalSuvSd);
      } catch (Exception e) {
      }

      if (data.has("spleenSize")) {
         // Copied as text, so spleenSize shows the JSON number as Gson writes it.
         spleenSize.setText(data.get("spleenSize").getAsString());
      }

      if (data.has("spleenUptakePattern")) {
         // The selection is made by matching this String against the combo's items.
         spleenUptakePattern.setSelectedItem(data.get("spleenUptakePattern").getAsString());
      }

      try {
         // Same all-or-nothing rule as the liver triplet.
         String spleenSuvMax = data.get("spleenSuvMax").getAsString();
         String spleenSuvMean = data.get("spleenSuvMean").getAsString();
         String spleenSuvSd = data.get("spleenSuvSd").getAsString();
         spleenBackground.setText(spleenSuvMax + "/" + spleenSuvMean + "/" + spleenSuvSd);
      } catch (Exception e) {
      }

      if (data.has("boneMarrowPattern")) {
         boneMarrowPattern.setSelectedItem(data.get("boneMarrowPattern").getAsString());
      }

      try {
         // Same all-or-nothing rule as the liver triplet.
         String boneMarrowSuvMax = data.get("boneMarrowSuvMax").getAsString();
         String boneMarrowSuvMean = data.get("boneMarrowSuvMean").getAsString();
         String boneMarrowSuvSd = data.get("boneMarrowSuvSd").getAsString();
         boneMarrowBackground.setText(boneMarrowSuvMax + "/" + boneMarrowSuvMean + "/" + boneMarrowSuvSd);
      } catch (Exception e) {
      }

      if (data.has("lugano")) {
         luganoScore.setSelectedItem(data.get("lugano").getAsString());
      }

      if (data.has("deauville")) {
         // getAsInt is boxed to an Integer, so it can equal one of the combo's Integer items.
         deauvilleScore.setSelectedItem(data.get("deauville").getAsInt());
      }

      if (data.has("newLesionsNumber")) {
         int newLesionInt = data.get("newLesionsNumber").getAsInt();
         // The int is boxed to an Integer, the type the spinner model and getFormAsJson work with.
         newLesionsNumber.setValue(newLesionInt);
      }

      // The isJsonNull guard matters because Gson's getAsString throws on a JSON null.
      if (data.has("comments") && !data.get("comments").isJsonNull()) {
         String comments = data.get("comments").getAsString();
         if (comments != null) {
            commentReviewer.setText(comments);
         }
      }
   }

}
