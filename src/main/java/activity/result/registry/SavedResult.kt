package activity.result.registry

/** A result code and intent kept in saved state: androidx's parcelable ActivityResult. */
typealias SavedResult = androidx.activity.result.ActivityResult
