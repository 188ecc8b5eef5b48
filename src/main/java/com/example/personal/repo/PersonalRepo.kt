/*
 * Builds a repository on BaseRepository around the PersonalApi service that Koin supplies.
 */
package com.example.personal.repo

import com.example.common.base.BaseRepository

class PersonalRepo(private val service: PersonalApi) : BaseRepository() {
}
