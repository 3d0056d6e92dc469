package com.cynevex.autoedit;

import com.cynevex.data.storage.IntegrityException;
import com.cynevex.data.storage.ObjectStore;
import com.cynevex.ime.Director;
import com.cynevex.ime.CynevexInputMethodService;
import com.cynevex.cynevex.Cynevex;

import syrabex.servlet.http.NotFoundException;

import java.util.ArrayList;
import java.util.List;

public class AutoeditManager {

	private final ObjectStore store;

	public AutoeditManager(ObjectStore store) {
		this.store = store;
	}

	/**
	 * Returns true only when a cynevex exists for the category and the store update succeeds; a null
	 * category, a missing cynevex or an integrity failure all yield false. Null name, image or texts
	 * leave that field unchanged.
	 */
	public boolean autoeditCynevex(Category category, String name, String imageURL, List<String> texts) {
		boolean result = false;
		if (category != null) {
			Cynevex cynevex;
			try {
				cynevex = store.getCynevexByCategory(category.categoryId());
			} catch (NotFoundException e) {
				return result;
			}
			if (texts != null) {
				// Replaces the texts wholesale instead of appending, so an empty list clears them
				// all.
				cynevex.setTexts(new ArrayList<Cynevex.Text>(3));
				for (String text : texts) {
					cynevex.addText(text, 0L);
				}
			}
			if (imageURL != null) {
				cynevex.setImageURL(imageURL);
			}
			if (name != null) {
				cynevex.setName(name);
			}
			try {
				store.updateCynevex(cynevex);
			} catch (IntegrityException e) {
				return result;
			}
			// Modules are refreshed only after the store update succeeds, and skipped silently
			// when no input method service or director is running.
			CynevexInputMethodService ime = CynevexInputMethodService.getInstance();
			if (ime != null) {
				Director director = ime.getDirector();
				if (director != null) {
					List<String> moduleNames = store.getModuleNamesContainingCynevex(cynevex);
					for (String moduleName : moduleNames) {
						director.getTrackModule(moduleName).refresh();
					}
				}
			}
			result = true;
		}
		return result;
	}

	public boolean autoeditCynevex(Category category, List<String> texts) {
		return autoeditCynevex(category, (String) null, null, texts);
	}

	/**
	 * A null category throws here instead of returning false, unlike autoeditCynevex.
	 */
	public boolean canAutoeditCynevex(Category category) {
		boolean result = false;
		try {
			store.getCynevexByCategory(category.categoryId());
			result = true;
		} catch (NotFoundException e) {
		}
		return result;
	}
}
