/*
 * Collects string keys as const val, so each value is inlined wherever it is used, and only the
 * string itself, not the constant's name, identifies an entry. Most values are the lowercase form
 * of the name with KEY_ removed; for example, KEY_BANK_CODE is "bank_code". The comments below
 * mark values that differ from that pattern, so a maintainer does not rebuild one from its name.
 */
package com.welremex.shdr_sdk.utils

object INTENT {

    const val KEY_FROM = "from"
    const val KEY_APP_ROLES_LIST = "app_roles_list"
    const val KEY_APPLICANT = "applicant"
    const val KEY_TYPE = "type"
    const val KEY_PAGE_FROM = "page_from"
    const val KEY_PRODUCT_NAME = "product_name"
    const val KEY_FILE_PATH = "file_path"
    const val KEY_FILE_NAME = "file_name"
    const val KEY_WEB_URL = "web_url"
    const val KEY_SIGN_URL = "sign_url"
    const val KEY_APPNT_INSURED_VERIFY = "appnt_insured_verify"
    const val KEY_NOTIFY = "notify"
    const val KEY_APPLICANT_LIST = "applicant_list"
    /**
     * The value is camelCase "contNo", not snake_case; KEY_ROOM_ID ("roomId") and KEY_USER_ID
     * ("userId") follow the same style.
     */
    const val KEY_CONT_NO = "contNo"
    const val KEY_SCAN_DATE_TIME = "scan_date_time"
    const val KEY_ROOM_ID = "roomId"
    const val KEY_STATUS = "status"
    const val KEY_CERTI_FILE_INFO = "certi_file_info"
    const val KEY_BANK_CODE = "bank_code"
    const val KEY_BANK_NAME = "bank_name"
    const val KEY_AGENT_CODE = "agent_code"
    const val KEY_AGENT_PHONE = "agent_phone"
    const val KEY_APPLICANT_NAME = "applicant_name"
    const val KEY_BUCKET = "bucket"
    const val KEY_REGION = "region"
    const val KEY_COS_PATH = "cos_path"
    const val KEY_PREVIEW_PICS = "preview_pics"
    const val KEY_CHECK_VIDEO_FACE_NUM = "check_video_face_num"
    const val KEY_CUSTOMER_SLIDE = "customer_slide"
    const val KEY_CHECK_VIDEO = "check_video"
    const val KEY_RTC_CONFIG = "rtc_config"
    const val KEY_BANK_POLICY_DETIAL = "bank_policy_detial"
    const val KEY_RECORD_TYPE = "record_type"
    const val KEY_RECORD_TIME = "record_time"
    const val KEY_BUSINUMS = "businums"
    const val KEY_USER_ID = "userId"
    const val KEY_VERIFY_AGENT = "verify_agent"
    const val KEY_BANK_RECORD = "bank_record"
    const val KEY_LOCAL_RECORD = "local_record"
    const val KEY_RECORD_FILE_PATH = "record_file_path"
    const val KEY_LOCAL_PATH = "local_path"
    const val KEY_APPLY_OR_POLICY_CODE = "apply_or_policy_code"
    const val KEY_FACE_FROM = "face_from"
    const val KEY_BANK_JSON = "bank_json"
    const val KEY_POSITION = "position"
    const val KEY_RECORD_LOCAL_CONFIG = "record_local_config"
    const val KEY_SELF_SPEECH = "self_speech"
    const val KEY_POLICY_NUM_LIST = "policy_num_list"
    const val KEY_APPLY_CODE = "apply_code"
    const val KEY_POLICY_CODE = "policy_code"
    const val KEY_APPLICANT_GENDER = "applicant_gender"
    const val KEY_APPLICANT_BIRTHDAY = "applicant_birthday"
    const val KEY_IN_CAMERA = "in_camera"
    const val KEY_IS_ID_CARD = "is_id_card"
    const val KEY_IS_APPLICANT = "is_applicant"
    const val KEY_IS_AGENT = "is_agent"
    const val KEY_ID_PICTURE_PATH = "id_picture_path"
    const val KEY_TAKE_PICTURE_PAYLOAD = "applicant_name"
    const val KEY_WEB_TITLE = "web_title"
    const val KEY_SELECTED_SCENE = "selected_scene"
    const val KEY_PARTICIPANT_LIST = "participant_list"
    const val KEY_IS_INSURED_ADD = "is_insured_add"
    const val KEY_SDK_APPID = "sdk_appid"
    const val KEY_SESSION_ID = "session_id"
    const val KEY_USER_SIGN = "user_sign"
    const val KEY_ID_NUM = "id_num"
    /**
     * Same string as KEY.DEVICE_ID, the preferences key DeviceUtils uses, so both constants name
     * "device_id".
     */
    const val KEY_DEVICE_ID = "device_id"
    const val KEY_AGENT_PLACE_WATERMARK_CONFIG = "agent_place_watermark_config"
    const val KEY_HOLDER_PLACE_WATERMARK_CONFIG = "holder_place_watermark_config"
    const val KEY_INSURED_PLACE_WATERMARK_CONFIG = "insured_place_watermark_config"
    const val KEY_WATERMARK_CONFIG = "watermark_config"
    const val KEY_AGENT_VIDEO_CONFIG = "agent_viedo_config"
    const val KEY_FORCE_CHECK_FACE_CONFIG = "force_check_face_config"
    const val KEY_FORCE_READ_CONFIG = "force_read_config"
    /**
     * The value mixes case: "docShow_config".
     */
    const val KEY_DOCSHOW_CONFIG = "docShow_config"
    const val KEY_DIR_PATH = "dir_path"
    /**
     * The value drops the NEED part of the name and is just "identity_verification".
     */
    const val KEY_NEED_IDENTITY_VERIFICATION = "identity_verification"
    const val KEY_SMS_AVAILABLE ="sms_available"
    const val KEY_FROM_INSPECT = "from_inspect"
    const val KEY_AGENT_NAME = "agent_name"
}
