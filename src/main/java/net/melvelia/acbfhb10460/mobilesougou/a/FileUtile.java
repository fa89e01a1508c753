/*
 * External-storage helpers: the storage root path, read once when the class loads, a check that
 * storage is mounted, and creating a file together with any missing parent directories.
 */
package net.melvelia.acbfhb10460.mobilesougou.a;

import android.os.Environment;

import java.io.File;
import java.io.IOException;

public class FileUtile {

	public static String SD_PATH = Environment.getExternalStorageDirectory().getAbsolutePath();

	public static boolean sdCardEnable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * 创建文件及其上级目录
	 */
	public static File createFile(String path) {
		File file = new File(path);
		file.getParentFile().mkdirs();
		try {
			// Does nothing if the file already exists; an IOException is only printed, so the
			// returned File may not exist.
			file.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return file;
	}
}
