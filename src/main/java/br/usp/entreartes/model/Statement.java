package br.usp.entreartes.model;

import java.util.List;

/**
 * Points statement: entries plus title, subtitle, total and balance strings; the subtitle is shown
 * in the prizes title.
 */
public class Statement {

    private List<UserProfile> items;
    private String title;
    private String subtitle;
    private String total;
    private String balance;

    public List<UserProfile> getItems() {
        return items;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getTotal() {
        return total;
    }

    public String getBalance() {
        return balance;
    }


    public void setItems(List<UserProfile> items) {
        this.items = items;
    }

    /**
     * Notes are accepted but not stored.
     */
    public void setNote(String note) {
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }
}
