package fr.mitator.v2.view.specificform.LISORAD;

import fr.mitator.v2.view.specificform.LYSARC.Constants;

import javax.swing.JComboBox;

/**
 * The Class LISORAD_Constants.
 */
public class LISORAD_Constants extends Constants {

    /**
     * Gets the pattern combo box.
     *
     * @return the pattern combo box
     */
    public static JComboBox<String> getPatternComboBox() {
        // These exact strings are saved as JSON and matched again by setSelectedItem, so renaming
        // one stops old data from loading.
        JComboBox<String> pattern = new JComboBox<>();
        pattern.addItem("Pathological aspect");
        pattern.addItem("Reactional aspect");
        pattern.addItem("Normal aspect");

        return pattern;
    }

    /**
     * Gets the new lesions number combo box.
     *
     * @return the new lesions number combo box
     */
    public static JComboBox<String> getNewLesionsNumberComboBox() {
        // Items are strings because of ">3"; the first added item, "0", is selected by default.
        JComboBox<String> options = new JComboBox<>();
        options.addItem("0");
        options.addItem("1");
        options.addItem("2");
        options.addItem("3");
        options.addItem(">3");

        return options;
    }


}
