package com.brinoto.app.data.valhalla

import com.brinoto.app.BuildConfig
import kotlinx.serialization.json.Json
import okhttp3.MediaType.Companion.toMediaType
import retrofit2.Retrofit
import retrofit2.converter.kotlinx.serialization.asConverterFactory
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * Retrofit client for the Valhalla server. A non-2xx answer throws retrofit2.HttpException.
 */
object ValhallaClient {
    interface Api {
        @POST("route")
        suspend fun route(@Body req: ValhallaRouteRequest): ValhallaRouteResponse
    }

    // Defaults such as costing = "truck" are sent; null fields are left out; the many response
    // keys the model does not name are skipped.
    private val json = Json { ignoreUnknownKeys = true; encodeDefaults = true; explicitNulls = false }

    val api: Api by lazy {
        Retrofit.Builder()
            .baseUrl(BuildConfig.VALHALLA_BASE_URL)
            .addConverterFactory(json.asConverterFactory("application/json".toMediaType()))
            .build()
            .create(Api::class.java)
    }
}
