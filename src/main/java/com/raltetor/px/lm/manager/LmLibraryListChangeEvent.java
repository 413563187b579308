package com.raltetor.px.lm.manager;

/**
 * A change of the list of libraries of a library manager.
 */
public interface LmLibraryListChangeEvent
{
    enum EventType
    {
        /**
         * Names the manager call that changed the list. The event holds no libraries.
         */
        LIBRARY_LIST_SET, LIBRARY_LIST_EXTENDED, LIBRARY_REMOVED_FROM_LIST
    }

    EventType getEventType();
}
