package com.evdaro.zone.lib.core.deviceauth;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeviceAuthenticatorTest {

    private static final String MEID = "A0000012345678";
    private static final long MINUTE = 60 * 1000;

    private final DeviceAuthenticator mAuth = new DeviceAuthenticator();
    private final Date mNow = new Date();

    @Test
    public void aTokenFromTheDevicesValuesValidatesAgainstThem() {
        String token = mAuth.createAuthToken("User@Carrier.example", MEID, mNow);

        assertTrue(mAuth.validateAuthToken(token, "user@carrier.example", MEID.toLowerCase(),
                new Date(mNow.getTime() + MINUTE), 2 * MINUTE));
        assertNull(mAuth.getLastAuthenticationError());
    }

    @Test
    public void anotherDeviceAnotherUserOrAnOldTokenFails() {
        String token = mAuth.createAuthToken("user@carrier.example", MEID, mNow);

        assertFalse(mAuth.validateAuthToken(token, "other@carrier.example", MEID, mNow, MINUTE));
        assertTrue(mAuth.getLastAuthenticationError().contains("Invalid NAI 'user@carrier.example'"));
        assertFalse(mAuth.validateAuthToken(token, "user@carrier.example", "A0000087654321", mNow, MINUTE));
        assertFalse(mAuth.validateAuthToken(token, "user@carrier.example", MEID,
                new Date(mNow.getTime() + 2 * MINUTE), MINUTE));
        assertTrue(mAuth.getLastAuthenticationError().contains("more than 60000 ms away"));
    }
}
