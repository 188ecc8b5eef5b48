/*
 * Wraps one shared LiveDetector. live_detector_init logs version info, sets a config value and
 * initializes that detector. The three detect methods each build a LiveDetectorRequest with
 * scaling turned off and send it through the same ld.detect_face call. They differ only in which
 * request fields they fill: detect_idCard adds focus_rect, and detect_text adds focus_rect and
 * caption_list.
 */
package com.evletix.tpaiface_doublerecording;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.evletix.tpaiface.v1908.face.tpaiface.DebugHelper;
import com.evletix.tpaiface.v1908.face.tpaiface.DlibFaceDetector;
import com.evletix.tpaiface.v1908.face.tpaiface.LiveDetector;
import com.evletix.tpaiface.v1908.face.tpaiface.LiveDetectorRequest;
import com.evletix.tpaiface.v1908.face.tpaiface.LiveDetectorResult;
import com.evletix.tpaiface.v1908.face.tpaiface.TPLog;

class dr_FaceDetect {
    private static final String TAG = "dr_FaceDetect";
    LiveDetector ld=new LiveDetector();
    /**
     * Expects a build-time string of at least 12 characters. The first 8 are split 4/2/2 and
     * joined with slashes; the rest are split 2/2/remainder and joined with colons. For example,
     * "12345678901234" becomes "1234/56/78 90:12:34". A shorter string makes substring throw.
     */
    String getBuildTimeString(){
        String buildTime = ld.get_build_time();
        String buildDate=buildTime.substring(0,8);
        String tString=buildTime.substring(8);
        String buildTimeString = String.format("%s/%s/%s %s:%s:%s",buildDate.substring(0,4),buildDate.substring(4,6),buildDate.substring(6),tString.substring(0,2),tString.substring(2,4),tString.substring(4));
        return buildTimeString;
    }
    /**
     * log is only printed, not applied. Exceptions from set_config or init are caught and logged
     * below, so a failed init does not reach the caller.
     */
    void live_detector_init(int log){
        try{
            // The build-time text is formatted before any config call. If it throws, it is
            // logged here and set_config and init still run.
            try{
                TPLog.log(String.format("live_detector_init: log="+log+", Version: %s, BuildTime: %s",ld.get_version(),getBuildTimeString()));
            }catch (Exception e){
                e.printStackTrace();
                TPLog.log("live detector version info exception");
            }

            // The config value is set before init is called.
            ld.detector.set_config("OPENCV_HAAR_ENABLE",2);

            ld.detector.init(DlibFaceDetector.get_version(),DebugHelper.get_model_folder(null));
        }catch (Exception e){
            e.printStackTrace();
            TPLog.log("live detector init exception");
        }

    }


    String getVersion(){
        return ld.get_version();
    }
    LiveDetectorResult detect_face(Bitmap image_rgb, int action_id){
        LiveDetectorRequest request = new LiveDetectorRequest();
        request.action_id = action_id;
        request.image_rgb = image_rgb;
        request.scale_enable = false;
        LiveDetectorResult result = ld.detect_face(request);
        return result;
    }
    /**
     * action_id and focus_rect go into the same detect_face entry point used for faces.
     */
    LiveDetectorResult detect_idCard(Bitmap image_rgb,int action_id,Rect focus_rect){
        LiveDetectorRequest request = new LiveDetectorRequest();
        request.action_id = action_id;
        request.image_rgb = image_rgb;
        request.focus_rect = focus_rect;
        request.scale_enable = false;
        LiveDetectorResult result = ld.detect_face(request);
        return result;
    }
    /**
     * caption_list is passed as one string, unparsed here.
     */
    LiveDetectorResult detect_text(String caption_list,Bitmap image_rgb, Rect focus_rect, int action_id){
        LiveDetectorRequest request = new LiveDetectorRequest();
        request.action_id = action_id;
        request.image_rgb = image_rgb;
        request.caption_list = caption_list;
        request.focus_rect = focus_rect;
        request.scale_enable = false;
        LiveDetectorResult result = ld.detect_face(request);
        return result;
    }



}
