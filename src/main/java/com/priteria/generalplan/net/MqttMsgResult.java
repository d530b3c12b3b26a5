/*
 * Holds one message as a type string plus the JSON text it arrived with, and carries it between
 * components as a Parcelable. fromJson parses a message, reads its TYPE and keeps the
 * re-serialized object. The private getters then parse that stored text again on each call to pull
 * out single fields. typeToCode maps each listed type to an int code, isSwitchType picks out five
 * of the types, and the Parcelable methods write and read the two strings in a fixed order.
 */
package com.priteria.generalplan.net;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MqttMsgResult implements Parcelable {
	public static final String OPERATIONACTION="com.priteria.generalplan.net.localoperation";
	public static final String WHATKEY="WHATKEY";
	
	// json字段
	private static String TYPE_KEY = "TYPE";
	private static String CONTENT_KEY = "CONTENT";

	// 业务类型
	public static final String TYPE_GPS = "GPS";
	private static String TYPE_WIFI = "WIFI";
	private static String TYPE_BLUETOOTH = "BLUETOOTH";
	private static String TYPE_CAMERA = "CAMERA";
	private static String TYPE_LOCK_SCREEN = "LOCK_SCREEN";
	private static String TYPE_RESTORE_SETTING = "RESTORE_SETTING";
	private static String TYPE_PRINT_SCREEN = "PRINT_SCREEN";
	private static String TYPE_GET_CPU_INFO = "GET_CPU_INFO";
	private static String TYPE_GET_APP_INFO = "GET_APP_INFO";
	private static String TYPE_ORP_PHONE = "ORP_PHONE";
	private static String TYPE_APP_INSTALL = "APP_INSTALL";
	private static String TYPE_APP_UNINSTALL = "APP_UNINSTALL";
	private static String TYPE_APP_PREVENT_UNINSTALL = "APP_PREVENT_UNINSTALL";
	private static String TYPE_ACCESS_FIREWALL = "ACCESS_FIREWALL";

	// CONTENT字段
	private static String STATUS_KEY = "STATUS";
	private static String PWD_KEY = "PWD";
	private static String URL_KEY = "URL";
	private static String PACKAGE_KEY = "PACKAGE";
	private static String ACCESSIP_KEY = "ACCESSIP";

	// CONTENT，STATUS字段取值
	private static String VALUE_1_A = "1";
	private static String VALUE_2 = "2";
	private static String VALUE_1_B = "1";
	private static String VALUE_0_A = "0";
	private static String VALUE_1_C = "1";
	private static String VALUE_0_B = "0";
	private static String VALUE_1_D = "1";
	private static String VALUE_0_C = "0";

	// 组装型业务消息编码
	private static int CODE_GPS = 0x10001;
	private static int CODE_WIFI = 0x10002;
	private static int CODE_BLUETOOTH = 0x10003;
	private static int CODE_CAMERA = 0x10004;
	private static int CODE_LOCK_SCREEN = 0x10005;
	private static int CODE_RESTORE_SETTING = 0x10006;
	private static int CODE_PRINT_SCREEN = 0x10007;
	private static int CODE_GET_CPU_INFO = 0x10008;
	private static int CODE_GET_APP_INFO = 0x10009;
	private static int CODE_ORP_PHONE = 0x10011;
	private static int CODE_APP_INSTALL = 0x10012;
	private static int CODE_APP_UNINSTALL = 0x10013;
	private static int CODE_APP_PREVENT_UNINSTALL = 0x10014;
	private static int CODE_ACCESS_FIREWALL = 0x10015;

	// 业务类型
	public String type = "";
	// 消息json内容
	public String json = "";

	public void setType(String t) {
		type = t;
	}

	private String getType() {
		return type;
	}

	/**
	 * True only for GPS, WIFI, BLUETOOTH, CAMERA and RESTORE_SETTING. type starts as an empty
	 * string, but after setType(null) this call throws NullPointerException.
	 */
	private boolean isSwitchType() {
		return type.equals(TYPE_GPS) || type.equals(TYPE_WIFI)
				|| type.equals(TYPE_BLUETOOTH) || type.equals(TYPE_CAMERA)
				|| type.equals(TYPE_RESTORE_SETTING);
	}

	public void setJSonObject(String jsonObject) {
		json = jsonObject;
	}

	/**
	 * Each getter builds a new JSONObject from json and reads its key at the top level. A missing
	 * key or unparsable text throws JSONException.
	 */
	private String getStatus() throws JSONException {
		return new JSONObject(json).getString(STATUS_KEY);
	}

	private String getPwd() throws JSONException {
		return new JSONObject(json).getString(PWD_KEY);
	}

	private String getUrl() throws JSONException {
		return new JSONObject(json).getString(URL_KEY);
	}

	private String getPackageName() throws JSONException {
		return new JSONObject(json).getString(PACKAGE_KEY);
	}

	private ArrayList getAccessIps() throws JSONException {
		ArrayList list = new ArrayList();
		JSONObject jsonObj = new JSONObject(json);
		// ACCESSIP must be an array. Each element is added with getString, so an empty array gives
		// an empty list and a missing key throws.
		JSONArray array = jsonObj.getJSONArray(ACCESSIP_KEY);
		int max = array.length();
		for (int i = 0; i < max; i++) {
			list.add(array.getString(i));
		}
		return list;
	}

	/**
	 * 通过json解析对象
	 */
	private static MqttMsgResult fromJson(String jsonMsg) throws JSONException {
		MqttMsgResult result = new MqttMsgResult();
		JSONObject json = new JSONObject(jsonMsg);
		// TYPE is required: without it getString throws and no object is returned. The stored json
		// comes from JSONObject.toString of the parsed object, so whitespace is dropped and key
		// order may differ from the input.
		String type = json.getString(TYPE_KEY);
		result.setType(type);
		result.setJSonObject(json.toString());
		return result;
	}

	/**
	 * 将业务类型转换为消息编码，未知类型返回0
	 */
	private static int typeToCode(String type) {
		// A plain chain of equals checks. For example, CAMERA matches on the fourth comparison and
		// yields 0x10004, while a null type throws NullPointerException at the first equals.
		int code = 0;
		if (type.equals(TYPE_GPS)) {
			code = CODE_GPS;
		} else if (type.equals(TYPE_WIFI)) {
			code = CODE_WIFI;
		} else if (type.equals(TYPE_BLUETOOTH)) {
			code = CODE_BLUETOOTH;
		} else if (type.equals(TYPE_CAMERA)) {
			code = CODE_CAMERA;
		} else if (type.equals(TYPE_LOCK_SCREEN)) {
			code = CODE_LOCK_SCREEN;
		} else if (type.equals(TYPE_RESTORE_SETTING)) {
			code = CODE_RESTORE_SETTING;
		} else if (type.equals(TYPE_PRINT_SCREEN)) {
			code = CODE_PRINT_SCREEN;
		} else if (type.equals(TYPE_GET_CPU_INFO)) {
			code = CODE_GET_CPU_INFO;
		} else if (type.equals(TYPE_GET_APP_INFO)) {
			code = CODE_GET_APP_INFO;
		} else if (type.equals(TYPE_ORP_PHONE)) {
			code = CODE_ORP_PHONE;
		} else if (type.equals(TYPE_APP_INSTALL)) {
			code = CODE_APP_INSTALL;
		} else if (type.equals(TYPE_APP_UNINSTALL)) {
			code = CODE_APP_UNINSTALL;
		} else if (type.equals(TYPE_APP_PREVENT_UNINSTALL)) {
			code = CODE_APP_PREVENT_UNINSTALL;
		} else if (type.equals(TYPE_ACCESS_FIREWALL)) {
			code = CODE_ACCESS_FIREWALL;
		}
		return code;
	}

	/***************************************************************************************************
	 * android系统注册要实现的接口
	 ***************************************************************************************************/
	public static final Parcelable.Creator<MqttMsgResult> CREATOR = new Parcelable.Creator<MqttMsgResult>() {
		public MqttMsgResult createFromParcel(Parcel in) {
			MqttMsgResult result = new MqttMsgResult();
			// Reads type and then json, the same order writeToParcel writes them. Swapping either
			// side would put each string into the other field.
			result.type = in.readString();
			result.json=in.readString();
			return result;
		}

		public MqttMsgResult[] newArray(int size) {
			return new MqttMsgResult[size];
		}
	};

	@Override
	public int describeContents() {
		// No file descriptors are written, so no content flags are set.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// This write order must stay in step with createFromParcel in CREATOR.
		dest.writeString(type);
		dest.writeString(json);
	}
}
