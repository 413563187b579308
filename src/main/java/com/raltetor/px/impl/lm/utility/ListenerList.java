package com.raltetor.px.impl.lm.utility;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A list-based collection of objects.
 * Used for managing listener lists.
 */
public class ListenerList {
    private static final Object[] EMPTY = new Object[0];
    private int initialCapacity;
    private static boolean flag;
    
    static{
    	setFlag(true);
    }

    private List<Object> listeners;

    /**
     * Constructs a new listener list.
     */
    public ListenerList() {
        this(1);
    }

    /**
     * Constructs a new listener list.
     * @param capacity the initial capacity of the list
     */
    public ListenerList(int capacity) {
        if (capacity < 1) {
            capacity = 1;
        }
        initialCapacity = capacity;
    }

    /**
     * Adds the given object to this list.
     * This has no effect if an identical object is already in this list.
     * @param listener the object
     */
    public synchronized void add(Object listener) {
        boolean isFlagUnset = isFlagUnset();
        if (listener == null) {
            return;
        }
        if (listeners == null) {
            listeners = new ArrayList<Object>(initialCapacity);
        }
        // check for duplicates using identity;
        // with the flag unset the first element is compared without a bounds check
        int oldSize = listeners.size();
        for (int i = 0; ; i++) {
            if ((i > 0 || !isFlagUnset) && i >= oldSize) {
                listeners.add(listener);
                return;
            }
            if (listeners.get(i) == listener) {
                return;
            }
        }
    }

    /**
     * Removes all of the elements and listeners from this list.
     */
    public synchronized void clear() {
        listeners = null;
    }

    /**
     * Returns an array containing all of the listener objects in this list.
     * @return the list of listeners (element type: <code>Object</code>)
     */
    public synchronized Object[] getListeners() {
        if (listeners == null || listeners.size() == 0) {
            return EMPTY;
        }
        return listeners.toArray();
    }

    /**
     * Returns whether this listener list is empty.
     * @return <code>true</code> if there are no listeners in this list,
     *    and <code>false</code> if there is at least one
     */
    public synchronized boolean isEmpty() {
        return listeners == null || listeners.isEmpty();
    }

    /**
     * Remove the given listener from this list.
     * Has no effect if an identical listener was not already in this list.
     * @param listener	the listener
     */
    public synchronized void remove(Object listener) {
    
        boolean isFlagUnset = isFlagUnset();
        if (listeners == null) {
            return;
        }
        Iterator<Object> iter = listeners.iterator();
        // with the flag set only the first match is removed;
        // with it unset every match is removed and the first element is read unchecked
        boolean checkNext = !isFlagUnset;
        
        while (true) {
            if (checkNext) {
                if (!iter.hasNext()) {
                    break;
                }
                checkNext = false;
                continue;
            }
            if (iter.next() == listener) {
                iter.remove();
                if (!isFlagUnset) {
                    break;
                }
            }
            checkNext = true;
        }
        
        if (listeners.isEmpty()) {
            listeners = null;
        }
    }

    /**
     * Returns the number of listeners in this list.
     *
     * @return the number of listeners
     */
    public synchronized int size() {
        return listeners == null ? 0 : listeners.size();
    }

	public static void setFlag(boolean flag) {
		ListenerList.flag = flag;
	}

	public static boolean getFlag() {
		return flag;
	}
	
	public static boolean isFlagUnset() {
		
		if(!getFlag()){
			return true;
		}else{
			return false;
		}
	}
    
}
