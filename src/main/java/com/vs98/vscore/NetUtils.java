/*
 * Exposes the vs98core native library to Java: LAN device search with a scan callback, port and
 * Wi-Fi parameter setup, and per-instance native setup and teardown. Loading the class loads the
 * library and runs native_init once. Each instance registers itself with native code in the
 * constructor, and native_release or native_finalize is reached through release() or garbage
 * collection.
 */
package com.vs98.vscore;

import android.net.wifi.WifiManager;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class NetUtils {
	public static final String TAG = "-jni-NetUtils";
	

	public interface CBScanEvent {
		void onEvent(String devID, String macAddr, int maxCh, String soft, String hard, int netmode,
				int state);
	}
	
	public static native int lanSearchStart(int scantm, CBScanEvent m);
	public static native void lanSearchStop();
	public static native void lanSetPortIndex(int ipindex);
	public static native int lanSetWifiParam(int opt, String ssid, String pwd);
	
	/**
	 * Looks up a method named isWifiApEnabled on the manager's runtime class through reflection;
	 * any of the four caught failures yields false.
	 */
	private static Boolean isWifiApEnabled(WifiManager wifiManager) {
		try {
		        Method method = wifiManager.getClass().getMethod("isWifiApEnabled");
		        return (Boolean) method.invoke(wifiManager);
		} catch (NoSuchMethodException e) {
			return false;
		} catch (IllegalArgumentException e) {
			return false;
		} catch (IllegalAccessException e) {
			return false;
		} catch (InvocationTargetException e) {
			return false;
		}
	}
	
    static {
    	// Because Throwable is caught, a missing library is only logged; the class still loads,
    	// and native calls fail later with UnsatisfiedLinkError.
    	try {
    		Log.i(TAG, "Start loadLibrary(libvs98core.so)" );
    		System.loadLibrary("vs98core");
            native_init();
    		
    	} catch (Throwable e){
    		Log.e(TAG, "The load problem: " + e.getMessage());
    	}
    }
    
    public NetUtils(){
    	Log.i(TAG, "Initialization()");
        // A WeakReference does not keep this object reachable, even when native code holds the
        // reference.
        native_setup(new WeakReference<NetUtils>(this));
    }

    private native void native_finalize();
    public void release(){
    	Log.i(TAG, "release()");
    	native_release();
    }
    private native void native_release();
    private static native void native_init();
    private native int native_setup( Object obj );

	@Override
	protected void finalize() {
		Log.i(TAG, "finalize()");
    	native_finalize();
	}
	
    private long mJniData = 0;

}
