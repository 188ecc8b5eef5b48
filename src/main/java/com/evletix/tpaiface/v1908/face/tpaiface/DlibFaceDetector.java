/*
 * Wraps a native face-analysis library that is loaded when the class is first used, and passes it
 * frames and settings. Settings go through static set_config and getconfig, which send names and
 * values as GBK bytes. init must run first: it sets the data path, the version and a temp
 * directory, then primes the native side with action -1. detect_face downsizes the request bitmaps
 * into pixel buffers that are reused between calls, scales the focus rectangle to match, calls
 * cdetectface, wraps the returned ints in DlibFace68Points and logs one summary line. draw_face
 * overlays those results on a copy of the frame, along with counters that grow on each call to the
 * same instance.
 */
package com.evletix.tpaiface.v1908.face.tpaiface;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

public class DlibFaceDetector {
    static { System.loadLibrary("tpaiface_v1908"); }

    public static String get_version() {
        return String.format("%d.%d.%d", 1, 0, 190814);
    }

    public static String get_build_time() {
        return BuildDate.BUILD_DATE;
    }

    public static String get_abi() { return Build.CPU_ABI; }

    /**
     * A compile-time true constant, so the summary at the end of detect_face is always logged.
     */
    static final boolean FACE_DETECT_TIME_LOG = true;

    public static String VERSION_KEY = "version";
    public static String MODEL_ID_KEY = "model_id";

    public static String TPAIFACE_LOG_ENABLE_KEY = "TPAIFACE_LOG_ENABLE";

    public static String SAVE_JPG_WHEN_NOT_GENUINE_KEY = "SAVE_JPG_WHEN_NOT_GENUINE";

    public static String SAVE_JPG_WHEN_IS_GENUINE_KEY = "SAVE_JPG_WHEN_IS_GENUINE";

    /**
     * Written by set_similarity; the is_*_enabled readers only compare the native integer against
     * 0.
     */
    public static String DETECT_VALUE_ENABLE = "1";

    public static String DETECT_VALUE_DISABLE = "0";

    public static String DETECT_GENUINE_USE_SMALL_FACE_KEY = "detectgenuine_usesmallface";
    public static String DETECT_GENUINE_PIC_COUNT_KEY = "detectgenuine_pic_count";
    public static String DETECT_GENUINE_MIN_KEY = "detectgenuine_min";
    public static String DETECT_GENUINE_VALID_SECONDS_KEY = "detectgenuine_timeout";
    public static String DETECT_GENUINE_PERCENT_KEY = "detectgenuine_pic_percent";

    /**
     * Pixel buffer for the first image slot, with its length kept separately so build_image_bytes
     * can reuse it; the length can exceed the current frame's pixel count.
     */
    int[] m_image_rgb_pixels;
    int m_image_rgb_pixels_len;
    /**
     * The same kind of reusable buffer, for the optional second image.
     */
    int[] m_image_rgb_pixels2;
    int m_image_rgb_pixels_len2;
    /**
     * These scale settings are static, so every instance shares them and each detect_face
     * overwrites them from its request.
     */
    public static boolean SCALE_ENABLE = true;
    public static int m_model_image_width = 320;
    public static String temp_path = null;

    /**
     * Counters and last angles shown by draw_face; they accumulate per instance and nothing in
     * this class resets them.
     */
    int face_count;
    int pitch_count;
    int euler_pitch;
    int yaw_count;
    int euler_yaw;
    int euler_roll;
    int mouth_count;
    int detect_count;

    /**
     * Result of the latest detect_face, replaced on every call.
     */
    DlibFace68Points m_points;

    public static String getApplicationName(Context context) {
        ApplicationInfo applicationInfo = context.getApplicationInfo();
        int stringId = applicationInfo.labelRes;
        // labelRes 0 means the label is stored as plain text rather than as a string resource.
        return stringId == 0 ? applicationInfo.nonLocalizedLabel.toString() : context.getString(stringId);
    }

    public static String build_title(Context context) {
        // The joined title is returned as is. Its parts are ABI, version, app
        // name and build time.
        return  String.format("%s - %s - %s - %s", get_abi(), get_version(), getApplicationName(context), get_build_time());
    }

    /**
     * Builds a compact genuine token; for example is_genuine true, photo2 5400, 3 true and 1 false
     * gives "i1c5t3f1p75" (5400/1000 = 5, 3*100.0/4 = 75). When the feature is off, it returns
     * "id".
     */
    static String get_genuine_string(DlibFace68Points m_points, boolean is_genuine_enable) {
        if(!is_genuine_enable)
            return "id";
        String info = "i"+String.valueOf(m_points.is_genuine?1:0)+"c"+String.valueOf(m_points.photo2/1000);

        info += "t"+String.valueOf(m_points.genuine_true_count) + "f"+String.valueOf(m_points.genuine_false_count);
        // The percentage is appended only when a count is nonzero, which keeps the denominator
        // from being zero.
        if(m_points.genuine_true_count>0 || m_points.genuine_false_count>0)
            info += "p"+String.valueOf( (int)(m_points.genuine_true_count * 100.0/(m_points.genuine_false_count + m_points.genuine_true_count)));
        return info;
    }

    /**
     * Fills a pixel buffer scaled so the longer side becomes m_model_image_width; for example
     * 1280x720 at 320 gives scale 0.25 and 320x180, and 160x120 gives scale 2, an upscale to
     * 320x240.
     */
    static DlibFaceDetectorImageBytes build_image_bytes(Bitmap image, int in_rgb_len, int[] in_rgb) {
        DlibFaceDetectorImageBytes res = new DlibFaceDetectorImageBytes();
        res.m_image_rgb_pixels_len = in_rgb_len;
        res.m_image_rgb_pixels = in_rgb;
        res.scale = 1.0f*m_model_image_width / Math.max(image.getHeight(), image.getWidth());
        if(!SCALE_ENABLE) res.scale = 1.0f;
        res.width = image.getWidth();
        res.height = image.getHeight();
        res.rgb_w = res.width;
        res.rgb_h = res.height;
        res.scale_width = (int)(res.width * res.scale);
        res.scale_height = (int)(res.height * res.scale);
        // Sized for the larger of the original and scaled frames (921600 for 1280x720), so the
        // same buffer also fits when scaling is off; a new array is made only when the old one is
        // too short, and the caller stores it back.
        int rgb_len = Math.max(res.width*res.height, res.scale_width*res.scale_height);
        if(res.m_image_rgb_pixels_len < rgb_len) {
            res.m_image_rgb_pixels_len = rgb_len;
            res.m_image_rgb_pixels = new int[rgb_len];
        }

        // Uses nearest-neighbour scaling, because filter is false.
        Bitmap image_scale = SCALE_ENABLE ?
                Bitmap.createScaledBitmap(image, res.scale_width, res.scale_height, false):
                image;
        // Width and height are reset to the real bitmap size after truncation, while rgb_w and
        // rgb_h keep the original size for the log.
        res.scale_width = res.width = image_scale.getWidth();
        res.scale_height = res.height = image_scale.getHeight();
        // Rows are packed from index 0 with stride scale_width; any buffer space past them keeps
        // data from earlier frames.
        image_scale.getPixels(res.m_image_rgb_pixels, 0, res.scale_width, 0, 0, res.scale_width, res.scale_height);
        // The identity check recycles only a temporary copy, never the caller's bitmap, which
        // createScaledBitmap can return unchanged when the size already matches.
        if(image_scale != image)
            image_scale.recycle();
        return res;
    }

    public DlibFace68Points detect_face(com.evletix.tpaiface.v1908.face.tpaiface.LiveDetectorRequest livedetector_request) {
        byte[] image_name_b = new byte[0];
        // Sets the shared static scale settings from this request before any buffer is built.
        SCALE_ENABLE = livedetector_request.scale_enable;
        m_model_image_width = livedetector_request.scale_image_width;
        // When the request has no bitmap, this default object is used as is: its fields go to the
        // native call and its scale multiplies the focus rectangle.
        DlibFaceDetectorImageBytes image_b = new DlibFaceDetectorImageBytes();
        if(livedetector_request.image_rgb != null) {
            image_b = build_image_bytes(livedetector_request.image_rgb, m_image_rgb_pixels_len, m_image_rgb_pixels);
            // Keeps the possibly regrown buffer so the next frame can reuse it.
            m_image_rgb_pixels_len = image_b.m_image_rgb_pixels_len;
            m_image_rgb_pixels = image_b.m_image_rgb_pixels;
        }
        else if(livedetector_request.image_path != null) {
            try {
                image_name_b = livedetector_request.image_path.getBytes("gbk");
            }catch (Exception e) { e.printStackTrace(); }
        }

        DlibFaceDetectorImageBytes image_b2 = new DlibFaceDetectorImageBytes();
        if(livedetector_request.image_rgb2 != null) {
            image_b2 = build_image_bytes(livedetector_request.image_rgb2, m_image_rgb_pixels_len2, m_image_rgb_pixels2);
            m_image_rgb_pixels_len2 = image_b2.m_image_rgb_pixels_len;
            m_image_rgb_pixels2 = image_b2.m_image_rgb_pixels;
        }

        byte[] caption_list_b = new byte[0];
        try {
            // A null caption_list throws inside this try, is caught and printed, and an empty
            // array is sent.
            caption_list_b = livedetector_request.caption_list.getBytes("gbk");
        }catch (Exception e) { e.printStackTrace(); }

        // The wall-clock start becomes endTime on the result, while TPClock measures the elapsed
        // time for the log.
        long starttime = System.currentTimeMillis();
        long ltime =  TPClock.getclock();
        // The focus rectangle is scaled into the first image's downsized space, so left 640 at
        // scale 0.25 becomes 160; rotate goes as 1 or 0, and heights come before widths.
        int[] out = cdetectface(livedetector_request.action_id,
                                livedetector_request.rotate ? 1: 0,
                                image_b.m_image_rgb_pixels, image_b.height, image_b.width,
                                image_name_b,
                                image_b2.m_image_rgb_pixels, image_b2.height, image_b2.width,
                                (int)(livedetector_request.focus_rect.left * image_b.scale),
                                (int)(livedetector_request.focus_rect.top * image_b.scale),
                                (int)(livedetector_request.focus_rect.right * image_b.scale),
                                (int)(livedetector_request.focus_rect.bottom * image_b.scale),
                                caption_list_b);
        // The result goes through scale with the same factor that shrank the input, and that
        // factor is also stored in image_scale for callers.
        m_points = new DlibFace68Points(out).scale(image_b.scale);
        m_points.endTime = starttime;
        m_points.image_scale = image_b.scale;
        Long time_delta = TPClock.getclock() - ltime;

        // Each is_*_enabled call is a separate native config lookup made at log time.
        String genuine_info = get_genuine_string(m_points, is_genuine_enabled());

        Rect small_rect = m_points.small_rect;
        Rect large_rect = m_points.large_rect;
        // Assumes small_rect and large_rect are non-null; only the first quality and iou entries
        // are logged.
        String face_info = String.format(", small face[%d] = [%d,%d,%d,%d], large face = [%d,%d,%d,%d] %s",
                            m_points.small_rects.length,
                            small_rect.left, small_rect.top, small_rect.right, small_rect.bottom,
                            large_rect.left, large_rect.top, large_rect.right, large_rect.bottom,
                            m_points.large_over_boundary?"o":"");
        if(m_points.qualitys.length>0)
            face_info += String.format(",face_quality[0]=%d", m_points.qualitys[0]);
        if(m_points.ious.length>0)
            face_info += String.format(",iou[0]=%d", m_points.ious[0]);
        // rect_type 0, 1 and -1 map to fixed labels, and any other value is printed raw.
        String idcard_info = String.format(",idcard=%s", m_points.rect_type==0?"反面":(m_points.rect_type==1?"正面":(m_points.rect_type==-1?"未知":String.format("Unknown rect_type:%d", m_points.rect_type))));
        String blur_info0 = String.format("g=%s/%d/%d/%dt%df%d", genuine_info, m_points.photo0, m_points.photo1, m_points.photo2, m_points.genuine_true_count, m_points.genuine_false_count);

        String blur_info1 = "";
        for(int index=0; index<m_points.blur.length; index++)
            blur_info1 += String.format(" b%d=%d/%d/%d", index+1, m_points.blur[index].photo0, m_points.blur[index].photo1, m_points.blur[index].photo2);

        // With genuine checking off, the whole genuine and blur summary is replaced by "i:N".
        if(!is_genuine_enabled())
            blur_info0 = "i:N";

        // The total time is joined into the format string, so only the two model times fill its %d
        // slots.
        String detect_time_info = String.format("face detect time = "+time_delta.toString() + "(总), face time=%d-%dms(人脸框)",
                DlibFaceDetectModelTime.get_opencv_haar(m_points.face_time_ms),
                DlibFaceDetectModelTime.get_face_cnn(m_points.face_time_ms) );

        // Each optional model time is appended only when its config flag is nonzero.
        if(is_landmark_enabled())
            detect_time_info += String.format(",68points=%d", DlibFaceDetectModelTime.get_landmark(m_points.face_time_ms));
        if(is_genuine_enabled())
            detect_time_info += String.format(",genuine=%d", DlibFaceDetectModelTime.get_genuine(m_points.face_time_ms));
        if(is_quality_enabled())
            detect_time_info += String.format(",quality=%d", DlibFaceDetectModelTime.get_quality(m_points.face_time_ms));
        if(is_face_recognize_tf_enabled())
            detect_time_info += String.format(",recog=%d", DlibFaceDetectModelTime.get_face_recognize_tf(m_points.face_time_ms));

        detect_time_info += "\n";
        String other_info = "";
        other_info += String.format(", distance = %d", m_points.check_distance_result.intValue());
        if(m_points.license_status!=0)
            other_info += String.format(", license_status=%d", m_points.license_status);

        // Pose, blur, size and ID-card details are logged only when the small face is wider than 5
        // pixels.
        if(small_rect.width()>5)
        {
            other_info += String.format(", y=%d m=%d p=%d " + blur_info0 +
                            blur_info1 + ", size = %dX%d, scale = %dX%d",
                    m_points.is_yaw()?1:0, m_points.is_mouth_open_close()?1:0, m_points.is_pitch()?1:0,
                    image_b.rgb_w, image_b.rgb_h, image_b.scale_width, image_b.scale_height);
            other_info += idcard_info;
        }
        other_info += String.format(", quality = %d", m_points.qulity_result.intValue());
        other_info += ", similarity="+DlibFaceDetectResult.get_message(m_points.similarity_result);
        other_info += "[";
        // Reads exactly five similarity ids and one business result, so those arrays must hold at
        // least that many non-null entries.
        for(int ii=0; ii < 5; ii++)
            other_info += m_points.similarity_ids[ii].toString() + ",";
        other_info += "]";
        other_info += ",business result=[";
        for(int ii=0; ii < 1; ii++)
            other_info += DlibFaceDetectResult.get_message(m_points.business_result[ii]) + ",";
        other_info += "]";

        if(FACE_DETECT_TIME_LOG)
            Log.i("DFD", detect_time_info+other_info);
        return m_points;
    }

    /**
     * Returns null for a null image; otherwise it draws on a mutable copy, with every face box in
     * red and large_rect in blue.
     */
    public Bitmap draw_face(Bitmap image, DlibFace68Points points, int text_size) {
        if(image == null)
            return null;
        Bitmap image_draw = image.copy(image.getConfig(), true);
        Canvas canvas = new Canvas(image_draw);
        Paint paint = new Paint();
        paint.setColor(Color.RED);
        paint.setStrokeWidth(3.0f);
        paint.setTextSize(text_size);
        paint.setStyle(Paint.Style.STROKE);
        Rect[] faces = points.faces();
        for(Rect rect : faces)
            canvas.drawRect(rect, paint);
        paint.setColor(Color.BLUE);
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawRect(points.large_rect, paint);
        paint.setStyle(Paint.Style.FILL);
        // The summary line sits 2.5 text heights down and the three pose lines follow it;
        // text_size 20 puts them at 50, 70, 90 and 110.
        int text_top = (int)(text_size * 2.5);
        // Landmarks, the angles and the yaw and pitch counts update only for 68-point results with
        // Euler angles; otherwise the previous angles are drawn again.
        if(points.has_euler_angle() && points.point_count() == 68) {
            face_count++;
            new DrawFace68Points().draw_68pionts(canvas, image_draw, points);
            euler_roll = points.roll();
            euler_yaw = points.yaw();
            euler_pitch = points.pitch();
            if(points.is_yaw())
                yaw_count++;
            if(points.is_pitch())
                pitch_count++;
        }
        // Angles are shown divided by 10 and truncated, so 153 appears as 15.
        String pitch_info = String.format("点头p:%d %d %d", (int)(euler_pitch / 10.0),
                points.pitch_min() / 10, points.pitch_max() / 10);
        String.format("rz:%3.2f", euler_roll / 1000.0);
        String mouth_info = String.format("张嘴m:%d %d", points.mouth_min(), points.mouth_max());
        String yaw_info = String.format("扭头y:%d %d %d", (int)(euler_yaw / 10.0),
                points.yaw_min() / 10, points.yaw_max() / 10);
        float text_left = 5;
        canvas.drawText(pitch_info, text_left, text_top + text_size, paint);
        canvas.drawText(mouth_info, text_left, text_size * 2 + text_top, paint);
        canvas.drawText(yaw_info, text_left, text_size * 3 + text_top, paint);
        // The mouth count increases whenever the condition holds, whether or not the 68-point
        // check above passed.
        if(points.is_mouth_open_close())
            mouth_count++;
        // detect_count is incremented after use, so the first drawing shows d0.
        canvas.drawText(String.format("%s p%d m%d y%d f%d d%d", get_genuine_string(points, is_genuine_enabled()),
                pitch_count, mouth_count, yaw_count, face_count, detect_count++), text_left, text_top, paint);
        return image_draw;
    }

    void test_image(Bitmap image, int w, int h, int[] rgb_buffer) {
    }

    public static final int REQUEST_EXTERNAL_STORAGE = 1;

    public static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA,
            Manifest.permission.INTERNET
    };

    /**
     * Caches a temp directory found by creating and deleting a temp file, then making a
     * "tpaiface_demo" folder beside it. On failure it returns "" and caches nothing, so the next
     * call tries again.
     */
    public static String getTempLibFilePath() {
        try {
            if(temp_path!=null)
                return temp_path;

            File tempLibFile = File.createTempFile("tpaiface_demo_", "");
            if (!tempLibFile.delete()) {
                throw new IOException("Couldn't delete directory " + tempLibFile.getAbsolutePath());
            }
            String tmp_dir = tempLibFile.getParent();
            tmp_dir += File.separator + "tpaiface_demo";
            tempLibFile = new File(tmp_dir);
            if (!tempLibFile.exists()) {
                if (!tempLibFile.mkdir()) {
                    throw new IOException("Couldn't create directory " + tempLibFile.getAbsolutePath());
                }
            }
            temp_path = tempLibFile.getAbsolutePath();
            return temp_path;
        }catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Config is set before the log is created, and the native side is then primed with action -1
     * and no images; the local temp_path hides the static field, and the method always returns 0.
     */
    public int init(String ver, String path) throws UnsupportedEncodingException {
        String temp_path = getTempLibFilePath();

        set_config("aiface_dat_path", path);
        set_config("version", ver);
        set_config("TVM_TEMP_DIR", temp_path);
        TPLog.create(path);
        TPLog.log("tpaiface started");
        cdetectface(-1,0, null,0, 0,
                null, null, 0,0,0,0,0,0, null);
        return 0;
    }

    public static void set_config(String name, int value) throws UnsupportedEncodingException {
        set_config(name, String.valueOf(value));
    }

    /**
     * A null name or value is sent as an empty array, with int value and type both 0; a throwaway
     * instance is needed because csetconfig is an instance native method, and its result is
     * ignored.
     */
    public static void set_config(String name, String value) throws UnsupportedEncodingException {
        byte[] name_b = new byte[0];
        if(name!=null)
            name_b = name.getBytes("gbk");
        byte[] value_b = new byte[0];
        if(value!=null)
            value_b = value.getBytes("gbk");
        new DlibFaceDetector().csetconfig(name_b, value_b, 0, 0);
    }

    native int[] csetconfig(byte[] name, byte[] value_string, int value_int, int type);

    native int[] cgetactionlist();

    /**
     * Falls back to defaultValue only when GBK encoding is unsupported.
     */
    public int getconfig(String name, int defaultValue) {
        try {
            byte[] name_b = new byte[0];
            if (name != null)
                name_b = name.getBytes("gbk");
            return cgetconfig(name_b, defaultValue);
        }catch (UnsupportedEncodingException ex) {
        }
        return defaultValue;
    }

    native int cgetconfig(byte[] name, int defaultValue);

    native int[] ctest();

    public void test(Activity activity)
    {
        ctest();
    }

    native int[] cdetectface(int action_id, int rotate,
                          int[] image_buffer, int image_h, int image_w,
                          byte[] image_path_string,
                          int[] image_buffer2, int image_h2, int image_w2,
                          int focus_left, int focus_top, int focus_right, int focus_bottom,
                          byte[] caption_list_b);

    /**
     * Each missing permission triggers a request for all four with request code 1, so several
     * missing ones cause several identical requests.
     */
    public void myPermission(Activity activity)
    {
        int permission16 = ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE);
        if (permission16 != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, PERMISSIONS_STORAGE, REQUEST_EXTERNAL_STORAGE);
        }

        int permission17 = ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permission17 != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, PERMISSIONS_STORAGE, REQUEST_EXTERNAL_STORAGE);
        }

        int permission18 = ActivityCompat.checkSelfPermission(activity, Manifest.permission.CAMERA);
        if (permission18 != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, PERMISSIONS_STORAGE, REQUEST_EXTERNAL_STORAGE);
        }

        int permission19 = ActivityCompat.checkSelfPermission(activity, Manifest.permission.INTERNET);
        if (permission19 != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, PERMISSIONS_STORAGE, REQUEST_EXTERNAL_STORAGE);
        }
    }

    /**
     * Each flag is a fresh native lookup with default 0 and is true for any nonzero value.
     */
    public boolean is_opencv_haar_enabled() {
        return getconfig("OPENCV_HAAR_ENABLE", 0)!=0; }
    public boolean is_face_cnn_enabled() {
        return getconfig("FACE_CNN_ENABLE", 0)!=0; }
    public boolean is_genuine_enabled() {
        return getconfig("GENUINE_ENABLE", 0)!=0; }
    public boolean is_genuine_red_enabled() {
        return getconfig("GENUINE_RED_ENABLE", 0)!=0; }
    public boolean is_similarity_enabled() {
        return getconfig("SIMILARITY_ENABLE", 0)!=0; }
    public boolean is_tvm_enabled() {
        return getconfig("TVM_ENABLE", 0)!=0; }
    public boolean is_landmark_enabled() {
        return getconfig("LANDMARK_ENABLE", 0)!=0; }
    public boolean is_quality_enabled() {
        return getconfig("QUALITY_ENABLE", 0)!=0; }
    public boolean is_face_recognize_tf_enabled() {
        return getconfig("FACE_RECOGNIZE_TF_ENABLE", 0)!=0; }
    /**
     * The interval is stored as SIMILARITY_COUNT; any exception is only logged.
     */
    public void set_similarity(boolean enable, int interval) {
        try {
            set_config("SIMILARITY_ENABLE", enable ? DlibFaceDetector.DETECT_VALUE_ENABLE : DlibFaceDetector.DETECT_VALUE_DISABLE);
            set_config("SIMILARITY_COUNT", String.valueOf(interval));
        }catch (Exception e) {
            Log.e("DFD", "ld init exception");
        }
    }
    /**
     * Sends action id 32767 with no images and ignores the result.
     */
    public void reset_similarity() { cdetectface(32767, 0, null,0,0,null, null,0,0, 0,0,0,0,null); }
    public void set_similarity_debug(boolean enable) { set_similarity(enable, 5); }
}
