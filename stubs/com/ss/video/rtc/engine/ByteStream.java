// Stand-in for the RTC engine SDK's stream description: only the field the voice module reads.
package com.ss.video.rtc.engine;

public class ByteStream {
    public String userId;

    public ByteStream(String userId) {
        this.userId = userId;
    }
}
