/*
 * Runs posted Runnables one at a time, in post order, on a single background HandlerThread that
 * starts when the object is first accessed.
 */
package app.statistics

import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.Message

object WorkerHandler{

    val workerThread = HandlerThread("GalvoBex-handler")
    var handler:Handler? = null
    init {
        workerThread.start()
        handler = MainHandler(workerThread.looper)
    }

    // runs the task on the worker thread
    fun post(runnable: Runnable) {
        handler?.post(runnable)
    }

    class MainHandler(looper:Looper):Handler(looper){

        override fun handleMessage(msg: Message) {
        }
    }

}
