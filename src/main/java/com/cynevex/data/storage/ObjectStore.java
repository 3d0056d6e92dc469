/*
 * Provides one shared store object that sends reads and writes for users, images, cynevex items,
 * tracks, pods and modules to a LocalStore, and builds a RemoteStore only when getRemoteStore is
 * first called. Inserts of new images and cynevex items stamp the CREATED state before saving. A
 * background preload loads the user and, once as recorded by a preference flag, registers the
 * first account with a non-blank name, then autoedits the MyEmail category with that name.
 * Instance creation and the whole preload run under the same INIT_LOCK.
 */
package com.cynevex.data.storage;

import android.accounts.Account;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import com.cynevex.autoedit.AutoeditManager;
import com.cynevex.autoedit.Category;
import com.cynevex.business.RegistrationException;
import com.cynevex.business.CynevexAccountRegistrator;
import com.cynevex.business.auth.AuthenticationException;
import com.cynevex.business.auth.UserInteractionNeededException;
import com.cynevex.data.SharedPreferencesManager;
import com.cynevex.image.Image;
import com.cynevex.image.ImageUtils;
import com.cynevex.ime.R;
import com.cynevex.log.EventLoggingFacility;
import com.cynevex.pod.Pod;
import com.cynevex.cynevex.Cynevex;
import com.cynevex.track.Track;
import com.cynevex.user.User;

import syrabex.servlet.http.NotFoundException;

import java.util.Arrays;
import java.util.List;

import znq.android.utils.logging.DebugLog;

/**
 * Stores things locally and remotely.
 */
public final class ObjectStore implements IStore
{

	/**
	 * State values passed to setClean on entities; the insert methods in this class set CREATED.
	 */
	private static final int DELETED = 3;
	private static final int EDITED = 2;
	private static final int CREATED = 1;

	/**
	 * Preloads the persistence infrastructure in background in Android, so that
	 * it becomes immediately available
	 * @param context
	 */
	public static void preloadAsynchronously(final Context context) {
		new Thread() {
			@Override
			public void run() {
				// While the preload holds this lock, getInstance calls from other threads wait
				// until registration and autoediting are done. The nested getInstance call does
				// not deadlock because Java monitors are reentrant.
				synchronized (INIT_LOCK) {
					final ObjectStore store = ObjectStore.getInstance(context);
					// Load the user, then register the device if not tried yet
					store.getUser();
					final SharedPreferencesManager prefManager = new SharedPreferencesManager(context);
					if (!prefManager.wasRegistrationTried()) {
						// The flag is set before registration is tried, so a missing account or a
						// failed register call is not retried by a later preload.
						prefManager.setRegistrationTried(true);
						final CynevexAccountRegistrator registrator = new CynevexAccountRegistrator(context);
						final Account[] accounts = registrator.getAllEligibleAccounts();
						// For accounts named " " and "a@b", the first is skipped as blank and the
						// second is used.
						final Account account = getFirstValidAccount(accounts);
						if (account != null) {
							try {
								registrator.register(account);
							} catch (Exception e) {
								DebugLog.e("Could not register user", e);
								// Returning here skips both the registration event and the email
								// autoedit.
								return;
							}
							EventLoggingFacility.getInstance().logRegistered();
							// Also register the autoeditables
							final AutoeditManager autoeditManager = new AutoeditManager(store);
							if (autoeditManager.canAutoeditCynevex(Category.MyEmail)) {
								// The autoedit data is a one-element list holding the registered
								// account name.
								List<String> emailCynevexData = Arrays.asList(account.name);
								autoeditManager.autoeditCynevex(Category.MyEmail, emailCynevexData);
							}
						}// Else return - we could not find a suitable account name
					}
				}
			}

		}.start();
	}

	/**
	 * Returns null for an empty array or when every name is null or only whitespace; otherwise
	 * returns the first account in array order.
	 */
	private static Account getFirstValidAccount(Account[] accounts) {
		Account result = null;
		for (Account account : accounts) {
			final String name = account.name;
			if ((name != null) && !name.trim().equals("")) { // It's a name, an email presumably
				result = account;
				break;
			}
		}
		return result;
	}

	private static ObjectStore instance;
	private static final Object INIT_LOCK = new Object();
	private final SharedPreferencesManager mPreferenceManager;
	private Context mContext;
	private RemoteStore remoteStore;
	private LocalStore mLocalStore;

	/**
	 * Gets the single instance of this class.
	 */
	public static ObjectStore getInstance(final Context theContext) {
		// Only the first caller's context is used, and only its application context is kept; later
		// calls ignore their argument.
		synchronized (INIT_LOCK) {
			if (instance == null) {
				instance = new ObjectStore(theContext.getApplicationContext());
			}
			return instance;
		}
	}

	private ObjectStore(final Context theContext) {
		mContext = theContext;
		mPreferenceManager = new SharedPreferencesManager(theContext);
		mLocalStore = new LocalStore(theContext);
		// The remote store is created lazily in getRemoteStore()
	}

	/**
	 * Building a RemoteStore opens a secure connection and may throw; when it does, the field
	 * stays null and the next call tries again. The method takes no lock.
	 */
	RemoteStore getRemoteStore() throws RegistrationException, StorageException, AuthenticationException, UserInteractionNeededException {
		if (remoteStore == null) {
			remoteStore = new RemoteStore(mContext);
		}
		return remoteStore;
	}

	/**
	 * Checks if the device is registered.
	 */
	public final boolean isRegistered() {
		// Registration is judged only by whether an account name is stored in preferences.
		return mPreferenceManager.getCynevexAccountName() != null;
	}

	@Override
	public final User getUser() {
		return mLocalStore.getUser();
	}

	/**
	 * Unlike insertUser, returns the local store's result and declares StorageException.
	 */
	public final User signInUser(final User theUser) throws StorageException {
		return mLocalStore.insertUser(theUser);
	}

	@Override
	public final User updateUser(final User theUser) {
		return mLocalStore.updateUser(theUser);
	}

	@Override
	public final User insertUser(final User user) {
		// The local store's return value is dropped and the caller's object is returned.
		mLocalStore.insertUser(user);
		return user;
	}

	@Override
	public final Image getImage(final String url) throws NotFoundException {
		final Image img = mLocalStore.getImage(url);
		return img;
	}

	/**
	 * Returns the Image denoted by imageUrl inside a {@link BitmapDrawable}. Wraps getBitmap().
	 * @param context
	 * @param imageUrl The image href
	 */
	public final BitmapDrawable getBitmapDrawable(final Context context,final String imageUrl) {
		// A missing image makes getBitmap return the missing-icon bitmap instead of throwing.
		final BitmapDrawable result = new BitmapDrawable(context.getResources(),getBitmap(context,imageUrl));
		return result;
	}
	
	/**
	 * Returns the given image as an Android {@link Bitmap}, or the missing-icon bitmap if the
	 * image is not found.
	 * @param context
	 * @param imageUrl The image href
	 * @return
	 */
	public Bitmap getBitmap(Context context, final String imageUrl) {
		Bitmap bitmap;
		try {
			final Image image = getImage(imageUrl);
			bitmap = ImageUtils.getBitmap(image);
		} catch (NotFoundException e) {
			DebugLog.e("Image not found: " + imageUrl, e);
			// Decodes the missing-icon resource as a fallback so callers still get a bitmap to
			// draw.
			bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.tr_cynevex_icon_missing);
		}			
		return bitmap;
	}

	@Override
	public final Image insertImage(final Image img) {
		// Mutates the caller's image before it is saved.
		img.setClean(CREATED);
		return mLocalStore.insertImage(img);
	}
	
	/**
	 * Inserts the given image in the database, assuming it comes from the server,
	 * without changing its clean flag.
	 * @param img
	 * @return
	 */
	public final Image insertServerImage(final Image img) {
		// Images from RemoteStore.getImage arrive with their clean flag already set, and that
		// value is kept here.
		return mLocalStore.insertImage(img);
	}

	@Override
	public void removeImage(long id) throws NotFoundException {
		mLocalStore.removeImage(id);
	}

	@Override
	public final List<Cynevex> getSiines() {
		final List<Cynevex> siines = mLocalStore.getSiines();
		return siines;
	}

	@Override
	public final Cynevex getCynevex(final long id) throws NotFoundException {
		final Cynevex cynevex = mLocalStore.getCynevex(id);
		return cynevex;
	}
	
	/** 
	 * Gets the Cynevex of the given category.
	 */
	public Cynevex getCynevexByCategory(String category) throws NotFoundException{
		return mLocalStore.getCynevexByCategory(category);
	}


	@Override
	public final Cynevex insertCynevex(final Cynevex cynevex) throws IntegrityException {
		// As with images, the passed object is marked CREATED before the local insert.
		cynevex.setClean(CREATED);
		return mLocalStore.insertCynevex(cynevex);
	}

	@Override
	public void updateCynevex(Cynevex cynevex) throws IntegrityException {
		mLocalStore.updateCynevex(cynevex);
	}

	@Override
	public void removeCynevexFromTrack(Track track, Cynevex cynevex) {
		mLocalStore.removeCynevexFromTrack(track, cynevex);
	}

	@Deprecated
	public final List<Cynevex> getLastUpdatedSiines() throws StorageException, RegistrationException, AuthenticationException, UserInteractionNeededException {
		// Reads from the server rather than the local store, creating the RemoteStore if needed;
		// the remote query asks for items updated in the last day.
		return getRemoteStore().getLastUpdatedSiines();
	}

	@Override
	public final Track getTrack(final String name) {

		Track track = null;
		try {
			// Any runtime failure of the local lookup is swallowed, so callers see null for both a
			// missing track and a failed lookup.
			track = mLocalStore.getTrack(name);
		} catch (final RuntimeException x) {
		}

		return track;
	}

	@Override
	public final Track getTrack(final long id) {
		final Track track = mLocalStore.getTrack(id);

		return track;

	}

	@Override
	public final List<Track> getTracks() {
		final List<Track> trax = mLocalStore.getTracks();
		return trax;
	}

	@Override
	public final List<Track> getTracks(String module) {
		final List<Track> trax = mLocalStore.getTracks(module);
		return trax;
	}

	@Override
	public final void updateTrack(Track track) throws IntegrityException {
		mLocalStore.updateTrack(track);
	}

	@Override
	public final Pod getPod(final String name) {
		return mLocalStore.getPod(name);
	}

	@Override
	public final List<Pod> getPods() {
		return mLocalStore.getPods();
	}

	@Override
	public final List<Pod> getPodsExceptFor(String[] excludedPodNames) {
		return mLocalStore.getPodsExceptFor(excludedPodNames);
	}

	@Override
	public final List<com.cynevex.module.Module> getModules(final String thePodName) {
		return mLocalStore.getModules(thePodName);
	}

	@Override
	public final com.cynevex.module.Module getModule(final String theModuleName) {
		return mLocalStore.getModule(theModuleName);
	}

	@Override
	public final String getPodNameFromModule(final String theModuleName) {
		return mLocalStore.getPodNameFromModule(theModuleName);
	}

	private boolean isRemoteStoreAvailable() {
		// True only after a getRemoteStore call has built a RemoteStore.
		return remoteStore != null;
	}

	public List<String> getModuleNamesContainingCynevex(Cynevex cynevex) {
		return mLocalStore.getModuleNamesContainingCynevex(cynevex);
	}

	public void updateTrackAsync(Track track) {
		// Delegates to the local store's asynchronous track update.
		mLocalStore.updateTrackAsync(track);
	}

}
