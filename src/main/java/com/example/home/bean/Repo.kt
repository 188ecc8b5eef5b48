/*
 * Gson fills Repo from each search result, taking stars from stargazers_count, and description may
 * be null.
 */
package com.example.home.bean

import com.google.gson.annotations.SerializedName

data class Repo(
    val id: Long,
    val name: String,
    val description: String?,
    @SerializedName("stargazers_count") val stars: Int
)

data class RepoSearchResponse(val items: List<Repo> = emptyList())
