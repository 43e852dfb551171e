/*
 * Shows an OpenCV camera preview, turns a fixed window in its centre into a black-and-white image
 * on each frame, and boxes the digit-shaped outlines found there. onResume loads OpenCV, and the
 * loader callback then starts the camera and installs the tap handler. onCameraFrame builds a
 * fresh LcdDigits set for each frame and swaps it into objectsDetected under a lock. A tap clones
 * that set and recognizes its digits: the first valid reading becomes the high pressure and the
 * next one the low pressure. Save returns both values in the result intent, and reload clears
 * them.
 */
package com.beldabex.dennikzdravia.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.beldabex.dennikzdravia.General;
import com.beldabex.dennikzdravia.R;

import cv.ImageRecognition;
import cv.LcdDigit;
import cv.LcdDigits;
import cv.MyJavaCameraView;

import java.util.ArrayList;
import java.util.List;

import org.opencv.android.BaseLoaderCallback;
import org.opencv.android.CameraBridgeViewBase.CvCameraViewFrame;
import org.opencv.android.CameraBridgeViewBase.CvCameraViewListener2;
import org.opencv.android.LoaderCallbackInterface;
import org.opencv.android.OpenCVLoader;
import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.MatOfPoint;
import org.opencv.core.Point;
import org.opencv.core.Rect;
import org.opencv.core.Scalar;
import org.opencv.imgproc.Imgproc;


public class ScanDigitsActivity extends Activity implements CvCameraViewListener2 {
	
	private static final String TAG = "LCDRecognize::Activity";
	/**
	 * Extra keys for the result intent; both are set only when the high and the low value have
	 * been accepted.
	 */
	public final static String KEY_SCANDIGITS_HIGH = "recognizedHigh";
	public final static String KEY_SCANDIGITS_LOW = "recognizedLow";
	
	public static final int LCD_MODE_BLACK = 0;
	public static final int LCD_MODE_WHITE = 1;
	/**
	 * Static, so the mode outlives this instance. onCreate changes it only when the "display"
	 * preference is exactly "0" or "1". Any other value, including the default string, keeps the
	 * previous mode.
	 */
	public static int lcdMode = LCD_MODE_BLACK;

	private MyJavaCameraView mOpenCvCameraView;
	private Mat mIntermediateMat;
	
	public ScanDigitsActivity() {
		Log.i(TAG, "Instantiated new " + this.getClass());
		
	}
	
	private ImageRecognition imgRecognizer;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.i(TAG, "called onCreate");
		
		// Created once and shared by every LcdDigit that onCameraFrame builds.
		imgRecognizer = new ImageRecognition(this, ImageRecognition.TENSOVAL);

		super.onCreate(savedInstanceState);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON );
		setContentView(R.layout.activity_scandigits);

		mOpenCvCameraView = (MyJavaCameraView) findViewById(R.id.scan_digits_activity_view);
		mOpenCvCameraView.setVisibility(SurfaceView.VISIBLE);
		mOpenCvCameraView.setCvCameraViewListener(this);

		findViewById(R.id.flashIv).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The flag flips even when the camera call fails, and the icon changes only on
				// success. onCameraViewStarted turns the light on again from this flag when the
				// camera restarts.
				flashOn = !flashOn;
				if (flashOn) {

					if (mOpenCvCameraView.setFlashLightOn()) {
						((ImageView) v).setImageResource(R.drawable.ic_lightbulb_on);
					}
				} else {
					if (mOpenCvCameraView.setFlashLightOff()) {
						((ImageView) v).setImageResource(R.drawable.ic_lightbulb_off);
					}

				}
			}
		});

		// Zatvorenue aktivity
		findViewById(R.id.backIv).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		String displej = PreferenceManager.getDefaultSharedPreferences(this).getString("display", "tmavePismenaSvetlyPodklad");
		if(displej != null && displej.equals("0")){ 
			lcdMode = LCD_MODE_BLACK;
		}else if(displej != null && displej.equals("1")){
			lcdMode = LCD_MODE_WHITE;
		}
		
		//Ulozenie ziskanych hodnot
		findViewById(R.id.saveIv).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent returnIntent = new Intent();
				
				// RESULT_OK is sent even without both readings, and then the intent carries no
				// extras. The save button is shown only after both readings are taken.
				if(highOk && lowOk){
					returnIntent.putExtra(KEY_SCANDIGITS_HIGH, highValue);
					returnIntent.putExtra(KEY_SCANDIGITS_LOW, lowValue);
				}
				
				setResult(RESULT_OK, returnIntent);        
				
				finish();
			}
		});
		
		//Opakovane skusanie ziskania hodnot
		findViewById(R.id.reloadIv).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Returns to the first step, so the next valid tap is taken as the high pressure
				// again.
				highOk = lowOk = false;
				highValue = lowValue = 0;
				
				findViewById(R.id.saveIv).setVisibility(View.INVISIBLE);
				findViewById(R.id.reloadIv).setVisibility(View.INVISIBLE);
				
				TextView lowPressureEdt = (TextView)findViewById(R.id.lowPressureEdt);
				lowPressureEdt.setText("");
				
				TextView highPressureEdt = (TextView)findViewById(R.id.highPressureEdt);
				highPressureEdt.setText("");
				
				findViewById(R.id.highPressureIv).setBackgroundResource(R.drawable.back_pressure_circle_blue_inactive);
				findViewById(R.id.lowPressureIv).setBackgroundResource(R.drawable.back_pressure_circle_orange_inactive);
				
				TextView textTv = (TextView)findViewById(R.id.textTv);
				textTv.setText(R.string.klikHornyTlak);
				findViewById(R.id.textTv).setVisibility(View.VISIBLE);
				
			}
		});
	}

	@Override
	public void onPause() {
		super.onPause();
		// Turns the light off and stops the camera on pause. onResume restarts the camera through
		// the loader callback.
		if (mOpenCvCameraView != null) {
			mOpenCvCameraView.setFlashLightOff();
			mOpenCvCameraView.disableView();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// initDebug loads the OpenCV packaged with the app. If that fails, the external OpenCV
		// Manager is used and calls mLoaderCallback later. Either way, the camera is enabled only
		// from that callback.
		if (!OpenCVLoader.initDebug()) {
	        Log.d(TAG, "Internal OpenCV library not found. Using OpenCV Manager for initialization");
	        OpenCVLoader.initAsync(OpenCVLoader.OPENCV_VERSION_3_0_0, this, mLoaderCallback);
	    } else {
	        Log.d(TAG, "OpenCV library found inside package. Using it!");
	        mLoaderCallback.onManagerConnected(LoaderCallbackInterface.SUCCESS);
	    }
	}

	public void onDestroy() {
		super.onDestroy();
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
		return false;
	}

	@Override
	public void onCameraViewStarted(int width, int height) {
		mIntermediateMat = new Mat();
		//Zapal baterku LED ak bola stlaceena
		if (flashOn) {
			mOpenCvCameraView.setFlashLightOn();
		}
	}

	@Override
	public void onCameraViewStopped() {
		if (mIntermediateMat != null) {
			mIntermediateMat.release();
		}
		mIntermediateMat = null;
	}

	Mat processed;
	LcdDigits objectsDetected = new LcdDigits();
	Mat invertColorMat;

	int morph_elem = Imgproc.MORPH_ELLIPSE;
	int morph_size = 7;

	/**
	 * The static block below loads the native library before these field initializers run, so
	 * getStructuringElement can be called here. The shape is an ellipse, and the kernel is 15x15
	 * with its anchor at the centre (7,7).
	 */
	Mat kernel = Imgproc.getStructuringElement(morph_elem, new org.opencv.core.Size(2 * morph_size + 1, 2 * morph_size + 1), new Point(morph_size, morph_size));
	/**
	 * A 13x13 ellipse, smaller than kernel, with its anchor at (5,5); it is used only for
	 * light-on-dark displays.
	 */
	Mat kernel_white = Imgproc.getStructuringElement(morph_elem, new org.opencv.core.Size(2 * morph_size - 2 + 1, 2 * morph_size - 2 + 1), new Point(morph_size - 2, morph_size - 2));

	Mat mHierarchy = new Mat();
	/**
	 * Replaced with a new list on each frame; every contour is released after filtering.
	 */
	List<MatOfPoint> contours = new ArrayList<MatOfPoint>();
	/**
	 * Opaque green in RGBA order, used for the digit boxes drawn on the preview.
	 */
	Scalar CONTOUR_COLOR = new Scalar(0, 255, 0, 255);

	@Override
	public Mat onCameraFrame(CvCameraViewFrame inputFrame) {
		final Mat rgba = inputFrame.rgba();

		final org.opencv.core.Size sizeRgba = rgba.size();
		final int rows = (int) sizeRgba.height;
		final int cols = (int) sizeRgba.width;

		final int sirka_ramu = cols;
		// Example for a 480x640 frame: the window is 120 rows high and (int)(120*2.2)=264 wide. It
		// starts at x=(640-264)/2=188 and y=160, so it covers rows 160..280 and columns 188..452.
		// The frame must be at least 0.55 times as wide as it is high for the window to fit.
		final int vyska_ramu = rows / 4;

		final int sirka_vybermatice = (int) (vyska_ramu * 2.2);
		final int vyska_vybermatice = vyska_ramu;

		final int startX = (sirka_ramu - sirka_vybermatice) / 2;
		final int startY = rows / 3;

		// A view onto rgba's pixels, so anything written into it shows up in the returned preview
		// frame.
		Mat rgbaInnerWindow = rgba.submat(startY, startY + vyska_vybermatice, startX, startX + sirka_vybermatice);

		switch (lcdMode) {
			case LCD_MODE_BLACK:
				processed = processDarkDisplay(rgbaInnerWindow);
				break;

			case LCD_MODE_WHITE:
				processed = processWhiteDisplay(rgbaInnerWindow);
				break;
			default:
				processed = processDarkDisplay(rgbaInnerWindow);
		}

		LcdDigits detected = new LcdDigits();
		// A copy is kept before the inversion below, so the stored image still has dark digits on
		// white.
		detected.setImage(processed.clone());

		// Shows the binary image inside the window of the preview.
		Imgproc.cvtColor(processed, rgbaInnerWindow, Imgproc.COLOR_GRAY2RGBA, 4);

		invertColorMat = new Mat(processed.rows(), processed.cols(), processed.type(), new Scalar(255));

		// list of contours
		contours = new ArrayList<MatOfPoint>();
		// 255 minus each pixel makes the digits white. findContours traces non-zero regions, and
		// RETR_EXTERNAL keeps only their outer edges.
		Core.subtract(invertColorMat, processed, processed);
		invertColorMat.release();
		
		// TODO: co ak su tam nejake male kontury, zmenene ked robim threshold. chcem tie velke.
		Imgproc.findContours(processed, contours, mHierarchy, Imgproc.RETR_EXTERNAL, Imgproc.CHAIN_APPROX_SIMPLE);
		processed.release();

		// For a 120-row window: (60 * (60*0.75)) * 0.6 = 60*45*0.6 = 1620 pixels.
		int minimum_area_individual = (int) (((rgbaInnerWindow.height() / 2) * ((rgbaInnerWindow.height() / 2) * 0.75)) * 0.6);
		
		// Only frames with two or three outlines add any digits. A box is kept if it is at least
		// half the window high, larger than the minimum area, and no wider than 0.8 of its height.
		// For example, a 30x80 box passes, since 80>=60, 2400>1620 and 30<=64.
		if (contours.size() >= 2 && contours.size() <= 3) {
			for (int x = 0; x < contours.size(); x++) {
				Rect boundRect = Imgproc.boundingRect(contours.get(x));

				if (boundRect.height >= rgbaInnerWindow.height() / 2 && boundRect.area() > minimum_area_individual && boundRect.width <= boundRect.height * 0.8) {
					Imgproc.rectangle(rgbaInnerWindow, new Point(boundRect.x, boundRect.y), new Point(boundRect.x + boundRect.width, boundRect.y + boundRect.height), CONTOUR_COLOR, 2);

					detected.addLcdDigit(new LcdDigit(boundRect,imgRecognizer));
				}
			}
			
		}
		for (MatOfPoint contour : contours) {
			contour.release();
		}

		// Published only when complete. The click handler clones it under the same lock, so the
		// previous image can be released here.
		synchronized (this) {
			// Released under the same lock the tap handler clones under, so a clone never reads an
			// image that has been freed.
			objectsDetected.getImage().release();
			objectsDetected = detected;
		}

		// Releases only the submatrix header; the pixels belong to rgba, which goes back to the
		// preview.
		rgbaInnerWindow.release();

		return rgba;
	}
	
	private Mat processDarkDisplay(Mat rgbaInnerWindow) {
		List<Mat> lRgb = new ArrayList<Mat>(3);
		Core.split(rgbaInnerWindow, lRgb);

		// Index 1 of the RGBA split, the green channel.
		Mat mG = lRgb.get(1);

		// Mean threshold over 55x55 blocks with C=25. A pixel becomes 255 when it is brighter than
		// its local mean minus 25, otherwise 0, so dark segments end up black on white.
		Imgproc.adaptiveThreshold(mG, mG, 255, Imgproc.ADAPTIVE_THRESH_MEAN_C, Imgproc.THRESH_BINARY, 55, 25);

		// Adds a white margin of morph_size (7) pixels on each side, which equals the kernel
		// radius. The opening therefore sees white background past the window's edges, and the
		// innerMat view keeps exactly the window's size.
		Mat border = new Mat(mG.rows() + morph_size * 2, mG.cols() + morph_size * 2, CvType.CV_8UC1);
		// setTo returns a second header on the same pixels, released at once so that they are freed
		// with border and innerMat.
		border.setTo(new Scalar(255)).release();
		Mat innerMat = border.submat(morph_size, mG.rows() + morph_size, morph_size, mG.cols() + morph_size);

		mG.copyTo(innerMat);
		for (Mat channel : lRgb) {
			channel.release();
		}

		// An opening removes white details smaller than the kernel. This fills thin light gaps,
		// such as those between the segments of a digit, so that each digit tends to form one
		// black blob.
		Imgproc.morphologyEx(border, border, Imgproc.MORPH_OPEN, kernel);
		// innerMat keeps the pixels until the caller releases it.
		border.release();

		return innerMat;
	}

	private Mat processWhiteDisplay(Mat rgbaInnerWindow) {
		List<Mat> lRgb = new ArrayList<Mat>(3);
		Core.split(rgbaInnerWindow, lRgb);

		// The red channel is used for light-on-dark displays.
		Mat mR = lRgb.get(0);
		
		// Inverted threshold with C=-15. Pixels brighter than their local mean plus 15 become 0
		// and the rest become 255. Bright segments therefore also end up black on white, which is
		// the form onCameraFrame expects.
		Imgproc.adaptiveThreshold(mR, mR, 255, Imgproc.ADAPTIVE_THRESH_MEAN_C, Imgproc.THRESH_BINARY_INV, 55, -15);

		Mat border = new Mat(mR.rows() + morph_size * 2, mR.cols() + morph_size * 2, CvType.CV_8UC1);
		border.setTo(new Scalar(255)).release();
		Mat innerMat = border.submat(morph_size, mR.rows() + morph_size, morph_size, mR.cols() + morph_size);

		mR.copyTo(innerMat);
		for (Mat channel : lRgb) {
			channel.release();
		}

		Imgproc.morphologyEx(border, border, Imgproc.MORPH_OPEN, kernel_white);
		border.release();

		return innerMat;
	}

	static {
		// Loads the native OpenCV library when the class is initialised, before any Mat field is
		// created.
		System.loadLibrary("opencv_java");
	}

	private BaseLoaderCallback mLoaderCallback = new BaseLoaderCallback(this) {
		@Override
		public void onManagerConnected(int status) {
			switch (status) {
				case LoaderCallbackInterface.SUCCESS: {
					Log.i(TAG, "OpenCV loaded successfully");
					// The camera starts only after OpenCV is ready, and the tap listener is
					// installed on each successful load. Any other status goes to the base class
					// handling.
					mOpenCvCameraView.enableView();

					// Nastavenie udalosti zaslania aktualneho obrazu na spracovanie
					mOpenCvCameraView.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {

							LcdDigits objectsSelected = new LcdDigits();
							try {
								// objectsDetected is replaced on every frame by onCameraFrame, so
								// it is cloned under the lock. If clone throws, the empty set
								// created above is recognized instead.
								synchronized (ScanDigitsActivity.this) {
									objectsSelected = objectsDetected.clone();
								}
							} catch (CloneNotSupportedException e) {
								e.printStackTrace();
							}

							objectsSelected.recognizeDigits();
							String recognizedValue = objectsSelected.getRecognizedValue();
							int recVal = General.stringToInt(recognizedValue);

							// The first reading must be 80–250 and the second 40–180. Once both
							// are accepted, neither check applies, and further taps overwrite only
							// the low value. For example, 125 and then 82 fills both fields and
							// shows save.
							if (!lowOk && !highOk && (recVal < 80 || recVal > 250)) {
								Toast.makeText(ScanDigitsActivity.this, R.string.zlaHodnotaHornehoTlaku, Toast.LENGTH_SHORT).show();
							} else if (!lowOk && highOk && (recVal < 40 || recVal > 180)) {
								Toast.makeText(ScanDigitsActivity.this, R.string.zlaHodnotaDolnehoTlaku, Toast.LENGTH_SHORT).show();
							} else {

								// If high is already set, this reading is the low value; otherwise
								// it becomes the high value and the prompt asks for the low one.
								if (highOk) {
									TextView lowPressureEdt = (TextView) findViewById(R.id.lowPressureEdt);
									lowPressureEdt.setText(recognizedValue);

									findViewById(R.id.highPressureIv).setBackgroundResource(R.drawable.back_pressure_circle_blue);
									findViewById(R.id.lowPressureIv).setBackgroundResource(R.drawable.back_pressure_circle_orange);

									lowValue = General.stringToInt(recognizedValue);
									lowOk = true;
								} else {
										TextView highPressureEdt = (TextView) findViewById(R.id.highPressureEdt);
									highPressureEdt.setText(recognizedValue);

									findViewById(R.id.highPressureIv).setBackgroundResource(R.drawable.back_pressure_circle_blue);
									findViewById(R.id.lowPressureIv).setBackgroundResource(R.drawable.back_pressure_circle_orange_inactive);
										
										
										
									highValue = General.stringToInt(recognizedValue);
									
									findViewById(R.id.reloadIv).setVisibility(View.VISIBLE);
									
									TextView textTv = (TextView)findViewById(R.id.textTv);
									textTv.setText(R.string.klikDolnyTlak);

									highOk = true;
								}

								if (highOk && lowOk) {
									findViewById(R.id.saveIv).setVisibility(View.VISIBLE);
									findViewById(R.id.reloadIv).setVisibility(View.VISIBLE);
									
									findViewById(R.id.textTv).setVisibility(View.INVISIBLE);
								}else{
									findViewById(R.id.saveIv).setVisibility(View.INVISIBLE);
								}
							}
						}
					});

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
	 * Capture state, read by the tap, save and reload handlers; the reload button sets it back to
	 * these values.
	 */
	private boolean flashOn = false;
	private boolean highOk = false;
	private boolean lowOk = false;
	private int highValue = 0;
	private int lowValue = 0;
}
