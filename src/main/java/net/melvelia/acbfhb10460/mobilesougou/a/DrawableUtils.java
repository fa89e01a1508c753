/*
 * Keeps a shared cache of drawables decoded from file paths, held through soft references, and
 * builds two-state color selectors for buttons. initCache must run before getDrawable, because
 * getDrawable reads the map without a null check. An entry whose referent the garbage collector
 * has cleared is decoded again from its path and replaced.
 */
package net.melvelia.acbfhb10460.mobilesougou.a;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

import java.lang.ref.SoftReference;
import java.util.concurrent.ConcurrentHashMap;

public class DrawableUtils {

	/**
	 * Keyed by file path; a soft reference lets memory pressure drop a decoded drawable while its
	 * key stays in the map.
	 */
	public static ConcurrentHashMap<String, SoftReference<Drawable>> drawableCache = null;
	
	public static void initCache(){
		if(drawableCache == null){
			drawableCache = new ConcurrentHashMap<String, SoftReference<Drawable>>();
		}
	}
	public static Drawable getDrawable(String keyFilePath) {
		Drawable drawable = null;
		
		SoftReference<Drawable> dref = drawableCache.get(keyFilePath);
		if(dref != null){
			drawable = dref.get();
			// The referent was cleared, so the file is decoded again. If createFromPath returns
			// null for an unreadable path, a reference to null is cached, and the next call
			// decodes the file again.
			if(drawable == null ){
				drawableCache.remove(keyFilePath);
				drawable = Drawable.createFromPath(keyFilePath);
				drawableCache.put(keyFilePath, new SoftReference<Drawable>(drawable));
			}
		}else{
			drawableCache.remove(keyFilePath);
			drawable = Drawable.createFromPath(keyFilePath);
			drawableCache.put(keyFilePath, new SoftReference<Drawable>(drawable));
		}
		return drawable;
	}
	/**
	 * 设置颜色选择器
	 * 
	 * @param upColor
	 *            普通
	 * @param downColor
	 *            点击
	 * @param context
	 *            上下文
	 * @return
	 */
	public static StateListDrawable getSelectorColor(Context context,
			String upColor, String downColor) {
		StateListDrawable bg = new StateListDrawable();

		// Color.parseColor accepts strings such as "#f88828" and throws IllegalArgumentException
		// for text it cannot parse.
		ColorDrawable colorDrawableNormal = new ColorDrawable(
				Color.parseColor(upColor));
		ColorDrawable colorDrawablePressed = new ColorDrawable(
				Color.parseColor(downColor));

		// StateListDrawable uses the first state set that matches, so the empty set has to come
		// last as the fallback. The selected and pressed states both show downColor.
		bg.addState(new int[] { android.R.attr.state_selected },
				colorDrawablePressed);
		bg.addState(new int[] { android.R.attr.state_pressed },
				colorDrawablePressed);
		bg.addState(new int[] {}, colorDrawableNormal);

		return bg;
	}
}
