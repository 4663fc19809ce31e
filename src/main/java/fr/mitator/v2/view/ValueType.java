/*
 * Kinds of value that fillLastFocusedTextField matches against field types.
 */
package fr.mitator.v2.view;

public enum ValueType {
	SUV,
	SUVPeak,
	SIZE,
	TMTV
}
