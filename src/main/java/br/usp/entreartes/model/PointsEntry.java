/*
 * Pairs a label with an integer point count. Both are set after construction, and points default
 * to 0.
 */
package br.usp.entreartes.model;

public class PointsEntry {

    private String label;
    private int points;

    public String getLabel() {
        return label;
    }

    public int getPoints() {
        return points;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setPoints(int points) {
        this.points = points;
    }

}
