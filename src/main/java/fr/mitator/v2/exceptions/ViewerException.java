package fr.mitator.v2.exceptions;

//Exception from within the viewer
public class ViewerException extends Exception {

    /**
     * Not a ValidationFormException, so catch blocks for form errors skip it.
     */
    public ViewerException(String message) {
        super(message);
    }

}
