/*
 * Static helpers for sleeping, date parsing, digesting the app's signing certificate, checking
 * whether a service runs, reading device identifiers and build strings, rounding doubles, and
 * placing two bundled asset files under /data/log. The methods share no state. prepareConfigFiles
 * and deleteTempFiles act on the same two paths, so one sets up what the other removes.
 */
package com.huawei.HiAgent.utils;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.os.Build;
import android.os.SystemClock;
import android.telephony.TelephonyManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class SystemUtils {

    public static void sleepTime(long millis) {
        try {
            // SystemClock.sleep does not throw InterruptedException; it keeps sleeping and
            // restores the interrupt status afterwards.
            SystemClock.sleep(millis);
        } catch (Exception e) {
            LogUtil.e("sleep is interrupted.");
        }
    }

    /**
     * Parses a date with the given pattern (e.g. yyyy-MM-dd HH:mm:ss)
     * and returns seconds since the epoch, or null on failure.
     */
    public static Long Date2TimeStamp(String date, String format) {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat(format);
            // Integer division drops the milliseconds. The pattern is parsed with the default
            // locale and time zone.
            return sdf.parse(date).getTime() / 1000;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String sHA1(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), PackageManager.GET_SIGNATURES);//直接按包名获取
            // Only the first signature in the array is hashed.
            byte[] cert = info.signatures[0].toByteArray();//签名证书
            MessageDigest md = MessageDigest.getInstance("SHA1");
            byte[] publicKey = md.digest(cert);
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < publicKey.length; i++) {
                String appendString = Integer.toHexString(0xFF & publicKey[i])//获取单位BYTE的十六进制表示
                        .toUpperCase(Locale.US);
                // Single-digit values are padded, so byte 0x0A becomes "0A". The output is
                // uppercase pairs joined by colons, such as "0A:FF".
                if (appendString.length() == 1)
                    hexString.append("0");
                hexString.append(appendString);
                hexString.append(":");//加分隔符
            }
            String result = hexString.toString();
            // Cuts the colon after the last pair. A missing package or digest algorithm returns
            // null instead.
            return result.substring(0, result.length() - 1);//去除最后一个分隔符
        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static boolean isServiceRunning(String serviceName, Context context) {
        boolean isWork = false;
        ActivityManager myManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if(myManager == null)
        	return false;

        List<ActivityManager.RunningServiceInfo> runningService = myManager
                .getRunningServices(100);
        for (int i = 0; i < runningService.size(); i++) {
            if (runningService.get(i).service.getClassName().equals(serviceName)) {
                isWork = true;
                break;
            }
        }
        return isWork;
    }

    public static String getProductName() {
        return Build.PRODUCT;
    }

    public static String getEmuiVersion() {
        return Build.DISPLAY;
    }

    public static String getImei0(Context context) {
    	TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    	// A missing TelephonyManager gives null, while an empty or null IMEI gives an empty
    	// string, so callers see two different results.
    	if(manager == null)
    		return null;
    	
    	String imei = manager.getImei(0);
    	if(StringUtil.isEmpty(imei))
    		imei = "";
        return imei;
    }

    public static String getImei1(Context context) {
    	TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    	if(manager == null)
    		return null;
    	
    	String imei = manager.getImei(1);
    	if(StringUtil.isEmpty(imei))
    		imei = "";
        return imei;
    }

    @SuppressLint("MissingPermission") 
    public static String getSerialNumber() {
        // Build.getSerial throws SecurityException without the phone state permission; the
        // annotation only silences the lint check.
        return Build.getSerial();
    }

    public static String getMeid(Context context) {
    	TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    	if(manager == null)
    		return null;
    	
    	String meid = manager.getMeid();
    	if(StringUtil.isEmpty(meid))
    		meid = "";
        return meid;
    }

    public static double formatDouble(double d) {
        // 保留六位小數
        DecimalFormat df = new DecimalFormat("#.000000", DecimalFormatSymbols.getInstance(Locale.US));
        return Double.valueOf(df.format(d));
    }

    /**
     * Only decimalPlaces == 3 gives three decimals, e.g. 2.71828 gives 2.718. Any other value falls
     * back to six.
     */
    public static double formatDouble(double d, int decimalPlaces) {
        DecimalFormat df;
        switch (decimalPlaces) {
            case 3:
                // 小數位數
                df = new DecimalFormat("#.000", DecimalFormatSymbols.getInstance(Locale.US));
                break;

            default:
                df = new DecimalFormat("#.000000", DecimalFormatSymbols.getInstance(Locale.US));
                break;
        }
        return Double.valueOf(df.format(d));
    }

    public static void prepareConfigFiles(AssetManager am) {
        File file1, file2;
        file1 = new File("/data/log/pemconfig");
        try {
            // An existing file is never overwritten, so older content stays in place.
            if (!file1.exists()) {

                try (InputStream inputStream = am.open("pemconfig");
                        OutputStream outputStream = new FileOutputStream("/data/log/pemconfig")) {
                    // Data is copied in 4096-byte chunks, and a log line is written for each
                    // chunk.
                    byte[] buffer = new byte[4096];
                    int readCount = 0;
                    while ((readCount = inputStream.read(buffer)) > 0) {
                        outputStream.write(buffer, 0, readCount);
                        LogUtil.i("Temp file1 copied");
                    }
                }
            }

            // Both copies share one try block, so an IOException while copying the first file
            // skips the second.
            file2 = new File("/data/log/crtconfig");
            if (!file2.exists()) {

                try (InputStream inputStream = am.open("crtconfig");
                        OutputStream outputStream = new FileOutputStream("/data/log/crtconfig")) {
                    byte[] buffer = new byte[4096];
                    int readCount = 0;
                    while ((readCount = inputStream.read(buffer)) > 0) {
                        outputStream.write(buffer, 0, readCount);
                        LogUtil.i("Temp file2 copied");
                    }
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void deleteTempFiles() {
        File file1, file2;
        file1 = new File("/data/log/pemconfig");
        // Each deletion is attempted on its own, so a failure on the first file is logged and the
        // second is still removed.
        if (file1.exists()) {
            if (!file1.delete()) {
                LogUtil.e("Delete temp file1 failed");
            }
        }
        file2 = new File("/data/log/crtconfig");
        if (file2.exists()) {
            if (!file2.delete()) {
                LogUtil.e("Delete temp file2 failed");
            }
        }
    }
}
