package br.usp.entreartes.model;

import java.io.Serializable;

/**
 * Serializable so a notice can be passed between components; selected is the only mutable field.
 */
public class Notice implements Serializable {
    private String name;
    private String code;
    private boolean selected;

    public Notice(String code, String name, boolean selected) {
        this.name = name;
        this.code = code;
        this.selected = selected;
    }

    public String getName() {
        return this.name;
    }

    public String getCode() {
        return this.code;
    }

    public boolean isSelected() {
        return this.selected;
    }

    public void setSelected(boolean flag) {
        this.selected = flag;
    }
}
