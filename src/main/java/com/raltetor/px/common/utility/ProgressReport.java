package com.raltetor.px.common.utility;

/**
 * Receives the progress of a long operation, such as a library's synchronisation.
 */
public interface ProgressReport
{
}
