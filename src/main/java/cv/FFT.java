/*
 * Scans frequencies from stepSize up to maxHz and computes a Goertzel power for each over the
 * sample array. The results are collected in an FFTResults, which then picks the strongest one.
 * doAnalysis must run first, or getResults returns null.
 */
package cv;

public class FFT {
    private final double []    values;
    /**
     * A step of 1/60 Hz equals one beat per minute.
     */
    double                      stepSize = 1.0/60.0;
    private final double         maxHz;
    FFTResults                      results = null;
    double                framerate = 0.0;

    public FFT (double [] values, double maxHz, double framerate) {
        this.values = values;
        this.maxHz = maxHz;
        this.framerate = framerate;
    }

    public  FFTResults getResults() {
        return results;
    }

    public void doAnalysis() {
        double magnitude, frequency;

        // For example, maxHz 4.0 gives 240 slots; an extra step from floating-point accumulation
        // is dropped by addValues once the slots are full.
        int size=(int)(this.maxHz/this.stepSize);
        results = new FFTResults(size);
        for(frequency=this.stepSize; frequency <= this.maxHz; frequency += this.stepSize) {
            magnitude = GoertzelFilter.ProcessData(this.values, frequency, this.framerate);
            this.results.addValues(magnitude, frequency);
        }
    }
}
