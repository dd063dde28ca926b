package com.samsung.zirconia;

/**
 * Stand-in for the licence library's listener (see Zirconia): hears the outcome of a check.
 */
public interface LicenseCheckListener {

	public void licenseCheckedAsValid();

	public void licenseCheckedAsInvalid();
}
