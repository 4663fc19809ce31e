/*
 * Enumerates three value kinds, SUV, SIZE and TMTV, with no fields or behaviour of their own.
 */
package fr.mitator.v2.view;

public enum ValueType {
    SUV,
    SIZE,
    TMTV
}
