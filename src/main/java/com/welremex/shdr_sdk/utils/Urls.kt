/*
 * Holds the request paths of the server endpoints as compile-time string constants, each described
 * by its doc comment. Some paths begin with a slash and some do not; no base address is joined
 * here, so keep each path's form when editing. Two pairs share one path: UPDATE_AGENT_CERTI with
 * GET_AGENT_CERTIINFO_FROM_TPSL, and GET_GEO_LOCAL with GET_GEO_SPEC_USER. They remain separate
 * constants, so editing one leaves its partner unchanged. GET_CONFIG_BY_POLICY and
 * GET_CONFIG_BY_POLICY_NEW carry the same description but point to different paths.
 */
package com.welremex.shdr_sdk.utils

/**
 * Being const val, each entry is inlined at compile time into the code that reads it, so a changed
 * value reaches other modules only when they are rebuilt. These constants can also serve as
 * annotation arguments.
 */
object Urls {

    /**
     * 登录
     */
    const val LOGIN = "sys/interface/BbLoginController/login"

    /**
     * 银行列表
     */
    const val GET_BANK_LIST = "/shdr/api/v1/bankrecord/app/banks/all"

    /**
     * 生成临时保单
     */
    const val CREATE_TEMP_POLICY = "/shdr/api/v1/bankrecord/app/policy/temppolicy"

    /**
     * 查询保单
     */
    const val QUERY_POLICY = "/shdr/api/v1/bankrecord/app/policy/bankpolicy"

    /**
     * Has no doc comment. It sits under the api/interface/bankrec prefix shared with
     * BANK_RECORD_FINISH_NOTIFY, not under the /shdr/api/v1/bankrecord paths used by the other
     * policy queries above.
     */
    const val QUERY_POLICY_INSPECT_RESULT = "api/interface/bankrec/policy/qcresult"

    /**
     * 保单摘要
     */
    const val OBTAIN_DOCUMENT = "/shdr/api/v1/docsign/doc"

    /**
     * 获取用户签字二维码
     */
    const val OBTAIN_QRCODE = "/shdr/api/v1/docsign/doc/sign"

    /**
     * 查询用户签字状态
     */
    const val CHECK_QRCODE_STATUS = "/shdr/api/v1/qrcode/state"

    /**
     * 获取用户签字结果
     */
    const val OBTAIN_SIGN_RESULT = "/shdr/api/v1/docsign/doc/signresult"

    /**
     * 人脸识别
     */
    const val VERIFY_FACE = "/shdr/api/v2/identityCheck/face/verify"

    /**
     * 上报通知，录音状态改为上传中
     */
    const val UPLOAD_NOTIFY = "api/interface/AppRecordController/setRecordStatusUploading"

    /**
     * 录音完成提交
     */
    const val UPLOAD_FINISH = "api/interface/AppRecordController/recordCommitment"

    /**
     * 身份证识别
     */
    const val ID_RECOG = "shdr/api/v1/aicheck/idcard"

    /**
     * 人脸识别
     */
    const val FACE_RECOG = "shdr/api/v1/aicheck/face"

    /**
     * 查询验证结果
     */
    const val CHECK_RESULT = "api/interface/AppRecordController/getCheckResult"

    /**
     * 经纪人登录
     */
    const val PRI_LOGIN = "shdr/api/v1/agent/login"

    /**
     * 发送信息
     */
    const val SEND_MESSAGE = "/shdr/api/v1/rtc/app/message"

    /**
     * 保单标题识别
     */
    const val TITLE_RECOG = "shdr/api/v1/aicheck/policytitle"

    /**
     * 查询验证的session
     */
    const val GET_VERIFY_SESSION = "api/interface/identitycheck/session"

    /**
     * 查询验证结果
     */
    const val VERIFY_CHECK = "api/interface/identitycheck/session/status"

    /**
     * 获取服务器时间
     */
    const val SERVER_TIME = "api/interface/BbTimeController/time"

    /**
     * 获取录音配置
     */
    const val CONFIG = "api/interface/AppConfigurationController/getAppConfiguration"

    /**
     * 查询录音步骤
     */
    const val RECORD_STEPS = "api/interface/AppTalkController/showTalkContent"

    /**
     * 查询是否可以开始录音
     */
    const val VERIFY_RECORD_START = "api/interface/AppRecordController/canrecord"

    /**
     * 获取上传凭证
     */
    const val UPLOAD_INFO_NEW = "api/interface/QcloudController/newSignToCos"
    /**
     * Has no doc comment of its own. It is a separate path from UPLOAD_INFO_NEW, which carries the
     * upload-credential description above, and changing one does not affect the other.
     */
    const val UPLOAD_INFO_NEW_OSS = "api/interface/AliyunController/credentialToOss"

    /**
     * 上报日志文件
     */
    const val UPLOAD_LOG_FILE = "api/interface/ApplogController/applogs"

    /**
     * 保单试算结果
     */
    const val POLICY_LIST_TRIAL = "api/interface/AppRecordController/getExercizeInsureList"

    /**
     * 保单列表
     */
    const val POLICY_LIST = "api/interface/QueryProcessController/getProcessList"

    /**
     * 保单详情
     */
    const val POLICY_DETAIL = "api/interface/AccessDetailsController/returnMessage"

    /**
     * 重新录音通知
     */
    const val RE_RECORD_NOTIFY = "api/interface/AppRecordController/rerecord"

    /**
     * 银保录音完成通知
     */
    const val BANK_RECORD_FINISH_NOTIFY = "api/interface/bankrec/record/completion"

    /**
     * 试算完成通知
     */
    const val TRIAL_NOTIFY = "api/interface/AppRecordController/trialRunInfo"

    /**
     * 录音完成通知
     */
    const val RECORD_FINISH_NOTIFY = "api/interface/AppRecordController/recordCompletion"

    /**
     * 发送短信验证码
     */
    const val SEND_SMS = "/shdr/api/v2/identityCheck/sms/send"

    /**
     * 验证短信验证码
     */
    const val VERIFY_SMS = "/shdr/api/v2/identityCheck/sms/verify"

    /**
     * 根据orgcode 获取 配置
     */
    const val GET_CONFIG_BY_ORG = "/shdr/api/v1/configs/byorgcode"

    /**
     * 根据保单号 获取 配置
     */
    const val GET_CONFIG_BY_POLICY = "/shdr/api/v1/configs/bybusinum"

    /**
     * 根据保单号 获取 配置
     */
    const val GET_CONFIG_BY_POLICY_NEW = "/shdr/api/v1/configs/getConfig"

    /**
     * 更新经纪人证件信息
     */
    const val UPDATE_AGENT_CERTI = "/shdr/api/usercenter/v1/certi"

    /**
     * 查询经纪人证件信息状态
     */
    const val CHECK_AGENT_CERTIINFO_STATE = "/shdr/api/usercenter/v1/certi/status"

    /**
     * 查询是否可以进入录音
     */
    const val VERIFY_IDENTITY_CHECK = "/shdr/api/v1/rtc/app/ready"


    /**
     * 经纪人证件信息创建
     */
    const val GET_AGENT_CERTIINFO_FROM_TPSL = "/shdr/api/usercenter/v1/certi"

    /**
     * 从HM拉取经纪人证件信息
     */
    const val GET_AGENT_CERTIINFO_FROM_HM = "/shdr/api/usercenter/v1/certi/hm"

    /**
     * 分享房间给另一名用户
     */
    const val SHARE_ROOM = "/shdr/api/v1/rtc/app/share"

    /**
     * 申请成为录音经纪人
     */
    const val SAVE_PRE_CHECK = "/shdr/api/usercenter/v1/policy/savePreCheck"

    /**
     * 获取城市信息
     */
    const val GET_GEO_INFO = "/shdr/api/v1/geolocation/cityinfo"

    /**
     * 验证用户录音地点是否ok
     */
    const val GET_GEO_LOCAL = "/shdr/api/v1/rtc/app/geo"

    /**
     * 验证指定用户录音地点
     */
    const val GET_GEO_SPEC_USER = "/shdr/api/v1/rtc/app/geo"

    /**
     * 查询留言完成状态
     */
    const val QUERY_DOC_PROGRESS = "/shdr/api/v1/rtc/app/msg"

    /**
     * 记录录音备注
     */
    const val SUBMIT_SPEECH_CONTENT = "/shdr/api/v1/rtc/app/talk"

    /**
     * 创建房间
     */
    const val CREATE_ROOM = "/shdr/api/v1/rtc/app/room"
    /**
     * Undocumented, like POLICY_SIGN below. Its path shares the /shdr/api/v1/rtc/app prefix with
     * CREATE_ROOM, SHARE_ROOM and the other room endpoints.
     */
    const val VERIFY_REMOTE_RECORD_START = "/shdr/api/v1/rtc/app/recordable"
    /**
     * Shares the /shdr/api/usercenter/v1/policy prefix with SAVE_PRE_CHECK.
     */
    const val POLICY_SIGN = "/shdr/api/usercenter/v1/policy/sign"
}
