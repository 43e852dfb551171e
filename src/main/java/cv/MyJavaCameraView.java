/*
 * A camera preview view that can switch the torch on and off. The on/off state is a static flag
 * shared by all instances, and releaseCamera resets it. Each switch acts only when a camera is
 * open and the flag shows the torch in the opposite state.
 */
package cv;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;

import org.opencv.android.JavaCameraView;

public class MyJavaCameraView extends JavaCameraView {
    /**
     * Because the flag is static, it reflects the last change made through any instance.
     */
    private static boolean isFlashLightON = false;

    public MyJavaCameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Opens the camera with 300 by 300 as the requested width and height.
     */
    public void initCamera(){

        initializeCamera(300,300);

    }

    /**
     * A released camera has its torch off.
     */
    @Override
    protected void releaseCamera() {
        super.releaseCamera();
        isFlashLightON = false;
    }

    public boolean setFlashLightOn() {
        boolean ret = false;
        // The field is read once, so the null check and the later calls use the same object.
        Camera camera = mCamera;

        if (camera != null) {
            Camera.Parameters params = camera.getParameters();
            if (!isFlashLightON) {
                try {
                    params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);

                    camera.setParameters(params);

                    isFlashLightON = true;

                    ret = true;
                } catch (Exception ex)

                {
                    // If the camera rejects the parameters, the flag stays off and false is
                    // returned.
                    isFlashLightON = false;
                    ret = false;
                }
            }
        }
        // The result is also false when no camera is open or the torch was already on.
        return ret;
    }

    public boolean setFlashLightOff() {
        boolean ret = false;
        Camera camera = mCamera;

        if (camera != null) {
            Camera.Parameters params = camera.getParameters();
            if (isFlashLightON) {
                try {
                    params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);

                    camera.setParameters(params);

                    isFlashLightON = false;
                    ret = true;
                } catch (Exception ex) {
                    // A failure also marks the torch as off, so a later setFlashLightOn will try
                    // again.
                    isFlashLightON = false;
                    ret = false;
                }
            }
        }
        return ret;
    }
}
