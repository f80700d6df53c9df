/*
 * Immutable credential pairing a token with its secret, both fixed by the constructor and read
 * back through getters.
 */
package br.usp.entreartes.model;

public class OAuthCredential implements Credential {
    public String getSecret() {
        return this.secret;
    }

    public String getToken() {
        return this.token;
    }

    private String token;
    private String secret;

    public OAuthCredential(String token, String secret) {
        this.token = token;
        this.secret = secret;
    }
}
