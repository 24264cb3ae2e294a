// Stand-in for the ad SDK's log settings.
package com.appodeal.ads.utils;

public final class Log {
    private Log() {}

    public enum LogLevel { none, debug, verbose }
}
