package com.welremex.shdr_sdk.service.model

/**
 * 录像结果数据模型
 *
 * 包含了业务元数据、关联的图片以及视频文件的引用信息。
 *
 * @property source 渠道代码
 * @property contNo 保单号
 * @property comCode 管理机构代码
 * @property riskTypes 险种
 * @property scanDateTime 影像扫描时间
 * @property video 视频文件上传信息
 * @property idPictures 身份证明图片列表
 * @property pictures 关联的图片列表
 * @property newPictures 分组图片列表
 * @property zipUrl 压缩包地址
 * @property versionNum 版本号
 * @property serialNum 序列号
 * @property eqInfor 设备信息
 * @property aiCheck AI识别结果
 * @property identityChecks 身份校验结果（若存在）
 * @property recordLocations 录制位置列表
 * @property docs 签署文件列表
 * @property isSelfRead 是否本人自读
 * @property isElectronicSign 是否电子签名
 */
data class RecordResult(

    val source: String,

    var contNo: String,
    val comCode: String,
    val riskTypes: String,
    // 影像扫描时间
    val scanDateTime: String?,
    val video: UploadVideo,
    val idPictures: ArrayList<UploadIDPicture>,
    val pictures: ArrayList<UploadPicture>?,
    val newPictures: ArrayList<ArrayList<UploadPicture>>, // 分组图片
    // 压缩包地址
    var zipUrl: String,
    val versionNum: String,
    // 序列号
    var serialNum: String,
    val eqInfor: String,
    val aiCheck: UploadAICheck?,
    val identityChecks: ArrayList<IdentityVerificationItem>?,
    val recordLocations: ArrayList<GeoLocation>?,
    val docs: ArrayList<SignedDocs>?,
    val isSelfRead: Boolean,
    val isElectronicSign: Boolean,
)
