/*
 * Declares the Retrofit service interface that modulePersonal builds for PersonalRepo.
 */
package com.example.personal.repo

interface PersonalApi{

}
