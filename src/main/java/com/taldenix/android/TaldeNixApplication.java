/*
 * Process-wide state shared by the app's activities. onCreate builds the remote resource cache,
 * the icon manager, the analytics helper with its common properties and the TD helper, which
 * activities fetch through the getters. The class also keeps a session id with its timestamp and a
 * one-shot refresh flag, and can add and remove a floating overlay view through the WindowManager.
 * The resetUncaughtExceptionHandler overloads install a shared handler on the calling thread that
 * knows the active camera.
 */
package com.taldenix.android;

import android.app.Application;
import android.view.View;
import android.view.WindowManager;

import com.taldenix.android.nativeapp.caching.RemoteIconManager;
import com.taldenix.android.nativeapp.caching.RemoteResourceManager;
import com.taldenix.android.nativeapp.caching.StorageDiskCache;
import com.taldenix.android.nativeapp.camera.FBCamera;
import com.taldenix.android.nativeapp.camera.JPCamera;
import com.taldenix.android.nativeapp.commons.ActivityUtil;
import com.taldenix.android.nativeapp.commons.MixPanelEvent;
import com.taldenix.android.nativeapp.commons.MixPanelFunctions;
import com.taldenix.android.nativeapp.commons.NetworkUtil;
import com.taldenix.android.nativeapp.commons.TDFunctions;
import com.taldenix.android.nativeapp.exception.JPUncaughtExceptionHandler;
import com.taldenix.android.nativeapp.view.FloatWindowShowView;
import com.taldenix.android.nativeapp.view.FloatWindowView;

public class TaldeNixApplication extends Application {
    
    private RemoteResourceManager remoteResourceManager;
    private RemoteIconManager remoteIconManager;
    private String sid;
    private long sidTimeStamp = 0;
    /**
     * Starts true, so the first ifForceRefresh call after launch returns true.
     */
    private boolean forceRefresh = true;
    private MixPanelFunctions mixPanel;
    private TDFunctions tdFunctions;

    /**
     * A single handler instance is shared by both camera overloads, and each call updates its
     * camera and former handler.
     */
    private JPUncaughtExceptionHandler exceptionHandler = new JPUncaughtExceptionHandler();

    public void resetUncaughtExceptionHandler(JPCamera camera) {
        exceptionHandler.setJPCamera(camera);
        // The thread's current handler goes into setFormerHandler, and what that call returns
        // becomes the calling thread's handler, so only that thread is affected.
        Thread.currentThread().setUncaughtExceptionHandler(
                exceptionHandler.setFormerHandler(Thread.currentThread()
                        .getUncaughtExceptionHandler()));
    }

    public void resetUncaughtExceptionHandler(FBCamera camera) {
        exceptionHandler.setFBCamera(camera);
        Thread.currentThread().setUncaughtExceptionHandler(
                exceptionHandler.setFormerHandler(Thread.currentThread()
                        .getUncaughtExceptionHandler()));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The disk cache lives under the app's private files directory with the name "cache" and
        // backs the RemoteResourceManager.
        StorageDiskCache diskCache = StorageDiskCache.create(getFilesDir(), "cache");
        remoteResourceManager = new RemoteResourceManager(this, diskCache);
        remoteIconManager = RemoteIconManager.newInstance(this);
        mixPanel = MixPanelFunctions.newInstance(this);
        // These properties are registered once at startup: platform, mobile operator and app
        // version name.
        mixPanel.registerSuperPropeties("platform", "Android");
        mixPanel.registerSuperPropeties("Mobile Operator",
                NetworkUtil.getNetworkOperator(this));
        mixPanel.registerSuperPropeties("App Version", ActivityUtil.getAppVersionName(this));
        tdFunctions = TDFunctions.newInstance(this);
    }
    
    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Pending analytics data is flushed when the system reports low memory.
        mixPanel.flush();
    }

    public RemoteResourceManager getRemoteResourceManager() {
        return remoteResourceManager;
    }

    public RemoteIconManager getRemoteIconManager() {
        return remoteIconManager;
    }
    
    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public long getSidTimeStamp() {
        return sidTimeStamp;
    }

    public void setSidTimeStamp(long sidTimeStamp) {
        this.sidTimeStamp = sidTimeStamp;
    }
    
    public void setSidTimeStampToNow(){
        // Stamps the session with the current wall-clock time in milliseconds since the epoch.
        sidTimeStamp =  System.currentTimeMillis();
    }

    public void setForceRefresh() {
        this.forceRefresh = true;
    }

    /**
     * One-shot read: returns true once and clears the flag, so after setForceRefresh the first
     * call gives true and the next gives false.
     */
    public boolean ifForceRefresh() {
        if (this.forceRefresh) {
            this.forceRefresh = false;
            return true;
        } else
            return false;
    }

    public MixPanelFunctions getMixPanel() {
        return this.mixPanel;
    }
    
    public TDFunctions getTDFunctions(){
        return this.tdFunctions;
    }
    
    
    /**
     * The same LayoutParams object is handed out to callers and passed to addView, so callers must
     * set it up before createView.
     */
    private WindowManager.LayoutParams windowParams = new WindowManager.LayoutParams();
    public WindowManager.LayoutParams getWindowParams() {
        return windowParams;
    }

    private FloatWindowView view = null;
    private FloatWindowShowView showView = null;
    /**
     * Tracks whether the floating view is attached, so createView adds at most one and removeView
     * only removes an attached one.
     */
    private boolean isDisplay = false;

    public void removeView() {
        if (isDisplay) {
            WindowManager wm = (WindowManager) getApplicationContext()
                    .getSystemService(Application.WINDOW_SERVICE);
            wm.removeView(view);
            isDisplay = false;
        }
    }

    /**
     * Each call with nothing displayed builds a new FloatWindowView with the click listener.
     */
    public void createView() {
        if (!isDisplay) {
            view = new FloatWindowView(this);
            view.setOnClickListener(floatViewClick);
            WindowManager wm = (WindowManager) getApplicationContext()
                    .getSystemService(Application.WINDOW_SERVICE);
            wm.addView(view, windowParams);
            isDisplay = true;
        }
    }
    
    private View.OnClickListener floatViewClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The detail view is built lazily; its dismiss listener clears the reference so the
            // next tap builds a new one. While a view exists, a tap shows it only if it is hidden,
            // and each show logs a FloatWindow_onClick event.
            if (null == showView) {
                showView = new FloatWindowShowView(getApplicationContext());
                showView.setOnDismissListener(new FloatWindowShowView.OnDismissListener() {
                    @Override
                    public void dismiss() {
                        showView = null;
                    }
                });
                MixPanelEvent eventShout = new MixPanelEvent("FloatWindow_onClick");
                eventShout.track(getApplicationContext());
                showView.show();
            }else{
                if (!showView.isShowing()){
                    MixPanelEvent eventShout = new MixPanelEvent("FloatWindow_onClick");
                    eventShout.track(getApplicationContext());
                    showView.show();
                }
            }
        }
    };
}
