package camera;

import org.opencv.android.CameraBridgeViewBase.CvCameraViewFrame;
import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;

/**
 * Stand-in for the camera, a device that this machine lacks: a plain CvCameraViewFrame over an
 * RGBA Mat. Whoever plays the camera hands it to an activity's onCameraFrame.
 */
public class MatFrame implements CvCameraViewFrame
{
    private final Mat rgba;

    public MatFrame(Mat rgba)
    {
        this.rgba = rgba;
    }

    @Override
    public Mat rgba()
    {
        return rgba;
    }

    @Override
    public Mat gray()
    {
        Mat gray = new Mat();
        Imgproc.cvtColor(rgba, gray, Imgproc.COLOR_RGBA2GRAY);
        return gray;
    }
}
