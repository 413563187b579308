/*
 * Builds and compares library identifiers made of a handler id and a library location. A static
 * initializer decodes the class's constant strings before any constructor runs. The parsing
 * constructor splits on those strings, and both constructors fall back to the decoded default
 * handler id. equals, hashCode and toString all work from the two fields, so LibraryHandlerFactory
 * can key its handlers on these objects.
 */
package com.raltetor.px.impl.lm.identifier;

import com.raltetor.px.common.utility.StringUtility;
import com.raltetor.px.lm.identifier.LibraryId;
import com.raltetor.px.lm.manager.LibraryManagerException;

public class LibraryIdImpl implements LibraryId {

	private String handlerId;
	private String libraryLocation;
	
	/**
	 * Used whenever a constructor gets a blank handler id or finds no shared array.
	 */
	private final static String defaultHandlerId;
    
    private final static String separator;
    
    /**
     * Decoded constants in fill order: slot 0 is the split pattern, slot 1 the handler id for a
     * bare location, slot 2 the separator and slot 3 the default handler id.
     */
    private final static String[] strings;
    
	static {
		String[] decoded = new String[4];
		java.util.Arrays.fill(decoded, "");
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		// Each chunk runs from pos + 1 for chunkLength chars, and the char just after it gives the
		// next chunk's length; the loop ends once pos reaches the end.
		char chunkLength = 2;
		int pos = -1;
		// first block is decoded with key 79
		for(;;) {
			decoded[count++] = decode(79, toChars(packed.substring(Math.min(pos += 1, packedLength), Math.min(pos + chunkLength, packedLength))));
			if ((pos += chunkLength) >= packedLength) {
				break;
			}
			chunkLength = packed.charAt(pos);
		}
		// The second block restarts the cursor but keeps count, so its pieces fill the slots after
		// the first block's.
		packed = "";
		packedLength = "".length();
		chunkLength = 2;
		pos = -1;
		// second block is decoded with key 68
		for(;;) {
			decoded[count++] = decode(68, toChars(packed.substring(Math.min(pos += 1, packedLength), Math.min(pos + chunkLength, packedLength))));
			if ((pos += chunkLength) >= packedLength) {
				break;
			}
			chunkLength = packed.charAt(pos);
		}
		strings = decoded;
		separator = strings[2];
		defaultHandlerId = strings[3];
	}
    
	public LibraryIdImpl(String handlerId, String libraryLocation) {
		
		// The array is set when LmDocumentIdImpl loads, so it is null only after setCache(null).
		LibraryManagerException[] cache = LmDocumentIdImpl.getCache();
				
		if(StringUtility.isValidNonWhiteString(handlerId)){
			
			this.handlerId = handlerId;
			
			// without the shared array the default handlerId is used instead
			if(cache == null){
				LibraryManagerException.setInitialized(LibraryManagerException.isInitialized());
				this.handlerId = defaultHandlerId;
			}
			
		}else{
			
			this.handlerId = defaultHandlerId;
		}
		this.libraryLocation = libraryLocation;
		
	}
	
	public LibraryIdImpl( String libraryId ){
		
		// strings[0] is a regular expression here, and trailing empty parts are dropped; an input
		// made only of matches gives zero parts and leaves both fields null.
		String[] parts = libraryId.split( strings[0] );
		
		int size = parts.length;		
		
		if( 2 <= size ){
			
						
			this.handlerId = parts[0];
			
			if( 2 == parts.length ){
				
				this.libraryLocation = parts[1];
				
			}else{
				/*
				 * The first part is the handlerId
				 * and the remaining part is the library location
				 */
				
				String[] fields = libraryId.split( separator, 2 );
				
				this.libraryLocation = fields[1];
			}
			
		}else if( 1  == size ){
			/*
			 * A single part is taken as the library location alone
			 */
			this.libraryLocation = parts[0];
			
			this.handlerId = strings[1];
		}
		
	}

	@Override
	public String getHandlerId() {
		return handlerId;
	}

	@Override
	public String getLibraryLocation() {
		return libraryLocation;
	}

	@Override
	public String toString(){
		
		StringBuilder sb = new StringBuilder();
		
		sb.append( handlerId );
		sb.append( "" );
		sb.append(libraryLocation);
		
		return sb.toString();		
	}

	@Override
	public int hashCode(){
		// Derived from both fields, so objects that equals accepts give the same string and hash.
		return toString().hashCode();
	}
	
	@Override
	public boolean equals( Object obj ){
		
		if( this == obj ){
			return true;
		}
		
		if( null == obj ){
			return false;
		}
		
		LibraryId lid;
		
		try{
		
			lid = (LibraryId)obj;
		
		}catch( ClassCastException e){
			
			return false;
		}
		
		if( ! handlerId.equals( lid.getHandlerId() ) ){
			return false;
		}
		
		if( ! libraryLocation.equals( lid.getLibraryLocation() ) ){
			return false;
		}
		
		return true;
	}

	private static char[] toChars(String text) {
		char[] chars = text.toCharArray();
		// Only one-char chunks get this extra mask; longer ones pass through unchanged.
		if(chars.length != 1) return chars;
		chars[0] = (char)(chars[0] ^ 0x60);
		return chars;
	}

	private static String decode(int key, char[] chars) {
		int length = chars.length;
		for(int index = 0; index < length; index++)
		{
			char c = chars[index];
			// The mask is the key XORed with a constant chosen by position modulo 7, so index 7
			// reuses the index 0 mask; decoding twice with the same key restores the input.
			switch(index % 7)
			{
				case 0:
					c = (char)(c ^ (key ^ 0x38));
					break;
				case 1:
					c = (char)(c ^ (key ^ 0x78));
					break;
				case 2:
					c = (char)(c ^ (key ^ 0x1F));
					break;
				case 3:
					c = (char)(c ^ (key ^ 0x10));
					break;
				case 4:
					c = (char)(c ^ (key ^ 0x39));
					break;
				case 5:
					c = (char)(c ^ (key ^ 0x35));
					break;
				default:
					c = (char)(c ^ (key ^ 0x60));
					break;
			}
			chars[index] = c;
		}
		return new String(chars).intern();
	}
}
