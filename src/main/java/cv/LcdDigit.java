/*
 * One digit position on a display, defined by its rectangle, with the digit recognized there and
 * its score. recognizeDigit tries all ten templates through the shared ImageRecognition and keeps
 * the best one. Ordering by x lets LcdDigits read the digits left to right.
 */
package cv;

import java.util.ArrayList;
import java.util.List;

import org.opencv.core.Mat;
import org.opencv.core.Rect;

public class LcdDigit implements Comparable<LcdDigit> {
    private Rect                rect;
    private int                 recognizedDigit = -1;
    /**
     * The best score so far is never reset, so a repeated recognizeDigit call changes the digit
     * only when a score reaches the previous best.
     */
    private double              match=0.0;
    private ImageRecognition    digitRecognizer;

    public LcdDigit (Rect rect, ImageRecognition digitRecognizer) {
        setRect(rect);
        setDigitRecognizer(digitRecognizer);
    }

    public ImageRecognition getDigitRecognizer() {
        return digitRecognizer;
    }

    public void setDigitRecognizer(ImageRecognition digitRecognizer) {
        this.digitRecognizer = digitRecognizer;
    }

    public Rect getRect() {
        return rect;
    }

    public int getXposition () {
        // A digit without a rectangle sorts as if it were at x 0.
        return rect != null ? rect.x : 0;
    }

    public void setRect(Rect rect) {
        this.rect = rect;
    }

    public int getRecognizedDigit() {
        return recognizedDigit;
    }

    public boolean recognizeDigit(Mat img) {
        List<Digit> digitsForRecognition = new ArrayList<>();

        for (int i = 0; i < 10; i++) {
            digitsForRecognition.add(new Digit(-1.0, i));
            // The placeholder at index i is replaced at once by the real result, keeping each list
            // index equal to its digit value.
            digitsForRecognition.set(i,  getDigitRecognizer().findMatch(img, i, this.rect));
            // With >= a tie goes to the higher digit; failed loads score -1 and cannot beat the
            // starting best of 0.
            if (digitsForRecognition.get(i).getMatch() >= match) {
                match = digitsForRecognition.get(i).getMatch();
                recognizedDigit = digitsForRecognition.get(i).getValue();
            }
        }

        return false;
    }

    @Override
    public int compareTo(LcdDigit lcdDigit) {
        if (getXposition() < lcdDigit.getXposition()) {
            return -1;
        } else if (getXposition() > lcdDigit.getXposition()) {
            return 1;
        } else {
            return 0;
        }
    }

    @Override
    protected LcdDigit clone() throws CloneNotSupportedException {
        LcdDigit ld = new LcdDigit(getRect(), getDigitRecognizer());

        // The rectangle is copied so the clone can be moved on its own; the recognizer is shared.
        ld.rect = rect.clone();
        ld.match = match;
        ld.recognizedDigit = recognizedDigit;

        return ld;
    }
}
