/*
 * Pairs a candidate digit value with its match score; ImageRecognition fills one for each template
 * it tries.
 */
package cv;

public class Digit {
    private double match;
    private int value;

    /**
     * Minus one in both fields marks "no result", which is what a failed template load returns.
     */
    public Digit () {
        this.match = -1.0;
        this.value = -1;
    }

    public Digit (double match, int value) {
        this.match = match;
        this.value = value;

    }

    public double getMatch() {
        return match;
    }

    public void setMatch(double match) {
        this.match = match;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }
}
