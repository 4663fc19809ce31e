/*
 * Checked form-check failure; the missing-value and incorrect-value exceptions extend it.
 */
package fr.mitator.v2.exceptions;

public class ValidationFormException extends Exception {

    public ValidationFormException(String message) {
        super(message);
    }

}
