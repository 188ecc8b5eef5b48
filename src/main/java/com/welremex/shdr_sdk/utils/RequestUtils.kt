/*
 * Builds OkHttp request bodies in three ways: JSON from a few named fields through Gson's
 * JsonObject, JSON from any object through Gson serialization, and multipart forms that mix text
 * fields with files read from paths. Each JSON builder labels its body application/json with
 * UTF-8. Each call builds a new body, so nothing is kept between calls. File parts read their file
 * when the body is written, not when it is built.
 */
package com.welremex.shdr_sdk.utils

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import java.io.File
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody

object RequestUtils {


    fun createQueryPolicyInspectResultRequest(busiNum: String): RequestBody {
        // This literal is a valid media type, so toMediaTypeOrNull returns a real value here
        // rather than null.
        val MEDIA_TYPE = "application/json; charset=utf-8".toMediaTypeOrNull()
        val json = JsonObject().apply {
            addProperty("busiNum", busiNum)
        }
        // JsonObject.toString gives compact JSON, e.g. {"busiNum":"A1"} for busiNum A1.
        val jsonString = json.toString()
        return RequestBody.create(MEDIA_TYPE, jsonString)
    }

    fun createLoginRequest(authCode: String, source: String): RequestBody {
        val MEDIA_TYPE = "application/json; charset=utf-8".toMediaTypeOrNull()
        val json = JsonObject().apply {
            addProperty("authCode", authCode)
            addProperty("source", source)
        }
        val jsonString = json.toString()
        return RequestBody.create(MEDIA_TYPE, jsonString)
    }

    /**
     * Same shape as createLoginRequest but with agentCode in place of authCode, e.g.
     * {"agentCode":"X","source":"app"}.
     */
    fun createPriLoginRequest(agentCode: String, source: String): RequestBody {
        val MEDIA_TYPE = "application/json; charset=utf-8".toMediaTypeOrNull()
        val json = JsonObject().apply {
            addProperty("agentCode", agentCode)
            addProperty("source", source)
        }
        val jsonString = json.toString()
        return RequestBody.create(MEDIA_TYPE, jsonString)
    }

    fun createCheckResultRequest(contNo: String): RequestBody {
        val MEDIA_TYPE = "application/json; charset=utf-8".toMediaTypeOrNull()
        val json = JsonObject().apply {
            addProperty("contNo", contNo)
        }
        val jsonString = json.toString()
        return RequestBody.create(MEDIA_TYPE, jsonString)
    }

    /**
     * The type parameter is sent under the key listType. posFlag is always sent.
     * includingLocalFinished is added only when it is non-null, so null drops the field instead of
     * sending JSON null. For example, "A" with defaults gives {"listType":"A","posFlag":true}.
     */
    fun createPolicyListRequest(
        type: String,
        posFlag: Boolean = true,
        includingLocalFinished: Boolean? = null
    ): RequestBody {
        val MEDIA_TYPE = "application/json; charset=utf-8".toMediaTypeOrNull()
        val json = JsonObject().apply {
            addProperty("listType", type)
            addProperty("posFlag", posFlag)
            if (includingLocalFinished != null) {
                addProperty("includingLocalFinished", includingLocalFinished)
            }
        }
        val jsonString = json.toString()
        return RequestBody.create(MEDIA_TYPE, jsonString)
    }

    fun createTrialListRequest(posFlag: Boolean = true): RequestBody {
        val MEDIA_TYPE = "application/json; charset=utf-8".toMediaTypeOrNull()
        val json = JsonObject().apply {
            addProperty("posFlag", posFlag)
        }
        val jsonString = json.toString()
        return RequestBody.create(MEDIA_TYPE, jsonString)
    }

    // 查询录音步骤请求
    fun createRecordStepsRequest(nums: ArrayList<String>): RequestBody {
        val MEDIA_TYPE = "application/json; charset=utf-8".toMediaTypeOrNull()
        // addProperty always stores a single primitive, so busiNums is never a JSON array here.
        val policyNums = StringUtils.policyNum2Str(nums)
        val json = JsonObject().apply {
            addProperty("busiNums", policyNums)
        }
        val jsonString = json.toString()
        return RequestBody.create(MEDIA_TYPE, jsonString)
    }

    // 商业保单详情请求
    fun createPolicyDetailRequest(nums: String): RequestBody {
        val MEDIA_TYPE = "application/json; charset=utf-8".toMediaTypeOrNull()
        val json = JsonObject().apply {
            addProperty("busiNums", nums)
        }
        val jsonString = json.toString()
        return RequestBody.create(MEDIA_TYPE, jsonString)
    }

    // 满期保单-商业保单详情请求
    fun createPolicyDetailRequest(nums: ArrayList<String>, trial: Boolean): RequestBody {
        val MEDIA_TYPE = "application/json; charset=utf-8".toMediaTypeOrNull()
        val policyNums = StringUtils.policyNum2Str(nums)
        val json = JsonObject().apply {
            addProperty("busiNums", policyNums)
            addProperty("trial", trial)
        }
        val jsonString = json.toString()
        return RequestBody.create(MEDIA_TYPE, jsonString)
    }

    /**
     * Default Gson HTML-escapes characters such as < and = and leaves out null fields, and a null
     * request becomes the text null.
     */
    fun <T> createRequest(request: T): RequestBody {
        val MEDIA_TYPE = "application/json; charset=utf-8".toMediaTypeOrNull()
        val jsonString = Gson().toJson(request)
        return RequestBody.create(MEDIA_TYPE, jsonString)
    }


    fun <T> createRequestGsonNotrans(request: T): RequestBody {
        val MEDIA_TYPE = "application/json; charset=utf-8".toMediaTypeOrNull()
        val jsonString = GsonBuilder().disableHtmlEscaping().create().toJson(request)
        return RequestBody.create(MEDIA_TYPE, jsonString)
    }

    fun createEmptyRequest(): RequestBody {
        val MEDIA_TYPE = "application/json; charset=utf-8".toMediaTypeOrNull()
        // Sends a zero-length body under the JSON content type.
        val jsonString = ""
        return RequestBody.create(MEDIA_TYPE, jsonString)
    }

    /**
     * 创建一个含有文件和文本参数的Multipart请求
     * @param map 文本参数
     * @param files 文件参数
     * @return RequestBody multipart请求
     */
    fun createMultipartRequest(
        map: Map<String, String>,
        files: Map<String, String>
    ): RequestBody {
        // Parts keep the order they are added in, so text fields come before files in the body.
        val builder = MultipartBody.Builder()
        //添加普通参数
        for ((key, value) in map) {
            builder.addFormDataPart(key, value)
        }
        //添加文件参数
        for ((key, value) in files) {
            // Each value is a file path and the key is the form field name. The part's filename is
            // the path's last segment, e.g. /sdcard/a/face.jpg gives face.jpg.
            val file = File(value)
            // Every file is labeled image/jpeg whatever its actual format.
            val MEDIA_TYPE = "image/jpeg".toMediaTypeOrNull()
            builder.addFormDataPart(key, file.name, RequestBody.create(MEDIA_TYPE, file))
        }
        // FORM gives multipart/form-data; without it the builder uses multipart/mixed.
        builder.setType(MultipartBody.FORM)
        // build throws if both maps are empty, because a multipart body needs at least one part.
        return builder.build()
    }

    /**
     * 创建一个含有文件和文本参数的Multipart请求
     * @param map 文本参数
     * @param files 文件参数
     * @return RequestBody multipart请求
     */
    fun createFileMultipartRequest(
        map: Map<String, String>?,
        files: Map<String, String>
    ): RequestBody {
        val builder = MultipartBody.Builder()
        //添加普通参数
        map?.map {
            builder.addFormDataPart(it.key, it.value)
        }
        //添加文件参数
        for ((key, value) in files) {
            val file = File(value)
            // Files go out as generic binary here, not image/jpeg.
            val MEDIA_TYPE = "application/octet-stream".toMediaTypeOrNull()
            builder.addFormDataPart(key, file.name, RequestBody.create(MEDIA_TYPE, file))
        }
        builder.setType(MultipartBody.FORM)
        return builder.build()
    }

    /**
     * @Description: multipart上传文件
     * @param parameterMap 参数Map
     * @param filePaths 文件列表
     * @param fileParamterName 文件列表字段名
     * @param types 文件类型
     */
    fun createFileMultipartRequest(
        parameterMap: Map<String, String>?,
        filePaths: ArrayList<String>,
        fileParamterName: String,
        types: ArrayList<MediaType>
    ): RequestBody {
        val builder = MultipartBody.Builder()
        //添加普通参数
        parameterMap?.map {
            builder.addFormDataPart(it.key, it.value)
        }
        //添加文件参数
        for (index in filePaths.indices) {
            val file = File(filePaths[index])
            val type = types[index]
            builder.addFormDataPart(fileParamterName, file.name, RequestBody.create(type, file))
        }
        builder.setType(MultipartBody.FORM)
        return builder.build()
    }
}
