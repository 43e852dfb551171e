/*
 * Measures heart rate from the camera preview with the flashlight on. Each frame's mean red value,
 * minus a running average, is collected into 512 samples, which are then handed with the elapsed
 * time to HeartRateRecognizer. A volatile option field drives the flow: the buttons set it to 1 to
 * start or 0 to stop, and the frame callback moves it to 2 once the buffer is full and back to 0
 * after posting the result. Frame code never touches views; it posts progress, beat state and the
 * final value to three Handlers built in onCreate. Save returns the value and the chosen activity
 * to the caller through setResult.
 */
package com.beldabex.dennikzdravia.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.beldabex.dennikzdravia.General;
import com.beldabex.dennikzdravia.R;
import com.beldabex.dennikzdravia.objekty.Tep;

import cv.CircleProgressBar;
import cv.HeartRateRecognizer;
import cv.MyJavaCameraView;

import java.util.ArrayList;
import java.util.List;

import org.opencv.android.BaseLoaderCallback;
import org.opencv.android.CameraBridgeViewBase;
import org.opencv.android.LoaderCallbackInterface;
import org.opencv.android.OpenCVLoader;
import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Scalar;
import org.opencv.imgproc.Imgproc;

public class ScanHeartRateActivity extends Activity implements CameraBridgeViewBase.CvCameraViewListener2 {

    /**
     * Result-intent key for the recognized value, taken as the result TextView's text rather than
     * a number.
     */
    public static final String KEY_SCANHEARTRATE = "recognizedValue";

    /**
     * Result-intent key for the selected activity, stored as the enum constant's name().
     */
    public static final String KEY_SCANACTIVITY = "activity";

    private static final String TAG = "HeartRate::Activity";


    private TextView mheartRateResultBpmTv;

    private TextView mheartRateResultTv;

    private Handler resultHandler;

    private CircleProgressBar mCircleProgressBar;

    private Handler updateHandler;

    private Handler heartBeatHandler;

    private ImageView mHeartBeatIV;

    private LinearLayout mstopButtonHolder;

    private LinearLayout mActivityPicker;

    private LinearLayout mFinishButtons;

    private LinearLayout mHeartRateIntro;

    /**
     * Activity preselected on the picker; save sends it even if the user never taps one.
     */
    private Tep.AKTIVITA aktivita = Tep.AKTIVITA.ODDYCH;

    /**
     * Read from the launching intent's "hideAktivita" extra. When true, the activity picker stays
     * hidden after a result, and save only accepts values from 90 to 150.
     */
    private boolean hideAktivita = false;

    static
    {
        // Loads the native OpenCV library when the class is initialised, before any Mat (including
        // current_frame) is created.
        System.loadLibrary("opencv_java");
    }

    /** The camera preview, into which the image is displayed
     * */
    private MyJavaCameraView mOpenCvCameraView;

    // current state
    // 0 - scanning stopped
    // 1 - scanning started
    // 2 - calculating heart-rate from image
    volatile int option = 0;

    // number of samples to be elaborated
     int NMAX = 512;

    // mean red channel value of each frame
     double redChanel[];

    // red channel value minus the floating average, per frame
     double filteredChannel[];

    // time in milliseconds when the recording started
    long timestart ;

    // time in milliseconds when the recording ended
    long timeend;

    // number of frames waited for equalization
    int init = 0;

    // number of frames accumulated
    int N = 0;

    // frames per second
    double fps = 0;

    // current camera frame
    Mat intermediateMat;

    // accumulation matrix
    Mat accumulator;

    // channels of the current frame
    List<Mat> lRgb = new ArrayList<>(3);

    // temporary red channel
    Mat mR;

    // downscaled current frame
    Mat current_frame = new Mat(75, 75, CvType.CV_8UC4);

    // time parameter
    boolean timeIsSet = false;

    // threshold
    double threshold = 0;


    /**
     * Enables the camera view only once OpenCV reports SUCCESS. Other statuses go to the base
     * class handling, and the view stays disabled.
     */
    private BaseLoaderCallback mLoaderCallback = new BaseLoaderCallback(this) {
        @Override
        public void onManagerConnected(int status) {
            switch (status) {
                case LoaderCallbackInterface.SUCCESS: {
                    Log.i(TAG, "OpenCV loaded successfully");
                    mOpenCvCameraView.enableView();
                }
                break;
                default: {
                    super.onManagerConnected(status);
                }
                break;
            }
        }
    };

    /**
     * Sets active textviews.
     */
    private void setActiveTv(){
        // Highlights the current aktivita in orange with its "on" drawable and greys out the other
        // three with their "off" drawables. Every case sets all eight views, so no earlier
        // highlight is left behind.
        switch (aktivita){
            case ODDYCH:
                ((TextView)findViewById(R.id.oddychTv)).setTextColor(getResources().getColor(R.color.orange));
                ((ImageView)findViewById(R.id.oddychIv)).setImageDrawable(getResources().getDrawable(R.drawable.ic_avatar_relax_on));
                ((TextView)findViewById(R.id.rozcvickaTv)).setTextColor(getResources().getColor(R.color.grayPohyb));
                ((ImageView)findViewById(R.id.rozcvickaIv)).setImageDrawable(getResources().getDrawable(R.drawable.ic_avatar_stret_off));
                ((TextView)findViewById(R.id.lahkyPohybTv)).setTextColor(getResources().getColor(R.color.grayPohyb));
                ((ImageView)findViewById(R.id.lahkyPohybIv)).setImageDrawable(getResources().getDrawable(R.drawable.ic_avatar_ligth_off));
                ((TextView)findViewById(R.id.tazkyPohybTv)).setTextColor(getResources().getColor(R.color.grayPohyb));
                ((ImageView)findViewById(R.id.tazkyPohybIv)).setImageDrawable(getResources().getDrawable(R.drawable.ic_avatar_heavy_off));
                break;
            case ROZCVICKA:
                ((TextView)findViewById(R.id.oddychTv)).setTextColor(getResources().getColor(R.color.grayPohyb));
                ((ImageView)findViewById(R.id.oddychIv)).setImageDrawable(getResources().getDrawable(R.drawable.ic_avatar_relax_off));
                ((TextView)findViewById(R.id.rozcvickaTv)).setTextColor(getResources().getColor(R.color.orange));
                ((ImageView)findViewById(R.id.rozcvickaIv)).setImageDrawable(getResources().getDrawable(R.drawable.ic_avatar_stretch_on));
                ((TextView)findViewById(R.id.lahkyPohybTv)).setTextColor(getResources().getColor(R.color.grayPohyb));
                ((ImageView)findViewById(R.id.lahkyPohybIv)).setImageDrawable(getResources().getDrawable(R.drawable.ic_avatar_ligth_off));
                ((TextView)findViewById(R.id.tazkyPohybTv)).setTextColor(getResources().getColor(R.color.grayPohyb));
                ((ImageView)findViewById(R.id.tazkyPohybIv)).setImageDrawable(getResources().getDrawable(R.drawable.ic_avatar_heavy_off));
                break;
            case LAHKY_POHYB:
                ((TextView)findViewById(R.id.oddychTv)).setTextColor(getResources().getColor(R.color.grayPohyb));
                ((ImageView)findViewById(R.id.oddychIv)).setImageDrawable(getResources().getDrawable(R.drawable.ic_avatar_relax_off));
                ((TextView)findViewById(R.id.rozcvickaTv)).setTextColor(getResources().getColor(R.color.grayPohyb));
                ((ImageView)findViewById(R.id.rozcvickaIv)).setImageDrawable(getResources().getDrawable(R.drawable.ic_avatar_stret_off));
                ((TextView)findViewById(R.id.lahkyPohybTv)).setTextColor(getResources().getColor(R.color.orange));
                ((ImageView)findViewById(R.id.lahkyPohybIv)).setImageDrawable(getResources().getDrawable(R.drawable.ic_avatar_ligth_on));
                ((TextView)findViewById(R.id.tazkyPohybTv)).setTextColor(getResources().getColor(R.color.grayPohyb));
                ((ImageView)findViewById(R.id.tazkyPohybIv)).setImageDrawable(getResources().getDrawable(R.drawable.ic_avatar_heavy_off));
                break;
            case TAZKY_POHYB:
                ((TextView)findViewById(R.id.oddychTv)).setTextColor(getResources().getColor(R.color.grayPohyb));
                ((ImageView)findViewById(R.id.oddychIv)).setImageDrawable(getResources().getDrawable(R.drawable.ic_avatar_relax_off));
                ((TextView)findViewById(R.id.rozcvickaTv)).setTextColor(getResources().getColor(R.color.grayPohyb));
                ((ImageView)findViewById(R.id.rozcvickaIv)).setImageDrawable(getResources().getDrawable(R.drawable.ic_avatar_stret_off));
                ((TextView)findViewById(R.id.lahkyPohybTv)).setTextColor(getResources().getColor(R.color.grayPohyb));
                ((ImageView)findViewById(R.id.lahkyPohybIv)).setImageDrawable(getResources().getDrawable(R.drawable.ic_avatar_ligth_off));
                ((TextView)findViewById(R.id.tazkyPohybTv)).setTextColor(getResources().getColor(R.color.orange));
                ((ImageView)findViewById(R.id.tazkyPohybIv)).setImageDrawable(getResources().getDrawable(R.drawable.ic_avatar_heavy_on));
                break;
        }
    }

    /**
     * Makes both the label and the icon of each activity select it, so tapping either one has the
     * same effect.
     */
    private void initActivities(){
        findViewById(R.id.oddychTv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                aktivita = Tep.AKTIVITA.ODDYCH;
                setActiveTv();
            }
        });

        findViewById(R.id.oddychIv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                aktivita = Tep.AKTIVITA.ODDYCH;
                setActiveTv();
            }
        });

        findViewById(R.id.rozcvickaTv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                aktivita = Tep.AKTIVITA.ROZCVICKA;
                setActiveTv();
            }
        });
        findViewById(R.id.rozcvickaIv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                aktivita = Tep.AKTIVITA.ROZCVICKA;
                setActiveTv();
            }
        });
        findViewById(R.id.lahkyPohybTv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                aktivita = Tep.AKTIVITA.LAHKY_POHYB;
                setActiveTv();
            }
        });
        findViewById(R.id.lahkyPohybIv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                aktivita = Tep.AKTIVITA.LAHKY_POHYB;
                setActiveTv();
            }
        });
        findViewById(R.id.tazkyPohybTv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                aktivita = Tep.AKTIVITA.TAZKY_POHYB;
                setActiveTv();
            }
        });
        findViewById(R.id.tazkyPohybIv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                aktivita = Tep.AKTIVITA.TAZKY_POHYB;
                setActiveTv();
            }
        });
        // Paints the initial selection (ODDYCH unless already changed) before the user taps
        // anything.
        setActiveTv();

    }

    /**
     * Instantiates a new Scan heart rate activity.
     */
    public ScanHeartRateActivity() {
        // Only logs; views and buffers are set up later, in onCreate and onCameraViewStarted.
        Log.i(TAG, "Instantiated new " + this.getClass());
    }

    /**
     * Starts a new scan from a clean state. It allocates fresh 512-sample buffers and a zeroed
     * accumulator, clears counters and timestamps, and then sets option to 1. It also switches the
     * layout to the scanning view: only the stop controls and the heart icon are visible.
     */
    private void startMeassurement(){
        // Turns the flash on before option becomes 1, so the sampled frames are lit.
        mOpenCvCameraView.setFlashLightOn();

        redChanel = new double[NMAX];
        filteredChannel = new double[NMAX];
        // The accumulator takes current_frame's size. The average is zeroed so the previous run's
        // average does not leak into the new run.
        accumulator = new Mat(current_frame.rows(), current_frame.cols(), CvType.CV_32F, new Scalar(0));
        fps = 0;
        timestart = 0;
        timeend = 0;
        N = 0;
        init = 0;
        timeIsSet = false;
        // Set last, so that the frame callback sees the reset state once it sees a running scan.
        option = 1;
        mCircleProgressBar.setProgress(0);
        mHeartRateIntro.setVisibility(View.GONE);
        mActivityPicker.setVisibility(View.GONE);
        mFinishButtons.setVisibility(View.GONE);
        mstopButtonHolder.setVisibility(View.VISIBLE);
        mheartRateResultTv.setVisibility(View.INVISIBLE);
        mheartRateResultBpmTv.setVisibility(View.INVISIBLE);
        mHeartBeatIV.setVisibility(View.VISIBLE);
    }

    private void stopMeassurement(){
        // Cleared first so the frame callback stops sampling before the UI is reset. Buffers are
        // left as they are; the next start reallocates them.
        option = 0;
        // Puts the screen back to the intro layout with an empty progress ring. This same path
        // serves "repeat", so a shown result is hidden here.
        mOpenCvCameraView.setFlashLightOff();
        mCircleProgressBar.setProgress(0);
        mstopButtonHolder.setVisibility(View.GONE);
        mHeartRateIntro.setVisibility(View.VISIBLE);
        mActivityPicker.setVisibility(View.GONE);
        mFinishButtons.setVisibility(View.GONE);
        mheartRateResultTv.setVisibility(View.INVISIBLE);
        mheartRateResultBpmTv.setVisibility(View.INVISIBLE);
        mHeartBeatIV.setVisibility(View.VISIBLE);
    }
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.i(TAG, "called onCreate");
        super.onCreate(savedInstanceState);
        // Keeps the display awake for the length of a scan, which has no touch input.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Extras may be absent when the screen is opened without arguments; hideAktivita then
        // keeps its false default.
        if(getIntent().getExtras()!=null) {
            hideAktivita = getIntent().getExtras().getBoolean("hideAktivita", false);

        }
        // get the camera view, associate it with interface using setCvCameraViewListener and show it
        setContentView(R.layout.activity_scanheartrate);
        // Fixed portrait, so the centering margins computed below from the screen width stay
        // valid.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        mOpenCvCameraView = (MyJavaCameraView) findViewById(R.id.scan_heartrate_activity_view);
        mOpenCvCameraView.setVisibility(SurfaceView.VISIBLE);
        // Routes camera start, stop and every frame to this activity's onCameraView* and
        // onCameraFrame methods.
        mOpenCvCameraView.setCvCameraViewListener(this);

        mheartRateResultTv = (TextView) findViewById(R.id.heartRateResultTv);
        mheartRateResultBpmTv = (TextView) findViewById(R.id.hearRateResultBpmTv);
        // Receives the final value as a String from onCameraFrame. Built with the no-argument
        // constructor, this Handler runs on the thread that created it (the UI thread), so view
        // updates are made here and not in the frame callback.
        resultHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if(msg.obj != null) {
                    Log.i("HeartRate", msg.obj.toString());
                    String val = (String) msg.obj;
                    mheartRateResultTv.setText(val);
                    mOpenCvCameraView.setFlashLightOff();
                    // 360 is the full ring, the same scale as the progress updates, where 360
                    // means all NMAX samples.
                    mCircleProgressBar.setProgress(360);
                    // Activity choice is offered only when the caller did not ask to hide it.
                    if (!hideAktivita){
                    mActivityPicker.setVisibility(View.VISIBLE);}
                    mFinishButtons.setVisibility(View.VISIBLE);
                    mheartRateResultTv.setVisibility(View.VISIBLE);
                    mheartRateResultBpmTv.setVisibility(View.VISIBLE);
                    mstopButtonHolder.setVisibility(View.GONE);
                    mHeartBeatIV.setVisibility(View.GONE);
                }
                return true;
            }
        });

        mCircleProgressBar = (CircleProgressBar) findViewById(R.id.heartrate_progressBar);
        // Gets the ring position in degrees as an Integer, 0 at the first sample up to just under
        // 360 at the last.
        updateHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                if(message.obj != null){
                    Log.d("ProgressUpdate", message.obj.toString());
                    int val = (Integer)message.obj;
                    mCircleProgressBar.setProgress(val);
                }
                return true;
            }
        });

        mHeartBeatIV = (ImageView) findViewById(R.id.heartBeatIV);
        mHeartBeatIV.setImageResource(R.drawable.ic_heartbeat_off);
        // Gets a Boolean per sampled frame: true shows the "on" heart icon, false the "off" one,
        // so the icon flickers with the detected beats.
        heartBeatHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                if(message.obj != null) {
                    boolean val = (Boolean)message.obj;
                    if (val) mHeartBeatIV.setImageResource(R.drawable.ic_heartbeat_on);
                    else mHeartBeatIV.setImageResource(R.drawable.ic_heartbeat_off);
                }
                return true;
            }
        });

        mHeartRateIntro = (LinearLayout) findViewById(R.id.begin_heartrate_scan_layout);
        mHeartRateIntro.setVisibility(View.VISIBLE);

        mActivityPicker = (LinearLayout) findViewById(R.id.heartrate_activity_picker);
        mFinishButtons = (LinearLayout) findViewById(R.id.finish_meassurement_buttons);
        mstopButtonHolder = (LinearLayout) findViewById(R.id.stopButtonHolder);
        // Image and button both start a scan, and each start reallocates the buffers, even if a
        // scan is already running.
        findViewById(R.id.heartRateStartImView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startMeassurement();
            }
        });
        findViewById(R.id.heartRateStartBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startMeassurement();
            }
        });
        // "Repeat" drops the shown result and returns to the intro; a new scan still needs a start
        // tap.
        findViewById(R.id.repeat_meassurement_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopMeassurement();
            }
        });

        // Stop icon and stop button abort a running scan through the same reset as "repeat".
        findViewById(R.id.heartRateStopIv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopMeassurement();
            }
        });

        findViewById(R.id.heartRateStopBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopMeassurement();
            }
        });

        findViewById(R.id.infoIv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the measuring instructions with the warning title via
                // General.showUpozornenie.
                General.showUpozornenie(ScanHeartRateActivity.this, getString(R.string.infoMeranieTep), getString(R.string.upozornenie));
            }
        });
        initActivities();
        // Returns the shown value to the caller and closes the screen, unless the range check
        // below rejects it.
        findViewById(R.id.save_meassurement_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Parses the result text with General.stringToInt; it is used only for the range
                // check, and the text itself is what gets returned.
                int heartRate = General.stringToInt(((TextView)findViewById(R.id.heartRateResultTv)).getText().toString());
                // Range check applies only in hideAktivita mode. For example 85 or 160 shows the
                // tepRozsah toast and keeps the screen open, while 120 passes.
                if (hideAktivita &&(heartRate< 90 || heartRate > 150)){
                    Toast.makeText(ScanHeartRateActivity.this, getString(R.string.tepRozsah), Toast.LENGTH_LONG).show();
                }else {
                Intent intent = new Intent();
                intent.putExtra(KEY_SCANHEARTRATE, ((TextView) findViewById(R.id.heartRateResultTv)).getText());
                intent.putExtra(KEY_SCANACTIVITY, aktivita.name());
                // RESULT_OK with both extras; finish() then returns control to the caller.
                setResult(Activity.RESULT_OK, intent);
                finish();
            }}
        });

        // Centres the help animation horizontally by setting its left margin. For example, a
        // screen 1080 px wide and a view 200 px wide gives 540 − 100 = 440 px.
        Point outputSize = getScreenSize();
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) findViewById(R.id.heartrate_help_animation).getLayoutParams();
        int margin_left = outputSize.x / 2 - params.width / 2;
        // New params built from the old width, height and gravity, so only the left and start
        // margins change.
        LinearLayout.LayoutParams paramsnew = new LinearLayout.LayoutParams(params.width, params.height, params.gravity);
        paramsnew.setMargins(margin_left, params.topMargin, params.rightMargin, params.bottomMargin);
        // setMarginStart exists only from API 17, so older devices get just the left margin.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            paramsnew.setMarginStart(margin_left);
        }
        findViewById(R.id.heartrate_help_animation).setLayoutParams(paramsnew);


        LinearLayout.LayoutParams paramsh = (LinearLayout.LayoutParams) findViewById(R.id.heartrate_help_animation_hand).getLayoutParams();
        // Captured once, so every animation frame is computed from the layout's original margin
        // and not from the margin the previous frame set.
        final int originalLeftMargin = paramsh.leftMargin;

        Animation handAnimation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                LinearLayout.LayoutParams paramsh = (LinearLayout.LayoutParams) findViewById(R.id.heartrate_help_animation_hand).getLayoutParams();
                // Slides the hand from half its original margin to the full margin. With an
                // original of 100 px, that gives 50·t + 50: 50 px at t=0 and 100 px at t=1. The
                // halving is integer division, so 101 starts at 50 as well.
                int leftMargin = (int) (originalLeftMargin / 2  * interpolatedTime + originalLeftMargin/2);

                LinearLayout.LayoutParams paramsnew = new LinearLayout.LayoutParams(paramsh.width, paramsh.height, paramsh.gravity);
                paramsnew.setMargins(leftMargin, paramsh.topMargin, paramsh.rightMargin, paramsh.bottomMargin);
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    paramsnew.setMarginStart(leftMargin);
                }
                findViewById(R.id.heartrate_help_animation_hand).setLayoutParams(paramsnew);
            }
        };
        // One 2.25 s slide, restarted from the start point forever, for as long as the view
        // exists.
        handAnimation.setDuration(2250);
        handAnimation.setRepeatCount(Animation.INFINITE);
        handAnimation.setRepeatMode(Animation.RESTART);
        findViewById(R.id.heartrate_help_animation_hand).startAnimation(handAnimation);
    }




    @Override
    public void onPause() {
        super.onPause();
        // The null check covers a pause before onCreate has found the view. Disabling stops frame
        // delivery, and the flash is switched off as well.
        if (mOpenCvCameraView != null) {
            mOpenCvCameraView.disableView();
            mOpenCvCameraView.setFlashLightOff();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // initDebug succeeds when OpenCV is bundled in the app, and the callback is then invoked
        // directly. Otherwise loading is handed to the OpenCV Manager service, which calls
        // mLoaderCallback later. Either way, enableView happens only after a successful load.
        if (!OpenCVLoader.initDebug()) {
            Log.d(TAG, "Internal OpenCV library not found. Using OpenCV Manager for initialization");
            OpenCVLoader.initAsync(OpenCVLoader.OPENCV_VERSION_3_0_0, this, mLoaderCallback);
        } else {
            Log.d(TAG, "OpenCV library found inside package. Using it!");
            mLoaderCallback.onManagerConnected(LoaderCallbackInterface.SUCCESS);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Same cleanup as onPause, for a destroy that was not preceded by a pause with the view
        // present.
        if (mOpenCvCameraView != null) {
            mOpenCvCameraView.setFlashLightOff();
            mOpenCvCameraView.disableView();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false means no options menu is shown.
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // No menu items exist, so selections are reported as not handled.
        return false;
    }

    @Override
    public void onCameraViewStarted(int width, int height) {
        // Buffers and the 75x75 float accumulator are allocated whenever the camera view starts.
        // The accumulator size must match current_frame. A run that was going starts over on
        // them, with warm-up, counter and start time reset too.
        redChanel = new double[NMAX];
        filteredChannel = new double[NMAX];
        accumulator = new Mat(75, 75, CvType.CV_32F, new Scalar(0));
        N = 0;
        init = 0;
        timeIsSet = false;
        // A run that had just filled its buffer would otherwise hand the freshly zeroed arrays to
        // the recognizer. Dropping back to 1 makes it sample again from the warm-up.
        if (option == 2) {
            option = 1;
        }
    }

    @Override
    public void onCameraViewStopped() {
        // Flash off whenever the preview stops, whatever state the scan is in.
        mOpenCvCameraView.setFlashLightOff();
    }

    @Override
    public Mat onCameraFrame(CameraBridgeViewBase.CvCameraViewFrame inputFrame) {

        // The full-size RGBA frame is returned unchanged at the end, so the preview always shows
        // the camera image.
        intermediateMat = inputFrame.rgba();


        // first option: scanning in progress
        if(option == 1) {

            // Shrinks the frame to 75x75 with nearest-neighbour sampling, which keeps the
            // per-frame cost small. The size matches the accumulator, which accumulateWeighted
            // requires.
            Imgproc.resize(intermediateMat, current_frame, current_frame.size(), 0, 0, Imgproc.INTER_NEAREST);

            // split into channels
            Core.split(current_frame, lRgb);

            // extract the red channel
            mR = lRgb.get(0);

            // compute the floating average
            Imgproc.accumulateWeighted(mR, accumulator, 0.75);

            // wait 60 frames to equalize beat
            if (init > 60) {
                // Frames are counted from 0, so the first 61 frames (init 0 to 60) are warm-up and
                // sampling starts on the 62nd. The start time is taken on that first sampled
                // frame, not when the scan began.
                if (!timeIsSet) {

                    timestart = System.currentTimeMillis();
                    timeIsSet = true;
                }

                // Mean of the red plane over all 75x75 pixels, giving one brightness value per
                // frame.
                redChanel[N] = Core.mean(mR).val[0];
                double floatingAverage = Core.mean(accumulator).val[0];

                // subtract the floating average
                filteredChannel[N] = redChanel[N] - floatingAverage;
                // Three times the negative-only average of the samples before index N. A sample
                // below it counts as a beat. For example, earlier values −2, 1 and −4 give −6/3 =
                // −2, so the threshold is −6.
                threshold = getAverage(filteredChannel, N) * 3;

                Message msg = new Message();
                // Maps the sample index to degrees of the ring. With NMAX 512, N=256 gives 180.
                msg.obj = (int) (N * (360. / NMAX));
                updateHandler.sendMessage(msg);

                // One message per sampled frame, so the heart icon reflects the latest sample
                // only.
                if (filteredChannel[N] < threshold){
                    Message message = new Message();
                    message.obj = true;
                   heartBeatHandler.sendMessage(message);
                } else{

                    Message message = new Message();
                    message.obj = false;
                    heartBeatHandler.sendMessage(message);
                }

                N++;

                // The buffer is full after 512 sampled frames. Option 2 makes the next frame hand
                // the data to the recognizer.
                if (N == NMAX) {

                    timeend = System.currentTimeMillis();
                    timeIsSet = true;

                    // Frames per second from the average frame time. For example, 512 frames in
                    // 17066 ms is 33.33 ms per frame, which gives 30 fps.
                    fps = 1000.0 / ((double)(timeend - timestart) / NMAX);
                    option = 2;
                    init = 0;

                }


            } else {
                init++;
                redChanel[N] = Core.mean(mR).val[0];
                double floatingAverage = Core.mean(accumulator).val[0];
                filteredChannel[N] = redChanel[N] - floatingAverage;
                threshold = getAverage(filteredChannel, N) * 2.9;

            }
            // The split channel Mats hold native memory, so they are released each frame; mR is
            // one of them and is not used after this point.
            for (Mat channel : lRgb) {
                channel.release();
            }
        }
        // second option: elaborate data and come up with the estimate of the result
        else if(option == 2) {
            // Runs on the frame after the buffer filled. It passes the filtered samples and the
            // sampling time in milliseconds, and posts the value as a String for resultHandler.
            // Resetting option to 0 makes later frames do nothing until the next start.
            HeartRateRecognizer heartRateRecognizer = new HeartRateRecognizer(filteredChannel, timeend - timestart);
            Message msg = new Message();
            msg.obj = String.valueOf(heartRateRecognizer.getHeartRate());
            resultHandler.sendMessage(msg);
            timeIsSet = false;
            init = 0;
            option = 0;
            N = 0;

        }

        return intermediateMat;
    }


    /**
     * Sums only the negative entries among the first length elements, then divides by length, so
     * the positive entries still count in the divisor. The result is zero or negative.
     */
    private double getAverage(double[] array, int length){

        double sum = 0.0;

        for(int i = 0; i < length; i++) {
            if(array[i] < 0)
                sum += array[i];
            else
                sum += 0.0;

        }

        return sum / length ;

    }

    /**
     * Gets screen size.
     *
     * @return the screen size
     */
    private Point getScreenSize(){
        // Starts from the display metrics, which exclude system bars. The raw or real size read
        // below replaces them when it can be read.
        WindowManager w = getWindowManager();
        Display d = w.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        d.getMetrics(metrics);
        int widthPixels = metrics.widthPixels;
        int heightPixels = metrics.heightPixels;

        // includes window decorations (statusbar bar/menu bar)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1)
            try {
                widthPixels = (Integer) Display.class.getMethod("getRawWidth").invoke(d);
                heightPixels = (Integer) Display.class.getMethod("getRawHeight").invoke(d);
            } catch (Exception ignored) {
            }

        // includes window decorations (statusbar bar/menu bar)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            try {
                Point realSize = new Point();
                Display.class.getMethod("getRealSize", Point.class).invoke(d, realSize);
                widthPixels = realSize.x;
                heightPixels = realSize.y;
            } catch (Exception ignored) {
            }

        return  new Point(widthPixels,heightPixels);

    }

}
