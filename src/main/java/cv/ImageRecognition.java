/*
 * Recognizes one digit in an image region by comparing the region with stored digit templates for
 * one of two display types. findMatch loads the template for a digit, converts it to grayscale and
 * resizes it to the region's size. It then scores the template by the share of pixels that agree.
 * findMatchOld uses OpenCV template matching with per-digit cut-offs instead. saveImage writes a
 * grayscale Mat to the shared pictures directory.
 */
package cv;

import android.content.Context;
import android.os.Environment;

import com.beldabex.dennikzdravia.R;

import java.io.File;
import java.io.IOException;

import org.opencv.android.Utils;
import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Rect;
import org.opencv.core.Size;
import org.opencv.imgcodecs.Imgcodecs;
import org.opencv.imgproc.Imgproc;

public class ImageRecognition {
    /**
     * These display type constants choose which template set getResid uses.
     */
    public static final int TENSOVAL = 0;
    public static final int OMRON = 1;
    private int displayType;
    /**
     * The context is needed to load the template resources in findMatch.
     */
    Context contx = null;


    public ImageRecognition(Context contx, int type) {
        this.displayType = TENSOVAL;
        this.contx = contx;
        setDisplayType(type);
    }

    public int getDisplayType() {
        return displayType;
    }

    public void setDisplayType(int displayType) {
        this.displayType = displayType;
    }

    /**
     * img must be a single-channel image of the rect's size, since any other size scores 0. A
     * failed load returns value -1 with match -1, which is below any loaded template's score.
     */
    public Digit findMatch(Mat img, int value,  Rect rect) {
        int resid;
        Mat templ;
        Digit digit = new Digit ();

        digit.setValue(value);
        resid = getResid(value, getDisplayType());
        try {
            // A template is loaded and released on every call, so each digit check reads the
            // resource again.
            templ = Utils.loadResource(contx, resid);
        } catch (IOException e) {
            return new Digit();
        }
        Imgproc.cvtColor(templ, templ, Imgproc.COLOR_BGR2GRAY);
        // Nearest-neighbour scaling keeps the template's own pixel values instead of blending
        // them.
        Imgproc.resize(templ, templ, new Size(rect.width, rect.height), 0.0, 0.0, Imgproc.INTER_NEAREST);
        digit.setMatch(getSimilarity(img, templ));
        templ.release();

        return digit;
    }

    /**
     * Slides the template over img and keeps the highest score of the chosen method; scores at or
     * below the digit's cut-off become -1.
     */
    public static Digit findMatchOld(Context context, Mat img, int match_method, int value,  Rect rect, int displayType) {
        int resid;
        Mat templ;
        int result_cols;
        int result_rows;
        Mat result;
        Digit digit = new Digit();
        digit.setValue(value);
        resid = getResid(value, displayType);
        try {
            templ = Utils.loadResource(context, resid);
        } catch (IOException e) {
            return new Digit();
        }
        Imgproc.cvtColor(templ, templ, Imgproc.COLOR_BGR2RGBA);
        Imgproc.resize(templ, templ, new Size(rect.width, rect.height), 0.0, 0.0, Imgproc.INTER_NEAREST);
        // / Create the result matrix
        result_cols = img.cols() - templ.cols() + 1;
        result_rows = img.rows() - templ.rows() + 1;
        // The result size follows matchTemplate: an image 100 wide and a template 20 wide give 81
        // columns, one per horizontal offset.
        result = new Mat(result_rows, result_cols, CvType.CV_32FC1);

        // / Do the Matching
        Imgproc.matchTemplate(img, templ, result, match_method);
        Core.MinMaxLocResult mmr = Core.minMaxLoc(result);
        templ.release();
        result.release();

        digit.setMatch(mmr.maxVal);
        // For example, a 7 needs more than 0.65, so a score of exactly 0.65 becomes -1.
        if (digit.getMatch() <= getMatchThreshold(value)) {
            digit.setMatch(-1.0);
        }
        return digit;
    }

    /**
     * An unknown display type yields 0, and a value outside 0 to 9 yields -1.
     */
    private static int  getResid (int value, int type) {
        int resid=0;

        switch (type) {
            case TENSOVAL:
                resid = getTensovalResId(value);
                break;
            case OMRON:
                resid = getOmronResId(value);
                break;
            default:
                break;
        }
        return resid;
    }

    private static int getOmronResId(int value) {
        int resid;

        switch(value) {
            case 0:
                resid = R.raw.omron_0;
                break;
            case 1:
                resid = R.raw.omron_1;
                break;
            case 2:
                resid = R.raw.omron_2;
                break;
            case 3:
                resid = R.raw.omron_3;
                break;
            case 4:
                resid = R.raw.omron_4;
                break;
            case 5:
                resid = R.raw.omron_5;
                break;
            case 6:
                resid = R.raw.omron_6;
                break;
            case 7:
                resid = R.raw.omron_7;
                break;
            case 8:
                resid = R.raw.omron_8;
                break;
            case 9:
                resid = R.raw.omron_9;
                break;
            default:
                resid = -1;
                break;
        }
        return resid;
    }

    private static int getTensovalResId(int value) {
        int resid;

        switch(value) {
            case 0:
                resid = R.raw.tensoval_0;
                break;
            case 1:
                resid = R.raw.tensoval_1;
                break;
            case 2:
                resid = R.raw.tensoval_2;
                break;
            case 3:
                resid = R.raw.tensoval_3;
                break;
            case 4:
                resid = R.raw.tensoval_4;
                break;
            case 5:
                resid = R.raw.tensoval_5;
                break;
            case 6:
                resid = R.raw.tensoval_6;
                break;
            case 7:
                resid = R.raw.tensoval_7;
                break;
            case 8:
                resid = R.raw.tensoval_8;
                break;
            case 9:
                resid = R.raw.tensoval_9;
                break;
            default:
                resid =  -1;
                break;
        }
        return resid;
    }

    /**
     * These cut-offs are used only by findMatchOld; values other than 0 to 9 fall to 0.9.
     */
    private static double getMatchThreshold(int value) {
        double matchValue;

        switch (value) {
            case 0:
                matchValue = 0.75;
                break;
            case 1:
                matchValue = 0.7;
                break;
            case 2:
                matchValue = 0.7;
                break;
            case 3:
                matchValue = 0.75;
                break;
            case 4:
                matchValue = 0.75;
                break;
            case 5:
                matchValue = 0.75;
                break;
            case 6:
                matchValue = 0.75;
                break;
            case 7:
                matchValue = 0.65;
                break;
            case 8:
                matchValue = 0.7;
                break;
            case 9:
                matchValue = 0.7;
                break;
            default:
                matchValue = 0.9;
        }
        return matchValue;
    }

    /**
     * Pixels whose absolute difference exceeds 127 count as mismatched, and the result is the
     * share that match. A 20 by 30 region with 150 mismatched pixels scores (600-150)/600 = 0.75.
     * Empty or differing sizes give 0.0.
     */
    private static double getSimilarity(Mat A, Mat B) {
        double  similarity = 0.0;
        int     imgSize;

        if ( A.rows() > 0 && A.rows() == B.rows() && A.cols() > 0 && A.cols() == B.cols() ) {
            Mat result = new Mat();
            Core.absdiff(A, B, result);
            Imgproc.threshold(result, result, 127.0, 255.0, Imgproc.THRESH_BINARY);
            imgSize = A.rows()*A.cols();
            similarity = ((double)(imgSize - Core.countNonZero(result)))/((double) imgSize);
            result.release();
        }
        return similarity;
    }

    /**
     * Returns false without writing when external storage is not mounted; otherwise it returns
     * imwrite's result.
     */
    public static boolean saveImage(Mat mat, String filename) {
        File path;
        File file;

        Mat bgrMat = new Mat();

        // The input is treated as one channel and expanded to three BGR channels before writing.
        Imgproc.cvtColor(mat, bgrMat, Imgproc.COLOR_GRAY2BGR, 3);
        String state = Environment.getExternalStorageState();
        switch (state) {
            case Environment.MEDIA_MOUNTED:
                path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
                file = new File(path, filename);
                return Imgcodecs.imwrite(file.toString(), bgrMat);
            default:
                return false;
        }
    }
}
