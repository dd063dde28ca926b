package com.ALNOLIN.UCL;

import static org.junit.Assert.assertEquals;

import com.dratavel.samsungunity.ZirconiaWrapper;
import com.samsung.zirconia.Zirconia;

import org.junit.Test;

public class ZirconiaWrapperTest extends UnityHost {

    @Test
    public void refusedLicenceReachesTheGameAsItsErrorNumber() throws Exception {
        new ZirconiaWrapper("Licence").checkLicense(false, false);
        // The stub Zirconia refuses every check, so its error number is what the game should
        // receive.
        assertEquals(String.valueOf(Zirconia.LICENSE_SERVER_UNREACHABLE), await("Licence", "OnZirconiaCallback"));
    }
}
