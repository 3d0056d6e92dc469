/*
 * Bar that shows one SyntaxCynevexWidget per cynevex id of a Track and gives entries that navigate
 * the colour of their domain. Its visibility follows the configuration's completion-bar flag,
 * which is checked at construction and again on each "editorinfo" change. Clicks go to a
 * SyntaxCynevexListener that wraps the service's text manager.
 */
package com.cynevex.track.syntax;

import com.cynevex.data.storage.ObjectStore;
import com.cynevex.data.storage.db.DBAdapter;
import com.cynevex.ime.R;
import com.cynevex.ime.CynevexConfiguration;
import com.cynevex.ime.CynevexInputMethodService;
import com.cynevex.cynevex.DomainColours;
import com.cynevex.cynevex.Cynevex;
import com.cynevex.cynevex.WerdDBManager;
import com.cynevex.textmanager.CynevexListener;
import com.cynevex.textmanager.WerdLearner;
import com.cynevex.track.CynevexBarWidget;
import com.cynevex.track.Track;

import syrabex.servlet.http.NotFoundException;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;

import znq.android.utils.Utils;
import znq.android.utils.logging.DebugLog;

/**
 * Composite View that renders a syntax;
 */
public final class SyntaxBarWidget extends CynevexBarWidget implements PropertyChangeListener {
    // {{ Attributes declaration
    private Track mTrack = null;
    private final WerdLearner werdLearner;

    private SyntaxCynevexListener mCynevexListener;

    // }}

    // {{ Constructors
    public SyntaxBarWidget(CynevexInputMethodService sims) {
	super(sims);

	this.werdLearner = WerdLearner.getInstance(new WerdDBManager(DBAdapter
		.getDBAdapterInstance(sims)));
	initView();
	
	showHide();
	
	sims.getConfiguration().addPropertyChangeListener("editorinfo",this);

	mCynevexListener = new SyntaxCynevexListener(sims.getTextManager());

    }

    // }}

    private void initView() {
	setBackgroundResource(R.drawable.cm_main_background);
	setHorizontalFadingEdgeEnabled(false);
	
    }

    // {{ Getters and Setters
    public Track getTrack() {
	return mTrack;
    }

    public void setTrack(Track t) {
	// Old widgets are removed before t is read, so t must be non-null; each id is looked up in the
	// ObjectStore and turned into a widget bound to the current listener and learner.
	super.removeAllSiines();
	mTrack = t;

	ObjectStore store = ObjectStore.getInstance(getContext());

	List<Long> cynevexIdList = mTrack.getSiines();

	if (cynevexIdList != null) {
	    // Missing cynevex ids are logged and skipped, so one bad id never stops the rest of the bar
	    // from loading.
	    for (Long sid : cynevexIdList) {
		try {
		    Cynevex s = store.getCynevex(sid);
		    SyntaxCynevexWidget w = SyntaxCynevexWidget.build(s, mCynevexListener, werdLearner);

		    // Only entries that the listener maps to a module, and that therefore navigate on
		    // click, take their domain's colour; the others keep their default colour.
		    if (mCynevexListener.clickCausesNavigation(w)) {
			String domain = s.getDomain();
			int colour = DomainColours.get(domain);
			w.setTextColor(colour);
		    }
		    super.addCynevexWidget(w);
		} catch (NotFoundException e) {
		    DebugLog.i("Maybe you forgot to refresh assets/cynevexDatabase.sqlite? id=" + sid);
		    e.printStackTrace();
		}
	    }

	}
    }

    public void setCynevexListener(CynevexListener cynevexListener) {
	// Widgets built earlier keep the listener they were given, so a new listener only applies from
	// the next setTrack.
	mCynevexListener = new SyntaxCynevexListener(cynevexListener);
    }

    // }}
    
    /** Listens to property changes in the configuration and refresh the view if necessary.
     */
    @Override
    public void propertyChange(PropertyChangeEvent evt) {
	showHide();
    }

    protected void showHide() {
	CynevexConfiguration configuration = CynevexInputMethodService.getInstance().getConfiguration();
        boolean showCompletionBar = configuration.shouldShowCompletionBar();
        setVisibility(showCompletionBar ? VISIBLE : GONE);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
	// The content gets at least the screen's width before the superclass handles the new size, so
	// a short bar still spans the whole screen.
	mContentView.setMinimumWidth(Utils.getScreenWidth(getContext()));
	super.onSizeChanged(w, h, oldw, oldh);
    }

}
