/*
 * Computes the power of a single frequency in a block of samples with the Goertzel recurrence,
 * without a full transform.
 */
package cv;

public class GoertzelFilter {

    public static double ProcessData(double [] frame, double freq, double samplingFrequency) {
        double  coeff;
        double  Q1, Q2;
        double  s_prev=0.0, s_prev2=0.0;
        short   smpl;
        double  power;
        // Gives the frequency as a fraction of the sampling rate, e.g. 1.2 Hz at 30 frames per
        // second is 0.04.
        double  normalizedfreq=freq/samplingFrequency;
        int     i;

        coeff=2.0*Math.cos(2.0*Math.PI*normalizedfreq);
        for(i=0; i < frame.length; i++) {
            // Samples are scaled by 1000 and truncated to 16 bits before entering the recurrence.
            smpl=(short)(frame[i]*1000.0);
            Q1=s_prev;
            Q2=s_prev2;
            s_prev=smpl + coeff*Q1 - Q2;
            s_prev2=Q1;
        }
        power=s_prev2*s_prev2+s_prev*s_prev-coeff*s_prev*s_prev2;

        return power;
    }
}
