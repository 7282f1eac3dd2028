package com.brinoto.app.data.geocoding

import com.brinoto.app.BuildConfig
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonPrimitive
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.IOException
import java.util.Locale
import java.util.concurrent.TimeUnit

/** Nominatim search item (jsonv2); lat and lon are strings there, numbers in some servers. */
@Serializable
private data class NominatimHit(
    val lat: JsonPrimitive,
    val lon: JsonPrimitive,
    val name: String? = null,
    @SerialName("display_name") val displayName: String,
)

/**
 * Forward geocoding against Nominatim's search API. Typed "lat, lon" skips the request.
 */
object GeocodingClient {
    private val json = Json { ignoreUnknownKeys = true }

    private val http = OkHttpClient.Builder()
        .connectTimeout(8, TimeUnit.SECONDS)
        .readTimeout(10, TimeUnit.SECONDS)
        .build()

    private val RAW_COORDS = Regex("""\s*(-?\d{1,3}(?:\.\d+)?)\s*,\s*(-?\d{1,3}(?:\.\d+)?)\s*""")

    /** A near point adds a ±0.5° viewbox around it, which ranks results close to it first. */
    suspend fun search(
        query: String,
        limit: Int = 8,
        nearLat: Double? = null,
        nearLon: Double? = null,
    ): Result<List<GeoResult>> {
        RAW_COORDS.matchEntire(query)?.let { m ->
            val lat = m.groupValues[1].toDouble()
            val lon = m.groupValues[2].toDouble()
            if (lat in -90.0..90.0 && lon in -180.0..180.0) {
                val text = "%.5f, %.5f".format(Locale.US, lat, lon)
                return Result.success(listOf(GeoResult(lat, lon, text, text, null)))
            }
        }
        return withContext(Dispatchers.IO) {
            runCatching {
                val url = (BuildConfig.GEOCODER_BASE_URL + "search").toHttpUrl().newBuilder()
                    .addQueryParameter("q", query)
                    .addQueryParameter("format", "jsonv2")
                    .addQueryParameter("limit", limit.toString())
                if (nearLat != null && nearLon != null) {
                    url.addQueryParameter("viewbox", "${nearLon - 0.5},${nearLat + 0.5},${nearLon + 0.5},${nearLat - 0.5}")
                }
                // Nominatim's usage policy asks every client to name itself.
                val req = Request.Builder().url(url.build())
                    .header("User-Agent", "${BuildConfig.APPLICATION_ID}/${BuildConfig.VERSION_NAME}")
                    .build()
                val body = http.newCall(req).execute().use {
                    if (!it.isSuccessful) throw IOException("HTTP ${it.code}")
                    it.body?.string().orEmpty()
                }
                json.decodeFromString(ListSerializer(NominatimHit.serializer()), body).map { it.toResult() }
            }
        }
    }
}

// "Queens Boulevard, Queens, New York, United States" → primary "Queens Boulevard", sub the
// rest. Without a name, a leading house number stays with its street: "12 Main Street".
private fun NominatimHit.toResult(): GeoResult {
    val parts = displayName.split(",").map { it.trim() }.filter { it.isNotEmpty() }
    val n = when {
        !name.isNullOrBlank() && parts.firstOrNull() == name -> 1
        !name.isNullOrBlank() -> 0
        parts.size > 2 && parts[0].all { it.isDigit() } -> 2
        else -> 1
    }
    val primary = name?.takeIf { it.isNotBlank() } ?: parts.take(n).joinToString(" ").ifEmpty { displayName }
    val sub = parts.drop(n).joinToString(", ").ifEmpty { null }
    return GeoResult(lat.content.toDouble(), lon.content.toDouble(), primary, primary, sub)
}
