/*
 * Privacy statement screen that behaves exactly like its parent and adds only its own logger.
 */
package com.evdaro.zone.lib.core;

import org.apache.log4j.Logger;

public class PrivacyPolicyActivityFromFun extends PrivacyPolicyActivity {
    private final Logger log = Logger.getLogger(PrivacyPolicyActivityFromFun.class);
}
