/*
 * Reads asset files into strings. jieMi decodes an asset with a DES key taken from the "apk.dat"
 * asset. If that asset can't be read, or decoding fails, it returns the plain AppConfig.file asset
 * instead.
 */
package net.melvelia.acbfhb10460.mobilesougou.utils;

import android.content.Context;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public class JsonTool {
	public static String readJson(Context mContext,String fileName){
		String result = null;
		try {
			InputStreamReader inputReader = new InputStreamReader(mContext.getAssets().open(fileName));
			BufferedReader bufReader = new BufferedReader(inputReader);
			String line="";
			result = "";
			// Lines are joined with no separator, so line breaks are lost. An empty asset gives
			// "", and any failure, such as a missing asset, gives null.
			while((line = bufReader.readLine()) != null)
				result += line;
			bufReader.close();
		}catch (Exception e){
			e.printStackTrace();
			result = null;
		}
		return result;

	}
	public static String jieMi(Context mContext,String fileName ){
		String result = null;
		try {
			if(readJson(mContext,"apk.dat")!=null){
				String[] parts=readJson(mContext,"apk.dat").split("[.]");
				// The key is the second-to-last dot-separated part. Content with no dot makes the
				// index -1, and the exception is caught below, which falls back to AppConfig.file.
				String key=parts[parts.length-2];
				DES des=new DES(key);
				result=des.decode(readJson(mContext,fileName));
			}else{
				result=readJson(mContext,AppConfig.file);
			}



			return result;
		} catch (Exception e) {
			e.printStackTrace();
			result=readJson(mContext,AppConfig.file);
			return result;
		}

	}
}
