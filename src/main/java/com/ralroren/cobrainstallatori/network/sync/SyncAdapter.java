/*
 * Runs the app's background sync, driven by an int request type in the extras. A push request
 * first shows a notification chosen by its push type. Every request that has a type then loads the
 * pending phases from CommandDAO and asks MosServices for their diagnostic notifications. For
 * periodic requests it adds a global notification for each finished command, stores the results
 * through CommandDAO, and sends a local broadcast so operation screens reload. Web service,
 * resource and content provider errors are only logged, and in that case no broadcast is sent.
 */
package com.ralroren.cobrainstallatori.network.sync;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SyncResult;
import android.os.Bundle;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ralroren.cobrainstallatori.R;
import com.ralroren.cobrainstallatori.data.dao.CommandDAO;
import com.ralroren.cobrainstallatori.data.exception.ContentProviderException;
import com.ralroren.cobrainstallatori.model.IFilterableElement;
import com.ralroren.cobrainstallatori.model.Operation;
import com.ralroren.cobrainstallatori.model.phases.Command;
import com.ralroren.cobrainstallatori.model.phases.Phase;
import com.ralroren.cobrainstallatori.model.push.PushType;
import com.ralroren.cobrainstallatori.network.exception.ResourceRequestException;
import com.ralroren.cobrainstallatori.network.exception.WebServiceException;
import com.ralroren.cobrainstallatori.network.rest.mos.MosServices;
import com.ralroren.cobrainstallatori.utils.LogWrapper;
import com.ralroren.cobrainstallatori.utils.NotificationUtils;

import java.util.List;

public class SyncAdapter extends AbstractThreadedSyncAdapter
{
	
	/**
	 * Holds PUSH_REQUEST or PERIODIC_REQUEST; without it onPerformSync returns at once.
	 */
	public static final String	EXTRA_REQUEST_TYPE	= "com.ralroren.cobrainstallatori.network.syncadapter.SyncAdapter.EXTRA_REQUEST_TYPE";
	/**
	 * Read as a string and converted by PushType.getPushType; only used when the request type is
	 * PUSH_REQUEST.
	 */
	public static final String	EXTRA_PUSH_TYPE		= "com.ralroren.cobrainstallatori.network.syncadapter.SyncAdapter.EXTRA_PUSH_TYPE";
	
	public static final int		PUSH_REQUEST		= 1;
	public static final int		PERIODIC_REQUEST	= 2;
	
	private ContentResolver		mContentResolver;
	/**
	 * Kept for the DAO calls, notifications and the local broadcast made during a sync.
	 */
	private Context context;

	private static final String	TAG					= SyncAdapter.class.toString();
	
	public SyncAdapter(Context context, boolean autoInitialize)
	{
		super(context, autoInitialize);
		mContentResolver = context.getContentResolver();
		this.context = context;
	}
	
	public SyncAdapter(Context context, boolean autoInitialize, boolean allowParallelSyncs)
	{
		super(context, autoInitialize, allowParallelSyncs);
		mContentResolver = context.getContentResolver();
		this.context = context;
	}
	
	@Override
	public void onPerformSync(Account account, Bundle extras, String authority, ContentProviderClient provider, SyncResult syncResult)
	{
		LogWrapper.w(TAG, "SyncAdapter is running!!!");
		
		// With no request type, nothing is fetched and no broadcast is sent.
		if(!extras.containsKey(EXTRA_REQUEST_TYPE))
		{
			LogWrapper.w(TAG, "EXTRA_REQUEST_TYPE not found!!");
			return;
		}
		
		int requestType = extras.getInt(EXTRA_REQUEST_TYPE);
		
		// A push request does not return after its notification; it falls through to the same
		// phase refresh as a periodic one.
		if(requestType == PUSH_REQUEST)
		{
			if(!extras.containsKey(EXTRA_PUSH_TYPE) || extras.getSerializable(EXTRA_PUSH_TYPE) == null)
			{
				// These IllegalArgumentExceptions are not caught below, so they escape
				// onPerformSync.
				throw new IllegalArgumentException("PUSH REQUEST received but no EXTRA_PUSH_TYPE sent.");
			}
			
			String extraType = extras.getString(EXTRA_PUSH_TYPE);
			PushType pushType = PushType.getPushType(extraType);
			
			if(pushType == null)
			{
				throw new IllegalArgumentException("PushType can't be null for EXTRA_REQUEST_TYPE = PUSH_REQUEST");
			}
			long commandCode;
			switch(pushType)
			{
				case COMMAND_CHECK:
				{
					// Bundle.getLong yields 0 when "operationCode" is absent, so a push without it
					// notifies with code 0.
					commandCode = extras.getLong("operationCode");
					String correlationId = extras.getString("correlationId");
					String alertBody = extras.getString("alertBody");
					NotificationUtils.sendNotification(context, alertBody, commandCode, correlationId);
					break;
				}
				case DASHBOARD_NEWS:
				{
					String alert = extras.getString("alertBody");
					NotificationUtils.addDashboardNotification(context, alert);
					break;
				}
				default:
				{
					// Only COMMAND_CHECK and DASHBOARD_NEWS are handled here; any other push type
					// aborts the sync before the refresh.
					throw new IllegalArgumentException("pushType " + pushType.name() + " not allowed");
				}
			}
		}
		
		List<Phase> phases = CommandDAO.getPendingPhases(context);
		
		try
		{
			// With no pending phases no service call or store update is made, but the broadcast
			// below is still sent.
			if(phases != null && !phases.isEmpty())
			{
				// Each returned element is cast to Operation in the loop below, so the service
				// must return Operation instances.
				List<IFilterableElement> httpCommands = MosServices.getDiagNotifications(phases);
				
				if(extras.getInt(EXTRA_REQUEST_TYPE) == PERIODIC_REQUEST)
				{
					for(IFilterableElement e : httpCommands)
					{
						for(Phase p : ((Operation) e).getPhases())
						{
							// Only commands that ended OK or KO get a global notification, keyed
							// by their correlation id; pending ones are skipped.
							if(p.getCommand().getStatus() == Command.Status.OK || p.getCommand().getStatus() == Command.Status.KO)
								NotificationUtils.addGlobalNotification(context, p.getCommand().getCorrelationId());
						}
					}
					
				}
				
				// Results are stored for push and periodic requests alike, after the notifications
				// have been added.
				CommandDAO.updateCommands(context, httpCommands);
			}
			Intent i = new Intent();
			i.setAction(context.getString(R.string.action_update_operations));
			LocalBroadcastManager.getInstance(context).sendBroadcast(i);
			Log.d(TAG, "Broadcast sent for operations update");
			
		} catch(WebServiceException e)
		{
			// Logged only: onPerformSync returns normally and the refresh broadcast is skipped.
			LogWrapper.e(TAG, e.getLocalizedMessage());
		} catch(ResourceRequestException e)
		{
			LogWrapper.e(TAG, e.getLocalizedMessage());
		} catch(ContentProviderException e)
		{
			LogWrapper.e(TAG, e.getLocalizedMessage());
		}
	}
}
