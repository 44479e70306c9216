// Stand-in for the host SDK's monitoring log service interface: only the members the voice module calls.
package com.bytedance.ttgame.main.internal.sdkmonitor;

import org.json.JSONObject;

public interface ISdkMonitorLogService {
    IModuleLogger newModuleLogger(String module);

    void monitorCommonLog(String tag, JSONObject json);
}
