/*
 * Enumerates LOG_IN, REGISTER and GENERIC window kinds, followed by TYPES.
 */
package com.ALNOLIN.UCL;

public enum LEGO_WINDOW_TYPE {

	LOG_IN,
	REGISTER,
	GENERIC,
	TYPES
}
