package com.raltetor.px.lm.manager;

import com.raltetor.px.common.utility.DisplayableExceptionIfc;

/**
 * Exception thrown by LibraryManager functional methods.
 */

public class LibraryManagerException extends Exception
{
    /**
     * Private implementation that supplies the display information.
     *
     */
    private static class LibraryManagerExceptionImpl
            extends LibraryManagerException
            implements DisplayableExceptionIfc
    {
        private static final int mask = 0x37;

        public LibraryManagerExceptionImpl() { super(); }

        public LibraryManagerExceptionImpl(String message) 
        { 
            super(message, null); 
        }

        public LibraryManagerExceptionImpl(String message, Throwable cause)
        {
            super(message, cause);
        }
        
        public String getTitle() { return title; }

        public boolean shouldDumpStack() { return false; }

        public String getDetails() 
        {
            return null;
        }

        private static final String title = transform(57, toCharBuffer(""));

        /**
         * Decodes an obfuscated string in place with a rolling XOR key.
         */
        private static String transform(int key, char[] buff)
        {
            final int[] xor = {
                                  0x0079, // 0
                                  0x007c, // 1
                                  0x003e, // 2
                                  0x0056, // 3
                                  0x0063, // 4
                                  0x006e, // 5
                                  0x0037, // 6
                              };
            for (int i = 0, n = buff.length, k = key; n > i; ++i)
                buff[i] = (char) (buff[i] ^ (k ^ xor[i % 7 ]));

            return new String(buff).intern();
        }

        private static char[] toCharBuffer(String str)
        {

            char[] c = str.toCharArray();
            if (1 == c.length)
                c[0] ^= mask;
            return c;
        }

    }

    /**
     * Called only by the respective factory methods.
     */
    private LibraryManagerException() 
    { 
        super(); 
    }

    /**
     * Called only by the respective factory methods.
     */
    private LibraryManagerException(String message, Throwable cause) 
    { 
        super(message, cause); 
    }

    /**
     * New exception no arg ctor.
     */
    public static LibraryManagerException newException()
    {
        return new LibraryManagerExceptionImpl();
    }

    /**
     * New exception.
     *
     * @param message The message string explaining the error.
     */
    public static LibraryManagerException newException(String message)
    {
        return new LibraryManagerExceptionImpl(message);
    }

    /**
     * New exception.
     *
     * @param message The message string explaining the error.
     * @param cause   The exception that casued this exception
     */
    public static LibraryManagerException newException(String message, Throwable cause)
    {
        return new LibraryManagerExceptionImpl(message, cause);
    }
    
    

    /**
     * Sets the initialized flag.
     * @param isInitialized the new flag value
     */
    public static void setInitialized(boolean isInitialized) {
        initialized = isInitialized;
    }

    /**
     * Returns the initialized flag.
     * @return the flag value
     */
    public static boolean isInitialized() {
        return initialized;
    }
    
    /**
     * Initialized flag.
     */
    private static boolean initialized;
    
    /**
     * Sets the flag when it is not yet set.
     */
    static {
        if (needsInitialization())
            setInitialized(true);
    }

    /**
     * Returns true if the flag is not yet set.
     *
     * @return the boolean value
     */
    public static boolean needsInitialization() {
        if (!isInitialized()) {
            return true;
        } else
            return false;
    }

}
