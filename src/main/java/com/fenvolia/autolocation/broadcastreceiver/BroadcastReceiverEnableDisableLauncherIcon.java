/*
 * Hides the app's launcher icon when a broadcast arrives, by disabling the component that the
 * package's launch intent points to.
 */
package com.fenvolia.autolocation.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

public class BroadcastReceiverEnableDisableLauncherIcon extends BroadcastReceiver {

	public static void setLauncherIconEnabled(Context context, ComponentName componentToEndable, boolean enabled)  
	{  
		PackageManager pm = context.getPackageManager();  

		// DONT_KILL_APP changes the component state without stopping the running process.
		int newSetting = enabled ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED;   
		pm.setComponentEnabledSetting(componentToEndable, newSetting, PackageManager.DONT_KILL_APP); 
	} 

	@Override
	public void onReceive(Context context, Intent intent) {
		Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		ComponentName component = launchIntent.getComponent();
		// The receiver only disables the icon; re-enabling needs a direct call to the static
		// helper with true.
		setLauncherIconEnabled(context, component, false);
	}

}
