/*
 * Application subclass whose onCreate stores the instance, then starts activity tracking, app
 * initialization, ForceService and the two-hourly user-tag alarm.
 */
package com.galvobex.beldafen

import android.app.Application
import android.content.Context
import android.content.Intent
import app.bootstrap.ActivityTracker
import app.bootstrap.AppInitializer
import app.network.connectivity.UserTagAlarmHost
import com.syvato.helper.ForceService

/**
 * The manifest's Application: keeps itself for the context accessors, then starts the app's
 * start-up work.
 */
class GameApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        // getContext dereferences this with !!, so it is set before the start-up calls below.
        application = this
        registerActivityLifecycleCallbacks(ActivityTracker())
        AppInitializer.init()
        startService(Intent(this, ForceService::class.java))
        UserTagAlarmHost(this).start()
    }

    companion object {
        @JvmStatic
        var application: GameApplication? = null

        /**
         * Throws until onCreate has set application.
         */
        @JvmStatic
        fun getContext(): Context = application!!.applicationContext
    }
}
