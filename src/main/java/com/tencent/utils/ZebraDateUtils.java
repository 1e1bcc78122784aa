/*
 * Counts calendar days between two yyyy-MM-dd dates. It compares day-of-year values and adds whole
 * year lengths when the years differ, and it returns a negative count when the first date is the
 * later one.
 */
package com.tencent.utils;

import com.tencent.zebra.util.log.ZebraLog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class ZebraDateUtils {
    public static int getDaysBetween(String beginDate, String endDate)
            throws ParseException
    {
        // Text this pattern cannot parse makes parse throw ParseException, which goes to the
        // caller.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        
        Date bDate = sdf.parse(beginDate);
        Date eDate = sdf.parse(endDate);
        
        // The dates are put in order so the year loop below always runs forward; the sign is
        // restored at the end.
        boolean isMinus = bDate.after(eDate);
        
        if(isMinus) {
            bDate = sdf.parse(endDate);
            eDate = sdf.parse(beginDate);
        }
        
        ZebraLog.d("DateUtils", "DateUtils getDaysBetween beginDate="+beginDate);
        ZebraLog.d("DateUtils", "DateUtils getDaysBetween endDate="+endDate);
        
        Calendar d1 = new GregorianCalendar();
        d1.setTime(bDate);
        Calendar d2 = new GregorianCalendar();
        d2.setTime(eDate);
        ZebraLog.d("DateUtils", "DateUtils getDaysBetween d1.get(Calendar.DAY_OF_YEAR)="+d1.get(Calendar.DAY_OF_YEAR));
        ZebraLog.d("DateUtils", "DateUtils getDaysBetween d2.get(Calendar.DAY_OF_YEAR)="+d2.get(Calendar.DAY_OF_YEAR));
        
        // Example, 2023-12-30 to 2024-01-02: days of year 364 and 2 give -362. The loop then adds
        // 365 for 2023, and the result is 3.
        int days = d2.get(Calendar.DAY_OF_YEAR) - d1.get(Calendar.DAY_OF_YEAR);
        ZebraLog.d("DateUtils", "DateUtils getDaysBetween days="+days);
        int y2 = d2.get(Calendar.YEAR);
        ZebraLog.d("DateUtils", "DateUtils getDaysBetween y2="+y2);
        ZebraLog.d("DateUtils", "DateUtils getDaysBetween d1.get(Calendar.YEAR)="+d1.get(Calendar.YEAR));
        if (d1.get(Calendar.YEAR) != y2) {
            d1 = (Calendar) d1.clone();
            // Each pass adds the length of d1's current year, 365 or 366, then steps d1 one year
            // on until it reaches the later year.
            do {
                days += d1.getActualMaximum(Calendar.DAY_OF_YEAR);
                d1.add(Calendar.YEAR, 1);
                ZebraLog.d("DateUtils", "DateUtils getDaysBetween 2  d1.get(Calendar.YEAR)="+d1.get(Calendar.YEAR));
            } while (d1.get(Calendar.YEAR) != y2);
            ZebraLog.d("DateUtils", "DateUtils getDaysBetween 2 days="+days);
        }
        ZebraLog.d("DateUtils", "DateUtils getDaysBetween 3 days="+days);
        
        return isMinus?-days:days;
    }
}
