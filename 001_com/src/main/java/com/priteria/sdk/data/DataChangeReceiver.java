package com.priteria.sdk.data;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Maps the two change broadcasts to listener callbacks. Other actions, and a null listener, are
 * ignored.
 */
public class DataChangeReceiver extends BroadcastReceiver
{

	private DataChangeInterface listener;

	public DataChangeReceiver(DataChangeInterface mChangeInterface)
	{
		this.listener = mChangeInterface;
	}

	@Override
	public void onReceive(Context arg0, Intent arg1)
	{
		if(arg1 != null)
		{
			String action = arg1.getAction();
			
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
