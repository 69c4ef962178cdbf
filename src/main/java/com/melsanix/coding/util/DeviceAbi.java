/*
 * Maps the device's primary ABI from Build.CPU_ABI to a toolchain triple, an ABI directory name
 * and a library directory name, testing arm32, then arm64, then x86. An ABI matching none of them
 * yields an empty string from each mapper.
 */
package com.melsanix.coding.util;

import android.os.Build;

import java.util.Locale;

// 设备ABI工具
public class DeviceAbi {

    public static String getTriple() {
        if (isArm32())      return "arm-linux-androideabi";
        else if (isArm64()) return "aarch64-linux-android";
        else if (isX86())   return "i686-linux-android";
        else                return "";
    }

    public static String getAbiName() {
        if (isArm32())      return "armeabi-v7a";
        else if (isArm64()) return "arm64-v8a";
        else if (isX86())   return "x86";
        else                return "";
    }

    public static String getLibDir() {
        if (isArm32())      return "armeabi";
        else if (isArm64()) return "arm64";
        else if (isX86())   return "x86";
        else                return "";
    }

    public static boolean isArm32() {
        String abi = Build.CPU_ABI;
        return abi.equals("armeabi") || abi.equals("armeabi-v7a");
    }

    public static boolean isArm64() {
        String abi = Build.CPU_ABI;
        return abi.equals("arm64-v8a");
    }

    public static boolean isX86() {
        String abi = Build.CPU_ABI;
        // x86_64 is grouped with x86, so it maps to the i686 triple and the x86 directories.
        return abi.equals("x86") || abi.equals("x86_64");
    }

    public static boolean isChineseLocale() {
        // Matches any language code ending in zh, such as the zh of a Chinese default locale.
        return Locale.getDefault().getLanguage().endsWith("zh");
    }

}
