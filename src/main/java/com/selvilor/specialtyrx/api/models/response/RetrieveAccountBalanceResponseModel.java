/*
 * Describes the JSON account-balance response for Gson: a status code and description plus a
 * details object. Details holds the balance and a nested payments object with one payment. Each
 * field is bound by its @SerializedName key, and the nested classes mirror the JSON nesting. So
 * the balance is read as getDetails().getAccountBalance(), and the payment flags through
 * getDetails().getPayments().getPayment(). Amounts are kept as the text received, with no number
 * parsing.
 */
package com.selvilor.specialtyrx.api.models.response;

import com.google.gson.annotations.SerializedName;

public class RetrieveAccountBalanceResponseModel {
    private static final String TAG = RetrieveAccountBalanceResponseModel.class.getCanonicalName();
    private static final String XML_ACCOUNT_BALANCE = "accountBalance";
    private static final String XML_RECENT_PAYMENT_INDICATOR = "recentPaymentIndicator";
    @SerializedName("statusCode")
    String statusCode;
    @SerializedName("statusDesc")
    String statusDesc;
    @SerializedName("details")
    Details details;

    public Details getDetails() {
        return details;
    }

    public String getStatusCode() {
        return statusCode;
    }

    public String getStatusDesc() {
        return statusDesc;
    }

    public void setDetails(Details details) {
        this.details = details;
    }

    public void setStatusCode(String statusCode) {
        this.statusCode = statusCode;
    }

    public void setStatusDesc(String statusDesc) {
        this.statusDesc = statusDesc;
    }

    /**
     * A non-static inner class, so building one in code needs an enclosing response instance, as
     * in response.new Details().
     */
    public class Details {
        @SerializedName("accountBalance")
        String accountBalance;
        @SerializedName("payments")
        Payments payments;

        public String getAccountBalance() {
            return accountBalance;
        }

        public Payments getPayments() {
            return payments;
        }

        public void setAccountBalance(String accountBalance) {
            this.accountBalance = accountBalance;
        }

        public void setPayments(Payments payments) {
            this.payments = payments;
        }
    }

    /**
     * Holds one payment object under the key payment rather than a list.
     */
    public class Payments {
        @SerializedName("payment")
        Payment payment;

        public Payment getPayment() {
            return payment;
        }

        public void setPayment(Payment payment) {
            this.payment = payment;
        }
    }

    public class Payment {
        /**
         * Flags missing from the JSON stay at Java's default of false, since none of them has an
         * initializer.
         */
        @SerializedName("paymentAllowed")
        boolean paymentAllowed;
        @SerializedName("achAuthRequiredInd")
        boolean achAuthRequiredInd;
        @SerializedName("recentPaymentIndicator")
        boolean recentPaymentIndicator;
        /**
         * Stored as the received text, not converted to a number.
         */
        @SerializedName("recentPaymentAmount")
        String recentPaymentAmount;

        public boolean getAchAuthRequiredInd() {
            return achAuthRequiredInd;
        }

        public String getRecentPaymentAmount() {
            return recentPaymentAmount;
        }

        public boolean getRecentPaymentIndicator() {
            return recentPaymentIndicator;
        }

        public boolean isPaymentAllowed() {
            return paymentAllowed;
        }

        public void setAchAuthRequiredInd(boolean achAuthRequiredInd) {
            this.achAuthRequiredInd = achAuthRequiredInd;
        }

        public void setPaymentAllowed(boolean paymentAllowed) {
            this.paymentAllowed = paymentAllowed;
        }

        public void setRecentPaymentAmount(String recentPaymentAmount) {
            this.recentPaymentAmount = recentPaymentAmount;
        }

        public void setRecentPaymentIndicator(boolean recentPaymentIndicator) {
            this.recentPaymentIndicator = recentPaymentIndicator;
        }
    }
}
