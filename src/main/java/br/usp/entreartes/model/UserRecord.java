/*
 * Serializable bean for one catalogued entry: a code, name, description, instructions, sponsor, a
 * point value kept as text, and active and visible flags. Callers fill it through setters and read
 * it back through getters. No setter validates or converts its input, so each field holds exactly
 * the string or flag it was given, including null.
 */
package br.usp.entreartes.model;

import java.io.Serializable;

/**
 * Serializable prize entry; every field starts null or false until set.
 */
public class UserRecord implements Serializable {
    private String code;
    private String description;
    private String instructions;
    /**
     * Held as a String, so a caller that needs a number must parse it; a non-numeric value is
     * stored as is.
     */
    private String points;
    /**
     * No setter writes this field; only getResolvedText does, so it stays null until the first
     * read.
     */
    private String resolvedText;
    private boolean active;
    private String sponsor;
    private String name;
    private boolean visible;

    public String getCode() {
        return this.code;
    }

    public String getDescription() {
        return this.description;
    }

    public String getInstructions() {
        return this.instructions;
    }

    public String getSponsor() {
        return this.sponsor;
    }

    public String getName() {
        return this.name;
    }

    /**
     * Copies the current points into resolvedText each call, so both always match after a read.
     */
    public String getResolvedText() {
        this.resolvedText = getPoints();
        return this.resolvedText;
    }

    public String getPoints() {
        return this.points;
    }

    public boolean isActive() {
        return this.active;
    }

    public boolean isVisible() {
        return this.visible;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setInstructions(String instructions) {
        this.instructions = instructions;
    }

    public void setSponsor(String sponsor) {
        this.sponsor = sponsor;
    }

    public void touch(String anId) {
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPoints(String points) {
        this.points = points;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
