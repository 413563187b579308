package com.raltetor.px.common.utility;

/**
 * An exception that can be shown to a user.
 */
public interface DisplayableExceptionIfc
{
    String getTitle();

    /**
     * Tells whether the stack trace goes with the title and details.
     */
    boolean shouldDumpStack();

    String getDetails();
}
