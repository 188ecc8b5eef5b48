package com.welremex.shdr_sdk.record.contract

import com.welremex.shdr_sdk.service.model.GeoInfoResponse
import com.welremex.shdr_sdk.service.response.Response

/**
 * Longitude is passed before latitude; the first response is returned.
 */
private suspend fun RecordPresenter.recordPresenterInit2GeoInfoDeferred(longitude: String, latitude: String): Response<GeoInfoResponse> =
        service.getGeoInfo(longitude, latitude).blockingFirst()
