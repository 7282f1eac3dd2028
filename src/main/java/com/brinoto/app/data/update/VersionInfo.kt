package com.brinoto.app.data.update

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Published version metadata:
 *  - [buildEpoch] — required build epoch value.
 *  - [url] — required download URL.
 *  - [sizeBytes] — optional download size in bytes.
 *  - [versionName] — optional display string.
 */
@Serializable
data class VersionInfo(
    @SerialName("build_epoch")
    val buildEpoch: Long,

    val url: String,

    @SerialName("size_bytes")
    val sizeBytes: Long? = null,

    @SerialName("version_name")
    val versionName: String? = null,
)
