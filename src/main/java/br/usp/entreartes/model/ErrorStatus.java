/*
 * Mutable holder pairing a message with an integer code, which stay null and zero until set.
 */
package br.usp.entreartes.model;

public class ErrorStatus {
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
