/*
 * Persists the app configuration as JSON in the "config" preferences, with the ad flag also kept
 * as a separate boolean. load falls back to a built-in JSON default when nothing is stored.
 */
package com.dortevel.pianku.util.prefs;

import com.google.gson.Gson;
import com.dortevel.pianku.bean.AppConfig;
import com.dortevel.pianku.util.SharedPrefsUtil;
import com.dortevel.pianku.util.StringUtil;

public class ConfigStore {

    public static void save(AppConfig appConfig) {
        // The ad flag is written before the full JSON, so it is stored even though it also appears
        // inside the JSON.
        saveAdFlag(appConfig.isLoadAd());
        SharedPrefsUtil.getInstance("config").putString("APPCONFIG", new Gson().toJson(appConfig));
    }

    public static AppConfig load() {
        // The built-in default uses single quotes, which Gson's lenient String parsing accepts.
        // Each host entry pairs a URL and a label separated by '@'.
        String jsonString = SharedPrefsUtil.getInstance("config").getString("APPCONFIG","{\n" +
                "        'wxPublicName': '示例公众号',\n" +
                "        'wxCode': 'example_wx',\n" +
                "        'canPay': false,\n" +
                "        'loadAd': false,\n" +
                "        'hosts': [\n" +
                "            'https://m.line1.example@线路一',\n" +
                "            'https://m.line2.example@线路二',\n" +
                "            'https://m.line3.example@线路三',\n" +
                "            'https://m.overseas.example@海外专线'\n" +
                "        ]\n" +
                "    }");
        if (StringUtil.isBlank(jsonString)) {
            return null;
        }
        // Malformed JSON is logged and yields null, so callers must handle a null config.
        try {
            return new Gson().fromJson(jsonString, AppConfig.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static void saveAdFlag(Boolean flag){
        SharedPrefsUtil.getInstance("config").putBoolean("AD",flag);
    }



}
