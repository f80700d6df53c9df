/*
 * Mutable user profile bean holding an access token and its secret, an email, a student number, a
 * name and a separate display name, a photo URL and a postgraduate flag. Each getter returns the
 * value last given to its setter, or null if none was set, and no setter checks one field against
 * another.
 */
package br.usp.entreartes.model;

/**
 * One movement of the points statement, as StatementParser fills it; every field starts null
 * until set.
 */
public class UserProfile {
    private String tokenSecret;
    private String email;
    private String token;
    private String studentNumber;
    private String displayName;
    private String name;
    private String photoUrl;
    private boolean posGrad;

    public String getToken() {
        return this.token;
    }

    public String getName() {
        return this.name;
    }

    /**
     * The token and its secret are set by separate calls and nothing ties them together, so a
     * caller that replaces one must replace the other itself.
     */
    public void setToken(String token) {
        this.token = token;
    }

    public String getTokenSecret() {
        return this.tokenSecret;
    }

    public String getPhotoUrl() {
        return this.photoUrl;
    }

    public String getStudentNumber() {
        return this.studentNumber;
    }

    public String getEmail() {
        return this.email;
    }

    public String getDisplayName() {
        return this.displayName;
    }

    public void notifyChange(String changedKey) {
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTokenSecret(String tokenSecret) {
        this.tokenSecret = tokenSecret;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public void setStudentNumber(String studentNumber) {
        this.studentNumber = studentNumber;
    }

    public void clear(String register) {
    }

    public void setLoaded(boolean loaded) {
    }

    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * Writes displayName, not name; name has its own setter, so the two values can differ.
     */
    public void setDisplayName(String name) {
        this.displayName = name;
    }

    public void setPosGrad(boolean posGrad) {
        this.posGrad = posGrad;
    }
}
