/*
 * Keeps a floating view, which the application object owns, shown or removed. The choice depends
 * on a stored authorization, two preferences and whether a launcher app is in the foreground. On
 * creation the service starts a task that polls the top running task every two seconds. When the
 * home/not-home state flips, the task publishes progress so the UI thread re-runs the show/hide
 * decision. Each start command also re-runs that decision. The stop action, or a null-intent
 * restart with no authorization or the preference off, ends polling and stops the service.
 */
package com.taldenix.android.nativeapp.action;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.os.IBinder;

import com.taldenix.android.TaldeNixApplication;
import com.taldenix.android.nativeapp.commons.PrefUtil;

import java.util.ArrayList;
import java.util.List;

public class FloatingWindowService extends Service {


    /**
     * Set to this in onCreate before the task is built, because the task's constructor calls
     * getHomes, which reads the package manager through this field.
     */
    private FloatingWindowService mServices = null;
    private ListenHomeTask mListenTask=null;
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    @Override
    public void onCreate() {
        super.onCreate();
        mServices = this;
        mListenTask = new ListenHomeTask();
        // The loop never ends, so it runs on the pool, not on the serial executor every other task shares.
        mListenTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onStart(Intent intent, int startId) {
        if(intent!=null){
            super.onStart(intent, startId);
            if (intent.getAction().equals("com.taldenix.android.intent.action.NOTIFICATION_KEEPALIVE_STOP")) {
                mListenTask.stopTask();
                stopSelf();
            }
        }else{
            if(PrefUtil.getAuthorization(this)==null||!PrefUtil.isQiPaoStartClose(this)){
                mListenTask.stopTask();
                stopSelf();
            }
        }
        // Runs on every start, including right after stopSelf, so the view is re-evaluated at once
        // instead of waiting for the next polled change.
        showOrHidder(mListenTask.isHome());
    }

    @Override
    public void onDestroy() {
        // Ends the polling loop; without this the pool thread would keep polling after the service
        // is gone.
        mListenTask.stopTask();
        mListenTask = null;
        super.onDestroy();
    }

    /**
     * Shows the view only when authorization exists and isQiPaoStartClose is true. isAllShow then
     * shows it everywhere; otherwise it shows only while a launcher is in front. Every other
     * combination removes it. Example: authorized, preference on, isAllShow false, isHome false →
     * removeView.
     */
    private void showOrHidder(boolean isHome){
        TaldeNixApplication app =(TaldeNixApplication)getApplicationContext();
        if(PrefUtil.getAuthorization(this)!=null){
            if(PrefUtil.isQiPaoStartClose(this)){
                if(PrefUtil.isAllShow(this)){
                    app.createView();
                }else{
                    if(isHome){
                        app.createView();
                    }else{
                        app.removeView();
                    }
                }
            }else{
                app.removeView();
            }
        }else{
             app.removeView();
        }

       
    }

    public static void actionStart(Context c) {
        Intent i = new Intent(c, FloatingWindowService.class);
        // This action matches no branch in onStart, so it only creates the service if needed and
        // re-runs the show/hide decision.
        i.setAction("com.taldenix.android.intent.action.NOTIFICATION_KEEPALIVE_START");
        c.startService(i);
    }

    /**
     * The stop variant depends on onStart recognising its action to end polling and stop the
     * service.
     */
    public static void actionStop(Context c) {
        Intent i = new Intent(c, FloatingWindowService.class);
        i.setAction("com.taldenix.android.intent.action.NOTIFICATION_KEEPALIVE_STOP");
        c.startService(i);
    }
    
    /**
     * The constructor runs where the task is created (onCreate, on the main thread) and performs
     * the initial show/hide. doInBackground loops on a pool thread until stopTask is called.
     */
    class ListenHomeTask extends AsyncTask<Object, Integer, Boolean>{
        
        /**
         * Checked once per loop pass, so a stop takes effect only after the current sleep ends.
         */
        private boolean stop=false;
        /**
         * Latest polled value, read on the UI thread by onProgressUpdate to choose show or hide.
         */
        boolean isHome;
        private List<String> homes = null;
        /**
         * Progress is published only when the poll differs from this value, so the view changes on
         * transitions, not on every poll.
         */
        private boolean lastIsHome=false;
        
        
        public ListenHomeTask(){
            stop=false;
            homes = getHomes();
            lastIsHome = isHome();
            showOrHidder(lastIsHome);
        }
        
        public void stopTask(){
            stop = true;
        }
      
        
        @Override
        protected Boolean doInBackground(Object... params){
            while(!stop){
                isHome=isHome();
                if(lastIsHome!=isHome){
                    publishProgress(0);
                    lastIsHome=isHome;
                }
                try {
                    // The two-second interval sets how fast the view reacts to reaching or leaving
                    // the home screen.
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            return true;
        }    
        
        protected void onPostExecute(Boolean result){
            super.onPostExecute(result);
        }
        
        protected void onPreExecute(){
            super.onPreExecute();
        }
      
        protected void onProgressUpdate(Integer... values){
            showOrHidder(isHome);
            super.onProgressUpdate(values);
        }
       
        /**
         * True only when the package of the top task's top activity is one of the launcher
         * packages. A null launcher list, an empty task list or a missing top activity yields
         * false.
         */
        public boolean isHome(){
            ActivityManager mActivityManager = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> rti = mActivityManager.getRunningTasks(Integer.MAX_VALUE); 
            return homes!=null&&rti!=null&&rti.size()>0&&rti.get(0).topActivity!=null?homes.contains(rti.get(0).topActivity.getPackageName()):false;
        }
        
        
        /**
         * Collects the package of every activity that answers the MAIN/HOME intent. It runs once
         * per task, so a launcher installed later is not recognised until the service is
         * recreated.
         */
        private List<String> getHomes() {
            List<String> names = new ArrayList<String>();
            PackageManager packageManager = mServices.getPackageManager();
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            List<ResolveInfo> resolveInfo = packageManager.queryIntentActivities(intent,PackageManager.MATCH_DEFAULT_ONLY);
            for (ResolveInfo resolveInfo1 : resolveInfo) {
                names.add(resolveInfo1.activityInfo.packageName);
            }
            return names;
        }
    }
    

    
}
