/*
 * Helpers for local files: checking external storage, reading a whole file into a string, and
 * saving a stream or string under a directory and name. Saving first runs ensureDirAndFile, which
 * creates the directory and an empty file. Then writeBytesToFile writes the data only when it is
 * non-empty.
 */
package com.weltatra.android.sdk.util;

import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtil {
	
	public static final String TAG = FileUtil.class.getSimpleName();

	public static boolean isExternalStorageMounted() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
	public static String readFileText(String path) {
		String text = "";
		try {
			File file = new File(path);
			if (file.exists() || file.isFile() || file.canRead()) {
				try (FileInputStream fis = new FileInputStream(file)) {// 打开文件流
					// available() is taken as the file length, so the whole file is read in one
					// call.
					byte[] b = new byte[fis.available()]; // 得到文件大小
					fis.read(b); // 将文件内容放到数组中
					text = new String(b);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return text;
	}
	
	/**
	 * 存储文件
	 */
	public static String saveStreamToFile(InputStream is, String path, String name) {
		FileUtil.ensureDirAndFile(path, name);
		byte[] data = readAllBytes(is);
		FileUtil.writeBytesToFile(data, new File(path + name));
		return path + name;
	}

	/**
	 * 存储文件
	 */
	public static String saveBytesToFile(String content, String path, String name) {
		FileUtil.ensureDirAndFile(path, name);
		FileUtil.writeBytesToFile(content.getBytes(), new File(path + name));
		return path + name;
	}
	
	/**
	 * Returns true only when the file did not exist and its creation was attempted. An existing
	 * file returns false and is left untouched.
	 */
	public static boolean ensureDirAndFile(String path,String name){
		File baseFile = new File(path);
		if (!baseFile.exists()) {
			if(!baseFile.mkdirs()){				
				System.gc(); 
				new File(path).mkdir();
			}
		}else{
			if(!baseFile.canWrite()){				
				baseFile.delete(); 
				new File(path).mkdirs();
			}		
		}
		
		File file = new File(path + name);

		if (!file.exists() && !file.isFile()) {
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return true;
		}else{
			return false;
		}
		
	}
	private static byte[] readAllBytes(InputStream in) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int n = 0;
		try {
			// Copies in 1 KB chunks; after an IOException the bytes read so far are still
			// returned.
			while ((n = in.read(buffer)) != -1) {
				output.write(buffer, 0, n);
			}
			output.close();
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return output.toByteArray();
	}
	
	public static void writeBytesToFile(byte[] data, File file) {
		// Null or empty data writes nothing. Otherwise FileOutputStream truncates the file, so the
		// data replaces its old content.
		if (GeneralUtil.isNotEmpty(data)) {
			OutputStream output = null;
			try {
				output = new FileOutputStream(file);
				output.write(data);
				data = null;
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				DebugLog.logError(TAG, "FileNotFoundException:"+e.getMessage());
			} catch (IOException e) {
				e.printStackTrace();
				DebugLog.logError(TAG, "IOException:"+e.getMessage());
			}

			// The stream is closed outside the try, so it is closed after a write error too.
			if (GeneralUtil.isNotNull(output)) {
				try {
					output.close();
				} catch (IOException e) {
					e.printStackTrace();
					DebugLog.logError(TAG, "写入文件出错"+e.getMessage());
				}
				output = null;
			}
		}
	}

	public static String getFilesDirPath() {
		return ActivityHelper.getGlobalApplicationContext().getFilesDir()
				.getAbsolutePath().concat(File.separator);
	}
}
