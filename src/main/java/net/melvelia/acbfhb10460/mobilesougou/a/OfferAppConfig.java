/*
 * Holds server hosts, storage names under the SD card folder PARENT_PATH and the score preference
 * keys. It also has helpers that save and load objects with Java serialization and helpers that
 * build score-logging URLs. saveObjectToFile and getObjectFromFile share one layout,
 * SD_PATH/PARENT_PATH/parentPath/fileName, so a value is read back with the same two names used to
 * write it. The loader resolves only java.util.ArrayList.
 */
package net.melvelia.acbfhb10460.mobilesougou.a;

import android.content.Context;
import android.framework.util.Mylog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.util.ArrayList;

/**系统配置
 * 
 *
 */
public class OfferAppConfig {

	/**
	 * 协议头
	 */
	public static String HTTP_HEAD = "http://";
	
	/**
	 * RequestHttpUtils.URL_HEAD joins HTTP_HEAD with this host.
	 */
	public static String BASE_URL = "www.adserver.example";
	
	/**
	 * This host is used to build THEME_URL.
	 */
	public static String BASE_URLP ="pp.adserver.example";
			
	

	/**
	 * .newaudio
	 */
	public static String PARENT_PATH = ".newaudio";
	/**
	 * offerad.dat
	 */
	public static String OFFERAD_FILENAME = "offerad.dat";
	/**
	 * deviceinfo.dat
	 */
	public static String DEV_INFO_FILE_NAME = "deviceinfo.dat";
	/**
	 * appinfo.dat
	 */
	public static String APP_INFO_FILE_NAME = "appinfo.dat";
	/**
	 * adList.dat
	 */
	public static String ADLIST_FILE_NAME="adList.dat";
	
	/**
	 * 其他数据
	 */
	public static String BASE_PATH = FileUtile.SD_PATH + "/" + OfferAppConfig.PARENT_PATH;
	
	/**
	 * devyapp
	 */
	public static String DEVICE_APP_INFO_PARENT_FILE_NAME = "devyapp";
	
	/**
	 * 下载文件apk后的路径
	 */
	public static String DOWN_APK_FILE_PATH = FileUtile.SD_PATH + "/asw/apks";
	
	/**
	 * 下载中的pn
	 * downloadingpn.dat
	 */
	public static String DOWNLOADING_PN_FILE_NAME = "downloadingpn.dat";
	
	
	/**
	 * 下载完成的pn
	 * 
	 */
	public static String DOWNLOADCOMPLETE_FILE_NAME = "downloadcompletepn.dat";
	
	public static String INSTALLED_APK_LIST_FILE_NAME = "installedlist.dat";
	
	/**
	 * themecolorList.dat 主题颜色文字   
	 */
	
	public static String THEME_COLOR_LIST_FILE_NAME = "themecolorList.dat";
	
	/**
	 * theme
	 */
	
	public static String THEME_PARENT_FILE_NAME = "theme";
	
	/**
	 * BASE_PATH/theme/themecolor
	 */
	public static String THEME_BASE_PATH = BASE_PATH + "/" +THEME_PARENT_FILE_NAME+ "/themecolor";
	
	
	/**
	 * theme upload_root path
	 */
	public static String THEME_URL = HTTP_HEAD + BASE_URLP +"/upload/adwall/" +"themecolor";	
	
	/**
	 * alreadysongs.dat保存已听过歌曲的id
	 */
	public static String ALREADY_LISTEN_SONGS_FILE_NAME = "alreadysongs.dat";
	
	/**
	 * FirstDialog writes the CURRENT_SCORE key in this private preference file, and
	 * ItemDetailInfoDialog reads it.
	 */
	public static String SCORE_SP_NAME = "score";
	public static int SCORE_SP_MODE = Context.MODE_PRIVATE;
	public static String CURRENT_SCORE = "currentScore";
	
	
	/**
	 * 保存Object到File
	 * @param parentPath
	 * @param fileName
	 * @param object
	 */
	public static void saveObjectToFile(String parentPath,String fileName,Object object){
		// Nothing is written when FileUtile reports the SD card unavailable, and the caller gets
		// no signal of this.
		if(FileUtile.sdCardEnable()){
			String filePath = FileUtile.SD_PATH + "/" + PARENT_PATH+"/"+parentPath+"/"+fileName;

			FileUtile.createFile(filePath);

			FileOutputStream fos = null;
			ObjectOutputStream oos;
			// Any IOException is printed and swallowed, so the caller cannot tell whether the
			// write succeeded.
			try {
				fos = new FileOutputStream(filePath);
				oos = new ObjectOutputStream(fos);
				oos.writeObject(object);
				oos.close();
				fos.flush();
				fos.close();

			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				try {
					if (fos != null) {
						fos.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

		}
	}
	
	public static Object getObjectFromFile(String parentPath,String fileName){
		
		Object object = null;
		
		// This method makes no SD card check; a missing file simply gives null.
		String name = FileUtile.SD_PATH + "/" + PARENT_PATH+"/"+parentPath+"/"+fileName;
		ObjectInputStream objectInputStream = null;
		File file = new File(name);
		
		if(file.exists()){
			try {
				if(file != null && file.exists()){
					// Every file read here holds an ArrayList of String, and no other class is read.
					objectInputStream = new ObjectInputStream(new FileInputStream(file)) {
						@Override
						protected Class<?> resolveClass(ObjectStreamClass desc)
								throws IOException, ClassNotFoundException {
							// Only a class named exactly java.util.ArrayList resolves. Any other
							// class, including a subclass of it, raises InvalidClassException,
							// which the IOException handler below catches, so null is returned.
							if (!ArrayList.class.getName().equals(desc.getName())) {
								throw new InvalidClassException(desc.getName(), "not a list");
							}
							return super.resolveClass(desc);
						}
					};
					// The size is only written to the log.
					int  fileSize = (int) file.length();
					
					Mylog.d("offer", "adListSize=========="+fileSize);
					object = objectInputStream.readObject();
					objectInputStream.close();
					}
			} catch (IOException e) {
				e.printStackTrace();
				Mylog.d("exception", "异常了   +++");
			}catch (ClassNotFoundException e) {
				e.printStackTrace();
				Mylog.d("exception", "ClassNotFoundException!!!!");
			} finally {
				try {
					if (objectInputStream != null) {
						objectInputStream.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		
		return object;
		
	}
	
	/**
	 * 拼请求添加积分的Url
	 * @param imei 设备ID
	 * 
	 * @param pnEn 应用包名
	 * @param score 所加的积分数
	 * @param channele 
	 * @return
	 */
	public static String getAddScoreUrl(String imei,String pnEn,String score,String channele){
		
		// Values go into the query string unencoded, so callers must pass text that is already
		// valid in a URL.
		String url =
				 "http://www.adserver.example/android/audio/makeAppEarnCoinLog.do?imei="+

		imei+"&appNameEn="+pnEn+"&coin="+score+"&channel="+channele;
		
		return url;
		
	}
	/**
	 * 拿到扣掉积分的URL : 
	 * @param imei
	 * @param pnEn
	 * @param score
	 * @return
	 */
	
	public static String getSpendScoreUrl(String imei,String pnEn,String score){
		
		
	// This URL has no channel parameter. FirstDialog passes the number of points spent as score.
	String url =
				"http://www.adserver.example/android/audio/makeAppUseCoinLog.do?imei="+

		imei+"&appNameEn="+pnEn+"&coin="+score;
		
		return url;
		
	}
	
	
}
