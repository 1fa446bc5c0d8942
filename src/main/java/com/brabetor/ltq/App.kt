/*
 * Prepares the shared stores at process start, before any activity can read preferences or the
 * server list.
 */
package com.brabetor.ltq

import android.app.Application
import com.brabetor.core.common.Storage
import h8.ConfigStore

class App : Application() {
    override fun onCreate() {
        super.onCreate()
        Storage.init(this)
        ConfigStore.load(this)
    }
}
