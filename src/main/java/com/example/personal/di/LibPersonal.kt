/*
 * Wires the personal feature into Koin: one shared Retrofit-built PersonalApi feeds one
 * PersonalRepo, and each PersonalViewModel is given that repository.
 */
package com.example.personal.di

import com.example.common.network.RetrofitManager
import com.example.personal.repo.PersonalApi
import com.example.personal.repo.PersonalRepo
import com.example.personal.viewmodel.PersonalViewModel
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

val modulePersonal = module {
    single<PersonalApi> {
        RetrofitManager.initRetrofit().getService(PersonalApi::class.java)
    }
    single {
        PersonalRepo(get())
    }
    // get() here resolves to the single PersonalRepo declared above.
    viewModel {
        PersonalViewModel(get())
    }
}
