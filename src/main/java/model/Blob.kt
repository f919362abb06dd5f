package model

/**
 * One data file to prepare: where it is served from ([remotePath], a path in the app's assets) and
 * where the SDK keeps it ([localPath]).
 */
data class Blob(val localPath: String, val remotePath: String)
