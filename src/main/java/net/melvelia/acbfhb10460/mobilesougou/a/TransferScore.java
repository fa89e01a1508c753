/*
 * Acts as a points callback. When a positive balance is reported, it spends that many points
 * through AppConnect. On success it adds the same amount to the stored current score and reports
 * it with RequestHttpUtils.addScore.
 */
package net.melvelia.acbfhb10460.mobilesougou.a;

import android.content.Context;
import android.content.SharedPreferences;
import android.framework.util.Mylog;

import b.a.d.AppConnect;
import b.a.d.UpdatePointsNotifier;

public class TransferScore implements UpdatePointsNotifier{

	Context context;
	SharedPreferences sp;
	SharedPreferences.Editor editor;
	int wapsScore;
	String imei;
	String pnName;
	String url;
	
	public TransferScore(Context context){
		this.context=context;
		sp=context.getSharedPreferences(OfferAppConfig.SCORE_SP_NAME,OfferAppConfig.SCORE_SP_MODE);
		editor=sp.edit();
		imei=BaseTools.getIMEI(context);
		String[] myKey = context.getPackageName().split("[.]");// 将包名分割
		// Takes the second-to-last package segment, e.g. "a.b.c" gives "b".
		pnName=myKey[myKey.length-2];//取包名相对应值
	}

	@Override
	public void getUpdatePoints(String arg0, int spendPoints) {
		if(spendPoints>0){
			// Kept in a field so the inner success callback credits exactly the amount that was
			// requested, not the value that callback receives.
			wapsScore=spendPoints;
			AppConnect.getInstance(context).spendPoints(spendPoints, new UpdatePointsNotifier() {
				
				@Override
				public void getUpdatePointsFailed(String arg0) {
					Mylog.d("test", "消耗万普积分失败！！");
				}
				
				@Override
				public void getUpdatePoints(String arg0, int spendPoints) {
					Mylog.d("test", "spend waps score success!!");
					int currentScore=sp.getInt(OfferAppConfig.CURRENT_SCORE, 0);
					currentScore+=wapsScore;
					editor.putInt(OfferAppConfig.CURRENT_SCORE, currentScore);
					editor.commit();
					url=OfferAppConfig.getAddScoreUrl(imei, pnName, wapsScore+"", "1");
					RequestHttpUtils.addScore(url);
				}
				
			});
		}else{
			Mylog.d("test", "waps score is 0!!");
		}
		
	}

	@Override
	public void getUpdatePointsFailed(String arg0) {
		
	}

}
