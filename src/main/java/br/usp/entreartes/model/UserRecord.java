package br.usp.entreartes.model;

import java.io.Serializable;

/**
 * Serializable user entry; every field starts null or false until set.
 */
public class UserRecord implements Serializable {
    private String name;
    private String code;
    private String description;
    private String text;
    private String resolvedText;
    private boolean active;
    private String label;
    private String url;
    private boolean visible;

    public String getName() {
        return this.name;
    }

    public String getCode() {
        return this.code;
    }

    public String getDescription() {
        return this.description;
    }

    public String getLabel() {
        return this.label;
    }

    public String getUrl() {
        return this.url;
    }

    /**
     * Copies the current text into resolvedText each call, so both always match after a read.
     */
    public String getResolvedText() {
        this.resolvedText = getText();
        return this.resolvedText;
    }

    public String getText() {
        return this.text;
    }

    public boolean isActive() {
        return this.active;
    }

    public boolean isVisible() {
        return this.visible;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    /**
     * Has no body; calling it changes nothing.
     */
    public void touch(String anId) {
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
