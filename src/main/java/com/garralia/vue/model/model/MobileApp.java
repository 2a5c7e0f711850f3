/*
 * Holds an app entry bound from JSON with an id, a name and an AppInfo string that itself holds a
 * JSON array of key/value pairs. getAppInfoByKey turns that string into a lookup map on first use.
 */
package com.garralia.vue.model.model;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MobileApp {

    @SerializedName("Id")
    @Expose
    protected int id;

    @SerializedName("Name")
    @Expose
    protected String name;

    @SerializedName("AppInfo")
    @Expose
    protected String appInfo;

    Map<String,String> appInfoMap;

    public MobileApp(){
    }

    // Parses the JSON key/value list in appInfo on first use and caches it as a map.
    public String getAppInfoByKey(String key){

        // The map is rebuilt whenever it is empty, so an AppInfo with no pairs is parsed again on
        // every call.
        if (appInfoMap == null || appInfoMap.isEmpty() ) {

            Type founderSetType = new TypeToken<ArrayList<KeyValuePair>>(){}.getType();
            Gson gson = new Gson();
            ArrayList<KeyValuePair> keyValuePairs = gson.fromJson(this.appInfo, founderSetType);
            // Gson returns null for a null AppInfo, which is treated as an empty list.
            if (keyValuePairs == null) { keyValuePairs = new ArrayList<KeyValuePair>(); }

            appInfoMap = new HashMap<String, String>();
            for (KeyValuePair kvp : keyValuePairs){
                // With duplicate keys the later pair wins, so
                // [{"Key":"a","Value":"1"},{"Key":"a","Value":"2"}] maps a to 2.
                appInfoMap.put(kvp.getKey(),kvp.getValue());
            }
        }

        // Returns null for a key the AppInfo does not contain.
        return appInfoMap.get(key);
    }

    public int getId() {
        return id;
    }

    private static class KeyValuePair {

        @SerializedName("Key")
        @Expose
        private String key;

        @SerializedName("Value")
        @Expose
        private String value;

        public KeyValuePair(){}

        private String getKey(){
            return this.key;
        }

        private String getValue(){
            return this.value;
        }
    }

}
