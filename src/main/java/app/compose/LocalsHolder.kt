/*
 * Holds a composition local whose default factory is UuidGenerator.OTHER_NULL_GENERATOR, so
 * reading it without a provider gives null.
 */
package app.compose

import androidx.compose.runtime.compositionLocalOf

abstract class LocalsHolder {
    companion object {
        val LocalSaveableStateRegistry = compositionLocalOf<Any?>(defaultFactory = UuidGenerator.OTHER_NULL_GENERATOR)
    }
}
