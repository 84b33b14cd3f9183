/*
 * Service that passes its create, start and destroy calls to ForeServiceHelper and asks the system
 * to keep it running. It returns START_STICKY from each start command and issues a new start
 * request from onDestroy. safeStartService wraps startService, logging the call and returning an
 * empty ComponentName object from DexBridge for a null intent.
 */
package com.syvato.helper

import android.app.Service
import android.content.ComponentName
import android.content.Intent
import android.os.IBinder
import com.cs.bd.daemon.newway.ForeServiceHelper
import com.safedk.android.internal.DexBridge
import com.safedk.android.utils.Logger

class ForceService : Service() {
    private var helper: ForeServiceHelper? = null
    override fun onBind(intent: Intent?): IBinder? = null
    override fun onCreate() {
        super.onCreate()
        helper = ForeServiceHelper(application)
        helper?.onCallCreate()
    }

    override fun onDestroy() {
        super.onDestroy()
        helper?.onCallDestroy()
        // From onDestroy the service starts itself again; only IllegalStateException is caught, so
        // other failures propagate.
        try {
            safeStartService(this, Intent(applicationContext, ForceService::class.java))
        } catch (e: IllegalStateException) {
            // From API 26 a service can't be started while the app is in the background.
            e.printStackTrace()
        }
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        helper?.onCallStartCommand()
        return START_STICKY
    }

    companion object {
        @JvmStatic
        fun safeStartService(service: Service, intent: Intent?): ComponentName? {
            Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Service;->startService(Landroid/content/Intent;)Landroid/content/ComponentName;")
            // A null intent returns without calling startService.
            if (intent == null) {
                return DexBridge.generateEmptyObject("Landroid/content/ComponentName;") as ComponentName?
            }
            return service.startService(intent)
        }
    }
}
