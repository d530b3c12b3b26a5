/*
 * Prepares one SOAP call. The constructor creates the body for the given namespace and method and
 * fills the header list from the arguments and CoreData, which also supplies the host part of the
 * URL. addProperty then fills the body, and a sender takes the pieces through getQuest, getHeaders
 * and getURL.
 */
package com.priteria.sdk2.http.data;

import android.content.Context;

import com.priteria.sdk.data.CoreData;

import java.util.ArrayList;
import java.util.List;

import org.ksoap2.HeaderProperty;
import org.ksoap2.serialization.SoapObject;

public class HttpSoapReborn {
	private CoreData mCoreData;
	//SOAP
	public String nameSpace = null;
	public  String methodName = null;
	public List<HeaderProperty> headers = new ArrayList<HeaderProperty>();
	public SoapObject request = null;
	public Context mContext;
	private String mUrlAndPort;
	public HttpSoapReborn(Context context,String NAMESPACE,String method,String AD,String clientAD,String urlparam,String userloginid,boolean base64){
		nameSpace = NAMESPACE;
		methodName = method;
		request = new SoapObject(nameSpace, methodName);
		mContext = context;
		
		try {
			mCoreData = new CoreData(mContext);
		} catch (Exception e) {
			e.printStackTrace();
		}
		mUrlAndPort  = mCoreData.getAccessUrl();
		// A null or empty login id is replaced by the number CoreData reports.
		if(userloginid == null || userloginid.equals("")){
			userloginid = mCoreData.getNumber();
		}
		headers.add(new HeaderProperty("AD", AD));
		headers.add(new HeaderProperty("URLPARAM", urlparam));
		headers.add(new HeaderProperty("USERLOGINID", userloginid));
		headers.add(new HeaderProperty("CLIENTAD",clientAD));
		headers.add(new HeaderProperty("TFID", mCoreData.getTFID()));
		headers.add(new HeaderProperty("IMEI", mCoreData.getIMEI()));
		headers.add(new HeaderProperty("SIMSN", mCoreData.getIMSI()));
		headers.add(new HeaderProperty("VERSION", "v1.0"));
		// Only the flag is recorded as "true" or "false"; nothing here encodes the body.
		if(base64){
			headers.add(new HeaderProperty("ISBASE64", "true"));
		}else{
			headers.add(new HeaderProperty("ISBASE64", "false"));
		}
		
	}
	public List<HeaderProperty> getHeaders(){
		return this.headers;
	}
	public SoapObject getQuest(){
		return this.request;
	}
	/**
	 * Parameters go into the body in call order.
	 */
	public void addProperty(String paramName,String value){
		request.addProperty(paramName, value);
	}
	public String getURL(){
		StringBuilder url = new StringBuilder();
		url.append("http://").append(mUrlAndPort).append("/connYDJW_v1/v1/commPorxy");
		return url.toString();
	}
}
