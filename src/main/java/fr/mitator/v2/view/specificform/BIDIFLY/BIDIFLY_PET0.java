/*
 * Builds the Swing panel for the BIDIFLY PET0 review form and moves its values to and from Gson
 * JSON. getSpecificForm must run before the other methods, since it creates every widget they
 * read. fillForm writes stored JSON into the widgets, getFormAsJson reads them back under the same
 * keys, and checkFormValid stops at the first missing value or failed cross-check. isFormValid
 * turns that outcome into a boolean and the warning label text. SUV fields hold slash-separated
 * numbers, which one direction joins and the other splits.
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
import javax.swing.JTextField;

import org.apache.commons.lang3.ArrayUtils;

/**
 * Form for the BIDIFLY PET0 exam
 */
public class BIDIFLY_PET0 extends AbstractSpecificForm {
    
    /**
     * The user cannot edit these fields, so their text is set by code such as fillForm. The SUV
     * ones hold slash-separated parts such as "2.1/1.8/0.3".
     */
    protected JTextField tmtv41, suvMax, liverBackground, mediastinalBackground;
    protected JTextField commentReviewer;
    protected JComboBox<LocalizationItem> suvMaxLocalization;
    protected JComboBox<String> boneMarrowPattern, spleenUptakePattern;
    protected JComboBox<Boolean> splenomegaly;
    /**
     * Shows "None" or the message of the last failed check, and only isFormValid writes to it.
     */
    protected JLabel warning;

    @Override
    protected JPanel getSpecificForm() {
        // With two columns, each label sits to the left of its widget, so the order of the add
        // calls below is the display order.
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
        // Starting with no selection lets index -1 mean "not answered", which checkFormValid
        // rejects and getFormAsJson skips; the other combos below follow the same rule.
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
     * These three fields are the ones getFormAsJson splits on "/". This form has no SUV peak or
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
     * This is the same key that checkFormValid looks for in the current review's files.
     */
    @Override
    protected String[] getFileKeys() {
        return new String[] {"segmentationMaskCsv"};
    }

    /**
     * Only filled widgets produce keys: empty text or no selection leaves the key out, so a call
     * made before validation can return partial JSON.
     */
    @Override
    protected JsonObject getFormAsJson() {
        JsonObject data = new JsonObject();

        if (tmtv41.getText().length() > 0) {
            Double tmtv = Double.valueOf(tmtv41.getText());
            data.addProperty("tmtv", tmtv);
        }
        
        if (suvMax.getText().length() > 0) {
            // Only the first slash-separated part is kept, so "12.5/0/0" gives tumoralSuvMax 12.5.
            String[] tumorSuvMax = suvMax.getText().split("/");
            data.addProperty("tumoralSuvMax", Double.valueOf(tumorSuvMax[0]));
        }
        
        if (suvMaxLocalization.getSelectedIndex() != -1) {
            data.addProperty("tumoralSuvMaxLocation", Integer.valueOf(((LocalizationItem)suvMaxLocalization.getSelectedItem()).getValue()));
        }

        if (liverBackground.getText().length() > 0) {
            // Expects max/mean/sd, so "2.1/1.8/0.3" gives 2.1, 1.8 and 0.3. Fewer than three
            // parts, or a part that is not a number, throws out of this method.
            String[] liverSuvArray = liverBackground.getText().split("/");
            data.addProperty("hepaticSuvMax", Double.valueOf(liverSuvArray[0]));
            data.addProperty("hepaticSuvMean", Double.valueOf(liverSuvArray[1]));
            data.addProperty("hepaticSuvSd", Double.valueOf(liverSuvArray[2]));
        }
        
        if (mediastinalBackground.getText().length() > 0) {
            String[] mediastinalSuvArray = mediastinalBackground.getText().split("/");
            data.addProperty("mediastinalSuvMax", Double.valueOf(mediastinalSuvArray[0]));
            data.addProperty("mediastinalSuvMean", Double.valueOf(mediastinalSuvArray[1]));
            data.addProperty("mediastinalSuvSd", Double.valueOf(mediastinalSuvArray[2]));
        }
        
        if (boneMarrowPattern.getSelectedIndex() != -1) {
            data.addProperty("boneMarrowPattern", (String)boneMarrowPattern.getSelectedItem());
        }
        
        if (splenomegaly.getSelectedIndex() != -1) {
            data.addProperty("splenomegaly", (Boolean)splenomegaly.getSelectedItem());
        }
        
        if (spleenUptakePattern.getSelectedIndex() != -1) {
            data.addProperty("spleenUptakePattern", (String)spleenUptakePattern.getSelectedItem());
        }
        
        if (commentReviewer.getText().length() > 0) {
            data.addProperty("comments", commentReviewer.getText());
        }
        return data;
    }

    /**
     * Any exception from checkFormValid is caught, not only validation ones, and its message is
     * shown. Success resets the label to "None".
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
        // Checks run in display order and stop at the first failure, so the warning names one
        // problem at a time. The CSV check is skipped when there is no current review.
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

        // This runs only after every field is known to be present, so the split sees non-empty
        // text and the selected item is not null.
        BIDIFLY_Constants.checkTumoralSuvLocalizationCompatibility(
            Double.valueOf(suvMax.getText().split("/")[0]),
            ((LocalizationItem)suvMaxLocalization.getSelectedItem()).getValue()
        );
    }

    /**
     * A key missing from data leaves its widget untouched, so filling a form that was already used
     * keeps the old values.
     */
    @Override
    public void fillForm(JsonObject data) {
        if (data.has("tmtv")) {
            tmtv41.setText( data.get("tmtv").getAsString() );
        }
        if (data.has("tumoralSuvMax")) {
            // Appending zeros gives the text the three-part shape, and getFormAsJson reads back
            // only the first part: 12.5 becomes "12.5/0/0" and then 12.5 again.
            suvMax.setText( data.get("tumoralSuvMax").getAsString() + "/0/0" );
        }
        if (data.has("tumoralSuvMaxLocation")) {
            int selectedSuvMaxLocalization = data.get("tumoralSuvMaxLocation").getAsInt();
            suvMaxLocalization.setSelectedItem( BIDIFLY_Constants.getLocalizationItemByCode(selectedSuvMaxLocalization) );
        }
        // If any of the three hepatic keys is missing, get returns null and the next call throws;
        // the empty catch then leaves the field as it was. setText runs only after all three reads
        // succeed, so partial text is never written.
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

        // The isJsonNull test keeps a stored null comment from reaching getAsString.
        if (data.has("comments") && !data.get("comments").isJsonNull()) {
            String comments = data.get("comments").getAsString();
            if (comments != null) {
                commentReviewer.setText(comments);
            }
        }
    }
}
