/*
 * Captures the generic type Response<SpeechRecogResponse> so Gson can deserialize it despite type
 * erasure.
 */
package com.welremex.shdr_sdk.record

import com.google.gson.reflect.TypeToken
import com.welremex.shdr_sdk.service.model.SpeechRecogResponse
import com.welremex.shdr_sdk.service.response.Response

class SpeechRecogResponseType : TypeToken<Response<SpeechRecogResponse>>()
