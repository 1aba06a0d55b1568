/*
 * Creates, checks, deletes and writes files under the external storage root, appending each name
 * directly to that root path. write2SDFromInput makes the directory, creates the file and copies a
 * stream into it.
 */
package com.example.use.ntaichung.share;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {
    private String SDPATH;

    public FileUtils() {
        // 得到目錄
        SDPATH = Environment.getExternalStorageDirectory() + "/";
    }

    public String getSDPATH() {
        return SDPATH;
    }

    // 建立檔案
    public File creatSDFile(String fileName) throws IOException {
        File file = new File(SDPATH + fileName);
        // createNewFile leaves an existing file as it is; the stream in write2SDFromInput then
        // overwrites it from the start.
        file.createNewFile();
        return file;
    }

    // 建立目錄
    public File creatSDDir(String dirName) {
        File dir = new File(SDPATH + dirName);
        // mkdir creates one level only; if the directory exists or its parent is missing, nothing
        // is created and no error is raised.
        dir.mkdir();
        return dir;
    }

    // 判斷檔案是否存在
    public boolean isFileExist(String fileName) {
        File file = new File(SDPATH + fileName);
        return file.exists();
    }

    public boolean isFileExistDelete(String fileName) {
        File file = new File(SDPATH + fileName);
        // True only when the file existed and was deleted.
        return file.delete();
    }

    // 將一個InputStream裡邊的資料寫入到SD Path
    public File write2SDFromInput(String path, String fileName, InputStream inputStream) {
        File file = null;
        OutputStream outputStream = null;
        try {
            // path is joined to fileName with no separator, so it must end in "/": "docs/" and
            // "a.pdf" give the root plus "docs/a.pdf". The input stream is read to its end but not
            // closed here.
            creatSDDir(path);
            file = creatSDFile(path + fileName);
            outputStream = new FileOutputStream(file);
            byte[] buffer = new byte[4096];
            int length;
            while ((length = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, length);
            }
            outputStream.flush();
        } catch (Exception e) {
            e.printStackTrace();
            file = null;
        } finally {
            try {
                outputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // null when the copy failed.
        return file;
    }
}
