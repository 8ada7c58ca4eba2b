/*
 * Keeps VlessConfig entries as one JSON string in a preferences DataStore, next to the selected
 * entry's id. Reads expose both as Flows that re-emit on each store change; writes decode the
 * whole list, change it and re-encode it inside one edit block. Unreadable JSON counts as an empty
 * list, so the next add or remove replaces it.
 */
package com.jaltenor.android.data

import android.content.Context
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import com.google.gson.Gson
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

class ServerRepository(private val context: Context) {
    private val gson = Gson()

    companion object {
        private val SERVERS_KEY = stringPreferencesKey("servers") // JSON String
        private val SELECTED_SERVER_KEY = stringPreferencesKey("selected_server_id")
    }

    // --- READ ---
    private class GetServersType : com.google.gson.reflect.TypeToken<List<VlessConfig>>()

    val servers: Flow<List<VlessConfig>>
        get() = context.dataStore.data
            .map { preferences ->
                val json = preferences[SERVERS_KEY] ?: "[]"
                try {
                    // Gson returns null for the JSON text null, hence the fallback; parse errors
                    // land in the catch.
                    gson.fromJson(json, GetServersType().type) ?: emptyList()
                } catch (e: Exception) {
                    emptyList()
                }
            }

    val selectedServerId: Flow<String?>
        get() = context.dataStore.data
            .map { preferences -> preferences[SELECTED_SERVER_KEY] }

    // --- WRITE ---

    suspend fun addServer(config: VlessConfig) {
        context.dataStore.edit { preferences ->
            val currentJson = preferences[SERVERS_KEY] ?: "[]"

            // A local TypeToken subclass keeps the generic list type at runtime so Gson builds
            // VlessConfig objects.
            class AddServerType : com.google.gson.reflect.TypeToken<MutableList<VlessConfig>>()
            val currentList = try {
                gson.fromJson<MutableList<VlessConfig>>(currentJson, AddServerType().type) ?: mutableListOf()
            } catch (e: Exception) {
                mutableListOf()
            }

            // Check for duplicates based on UUID and Address
            if (currentList.any { it.uuid == config.uuid && it.address == config.address }) {
                // Leaving the edit block without setting anything makes a duplicate add a no-op;
                // ids are not compared.
                return@edit
            }

            currentList.add(config)
            preferences[SERVERS_KEY] = gson.toJson(currentList)
        }
    }

    suspend fun removeServer(serverId: String) {
        context.dataStore.edit { preferences ->
            val currentJson = preferences[SERVERS_KEY] ?: "[]"

            class RemoveServerType : com.google.gson.reflect.TypeToken<MutableList<VlessConfig>>()
            val currentList = try {
                gson.fromJson<MutableList<VlessConfig>>(currentJson, RemoveServerType().type) ?: mutableListOf()
            } catch (e: Exception) {
                mutableListOf()
            }

            // Drops every entry with that id; an unknown id rewrites the list unchanged.
            currentList.removeAll { it.id == serverId }
            preferences[SERVERS_KEY] = gson.toJson(currentList)

            if (preferences[SELECTED_SERVER_KEY] == serverId) {
                // Cleared to an empty string, not removed, so selectedServerId then emits an empty
                // string rather than null.
                preferences[SELECTED_SERVER_KEY] = ""
            }
        }
    }

    suspend fun selectServer(serverId: String) {
        context.dataStore.edit { preferences ->
            preferences[SELECTED_SERVER_KEY] = serverId
        }
    }
}
