/*
 * Groups ten values under one object, so AppState and Response can each carry a single summary
 * reference: code, name, url, date, type, image, description, location, city and an enabled flag.
 * Each field has its own getter and setter.
 */
package br.usp.entreartes.model;

/**
 * A postal address, or a CEP lookup's error and message; a plain holder with no validation.
 */
public class PassportSummary {

    private String code;
    private String name;
    private String url;
    /**
     * The date is kept as raw text rather than a Calendar, so no parsing or range check happens
     * here.
     */
    private String date;
    private String type;
    /**
     * The image is stored as text exactly as set, with nothing resolving or loading it here.
     */
    private String image;
    private String description;
    /**
     * Defaults to false until setEnabled is called.
     */
    private boolean enabled;
    private String location;
    private String city;


    public String getCode() {
        return code;
    }

    public String getLocation() {
        return location;
    }

    public String getCity() {
        return city;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public String getDate() {
        return date;
    }

    public String getType() {
        return type;
    }

    public String getImage() {
        return image;
    }

    public String getDescription() {
        return description;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
