/*
 * Asks the Director to show the pod named at construction, on tap and long press alike. It then
 * closes the pod drawer, but only when a BaseBarController was supplied.
 */
package com.cynevex.keyboard.actions;

import com.cynevex.basebar.BaseBarController;
import com.cynevex.ime.Director;
import com.cynevex.ime.CynevexInputMethodService;
import com.cynevex.keyboard.Key;

public class KeyActionOpenPod implements KeyAction {

    private String podName;
    private final BaseBarController baseBarController;

    /**
     * The single-argument form leaves the controller null, so the pod drawer is left as it is
     * after the pod is shown.
     */
    public KeyActionOpenPod(String podName) {
        this(podName, null);
    }

    public KeyActionOpenPod(String podName, BaseBarController baseBarController) {
        this.podName = podName;
        this.baseBarController = baseBarController;
    }

    @Override
    public boolean onLongClick(Key key) {
        onClick(key);

        return true;
    }

    @Override
    public void onClick(Key key) {
        CynevexInputMethodService sime = CynevexInputMethodService.getInstance();
        Director director = sime.getDirector();
        director.showPod(podName);
        if (baseBarController != null) {
            baseBarController.closePodDrawer();
        }
    }
}
