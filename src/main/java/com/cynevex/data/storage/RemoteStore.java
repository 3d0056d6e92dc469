package com.cynevex.data.storage;

import android.accounts.Account;
import android.content.Context;

import atom.gdata.GDataParameters;

import com.cynevex.business.RegistrationException;
import com.cynevex.business.auth.AuthenticationException;
import com.cynevex.business.auth.UserInteractionNeededException;
import com.cynevex.data.SharedPreferencesManager;
import com.cynevex.data.io.SecureCookieGenerator;
import com.cynevex.image.Image;
import com.cynevex.image.ImageProxy;
import com.cynevex.ime.R;
import com.cynevex.cynevex.Cynevex;
import com.cynevex.track.Track;
import com.cynevex.user.User;

import syrabex.atom.client.AtomProxy;
import syrabex.atom.client.RemoteProxyFactory;
import syrabex.lang.NotImplementedException;
import syrabex.servlet.http.HttpException;
import syrabex.servlet.http.HttpURL;
import syrabex.servlet.http.NotFoundException;

import java.io.IOException;
import java.util.Calendar;
import java.util.List;

import org.apache.http.cookie.Cookie;

import znq.android.utils.logging.DebugLog;

/**
 * Communicates with a remote central repository of objects.
 */
public final class RemoteStore
{
	/**
	 * Every Atom request is built on host, port and this path, all taken from shared preferences.
	 */
	private static final String ATOM_URL_PATH = "/atom/-/";
	/**
	 * Every new store starts with 3 as the limit; setMaxRemoteCommunicationRetries can change it
	 * afterwards.
	 */
	private static final int DEFAULT_MAX_COMMUNICATION_RETRIES = 3;
	/**
	 * Objects fetched from the server are marked clean with 0; ObjectStore marks local inserts
	 * with 1.
	 */
	private static final int CLEAN = 0;
	private RemoteProxyFactory mRemoteProxyFactory;
	private int mMaxRemoteRetries;
	private SharedPreferencesManager mSharedPreferencesManager;
	private ImageProxy mImageProxy;
	private SecureCookieGenerator mSecureCookieGenerator;

	/**
	 * Initializes the store, opening a secure connection with the server.
	 * @param theContext
	 * @throws RegistrationException
	 * @throws StorageException
	 * @throws AuthenticationException
	 */
	RemoteStore(final Context theContext) throws RegistrationException, StorageException,
			AuthenticationException, UserInteractionNeededException
	{
		mSecureCookieGenerator = new SecureCookieGenerator(theContext);
		mMaxRemoteRetries = DEFAULT_MAX_COMMUNICATION_RETRIES;
		mSharedPreferencesManager = new SharedPreferencesManager(theContext);
		startSecureCommunication();
	}

	/**
	 * Initializes the store, opening a secure connection with the server.
	 * @param theContext
	 * @throws RegistrationException
	 * @throws StorageException
	 * @throws AuthenticationException
	 */
	RemoteStore(final Context theContext,final Account theAccount) throws RegistrationException, StorageException,
			AuthenticationException, UserInteractionNeededException
	{
		mSecureCookieGenerator = new SecureCookieGenerator(theContext,theAccount);
		mMaxRemoteRetries = DEFAULT_MAX_COMMUNICATION_RETRIES;
		mSharedPreferencesManager = new SharedPreferencesManager(theContext);
		startSecureCommunication();
	}
	
	/**
	 * Sets a new value for the maximum communication retries.
	 * @param theMaxRetries
	 */
	void setMaxRemoteCommunicationRetries(final int theMaxRetries) {
		mMaxRemoteRetries = theMaxRetries;
	}
	
	/**
	 * Gets the maximum number of retries.
	 */
	int getMaxRemoteCommunicationRetries() {
		return mMaxRemoteRetries;
	}

	/**
	 * Call this method to establish a secure connection.
	 * @throws StorageException When cookie cannot be generated
	 * @throws AuthenticationException 
	 */
	private void startSecureCommunication() throws StorageException, UserInteractionNeededException, AuthenticationException
	{
		// A null cookie means authentication produced nothing, and the error is raised as the
		// generic communication-failure message.
		final Cookie tmpCookie = mSecureCookieGenerator.generateNew();
		if (tmpCookie == null) {
			throw new StorageException(R.string.common_communication_failed);
		}
		// Both proxies get the same cookie. Calling this again builds no new proxy and only swaps
		// in the new cookie.
		initRemoteProxy(tmpCookie);
		initImageProxy(tmpCookie);
	}

	private void initRemoteProxy(final Cookie theAuthCookie) {
		if (mRemoteProxyFactory == null) {
			// The base URL is read once, when the factory is first created; later changes to the
			// server settings are not picked up.
			final HttpURL base = new HttpURL();
			base.setHost(mSharedPreferencesManager.getServerName());
			base.setPort(mSharedPreferencesManager.getServerHttpPort());
			base.setAbsolute(ATOM_URL_PATH);
			mRemoteProxyFactory = new RemoteProxyFactory(base);
			// Compression is disabled
			mRemoteProxyFactory.setGZip(false);
		}
		mRemoteProxyFactory.setCookie(theAuthCookie.getName(), theAuthCookie.getValue());
	}

	private void initImageProxy(final Cookie theAuthCookie) {
		if (mImageProxy == null) {
			mImageProxy = new ImageProxy();
			mImageProxy.setServer(mSharedPreferencesManager.getServerName());
			mImageProxy.setPort(mSharedPreferencesManager.getServerHttpPort());
		}
		mImageProxy.setCookie(theAuthCookie.getName(), theAuthCookie.getValue());
	}

	/**
	 * Gets the user object from the server. Returns null unless exactly one user is returned.
	 * @return
	 * @throws StorageException
	 */
	public User getUser() throws StorageException {
		User tmpResult = null;
		final AtomProxy<User> proxy = mRemoteProxyFactory.get(User.class);
		final GDataParameters params = new GDataParameters();
		try {
			final List<User> users = proxy.get(params);
			// Zero users, or more than one, gives null rather than an error.
			if (users.size() == 1) {
				tmpResult = users.get(0);
				// This User setter takes a boolean, while Image, Cynevex and Track take the int
				// CLEAN.
				tmpResult.setClean(true);
			}
		} catch (final HttpException e) {
			DebugLog.e(e.getMessage());
			throw new StorageException(R.string.common_communication_failed, e);
		}

		return tmpResult;
	}

	/**
	 * Updates the user in the remote server.
	 * @param user
	 * @return
	 * @throws StorageException
	 */
	public User updateUser(final User user) throws StorageException	{
		final AtomProxy<User> proxy = mRemoteProxyFactory.get(User.class);
		try {
			final User updatedUser = proxy.update(user);
			updatedUser.setClean(true);
			return updatedUser;
		} catch (final HttpException e) {
			DebugLog.e(e.getMessage());
			throw new StorageException(R.string.common_communication_failed, e);
		}
	}

	public final User insertUser(final User user) throws StorageException {
		final AtomProxy<User> proxy = mRemoteProxyFactory.get(User.class);
		try {
			final User insertedUser = proxy.insert(user);
			insertedUser.setClean(true);
			return insertedUser;
		} catch (final HttpException e) {
			DebugLog.e(e.getMessage());
			throw new StorageException(R.string.common_communication_failed, e);
		}
	}

	public Image getImage(String url) throws NotFoundException, StorageException {
		try {
			final Image img = mImageProxy.get(url);
			// Only IOException and HttpException become StorageException; NotFoundException
			// reaches the caller unchanged.
			img.setClean(CLEAN);
			return img;
		} catch (IOException e) {
			e.printStackTrace();
			throw new StorageException(R.string.common_communication_failed, e);
		} catch (HttpException e) {
			e.printStackTrace();
			throw new StorageException(R.string.common_communication_failed, e);
		}
	}

	public Image insertImage(Image img) {
		throw new NotImplementedException();
	}

	/**
	 * Gets all Siines from the remote server.
	 * @return all the siines from the remote server
	 * @throws StorageException 
	 */
	public List<Cynevex> getSiines() throws StorageException {
		final GDataParameters p = new GDataParameters();
		final List<Cynevex> siines = getSiinesWithParams(p);
		return siines;
	}

	public List<Cynevex> getLastUpdatedSiines() throws StorageException {
		final GDataParameters params = new GDataParameters();
		final Calendar calendar = Calendar.getInstance();
		// The window covers the last 24 hours. For example, a call at noon on the 10th asks for
		// siines updated since noon on the 9th.
		calendar.add(Calendar.DAY_OF_YEAR, -1);
		params.setUpdatedMin(calendar.getTime());
		return getSiinesWithParams(params);
	}

	private List<Cynevex> getSiinesWithParams(GDataParameters params)
			throws StorageException {
		try {
			final AtomProxy<Cynevex> proxy = mRemoteProxyFactory.get(Cynevex.class);
			final List<Cynevex> siines = proxy.get(params);
			// set all siines clean
			for (final Cynevex cynevex : siines) {
				cynevex.setClean(CLEAN);
			}
			return siines;
		} catch (final HttpException e) {
			DebugLog.e(e.getMessage());
			throw new StorageException(R.string.common_communication_failed, e);
		}
	}

	/**
	 * Gets a Cynevex from the remote server.
	 * @param id identifies the Cynevex to retrieve
	 * @return the retrieved Cynevex
	 * @throws NotFoundException
	 * @throws StorageException 
	 */
	public Cynevex getCynevex(long id) throws NotFoundException, StorageException {
		try	{
			final AtomProxy<Cynevex> proxy = mRemoteProxyFactory.get(Cynevex.class);
			final GDataParameters params = new GDataParameters();
			params.setId(Long.toString(id));
			final List<Cynevex> siines = proxy.get(params);
			// When the query is empty the caller gets NotFoundException; if several match, only
			// the first is returned.
			if (siines.isEmpty()) {
				throw new NotFoundException();
			}
			final Cynevex cynevex = siines.get(0);
			cynevex.setClean(CLEAN);
			return cynevex;
		} catch (final HttpException e) {
			DebugLog.e(e.getMessage());
			throw new StorageException(R.string.common_communication_failed, e);
		}
	}

	public List<Track> getTracks() throws StorageException {
		final AtomProxy<Track> proxy = mRemoteProxyFactory.get(Track.class);
		final GDataParameters params = new GDataParameters();
		final List<Track> tracks;
		try {
			tracks = proxy.get(params);
			// Clean all tracks
			for(final Track track : tracks) {
				track.setClean(CLEAN);
			}
		} catch (final HttpException e) {
			DebugLog.e(e.getMessage());
			throw new StorageException(R.string.common_communication_failed, e);
		}
		return tracks;
	}

	/**
	 * Not implemented.
	 * @return
	 */
	public List<Track> getTracks(String module) {
		throw new NotImplementedException();
	}

}
