package fr.mitator.v2.view;

import com.google.gson.JsonObject;

import fr.mitator.v2.data.Visit;
import fr.mitator.v2.exceptions.ValidationFormException;
import fr.mitator.v2.view.specificform.DEFAULT.DEFAULT;
import fr.mitator.v2.view.specificform.FRCONNECT.FRCONNECT;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/*
*This class is the type for Specific form.
* The filling of fields is specific to every study.
* The links between data, and forms fields are defined by the subclasses
*/
public abstract class AbstractSpecificForm {

    protected Visit visit;

    public AbstractSpecificForm(){

    }

    public void setVisit(Visit visit){
        this.visit = visit;
    }

    protected abstract JPanel getSpecificForm();

    protected abstract JTextField[] getArraySuvTextFields();

    protected abstract JTextField[] getArraySizeTextFields();

    protected abstract JTextField getTmtvTextField();

    protected abstract String[] getFileKeys();

    protected abstract JsonObject getFormAsJson();

    protected abstract void checkFormValid() throws ValidationFormException;

    /**
     * Turns checkFormValid into a yes or no. Any exception counts as invalid, not only validation
     * ones, and its message is shown to the user.
     */
    protected Boolean isFormValid(){
        try{
            checkFormValid();
            return true;
        }catch(Exception ex ){
            JOptionPane.showMessageDialog(null, ex.getMessage(), "Warning", JOptionPane.WARNING_MESSAGE);
            return false;
        }
    }

    public abstract void fillForm(JsonObject json);

    public static AbstractSpecificForm getSpecificForm(Visit visit) {

        // Exact, case-sensitive match; every other study name gets the DEFAULT form. A null
        // studyName throws here.
        if(visit.studyName.equals("FRCONNECT")){
           return FRCONNECT.getForm(visit);

        }else{
            return new DEFAULT();
        }


    }
}
