package br.usp.entreartes.model;

import java.io.Serializable;

/**
 * Serializable so a notice can be passed between components; read is the only mutable field.
 */
public class Notice implements Serializable {
    private String message;
    private String title;
    private boolean read;

    public Notice(String title, String message, boolean read) {
        this.message = message;
        this.title = title;
        this.read = read;
    }

    public String getMessage() {
        return this.message;
    }

    public String getTitle() {
        return this.title;
    }

    public boolean isRead() {
        return this.read;
    }

    public void setRead(boolean flag) {
        this.read = flag;
    }
}
