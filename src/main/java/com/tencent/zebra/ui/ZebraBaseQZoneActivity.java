/*
 * Lets a plugin fragment be written like an Activity by forwarding Activity-style calls to the
 * host activity returned by getActivity(). The one piece of its own state is the content view:
 * setContentView inflates it, onCreateView hands it to the fragment machinery, and findViewById
 * searches inside it. So a subclass must call setContentView before the fragment creates its view.
 * Only getWindow, the two-argument setResult, overridePendingTransition and isFinishing check for
 * a detached fragment. The other forwarders dereference the host directly.
 */
package com.tencent.zebra.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.tencent.component.plugin.PluginFragment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

public class ZebraBaseQZoneActivity extends PluginFragment {
	
	/**
	 * These mirror the Context service names, so subclass code written for an Activity resolves
	 * them unchanged.
	 */
	public static final String LAYOUT_INFLATER_SERVICE = Context.LAYOUT_INFLATER_SERVICE;
    public static final String NOTIFICATION_SERVICE = Context.NOTIFICATION_SERVICE;
    public static final String ACTIVITY_SERVICE = Context.ACTIVITY_SERVICE;
    public static final String INPUT_METHOD_SERVICE = Context.INPUT_METHOD_SERVICE;
    
    /**
     * These match the Activity result codes, cancelled 0 and OK -1.
     */
    public static final int RESULT_CANCELED = 0;
    public static final int RESULT_OK = -1;
	
	/**
	 * Stays null until setContentView runs. findViewById and onCreateView both read it.
	 */
	private View mContentView;
	
	/**
	 * Returns the same host as getOutActivity. It is null while the fragment is not attached to an
	 * activity.
	 */
	public final Activity getThisActivity() {
        return getActivity();
    }
    
    public final Activity getOutActivity(){
    	return getActivity();
    }
    
    public Object getSystemService(String name){
    	return this.getThisActivity().getSystemService(name);
    }
    
    public Window getWindow(){
		Activity activity = this.getThisActivity();
		return activity != null ? activity.getWindow() : null;
	}
    
    public View findViewById(int id){
    	// Before setContentView this returns null for every id.
    	return mContentView == null ? null : mContentView.findViewById(id);
	}
    
    public void setContentView(int layoutResID){
    	// Inflates with a null parent, so the root gets no parent layout params. The fragment must
    	// already be attached, because getLayoutInflater dereferences the host activity.
    	mContentView = getLayoutInflater().inflate(layoutResID, null);
    }
    
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
    	// The inflater and container are ignored. If setContentView has not run yet, this returns
    	// null and the fragment shows no view.
    	return mContentView;
    }
    
    public Context getApplicationContext(){
	   return this.getThisActivity().getApplicationContext();
   }
    
    public ContentResolver getContentResolver(){
	   return this.getThisActivity().getContentResolver();
    }
       
    public Intent getIntent(){
       Intent intent = this.getThisActivity().getIntent();
       // Copies the fragment arguments into the host's own Intent object, so later getIntent calls
       // on the host also see them. For example, arguments {k=1} add extra k=1 and replace any
       // existing k.
       if(getArguments() != null && !getArguments().isEmpty()) {
           intent.putExtras(getArguments());
       }
       
       return intent;
    }
    
    public File getFilesDir(){
       return getThisActivity().getFilesDir();
    }

   public void setResult(int resultCode){
       this.getThisActivity().setResult(resultCode);
   }

   public void setResult(int resultCode, Intent data){
       Activity activity = getThisActivity();
       if(activity != null){
           activity.setResult(resultCode, data);
       }
   }

   public void finish(){
       // isFinishing reports true when detached, so this skips the call when there is no host.
       if(!isFinishing()){
           getThisActivity().finish();
       }
   }

   public void overridePendingTransition(int enterXY, int exitXY){
       // Only the (0, 0) pair, meaning no transition animation, is forwarded. Every other pair is
       // ignored.
       if(enterXY == 0 && exitXY == 0){
           if(this.getThisActivity() != null){
               this.getThisActivity().overridePendingTransition(0,0);
           }
       }
   }

   public boolean isFinishing(){
       Activity activity = getThisActivity();
       if(activity != null){
           return activity.isFinishing();
       }
       // A fragment with no host activity counts as finishing.
       return true;
   }

   public void setTheme(int resid){
       this.getThisActivity().setTheme(resid);
   }

   public boolean requestWindowFeature(int featureId){
       return this.getThisActivity().requestWindowFeature(featureId);
   }

   public Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter){
       return getThisActivity().registerReceiver(receiver, filter);
   }

   public void unregisterReceiver(BroadcastReceiver receiver){
       this.getThisActivity().unregisterReceiver(receiver);
   }

   public File getExternalCacheDir(){
       return this.getThisActivity().getExternalCacheDir();
   }

   public WindowManager getWindowManager(){
       return this.getThisActivity().getWindowManager();
   }

   public PackageManager getPackageManager(){
       return this.getThisActivity().getPackageManager();
   }

   public SharedPreferences getSharedPreferences(String name, int mode){
       return this.getThisActivity().getSharedPreferences(name, mode);
   }

   public LayoutInflater getLayoutInflater(){
       return this.getThisActivity().getLayoutInflater();
   }

   public File getFileStreamPath(String name){
       return this.getThisActivity().getFileStreamPath(name);
   }

   public FileOutputStream openFileOutput(String name, int mode) throws FileNotFoundException {
       return this.getThisActivity().openFileOutput(name, mode);
   }

   public Looper getMainLooper(){
       return this.getThisActivity().getMainLooper();
   }

   public void sendBroadcast(Intent intent){
       this.getThisActivity().sendBroadcast(intent);
   }

}
