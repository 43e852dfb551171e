/*
 * Drives the heart-rate and digit camera screens as MainActivity starts them, feeding synthetic
 * OpenCV frames through onCameraFrame instead of a camera. open takes the intent MainActivity
 * started for a result and builds that activity from it. The test then plays frames and clicks,
 * and back hands the scan's result code and intent to MainActivity. Each test calls
 * onCameraViewStarted with the frame size before feeding frames. After saving, it checks the
 * Meranie fields and restarts the app to read the stored Tep or Tlak.
 */
package com.beldabex.dennikzdravia;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.beldabex.dennikzdravia.activities.ScanDigitsActivity;
import com.beldabex.dennikzdravia.activities.ScanHeartRateActivity;
import com.beldabex.dennikzdravia.objekty.Tep;
import com.beldabex.dennikzdravia.objekty.Tlak;

import camera.MatFrame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Point;
import org.opencv.core.Scalar;
import org.opencv.imgproc.Imgproc;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The camera screens as the app opens them; the test plays the camera through camera.MatFrame.
 */
@RunWith(RobolectricTestRunner.class)
public class ScanTest
{
    /** Opens the scan the app has just asked MainActivity to start (started, resumed). */
    private static <T extends Activity> T open(MainActivity main, Class<T> scan)
    {
        // getNextStartedActivityForResult removes the pending start from the shadow's queue, so
        // each call consumes one. The class-name check fails at once if another screen was opened.
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(scan.getName(), intent.getComponent().getClassName());
        // setup() takes the scan through its lifecycle up to resumed and visible, with the app's
        // own intent.
        return Robolectric.buildActivity(scan, intent).setup().get();
    }

    /** Hands the scan's result back to MainActivity, as Android does when the scan finishes. */
    private static void back(MainActivity main, Activity scan)
    {
        // Only a finishing scan has a result to return, so this assertion catches a save that was
        // refused.
        assertTrue(scan.isFinishing());
        shadowOf(main).receiveResult(scan.getIntent(), shadowOf(scan).getResultCode(), shadowOf(scan).getResultIntent());
        App.idle();
    }

    /**
     * Frames 33 ms apart on the app's clock, whose red level follows a pulse of bpm per minute.
     * The app's code is not instrumented by Robolectric, so its System.currentTimeMillis is the
     * wall clock: the frames are paced on it.
     */
    private static void pulse(ScanHeartRateActivity scan, int frames, double bpm) throws InterruptedException
    {
        // Mat takes rows first: 120 rows by 160 columns matches onCameraViewStarted(160, 120),
        // which takes width first.
        Mat frame = new Mat(120, 160, CvType.CV_8UC4);
        long start = System.currentTimeMillis();
        for (int i = 0; i < frames; i++)
        {
            // The wait is measured from the fixed start, so frame i is due at start + 33·i ms and
            // oversleeping does not pile up. A frame that is already late goes out at once.
            long wait = start + 33L * i - System.currentTimeMillis();
            if (wait > 0)
            {
                Thread.sleep(wait);
            }
            // The first channel stays within 128 ± 40, i.e. 88..168, and the other channels are
            // fixed at 40. The phase grows by 2π·bpm/60 per second at 0.033 s per frame; at 72 bpm
            // that is 1.2 Hz, about 25 frames per beat.
            frame.setTo(new Scalar(128 + 40 * Math.cos(2 * Math.PI * bpm / 60 * 0.033 * i), 40, 40, 255));
            // One Mat is overwritten and wrapped anew for each frame.
            scan.onCameraFrame(new MatFrame(frame));
        }
        App.idle();
    }

    private static String text(Activity activity, int id)
    {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void heartRateFromMeranieIsStoredWithTheActivityPicked() throws Exception
    {
        MainActivity main = App.start().get();
        App.click(App.tab(main, 0).getView(), R.id.zmeratTepIv);
        ScanHeartRateActivity scan = open(main, ScanHeartRateActivity.class);
        View root = scan.getWindow().getDecorView();
        scan.onCameraViewStarted(160, 120);

        // stop during recording: back to the intro
        App.click(root, R.id.heartRateStartBtn);
        assertEquals(View.GONE, scan.findViewById(R.id.begin_heartrate_scan_layout).getVisibility());
        // 100 frames at 50 bpm, about 3.3 s, then stop: the intro layout returns and no result is
        // shown.
        pulse(scan, 100, 50);
        App.click(root, R.id.heartRateStopBtn);
        assertEquals(View.VISIBLE, scan.findViewById(R.id.begin_heartrate_scan_layout).getVisibility());
        assertEquals(View.INVISIBLE, scan.findViewById(R.id.heartRateResultTv).getVisibility());

        // paused and resumed mid-run: the camera view stops and starts again, the run starts over
        App.click(root, R.id.heartRateStartImView);
        pulse(scan, 100, 72);
        // Stopping the camera view, waiting 2 s on the wall clock and starting it again must not
        // spoil the result of the next run, which must fall within 70..74.
        scan.onCameraViewStopped();
        Thread.sleep(2000);
        scan.onCameraViewStarted(160, 120);
        pulse(scan, 62 + 512, 72);
        int bpm = Integer.parseInt(text(scan, R.id.heartRateResultTv));
        assertTrue("bpm " + bpm, bpm >= 70 && bpm <= 74);
        assertEquals(View.VISIBLE, scan.findViewById(R.id.heartRateResultTv).getVisibility());
        // progress is a private field of the progress bar, read by reflection.
        assertEquals(360, (int) ReflectionHelpers.getField(scan.findViewById(R.id.heartrate_progressBar), "progress"));
        assertEquals(View.VISIBLE, scan.findViewById(R.id.heartrate_activity_picker).getVisibility());

        App.click(root, R.id.lahkyPohybTv);
        App.click(root, R.id.save_meassurement_btn);
        back(main, scan);
        assertEquals(String.valueOf(bpm), text(main, R.id.tepEdt));
        assertFalse(text(main, R.id.casTepTv).isEmpty());

        // A fresh start reads the stored data, so this checks what was saved, not just the fields
        // of the open screen.
        Tep tep = App.start().get().tepy.getLast();
        assertEquals(bpm, tep.getTep());
        assertEquals(Tep.AKTIVITA.LAHKY_POHYB, tep.getAktivita());
    }

    @Test
    public void calorieRowTakesOnlyAPulseFrom90To150() throws Exception
    {
        MainActivity main = App.start().get();
        View meranie = App.tab(main, 0).getView();
        // Weight 80 is entered first, then the exercise and calorie screens are opened and a row
        // is added. The row's pulse field has tag t0, and its camera icon tepIv sits in the same
        // parent.
        App.type(meranie, R.id.hmotnostEdt, "80");
        App.click(meranie, R.id.okHmotnostIv);
        App.click(meranie, R.id.pohybIv);
        App.click(App.top(main).getView(), R.id.meratSpaleneKalorieIv);
        View kalorie = App.top(main).getView();
        App.click(kalorie, R.id.addIv);
        App.click((View) kalorie.findViewWithTag("t0").getParent(), R.id.tepIv);
        ScanHeartRateActivity scan = open(main, ScanHeartRateActivity.class);
        View root = scan.getWindow().getDecorView();

        // start tapped before the camera view has started
        App.click(root, R.id.heartRateStartBtn);
        scan.onCameraViewStarted(160, 120);
        pulse(scan, 62 + 512, 72);
        // The calorie flow shows no activity picker. 72 bpm is outside 90..150, so saving shows
        // the tepRozsah toast and the scan stays open.
        assertEquals(View.GONE, scan.findViewById(R.id.heartrate_activity_picker).getVisibility());
        App.click(root, R.id.save_meassurement_btn);
        assertEquals(scan.getString(R.string.tepRozsah), ShadowToast.getTextOfLatestToast());
        assertFalse(scan.isFinishing());

        App.click(root, R.id.repeat_meassurement_btn);
        App.click(root, R.id.heartRateStartBtn);
        // After repeat and start, 120 bpm is in range and the result must be within ±3.
        pulse(scan, 62 + 512, 120);
        String bpm = text(scan, R.id.heartRateResultTv);
        assertTrue("bpm " + bpm, Math.abs(Integer.parseInt(bpm) - 120) <= 3);
        App.click(root, R.id.save_meassurement_btn);
        back(main, scan);
        // The same string lands in both the row's pulse field and the total pulse field.
        assertEquals(bpm, ((TextView) kalorie.findViewWithTag("t0")).getText().toString());
        assertEquals(bpm, ((TextView) kalorie.findViewById(R.id.tepCelkEdt)).getText().toString());
    }

    /** A camera frame with count dark digit-sized blocks in the scan window (640x480). */
    private static MatFrame digits(int count)
    {
        // Light background at 230 with filled blocks (thickness -1) at 20, each 40 px wide and 80
        // tall, at x = 210 + 80·i and y 180..260. Two blocks span x 210..330 and three span
        // 210..410.
        Mat frame = new Mat(480, 640, CvType.CV_8UC4, new Scalar(230, 230, 230, 255));
        for (int i = 0; i < count; i++)
        {
            Imgproc.rectangle(frame, new Point(210 + 80 * i, 180), new Point(250 + 80 * i, 260), new Scalar(20, 20, 20, 255), -1);
        }
        return new MatFrame(frame);
    }

    private static void tap(ScanDigitsActivity scan, int count)
    {
        // The frame is fed first, so the click reads this frame.
        scan.onCameraFrame(digits(count));
        App.click(scan.getWindow().getDecorView(), R.id.scan_digits_activity_view);
    }

    @Test
    public void digitsGoThroughTheRangeChecksAndMeranieStoresThePair()
    {
        MainActivity main = App.start().get();
        App.click(App.tab(main, 0).getView(), R.id.zmeratTlakIv);
        ScanDigitsActivity scan = open(main, ScanDigitsActivity.class);
        View root = scan.getWindow().getDecorView();
        scan.onCameraViewStarted(640, 480);

        // a tap before any frame reads nothing
        App.click(root, R.id.scan_digits_activity_view);
        assertEquals(scan.getString(R.string.zlaHodnotaHornehoTlaku), ShadowToast.getTextOfLatestToast());
        // Three blocks are rejected for the upper value and leave it empty. Two give a
        // two-character value, move the prompt to the lower value and keep save hidden.
        tap(scan, 3);
        assertEquals(scan.getString(R.string.zlaHodnotaHornehoTlaku), ShadowToast.getTextOfLatestToast());
        assertEquals("", text(scan, R.id.highPressureEdt));
        tap(scan, 2);
        String high = text(scan, R.id.highPressureEdt);
        assertEquals(2, high.length());
        assertEquals(scan.getString(R.string.klikDolnyTlak), text(scan, R.id.textTv));
        assertEquals(View.INVISIBLE, scan.findViewById(R.id.saveIv).getVisibility());
        tap(scan, 3);
        assertEquals(scan.getString(R.string.zlaHodnotaDolnehoTlaku), ShadowToast.getTextOfLatestToast());
        assertEquals("", text(scan, R.id.lowPressureEdt));
        tap(scan, 2);
        // The same image is used for both values, so the lower value equals the upper one.
        assertEquals(high, text(scan, R.id.lowPressureEdt));
        assertEquals(View.VISIBLE, scan.findViewById(R.id.saveIv).getVisibility());

        // reloadIv clears both values, returns the prompt to the upper value and hides save again.
        App.click(root, R.id.reloadIv);
        assertEquals("", text(scan, R.id.highPressureEdt));
        assertEquals("", text(scan, R.id.lowPressureEdt));
        assertEquals(scan.getString(R.string.klikHornyTlak), text(scan, R.id.textTv));
        assertEquals(View.INVISIBLE, scan.findViewById(R.id.saveIv).getVisibility());

        // Two taps fill the upper and lower values again before saving.
        tap(scan, 2);
        tap(scan, 2);
        App.click(root, R.id.saveIv);
        back(main, scan);
        assertEquals(high, text(main, R.id.hornyTlakEdt));
        assertEquals(high, text(main, R.id.dolnyTlakEdt));
        Tlak tlak = App.start().get().tlaky.getLast();
        assertEquals(Integer.parseInt(high), tlak.getHorny());
        assertEquals(Integer.parseInt(high), tlak.getDolny());
    }
}
