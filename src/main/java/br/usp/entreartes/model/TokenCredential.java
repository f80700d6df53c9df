/*
 * Immutable credential holding a single token, which is fixed at construction.
 */
package br.usp.entreartes.model;

public class TokenCredential implements Credential {
    public String getToken() {
        return this.token;
    }

    private String token;

    public TokenCredential(String token) {
        this.token = token;
    }
}
