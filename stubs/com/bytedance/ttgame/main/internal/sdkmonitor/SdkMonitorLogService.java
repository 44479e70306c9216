// Stand-in for the host SDK's monitoring log service, for the example and tests to register: it keeps
// and prints each line its module loggers and monitorCommonLog are given.
package com.bytedance.ttgame.main.internal.sdkmonitor;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SdkMonitorLogService implements ISdkMonitorLogService {
    /** Each line, as "module level tag message" or "monitor tag json". */
    public final List<String> lines = Collections.synchronizedList(new ArrayList<>());

    private void keep(String line) {
        lines.add(line);
        System.out.println("[monitor] " + line);
    }

    @Override
    public IModuleLogger newModuleLogger(String module) {
        return new IModuleLogger() {
            @Override
            public void d(String tag, String msg) {
                keep(module + " D " + tag + " " + msg);
            }

            @Override
            public void i(String tag, String msg) {
                keep(module + " I " + tag + " " + msg);
            }

            @Override
            public void w(String tag, String msg) {
                keep(module + " W " + tag + " " + msg);
            }

            @Override
            public void w(String tag, String msg, Throwable throwable) {
                keep(module + " W " + tag + " " + msg + (throwable == null ? "" : " " + throwable));
            }

            @Override
            public void e(String tag, String msg, Throwable throwable) {
                keep(module + " E " + tag + " " + msg + (throwable == null ? "" : " " + throwable));
            }
        };
    }

    @Override
    public void monitorCommonLog(String tag, JSONObject json) {
        keep("monitor " + tag + " " + json);
    }
}
