package com.cynevex.business;

import android.content.Intent;
import android.util.Log;

import com.cynevex.business.auth.AuthenticationException;
import com.cynevex.business.auth.UserInteractionNeededException;
import com.cynevex.data.storage.ObjectStore;
import com.cynevex.data.storage.StorageException;
import com.cynevex.cynevex.Cynevex;

import java.util.List;

public class UpdateSiinesService extends WakefulIntentService {

    private static final String TAG = UpdateSiinesService.class.getSimpleName();

    public UpdateSiinesService() {
        super("UpdateSiinesService");
    }

    /**
     * The Siines returned by getLastUpdatedSiines are only logged. A storage or sign-in failure ends
     * the run with nothing logged and no retry.
     */
    @Override
    protected void doWakefulWork(Intent intent) {
        try {
            Log.d(TAG, "Starting update");
            ObjectStore store = ObjectStore.getInstance(this);
            List<Cynevex> siines = store.getLastUpdatedSiines();
            for (Cynevex cynevex : siines) {
                Log.d(TAG, String.format("Updated Cynevex [id=%d, name=%s, url=%s]", cynevex.getId(), cynevex.getName(), cynevex.getImageURL()));
            }
            Log.d(TAG, "Update done");
        } catch (StorageException | RegistrationException | AuthenticationException | UserInteractionNeededException e) {
            //let the software go silently without displaying any error message
        }
    }
}
