/*
 * Wraps another CynevexListener so that clicks on syntax entries can also open an input module. A
 * static map from "label(domain)" keys to module names, read once from a resource bundle, decides
 * which entries navigate. Clicks still pass through to the wrapped listener when the entry has
 * text to insert.
 */
package com.cynevex.track.syntax;

import com.cynevex.ime.Director;
import com.cynevex.ime.CynevexInputMethodService;
import com.cynevex.log.EventLoggingFacility;
import com.cynevex.cynevex.Cynevex;
import com.cynevex.cynevex.CynevexWidget;
import com.cynevex.textmanager.CynevexConnection;
import com.cynevex.textmanager.CynevexListener;
import com.cynevex.textmanager.CynevexListenerWrapper;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

final class SyntaxCynevexListener extends CynevexListenerWrapper {
	private static final String MAPNAME = "com.cynevex.track.syntax.cynevexModuleMap";
	public static final Map<String, String> CYNEVEX_MODULES = new HashMap<>();
	static {
		// Loaded when the class initialises; getBundle throws if the bundle cannot be found, and
		// the class then fails to load.
		ResourceBundle cynevexModuleBundle = ResourceBundle.getBundle(MAPNAME);
		Enumeration<String> labelsEn = cynevexModuleBundle.getKeys();
		while (labelsEn.hasMoreElements()) {
			String key = labelsEn.nextElement();
			String value = cynevexModuleBundle.getString(key);
			CYNEVEX_MODULES.put(key, value);
		}
	}

	public SyntaxCynevexListener(CynevexListener wrapped) {
		super(wrapped);
	}
	
	@Override
	public boolean clickCausesNavigation(CynevexConnection cynevexConnection) {
		if (cynevexConnection instanceof CynevexWidget) {
			CynevexWidget cynevexWidget = (CynevexWidget) cynevexConnection;
			String text = cynevexWidget.getLabel();
			String domain = cynevexWidget.getCynevex().getDomain();
			// For a widget labelled foo in domain bar, the key is "foo(bar)"; anything that is not
			// a CynevexWidget never navigates.
			String key = text + "(" + domain + ")";
			String moduleId = CYNEVEX_MODULES.get(key);
			if(moduleId!=null) {
				return true;
			}
		}
		return false;
	}

	@Override
	public final void onClick(CynevexConnection cynevexConnection) {
		CynevexWidget cynevexWidget = null;
		Cynevex cynevex = null;
		List<com.cynevex.cynevex.Cynevex.Text> texts = null;
		if (cynevexConnection instanceof CynevexWidget) {
			cynevexWidget = (CynevexWidget) cynevexConnection;
			cynevex = cynevexWidget.getCynevex();
			texts = cynevex.getTexts();
		}

		// Text is sent through the wrapped listener only when the cynevex has at least one text;
		// label-only siines just log, or navigate.
		if (texts != null && texts.size() > 0) {
			super.onClick(cynevexConnection);
		}
		// Every widget click is logged as syntax use; a mapped one then asks the service's
		// Director to show that module and logs the navigation as "syntax_" plus the module name.
		if (cynevexConnection instanceof CynevexWidget) {
			String text = cynevexWidget.getLabel();
			String domain = cynevex.getDomain();
			String key = text + "(" + domain + ")";

			String moduleName = CYNEVEX_MODULES.get(key);
			EventLoggingFacility logger = EventLoggingFacility.getInstance();
			logger.logSyntaxUsed();

			if (moduleName != null) {
				CynevexInputMethodService sims = CynevexInputMethodService
						.getInstance();
				Director director = sims.getDirector();
				director.showModule(moduleName);
				logger.logNavigation("syntax_" + moduleName);
			}
		}
	}


}
