/*
 * Holds a display image and the digit rectangles found in it. recognizeDigits scores each
 * rectangle's part of the image, and getRecognizedValue joins the results sorted left to right.
 * The constructor installs only an empty Mat, so setImage must supply the real image before
 * recognizing.
 */
package cv;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.opencv.core.Mat;

public class LcdDigits {
    List<LcdDigit>      lcdDigits;
    Mat                 image;

    public LcdDigits () {
        setLcdDigits(new ArrayList<LcdDigit>());
        setImage(new Mat());
    }

    public List<LcdDigit> getLcdDigits() {
        return lcdDigits;
    }

    public void setLcdDigits(List<LcdDigit> lcdDigits) {
        this.lcdDigits = lcdDigits;
    }

    public Mat getImage() {
        return image;
    }

    public void setImage(Mat image) {
        this.image = image;
    }

    public int size() {
        return lcdDigits.size();
    }

    public boolean addLcdDigit(LcdDigit lcdDigit) {
        return  (lcdDigit != null ? lcdDigits.add(lcdDigit) : false);
    }

    public LcdDigit getLcdDigit(int i) {
        return i >= size() ? null : getLcdDigits().get(i);
    }
    public String getRecognizedValue() {
        String output = "";

        // Sorting changes the stored order, so indexes taken earlier no longer match. Digits at x
        // 70, 10 and 40 recognized as 0, 1 and 2 read "120"; an unrecognized digit adds "-1".
        Collections.sort(lcdDigits, new LcdDigitComparator());
        for (int i = 0; i < size(); i++) {

            output += getLcdDigit(i).getRecognizedDigit();
        }
        return output;
    }

    private Mat getRectImage(LcdDigit digit) {
        // submat shares pixels with the image, and its size equals the rect, as findMatch
        // requires.
        return getImage().submat(digit.getRect().y, digit.getRect().y + digit.getRect().height, digit.getRect().x, digit.getRect().x + digit.getRect().width);
    }

    public boolean recognizeDigits() {
        boolean res = false;

        // True only means there was at least one rectangle, not that any digit was recognized.
        if (size() > 0) {
            for (int i = 0; i < size(); i++) {
                lcdDigits.get(i).recognizeDigit(getRectImage(lcdDigits.get(i)));
            }
            res = true;
        }

        return res;
    }

    @Override
    public LcdDigits clone() throws CloneNotSupportedException {
        LcdDigits ld = new LcdDigits();

        // Copies the image and every digit, so the clone shares no pixel data or rectangles with
        // this object.
        ld.image = image.clone();
        for (int i=0; i < lcdDigits.size(); i++) {
            ld.addLcdDigit(getLcdDigit(i).clone());
        }

        return ld;
    }
}
