/*
 * Service run through WakefulIntentService; its constructor passes the name
 * "CreateDatabaseService" to the base class.
 */
package com.cynevex.data.storage;

import android.content.Intent;

import com.cynevex.business.WakefulIntentService;

public final class CreateDatabaseService extends WakefulIntentService {

	public CreateDatabaseService() {
		super("CreateDatabaseService");
	}

	@Override
	protected void doWakefulWork(Intent intent) {
	}

}
