/*
 * Formats second counts as zero-padded clock strings.
 */
package com.FenleVan.VideoMakerSlideshow.util;

public class TimeFormatter {
    /**
     * Example: 125 gives 02:05; zero or negative gives 00:00, and minutes are not capped, so 6000
     * gives 100:00.
     */
    public static String formatMinutesSeconds(int sec){
        if (sec>0){
            int minutes=sec/60;
            sec-=minutes*60;
            return ""+
                    (minutes>=10?minutes:"0"+minutes)+
                    ":"+(sec>=10?sec:"0"+sec);
        }
        return "00:00";
    }
    /**
     * Example: 3725 gives 01:02:05; hours wrap every 24 hours, so 90000 gives 01:00:00.
     */
    public static String formatHoursMinutesSeconds(int totalSeconds){
        int second=totalSeconds%60;
        int minute=totalSeconds%3600/60;
        int hour=(totalSeconds%(3600*24))/(3600);
        int day=(totalSeconds%(3600*24*30))/(3600*24);
        String strHour=hour<10?"0"+hour:""+hour;
        String strMin=(minute<10)?"0"+minute:""+minute;
        String strSecond=(second<10)?"0"+second:""+second;
        return strHour+":"+strMin+":"+strSecond;
    }
}
