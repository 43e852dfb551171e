/*
 * A fixed-size store of frequency/power pairs, filled in order; the frequency with the highest
 * power is turned into a per-minute rate.
 */
package cv;

public class FFTResults {
    private int             size;
    double []               magnitudes;
    double []               frequencies;
    private int             position;

    public FFTResults(int size) {
        this.size = size;
        frequencies = new double[this.size];
        magnitudes = new double[this.size];
        position = 0;
    }

    public int getHeartRate() {
        int heartRate;

        if (frequencies != null && magnitudes != null) {
            double maxFrequency = 0.0;
            double maxMagnitude = 0.0;
            for (int i = 0; i < this.size; i++) {
                // With <= a tie goes to the later, higher-frequency entry; slots never filled hold
                // 0 for both values.
                if (maxMagnitude <= magnitudes[i]) {
                    maxFrequency = frequencies[i];
                    maxMagnitude = magnitudes[i];
                }
            }
            // Converts Hz to per minute: a peak at 1.2 Hz gives round(72.0) = 72.
            heartRate = (int) Math.round(maxFrequency * 60.0);
        } else {
            heartRate = 0;
        }

        return heartRate;
    }

    public boolean addValues(double magnitude, double frequency) {
        boolean ret;

        // Returns false and stores nothing once size pairs are held.
        if (position < size) {
            magnitudes[position] = magnitude;
            frequencies[position] = frequency;
            position++;
            ret = true;
        } else {
            ret = false;
        }
        return ret;
    }

}
