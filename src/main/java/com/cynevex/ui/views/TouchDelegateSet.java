/*
 * Wraps several TouchDelegate objects in one delegate, so that a view which takes a single
 * delegate can route touches to many of them, and also exposes that group as a Set. A touch event
 * goes to each held delegate in turn until one of them consumes it. Every Set operation forwards
 * directly to a private HashSet, so membership and duplicates follow the delegates' own equals and
 * hashCode.
 */
package com.cynevex.ui.views;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.TouchDelegate;

import com.cynevex.ime.CynevexInputMethodService;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class TouchDelegateSet extends TouchDelegate implements Set<TouchDelegate> {

    private Set<TouchDelegate> mDelegates = new HashSet<TouchDelegate>();

    public TouchDelegateSet() {
        // The base class needs bounds and a view. An empty Rect is enough because onTouchEvent
        // below never uses the inherited bounds. The view comes from the CynevexInputMethodService
        // instance, so this constructor depends on that service already being available.
        super(new Rect(), CynevexInputMethodService.getInstance().getView());
    }

    public TouchDelegateSet(TouchDelegate... delegates) {
        this();
        addAll(Arrays.asList(delegates));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // HashSet iteration order is unspecified, so if two delegates would both handle an event,
        // which one gets it is not fixed. The first to return true ends the loop, and the rest
        // never see that event.
        for (TouchDelegate delegate : mDelegates) {
            if (delegate.onTouchEvent(event)) {
                return true;
            }
        }
        // Reached when the set is empty or when no delegate consumed the event.
        return false;
    }

    @Override
    public boolean add(TouchDelegate delegate) {
        return mDelegates.add(delegate);
    }

    @Override
    public boolean addAll(Collection<? extends TouchDelegate> delegates) {
        return mDelegates.addAll(delegates);
    }

    @Override
    public void clear() {
        mDelegates.clear();
    }

    @Override
    public boolean contains(Object object) {
        return mDelegates.contains(object);
    }

    @Override
    public boolean containsAll(Collection<?> objects) {
        return mDelegates.containsAll(objects);
    }

    @Override
    public boolean isEmpty() {
        return mDelegates.isEmpty();
    }

    @Override
    public Iterator<TouchDelegate> iterator() {
        return mDelegates.iterator();
    }

    @Override
    public boolean remove(Object object) {
        return mDelegates.remove(object);
    }

    @Override
    public boolean removeAll(Collection<?> objects) {
        return mDelegates.removeAll(objects);
    }

    @Override
    public boolean retainAll(Collection<?> objects) {
        return mDelegates.retainAll(objects);
    }

    @Override
    public int size() {
        return mDelegates.size();
    }

    @Override
    public Object[] toArray() {
        return mDelegates.toArray();
    }

    @Override
    public <T> T[] toArray(T[] array) {
        return mDelegates.toArray(array);
    }

}
