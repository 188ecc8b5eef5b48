package com.example.home.repo.data

import androidx.paging.PagingSource
import androidx.paging.PagingState
import com.example.home.api.HomeService
import com.example.home.bean.Repo

class RepoPagingSource constructor(private val homeService: HomeService) :
    PagingSource<Int, Repo>() {

    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, Repo> {
        return try {
            // Start refresh at page 1 if undefined.
            val nextPageNumber = params.key ?: 1
            // loadSize is initialLoadSize on refresh and pageSize afterwards; keys count pages, so
            // both must stay equal (50) for page numbers to line up.
            val response = homeService.searchRepos(nextPageNumber, params.loadSize)
            val items = response.items
            LoadResult.Page(
                data = items,
                prevKey = if (nextPageNumber > 1) nextPageNumber - 1 else null,
                // an empty page marks the end of the list
                nextKey = if (items.isNotEmpty()) nextPageNumber + 1 else null
            )
        } catch (e: Exception) {
            // Failures become an Error result, so the list shows an error state instead of
            // crashing.
            e.printStackTrace()
            LoadResult.Error(e)
        }
    }

    override fun getRefreshKey(state: PagingState<Int, Repo>): Int? {
        // No refresh key: a refresh starts again from the default page.
        return null
    }
}
