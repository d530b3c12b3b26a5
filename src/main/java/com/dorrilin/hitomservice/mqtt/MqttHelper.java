/*
 * Reads a map of core data from a content provider under a caller-given path, or builds a fixed
 * map in test mode, and writes updated entries back as one JSON string. getAdaptInfo is the read
 * entry point. sendAccountInfo and sendUserType take the map it returned, add keys, serialize it
 * with mapToJson and store it with insertData, each only when the running app's package name
 * matches a literal. The two build methods assemble proxy request URLs from a CoreData, and the
 * receiver helpers register and unregister a DataChangeReceiver for two change actions. The
 * instance fields hold only a topic, a QoS level and a callback, and no static method touches
 * them.
 */
package com.dorrilin.hitomservice.mqtt;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;

import com.priteria.sdk.util.AppChecker;
import com.priteria.sdk.data.CoreData;
import com.priteria.sdk.data.DataChangeReceiver;
import com.priteria.sdk.data.DataConstants;
import com.priteria.sdk.data.DateUtils;
import com.priteria.sdk.manager.CoreDataManager;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;
import org.kobjects.base64.Base64;

public class MqttHelper {

    public String topic;
    public int qos;
    /** The callback a subscription waiting for the service registers for its topic. */
    public IMqttCallback callback;

    public MqttHelper(String topic, int qos) {
        this.topic = topic;
        this.qos = qos;
    }

    public MqttHelper() {
    }

    /**
     * 获取CoreData数据
     */
    public static HashMap getAdaptInfo(Context context,String dataPath,boolean isTest,String note_ip[]) {
        // Stays empty when the package check fails, so in that case the caller gets an empty map
        // and only a dialog is shown.
        HashMap mapCoreData = new HashMap();
        // Test mode returns before any package or date check, and note_ip is used only on this
        // path.
        if(isTest==true){
            return getTestInfo(note_ip);
        }
        //判断安装包
        if(AppChecker.isPackageInstalled(context, "com.dorrilin.hitomservice")){
            // When the literal compares greater than the current time string, the version check is
            // skipped and the provider is queried directly; otherwise
            // CoreDataManager.checkDataVersion runs first and the same query follows.
            String currentDateStr = DateUtils
                .formatDateTime(System.currentTimeMillis());// 获取当前系统时间
            // 如果调换这两个值则证明系统日期异常
            if ("2000-01-01 00:00:00".compareTo(currentDateStr) > 0) {
                mapCoreData = MqttHelper.queryProviderData(context,dataPath);
            } else {
                // 先检查用户中心的核心数据，再读取
                CoreDataManager.checkDataVersion(context);
                mapCoreData = MqttHelper.queryProviderData(context,dataPath);
            }

        }else{
            // Nothing is read on this branch, so the map returned below is the empty one created
            // at the top.
            DateUtils du = new DateUtils(context);
            du.showMessageDialog("请安装用户中心，否则无法获取到适配信息！");
        }
        return mapCoreData;

    }

    /*查询ContentProvider数据*/
    private static HashMap queryProviderData(Context context,String dataPath){
        HashMap mapCoreData = new HashMap();
        ContentResolver resolver = context.getContentResolver();
        Cursor cs = resolver.query(
                Uri.withAppendedPath(DataConstants.USER_DATA_URI, dataPath), null,
                null, null, null);
        // Only the first row is read: each column name becomes a key with that column's value from
        // getString, so a null cursor or one with no rows yields an empty map.
        if (cs != null && cs.moveToFirst()) {
            int colCount = cs.getColumnCount();
            for (int i = 0; i < colCount; i++) {
                mapCoreData.put(cs.getColumnName(i),cs.getString(i));
            }
        }
        // The cursor is closed whether or not it had a row.
        if (cs != null) {
            cs.close();
        }
        return mapCoreData;
    }

    /**
     * 写入账号和密码（仅限launcher）
     * */
    public static void sendAccountInfo(Context context,String account,String password,HashMap mapCoreData,String dataPath){
        // Does nothing unless the package name matches. The caller's map is changed in place
        // before serialization, so it keeps the two added keys afterwards.
        if(context.getPackageName().equals("org.dorrilin.policelauncher6")){
            mapCoreData.put("ACCOUNT", account);//账号
            mapCoreData.put("PASSWORD", password);//密码
            //封装json
            String json=null;
            // If serialization throws, json stays null and no insert happens, so the failure shows
            // only as a stack trace.
            try {
                json = mapToJson(mapCoreData);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if(json!=null){
                insertData(context,json,dataPath);//通知适配更新
            }
        }
    }

    /**
     * Same flow as sendAccountInfo, but it checks a different package name and adds only USERTYPE,
     * replacing any earlier value for that key.
     */
    public static void sendUserType(Context context,String userType,HashMap mapCoreData,String dataPath){
        if(context.getPackageName().equals("com.dorrilin.hitomservice")){
            mapCoreData.put("USERTYPE", userType);
            //封装json
            String json=null;
            try {
                json = mapToJson(mapCoreData);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if(json!=null){
                insertData(context,json,dataPath);//通知适配更新
            }
        }
    }

    /**
     * Stores the whole JSON string as the single DATA column at the provider URI under dataPath,
     * the same URI that queryProviderData reads from.
     */
    public static void insertData(Context context,String json,String dataPath){
        ContentValues values = new ContentValues();
        ContentResolver resolver = context.getContentResolver();
        values.put("DATA", json);
        resolver.insert(Uri.withAppendedPath(DataConstants.USER_DATA_URI, dataPath), values);
    }

    /**
     * 封装json数据
     */
    public static String mapToJson(HashMap mapCoreData) throws JSONException {
        // Every key is cast to String, so a map with a non-String key throws ClassCastException.
        // Values are passed to JSONObject.put unchanged.
        JSONObject jsonObj = new JSONObject();
        Set keys = mapCoreData.keySet();
        for(Object key:keys){
            jsonObj.put((String)key, mapCoreData.get(key));
        }
        return jsonObj.toString();
    }

    /**
     * 广播注册
     */
    public static void registerDataReceiver(Context context,DataChangeReceiver receiver) {
        // One filter carries both change actions, so the receiver is called for either one.
        IntentFilter filter = new IntentFilter("com.priteria.userdata.change");
         filter.addAction("com.priteria.coredata.change");
        context.registerReceiver(receiver, filter);
    }

    /**
     * 广播注销
     */
    public static void unregisterDataReceiver(Context context,DataChangeReceiver receiver) {
        // A null receiver is ignored. Unregistering a receiver that was never registered still
        // throws IllegalArgumentException from the platform.
        if (receiver != null)
            context.unregisterReceiver(receiver);
    }

    /**
     * 封装转换网络地址
     */
    public static String buildProxyUrl(CoreData coreData,String AppVersion,String clientAD,String webAppUrl){
        try {
            URL url = new URL(webAppUrl);
           webAppUrl=url.getPath();
           System.out.println("通过url截取路径："+webAppUrl);
        } catch (MalformedURLException e1) {
            e1.printStackTrace();
        }
        // Parameters are appended in this fixed order with their values as given. Only URLPARAM is
        // Base64-encoded, from the path's platform-default bytes.
        String url="";
        url+="http://"+coreData.getAccessUrl();
        url+="/connYDJW_v1/v1/proxyV5?";
        url+="AD="+AppVersion;

        url+="&IMEI="+coreData.getIMEI();
        url+="&CLIENTAD="+clientAD;
        url+="&USERLOGINID="+coreData.getNumber();
        url+="&TFID="+coreData.getTFID();
        url+="&SIMSN="+coreData.getIMSI();
        url+="&URLPARAM="+org.kobjects.base64.Base64.encode(webAppUrl.getBytes());
        return url;
    }

    /**
     * 封装web应用代理地址，url以base64编码后附加
     */
    public static String buildWebAppUrl(CoreData coreData,String url,String dldslb,String User_agent,String isWebApp) {
        String strUrl="";
        String encoded = Base64.encode(url.getBytes());
        // Any CRLF pairs in the encoded text are removed so the webappurl value stays on one line.
        String str= encoded.replaceAll("\r\n", "");
        strUrl+="http://"+coreData.getAccessUrl();
        strUrl+="/connYDJW_v1/v1/proxyV5?";
        strUrl+="iswebapp="+isWebApp;
        strUrl+="&webappcode="+User_agent;
        strUrl+="&webappchar="+dldslb;
        strUrl+="&webappurl="+str;//base64
        return strUrl;
    }

    /**
     * Builds a fixed map of literal values without any provider access. The three IP keys take
     * note_ip in order only when exactly three entries are given; otherwise each IP key is set to
     * an empty string.
     */
    private static HashMap getTestInfo(String note_ip[]) {
        HashMap mapCoreData = new HashMap();
        mapCoreData.put("STATUS","ACTIVATED");
        mapCoreData.put("MD","SampleCeShi12345678");
        mapCoreData.put("NAME","测试警员");
        mapCoreData.put("NUMBER","999999");
        mapCoreData.put("UNIT","测试单位");
        mapCoreData.put("UNITID","999999999");
        mapCoreData.put("CARDID","513999199909099999");
        mapCoreData.put("IMEI","CeShiIMEI12345678");
        mapCoreData.put("MODEL","CeShi");
        mapCoreData.put("PHONENUMBER","13999999999");
        mapCoreData.put("IMSI","CeShiIMSI12345678");
        mapCoreData.put("TFID","CeShiTFID12345678");
        if(note_ip!=null&&note_ip.length==3){
            mapCoreData.put("IPCONNYDJW",note_ip[0]);
            mapCoreData.put("IPMQTT",note_ip[1]);
            mapCoreData.put("IPGPS",note_ip[2]);
        }else {
            mapCoreData.put("IPCONNYDJW","");
            mapCoreData.put("IPMQTT","");
            mapCoreData.put("IPGPS","");
        }
        mapCoreData.put("ACCOUNT", "999999");
        mapCoreData.put("PASSWORD", "999999");
        return mapCoreData;
    }
}
