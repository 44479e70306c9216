/*
 * Builds telemetry events for a real-time voice session and sends them through the main internal
 * service's sendLog. The events cover joining a room, join success, remote users joining,
 * subscribe and unsubscribe, first remote audio, remote audio stalls, and SDK API calls and
 * callbacks. Each report starts with a fresh JSONObject, fills the shared fields through
 * fillCommonParams, then adds its own fields. Every report except reportEvent also writes its JSON
 * to the local voice log. joinChannel should run first, because it records the start time and the
 * room and user ids that later reports reuse. Two concurrent maps keep, per remote user, the last
 * subscribe time and a first-join flag that later reports read.
 */
package gsdk.optional.voice;

import android.os.SystemClock;

import com.bytedance.ttgame.framework.module.spi.ModuleManager;
import com.bytedance.ttgame.main.internal.IMainInternalService;
import com.ss.video.rtc.engine.RtcEngine;
import com.ss.video.rtc.engine.handler.IRtcEngineEventHandler;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class RtcEventReporter {

    /**
     * Static, so report ids rise across every instance in the process: getAndIncrement hands out
     * 1, 2, 3 and so on, and never gives the same id twice in one run.
     */
    private static AtomicLong reportIdCounter = new AtomicLong(1);

    // common params
    private String appId;
    /**
     * Set only by joinChannel, so it is null in any report sent before that call.
     */
    private String roomId;
    private String userId;

    // join channel
    private volatile boolean firstJoined = true;
    /**
     * Uptime in milliseconds at the last joinChannel. A value of 0 means no join has started, and
     * the reports then send elapsed as 0.
     */
    private long joinStartTime = 0L;

    // subscribe
    private Map<String, Long> subscribeTimes = new ConcurrentHashMap<>();
    /**
     * If a remote user has no entry, first_joined is reported as true. An entry is set to true by
     * a later subscribe or by a non-drop unsubscribe, and set to false once first audio has been
     * reported.
     */
    private Map<String, Boolean> remoteFirstJoined = new ConcurrentHashMap<>();

    public RtcEventReporter(String appId) {
        this.appId = appId;
    }

    public void joinChannel(String roomId, String userId, String rtcToken) {
        // uptimeMillis does not change when the wall clock is adjusted, so differences taken from
        // it stay valid as elapsed times.
        joinStartTime = SystemClock.uptimeMillis();

        this.roomId = roomId;
        this.userId = userId;

        JSONObject param = new JSONObject();
        fillCommonParams(param);
        try {
            param.put("room_id", roomId);
            param.put("user_id", userId);
            param.put("rtc_token", rtcToken);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // keep the rtc token out of the local log
        JSONObject logParam = new JSONObject();
        try {
            // The copy is made by serialising and parsing, so removing the token below touches
            // only the logged copy and not the param that is sent. If the copy fails, logParam
            // stays an empty object.
            logParam = new JSONObject(param.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        logParam.remove("rtc_token");
        VoiceLogger.info("{gsdk_voice}", "[rtc_join_channel] param: %s", logParam);
        // The full param, token included, goes out under the rtc_join_channel key.
        ModuleManager.INSTANCE.getService(IMainInternalService.class)
                .sendLog("rtc_join_channel", param);
    }

    private void fillCommonParams(JSONObject param) {
        try {
            param.put("rtc_app_id", appId);
            param.put("rtc_sdk_version", RtcEngine.getSdkVersion());
            // Wall-clock time of the report. The elapsed values use uptime instead.
            param.put("rtc_timestamp", System.currentTimeMillis());
            param.put("report_id", reportIdCounter.getAndIncrement());
            param.put("os", "android");
            // The service is looked up again for every report, to get the device id.
            param.put("rtc_device_id", ModuleManager.INSTANCE.getService(IMainInternalService.class).getDeviceId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void reportJoinSuccess(String roomId, String userId, String extra) {
        long duration = 0L;
        // Elapsed is measured from the last joinChannel. For example, a join at uptime 10000 and a
        // success at 10450 give elapsed 450.
        if (joinStartTime > 0L) {
            duration = SystemClock.uptimeMillis() - joinStartTime;
        }

        JSONObject param = new JSONObject();
        fillCommonParams(param);
        try {
            param.put("room_id", roomId);
            param.put("user_id", userId);
            param.put("elapsed", duration);
            // Read before the flag is cleared below, so this report still carries the value it had
            // before this call.
            param.put("first_joined", firstJoined);
            param.put("extra", extra);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        this.firstJoined = false;

        VoiceLogger.info("{gsdk_voice}", "[rtc_join_channel_success] param: %s", param);
        ModuleManager.INSTANCE.getService(IMainInternalService.class)
                .sendLog("rtc_join_channel_success", param);
    }

    public void reportRemoteUserJoined(String remoteUserId) {
        long duration = 0L;
        // Measured from the local join start, not from any subscribe time.
        if (joinStartTime > 0L) {
            duration = SystemClock.uptimeMillis() - joinStartTime;
        }
        JSONObject param = new JSONObject();
        fillCommonParams(param);
        try {
            param.put("room_id", roomId);
            param.put("elapsed", duration);
            param.put("user_id", userId);
            param.put("remote_user_id", remoteUserId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        VoiceLogger.info("{gsdk_voice}", "[rtc_remote_user_joined] param: %s", param);
        ModuleManager.INSTANCE.getService(IMainInternalService.class)
                .sendLog("rtc_remote_user_joined", param);
    }

    public void reportRemoteUserSubscribe(String remoteUserId, boolean firstSubscribe) {
        long duration = 0L;
        if (joinStartTime > 0L) {
            duration = SystemClock.uptimeMillis() - joinStartTime;
        }

        // This time becomes the base for elapsed in a later unsubscribe or first-audio report for
        // the same user.
        subscribeTimes.put(remoteUserId, SystemClock.uptimeMillis());
        // A repeat subscribe sets the flag back to true, so the next first-audio report for this
        // user again says first_joined true.
        if (!firstSubscribe) {
            remoteFirstJoined.put(remoteUserId, true);
        }

        JSONObject param = new JSONObject();
        fillCommonParams(param);
        try {
            param.put("room_id", roomId);
            param.put("elapsed", duration);
            param.put("user_id", userId);
            param.put("remote_user_id", remoteUserId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        VoiceLogger.info("{gsdk_voice}", "[rtc_remote_user_subscribe] param: %s", param);
        ModuleManager.INSTANCE.getService(IMainInternalService.class)
                .sendLog("rtc_remote_user_subscribe", param);
    }

    public void reportRemoteUserUnsubscribe(String remoteUserId, boolean isDrop) {
        long duration = 0L;
        // Elapsed is the time since this user's last subscribe, or 0 if they were never
        // subscribed.
        if (subscribeTimes.containsKey(remoteUserId)) {
            duration = SystemClock.uptimeMillis() - subscribeTimes.get(remoteUserId);
        }

        // A drop leaves the flag as it is. Any other unsubscribe sets it back to true.
        if (!isDrop) {
            remoteFirstJoined.put(remoteUserId, true);
        }

        JSONObject param = new JSONObject();
        fillCommonParams(param);
        try {
            param.put("room_id", roomId);
            param.put("elapsed", duration);
            param.put("user_id", userId);
            param.put("remote_user_id", remoteUserId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        VoiceLogger.info("{gsdk_voice}", "[rtc_remote_user_unsubscribe] param: %s", param);
        ModuleManager.INSTANCE.getService(IMainInternalService.class)
                .sendLog("rtc_remote_user_unsubscribe", param);
    }

    /**
     * Every stall metric is copied straight from the stats object. The remote id comes from
     * stats.uid, and no elapsed value is computed.
     */
    public void reportRemoteAudioFrozen(IRtcEngineEventHandler.RemoteAudioStats stats) {
        JSONObject param = new JSONObject();
        fillCommonParams(param);
        try {
            param.put("room_id", roomId);
            param.put("stall_duration", stats.stallDuration);
            param.put("stall_count", stats.stallCount);
            param.put("user_id", userId);
            param.put("remote_user_id", stats.uid);
            param.put("concealedSamples", stats.concealedSamples);
            param.put("concealmentEvent", stats.concealmentEvent);
            param.put("decDuration", stats.decDuration);
            param.put("decSampleRate", stats.decSampleRate);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        VoiceLogger.info("{gsdk_voice}", "[rtc_remote_audio_frozen] param: %s", param);
        ModuleManager.INSTANCE.getService(IMainInternalService.class)
                .sendLog("rtc_remote_audio_frozen", param);
    }

    public void reportFirstRemoteAudio(String remoteUserId) {
        long duration = 0L;
        if (subscribeTimes.containsKey(remoteUserId)) {
            duration = SystemClock.uptimeMillis() - subscribeTimes.get(remoteUserId);
        }

        JSONObject param = new JSONObject();
        fillCommonParams(param);
        try {
            param.put("room_id", roomId);
            param.put("elapsed", duration);
            // For example, the first audio from user "u1" with no entry reports true, and the map
            // is then set to false. A second first-audio report for "u1" with no resubscribe in
            // between reports false.
            param.put("first_joined", remoteFirstJoined.containsKey(remoteUserId) ? remoteFirstJoined.get(remoteUserId) : true);
            param.put("user_id", userId);
            param.put("remote_user_id", remoteUserId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        remoteFirstJoined.put(remoteUserId, false);
        VoiceLogger.info("{gsdk_voice}", "[rtc_first_remote_audio] param: %s", param);
        ModuleManager.INSTANCE.getService(IMainInternalService.class)
                .sendLog("rtc_first_remote_audio", param);
    }

    /**
     * Marks the event as an SDK callback, so the name is stored under sdk_callback_name.
     */
    public void reportSdkCallback(String callbackName, String message) {
        reportEvent(true, callbackName, message);
    }

    /**
     * Marks the event as an API call, so the name is stored under sdk_api_name.
     */
    public void reportSdkApiCall(String apiName, String message) {
        reportEvent(false, apiName, message);
    }

    private void reportEvent(boolean callback, String name, String message) {
        JSONObject param = new JSONObject();
        fillCommonParams(param);
        try {
            // Both kinds are sent under the same sendLog key, rtc_sdk_api_call. This field is what
            // tells them apart.
            param.put("rtc_event_key", callback ? "rtc_sdk_callback" : "rtc_sdk_api_call");
            if (callback) {
                param.put("sdk_callback_name", name);
            } else {
                param.put("sdk_api_name", name);
            }
            param.put("room_id", roomId);
            param.put("user_id", userId);
            param.put("message", message);
        } catch (JSONException e) {
            // The error goes to Timber, and the partly filled param is still sent.
            Timber.e("onApiCall error:" + e.getLocalizedMessage());
        }

        // Unlike the other reports, these events are not written to the local voice log.
        ModuleManager.INSTANCE.getService(IMainInternalService.class)
                .sendLog("rtc_sdk_api_call", param);
    }

}
