/*
 * Receives broadcasts and calls the matching DataChangeInterface callback for each of the two
 * change actions; other actions, a null intent or a null listener do nothing.
 */
package com.priteria.sdk.data;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class DataChangeReceiver extends BroadcastReceiver
{

	/**
	 * Set once in the constructor; it may be null, and onReceive allows for that.
	 */
	private DataChangeInterface listener;

	public DataChangeReceiver(DataChangeInterface listener)
	{
		this.listener = listener;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		if(intent != null)
		{
			String action = intent.getAction();
			
			if("com.priteria.userdata.change".equals(action))
			{
				if(listener != null)
				{
					listener.UserDataChange();
				}
			}
			else if("com.priteria.coredata.change".equals(action))
			{
				if(listener != null)
				{
					listener.CoreDataChange();
				}
			}
		}
	}
}
