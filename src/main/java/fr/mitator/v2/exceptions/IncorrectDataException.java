package fr.mitator.v2.exceptions;

//Exception from inside the form (incorrect value)
public class IncorrectDataException extends ValidationFormException {
    /**
     * Checked exception, handled through its ValidationFormException parent by the form checks.
     */
    public IncorrectDataException(String message) {
        super(message);
    }
}
