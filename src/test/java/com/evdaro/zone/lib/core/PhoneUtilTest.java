package com.evdaro.zone.lib.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTelephonyManager;

@RunWith(RobolectricTestRunner.class)
public class PhoneUtilTest {

    private final Context mContext = RuntimeEnvironment.getApplication();
    private final ShadowTelephonyManager mPhone =
            shadowOf((TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE));

    @Test
    public void aCdmaPhoneRoamsAbroadByOperatorNameOrCountryCode() {
        PhoneUtil.setInternationalCodeNumberMap(new HashMap<>(Map.of("MOVISTAR", "x", "minMCC", "310",
                "maxMCC", "316", "INTERNATIONAL", "+1 888 000 0000")));
        mPhone.setCellLocation(new CdmaCellLocation());
        mPhone.setNetworkOperatorName("Home");
        mPhone.setNetworkOperator("310120");
        assertFalse(PhoneUtil.isInternationalRoaming(mContext));
        mPhone.setNetworkOperator("334020");
        assertTrue(PhoneUtil.isInternationalRoaming(mContext));
        mPhone.setNetworkOperatorName("Movistar");
        mPhone.setNetworkOperator("310120");
        assertTrue(PhoneUtil.isInternationalRoaming(mContext));
        assertEquals("+1 888 000 0000", PhoneUtil.getFirstInternationalNumber());
        assertEquals("Movistar", PhoneUtil.getOperatorName());

        mPhone.setCellLocation(new GsmCellLocation());
        assertFalse(PhoneUtil.isInternationalRoaming(mContext));
        assertTrue(PhoneUtil.isGSMNetwork(mContext));
    }

    @Test
    public void aPhoneWithoutARadioOrStillSearchingHasNoNetwork() {
        mPhone.setPhoneType(TelephonyManager.PHONE_TYPE_CDMA);
        mPhone.setNetworkOperatorName("Home");
        assertTrue(PhoneUtil.hasPhoneNetwork(mContext));
        mPhone.setNetworkOperatorName("Searching for service");
        mPhone.setCellLocation(null);
        assertFalse(PhoneUtil.hasPhoneNetwork(mContext));
        mPhone.setNetworkOperatorName("Home");
        mPhone.setPhoneType(TelephonyManager.PHONE_TYPE_NONE);
        assertFalse(PhoneUtil.hasPhoneNetwork(mContext));
    }

    @Test
    public void theBatteryLevelAndChargingComeFromTheBatteryBroadcast() {
        mContext.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 45).putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING));

        assertEquals(0.45f, PhoneUtil.getBatteryLevelPct(mContext), 0.001f);
        assertTrue(PhoneUtil.isPhoneCharging(mContext));
    }
}
