package com.seltanor.happysignature.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import com.seltanor.happysignature.R;
import com.seltanor.happysignature.config.Constants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

    //外部存储根目录，以 "/" 结尾
    public static String SDPATH = Environment.getExternalStorageDirectory().getPath() + File.separator;

    public FileUtils() {
    }

    //应用目录，以 "/" 结尾
    public static String getSystemPath() {
        return SDPATH + "happysignature" + File.separator;
    }

    /**
     * A name starting with the separator is taken from SDPATH (e.g. "/happysignature/upgrade"),
     * any other name from getSystemPath() (e.g. "temp").
     */
    public static void createSystemDir(String dir) {
        File file = dir.startsWith(File.separator) ? new File(SDPATH + dir) : new File(getSystemPath() + dir);
        if (!file.exists()) {
            file.mkdirs();
        }
    }

    //创建应用目录：临时目录和图片保存目录
    public static void initDirs(Context context) {
        createSystemDir("temp");
        new File(SDPATH + Constants.PICTURES + File.separator
                + MyStringUtil.getValueById(context, R.string.app_name)).mkdirs();
    }

    /**
     * Writes the stream to path, creating parent folders, and closes the stream. On a write error
     * the partial file is deleted, so the returned file does not exist.
     */
    public static File writeToSDFile(String path, InputStream input) {
        File file = new File(path);
        file.getParentFile().mkdirs();
        try (InputStream in = input; OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        } catch (IOException e) {
            e.printStackTrace();
            file.delete();
        }
        return file;
    }

    //保存为 JPEG
    public static void saveBitmap(Bitmap bitmap, String path) {
        File file = new File(path);
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
