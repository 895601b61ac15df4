package com.fenrazo.util;

/**
 * 时间工具
 */
public class TimeUtils {

    /**
     * Remaining time as text, e.g. 90061000 ms gives "1天1小时1分1秒". Days and hours are left out
     * while they are 0; 0 or less gives "0秒".
     */
    public static String formatDuration(long millis) {
        long seconds = millis > 0 ? millis / 1000 : 0;
        long days = seconds / 86400;
        long hours = seconds % 86400 / 3600;
        long minutes = seconds % 3600 / 60;
        long secs = seconds % 60;
        StringBuilder text = new StringBuilder();
        if (days > 0) {
            text.append(days).append("天");
        }
        if (days > 0 || hours > 0) {
            text.append(hours).append("小时");
        }
        if (days > 0 || hours > 0 || minutes > 0) {
            text.append(minutes).append("分");
        }
        text.append(secs).append("秒");
        return text.toString();
    }
}
