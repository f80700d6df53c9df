/*
 * Mutable pair of a message and an integer code, null and zero until set, with a plain getter and
 * setter for each.
 */
package br.usp.entreartes.model;

public class StatusInfo {
    private String message;

    public String getMessage() {
        return this.message;
    }

    public int getCode() {
        return this.code;
    }

    private int code;

    public void setMessage(String message) {
        this.message = message;
    }

    public void setCode(int code) {
        this.code = code;
    }
}
