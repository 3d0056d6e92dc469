package com.cynevex.basebar;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SlidingDrawer;

import com.cynevex.data.storage.ObjectStore;
import com.cynevex.ime.R;
import com.cynevex.keyboard.actions.KeyActionOpenPod;
import com.cynevex.pod.Pod;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The instances of this class are responsible of showing/hiding QWERTY/Pod
 * space according to user's interaction in the basebar. It also contains both a reference
 * to the basebar {@link View} and to the {@link KeyboardBar} class in charge of handling
 * touch events received for the keys in it.
 */
public final class BaseBarController {

	/**
	 * The names of the predefined pods, in the order in which they should
	 * appear in the base bar.
	 */
	private static final List<String> POD_NAMES_SORTED = Arrays.asList("Smiley", "Pressure", "MyPod", "Time", "Clock",
		"Calendar");

	private final Context context;
	private final RelativeLayout baseBar;
	private final KeyboardBar keyboardBar;
	private SlidingDrawer podDrawer;

	/**
	 * Create and return an instance of {@link BaseBarController}
	 * 
	 * @param context
	 *        the {@link Context} from which {@link BaseBarController} will be
	 *        created.
	 */
	public BaseBarController(Context context) {
		this.context = context;
		// Inflated without a parent, so layout params are set explicitly to full width and the
		// configured base bar height.
		baseBar = (RelativeLayout) View.inflate(context, R.layout.basebar_keyboard, null);
		baseBar.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, context.getResources()
			.getDimensionPixelSize(R.dimen.base_bar_height)));
		keyboardBar = (KeyboardBar) baseBar.findViewById(R.id.keyboard_bar);
		podDrawer = (SlidingDrawer) baseBar.findViewById(R.id.podDrawer);
		// Pod keys are built once at construction; a later call appends views to podList without
		// removing earlier ones.
		loadPodList();
	}

	/**
	 * Returns the {@link RelativeLayout} instance referred to the basebar.
	 */
	public View getView() {
		return baseBar;
	}

	/**
	 * Reloads the list of {@link Pod}s available in the keyboard according to
	 * those stored in {@link ObjectStore}.
	 */
	public void loadPodList() {
		LinearLayout podList = (LinearLayout) baseBar.findViewById(R.id.podList);
		ObjectStore store = ObjectStore.getInstance(context);
		// Greeting is excluded because KeyboardBar binds it to its own fixed key.
		List<Pod> podsUnsorted = store.getPodsExceptFor(new String[] { "Greeting" });
		// A later pod with the same name replaces an earlier one, so each name appears once.
		Map<String, Pod> podsByName = new HashMap<String, Pod>();
		for (Iterator<Pod> iterator = podsUnsorted.iterator(); iterator.hasNext();) {
			Pod pod = iterator.next();
			podsByName.put(pod.getName(), pod);
		}

		/*
		 * Insert the pods in the given order.
		 */
		List<Pod> podsSorted = new ArrayList<Pod>();
		for (Iterator<String> iterator = POD_NAMES_SORTED.iterator(); iterator.hasNext();) {
			String podName = iterator.next();
			if (podsByName.containsKey(podName)) {
				// Removing while sorting ensures the pass for remaining pods does not add them
				// twice; names absent from the store are skipped.
				Pod podToInsert = podsByName.remove(podName);
				podsSorted.add(podToInsert);
			}
		}

		/*
		 * Insert the remaining pods.
		 */
		for (Iterator<Pod> iterator = podsByName.values().iterator(); iterator.hasNext();) {
			Pod podToInsert = iterator.next();
			podsSorted.add(podToInsert);
		}

		/*
		 * For each pod inserts its view in the keyboard and creates an action.
		 */
		for (Iterator<Pod> iterator = podsSorted.iterator(); iterator.hasNext();) {
			Pod pod = iterator.next();
			View.inflate(context, R.layout.pod_view, podList);
			// The inflated view is the last child of podList, which is why it is read from the
			// end.
			ImageView podImageView = (ImageView) podList.getChildAt(podList.getChildCount() - 1);
			BitmapDrawable podDrawable = store.getBitmapDrawable(context, pod.getImageURL());
			podImageView.setImageDrawable(podDrawable);
			podImageView.setContentDescription(pod.getName());
			BaseBarKey key = new BaseBarKey(podImageView);
			KeyActionOpenPod keyAction = new KeyActionOpenPod(pod.getName(), this);
			key.setKeyAction(keyAction);
		}
	}

	/**
	 * If the pod drawer were open, it closes it.
	 */
	public void closePodDrawer() {
		podDrawer.animateClose();
	}

	/**
	 * Shows Pod space in the basebar.
	 */
	public void showPodSpace() {
		keyboardBar.showPodSpace();
	}

	/**
	 * Shows QWERTY space in the basebar.
	 */
	public void showQwertySpace() {
		keyboardBar.showQwertySpace();
	}
}
