/*
 * Bridges a Zirconia license check to Unity. The wrapper is built on the current Unity activity
 * and registers itself as the listener when checkLicense runs. Each result goes to the named game
 * object as an OnZirconiaCallback message: "0" for a valid license, or the Zirconia error code as
 * text otherwise.
 */
package com.dratavel.samsungunity;

import com.samsung.zirconia.LicenseCheckListener;
import com.samsung.zirconia.Zirconia;
import com.unity3d.player.UnityPlayer;

public class ZirconiaWrapper implements LicenseCheckListener {

  private Zirconia zirconia;
  private String gameObjectName;

  public ZirconiaWrapper(String gameObjectName) {
    zirconia = new Zirconia(UnityPlayer.currentActivity);
    this.gameObjectName = gameObjectName;
  }

  @Override
  public void licenseCheckedAsInvalid() {
    UnityPlayer.UnitySendMessage(gameObjectName, "OnZirconiaCallback", String.valueOf(zirconia.getError()));
  }

  @Override
  public void licenseCheckedAsValid() {
    UnityPlayer.UnitySendMessage(gameObjectName, "OnZirconiaCallback", "0");
  }

  public void checkLicense(boolean hitOnReader, boolean lastPurchasedItem) {
    zirconia.doVariablesTest();
    zirconia.setLicenseCheckListener(this);
    zirconia.checkLicense(false, false);
    zirconia.doVariablesTest();
  }

  public void setBogusIMEI(String imei) {
    zirconia.setBogusIMEI(imei);
  }

  public boolean isWorking() {
    return zirconia.isWorking();
  }

  public boolean deleteLicense() {
    return zirconia.deleteLicense();
  }

  /**
   * After this call every other method dereferences a null zirconia, so it must come last.
   */
  public void destroy() {
    zirconia = null;
  }
}
