/*
 * Holds the payment a user selected: its type, an id that starts as an empty string and a security
 * code that starts as null. The no-argument constructor leaves the type null.
 */
package com.evdaro.zone.lib.core.data;

import android.annotation.SuppressLint;

public class SelectedPayment {

    /** Simple enum to hold the possible payment types */
    public enum PaymentType {
        ACCOUNT, CARD;

        /**
         * Lowercases the constant name, so ACCOUNT prints as "account"; the suppression covers
         * toLowerCase using the default locale.
         */
        @SuppressLint("DefaultLocale")
        @Override
        public String toString() {
            return super.toString().toLowerCase();
        }
    }

    private PaymentType mPaymentType;
    private String mPaymentId = "";
    private String mSecurityCode = null;

    public SelectedPayment() {
    }

    public SelectedPayment(final PaymentType paymentType) {
        mPaymentType = paymentType;
    }

    public PaymentType getPaymentType() {
        return mPaymentType;
    }

    public void setPaymentType(final PaymentType paymentType) {
        mPaymentType = paymentType;
    }

    public String getPaymentId() {
        return mPaymentId;
    }

    public void setPaymentId(final String paymentId) {
        mPaymentId = paymentId;
    }

    public String getSecurityCode() {
        return mSecurityCode;
    }

    public void setSecurityCode(final String securityCode) {
        mSecurityCode = securityCode;
    }
}
