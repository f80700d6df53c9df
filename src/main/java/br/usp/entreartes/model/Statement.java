/*
 * Holds a list of UserProfile entries and four totals kept as strings, all filled through setters
 * by whatever code builds the object. PremiosFragment stores the parsed statement in AppState.
 */
package br.usp.entreartes.model;

import java.util.List;

/**
 * Points statement: entries plus accumulated, available, expired and redeemed strings; the available
 * points are shown in the prizes title.
 */
public class Statement {

    private List<UserProfile> items;
    private String accumulated;
    /**
     * Kept as text, so the title shows it exactly as received; an empty value keeps
     * PremiosFragment from changing the title.
     */
    private String available;
    private String expired;
    private String redeemed;

    public List<UserProfile> getItems() {
        return items;
    }

    public String getAccumulated() {
        return accumulated;
    }

    public String getAvailable() {
        return available;
    }

    public String getExpired() {
        return expired;
    }

    public String getRedeemed() {
        return redeemed;
    }


    public void setItems(List<UserProfile> items) {
        this.items = items;
    }

    /**
     * Accepts a note but stores nothing, so it cannot be read back.
     */
    public void setNote(String note) {
    }

    public void setAccumulated(String accumulated) {
        this.accumulated = accumulated;
    }

    public void setAvailable(String available) {
        this.available = available;
    }

    public void setExpired(String expired) {
        this.expired = expired;
    }

    public void setRedeemed(String redeemed) {
        this.redeemed = redeemed;
    }
}
