/*
 * Loads classes from a dex-bearing archive shipped in the app's assets. The first root asset whose
 * name contains the requested string is copied into the cache directory. A DexClassLoader over
 * that copy is returned, using the cache directory as its optimized output and the app's class
 * loader as parent. A missing asset, a failed copy or an IOException yields null instead of an
 * exception.
 */
package com.gallavio.android;

import android.content.Context;
import android.util.Log;

import dalvik.system.DexClassLoader;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class DynamicLoadJar {

	private static final String TAG = "DynamicLoadJar";

	/**
	 * 动态加载assets里面的dex源码ZIP/APK/JAR
	 * @param ctx
	 * @param file: assets目录下面的Jar文件的名称
	 * @return DexClassLoader
	 * 
	 * IOException在内部处理，如未达到预期目的则会返回null
	 */
	public DexClassLoader loadJarFromAssertName(final Context ctx,final String file) {
        // Matching is by substring: a request for "plugin" picks the first root asset, in list
        // order, whose name contains it, such as "plugin.jar".
        String jarName = file;
		String[] fileList;
		String fileName = "";
		File optimizedDexOutputPath;

        try {
            fileList = ctx.getAssets().list("");
            if (fileList != null) {
                for (int i=0; i < fileList.length; i++) {
                    if (fileList[i].contains(jarName)) {
                        fileName = fileList[i];
                        break;
                    }
                }
            }

            if ("".equals(fileName)) {
                // 说明找不到对应的文件
                return null;
            }
            String cacheDir = ctx.getCacheDir().getAbsolutePath();
            // The copy is named after the requested string, not the matched asset: requesting
            // "plugin" writes "tmp_plugin" in the cache directory.
            String path = cacheDir + File.separator + "tmp_" + jarName;
            if (!copyFileFromAssets(ctx,fileName,path)) {
                return null;
            }

            // 将bin/apk/jar文件写入底层缓存目录后，将其取出来给DexClassLoader
            optimizedDexOutputPath = new File(path);
            // dex compress path
            if (optimizedDexOutputPath.exists() == true) {
                // No native library path is given, and the app's class loader is the parent, so
                // classes it already has are resolved there first.
                DexClassLoader cl = new DexClassLoader(optimizedDexOutputPath.getAbsolutePath(), cacheDir, null,
                        ctx.getClassLoader());
                return cl;
            }
        }catch(IOException e){
            // An IOException from listing, copying or closing is logged and turns into a null
            // result.
            Log.e(TAG, e.getMessage(),e);
        }
		return null;
        
    }

	
    private boolean copyFileFromAssets(Context ctx, String fileName, String path) throws IOException {
    	// TODO 需要扩展检查文件是否写成功，以及文件的大小是否一致
        boolean copyIsFinish = false;
        BufferedInputStream bis = null;
        BufferedOutputStream bos = null;
        InputStream is = null;
        try {
            File file = new File(path);
            is = ctx.getAssets().open(fileName);

            // Any earlier copy is deleted so createNewFile can succeed; if it still returns false,
            // nothing is copied and the method returns false.
            if (file.exists()) {
                file.delete();
            }

            int BUFFER = 1024*10;
			bis = new BufferedInputStream(is, BUFFER);
            boolean isOK = file.createNewFile();

            if (bis != null && isOK) {
                FileOutputStream fos = new FileOutputStream(file);
                bos = new BufferedOutputStream(fos, BUFFER);
                byte[] b = new byte[BUFFER];
                int len = 0;
                // Copies in 10240-byte chunks until read returns 0 or -1.
                while ((len = bis.read(b)) > 0) {
                    bos.write(b, 0, len);
                }
                copyIsFinish = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The nested finally blocks make every close run even if an earlier flush or close
            // throws.
            try {
                if (bos != null) {
                    try {
                        bos.flush();
                    } finally {
                        bos.close();
                    }
                }
            } finally {
                try {
                    if (bis != null) {
                        bis.close();
                    }
                } finally {
                    if (is != null) {
                        is.close();
                    }
                }
            }
        }

        return copyIsFinish;
    }

}
