package com.fenvolia.trial;

/**
 * The trial server's answer: success, and then the trial's end date (milliseconds since the
 * epoch), or an error message.
 */
public class ResponseTrial {
    boolean success;
    String errorMessage;
    private Long dateEnd;

    public Long getDateEnd() {
        return dateEnd;
    }
}
