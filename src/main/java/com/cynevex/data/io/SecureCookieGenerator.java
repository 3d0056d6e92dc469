/*
 * Produces an authentication Cookie for one Android account by handing that account to an
 * Authenticator built from the Context. The account is either given directly or resolved at
 * construction: the account name saved in SharedPreferencesManager is matched against the device's
 * Google accounts through ElegibleAccountsManager. generateNew can be called repeatedly, and each
 * call delegates afresh to the Authenticator.
 */
package com.cynevex.data.io;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.util.Log;

import com.cynevex.business.RegistrationException;
import com.cynevex.business.auth.AuthenticationException;
import com.cynevex.business.auth.Authenticator;
import com.cynevex.business.auth.AuthenticatorBuilder;
import com.cynevex.business.auth.UserInteractionNeededException;
import com.cynevex.data.ElegibleAccountsManager;
import com.cynevex.data.SharedPreferencesManager;
import com.cynevex.ime.R;

import org.apache.http.cookie.Cookie;

public final class SecureCookieGenerator
{
	private static final String TAG = "SecureCookieGenerator";
	private AccountManager mAccountManager;
	private Account mAccount;
	private Authenticator mAuthenticator;
	
	/**
	 * Resolves the account from the saved account name, so it fails with RegistrationException
	 * unless a name was stored and a Google account with that name exists.
	 */
	public SecureCookieGenerator(Context theContext) throws RegistrationException
	{
		mAccountManager =  AccountManager.get(theContext);
		mAccount = getRegisteredAccount(theContext, mAccountManager);
		mAuthenticator = AuthenticatorBuilder.build(theContext);
	}
	
	/**
	 * Uses the caller's account as is, with no check against stored preferences, so mAccount may
	 * be null here.
	 */
	public SecureCookieGenerator(Context theContext, Account theAccount)
	{
		mAccount = theAccount;
		mAccountManager =  AccountManager.get(theContext);
		mAuthenticator = AuthenticatorBuilder.build(theContext);
	}

	/**
	 * Each call asks the Authenticator anew and passes through its exceptions; no cookie is cached
	 * in this class.
	 */
	public final Cookie generateNew() throws UserInteractionNeededException, AuthenticationException
	{
		Cookie secure = null;
		Log.v(TAG, String.format("Registered Account is: [%1$s]", mAccount));
		
		secure = mAuthenticator.authenticate(mAccount);
		
		return secure;
	}
	
	public Account getRegisteredAccount()
	{
		return mAccount;
	}

	public AccountManager getAccountManager()
	{
		return mAccountManager;
	}
	
	/**
	 * Both failure cases, an absent or empty stored name and no Google account with that name,
	 * raise the same RegistrationException message resource.
	 */
	private Account getRegisteredAccount(
			Context theContext, 
			AccountManager theAccountManager) throws RegistrationException
	{
		SharedPreferencesManager tmpSharedPreferences = new SharedPreferencesManager(theContext);
		String accountName = tmpSharedPreferences.getCynevexAccountName();
		
		if(accountName == null || accountName.length() == 0 ) throw new RegistrationException(R.string.common_communication_failed);
		
		ElegibleAccountsManager mElegibleAccountsManager = new ElegibleAccountsManager(theAccountManager);
		Account account = mElegibleAccountsManager.getAccountByName(accountName);
		
		if(account == null ) throw new RegistrationException(R.string.common_communication_failed);
		
		return account;
	}
}
