/*
 * Decides which keyboard module is on screen and swaps it inside a single FrameLayout holder. View
 * modules (the qwerty keyboard, class-based modules, and track modules loaded by name from
 * ObjectStore) replace each other in the holder with a slide-in animation. Alongside them at most
 * one SliderModule is anchored to the service view, and dismissing it passes its composed text to
 * the TextManager. When an editor starts, the field's input class picks the text or numeric qwerty
 * layout unless a module was queued through onNextStartShowModule. Pods are named groups of
 * modules that showPod cycles through via the static PodBehaviourManager, whose state outlives any
 * one Director.
 */
package com.cynevex.ime;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;

import com.cynevex.basebar.BaseBarController;
import com.cynevex.data.storage.ObjectStore;
import com.cynevex.log.EventLoggingFacility;
import com.cynevex.modules.QwertyModule;
import com.cynevex.modules.TrackModule;
import com.cynevex.modules.ViewModule;
import com.cynevex.modules.calendar.Calendar;
import com.cynevex.modules.clock.Clock;
import com.cynevex.textmanager.TextManager;
import com.cynevex.textmanager.composer.TextComposer;
import com.cynevex.ui.helpers.AbstractAnimationListener;
import com.cynevex.ui.views.PopupView;
import com.cynevex.ui.views.SliderModule;

import syrabex.lang.NotImplementedException;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import znq.android.utils.logging.DebugLog;

public final class Director {
    
    /**
     * Pod names compared against requested pod names in insertPodModulesIntoCache and the greeting
     * logic.
     */
    public static final String CLOCK_POD_NAME = "Clock";
    public static final String CALENDAR_POD_NAME = "Calendar";
    public static final String TIME_POD_NAME = "Time";
    public static final String GREETING_POD_NAME = "Greeting"; // Greeting pod name
    /**
     * Module names that showModuleFromString maps to the built-in Clock and Calendar classes.
     */
    private static final String CALENDAR_MODULE = "calendar";
    private static final String CLOCK_MODULE = "clock";
    
    /**
     * Track modules by name, created lazily by getTrackModule and kept for the Director's
     * lifetime; refreshModules visits exactly these.
     */
    private final Map<String, TrackModule> trackModules = new HashMap<String, TrackModule>();
    /**
     * View modules by class; the qwerty module is stored by the constructor, and the others are
     * created through their no-argument constructor on first show.
     */
    private final Map<Class<? extends ViewModule>, ViewModule> viewModules = new HashMap<Class<? extends ViewModule>, ViewModule>();
    private final Map<Class<SliderModule>, SliderModule> sliderModules = new HashMap<Class<SliderModule>, SliderModule>();
    /**
     * Pod name to its ordered module names; this order decides the cycling in
     * PodBehaviourManager.getNextModule.
     */
    private final Map<String, List<String>> podModules = new HashMap<String, List<String>>();
    private final Context mContext;

    /**
     * fieldId of the last field whose module was chosen automatically; it starts at 0.
     */
    private int lastFieldId;
    private ViewModule viewModule;
    private SliderModule sliderModule;
    /**
     * Module name queued for the next onStartInputView and cleared once it is used.
     */
    private String moduleIdToShowOnNextStart;
    private BaseBarController baseBarController;

    /**
     * Package-private constructor. It needs CynevexInputMethodService.getInstance() and its
     * configuration to exist already. Once it returns, QwertyModule is the current view module and
     * the only child of the view holder.
     */
    Director(Context c) {
        // Start time for the construction-time debug log.
        long start = System.currentTimeMillis();

        this.mContext = c;
        final CynevexInputMethodService sims = CynevexInputMethodService.getInstance();

        final CynevexConfiguration conf = sims.getConfiguration();
        // On rotation the current view module adapts, any slider is dismissed (which flushes its
        // text), popups close, and the service view is redrawn.
        conf.addPropertyChangeListener("orientation", new PropertyChangeListener() {
            @Override
            public final void propertyChange(PropertyChangeEvent pce) {
                if (viewModule != null)
                    viewModule.onOrientationChanged(pce);
                if (sliderModule != null)
                    dismiss();
                PopupView.dismiss();

                // post orientation change setup
                View v = sims.getView();
                v.invalidate();
            }
        });

        // Pod state is static, so a new Director clears what an earlier one left behind.
        PodBehaviourManager.resetPodBehaviour();
        
        // Pre-load Greeting module before the user needs it
        getTrackModule(GREETING_POD_NAME);
        
        // Pre-load Pressure module before the user attempts to use it.
        getTrackModule("Pressure");
        
        // Pre-load emoticon module before user needs it
        getTrackModule("Emoticons");

        // The qwerty module is built directly with the service and this Director and is the only
        // view module not made by reflection.
        QwertyModule defaultFirstModule = new QwertyModule(sims, this);
        viewModule = defaultFirstModule;
        viewModules.put(viewModule.getClass(), viewModule);

        viewHolder = new FrameLayout(c);
        viewHolder.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        // One Animation instance is reused for every later setView.
        keyboardInAnimation = AnimationUtils.loadAnimation(mContext,
                R.anim.keyboard_slide_in_from_bottom);

        // onShow runs before getView so the module can prepare its view before it is attached.
        viewModule.onShow();
        View v = viewModule.getView();
        viewHolder.addView(v);

        long t = System.currentTimeMillis() - start;
        DebugLog.i("new Director: " + t);
    }

    /**
     * The name may be a built-in module ("clock", "calendar") or a track module. It wins on the
     * next start even if the same field is focused again.
     */
    public void onNextStartShowModule(String moduleId) {
        this.moduleIdToShowOnNextStart = moduleId;
    }

    /**
     * The current module stays when the same field is focused again, unless a module was asked
     * for. lastFieldId starts at 0, so a first field whose fieldId is 0 is treated as seen already.
     * A pending module request is used only once, and it leaves lastFieldId unchanged.
     */
    final void onStartInputView(EditorInfo info, boolean restarting) {
        final int fieldId = info.fieldId;
        if (fieldId == lastFieldId && moduleIdToShowOnNextStart == null) // same field as last time: keep the current module
            return;

        if (moduleIdToShowOnNextStart != null) {
            showModuleFromString(this.moduleIdToShowOnNextStart);
            this.moduleIdToShowOnNextStart = null;
        } else {
            final CynevexInputMethodService sims = CynevexInputMethodService.getInstance();
            final CynevexConfiguration con = sims.getConfiguration();

            // Always present, because the constructor stored it.
            QwertyModule qwerty = getViewModule(QwertyModule.class);

            // Worked example: a phone field selects the numeric layout, a text field or any
            // unlisted class selects the text layout, and a datetime field leaves the screen as it
            // is but still records its fieldId.
            final int klass = con.getTypeClass();
            con.getTypeVariation();
            switch (klass) {
                case EditorInfo.TYPE_CLASS_NUMBER:
                case EditorInfo.TYPE_CLASS_PHONE:
                    qwerty.setNumericKeyboard();
                    showModule(QwertyModule.class);
                    break;
                case EditorInfo.TYPE_CLASS_DATETIME:
                    // date and time fields keep the current module
                    break;
                case EditorInfo.TYPE_CLASS_TEXT:
                default:
                    qwerty.setTextKeyboard();
                    showModule(QwertyModule.class);
                    break;
            }

            // Recorded only on the automatic path.
            lastFieldId = fieldId;
        }
    }

    @SuppressWarnings("unchecked")
    public void showModule(Object moduleKey) {
        // Class keys go through reflection and String keys through name lookup; any other key type
        // is ignored.
        if (moduleKey instanceof Class<?> )
            showModuleFromClass((Class<? extends com.cynevex.modules.Module> )moduleKey);
        else if (moduleKey instanceof String)
            showModuleFromString((String )moduleKey);
    }

    /**
     * The layout is set before showModule; if qwerty is already current, showModule leaves it in
     * place and the layout change applies directly.
     */
    public void showTextKeyboard() {
        QwertyModule qwerty = getViewModule(QwertyModule.class);
        qwerty.setTextKeyboard();
        showModule(QwertyModule.class);
        EventLoggingFacility.getInstance().logNavigation("text_keyboard");
    }

    public void showNumericKeyboard() {
        QwertyModule qwerty = getViewModule(QwertyModule.class);
        qwerty.setNumericKeyboard();
        showModule(QwertyModule.class);
        EventLoggingFacility.getInstance().logNavigation("numeric_keyboard");
    }
    
    public void showThirdKeyboard() {
        QwertyModule qwerty = getViewModule(QwertyModule.class);
        qwerty.setThirdKeyboard();
        showModule(QwertyModule.class);
        EventLoggingFacility.getInstance().logNavigation("third_keyboard");
    }

    @SuppressWarnings("unchecked")
    private <T> T getViewModule(Class<T> moduleClass) {
        return (T )viewModules.get(moduleClass);
    }

    // Shows a module by name: clock and calendar have their own classes, all others are track modules.
    private void showModuleFromString(String theModuleName) {
        // Runs before showing, so the next showPod continues from this module's place in its pod.
        managePodBehaviourOfModule(theModuleName);
        if (CLOCK_MODULE.equals(theModuleName)) {
            showModuleFromClass(Clock.class);
        } else if (CALENDAR_MODULE.equals(theModuleName)) {
            showModuleFromClass(Calendar.class);
        } else { // any other name is a track module
            showTrackModule(theModuleName);
        }
    }

    /**
     * Shows the pod bar, swaps modules only when the named one differs from the current one, and
     * dismisses any slider in every case.
     */
    private void showTrackModule(String moduleName) {
        baseBarController.showPodSpace();
        ViewModule currentModule = viewModule;
        // Shadows the field; the field is updated below only on a swap.
        ViewModule viewModule = getTrackModule(moduleName);
        if (viewModule != currentModule) {
            if (currentModule != null)
                currentModule.onHide();
            this.viewModule = viewModule;
            viewModule.onShow();

            View view = viewModule.getView();
            setView(view);
        }
        dismiss();
    }
    
    /**
     * Creates one TrackModule per name from ObjectStore's module on the first request and returns
     * the cached instance afterwards.
     */
    public TrackModule getTrackModule(String moduleName) {
        TrackModule vm = trackModules.get(moduleName);
        if (vm == null) {
          ObjectStore objectStore = ObjectStore.getInstance(mContext);
          com.cynevex.module.Module m = objectStore.getModule(moduleName); 
          TrackModule t = new TrackModule(m);
          trackModules.put(moduleName, t);
          vm = t;
        }
        return vm;
    }
    
    /**
     * Refreshes only the modules already cached.
     */
    final public void refreshModules() {
      for (TrackModule vm : this.trackModules.values()) {
          vm.refresh();
      }
  }

    @SuppressWarnings("unchecked")
    private void showModuleFromClass(Class<? extends com.cynevex.modules.Module> c) {
        // A TrackModule needs a name, so it cannot be made from its class.
        if (c.equals(TrackModule.class)) {
            throw new RuntimeException("Call showTrackModule(name)");
        }
        
        // The bar is chosen before the module swap: qwerty space for qwerty modules, pod space for
        // all others.
        if (QwertyModule.class.isAssignableFrom(c)) {
            baseBarController.showQwertySpace();
        } else {
            baseBarController.showPodSpace();
        }

        if (ViewModule.class.isAssignableFrom(c)) {
            try {
                ViewModule currentModule = viewModule;
                // A class not cached yet must have an accessible no-argument constructor;
                // reflection failures are rethrown unchecked.
                ViewModule viewModule = viewModules.get(c);
                if (viewModule == null) {
                    viewModule = (ViewModule )c.newInstance();
                    viewModules.put((Class<? extends ViewModule> )c, viewModule);
                }

                // Any slider is dismissed even when the requested view module is already current.
                dismiss();

                if (viewModule != currentModule) {
                    if (currentModule != null)
                        currentModule.onHide();
                    this.viewModule = viewModule;
                    viewModule.onShow();

                    View view = viewModule.getView();
                    setView(view);

                    // Clears pod state only on an actual swap, which undoes the position set by
                    // managePodBehaviourOfModule, so the next showPod starts at the pod's first
                    // module.
                    PodBehaviourManager.resetPodBehaviour();
                }
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            } catch (InstantiationException e) {
                throw new RuntimeException(e);
            }
        } else if (SliderModule.class.isAssignableFrom(c)) {
            SliderModule pm = sliderModules.get(c);
            if (pm == null) {
                try {
                    pm = (SliderModule )c.newInstance();
                } catch (IllegalAccessException e) {
                    throw new RuntimeException(e);
                } catch (InstantiationException e) {
                    throw new RuntimeException(e);
                }

                sliderModules.put((Class<SliderModule> )c, pm);
            }

            if (pm != null) {
                // Requesting the slider already on display does nothing.
                if (pm != sliderModule) {
                    dismiss();

                    try {
                        final CynevexInputMethodService sims = CynevexInputMethodService.getInstance();
                        View v = sims.getView();
                        // Without a service view to anchor to, nothing is shown and no slider is
                        // recorded.
                        if (v == null)
                            // no view to anchor the slider to
                            sliderModule = null;
                        else {
                            pm.show(v);
                            sliderModule = pm;
                            // Clock and Calendar keep the pod position that
                            // managePodBehaviourOfModule set, while other sliders clear it.
                            if (c != Clock.class && c != Calendar.class) {
                                PodBehaviourManager.resetPodBehaviour();
                            }
                        }
                    } catch (WindowManager.BadTokenException e) {
                        // If the window cannot be added, the slider is not recorded as shown.
                        sliderModule = null;
                    }
                }
            }
        } else
            throw new NotImplementedException("Not found: " + c.getName());

        // Reached after any view or slider branch; a class of neither kind throws before this
        // point.
        PopupView.dismiss();
    }

    public final ViewModule getViewModule() {
        return viewModule;
    }

    public final SliderModule getSliderModule() {
        return sliderModule;
    }

    /**
     * Callers must check sliderOnDisplay first, or this throws.
     */
    public final TextComposer getTextComposer() {
        if (sliderModule == null)
            throw new RuntimeException("No slider module on display.");
        return sliderModule.getTextComposer();
    }

    private final ViewGroup viewHolder;
    private Animation keyboardInAnimation;

    /**
     * The last child is the view currently drawn, so the holder must already have one (the
     * constructor adds qwerty). The new view is raised or added, slides in, and the old one
     * becomes GONE when the animation ends; the listener is replaced on every call.
     */
    private final void setView(View newView) {
        final View currentView = viewHolder.getChildAt(viewHolder.getChildCount() - 1);
        currentView.clearAnimation();

        if (newView.getParent() == viewHolder) {
            viewHolder.bringChildToFront(newView);
            newView.setVisibility(View.VISIBLE);
        } else
            viewHolder.addView(newView);

        newView.startAnimation(keyboardInAnimation);
        keyboardInAnimation.setAnimationListener(new AbstractAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                currentView.setVisibility(View.GONE);
            }
        });
    }

    public final View getView() {
        return viewHolder;
    }

    /**
     * The slider's composed text is rendered and handed to the TextManager before the slider
     * closes; the field is cleared even when no slider was shown.
     */
    public final void dismiss() {
        if (sliderModule != null) {
            final CynevexInputMethodService sims = CynevexInputMethodService.getInstance();
            final TextManager tm = sims.getTextManager();
            final TextComposer tc = sliderModule.getTextComposer();
            final String output = tc.renderOutput();
            tm.onSpecialModule(output);

            sliderModule.dismiss();

        }
        sliderModule = null;
    }

    public final boolean sliderOnDisplay() {
        return sliderModule != null;
    }

    /**
     * A pod not cached yet is loaded first; when PodBehaviourManager returns null (for example an
     * empty pod), nothing is shown or logged.
     */
    public final void showPod(String podName) {
        List<String> modules = podModules.get(podName);
        if (modules == null) {
            modules = insertPodModulesIntoCache(podName);
        }
        String moduleName = PodBehaviourManager.getNextModule(podName, modules);

        if (moduleName != null) {
            // For example showing "clock" from the Clock pod logs "pod_Clock_clock".
            EventLoggingFacility.getInstance().logNavigation("pod_" + podName + "_" + moduleName);

            showModule(moduleName);
        }
    }

    /**
     * Points the pod behaviour at the pod containing the given module, so that
     * the pod's next module follows this one.
     */
    private final void managePodBehaviourOfModule(String theModuleName) {

        // Looks for the module's pod in the cache first and otherwise asks ObjectStore. Example: a
        // module at index 2 stores index 2, so the next showPod shows index 3 modulo the pod size;
        // a name not in the list gives indexOf -1, which makes the first module next.
        List<String> tmpModules = null;
        String tmpPodName = this.getPodByModuleInCache(theModuleName);

        if (tmpPodName != null) {

            tmpModules = podModules.get(tmpPodName);

        } else {
            ObjectStore tmpObjectStore = ObjectStore.getInstance(this.mContext);

            tmpPodName = tmpObjectStore.getPodNameFromModule(theModuleName);

            if (tmpPodName != null) {
                tmpModules = this.insertPodModulesIntoCache(tmpPodName);
            }
        }

        if ((tmpPodName != null) && (tmpModules != null)) {
            PodBehaviourManager.resetPodBehaviour(tmpPodName, tmpModules.indexOf(theModuleName));
        } else {
            PodBehaviourManager.resetPodBehaviour();
        }
    }

    /**
     * Reads the pod's module names from ObjectStore, replaces them for the Clock and Calendar
     * pods, and overwrites any cached entry for that pod.
     */
    private final List<String> insertPodModulesIntoCache(String thePodName) {
        ObjectStore tmpObjectStore = ObjectStore.getInstance(this.mContext);

        List<String> tmpModuleNames = new ArrayList<String>();

        List<com.cynevex.module.Module> tmpModules = tmpObjectStore.getModules(thePodName);

        for (com.cynevex.module.Module tmpModule : tmpModules) {
            tmpModuleNames.add(tmpModule.getName());
        }

        // Clock and Calendar pods each hold only their built-in module.
        if (CLOCK_POD_NAME.equals(thePodName)) {
            tmpModuleNames.clear();
            tmpModuleNames.add(CLOCK_MODULE);
        } else if (CALENDAR_POD_NAME.equals(thePodName)) {
            tmpModuleNames.clear();
            tmpModuleNames.add(CALENDAR_MODULE);
        }

        this.podModules.put(thePodName, tmpModuleNames);

        return tmpModuleNames;
    }

    /**
     * Linear search in HashMap order; if a module sits in several cached pods, which pod is
     * returned is not defined.
     */
    private String getPodByModuleInCache(String theModuleName) {
        for (Iterator<String> iterator = this.podModules.keySet().iterator(); iterator.hasNext();) {
            String podName = iterator.next();

            List<String> modules = this.podModules.get(podName);
            if (modules.contains(theModuleName)) {
                return podName;
            }
        }

        return null;
    }

    /**
     * Static pod state shared by every Director: the last pod shown and the index of its module
     * shown last, where -1 means none yet.
     */
    public static class PodBehaviourManager {
        private static String mLastShownPodName;
        private static int mLastShownModuleIndexInPod;

        public static void resetPodBehaviour() {
            resetPodBehaviour(null, -1);
        }

        public static void resetPodBehaviour(String thePodName) {
            resetPodBehaviour(thePodName, -1);
        }

        // An index of -1 makes the pod's first module the next one shown.
        public static void resetPodBehaviour(String thePodName, int theModuleIndexShownInPod) {
            mLastShownPodName = thePodName;
            mLastShownModuleIndexInPod = theModuleIndexShownInPod;
        }

        /**
         * Inside the Greeting pod, index 1 means the sign-off was shown last, so Hello comes next;
         * outside it the answer depends on whether the text manager holds text.
         */
        public static boolean greetingsWillShowHello() {
            if (Director.GREETING_POD_NAME.equals(mLastShownPodName)) {
                if (mLastShownModuleIndexInPod == 1) {// Signoff was shown last, so Hello comes next
                    return true;
                } else {
                    return false;
                }
            } else {
                // outside the Greeting pod, Hello is shown only while there is no text
                TextManager textManager = CynevexInputMethodService.getInstance().getTextManager();
                if ( textManager.hasText() ) {
                    return false;
                } else {
                    return true;
                }
            }
        }

        /**
         * Worked example for pod X with [a, b, c] after pod Y: the reset sets index -1, so "a"
         * comes next, then "b", then "c", and (2 + 1) % 3 = 0 returns "a". The first Greeting
         * press picks "Signoff" or "Greeting" by the current text and ignores the list; the pod
         * name is recorded later when showPod passes the chosen name to
         * managePodBehaviourOfModule.
         */
        public static String getNextModule(String thePodName, List<String> theModuleNames) {
            String nextModule = null;

            if (Director.GREETING_POD_NAME.equals(thePodName)) {
                if (!Director.GREETING_POD_NAME.equals(mLastShownPodName)){ // first press of the Greeting pod: choose by the current text
                    TextManager tm = CynevexInputMethodService.getInstance().getTextManager();
                    if (tm.hasText()) { // text already entered: show the sign-off
                        nextModule = "Signoff";
                        mLastShownModuleIndexInPod = 1;
                    } else { // no text yet: show the greeting
                        nextModule = "Greeting";
                        mLastShownModuleIndexInPod = 0;
                    }
                } else { // Greeting pod pressed again: cycle through its modules
                    if (mLastShownPodName == null || !mLastShownPodName.equals(thePodName)) {
                        PodBehaviourManager.resetPodBehaviour(thePodName);
                    }
    
                    if (theModuleNames != null && theModuleNames.size() > 0) {
                        // The modulo wraps at the end of the list; a null or empty list leaves the
                        // result null.
                        mLastShownModuleIndexInPod = (mLastShownModuleIndexInPod + 1) % theModuleNames.size();
                        nextModule = theModuleNames.get(mLastShownModuleIndexInPod);
                    }
                }
            } else { // any other pod
                if (mLastShownPodName == null || !mLastShownPodName.equals(thePodName)) {// entering the pod: start from its first module
                    PodBehaviourManager.resetPodBehaviour(thePodName);                   
                }

                if (theModuleNames != null && theModuleNames.size() > 0) {
                    mLastShownModuleIndexInPod = (mLastShownModuleIndexInPod + 1) % theModuleNames.size();
                    nextModule = theModuleNames.get(mLastShownModuleIndexInPod);
                }
            }
            return nextModule;
        }
    }

    /**
     * Must be called before any show call that switches the bar, since those calls use the
     * controller directly.
     */
    public void setBaseBarController(BaseBarController baseBarController) {
        this.baseBarController = baseBarController;
    }
}
