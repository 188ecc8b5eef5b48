/*
 * Presenter contract for an ID-photo update screen: fetch existing certificate info from HM, then
 * submit new photos with validity data.
 */
package com.welremex.shdr_sdk.personalcenter.contract

import com.welremex.shdr_sdk.base.BasePresenter

import java.util.ArrayList

import okhttp3.MediaType

interface IUpdateIDPhotoPresenter : BasePresenter<IUpdateIDPhotoView> {

    /**
     * certiTypes may be null.
     */
    fun getAgentCertiInfoFromHM(agentCode: String, certiTypes: String?)

    /**
     * 提交证件信息
     */
    fun submit(agentCode: String,certiType:Int,effectiveEndDate:String,longEffective:Boolean,filePaths:ArrayList<String>,types:ArrayList<MediaType>)

}
