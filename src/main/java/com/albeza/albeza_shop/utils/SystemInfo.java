/*
 * Offers a lazily created shared instance bound to the first Context it receives, a WindowInfo
 * factory using that context, and a static lookup of the package that owns the current top task.
 */
package com.albeza.albeza_shop.utils;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

/**系统信息相关的信息，主要是获取WindowInfo
 */
public class SystemInfo {
	private Context context =null;
	private static SystemInfo systemInfo = null;
	
	public SystemInfo(Context context){
		this.context=context;
	}
	
	/**获取SystemInfo实例
	 * @param context
	 * @return
	 */
	public static SystemInfo getInstance(Context context){
		// Later calls return the first instance even when they pass a different Context.
		if(systemInfo==null)systemInfo=new SystemInfo(context);
		return systemInfo;
	}
	
	/**获取WindowInfo
	 * @return
	 */
	public WindowInfo getWindowInfo(){
		return new WindowInfo(context);
	}
	
	/**获取最顶层TopActivity,
	 * 需要uses-permission android:name="android.permission.GET_TASKS"
	 * @return 返回String TopActivity的packagename
	 */
	public static String getTopActivity(Context context){
		try{
			ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			List<ActivityManager.RunningTaskInfo> runningTaskInfos =manager.getRunningTasks(1);
			if(runningTaskInfos!=null&&runningTaskInfos.size()!=0){
				// Takes the base activity of the most recent task; an empty list or any exception
				// yields an empty string.
				return runningTaskInfos.get(0).baseActivity.getPackageName();
			}
		}catch(Exception e){
			
		}
		return "";
	}
}
