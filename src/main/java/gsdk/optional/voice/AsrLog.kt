/*
 * Routes speech-recognition events to one module logger named gsdk_asr_service. Each method fixes
 * a tag and a level, so callers pass only the text. Lifecycle and warning events use info or warn.
 * Recording, volume, recognition and upload events go out at debug.
 */
package gsdk.optional.voice

import com.bytedance.ttgame.framework.module.spi.ModuleManager
import com.bytedance.ttgame.main.internal.sdkmonitor.ISdkMonitorLogService

object AsrLog {

    /**
     * The logger is resolved once, when AsrLog is first touched. The !! makes that first access
     * throw if ISdkMonitorLogService is not registered.
     */
    private val logger = ModuleManager.getService(ISdkMonitorLogService::class.java)!!.newModuleLogger("gsdk_asr_service")

    fun logSystemVersion(versionCode: Int) {
        logger.i("current_system_version", "当前系统版本 = $versionCode")
    }

    fun logInitResult(msg: String) {
        logger.i("init_result", msg)
    }

    fun logNotInit(method: String) {
        logger.w("not_init", "[$method]未调用初始化")
    }

    fun logNoPermission(method: String?) {
        // A null method is interpolated as the literal text null.
        logger.w("not_permission", "$method 未被授予权限")
    }

    fun logAudioOccupied() {
        logger.w("occupy_audio", "麦克风被占用")
    }

    fun logStartRecord(msg: String) {
        logger.d("start_record", msg)
    }

    fun logStopRecord(msg: String) {
        logger.d("stop_record", msg)
    }

    fun logCancelRecord(msg: String) {
        logger.d("cancel_record", msg)
    }

    fun logUnInit(msg: String) {
        logger.d("un_init", msg)
    }

    fun logVoiceVolume(volume: String) {
        logger.d("voice_volume", volume)
    }

    fun logAsrResult(result: String) {
        logger.d("asr_result", result)
    }

    fun logUploadResult(result: String) {
        logger.d("upload_result", result)
    }

}
