package com.samsung.zirconia;

import android.app.Activity;

/**
 * Stand-in for the licence library. Its licence server can't be had, so every check is refused:
 * the listener hears licenseCheckedAsInvalid and getError gives LICENSE_SERVER_UNREACHABLE. No
 * licence is ever stored.
 */
public class Zirconia {

	/** The error of a check that could not reach the licence server. */
	public static final int LICENSE_SERVER_UNREACHABLE = 1;

	private LicenseCheckListener listener;
	private int error;

	public Zirconia(Activity activity) {
	}

	public void setLicenseCheckListener(LicenseCheckListener listener) {
		this.listener = listener;
	}

	public void checkLicense(boolean hitOnReader, boolean lastPurchasedItem) {
		error = LICENSE_SERVER_UNREACHABLE;
		if (listener != null) {
			listener.licenseCheckedAsInvalid();
		}
	}

	public int getError() {
		return error;
	}

	/** The stand-in holds no state for this test to check. */
	public void doVariablesTest() {
	}

	/** No device id is read, so there is none to replace. */
	public void setBogusIMEI(String imei) {
	}

	/** A check ends before checkLicense returns, so none is ever running. */
	public boolean isWorking() {
		return false;
	}

	/** No licence is ever stored, so there is none to delete. */
	public boolean deleteLicense() {
		return false;
	}
}
