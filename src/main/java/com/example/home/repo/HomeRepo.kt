package com.example.home.repo

import androidx.paging.ExperimentalPagingApi
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import com.example.common.base.BaseRepository
import com.example.common.network.net.StateLiveData
import com.example.home.api.HomeService
import com.example.home.bean.Repo
import com.example.home.repo.data.RepoPagingSource
import com.example.home.resp.UpdateResp
import okhttp3.RequestBody

/**
 * Callers must opt in to ExperimentalPagingApi to use this repository.
 */
@ExperimentalPagingApi
class HomeRepo constructor(private val service: HomeService) : BaseRepository() {

    /**
     * Repositories exposed as a stream of [PagingData] that emits new instances
     * whenever the [RepoPagingSource] is invalidated.
     */
    @ExperimentalPagingApi
    fun getPagingData() = Pager(
        config = config,
        pagingSourceFactory = { RepoPagingSource(service) }
    ).flow

    /**
     * Returns nothing; the success or failure of the request is posted to stateLiveData.
     */
    suspend fun recordByQrCode(
        agentCom: String,
        idType: String,
        stateLiveData: StateLiveData<String>
    ) {
        executeReqWithFlow({ service.recordByQrCode(agentCom, idType) }, stateLiveData)
    }

    /**
     * The parsed UpdateResp, or the failure, reaches the caller through stateLiveData.
     */
    suspend fun update(body: RequestBody, stateLiveData: StateLiveData<UpdateResp>) {
        executeReqWithFlow({ service.update(body) }, stateLiveData)
    }

    companion object {
        /**
         * Integer division makes prefetchDistance 50 / 10 = 5 items; a PAGE_SIZE below 10 gives 0,
         * which Paging rejects while placeholders are disabled.
         */
        private const val PAGE_SIZE = 50

        /**
         * Shared by every Pager built here. Paging rejects a maxSize below pageSize plus twice
         * prefetchDistance: here 150 >= 50 + 2 * 5.
         */
        val config = PagingConfig(
            // This parameter defines the chunking behavior of the Pager. It controls how the PagingData presents
            // asynchronously loaded data to your app as it becomes available.
            // pageSize 每页拉取数据的大小
            pageSize = PAGE_SIZE,

            // This next parameter adjusts the number of items loaded below where the user is currently scrolled.
            // Increasing this number improves the user experience by making it less likely that users will see
            // loading indicators while scrolling. However, this does increase the strain on your backend &
            // cost of your user's bandwidth.
            // prefetchDistance 距离 -> 触发下一次
            prefetchDistance = PAGE_SIZE / 10 * 1,

            // The initialLoadSize parameter is an integer that indicates how many items to fetch from your
            // DataSource when the Pager is initialized.
            initialLoadSize = PAGE_SIZE,

            // The last parameter of the PagingConfig constructor that we will discuss is the maxSize setting.
            // This sets an upper bound on how many items the PagingData stream will hold in memory at a time.
            // When data is dropped from an active generation of data, the Pager inserts a placeholder at the
            // location of the dropped items. If the user scrolls into that placeholder, Paging automatically
            // loads those items in the Pager and inserts it into the active generation. This works until
            // enough items are dropped to reach your maxSize value, at which point, Paging dynamically
            // stops loading them
            maxSize = PAGE_SIZE * 3,

            // 是否使用null作为未加载项的占位
            enablePlaceholders = false
        )
    }
}
