/*
 * Extends the baseline LISORAD form with a combo box for the number of new lesions, which is
 * placed in the panel, written to the form JSON and read back from it with the baseline fields.
 */
package fr.mitator.v2.view.specificform.LISORAD;

import com.google.gson.JsonObject;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The Class LISORAD_D29: the baseline form plus the number of new lesions.
 */
public class LISORAD_D29 extends LISORAD_BASELINE {

    protected JComboBox<String> newLesionsNumber;

    @Override
    protected JPanel getSpecificForm() {
        JPanel formPanel = super.getSpecificForm();
        JLabel newLesionsNumberLabel = new JLabel("Number of new Lesions");
        newLesionsNumber = LISORAD_Constants.getNewLesionsNumberComboBox();
        // Inserted before the Warnings row, which stays last.
        formPanel.add(newLesionsNumberLabel, formPanel.getComponentCount() - 2);
        // The count is read again after the label goes in: with 10 components the label lands at
        // index 8, the combo box at 9, and the last two move to 10 and 11.
        formPanel.add(newLesionsNumber, formPanel.getComponentCount() - 2);
        return formPanel;
    }

    @Override
    protected JsonObject getFormAsJson() {
        JsonObject json = super.getFormAsJson();
        json.addProperty("newLesionsNumber", (String) newLesionsNumber.getSelectedItem());
        return json;
    }

    @Override
    public void fillForm(JsonObject data) {
        super.fillForm(data);
        // Data saved without this key leaves the combo box on its first item.
        if (data.has("newLesionsNumber")) {
            newLesionsNumber.setSelectedItem(data.get("newLesionsNumber").getAsString());
        }
    }
}
