/*
 * Estimates a per-minute rate by counting rising edges of a thresholded signal over a known
 * duration. The constructor keeps only the negative samples, rescales them to positive values up
 * to 255, and sets the threshold to their mean.
 */
package cv;

public class HeartRateRecognizer {
    double     [] input;
    boolean    [] binaryinput;
    double       threshold=0.0;
    long         timeInms = 0;

    public HeartRateRecognizer(double [] rawData, long timeInms) {

        double sum, scale;

        this.timeInms = timeInms;
        this.input = new double[rawData.length];
        // Dividing 255 by the most negative sample gives a negative scale: a minimum of -5 gives
        // -51, mapping -5 to 255 and -1 to 51.
        scale = getScale(rawData);
        sum = 0.0;
        for (int i = 0; i < rawData.length; i++) {
            if (rawData[i] < 0.0) {
                this.input[i] = rawData[i] * scale;
            } else {
                this.input[i] = 0.0;
            }
            sum += this.input[i];
        }
        // This is the mean of the rescaled negative samples; zeros from non-negative samples enter
        // the sum but not the count.
        threshold = sum/ countNegative(rawData);
    }

    public double getScale(double [] raw) {
        // Starting at -0.001 keeps the scale finite when no sample is more negative.
        double minValue = -0.001;

        for (int i = 0; i < raw.length; i++) {
            if (raw[i] < minValue) {
                minValue = raw[i];
            }
        }
        return 255 / minValue;
    }

    public double countNegative(double [] raw) {
        int count = 0;

        for (int i = 0; i < raw.length; i++) {
            if (raw[i] < 0.0) {
                count++;
            }
        }
        return count;
    }

    public int getHeartRate() {
        // The first count only chooses the adjustment: below 90 the threshold rises by 25 percent,
        // otherwise it drops by 15 percent, and the second count is returned.
        if (getHeartRate(threshold) < 90) {
            return getHeartRate(threshold * 1.25);
        } else {
            return getHeartRate(threshold * 0.85);
        }
    }

    public int getHeartRate(double threshold) {
        int     beatcount = 0;
        binaryinput = new boolean[input.length];

        for (int i = 0; i < input.length; i++) {
            binaryinput[i] = input[i] > threshold;
        }
        for (int i = 1; i < binaryinput.length; i++) {
            if ((!binaryinput[i - 1]) && binaryinput[i]) {
                beatcount++;
            }
        }

        // For example, 10 rising edges over 8000 ms give 10/8000*60000 = 75.
        return (int) (((double)beatcount/ (double) timeInms) * 1000.0 * 60.0);
    }
}
