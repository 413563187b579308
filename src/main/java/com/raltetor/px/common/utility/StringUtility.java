package com.raltetor.px.common.utility;

public final class StringUtility
{
    private StringUtility() { }

    /**
     * @return true when s is not null and holds a non-white character
     */
    public static boolean isValidNonWhiteString(String s)
    {
        // isBlank counts all white space, so null, "" and "  " all give false.
        return s != null && !s.isBlank();
    }
}
