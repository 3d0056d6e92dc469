/*
 * Shows a bar of suggestion widgets for the text being composed. onText hands the current
 * composing text to a daemon worker thread. The worker either queries the word database for
 * completions of that prefix or picks a fixed track list by field type and keyboard, and stores
 * the result in werds. It then posts displayCompletions to a Handler on the thread that created
 * the bar and waits on displayMonitor until that runnable notifies it. This keeps the worker from
 * changing werds, werdsUpdated and showingCompletionData while the widgets are being filled.
 */
package com.cynevex.modules;

import android.os.Handler;
import android.text.InputType;
import android.view.inputmethod.EditorInfo;

import com.cynevex.data.storage.db.DBAdapter;
import com.cynevex.ime.Director;
import com.cynevex.ime.R;
import com.cynevex.ime.CynevexConfiguration;
import com.cynevex.ime.CynevexInputMethodService;
import com.cynevex.keyboard.Keyboard;
import com.cynevex.cynevex.Cynevex;
import com.cynevex.cynevex.WerdDBManager;
import com.cynevex.textmanager.TextListener;
import com.cynevex.textmanager.TextManager;
import com.cynevex.textmanager.WerdLearner;
import com.cynevex.track.CynevexBarWidget;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;

import znq.android.utils.Utils;

public final class CompletionBar extends CynevexBarWidget
	implements TextListener
{
	/**
	 * Editor package names for which the main keyboard shows the CompletionsTwitter track instead
	 * of CompletionsText; see isInTwitterApp.
	 */
	private final List<String> twitterApps = Arrays.asList(
			"com.twitter.android", "com.handmark.tweetcaster", "com.seesmic",
			"com.levelup.touiteur", "com.thedeck.android.app");

	private final CynevexInputMethodService inputMethodService;
	private final Director director;
	private TextManager textManager;
	private WerdDBManager werdManager;
	/**
	 * Track lists are read once in the constructor. updateWerdsFromSyntax assigns one of them to
	 * werds by reference, which lets it spot an unchanged choice with !=.
	 */
	private final List<Cynevex> keyboardAlternateCompletions;
	private final List<Cynevex> keyboardMainCompletions;
	private final List<Cynevex> completionsUrl;
	private List<Cynevex> twitterMainCompletions;
	/**
	 * Widgets are created once and reused. displayCompletions fills them in order, so werds must
	 * not hold more entries than the pool has.
	 */
	private final CompletionWidget[] completionWidgetPool;
	/**
	 * Composing text whose completions werds now holds, or empty while a track list is shown.
	 * shouldUpdateWerds compares new text against it.
	 */
	private volatile String prefix;
	private volatile List<Cynevex> werds;
	/**
	 * Set by the worker when werds is replaced or recased and cleared by displayCompletions, so a
	 * lookup that changes nothing leaves the widgets as they are.
	 */
	private boolean werdsUpdated;
	/**
	 * True while werds holds database completions and false for track lists. It is passed to each
	 * widget, which records a click with the learner only when it is true.
	 */
	private boolean showingCompletionData;
	private final CompletionBarWorker worker;
	private Object displayMonitor = new Object();

	private class CompletionBarWorker
		extends Thread
	{
		private final Handler handler;
		private final ArrayBlockingQueue<String> queue;

		CompletionBarWorker()
		{
			// Handler() binds to the Looper of the thread running this constructor, which is the
			// one creating the bar, so posted display work runs there and not on the worker.
			handler = new Handler();
			// Capacity 1: only the newest prefix waits; an older waiting one is replaced instead
			// of blocking the caller.
			queue = new ArrayBlockingQueue<String>(1);
			setName("CompletionBarWorker");
			setDaemon(true);
		}

		public void newPrefix(String composingText)
		{
			// offer never blocks, so a caller on the UI thread cannot stall here; any older text
			// still waiting is removed first so the new text takes its place.
			queue.clear();
			queue.offer(composingText);
		}

		/**
		 * Runs on the handler's thread: it fills the widgets, then wakes the worker waiting in
		 * run.
		 */
		Runnable displayCompletionsRunnable = new Runnable() {

			public void run()
			{
				displayCompletions();
				synchronized (displayMonitor)
				{
					displayMonitor.notify();
				}
			}
		};

		@Override
		public void run()
		{

			while (true)
			{

				try
				{
					String composingText;
					// Blocks until onText queues text. Lookups run here, so database queries stay
					// off the thread that draws the bar.
					composingText = queue.take();
					lookupCompletions(composingText);

					// Check if there is a newer request
					if (queue.peek() == null)
					{

						// Update UI
						synchronized(displayMonitor) {
							// Posting while holding the lock means the runnable's notify cannot
							// come before this wait starts, because its synchronized block waits
							// until wait releases the lock. A result already replaced by newer
							// queued text is never displayed.
							handler.post(displayCompletionsRunnable);
							displayMonitor.wait();
						}
					}

				}
				catch (InterruptedException e)
				{
					return;
				}
			}
		}
	}

	/**
	 * Builds the track lists and the widget pool first and starts the worker last, so every field
	 * the worker reads is set by then.
	 */
	public CompletionBar(CynevexInputMethodService anInputMethodService,
	                     Director aDirector)
	{
		super(anInputMethodService);

		inputMethodService = anInputMethodService;
		director = aDirector;
		textManager = anInputMethodService.getTextManager();
		DBAdapter dbAdapter =
			DBAdapter.getDBAdapterInstance(anInputMethodService);
		werdManager = new WerdDBManager(dbAdapter);
		WerdLearner werdLearner = WerdLearner.getInstance(werdManager);

		prefix = "";
		werds = new ArrayList<Cynevex>();

		setBackgroundResource(R.drawable.cm_main_background);

		setFadingEdgeLength(
		        Utils.getPixelsFromDip(anInputMethodService, 15));
		setHorizontalFadingEdgeEnabled(true);

		keyboardAlternateCompletions =
		        werdManager.getTrackWerds("CompletionsNumber");
		keyboardMainCompletions =
		        werdManager.getTrackWerds("CompletionsText");
		completionsUrl =
		        werdManager.getTrackWerds("CompletionsUrl");

		twitterMainCompletions =
		        werdManager.getTrackWerds("CompletionsTwitter");

		CynevexConfiguration configuration =
		        anInputMethodService.getConfiguration();
		// Runs when the configuration's editorinfo property changes. It shows or hides the bar by
		// the setting and, when shown, queues the new editor's composing text.
		PropertyChangeListener listener = new PropertyChangeListener() {

			@Override
			public void propertyChange(PropertyChangeEvent evt)
			{
				CynevexConfiguration config =
				        CynevexInputMethodService.getInstance().getConfiguration();
				final boolean showCompletionBar =
				        config.shouldShowCompletionBar();
				CompletionBar.this.setVisibility(
				        showCompletionBar ? VISIBLE : GONE);
				if (showCompletionBar)
				{
					onText();
				}
			}
		};
		configuration.addPropertyChangeListener("editorinfo",
		                                        listener);


		completionWidgetPool = new CompletionWidget[WerdDBManager.COMPLETION_WERDS_LIMIT];
		for (int i = 0; i < completionWidgetPool.length; ++i)
		{
			completionWidgetPool[i] =
			        CompletionWidget.build(werdLearner);
			completionWidgetPool[i].setVisibility(GONE);
			addCynevexWidget(completionWidgetPool[i]);
		}

		worker = new CompletionBarWorker();
		worker.start();
	}

	/**
	 * Returns false when the service or its configuration is unavailable; otherwise it compares
	 * the editor's package name with twitterApps.
	 */
	private boolean isInTwitterApp()
	{
		boolean inTwitterApp = false;

		CynevexInputMethodService ime =
			CynevexInputMethodService.getInstance();

		if (ime != null)
		{
			CynevexConfiguration configuration =
				ime.getConfiguration();

			if (configuration != null)
			{
				EditorInfo editorInfo =
					configuration.getEditorInfo();

				inTwitterApp =
					twitterApps.contains(editorInfo.packageName);
			}
		}
		return inTwitterApp;
	}

	public final void onText()
	{

		// A hidden bar queues nothing, so no lookups run for it.
		if (getVisibility() == VISIBLE)
		{
			worker.newPrefix(textManager.getComposingText());
		}
	}

	private final void lookupCompletions(String composingText)
	{
		// Database completions need composed text and a field or keyboard without its own track;
		// otherwise a track list is shown. Text equal to prefix skips the lookup, so this call
		// does not set werdsUpdated and the widgets keep their words.
		if (composingText.length() > 0 && !shouldDisplayAlternateKeyboardSyntax())
		{
			if (!composingText.equals(prefix))
			{
				updateWerdsFromDb(composingText);
				// Stored only after updateWerdsFromDb, because shouldUpdateWerds must compare the
				// new text against the previous prefix.
				prefix = composingText;
			}
		}
		else
		{
			updateWerdsFromSyntax();
			// Resetting the prefix makes the next composed text trigger a fresh database query in
			// shouldUpdateWerds.
			prefix = "";
		}
	}

	private void updateWerdsFromDb(String composingText)
	{
		showingCompletionData = true;
		// Example: if "th" returned fewer werds than the limit, typing "the" filters that list in
		// memory. Backspacing to "t", or a full list from "th", queries the database again.
		if (shouldUpdateWerds(composingText))
		{
			werdsUpdated = true;
			werds = werdManager.getWerds(composingText);
			updateWerdsCaseBasedOnPrefix(composingText, werds);
		}
		else
		{
			List<Cynevex> updatedWerds = new ArrayList<Cynevex>();
			for (Cynevex werd : werds)
			{
				String text = werd.getTexts().get(0).text;

				// Case-insensitive, because the stored first text was already recased to the
				// earlier prefix.
				if (text.toLowerCase().startsWith(composingText.toLowerCase()))
				{
					updatedWerds.add(werd);
				}
			}

			werdsUpdated = true;

			updateWerdsCaseBasedOnPrefix(composingText, updatedWerds);
			werds = updatedWerds;
		}
	}

	/**
	 * If the prefix has more than one character and none of them is lowercase,
	 * display the completions in uppercase; otherwise, display them in lowercase.
	 * The prefix itself is kept as typed.
	 */
	private void updateWerdsCaseBasedOnPrefix(String prefix, List<Cynevex> werds)
	{
		boolean fullCaps;

		// Examples with stored "there": "TH" gives "THERE", while "Th" and the single letter "T"
		// both give "There".
		fullCaps = (prefix.length() > 1);

		for (int i = 0; i < prefix.length(); ++i)
		{
			char character = prefix.charAt(i);

			if (Character.isLowerCase(character))
			{
				fullCaps = false;
				break;
			}
		}

		for (Cynevex werd: werds)
		{
			String text = werd.getTexts().get(0).text;
			// Needs each text to be at least as long as the prefix. The typed prefix replaces the
			// stored leading characters, so "he" with stored "Hello" becomes "hello".
			String suffix = text.substring(prefix.length());

			if (fullCaps)
			{
				suffix = suffix.toUpperCase();
			}
			else
			{
				suffix = suffix.toLowerCase();
			}

			String realText = prefix + suffix;
			// Rewrites the text in the Cynevex object itself, so the change persists in any list
			// sharing it.
			werd.getTexts().get(0).text = realText;
		}
	}

	/**
	 * Query again when no earlier list exists, when the last list was full at the limit, or when
	 * the text no longer extends the previous prefix.
	 */
	private boolean shouldUpdateWerds(String composingText)
	{
		return prefix.equals("") ||
		        werds.size() >= WerdDBManager.COMPLETION_WERDS_LIMIT ||
		        !composingText.startsWith(prefix);
	}

	/**
	 * These are the same conditions under which updateWerdsFromSyntax picks the URL or alternate
	 * track: a URI field, or the numeric or third keyboard in a QwertyModule.
	 */
	private boolean shouldDisplayAlternateKeyboardSyntax()
	{
		boolean result = false;

		CynevexConfiguration configuration =
			inputMethodService.getConfiguration();

		result = (configuration.getTypeVariation() == InputType.TYPE_TEXT_VARIATION_URI);

		if (!result)
		{
			ViewModule viewModule = director.getViewModule();

			if (viewModule instanceof QwertyModule)
			{
				QwertyModule qwertyModule = (QwertyModule)viewModule;
				Keyboard keyboard = qwertyModule.getCurrentKeyboard();
				int id;

				id = keyboard.getId();

				result = (id == R.raw.keyboard_numeric) ||
						(id == R.raw.keyboard_3rd);
			}
		}
		return result;
	}

	private void updateWerdsFromSyntax()
	{
		List<Cynevex> track;
		showingCompletionData = false;

		// Stays empty for any other view module or keyboard id, which hides every widget.
		track = Collections.emptyList();

		CynevexConfiguration configuration =
			inputMethodService.getConfiguration();

		if (configuration.getTypeVariation() == InputType.TYPE_TEXT_VARIATION_URI)
		{
			track = completionsUrl;
		}
		else
		{
			ViewModule viewModule = director.getViewModule();

			if (viewModule instanceof QwertyModule)
			{
				QwertyModule qwertyModule = (QwertyModule)viewModule;
				Keyboard keyboard = qwertyModule.getCurrentKeyboard();
				int id;

				id = keyboard.getId();

				switch (id)
				{
					case R.raw.keyboard_numeric:
					case R.raw.keyboard_3rd:
						track = keyboardAlternateCompletions;
						break;

					case R.raw.keyboard_main:
						if (isInTwitterApp())
						{
							track = twitterMainCompletions;
						}
						else
						{
							track = keyboardMainCompletions;
						}
						break;
				}
			}
		}
		// This is a reference comparison. Picking the same track object again leaves werdsUpdated
		// untouched, so the widgets are not rebuilt.
		if (werds != track)
		{
			werdsUpdated = true;
			werds = track;
		}
	}

	private final void displayCompletions()
	{
		// Example: three werds with a pool of five show widgets 0 to 2 and hide 3 and 4.
		if (werdsUpdated)
		{
			int i = 0;

			for (Cynevex w : werds)
			{
				completionWidgetPool[i].setCynevex(w, showingCompletionData);
				completionWidgetPool[i].setVisibility(VISIBLE);
				i++;
			}

			for (; i < completionWidgetPool.length; ++i)
			{
				completionWidgetPool[i].setVisibility(GONE);
			}

			werdsUpdated = false;
		}
	}
}
