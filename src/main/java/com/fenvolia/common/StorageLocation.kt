package com.fenvolia.common

/**
 * A place on a storage volume: "primary" or the volume's uuid, and the path inside it.
 */
data class StorageLocation(val volumeName: String, val path: String) {
    /**
     * The document id storage providers use for this place, e.g. "primary:Music/a.mp3".
     */
    val documentId get() = "$volumeName:$path"
}
