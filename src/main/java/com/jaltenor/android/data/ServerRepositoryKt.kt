/*
 * Lazily creates the preferences DataStore, named server_datastore, that ServerRepository reads
 * and writes.
 */
package com.jaltenor.android.data

import android.content.Context
import androidx.datastore.preferences.preferencesDataStore

internal val Context.dataStore by preferencesDataStore(name = "server_datastore")
