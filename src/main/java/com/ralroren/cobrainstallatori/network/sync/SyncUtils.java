package com.ralroren.cobrainstallatori.network.sync;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.ralroren.cobrainstallatori.CobraApplication;
import com.ralroren.cobrainstallatori.utils.LogWrapper;

public class SyncUtils
{
	
	/**
	 * 30 * 1000 = 30000 ms, i.e. 30 seconds.
	 */
	public static final long		FOREGROUND_PERIODIC_SYNC_INTERVAL	= 30 * 1000;
	
	public static final String		ACCOUNT_TYPE				= "com.ralroren.cobrainstallatori";
	public static final String		AUTHORITY					= "com.ralroren.cobrainstallatori.provider";
	/**
	 * Fixed name, so there is only ever one account of this type per name. Adding it again returns
	 * false from addAccountExplicitly.
	 */
	public static final String		ACCOUNT						= "dummyaccount";
	
	private static final String	TAG					= SyncAdapter.class.toString();
	
	/**
	 * Create an entry for this application in the system account list, if it isn't already there.
	 * 
	 * @param context
	 *            Context
	 */
	public static Account setupSync(Context context)
	{
		// Returns the account whether it was just added or already existed.
		Account newAccount = registerStubAccount();
		
		// Inform the system that this account is able to sync, and that ContentProvider will do the job.
		ContentResolver.setIsSyncable(newAccount, AUTHORITY, 1);
		
		// Let the system sync this account automatically.
		ContentResolver.setSyncAutomatically(newAccount, AUTHORITY, true);
		return newAccount;
	}
	
	/**
	 * Requests a periodic-type sync for the stub account, registering the account first if none is found.
	 */
	public static void requestSync()
	{
		// Marked PERIODIC so that SyncAdapter raises global notifications for finished commands.
		Bundle b = new Bundle();
		b.putInt(SyncAdapter.EXTRA_REQUEST_TYPE, SyncAdapter.PERIODIC_REQUEST);
		
		Account[] availableAccounts = AccountManager.get(CobraApplication.context()).getAccountsByType(ACCOUNT_TYPE);
		// The first account of the type is used; registerStubAccount always creates the same name.
		Account mAccount = availableAccounts != null && availableAccounts.length > 0 ? availableAccounts[0] : null;
		if(mAccount == null)
		{
			mAccount = registerStubAccount();
		}

		// Only schedules the sync; onPerformSync runs later on the framework's thread.
		ContentResolver.requestSync(mAccount, AUTHORITY, b);
	}
	
	public static Account registerStubAccount()
	{
		Context context = CobraApplication.context();
		
		// Create account, if it's missing. (Either first run, or user has deleted account.)
		Account newAccount = new Account(ACCOUNT, ACCOUNT_TYPE);
		// Get an instance of the Android account manager
		AccountManager accountManager = (AccountManager) context.getSystemService(Context.ACCOUNT_SERVICE);
		/*
		 * Add the account and account type, no password or user data If successful, return the Account object, otherwise report an error.
		 */
		if(accountManager.addAccountExplicitly(newAccount, null, null))
		{
			Log.i(TAG, "Sync dummy account added with SUCCESS");
		} else
		{
			/*
			 * The account exists or some other error occurred. Log this, report it, or handle it internally.
			 */
			LogWrapper.e(TAG, "Dummy account already present or Error adding dummy account for SyncAdapter");
		}
		// The Account is built locally, so it is usable for sync calls even when adding it failed
		// because it already exists.
		return newAccount;
	}
}
