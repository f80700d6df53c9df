/*
 * Holds a numeric code, a message and an optional summary. setRetries accepts a count but stores
 * nothing, so no retry count can be read back.
 */
package br.usp.entreartes.model;

public class Response {

    private int code;
    private String message;

    private PassportSummary summary;

    public PassportSummary getSummary() {
        return summary;
    }

    public String getMessage() {
        return message;
    }

    public int getCode() {
        return code;
    }


    public void setSummary(PassportSummary summary) {
        this.summary = summary;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setRetries(int retries) {

    }
}
