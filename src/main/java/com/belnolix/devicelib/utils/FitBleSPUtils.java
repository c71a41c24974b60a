package com.belnolix.devicelib.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.io.File;

/**
 * SharedPreferences wrapper; overloads without a fileName use SHARED_PREF_FILE_NAME.
 */
public class FitBleSPUtils {
    private static final String TAG = "FitBleSPUtils";

    /**
     * Lazy singleton with no synchronization; concurrent first calls can create two instances.
     */
    private static FitBleSPUtils instance;
    private Context context;

    public static final String SHARED_PREF_FILE_NAME = "susee";


    /***
     * 清除所有数据
     * @param context
     */
    public static  void clearData(Context context) {
        // Clears only the default file. commit() writes synchronously, so avoid calling this on
        // the main thread.
        context.getSharedPreferences(SHARED_PREF_FILE_NAME, Context.MODE_PRIVATE).edit().clear().commit();
    }


    public FitBleSPUtils(Context context) {
        this.context = context;
    }

    /**
     * Keeps the first Context it is given; pass an application context so an Activity is not held
     * for the process lifetime. Later calls ignore their context.
     */
    public static FitBleSPUtils getInstance(Context context) {
        if(instance == null){
            instance = new FitBleSPUtils(context);
        }
        return instance;
    }

    /**
     * @ 像SP里面写入或更新String数据
     * @param key
     * @param data 传入的String数据
     */
    public boolean addOrModify(String key, String data){
        return addOrModify(SHARED_PREF_FILE_NAME, key, data);
    }

    /**
     * @ 像SP里面写入或更新String数据
     * @param fileName SP文件名
     * @param key
     * @param data 传入的String数据
     */
    public boolean addOrModify(String fileName, String key, String data){
        SharedPreferences.Editor editor = context.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit();
        editor.putString(key,data);
        // commit() blocks until written and returns whether the write succeeded.
        return editor.commit();
    }

    /**
     * @ 像SP里面写入或更新boolean数据
     * @param key
     * @param data 传入的boolean数据
     */
    public boolean addOrModify(String key, boolean data){
        return addOrModify(SHARED_PREF_FILE_NAME, key, data);
    }
    /**
     * @ 像SP里面写入或更新boolean数据
     * @param fileName SP文件名
     * @param key
     * @param data 传入的boolean数据
     */
    public boolean addOrModify(String fileName, String key, boolean data){
        SharedPreferences.Editor editor = context.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit();
        editor.putBoolean(key,data);
        return editor.commit();
    }

    /**
     * @ 像SP里面写入或更新int数据
     * @param key
     * @param data 传入的int数据
     */
    public boolean addOrModify(String key, int data){
        return addOrModify(SHARED_PREF_FILE_NAME, key, data);
    }
    /**
     * @ 像SP里面写入或更新int数据
     * @param fileName SP文件名
     * @param key
     * @param data 传入的int数据
     */
    public boolean addOrModify(String fileName, String key, int data){
        SharedPreferences.Editor editor = context.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit();
        editor.putInt(key,data);
        return editor.commit();
    }


    /**
     * @ 像SP里面写入或更新float数据
     * @param fileName SP文件名
     * @param key
     * @param data 传入的float数据
     */
    public boolean addOrModify(String fileName, String key, float data){
        SharedPreferences.Editor editor = context.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit();
        editor.putFloat(key,data);
        return editor.commit();
    }

    /**
     * @ 像SP里面写入或更新float数据
     * @param key
     * @param data 传入的float数据
     */
    public boolean addOrModify(String key, float data){
        return addOrModify(SHARED_PREF_FILE_NAME, key, data);
    }


    /**
     * @ 像SP里面写入或更新long数据
     * @param fileName SP文件名
     * @param key
     * @param data 传入的long数据
     */
    public boolean addOrModify(String fileName, String key, long data){
        SharedPreferences.Editor editor = context.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit();
        editor.putLong(key,data);
        return editor.commit();
    }

    /**
     * @ 像SP里面写入或更新long数据
     * @param key
     * @param data 传入的long数据
     */
    public boolean addOrModify(String key, long data){
        return addOrModify(SHARED_PREF_FILE_NAME, key, data);
    }

    /**
     * @ 读取SP里面存的String数据
     * @param key
     * @param defvalue 未读摘到时，返回的默认值
     */
    public String getString(String key,String defvalue){
        return getString(SHARED_PREF_FILE_NAME, key, defvalue);
    }

    /**
     * @ 读取SP里面存的String数据
     * @param fileName SP文件名
     * @param key
     * @param defvalue 未读摘到时，返回的默认值
     */
    public String getString(String fileName, String key, String defvalue){
        SharedPreferences sharedPreferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        return sharedPreferences.getString(key,defvalue);
    }

    /**
     * @ 读取SP里面存的boolean数据
     * @param key
     * @param defvalue 未读摘到时，返回的默认值
     */
    public boolean getBoolean(String key,boolean defvalue){
        return getBoolean(SHARED_PREF_FILE_NAME, key, defvalue);
    }

    /**
     * @ 读取SP里面存的boolean数据
     * @param fileName SP文件名
     * @param key
     * @param defvalue 未读摘到时，返回的默认值
     */
    public boolean getBoolean(String fileName, String key, boolean defvalue){
        SharedPreferences sharedPreferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean(key,defvalue);
    }

    /**
     * @ 读取SP里面存的int数据
     * @param key
     * @param defvalue 未读摘到时，返回的默认值
     */
    public int getInt(String key,int defvalue){
        return getInt(SHARED_PREF_FILE_NAME, key, defvalue);
    }

    /**
     * @ 读取SP里面存的int数据
     * @param fileName SP文件名
     * @param key
     * @param defvalue 未读摘到时，返回的默认值
     */
    public int getInt(String fileName, String key, int defvalue){
        SharedPreferences sharedPreferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        // As with the other getters, getInt throws ClassCastException if the key holds a value of
        // a different type.
        return sharedPreferences.getInt(key, defvalue);
    }



    /**
     * @ 读取SP里面存的float数据
     * @param fileName SP文件名
     * @param key
     * @param defvalue 未读摘到时，返回的默认值
     */
    public float getFloat(String fileName, String key, float defvalue){
        SharedPreferences sharedPreferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        return sharedPreferences.getFloat(key, defvalue);
    }


    /**
     * @ 读取SP里面存的float数据
     * @param key
     * @param defvalue 未读摘到时，返回的默认值
     */
    public float getFloat(String key, float defvalue){
        return getFloat(SHARED_PREF_FILE_NAME, key, defvalue);
    }


    /**
     * @ 读取SP里面存的long数据
     * @param fileName SP文件名
     * @param key
     * @param defvalue 未读摘到时，返回的默认值
     */
    public long getLong(String fileName, String key, long defvalue){
        SharedPreferences sharedPreferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        return sharedPreferences.getLong(key, defvalue);
    }


    /**
     * @ 读取SP里面存的long数据
     * @param key
     * @param defvalue 未读摘到时，返回的默认值
     */
    public long getLong(String key, long defvalue){
        return getLong(SHARED_PREF_FILE_NAME, key, defvalue);
    }


    /**
     * @ 删除某个字段数据
     * @param fileName SP文件名
     * @param key
     */
    public boolean deleteItem(String fileName, String key){
        SharedPreferences sharedPreferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        // Returns false for a missing key, so false does not always mean the write failed.
        if (sharedPreferences.contains(key)) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.remove(key);
            return editor.commit();
        }

        Log.d(TAG, "deleteItem " + key + " in SharedPreferences: " + fileName + " no exist");
        return false;
    }

    /**
     * @ 删除某个字段数据
     * @param key
     */
    public boolean deleteItem(String key){
        // Logged at error level on every call, even a normal one.
        Log.e(TAG, "deleteItem: 清空cache");
        return deleteItem(SHARED_PREF_FILE_NAME, key);
    }


    /**
     * @ 删除整个SP存储文件
     * @param fileName SP文件名
     */
    public boolean deleteAll(String fileName){
        // Hard-codes the /data/data layout instead of asking the Context for its data directory.
        // The values already loaded in memory are cleared first, so none is read or written back.
        context.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit().clear().commit();
        File sharedPrefFile = new File("/data/data/" + context.getPackageName()  + "/shared_prefs", fileName + ".xml");
        if (sharedPrefFile.exists()) {
            return sharedPrefFile.delete();
        }

        Log.d(TAG, "SharedPreferences file: " + fileName + " no exist");
        return false;
    }
}
