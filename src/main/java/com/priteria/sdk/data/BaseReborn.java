/*
 * Builds a fixed list of request headers once in the constructor, from the given AD value, values
 * reported by CoreData and the app's manifest meta-data. Callers read the list through getHeaders
 * and may append a URLPARAM entry afterwards.
 */
package com.priteria.sdk.data;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public abstract class BaseReborn {
	CoreData mCoreData;
	String mUrlAndPort;
	String mAD;
	Context mContext;
	/**
	 * Entries keep insertion order, so the order of the adds below is the order callers see.
	 */
	ArrayList<NameValuePair> mheaders = new ArrayList<NameValuePair>();
	public BaseReborn(Context context, String AD){
		mContext = context;
		try {
			mCoreData = new CoreData(mContext);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		mAD = AD;
		mUrlAndPort = mCoreData.getAccessUrl();
		mheaders.add(new BasicNameValuePair("AD", mAD));
		mheaders.add(new BasicNameValuePair("TFID", mCoreData.getTFID()));
		mheaders.add(new BasicNameValuePair("IMEI", mCoreData.getIMEI()));
		mheaders.add(new BasicNameValuePair("USERLOGINID", mCoreData.getNumber()));
		mheaders.add(new BasicNameValuePair("SIMSN", mCoreData.getIMSI()));
		mheaders.add(new BasicNameValuePair("VERSION","1"));
		mheaders.add(new BasicNameValuePair("ISBASE64","false"));
		mheaders.add(new BasicNameValuePair("APP_PACKAGENAME", context.getPackageName()));
		// If reading APP_ID throws for any reason, that header is left out and construction still
		// completes.
		try {
		//应用信息
		ApplicationInfo  appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(),PackageManager.GET_META_DATA);
		 String appId = appInfo.metaData.getString("APP_ID"); 
		 mheaders.add(new BasicNameValuePair("APP_ID", appId));
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	public ArrayList<NameValuePair> getHeaders(){
		return this.mheaders;
	}
	public void setUrlParam(String urlParam){
		// Each call appends another URLPARAM entry rather than replacing one, so two calls leave
		// two entries.
		mheaders.add(new BasicNameValuePair("URLPARAM",urlParam));
	}
}
