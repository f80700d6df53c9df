package br.usp.entreartes.model;

import java.io.Serializable;

/**
 * Serializable, so a login session can be passed in Intent extras or bundles.
 */
public class Session implements Serializable {

    private String name;
    private String email;
    private boolean loggedIn;
    private String token;

    public Session(String token, String name, String email, boolean loggedIn) {
        this.token = token;
        this.name = name;
        this.email = email;
        this.loggedIn = loggedIn;
    }

    public String getToken() {
        return token;
    }

    public String getEmail() {
        return email;
    }

    public String getName() {
        return name;
    }

    public boolean isLoggedIn() {
        return loggedIn;
    }
}
