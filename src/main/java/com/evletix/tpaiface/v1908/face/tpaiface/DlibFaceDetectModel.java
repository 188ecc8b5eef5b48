/*
 * Holds a fixed table of named settings for face detection and image-quality checks. Each setting
 * is a String key whose text equals its constant name, paired with an int default. The class keeps
 * no state that changes at run time: every member is a static compile-time constant. The one
 * method, to_string, matches a key string exactly and builds a single colon-separated line from
 * the key, the literal word default, the default value and a short description. Any other input
 * string is returned unchanged.
 */
package com.evletix.tpaiface.v1908.face.tpaiface;

/**
 * Every field is public static final and set from a literal, so each one is a compile-time
 * constant. Other classes that read these constants get the value copied into their own class
 * files at compile time, so after changing a value here, those classes must be recompiled too.
 */
public class DlibFaceDetectModel {
    /**
     * The keys must stay compile-time constants because to_string uses them as case labels. If two
     * keys ever had the same text, the switch would have duplicate labels and would not compile.
     */
    public final static String FACE_RECOGNIZE_TF_ENABLE_KEY = "FACE_RECOGNIZE_TF_ENABLE";
    public final static String SIMILARITY_ENABLE_KEY = "SIMILARITY_ENABLE";
    public final static String SIMILARITY_COUNT_KEY = "SIMILARITY_COUNT";
    public final static String FACE_CNN_ENABLE_KEY = "FACE_CNN_ENABLE";
    public final static String DISTANCE_ENABLE_KEY = "DISTANCE_ENABLE";
    public final static String DISTANCE_MIN1_KEY = "DISTANCE_MIN1";
    public final static String DISTANCE_MAX1_KEY = "DISTANCE_MAX1";
    public final static String DR_FACE_ENABLE_KEY = "DR_FACE_ENABLE";
    public final static String DR_FACE_PADDING_KEY = "DR_FACE_PADDING";
    public final static String DR_CAPTION_ENABLE_KEY = "DR_CAPTION_ENABLE";
    public final static String DR_IDCARD_ENABLE_KEY = "DR_IDCARD_ENABLE";
    public final static String LANDMARK_ENABLE_KEY = "LANDMARK_ENABLE";
    public final static String LANDMARK_METHOD_KEY = "LANDMARK_METHOD";
    public final static String OPENCV_HAAR_ENABLE_KEY = "OPENCV_HAAR_ENABLE";
    public final static String OPENCV_HAAR_SCALE_FACTOR_KEY = "OPENCV_HAAR_SCALE_FACTOR";
    public final static String OPENCV_HAAR_MIN_NEIGHBORS_KEY = "OPENCV_HAAR_MIN_NEIGHBORS";
    public final static String OPENCV_HAAR_MIN_SIZE_KEY = "OPENCV_HAAR_MIN_SIZE";
    public final static String GENUINE_ENABLE_KEY = "GENUINE_ENABLE";
    public final static String GENUINE_RED_ENABLE_KEY = "GENUINE_RED_ENABLE";
    public final static String BLUR_ENABLE_KEY = "BLUR_ENABLE";
    public final static String BLUR_ENABLE_BLUR_KEY = "BLUR_ENABLE_BLUR";
    public final static String BLUR_ENABLE_LIGHT_KEY = "BLUR_ENABLE_LIGHT";
    public final static String BLUR_ENABLE_DARK_KEY = "BLUR_ENABLE_DARK";

    /**
     * The mask keys are grouped with the BLUR enable keys. Each has its own default value further
     * down.
     */
    public final static String BLUR_MASK_BLUR_KEY = "BLUR_MASK_BLUR";
    public final static String BLUR_MASK_LIGHT_KEY = "BLUR_MASK_LIGHT";
    public final static String BLUR_MASK_DARK_KEY = "BLUR_MASK_DARK";
    public final static String QUALITY_ENABLE_KEY = "QUALITY_ENABLE";
    public final static String QUALITY_CLEAR_MAX_KEY = "QUALITY_CLEAR_MAX";
    public final static String QUALITY_CLEAR_MIN_KEY = "QUALITY_CLEAR_MIN";
    public final static String QUALITY_HALO_MAX_KEY = "QUALITY_HALO_MAX";
    public final static String QUALITY_LIGHT_MAX_KEY = "QUALITY_LIGHT_MAX";
    public final static String QUALITY_SIMILARITY_MIN_KEY = "QUALITY_SIMILARITY_MIN";
    /**
     * The three version keys below are matched by to_string like any other key. Their defaults are
     * defined in the VALUE block.
     */
    public final static String TOTAL_VERSION_MAIN_KEY = "TOTAL_VERSION_MAIN";
    public final static String TOTAL_VERSION_MINOR_KEY = "TOTAL_VERSION_MINOR";
    public final static String TOTAL_VERSION_BUILD_KEY = "TOTAL_VERSION_BUILD";

    /**
     * TVM keys, added after the version block. Each one has both a default below and a case in
     * to_string.
     */
    public final static String TVM_ENABLE_KEY = "TVM_ENABLE";
    public final static String TVM_TEMP_DIR_KEY = "TVM_TEMP_DIR";
    public final static String TVM_CPU_KEY = "TVM_CPU";
    public final static String TVM_MODEL_ID_KEY = "TVM_MODEL_ID";
    public final static String TVM_RUN_SUCCESS_KEY = "TVM_RUN_SUCCESS";


    /**
     * Defaults are plain ints. Flags use 0 for off and 1 for on, so to_string prints them as the
     * digits 0 or 1 rather than true or false.
     */
    public final static int FACE_RECOGNIZE_TF_ENABLE_VALUE = 0;
    public final static int SIMILARITY_ENABLE_VALUE = 0;
    /**
     * SIMILARITY_COUNT defaults to 5, and to_string shows it as SIMILARITY_COUNT:default:5
     * followed by its description.
     */
    public final static int SIMILARITY_COUNT_VALUE = 5;
    public final static int FACE_CNN_ENABLE_VALUE = 0;
    public final static int DISTANCE_ENABLE_VALUE = 0;
    /**
     * The two DISTANCE defaults form a range whose lower end, 20, is below its upper end, 75. If
     * either one changes, keep that order.
     */
    public final static int DISTANCE_MIN1_VALUE = 20;
    public final static int DISTANCE_MAX1_VALUE = 75;
    public final static int DR_FACE_ENABLE_VALUE = 1;
    /**
     * The description for this key in to_string repeats the number 36 as literal text. If this
     * value changes, edit that text as well, or the printed line will disagree with itself.
     */
    public final static int DR_FACE_PADDING_VALUE = 36;
    public final static int DR_CAPTION_ENABLE_VALUE = 1;
    public final static int DR_IDCARD_ENABLE_VALUE = 1;
    public final static int LANDMARK_ENABLE_VALUE = 0;
    public final static int LANDMARK_METHOD_VALUE = 1;
    public final static int OPENCV_HAAR_ENABLE_VALUE = 0;
    /**
     * The scale factor is stored as an int. Its description in to_string marks it as divided by
     * 100, so 110 reads as 1.10.
     */
    public final static int OPENCV_HAAR_SCALE_FACTOR_VALUE = 110;
    public final static int OPENCV_HAAR_MIN_NEIGHBORS_VALUE = 3;
    public final static int OPENCV_HAAR_MIN_SIZE_VALUE = 40;
    public final static int GENUINE_ENABLE_VALUE = 0;
    public final static int GENUINE_RED_ENABLE_VALUE = 0;
    public final static int BLUR_ENABLE_VALUE = 0;
    public final static int BLUR_ENABLE_BLUR_VALUE = 0;
    public final static int BLUR_ENABLE_LIGHT_VALUE = 0;
    public final static int BLUR_ENABLE_DARK_VALUE = 0;
    /**
     * The three mask defaults, 1, 4 and 2, are each a distinct single bit. OR-ing any subset of
     * them therefore gives a unique number, for example 1 | 4 = 5 and 1 | 2 | 4 = 7.
     */
    public final static int BLUR_MASK_BLUR_VALUE = 1;
    public final static int BLUR_MASK_LIGHT_VALUE = 4;
    public final static int BLUR_MASK_DARK_VALUE = 2;
    public final static int QUALITY_ENABLE_VALUE = 0;
    /**
     * The clear-quality defaults also form a range: the max, 45, sits above the min, 12, on the
     * next line.
     */
    public final static int QUALITY_CLEAR_MAX_VALUE = 45;
    public final static int QUALITY_CLEAR_MIN_VALUE = 12;
    /**
     * The descriptions for the halo and light thresholds carry a (K) suffix. These numbers are
     * printed exactly as stored, with no scaling applied by this class.
     */
    public final static int QUALITY_HALO_MAX_VALUE = 1500;
    public final static int QUALITY_LIGHT_MAX_VALUE = 2200;
    public final static int QUALITY_SIMILARITY_MIN_VALUE = 35;

    public final static int TOTAL_VERSION_MAIN_VALUE = 1;
    public final static int TOTAL_VERSION_MINOR_VALUE = 0;
    /**
     * to_string prints this value exactly as stored, for example
     * TOTAL_VERSION_BUILD:default:190814 followed by its description.
     */
    public final static int TOTAL_VERSION_BUILD_VALUE = 190814;

    public final static int TVM_ENABLE_VALUE = 0; // 0 - not use tvm, 1 - use TVM model
    public final static int TVM_TEMP_DIR_VALUE = 0; // temp folder
    public final static int TVM_CPU_VALUE = 0; // tvm cpu : 0 - cpu, 1 - gpu
    public final static int TVM_MODEL_ID_VALUE = 1; // tvm模型ID:1 - live, 2 - MobileFaceNet, 3 - atten57
    public final static int TVM_RUN_SUCCESS_VALUE = 0; // run success

    // Returns "KEY:default:VALUE:description" for a known key, otherwise the key itself.
    public static String to_string(String key) {
        // val starts as the input key, so any string that matches no case falls through to default
        // and is returned unchanged.
        String val = key;
        // A switch on a String matches with equals, so matching is exact and case-sensitive. For
        // example, face_cnn_enable matches nothing and comes back as itself. Passing null throws a
        // NullPointerException before any case is tested. Each of the forty keys declared above
        // has exactly one case here.
        switch (key) {
            case FACE_RECOGNIZE_TF_ENABLE_KEY:
                // Java string concatenation turns the int into decimal text. With the default 0,
                // the result begins FACE_RECOGNIZE_TF_ENABLE:default:0: and ends with the
                // description. Each case pairs its key with the VALUE constant of the same prefix;
                // keep that pairing when adding a key.
                val = FACE_RECOGNIZE_TF_ENABLE_KEY + ":default:" + FACE_RECOGNIZE_TF_ENABLE_VALUE + ":是否人脸识别";
                break;
            case FACE_CNN_ENABLE_KEY:
                val = FACE_CNN_ENABLE_KEY + ":default:" + FACE_CNN_ENABLE_VALUE + ":启用";
                break;
            case SIMILARITY_ENABLE_KEY:
                val = SIMILARITY_ENABLE_KEY + ":default:" + SIMILARITY_ENABLE_VALUE + ":是否开启相似度检测";
                break;
            case SIMILARITY_COUNT_KEY:
                val = SIMILARITY_COUNT_KEY + ":default:" + SIMILARITY_COUNT_VALUE + ":总共收集不相似图片的张数";
                break;
            case DISTANCE_ENABLE_KEY:
                val = DISTANCE_ENABLE_KEY + ":default:" + DISTANCE_ENABLE_VALUE + ":是否开启距离检测";
                break;
            case DISTANCE_MIN1_KEY:
                val = DISTANCE_MIN1_KEY + ":default:" + DISTANCE_MIN1_VALUE + ":距离的最小值";
                break;
            case DISTANCE_MAX1_KEY:
                val = DISTANCE_MAX1_KEY + ":default:" + DISTANCE_MAX1_VALUE + ":距离的最大值";
                break;
            case DR_FACE_ENABLE_KEY:
                val = DR_FACE_ENABLE_KEY + ":default:" + DR_FACE_ENABLE_VALUE + ":是否开启 双录-人脸";
                break;
            case DR_FACE_PADDING_KEY:
                // This case has the only description that spells out a number, and that number
                // must match DR_FACE_PADDING_VALUE.
                val = DR_FACE_PADDING_KEY + ":default:" + DR_FACE_PADDING_VALUE + ":识别人脸前，四周padding 36个像素";
                break;
            case DR_CAPTION_ENABLE_KEY:
                val = DR_CAPTION_ENABLE_KEY + ":default:" + DR_CAPTION_ENABLE_VALUE + ":是否开启 双录-标题";
                break;
            case DR_IDCARD_ENABLE_KEY:
                val = DR_IDCARD_ENABLE_KEY + ":default:" + DR_IDCARD_ENABLE_VALUE + ":是否开启 双录-身份证";
                break;
            case LANDMARK_ENABLE_KEY:
                val = LANDMARK_ENABLE_KEY + ":default:" + LANDMARK_ENABLE_VALUE + ":是否开启人脸特征点检测";
                break;
            case LANDMARK_METHOD_KEY:
                val = LANDMARK_METHOD_KEY + ":default:" + LANDMARK_METHOD_VALUE + ":人脸特征点检测的方法";
                break;
            case OPENCV_HAAR_ENABLE_KEY:
                val = OPENCV_HAAR_ENABLE_KEY + ":default:" + OPENCV_HAAR_ENABLE_VALUE + ":是否开启人脸检测:2-opencv haar";
                break;
            case OPENCV_HAAR_SCALE_FACTOR_KEY:
                // The printed default is the raw 110, not 1.10. Any reader of this line has to
                // apply the divide-by-100 described in the text.
                val = OPENCV_HAAR_SCALE_FACTOR_KEY + ":default:" + OPENCV_HAAR_SCALE_FACTOR_VALUE + ":缩放尺度(/100)";
                break;
            case OPENCV_HAAR_MIN_NEIGHBORS_KEY:
                val = OPENCV_HAAR_MIN_NEIGHBORS_KEY + ":default:" + OPENCV_HAAR_MIN_NEIGHBORS_VALUE + ":minNeighbors";
                break;
            case OPENCV_HAAR_MIN_SIZE_KEY:
                val = OPENCV_HAAR_MIN_SIZE_KEY + ":default:" + OPENCV_HAAR_MIN_SIZE_VALUE + ":最小尺寸";
                break;
            case GENUINE_ENABLE_KEY:
                val = GENUINE_ENABLE_KEY + ":default:" + GENUINE_ENABLE_VALUE + ":是否开启活体检测";
                break;
            case GENUINE_RED_ENABLE_KEY:
                val = GENUINE_RED_ENABLE_KEY + ":default:" + GENUINE_RED_ENABLE_VALUE + ":是否开启 活体检测red";
                break;
            case BLUR_ENABLE_KEY:
                val = BLUR_ENABLE_KEY + ":default:" + BLUR_ENABLE_VALUE + ":是否开启清晰度";
                break;
            case BLUR_ENABLE_BLUR_KEY:
                val = BLUR_ENABLE_BLUR_KEY + ":default:" + BLUR_ENABLE_BLUR_VALUE + ":是否开启";
                break;
            case BLUR_ENABLE_LIGHT_KEY:
                val = BLUR_ENABLE_LIGHT_KEY + ":default:" + BLUR_ENABLE_LIGHT_VALUE + ":是否开启";
                break;
            case BLUR_ENABLE_DARK_KEY:
                val = BLUR_ENABLE_DARK_KEY + ":default:" + BLUR_ENABLE_DARK_VALUE + ":是否开启";
                break;
            case BLUR_MASK_BLUR_KEY:
                val = BLUR_MASK_BLUR_KEY + ":default:" + BLUR_MASK_BLUR_VALUE + ":抖动";
                break;
            case BLUR_MASK_LIGHT_KEY:
                val = BLUR_MASK_LIGHT_KEY + ":default:" + BLUR_MASK_LIGHT_VALUE + ":太亮";
                break;
            case BLUR_MASK_DARK_KEY:
                val = BLUR_MASK_DARK_KEY + ":default:" + BLUR_MASK_DARK_VALUE + ":太暗";
                break;
            case QUALITY_ENABLE_KEY:
                val = QUALITY_ENABLE_KEY + ":default:" + QUALITY_ENABLE_VALUE + ":是否开启质量控制";
                break;
            case QUALITY_CLEAR_MAX_KEY:
                val = QUALITY_CLEAR_MAX_KEY + ":default:" + QUALITY_CLEAR_MAX_VALUE + ":清晰度阈值:最大";
                break;
            case QUALITY_CLEAR_MIN_KEY:
                val = QUALITY_CLEAR_MIN_KEY + ":default:" + QUALITY_CLEAR_MIN_VALUE + ":清晰度阈值:最小";
                break;
            case QUALITY_HALO_MAX_KEY:
                val = QUALITY_HALO_MAX_KEY + ":default:" + QUALITY_HALO_MAX_VALUE + ":过曝阈值(K)";
                break;
            case QUALITY_LIGHT_MAX_KEY:
                val = QUALITY_LIGHT_MAX_KEY + ":default:" + QUALITY_LIGHT_MAX_VALUE + ":亮度阈值(K)";
                break;
            case QUALITY_SIMILARITY_MIN_KEY:
                val = QUALITY_SIMILARITY_MIN_KEY + ":default:" + QUALITY_SIMILARITY_MIN_VALUE + ":相似度阈值";
                break;
            case TOTAL_VERSION_MAIN_KEY:
                val = TOTAL_VERSION_MAIN_KEY + ":default:" + TOTAL_VERSION_MAIN_VALUE + ":主版本号";
                break;
            case TOTAL_VERSION_MINOR_KEY:
                val = TOTAL_VERSION_MINOR_KEY + ":default:" + TOTAL_VERSION_MINOR_VALUE + ":次版本号";
                break;
            case TOTAL_VERSION_BUILD_KEY:
                val = TOTAL_VERSION_BUILD_KEY + ":default:" + TOTAL_VERSION_BUILD_VALUE + ":编译号";
                break;
            case TVM_ENABLE_KEY:
                val = TVM_ENABLE_KEY + ":default:" + TVM_ENABLE_VALUE + ":是否开启tvm";
                break;
            case TVM_TEMP_DIR_KEY:
                val = TVM_TEMP_DIR_KEY + ":default:" + TVM_TEMP_DIR_VALUE + ":temp folder";
                break;
            case TVM_CPU_KEY:
                val = TVM_CPU_KEY + ":default:" + TVM_CPU_VALUE + ":tvm cpu : 0 - cpu, 1 - gpu";
                break;
            case TVM_MODEL_ID_KEY:
                // This description holds the same model list as the trailing comment on
                // TVM_MODEL_ID_VALUE. If the IDs change, update both.
                val = TVM_MODEL_ID_KEY + ":default:" + TVM_MODEL_ID_VALUE + ":tvm模型ID:1 - live, 2 - MobileFaceNet, 3 - atten57";
                break;
            case TVM_RUN_SUCCESS_KEY:
                val = TVM_RUN_SUCCESS_KEY + ":default:" + TVM_RUN_SUCCESS_VALUE + ":run success";
                break;

            // Unknown keys take this branch and leave val equal to the input. As a result, the
            // empty string also comes back as the empty string.
            default:
                break;
        }
        // Exactly one assignment at most runs before this return, because every case ends in
        // break. Without the breaks, control would fall through, and a later case would overwrite
        // the result with another key's line.
        return val;
    }
}
