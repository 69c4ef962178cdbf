/*
 * Builds a local-time stamp from Date's getters, padding each field below 10 with a leading zero.
 */
package com.melsanix.coding.util;

import java.util.Date;

// 生成时间戳
public class Timestamp {

    /**
     * 格式为 yyyyMMdd-HHmmss
     */
    public static String now() {
        StringBuilder sb = new StringBuilder();
        Date d = new Date();

        return sb.append("20" + d.getYear() % 100)
                 .append(d.getMonth() + 1 > 9 ? d.getMonth() + 1 : "0" + (d.getMonth() + 1))
                 .append(d.getDate()  > 9 ? d.getDate()  : "0" + d.getDate())
                 .append("-")
                 .append(d.getHours() > 9 ? d.getHours() : "0" + d.getHours())
                 .append(d.getMinutes() > 9 ? d.getMinutes() : "0" + d.getMinutes())
                 .append(d.getSeconds() > 9 ? d.getSeconds() : "0" + d.getSeconds())
                 .toString();
    }

}
