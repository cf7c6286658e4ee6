/*
 * Static helpers over java.io.File that create, list, delete and check files by path. Listing
 * walks directories recursively and returns absolute paths, with each directory's contents placed
 * before the directory itself. I/O errors are printed and not rethrown.
 */
package com.dalvivo.GOOSEE.framework.utils;

import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class FileUtil {
    public static void createFile(String path) {
        File file = new File(path);
        if (!file.exists()) {
            try {
                // Parent directories are not created. An IOException, such as one caused by a
                // missing parent, is printed and the method returns normally.
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static ArrayList<String> getFilePathList(String foldPath) {
        String tmp;
        ArrayList<String> filePathList = new ArrayList<String>();
        File file = new File(foldPath);
        File[] fileList = file.listFiles();

        // listFiles returns null when the path is not a directory or cannot be read, and the
        // method then returns null rather than an empty list.
        if (fileList == null) {
            filePathList = null;
        } else {
            for (File fileItem : fileList) {
                if (fileItem.isDirectory()) {
                    tmp = fileItem.getAbsolutePath();
                    ArrayList<String> subPathList = getFilePathList(tmp);
                    // A subdirectory that cannot be listed is kept without its contents.
                    if (subPathList != null) {
                        filePathList.addAll(subPathList);
                    }
                }
                // Directories are added after their contents. For /a holding file x and folder y
                // with z, the result is /a/x, /a/y/z, /a/y, in listFiles order.
                tmp = fileItem.getAbsolutePath();
                filePathList.add(tmp);
            }
        }
        return filePathList;
    }

    /***
     * 删除单个文件
     *
     * @param filePath
     * @return
     */
    public static boolean deleteFile(String filePath) {
        boolean flags = false;

        // A null or empty path counts as deleted and returns true, while a path that does not
        // exist returns false.
        if (TextUtils.isEmpty(filePath)) {
            flags = true;
        } else {
            File file = new File(filePath);
            if (file.exists()) {
                flags = file.delete();
            }
        }
        return flags;
    }

    /***
     * 删除文件组
     *
     * @param filePathList
     */
    public static void deleteFiles(List<String> filePathList) {
        // Delete results are ignored, and a non-empty directory stays in place because File.delete
        // removes only empty directories.
        for (String path : filePathList) {
            File file = new File(path);
            if (file.exists()) {
                file.delete();
            }
        }
    }

    public static boolean isExists(String filePath) {
        boolean isFlags = true;
        if (TextUtils.isEmpty(filePath)) {
            isFlags = false;
        } else {
            File file = new File(filePath);
            isFlags = file.exists();
        }
        return isFlags;
    }
}
