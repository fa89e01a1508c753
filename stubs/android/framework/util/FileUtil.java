/*
 * Stand-in for android.framework.util, a utility library that no registry serves: a small working
 * replacement with only the members that the app calls.
 */
package android.framework.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;

public class FileUtil {

	/**
	 * Writes text to an app-private file.
	 */
	public static void writeContextFile(Context context, String name, String content) {
		try {
			OutputStream out = context.openFileOutput(name, Context.MODE_PRIVATE);
			out.write(content.getBytes("UTF-8"));
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The text of an app-private file, or null when it is absent.
	 */
	public static String readContextFileToString(Context context, String name) {
		try {
			return readStream(context.openFileInput(name));
		} catch (Exception e) {
			return null;
		}
	}

	static String readStream(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int len;
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
		in.close();
		return out.toString("UTF-8");
	}

	public static void saveObjectToFile(Object object, String path) {
		try {
			new File(path).getParentFile().mkdirs();
			ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(path));
			out.writeObject(object);
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The object serialized in the file, or null when it is absent or unreadable.
	 */
	public static Object loadFileToObject(String path) {
		try {
			ObjectInputStream in = new ObjectInputStream(new FileInputStream(path));
			Object object = in.readObject();
			in.close();
			return object;
		} catch (Exception e) {
			return null;
		}
	}
}
