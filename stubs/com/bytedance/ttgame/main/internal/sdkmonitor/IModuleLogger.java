// Stand-in for the host SDK's per-module logger interface: only the members the voice module calls.
package com.bytedance.ttgame.main.internal.sdkmonitor;

public interface IModuleLogger {
    void d(String tag, String msg);

    void i(String tag, String msg);

    void w(String tag, String msg);

    void w(String tag, String msg, Throwable throwable);

    void e(String tag, String msg, Throwable throwable);
}
