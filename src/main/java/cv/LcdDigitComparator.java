/*
 * Orders LcdDigit objects left to right by the x coordinate of their rectangles.
 */
package cv;

import java.util.Comparator;

public class LcdDigitComparator implements Comparator<LcdDigit> {
    @Override
    public int compare(LcdDigit lcdDigit, LcdDigit lcdDigit2) {
        return lcdDigit.compareTo(lcdDigit2);
    }
}
