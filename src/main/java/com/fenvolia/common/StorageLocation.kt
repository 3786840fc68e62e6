package com.fenvolia.common

/**
 * A place on a storage volume: "primary" or the volume's uuid, and the path inside it.
 */
data class StorageLocation(val volumeName: String, val path: String)
