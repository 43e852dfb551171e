/*
 * Runs the cv library's pulse and digit recognizers on made-up input with known answers: sine
 * waves of a set rate from wave, and LCD digit templates from the app's raw resources pasted onto
 * blank OpenCV images. HeartRateRecognizer may miss by a few beats; the other checks must match
 * exactly.
 */
package cv;

import com.beldabex.dennikzdravia.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.opencv.android.Utils;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Rect;
import org.opencv.core.Scalar;
import org.opencv.imgproc.Imgproc;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The cv library on synthetic input. Robolectric runs it (not plain JUnit) so that OpenCV's
 * native library is loaded in the same class loader as for the app's screens: the JVM lets only
 * one class loader load it.
 */
@RunWith(RobolectricTestRunner.class)
public class CvTest
{
    @Before
    public void loadOpenCv()
    {
        // The JVM ignores repeated loads of one library in the same class loader, so running this
        // before every test loads it only once.
        System.loadLibrary("opencv_java");
    }

    /** 512 samples at 30 per second of a wave of bpm per minute. */
    private static double[] wave(double bpm)
    {
        double[] values = new double[512];
        for (int i = 0; i < values.length; i++)
        {
            // bpm / 60 gives hertz, sampled every 1/30 s: 72 bpm is 1.2 Hz, about 20 periods over
            // the 512 samples.
            values[i] = Math.sin(2 * Math.PI * bpm / 60 * i / 30);
        }
        return values;
    }

    @Test
    public void heartRateRecognizerCountsTheDips()
    {
        int slow = new HeartRateRecognizer(wave(72), 17033).getHeartRate();
        assertTrue("72: " + slow, slow >= 70 && slow <= 74);
        int fast = new HeartRateRecognizer(wave(120), 17033).getHeartRate();
        assertTrue("120: " + fast, fast >= 117 && fast <= 123);
    }

    @Test
    public void fftFindsThePulseFrequency()
    {
        // 72 bpm is 1.2 Hz, so the response at 1.2 Hz must beat the one at 2.0 Hz (120 bpm) more
        // than a hundredfold.
        assertTrue(GoertzelFilter.ProcessData(wave(72), 1.2, 30) > 100 * GoertzelFilter.ProcessData(wave(72), 2.0, 30));
        FFT fft = new FFT(wave(72), 4.0, 30);
        fft.doAnalysis();
        assertEquals(72, fft.getResults().getHeartRate());
        fft = new FFT(wave(120), 4.0, 30);
        fft.doAnalysis();
        assertEquals(120, fft.getResults().getHeartRate());
    }

    @Test
    public void lcdDigitsReadLeftToRight() throws Exception
    {
        ImageRecognition recognition = new ImageRecognition(RuntimeEnvironment.getApplication(), ImageRecognition.TENSOVAL);
        // Gray single channel, so the templates are converted to gray below: copyTo into a submat
        // of another type would allocate a new matrix instead of writing into image.
        Mat image = new Mat(36, 140, CvType.CV_8UC1, new Scalar(255));
        LcdDigits digits = new LcdDigits();
        digits.setImage(image);
        // Each entry is a resource and an x offset, given out of order: by position the digits
        // read 1 (x 10), 7 (x 50), 0 (x 100), giving "170".
        int[][] placed = {{R.raw.tensoval_0, 100}, {R.raw.tensoval_1, 10}, {R.raw.tensoval_7, 50}};
        for (int[] digit : placed)
        {
            Mat template = Utils.loadResource(RuntimeEnvironment.getApplication(), digit[0]);
            Imgproc.cvtColor(template, template, Imgproc.COLOR_BGR2GRAY);
            Rect rect = new Rect(digit[1], 0, template.cols(), template.rows());
            template.copyTo(image.submat(rect));
            digits.addLcdDigit(new LcdDigit(rect, recognition));
        }
        LcdDigits copy = digits.clone();
        assertTrue(copy.recognizeDigits());
        assertEquals("170", copy.getRecognizedValue());
    }

    @Test
    public void findMatchOldFindsTheColourTemplate() throws Exception
    {
        Mat template = Utils.loadResource(RuntimeEnvironment.getApplication(), R.raw.tensoval_7);
        Mat image = new Mat(60, 60, CvType.CV_8UC4, new Scalar(255, 255, 255, 255));
        // loadResource gives BGR, so converting to RGBA fits the four-channel image, with the
        // template pasted at (30, 10).
        Imgproc.cvtColor(template, image.submat(new Rect(30, 10, template.cols(), template.rows())), Imgproc.COLOR_BGR2RGBA);
        Rect rect = new Rect(0, 0, template.cols(), template.rows());
        Digit seven = ImageRecognition.findMatchOld(RuntimeEnvironment.getApplication(), image, Imgproc.TM_CCOEFF_NORMED, 7, rect, ImageRecognition.TENSOVAL);
        assertEquals(7, seven.getValue());
        assertEquals(1.0, seven.getMatch(), 1e-3);
    }
}
