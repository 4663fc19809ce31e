package fr.mitator.v2.exceptions;

//Exception from inside the form (missing value)
public class MissingDataException extends ValidationFormException {

    /**
     * Also a ValidationFormException, so one catch covers both form errors.
     */
    public MissingDataException(String message) {
        super(message);
    }

}
