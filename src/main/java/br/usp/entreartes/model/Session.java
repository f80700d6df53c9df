/*
 * Holds a code, title, description and achieved flag, all fixed by the constructor because there
 * are no setters; AppState keeps the current one through setSession.
 */
package br.usp.entreartes.model;

import java.io.Serializable;

/**
 * Serializable, so an achievement can be passed in Intent extras or bundles.
 */
public class Session implements Serializable {

    private String title;
    private String description;
    private boolean achieved;
    private String code;

    public Session(String code, String title, String description, boolean achieved) {
        this.code = code;
        this.title = title;
        this.description = description;
        this.achieved = achieved;
    }

    public String getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }

    public String getTitle() {
        return title;
    }

    public boolean isAchieved() {
        return achieved;
    }
}
