/*
 * Sends voice playback, recording and permission events to a module logger named
 * gsdk_voice_service under fixed tags. Every entry point is @JvmStatic, so Java code calls them on
 * the class without going through INSTANCE.
 */
package gsdk.optional.voice

import com.bytedance.ttgame.framework.module.spi.ModuleManager
import com.bytedance.ttgame.main.internal.sdkmonitor.IModuleLogger
import com.bytedance.ttgame.main.internal.sdkmonitor.ISdkMonitorLogService

object VoiceLog {
    /**
     * Created on first access of VoiceLog; the !! throws at that point if the monitor log service
     * is missing.
     */
    private val logger: IModuleLogger = ModuleManager.getService(ISdkMonitorLogService::class.java)!!.newModuleLogger("gsdk_voice_service")

    @JvmStatic
    fun logMonitor(msg: String) {
        logger.d("voice_monitor", msg)
    }

    @JvmStatic
    fun logMonitorError(msg: String) {
        // The error and warning calls pass null as a third argument, which the debug calls omit.
        logger.e("voice_monitor", msg, null)
    }

    @JvmStatic
    fun logPermissionWarning(msg: String) {
        logger.w("voice_permission", msg, null)
    }

    @JvmStatic
    fun logStartPlay(msg: String) {
        logger.d("voice_start_play", msg)
    }

    @JvmStatic
    fun logStopPlay(msg: String) {
        logger.d("voice_stop_play", msg)
    }

    @JvmStatic
    fun logStartRecord(msg: String) {
        logger.d("voice_start_record", msg)
    }

    // Only an explicit false counts as a stop; true and null are logged as a cancel.
    @JvmStatic
    @JvmOverloads
    fun logStopRecord(isCancelToNotSendToServer: Boolean? = false, msg: String){
        // Because of @JvmOverloads, Java also gets a logStopRecord(msg) form that uses the default
        // false and so logs under voice_stop_record.
        logger.d(if(isCancelToNotSendToServer == false) "voice_stop_record" else "voice_cancel_record", msg)
    }

    @JvmStatic
    fun logCancelRecord(msg: String) {
        logStopRecord(isCancelToNotSendToServer = false, msg)
    }

    @JvmStatic
    fun logReleaseRecord(msg: String) {
        logger.d("voice_release_record", msg)
    }
}
