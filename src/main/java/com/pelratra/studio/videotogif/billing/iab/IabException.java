/*
 * Checked exception with an optional message for the billing package.
 */
package com.pelratra.studio.videotogif.billing.iab;

public class IabException extends Exception {
    public IabException()    {}

    public IabException(String message) {
        super(message);
    }
}
