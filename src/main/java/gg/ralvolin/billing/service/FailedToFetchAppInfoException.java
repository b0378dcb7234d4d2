/*
 * Checked exception that keeps the backend's numeric code beside its message, which is readable
 * through getMessage and getErrorCode.
 */
package gg.ralvolin.billing.service;

/**
 * Thrown when /v1/app/info answers with a failure other than an unknown app id; carries the
 * backend's code and message.
 */
public class FailedToFetchAppInfoException extends Exception {
    private final int errorCode;

    public FailedToFetchAppInfoException(int errorCode, String codeMsg) {
        super(codeMsg);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
