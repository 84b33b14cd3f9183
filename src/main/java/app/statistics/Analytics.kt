/*
 * Builds "||"-separated text records from call arguments and device details and hands them to
 * StatsClient for upload, always doing that work on the WorkerHandler thread. report queues
 * buildRecord. The other path is a chain of task callbacks: onFirebaseToken requests the app
 * instance id, its listener calls onAppInstanceId, and that queues sendRecord.
 * PrefStore.hasUpload28 becomes true only after sendRecord's upload call returns, and false when
 * either task did not succeed.
 */
package app.statistics

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import app.abtest.PrefStore
import app.bootstrap.printMsg
import com.galvobex.beldafen.GameApplication
import com.galvobex.beldafen.R
import com.google.android.gms.tasks.Task
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.iid.InstanceIdResult
import java.text.SimpleDateFormat
import java.util.TimeZone
import sdk.device.DeviceInfo
import sdk.stats.StatsClient
import u.g.a.d.a.InstallSource

object Analytics {

    /**
     * Read once, when the object is first touched; sendRecord uses it, while buildRecord uses its
     * own parameter.
     */
    var context = GameApplication.getContext()

    @SuppressLint("SimpleDateFormat")
    fun report(opcode:String, statisticObject:String, entrance:String?, tabSort:String?, remark:String) {
        // Returns at once; the record is built and uploaded later, in post order, on the worker
        // thread.
        WorkerHandler.post{
            buildRecord(context, statisticObject, opcode, entrance, tabSort, remark)
        }
    }

    fun buildRecord(context: Context, statisticObject:String, opcode:String, entrance:String?, tabSort:String?, remark:String) {
         // Every field, the last included, is followed by "||", and a null entrance or tabSort is
         // appended as the text "null"; e.g. statisticObject "s", opcode "o", entrance null gives
         // "<id>||s||o||1||null||...".
         val content = StringBuffer()
         content.append(context.getString(R.string.beldafen_103function_id)).append("||")  // function id
                .append(statisticObject).append("||")  // statistic object
                .append(opcode).append("||")  // opcode -- 操作码
                .append("1").append("||")
                .append(entrance).append("||")  // 入口
                .append(tabSort).append("||")  // tab sort
                .append("").append("||")
                .append("").append("||")
                .append("").append("||")
                .append(remark).append("||")  // remark
        StatsClient.getInstance(context).upload(content.toString(), 103)
    }

    fun onFirebaseToken(task:Task<InstanceIdResult?>) {
        var token:String? = null
        // A completed, successful task whose result is null still goes on with a null token, which
        // sendRecord writes as "null".
        if (task.isComplete && task.isSuccessful) {
            val result = task.result
            if (result != null) {
                token = result.token
            }
            "the firebase token is: $token".printMsg()
            val firebaseAnalytics = FirebaseAnalytics.getInstance(GameApplication.getContext())
            // The flag is not touched here; it is set only in the id listener's path.
            firebaseAnalytics.appInstanceId.addOnCompleteListener {idTask ->
                onAppInstanceId(token, idTask)
            }
            return
        }
        // no token
        PrefStore.hasUpload28 = false
    }

    fun onAppInstanceId(token:String?, task:Task<String>) {
        var appInstanceId:String? = null
        // An incomplete or failed id task clears the flag instead of sending.
        if (task.isComplete && task.isSuccessful) {
            appInstanceId = task.result
            "the firebase appInstanceId is: $appInstanceId".printMsg()
            WorkerHandler.post{
                sendRecord(appInstanceId, token)
            }
            return
        }
        // no app instance id
        PrefStore.hasUpload28 = false
    }

    fun sendRecord(appInstanceId:String?, token:String?){
        val content = StringBuffer()
        // The record starts with the literal "28" and keeps this fixed field order, each field
        // ending with "||".
        content.append("28").append("||")//packetID
                .append(context.applicationContext.packageName).append("||")//包名
                .append(DeviceInfo.getVersionName(context)).append("||")//版本号
                .append(SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(System.currentTimeMillis())).append("||") // 当前时间戳
                .append("android-${Build.VERSION.RELEASE}").append("||") // android 版本号
                .append(Build.MANUFACTURER).append("||") // 厂商
                .append(Build.MODEL).append("||") // 型号
                .append(DeviceInfo.getDeviceId(context)).append("||") // user id
                .append(DeviceInfo.getChannel(context)).append("||") // channel
                .append(DeviceInfo.getVersionCode(context)).append("||") // version code
                .append(DeviceInfo.getAnimationFlag(context)).append("||") // animation flag
                .append(if(InstallSource.isFromStore(context)) "2" else "1").append("||") // install source
                .append(appInstanceId).append("||") // app instance id
                .append(TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT)).append("||") // timezone
                .append(token).append("||") // app token
                .append(DeviceInfo.getLanguage(context)).append("||")  // language
        //send the record
        val statsClient = StatsClient.getInstance(context)
        statsClient.upload(content.toString(), 3)
        // Set right after the upload call returns; nothing here checks whether the upload itself
        // went through.
        PrefStore.hasUpload28 = true
    }

}
