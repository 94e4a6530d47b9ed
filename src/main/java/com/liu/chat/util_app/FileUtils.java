/*
 * Creates an empty file with the given name inside a "zzd" folder under the external storage root
 * and returns it. When storage is not mounted, it shows the sd_failure toast and returns null.
 */
package com.liu.chat.util_app;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.liu.chat.act.R;

import java.io.File;
import java.io.IOException;

/**
 * 创建文件
 */
public class FileUtils {

    /**
     * 创建二进制文件路径
     * @param str
     * @return
     */
    public static File createFile(String str,Context context){
        File file = null;
        if(TextUtils.equals(Environment.getExternalStorageState(), Environment.MEDIA_MOUNTED)){//存在
            StringBuffer path = new StringBuffer();
            path.append(Environment.getExternalStorageDirectory().getAbsolutePath()).append("/zzd");
            File file1 = new File(path.toString());
            if(!file1.exists()){
                // The folder must exist first, or createNewFile below throws IOException.
                file1.mkdir();
            }
            path.append("/").append(str);
            file = new File(path.toString());
            if(!file.exists()){
                try {
                    file.createNewFile();
                } catch (IOException e) {
                    // The File object is still returned even though the file may not exist on
                    // disk.
                    e.printStackTrace();
                }
            }
        }else{
            ToastUtils.makeText(context,R.string.sd_failure , true).show();
        }
        return file;
    }

}
