/*
 * Has the same shape as CoreData, but it loads and sends with the "userAll" type and has no proxy
 * URL builders. The constructor fills a string map from MqttHelper.getAdaptInfo. Getters read the
 * map with default values, parse merges JSON into it, and toJsonString writes it back out.
 * RegisterBroadcaster and UnRegisterBroad attach and detach a DataChangeReceiver, which calls the
 * given DataChangeInterface on change broadcasts.
 */
package com.priteria.sdk.data;

import android.content.Context;
import android.text.TextUtils;

import com.dorrilin.hitomservice.mqtt.MqttHelper;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class UserData
{

    /**
     * Lower-case key names that no getter reads; getValue can still fetch them by name.
     */
    private static String USER_ID_KEY = "userid";
    private static String USER_NAME_KEY = "username";
    private static String UNIT_ID_KEY = "unitid";
    private static String UNIT_NAME_KEY = "unitname";
    private static String ID_CARD_KEY = "sfzh";
    private static String APN_ACCOUNT_KEY = "apnaccount";
    private static String APN_PASSWORD_KEY = "apnpsw";
    private static String ACCESS_URL_KEY = "ipconnydjw";

    /**
     * getStatus falls back to ILLEGAL when STATUS is missing, and parse requires ACTIVATED after
     * merging.
     */
    private static String STATUS_KEY = "STATUS";
    private static String ILLEGAL_VALUE = "ILLEGAL";
    private static String BINDED_VALUE = "BINDED";
    private static String ACTIVATED_VALUE = "ACTIVATED";

    /**
     * Upper-case map keys behind the typed getters; each getter returns "" for a missing entry.
     */
    private static String MD_KEY = "MD";
    private static String NAME_KEY = "NAME";
    private static String NUMBER_KEY = "NUMBER";
    private static String UNIT_KEY = "UNIT";
    private static String UNITID_KEY = "UNITID";
    private static String CARD_ID_KEY = "CARDID";
    private static String IMEI_KEY = "IMEI";
    private static String MODEL_KEY = "MODEL";
    private static String OS_KEY = "OS";
    private static String SERIAL_KEY = "SERIAL";
    private static String PHONE_NUMBER_KEY = "PHONENUMBER";
    private static String IMSI_KEY = "IMSI";
    private static String APN_ACCOUNT_UPPER_KEY = "APNACOUNT";

    private static String APN_PASSWORD_UPPER_KEY = "APNPSW";
    private static String TF_ID_KEY = "TFID";
    private static String ACCESS_URL_UPPER_KEY = "IPCONNYDJW";

    private static String MQTT_URL_KEY = "IPMQTT";
    private static String GPS_URL_KEY = "IPGPS";
    private static String SERVICE_URL_KEY = "IPSERVICE";
    private static String MOBILE_URL_KEY = "IPMOBILE";
    private static String ACCOUNT_KEY = "ACCOUNT";
    private static String PASSWORD_KEY = "PASSWORD";
    private static String USER_TYPE_KEY = "USERTYPE";
    /**
     * White is the default from getUserType when USERTYPE is null or empty.
     */
    private static String BLACK_VALUE = "Black";
    private static String WHITE_VALUE = "White";
    /**
     * BuildData fills this map by replacing it, and parse fills it by putting entries in place;
     * values are cast to String when read.
     */
    private HashMap dataMap = new HashMap<String, String>();
    private Context context;
    /**
     * Only the receiver from the most recent RegisterBroadcaster call is kept for UnRegisterBroad.
     */
    private DataChangeReceiver changeReceiver;
    private boolean isTest = false;
    /**
     * Passed along with isTest to getAdaptInfo whenever BuildData runs.
     */
    private String[] ipconnUrls;

    public UserData(Context context)
    {
        // Same as passing isTest false and a null address list.
        this(context, false,null);

    }

    public UserData(Context context, boolean isTest,String[] ipconnYDJW)
    {
        this.context = context;
        this.isTest = isTest;
        this.ipconnUrls = ipconnYDJW;
        // The map is loaded before the constructor returns. If loading throws, the map stays empty
        // and the getters give defaults.
        this.BuildData(context);
    }

    public void BuildData(Context context)
    {


        try
        {
            // The "userAll" type is what sets this load apart from CoreData's "all". The result
            // replaces the map and drops anything that parse had added.
            dataMap = MqttHelper.getAdaptInfo(context, "userAll", isTest,ipconnUrls);
        }
        catch (Exception e)
        {
            e.printStackTrace();

        }
    }

    public void RegisterBroadcaster(DataChangeInterface dataChange)
    {
        // A second call without UnRegisterBroad replaces the stored receiver, so only the newer
        // one can be unregistered here.
        changeReceiver = new DataChangeReceiver(dataChange);
        MqttHelper.registerDataReceiver(context,changeReceiver);
    }

    public String getStatus()
    {
        String result = (String) dataMap.get(STATUS_KEY);
        return (result != null ? result : ILLEGAL_VALUE);
    }

    public String getMD()
    {
        String result = (String) dataMap.get(MD_KEY);
        return (result != null ? result : "");
    }

    public String getName()
    {
        String result = (String) dataMap.get(NAME_KEY);
        return (result != null ? result : "");
    }

    public String getSFZH()
    {
        String result = (String) dataMap.get(CARD_ID_KEY);
        return (result != null ? result : "");
    }

    public String getNumber()
    {
        String result = (String) dataMap.get(NUMBER_KEY);
        return (result != null ? result : "");
    }

    public String getUnit()
    {
        String result = (String) dataMap.get(UNIT_KEY);
        return (result != null ? result : "");
    }

    public String getUnitID()
    {
        String result = (String) dataMap.get(UNITID_KEY);
        return (result != null ? result : "");
    }

    public String getPhoneNumber()
    {
        String result = (String) dataMap.get(PHONE_NUMBER_KEY);
        return (result != null ? result : "");
    }

    public String getTFID()
    {
        String result = (String) dataMap.get(TF_ID_KEY);
        return (result != null ? result : "");
    }

    public String getIMEI()
    {
        String result = (String) dataMap.get(IMEI_KEY);
        return (result != null ? result : "");
    }

    public String getIMSI()
    {
        String result = (String) dataMap.get(IMSI_KEY);
        return (result != null ? result : "");
    }

    public String getAccessUrl()
    {
        String result = (String) dataMap.get(ACCESS_URL_UPPER_KEY);
        return (result != null ? result : "");
    }

    public String getMqttUrl()
    {
        String result = (String) dataMap.get(MQTT_URL_KEY);
        return (result != null ? result : "");
    }

    public String getGPSUrl()
    {
        String result = (String) dataMap.get(GPS_URL_KEY);
        return (result != null ? result : "");
    }
    public String getIPSERVICE(){

        String result = (String) dataMap.get(SERVICE_URL_KEY);
        return (result != null ? result : "");
    }
    public String getModel()
    {
        String result = (String) dataMap.get(MODEL_KEY);
        return (result != null ? result : "");
    }

    public String getAccount()
    {
        String result = (String) dataMap.get(ACCOUNT_KEY);
        return (result != null ? result : "");
    }

    public String getPassword()
    {
        String result = (String) dataMap.get(PASSWORD_KEY);
        return (result != null ? result : "");
    }

    public String getUserType()
    {
        String result = (String) dataMap.get(USER_TYPE_KEY);

        // Example: USERTYPE absent or "" gives White, and "Black" gives Black.
        return TextUtils.isEmpty(result) ? WHITE_VALUE : result;
    }

    public String getValue(String key)
    {
        // Returns null, not "", when the key is missing.
        return (String) dataMap.get(key);
    }

    public void setDeviceType(String type)
    {
        // Sends with "userAll", the same type used to load this map.
        MqttHelper.sendUserType(context, type, dataMap, "userAll");
    }

    public void setCurrentPolice(String account, String password)
    {
        MqttHelper.sendAccountInfo(context, account, password, dataMap, "userAll");
    }

    public void UnRegisterBroad()
    {
        MqttHelper.unregisterDataReceiver(context,changeReceiver);
    }

    public void parse(JSONObject json) throws JSONException
    {
        Iterator it = json.keys();
        String key, value;
        while (it.hasNext())
        {
            key = (String) it.next();
            value = json.getString(key);
            // Existing entries with the same key are overwritten; keys that are not in json stay.
            dataMap.put(key, value);
        }
        // The check sees the merged map, so STATUS may come from an earlier load. The puts above
        // remain even when this throws.
        if (!ACTIVATED_VALUE.equals(dataMap.get(STATUS_KEY)))
            throw new JSONException("No activated.");
    }

    public static final String toMD()
    {
        // Uses a new random UUID on each call, so results differ between calls; the value is also
        // printed to standard output.
        UUID uuid = UUID.randomUUID();
        String md = Md5Util.md5Half(uuid.toString());
        System.out.println(md);
        return md;
    }

    public String toJsonString() throws JSONException
    {
        JSONObject jb = new JSONObject();
        // Writes every current map entry into a fresh JSONObject and returns its text.
        Set<String> keys = dataMap.keySet();
        for (String k : keys)
            jb.put(k, dataMap.get(k));
        return jb.toString();
    }


}
