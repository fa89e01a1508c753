/*
 * Fetches a JSON list of screen ads on a background thread, parses it into ScreenAd objects and
 * saves the list as a serialized file. doInBackground builds the request and returns the raw
 * response. onPostExecute passes it to getScreenAd and writes any non-null result to the file
 * named by ApkAConfig.getAbObjectFileName. getScreenAd drops ads whose package is already
 * installed, resolves relative paths against a base URL and shuffles the result.
 */
package net.melvelia.acbfhb10460.mobilesougou.a;

import android.content.Context;
import android.framework.util.AndroidUtil;
import android.framework.util.FileDownUtil;
import android.framework.util.FileUtil;
import android.framework.util.Mylog;
import android.framework.util.UrlUtil;
import android.os.AsyncTask;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScreenAdTask extends AsyncTask<Void,Void,String>{
	
	public Context context;
	
	public ScreenAdTask(Context context){
		this.context=context;
	}

	@Override
	protected String doInBackground(Void... params) {
		String url= "http://www.adserver.example/android/ad/screenRequest.do?imei="+BaseTools.getIMEI(context)+"&app="+AppPackageInfoTool.getPackageName(context)+"&chnId="+BaseTools.getManifestString(context, "market_code", "myapk");
		Log.i("add",FileDownUtil.getHttpContent(url)+">>>>>>>>>>>>>>");
		return FileDownUtil.getHttpContent(url);
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		
		// Parsing runs before the null check on result, which is harmless because getScreenAd
		// returns null for null or empty input.
		List<ScreenAd> adList = getScreenAd(context,result);
		if (result != null) {
			Log.i("add", result + "=====");
		} else {
			Log.i("add", "jsong problem");
		}
		// A null list leaves the saved file untouched. An empty, non-null list, such as when every
		// ad is already installed, still overwrites it.
		if (adList != null) {
			Log.i("add", adList.size() + "ccc");
			String fileName=ApkAConfig.getAbObjectFileName(context, "article_ad_list.dat");
			FileUtil.saveObjectToFile(adList, fileName);
		} else {
			Log.i("add", "解析错误");
		}

	}
	
	/**
	 * Returns null for null, empty or malformed JSON and for a missing or empty "screenAds" array
	 * (getJSONArray throws when the key is absent). Otherwise it returns a shuffled, possibly
	 * empty list.
	 */
	public List<ScreenAd> getScreenAd(Context context,String json){
		JSONArray jsonArray;
		JSONObject adJson;
		List<ScreenAd> adList=null;
		if(json!=null&&json.length()!=0){
			Log.i("add", "-------------jsong!=null-------------");
			try {
				adJson=new JSONObject(json);
				jsonArray = adJson.getJSONArray("screenAds");
				String baseImgUrl;
				// A missing "baseUrl" makes getString throw, so the fallback host is used instead
				// of failing the whole parse.
				try{
					baseImgUrl=adJson.getString("baseUrl");
					Mylog.e("test", "no exception!!!!!!!!!!!!");
				}catch(Exception e){
					Mylog.e("test", "exception!!!!!!!!!!!!");
					baseImgUrl="http://www.adserver.example/";
				}
				if(!baseImgUrl.endsWith("/")){
					baseImgUrl=baseImgUrl+"/";
				}
				if(jsonArray!=null&&jsonArray.length()>0){
					Log.i("add", "---------------------------"+jsonArray.length());
					adList=new ArrayList<ScreenAd>();
					for(int i=0;i<jsonArray.length();i++){
						JSONObject jsonObject=jsonArray.getJSONObject(i);
						String pn=jsonObject.optString("pn");
						// Ads for packages already on the device are dropped, so only uninstalled
						// apps are offered.
						if(AndroidUtil.haveInstalledPackage(context, pn)){
							Mylog.d("wcc","已安装");
						}else{
							ScreenAd ad=new ScreenAd();
							ad.setPackageName(pn);
							ad.setId(jsonObject.optString("id"));
							// Every ad gets the fixed ad id 100, separate from the server's "id"
							// string.
							ad.setAdId(100);
							ad.setName(jsonObject.optString("ti"));
							ad.setIntro(jsonObject.optString("in"));
							String ifn=jsonObject.optString("ifn");
							// http and https values are kept as they are; anything else gets a
							// leading "/" and is resolved against the base, e.g. "icons/a.png"
							// becomes "/icons/a.png". A missing "ifn" gives "" from optString,
							// which becomes "/". The "sfn" and "afn" fields below follow the same
							// rule.
							if(ifn.startsWith("http://")||ifn.startsWith("https://")){
								ad.setIconUrl(ifn);
							}else{
								if(!ifn.startsWith("/")){
									ifn="/"+ifn;
								}
								ad.setIconUrl(UrlUtil.getAbsoluteUrl(baseImgUrl,ifn));
							}
							String sfn=jsonObject.optString("sfn");
							if (sfn.startsWith("http://")||sfn.startsWith("https://")){
							    	ad.setPopImageUrl(sfn);
							}
							else {
							    	if (!sfn.startsWith("/")){
							    	    	sfn = "/" + sfn;
							    	}
							    	ad.setPopImageUrl(UrlUtil.getAbsoluteUrl(baseImgUrl, sfn));
							}
							Mylog.d("test", "sfn is >>>>>>>>>>>>>>>:"+sfn+">>>>>>>>>>>>>"+UrlUtil.getAbsoluteUrl(baseImgUrl, sfn));
							ad.setNeedCheck(jsonObject.optString("nc"));
							String afn=jsonObject.optString("afn");
							if(afn.startsWith("http://")||afn.startsWith("https://")){
								ad.setApkUrl(afn);
							}else{
								if(!afn.startsWith("/")){
									afn="/"+afn;
								}
								ad.setApkUrl(UrlUtil.getAbsoluteUrl(baseImgUrl,afn));
							}
							// The size stays a string here; JXListAdapter later parses it as an
							// integer byte count.
							ad.setApkFileSize(jsonObject.optString("afs"));
							adList.add(ad);
						}
					}
					Collections.shuffle(adList);//乱序操作
					Mylog.d("wcc",adList.size()+"yuan");
					return adList;
				}else{
					Log.i("add", "-------------jsongArray==null||0--------------");
				}
			} catch (JSONException e) {
				e.printStackTrace();
				adList=null;
			}
		}else{
			Log.i("add", "-------------adjsong=null||0--------------");
		}
		return adList;
	}

}
