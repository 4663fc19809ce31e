/*
 * Builds the Swing panel for the BIDIFLY PET1 review form and converts it to and from Gson JSON.
 * It holds the same fields as the baseline form plus Deauville, Lugano and a new-lesion count.
 * getSpecificForm must run first, because it creates every widget that fillForm, getFormAsJson and
 * the checks touch. checkFormValid throws at the first missing value and then runs two
 * cross-checks, and isFormValid shows the result in the warning label and returns it as a boolean.
 */
package fr.mitator.v2.view.specificform.BIDIFLY;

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

import org.apache.commons.lang3.ArrayUtils;

/**
 * Form for the BIDIFLY PET1 exam
 */
public class BIDIFLY_PET1 extends AbstractSpecificForm {
    
    /**
     * These fields cannot be edited by the user and are set by code such as fillForm. The SUV ones
     * hold slash-separated parts, for example "2.1/1.8/0.3".
     */
    protected JTextField tmtv41, suvMax, liverBackground, mediastinalBackground;
    protected JTextField commentReviewer;
    protected JComboBox<LocalizationItem> suvMaxLocalization;
    protected JComboBox<String> boneMarrowPattern, spleenUptakePattern;
    protected JComboBox<Boolean> splenomegaly;
    /**
     * Deauville and Lugano start unselected like the other combos, while the lesion count is a
     * spinner and so always holds a number.
     */
    protected JComboBox<Integer> deauvilleScore;
    protected JComboBox<String> luganoScore;
    protected JSpinner newLesionsNumber;
    /**
     * Shows "None" or the message of the last failed check, and only isFormValid changes it.
     */
    protected JLabel warning;

    @Override
    protected JPanel getSpecificForm() {
        // Two columns pair each label with its widget on one row, so the order of the add calls is
        // the order on screen.
        JPanel formPanel = new JPanel( new GridLayout(0,2) );

        // TMTV41
        JLabel tmtvLabel = new JLabel( "TMTV 41" );
        tmtv41 = new JTextField( 5 );
        tmtv41.setEditable( false );
        formPanel.add( tmtvLabel );
        formPanel.add( tmtv41 );

        // SuvMax
        JLabel suvMaxLabel = new JLabel( "SuvMax" );
        suvMax = new JTextField( 5 );
        suvMax.setEditable( false );
        formPanel.add( suvMaxLabel );
        formPanel.add( suvMax );

        // SuvMax Localization
        JLabel suvMaxLocalizationLabel = new JLabel( "SuvMax Localization" );
        suvMaxLocalization = BIDIFLY_Constants.getLocalizationComboBox();
        // Starting with no selection makes index -1 mean "not answered" for this combo and the
        // ones below, which checkFormValid rejects and getFormAsJson skips.
        suvMaxLocalization.setSelectedIndex( -1 );
        formPanel.add( suvMaxLocalizationLabel );
        formPanel.add( suvMaxLocalization );

        // Liver Background
        JLabel liverBackgroundLabel = new JLabel( "Liver Background" );
        liverBackground = new JTextField( 20 );
        liverBackground.setEditable( false );
        formPanel.add( liverBackgroundLabel );
        formPanel.add( liverBackground );

        // Mediastinal Background
        JLabel mediastinalBackgroundLabel = new JLabel( "Mediastinal Background" );
        mediastinalBackground = new JTextField( 20 );
        mediastinalBackground.setEditable( false );
        formPanel.add( mediastinalBackgroundLabel );
        formPanel.add( mediastinalBackground );

        // Bone Marrow Pattern
        JLabel boneMarrowPatternLabel = new JLabel( "Bone Marrow Pattern" );
        boneMarrowPattern = BIDIFLY_Constants.getPatternComboBox();
        boneMarrowPattern.setSelectedIndex( -1 );
        formPanel.add( boneMarrowPatternLabel );
        formPanel.add( boneMarrowPattern );

        // Splenomegaly
        JLabel splenomegalyLabel = new JLabel( "Splenomegaly" );
        splenomegaly = BIDIFLY_Constants.getBooleanComboBox();
        splenomegaly.setSelectedIndex( -1 );
        formPanel.add( splenomegalyLabel );
        formPanel.add( splenomegaly );

        // Spleen Uptake Pattern
        JLabel spleenUptakePatternLabel = new JLabel( "Spleen Uptake Pattern" );
        spleenUptakePattern = BIDIFLY_Constants.getPatternComboBox();
        spleenUptakePattern.setSelectedIndex( -1 );
        formPanel.add( spleenUptakePatternLabel );
        formPanel.add( spleenUptakePattern );

        // Deauville
        JLabel deauvilleLabel = new JLabel( "Deauville" );
        deauvilleScore = BIDIFLY_Constants.getDeauvilleComboBox();
        deauvilleScore.setSelectedIndex( -1 );
        formPanel.add( deauvilleLabel );
        formPanel.add( deauvilleScore );

        // Number of New Lesions
        JLabel newLesionLabel = new JLabel( "Number of new Lesions" );
        newLesionsNumber = new JSpinner();
        // The spinner starts at 0 and allows 0 to 50 in steps of 1, so an untouched form reports
        // zero new lesions rather than no value.
        SpinnerModel sm = new SpinnerNumberModel(0, 0, 50, 1);//default value,lower bound,upper bound,increment by
        newLesionsNumber.setModel(sm);
        formPanel.add(newLesionLabel);
        formPanel.add(newLesionsNumber);

        // Lugano
        JLabel luganoLabel = new JLabel( "Lugano" );
        luganoScore = BIDIFLY_Constants.getLuganoComboBox();
        luganoScore.setSelectedIndex( -1 );
        formPanel.add( luganoLabel );
        formPanel.add( luganoScore );

        // Reviewer comment
        JLabel commentReviewerLabel = new JLabel( "Reviewer Comments" );
        commentReviewer = new JTextField( 20 );
        formPanel.add( commentReviewerLabel );
        formPanel.add( commentReviewer );

        // Warning label
        JLabel warningLabel = new JLabel("Warnings");
        warning = new JLabel("None");
        formPanel.add( warningLabel );
        formPanel.add( warning );

        return formPanel;
    }

    /**
     * These three fields are the ones getFormAsJson splits on "/". The form has no SUV peak or
     * size fields, so the next two methods return empty arrays.
     */
    @Override
    protected JTextField[] getArraySuvTextFields() {
        return new JTextField[] { suvMax, liverBackground, mediastinalBackground };
    }

    @Override
    protected JTextField[] getArraySuvPeakTextFields() {
        return new JTextField[] {};
    }

    @Override
    protected SizeJTextField[] getArraySizeTextFields() {
        return new SizeJTextField[] {};
    }

    @Override
    protected JTextField getTmtvTextField() {
        return tmtv41;
    }

    /**
     * This key must match the one checkFormValid looks for in the current review's files.
     */
    @Override
    protected String[] getFileKeys() {
        return new String[] {"segmentationMaskCsv"};
    }

    /**
     * Keys come only from filled widgets, except newLesionsNumber, so JSON built before validation
     * can lack keys.
     */
    @Override
    protected JsonObject getFormAsJson() {
        JsonObject json = new JsonObject();

        if (tmtv41.getText().length() > 0) {
            Double tmtv = Double.valueOf(tmtv41.getText());
            json.addProperty("tmtv", tmtv);
        }
        
        if (suvMax.getText().length() > 0) {
            // Only the first part is read, so "12.5/0/0" gives tumoralSuvMax 12.5.
            String[] tumorSuvMax = suvMax.getText().split("/");
            json.addProperty("tumoralSuvMax", Double.valueOf(tumorSuvMax[0]));
        }
        
        if (suvMaxLocalization.getSelectedIndex() != -1) {
            json.addProperty("tumoralSuvMaxLocation", Integer.valueOf(((LocalizationItem)suvMaxLocalization.getSelectedItem()).getValue()));
        }

        if (liverBackground.getText().length() > 0) {
            // Expects three parts, max/mean/sd: "2.1/1.8/0.3" gives 2.1, 1.8 and 0.3. Fewer parts,
            // or a part that is not a number, throws out of this method.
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
        
        if (boneMarrowPattern.getSelectedIndex() != -1) {
            json.addProperty("boneMarrowPattern", (String)boneMarrowPattern.getSelectedItem());
        }
        
        if (splenomegaly.getSelectedIndex() != -1) {
            json.addProperty("splenomegaly", (Boolean)splenomegaly.getSelectedItem());
        }
        
        if (spleenUptakePattern.getSelectedIndex() != -1) {
            json.addProperty("spleenUptakePattern", (String)spleenUptakePattern.getSelectedItem());
        }

        if (deauvilleScore.getSelectedIndex() != -1) {
            json.addProperty("deauville", (Integer)deauvilleScore.getSelectedItem());
        }

        // Unlike the other keys, this one is always written because the spinner always has a
        // value, so an untouched form sends 0.
        json.addProperty("newLesionsNumber", ((Integer)newLesionsNumber.getValue()));

        if (luganoScore.getSelectedIndex() != -1) {
            json.addProperty("lugano", (String)luganoScore.getSelectedItem());
        }
        
        if (commentReviewer.getText().length() > 0) {
            json.addProperty("comments", commentReviewer.getText());
        }
        return json;
    }

    /**
     * Every exception from checkFormValid is caught and its message is shown in the label. When
     * the checks pass, the label goes back to "None".
     */
    @Override
    protected Boolean isFormValid() {
        try {
            this.checkFormValid();
            warning.setText("None");
            return true;
        } catch (Exception e) {
            warning.setText(e.getMessage());
            return false;
        }
    }

    @Override
    protected void checkFormValid() throws ValidationFormException {
        // Checks run top to bottom and stop at the first failure, so only one problem is reported
        // at a time. The CSV check is skipped when the visit has no current review.
        if (visit.currentReview != null && !ArrayUtils.contains(visit.currentReview.files, "segmentationMaskCsv")) {
            throw new MissingDataException("Missing CSV Upload");
        }
        if (tmtv41.getText().length() == 0) {
            throw new MissingDataException( "Missing TMTV" );
        }
        if (suvMax.getText().length() == 0) {
            throw new MissingDataException( "Missing SuvMax" );
        }
        if (suvMaxLocalization.getSelectedIndex() == -1) {
            throw new MissingDataException( "Missing SuvMax Location" );
        }
        if (liverBackground.getText().length() == 0) {
            throw new MissingDataException( "Missing Liver Background" );
        }
        if (mediastinalBackground.getText().length() == 0) {
            throw new MissingDataException( "Missing Mediastinal Background" );
        }
        if (boneMarrowPattern.getSelectedIndex() == -1) {
            throw new MissingDataException( "Missing Bone Marrow Pattern" );
        }
        if (splenomegaly.getSelectedIndex() == -1) {
            throw new MissingDataException( "Missing Splenomegaly Status" );
        }
        if (spleenUptakePattern.getSelectedIndex() == -1) {
            throw new MissingDataException( "Missing Spleen Uptake Pattern" );
        }
        if (deauvilleScore.getSelectedIndex() == -1) {
            throw new MissingDataException( "Missing Deauville" );
        }
        if (luganoScore.getSelectedIndex() == -1) {
            throw new MissingDataException( "Missing Lugano" );
        }
        if (newLesionsNumber.getValue() == null) {
            throw new MissingDataException( "Missing New Lesion Number" );
        }

        // The Lugano and Deauville values and a lesion flag are cross-checked before the SUV
        // location. The flag is true for any count above zero, so 3 gives true and 0 gives false.
        BIDIFLY_Constants.checkLuganoDeauvilleNewLesionCompatibility(
            (String)luganoScore.getSelectedItem(),
            (Integer)deauvilleScore.getSelectedItem(),
            ((Integer)newLesionsNumber.getValue()) > 0
        );
        // This runs only after the presence checks, so the SUV text is non-empty and the location
        // selection is not null.
        BIDIFLY_Constants.checkTumoralSuvLocalizationCompatibility(
            Double.valueOf(suvMax.getText().split("/")[0]),
            ((LocalizationItem)suvMaxLocalization.getSelectedItem()).getValue()
        );
    }

    /**
     * Each widget is set only when its key is present, so values already in a reused form stay in
     * place for keys that are absent.
     */
    @Override
    public void fillForm(JsonObject data) {
        if (data.has("tmtv")) {
            tmtv41.setText( data.get("tmtv").getAsString() );
        }
        if (data.has("tumoralSuvMax")) {
            // The two zeros give the text the three-part shape that getFormAsJson splits; only the
            // first part is read back, so 12.5 round-trips through "12.5/0/0".
            suvMax.setText( data.get("tumoralSuvMax").getAsString() + "/0/0" );
        }
        if (data.has("tumoralSuvMaxLocation")) {
            int selectedSuvMaxLocalization = data.get("tumoralSuvMaxLocation").getAsInt();
            suvMaxLocalization.setSelectedItem( BIDIFLY_Constants.getLocalizationItemByCode(selectedSuvMaxLocalization) );
        }
        // A missing hepatic key makes get return null, the following call throws, and the empty
        // catch leaves the field unchanged. The three values are joined only after all of them are
        // read, so partial text is never set.
        try {
            String liverSuvMax = data.get("hepaticSuvMax").getAsString();
            String liverSuvMean = data.get("hepaticSuvMean").getAsString();
            String liverSuvSD = data.get("hepaticSuvSd").getAsString();
            liverBackground.setText( liverSuvMax + "/" + liverSuvMean + "/" + liverSuvSD );
        }
        catch (Exception e) {}
        try {
            String mediastinalSuvMax = data.get("mediastinalSuvMax").getAsString();
            String mediastinalSuvMean = data.get("mediastinalSuvMean").getAsString();
            String mediastinalSuvSd = data.get("mediastinalSuvSd").getAsString();
            mediastinalBackground.setText( mediastinalSuvMax + "/" + mediastinalSuvMean + "/" + mediastinalSuvSd );
        }
        catch (Exception e) {}
        if (data.has("boneMarrowPattern")) {
            boneMarrowPattern.setSelectedItem( data.get("boneMarrowPattern").getAsString() );
        }
        if (data.has("splenomegaly")) {
            splenomegaly.setSelectedItem( data.get("splenomegaly").getAsBoolean() );
        }
        if (data.has("spleenUptakePattern")) {
            spleenUptakePattern.setSelectedItem( data.get("spleenUptakePattern").getAsString() );
        }

        if (data.has("lugano")) {
            luganoScore.setSelectedItem( data.get("lugano").getAsString() );
        }
        if (data.has("deauville")) {
            deauvilleScore.setSelectedItem( data.get("deauville").getAsInt() );
        }
        if (data.has("newLesionsNumber")) {
            // getAsInt throws if the stored value is not a number, and nothing here catches that.
            int newLesionInt = data.get("newLesionsNumber").getAsInt();
            newLesionsNumber.setValue(newLesionInt);
        }

        // Checking isJsonNull first keeps a stored null comment from reaching getAsString.
        if (data.has("comments") && !data.get("comments").isJsonNull()) {
            String comments = data.get("comments").getAsString();
            if (comments != null) {
                commentReviewer.setText(comments);
            }
        }
    }
    
}
