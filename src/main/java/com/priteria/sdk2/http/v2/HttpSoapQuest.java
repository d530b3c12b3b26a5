/*
 * Sends a prepared HttpSoapReborn as a SOAP 1.1 call over HTTP and returns the parsed response
 * after printing it.
 */
package com.priteria.sdk2.http.v2;

import com.priteria.sdk2.http.data.HttpSoapReborn;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class HttpSoapQuest {
	/**
	 * 默认发起请求
	 */
	public static Object quest(HttpSoapReborn data) throws Exception{
		if(data == null){
			throw new Exception("输入参数为空！");
		}
		SoapSerializationEnvelope envelope=new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.bodyOut = data.getQuest();
		envelope.dotNet = false;
		HttpTransportSE  httpTransport = new  HttpTransportSE(data.getURL());
		// The action argument is null, and the header list from HttpSoapReborn goes with the
		// envelope.
		httpTransport.call(null, envelope, data.getHeaders());
		Object obj = envelope.getResponse();
		System.out.println(obj);
		return obj;
	}
}
