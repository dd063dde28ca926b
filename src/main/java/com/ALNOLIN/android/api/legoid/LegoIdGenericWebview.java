/*
 * Declares an empty public class; it has no fields or methods.
 */
package com.alnolin.android.api.legoid;

public class LegoIdGenericWebview {
}
