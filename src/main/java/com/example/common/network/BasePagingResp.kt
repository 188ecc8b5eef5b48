package com.example.common.network

/**
 * datas is generic so each endpoint picks its own page payload type.
 */
data class BasePagingResp<T>(
    var curPage:   Int,  //当前页码
    var offset: Int,
    var over: Boolean,  //是否加载完成
    var pageCount: Int,    //总页码数
    var size:   Int,    //页大小
    var total: Int,    //总记录数
    var datas:   T,  //当前页数据
)
