/*
 * Looks up Google accounts (type "com.google") through a caller-supplied AccountManager and picks
 * one of them by its exact name.
 */
package com.cynevex.data;

import android.accounts.Account;
import android.accounts.AccountManager;

public class ElegibleAccountsManager {
	private static final String TYPE_GOOGLE_ACCOUNT = "com.google";
	private AccountManager mAccountManager;

	public ElegibleAccountsManager(AccountManager theAccountManager) {
		mAccountManager = theAccountManager;
	}

	public AccountManager getAccountManager() {
		return mAccountManager;
	}

	public Account[] getAllAccounts() {
		return mAccountManager.getAccountsByType(TYPE_GOOGLE_ACCOUNT);
	}

	public String getAccountType() {
		return TYPE_GOOGLE_ACCOUNT;
	}

	/**
	 * Scans the accounts in order and stops at the first whose name equals the argument, returning
	 * null when none match. For example, with accounts "a" and "b" and argument "b", the match is
	 * at index 1. A null or empty name throws before any lookup.
	 */
	public Account getAccountByName(String theAccountName) {
		if (theAccountName == null || theAccountName.length() == 0)
			throw new IllegalArgumentException(
					"the account name cannot be null nor empty");

		Account account = null;
		boolean isFound = false;
		Account[] accounts = getAllAccounts();

		for (int i = 0; i < accounts.length && !isFound; i++) {
			isFound = theAccountName.equals(accounts[i].name);
			if (isFound)
				account = accounts[i];
		}

		return account;
	}
}
