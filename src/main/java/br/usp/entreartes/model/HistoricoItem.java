/*
 * Holds one statement row in fields set once by the constructor and never changed afterwards. All
 * of them are Strings, points and dates included, so any number or date handling is left to the
 * code that displays them. Its own members are the constructor and one getter per field.
 */
package br.usp.entreartes.model;

/**
 * One movement of the points statement, shown as a history row by ExtratoFragment.
 */
public class HistoricoItem implements Credential {

    private String title;
    private String dateTime;
    private String points;
    private String type;
    private String redeemDate;
    private String cancelDate;
    private String sequenceNumber;

    /**
     * All seven parameters are Strings in field order, so swapping two of them, for example the
     * two dates, still compiles and goes unnoticed.
     */
    public HistoricoItem(String title, String dateTime, String points, String type,
                         String redeemDate, String cancelDate, String sequenceNumber) {
        this.title = title;
        this.dateTime = dateTime;
        this.points = points;
        this.type = type;
        this.redeemDate = redeemDate;
        this.cancelDate = cancelDate;
        this.sequenceNumber = sequenceNumber;
    }

    public String getTitle() {
        return title;
    }

    public String getDateTime() {
        return dateTime;
    }

    public String getPoints() {
        return points;
    }

    public String getType() {
        return type;
    }

    public String getRedeemDate() {
        return redeemDate;
    }

    public String getCancelDate() {
        return cancelDate;
    }

    public String getSequenceNumber() {
        return sequenceNumber;
    }
}
