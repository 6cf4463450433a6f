/*
 * Starts the app by creating a log folder, recording the screen size, initializing xUtils and
 * filling static fields that other code reads. It also builds a video proxy cache server on first
 * use, which names cached files by book id plus the URL's filename parameter. It keeps a stack of
 * activities so that exitApp can finish them all before ending the process. initialize must run
 * before any caching, because the cache server reads cacheDir and appConfig.
 */
package com.brineria.xgnyydc.application;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.danikula.videocache.HttpProxyCacheServer;
import com.danikula.videocache.file.FileNameGenerator;
import com.brineria.xgnyydc.util.NetworkHelper;
import com.brineria.xgnyydc.util.StorageUtils;

import java.io.File;
import java.util.Stack;

import org.xutils.x;

import com.brineria.xgnyydc.application.CrashHandler;
import com.brineria.xgnyydc.application.CrashHandlerBase;

public class MyApplication extends BaseApplication {
    public static MyApplication instance;
    public static String secretKey=null;
    /**
     * Holds activities passed to addActivity until they are removed or cleared by
     * finishAllActivities; it is created on the first add.
     */
    public static Stack activityStack;
    public int screenWidth=0;
    public int screenHeight=0;
    public HttpProxyCacheServer proxyCacheServer;
    public static String cacheDir;
    public static pay.PayOrder appConfig;
    public static String deviceInfo="";



    @Override
    public void onCreate() {
        super.onCreate();
        this.initialize();
    }

    public void initialize()
    {
        File file = new File(StorageUtils.getStorageDir(this)+"/log");
        if(!file.exists())
        {
            file.mkdirs();
        }
        // Set here so getInstance returns the running Application instead of constructing a new
        // one.
        instance=this;
        DisplayMetrics metric=this.getResources().getDisplayMetrics();
        screenWidth= metric.widthPixels;
        screenHeight= metric.heightPixels;
        x.Ext.init(this);
        x.Ext.setDebug(false);
        secretKey= NetworkHelper.decodeKey("aeddaca5cdc65da9f3e56e14b1141ca3");
        // Must be set before any video is cached, since CacheFileNameGenerator reads
        // appConfig.bookId.
        appConfig= pay.PayOrder.getInstance();
        //视频缓存相关的
        cacheDir=this.getFilesDir()+"/videocache/";
    }
    /**
     * 获取设备相关的信息
     */
    public static  String getDeviceInfo()
    {
        // Returns the cached value; if NetworkHelper gives an empty string, deviceInfo stays empty
        // and the lookup repeats on the next call.
        if(!TextUtils.isEmpty(deviceInfo))
        {
            return deviceInfo;
        }
        deviceInfo=NetworkHelper.getDeviceInfo(MyApplication.getInstance());
        return deviceInfo;
    }
    public static HttpProxyCacheServer getProxyCacheServer() {
        MyApplication application=MyApplication.getInstance();
        // Built once on the first call and then reused. It uses cacheDir if that folder exists or
        // can be created, and otherwise keeps the builder's default directory.
        if (application.proxyCacheServer == null) {
            File f=new File(cacheDir);
            if(f.exists() || f.mkdirs()){
                application.proxyCacheServer = new HttpProxyCacheServer.Builder(application)
                        .fileNameGenerator(new CacheFileNameGenerator())
                        .cacheDirectory(f)
                        .build();
            }else{
                application.proxyCacheServer = new HttpProxyCacheServer.Builder(application).fileNameGenerator(new CacheFileNameGenerator()).build();
            }
        }
        return application.proxyCacheServer;
    }
    /**
     * 从网络上地址 转换到本地 缓存文件
     */
    public static class CacheFileNameGenerator implements FileNameGenerator
    {
        @Override
        public String generate(String url) {
            Uri myurl=Uri.parse(url);
            // Example: bookId 12 and a URL ending in ?filename=a.mp4 give "12_a.mp4"; if the
            // parameter is missing, string concatenation of null gives "12_null".
            return  appConfig.bookId+"_"+myurl.getQueryParameter("filename");
        }
    }
    public static MyApplication getInstance() {
        if(instance==null)
            instance=new MyApplication();
        return instance;
    }
    @Override
    public CrashHandlerBase getCrashHandler() {
        // Never returns null, so BaseApplication always installs this handler for this class.
        return new CrashHandler( appContext);
    }
    //添加Activity到堆栈
    public void addActivity(Activity activity) {
        if (activityStack == null) {
            activityStack = new Stack();
        }
        activityStack.add(activity);
    }
    //移除某个activity
    public void removeActivity(Activity activity)
    {
        if (activityStack != null && activity != null) {
            activityStack.remove(activity);
        }
    }
    //结束所有的activity
    public  void exitApp()
    {
        // A failure while finishing activities is ignored, so System.exit(0) still ends the
        // process.
        try {
            finishAllActivities();
        } catch (Exception e) {

        }
        System.exit(0);
    }
    public  void finishAllActivities()
    {
        if (activityStack != null) {
            // The size is read once before the loop, and finish() is called on each non-null
            // entry; the stack is emptied afterwards.
            for (int i = 0, size = activityStack.size(); i < size; i++) {
                if (activityStack.get(i) != null) {
                    ((Activity) activityStack.get(i)).finish();
                }
            }
            activityStack.clear();
        }
    }
}
