/*
 * Application subclass that stores itself in a static instance during onCreate. Reading instance
 * before that throws, because it is lateinit.
 */
package com.jaltenor.android

import android.app.Application

class JalteNorApp : Application() {
    override fun onCreate() {
        super.onCreate()
        instance = this
    }

    companion object {
        lateinit var instance: JalteNorApp
            private set
    }
}
