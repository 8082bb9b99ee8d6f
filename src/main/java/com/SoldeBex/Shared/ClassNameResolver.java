/*
 * Maps class, method and field names to replacement names through a dictionary whose keys are
 * digests of composed lookup ids and whose values are XOR-encoded names. resolve, resolveMethod
 * and resolveField each build an id from slash-separated internal names joined by separator, then
 * call resolveHash, which digests the id, looks it up, decodes any hit with xorOperation and
 * caches both hits and misses. Method and field lookups that miss on their own class retry the
 * same suffix on each supertype listed by hierarchyOf. parse fills a given map from strings that
 * decryptString decodes out of a table. While digest is null every public method returns its input
 * unchanged.
 */
package com.SoldeBex.Shared;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Looks up replacement names for classes, methods and fields in a dictionary
 * keyed by the hash of each name. Found entries are decoded and cached, and
 * methods and fields are also searched for along the superclasses and
 * interfaces of their class.
 */
public class ClassNameResolver {

	private static int counter;
	/**
	 * Suffix appended to the id before digesting in xorOperation, so the decoding key depends on
	 * both the id and this value.
	 */
	private static String cache;
	/**
	 * Charset used to turn ids into bytes before they are digested.
	 */
	private static String charEncoding;
	/**
	 * Shared digest used by every lookup; resolveHash is synchronized because the digest keeps
	 * state between reset, update and digest, and xorOperation is only reached from inside it.
	 */
	private static MessageDigest digest;
	/**
	 * Encoded names keyed by the signed BigInteger of an id's digest, in the same form parse
	 * builds from base-36 text.
	 */
	private static ConcurrentHashMap dictionary;
	/**
	 * Per-Class overrides for the text classKey writes for a parameter type.
	 */
	private static ConcurrentHashMap classNames;
	private static final boolean flag = false;
	/**
	 * Delimiter placed after a class name, and around method names and after each parameter key,
	 * inside lookup ids.
	 */
	private static String separator;
	/**
	 * Maps an id to its decoded name, or to the literal "" for ids known to have no entry, so
	 * misses are not digested again.
	 */
	private static ConcurrentHashMap resolvedCache;
	/**
	 * Class name to the supertype list built by hierarchyOf.
	 */
	private static ConcurrentHashMap hierarchyCache;
	/**
	 * Encoded string table, indexed by the slot decryptString computes.
	 */
	private static final String[] encryptedStrings;
	/**
	 * Decoded counterparts of encryptedStrings, filled lazily per slot.
	 */
	private static final String[] decryptedStrings;

    /**
     * Decodes thirteen table entries, slots 0 through 12 once each, and parses every one into
     * context.
     */
    private static void registerMappings(ConcurrentHashMap context){
    	parse(context, decryptString(29877, -32091));
    	parse(context, decryptString(29879, 18451));
    	parse(context, decryptString(29881, -20828));
    	parse(context, decryptString(29882, -15625));
    	parse(context, decryptString(29873, 21430));
    	parse(context, decryptString(29874, 5591));
    	parse(context, decryptString(29880, -11889));
    	parse(context, decryptString(29876, -28634));
    	parse(context, decryptString(29875, -27127));
    	parse(context, decryptString(29885, 16205));
    	parse(context, decryptString(29878, 19911));
    	parse(context, decryptString(29883, -30501));
    	parse(context, decryptString(29872, -31685));
    }

    private static void registerSecondMappings(ConcurrentHashMap context){}

    private static void registerThirdMappings(ConcurrentHashMap context){}

    private static void registerFourthMappings(ConcurrentHashMap context){}

    private static void registerFifthMappings(ConcurrentHashMap context){}

    private static void registerSixthMappings(ConcurrentHashMap context){}

    private static void registerSeventhMappings(ConcurrentHashMap context){}

    private static void registerEighthMappings(ConcurrentHashMap context){}

    private static void registerNinthMappings(ConcurrentHashMap context){}

    private static void registerTenthMappings(ConcurrentHashMap context){}

    private static void registerEleventhMappings(ConcurrentHashMap context){}

    /**
     * Reads length-prefixed pairs of a name and its base-36 hash id and
     * stores each name under its id.
     **/
    private static void parse(ConcurrentHashMap context, String data){
    	// Each field is one char whose code is the field's length, followed by that many chars;
    	// for example the chars 3,'F','o','o',2,'a','1' store "Foo" under BigInteger 361, since
    	// base-36 "a1" is 10*36+1. The do-while reads at least one pair, so empty data throws, a
    	// length past the end throws, and a repeated id keeps the later name.
    	int last = data.length();
    	int i = 0;
    	do {						
			int len = (int)(data.charAt(i++)); 
			String key = data.substring(i, i + len);
			i += key.length();
			
			len = (int)(data.charAt(i++)); 
			String id = data.substring(i, i + len);		
			i += id.length();
			context.put(new BigInteger(id,36), key);
			
			
		} while (i < last);
    }
    
    /**
	 * Resolves a class name or type descriptor, keeping its array dimensions
	 * and reference form, through the hash-based lookup.
	 * 
	 **/
    public static String resolve(String obfuscatedName){      
      	// Without a digest no lookup can be made, so the name passes through.
      	if (digest == null){
      		return obfuscatedName;
      	} else {
      		try {
				
				/* Array check */
				int endArrayDepth = obfuscatedName.lastIndexOf("[") + 1;
				// lastIndexOf gives -1 when there is no '[', so endArrayDepth is 0 and the whole
				// name is kept; for "[[Lcom.x.Y;" it is 2 and className becomes "Lcom.x.Y;".
				String className = obfuscatedName.substring(endArrayDepth);
				if (endArrayDepth > 0){
					// A one-char element after '[' is a primitive descriptor such as "[I", which
					// is returned as is; a one-char name without brackets still goes on to the
					// lookup.
					if (className.length() == 1){
						/* Primitive array type */
						return obfuscatedName;
					}
				} 
				
				/* Preprocess className by removing reference types L and ; */
				boolean isClassReference = false;
				// An empty className makes charAt throw, which the catch below turns into
				// returning the input.
				if (className.charAt(0) == 'L' && className.charAt(className.length() - 1) == ';'){
					className = className.substring(1, (className.length() - 1));
					isClassReference = true;
				}				
				
				
				/* Package Name */
				boolean isPackaged = false;
				isPackaged = (className.indexOf('.') > -1);
				if (isPackaged){
					// Ids use slash-separated internal names, so "com.x.Y" is looked up as
					// "com/x/Y" followed by separator.
					className = className.replace('.', '/');
				} 
				String r = null;								
				r = resolveHash(className + separator);			

				
				if (r == null){
					return obfuscatedName;
				} else {			

					
					/* Undo Package Name processing */
					if (isPackaged){
						// Dots are restored only when the input used them, so callers get back the
						// form they passed in.
						r = r.replace('/', '.');
					}					   
					StringBuilder sb = new StringBuilder();
					
					/* Restore Array appends */
					for (int i = 0; i < endArrayDepth; i++){
						// Rebuilds the descriptor around the resolved name: depth 2 with a
						// reference gives "[[L", the name, then ";".
						sb.append('[');				
					}
					if (isClassReference){
						sb.append('L');
					}				
					
					sb.append(r); 
					
					/* Restore end of Array appends */
					if (isClassReference){
						sb.append(';');
					}
										
					String f = sb.toString();					
					return f;
				}

			} catch (Throwable e) {
				// Any failure, including a malformed descriptor, leaves the name unchanged.
				return obfuscatedName;
			}
      	}      	
    }
    
    /**
     * Builds the suffix separator, name, separator, then each parameter's classKey followed by
     * separator, prefixes the internal class name and looks it up; on a miss the same suffix is
     * tried on each supertype. For class a.B, method m and one String parameter the id is "a/B",
     * separator, "m", separator, "java/lang/String", separator. Null or empty parameterTypes give
     * only separator, name, separator, and any exception returns name.
     */
    public static String resolveMethod(String name, Class clazz, Class[] parameterTypes){
      	if (digest == null || clazz == null){
      		return name;
      	} 		
      	
      	try { 	
      		String className = clazz.getName().replace('.', '/');
			StringBuilder sb = new StringBuilder();
			sb.append(separator).append(name).append(separator);
			
			// parameters
			if (parameterTypes != null && parameterTypes.length > 0) {
				int len = parameterTypes.length;
				for (int i = 0; i < len; i++) {
					sb.append(classKey(parameterTypes[i])).append(separator);
				}
			}

			String identifier = sb.toString();
			sb = null;
			
			String id = className + identifier;
								
			String resolved = resolveHash(id);
			if (resolved != null){
				return resolved;
			} else {
				// start hierarchy search 
				resolved = findInHierarchy(clazz, identifier);
				if (resolved == null){
					return name;
				} else {
					return resolved;
				}

			}
      	} catch (Throwable e) {
      		
      	}
    					
      	return name;
	}
    
    /**
     * Same scheme as resolveMethod with the suffix separator plus name and nothing after it, so a
     * field id never gains the trailing separator a method id always has.
     */
    public static String resolveField(Class clazz, String name){      	
      	if (digest == null || clazz == null){
      		return name;
      	} 
      	
      	try {
      		String className = clazz.getName().replace('.', '/');
			StringBuilder sb = new StringBuilder();
			sb.append(separator).append(name);
			
			String identifier = sb.toString();
			sb = null;
			
			String id = className + identifier;
								
			String resolved = resolveHash(id);
			if (resolved != null){
				return resolved;
			} else {
				// start hierarchy search 
				resolved = findInHierarchy(clazz, identifier);
				if (resolved == null){
					// end hierarchy search 
					return name;
				} else {
					return resolved;
				}
			}
      	} catch (Throwable e) {
      		
      	}		
		return name;
	}
   
    /**
     * Cache first: a stored name is returned, a stored "" marks a known miss and yields null. On a
     * cache miss the id's bytes are digested, the digest is turned into the same BigInteger form
     * parse uses as keys, and a found value is decoded with xorOperation before both outcomes are
     * cached.
     */
    private static synchronized String resolveHash(String id){
    	String r = (String)resolvedCache.get(id);
    	
    	if (r == null){
    		if (r != ""){ 
    			digest.reset();
    			
    			try {
    				digest.update(id.getBytes(charEncoding));
    			} catch (UnsupportedEncodingException e) {
    				
    			} 
    			
    			byte[] rawDigest = digest.digest();
    			// The digest bytes are read as a big-endian two's-complement number, so a first
    			// byte of 0x80 or more gives a negative key.
    			BigInteger location = new BigInteger(rawDigest);

    			r = (String) dictionary.get(location);    	

    			if (r != null){					
    				r = xorOperation(id, r);
    				resolvedCache.put(id, r);
    			} else {
    				// The literal "" is stored, and the identity test below depends on reading
    				// that same literal back from the cache.
    				resolvedCache.put(id, "");
    			}    			
    		}
    	}  	
    	
    	// an empty entry marks a name that has no mapping
    	if (r == ""){    		
    		return null;
    	} else {
    		return r;
    	}
    }
    
    /**
     * Digests key1 followed by cache and XORs each char of value with one digest byte, cycling
     * through the digest: both branches pick index i modulo the digest length, since for every i
     * below length minus one that is i itself. A byte cast to char sign-extends, so a byte of -1
     * XORs with 0xFFFF and flips the high eight bits too. Running it again with the same key1 and
     * cache restores the input.
     */
    private static String xorOperation(String key1, String value){		
		String key2 = cache;
		digest.reset();
		
		byte[] b = null;
		try {
			b = (new StringBuilder()).append(key1).append(key2).toString().getBytes(charEncoding);
		} catch (UnsupportedEncodingException e) {
			
		}
		digest.update(b);		
		byte[] digestTemp = digest.digest();
		StringBuilder sb = null;
		
		char[] valueTemp = value.toCharArray();
		
		sb = new StringBuilder(valueTemp.length);
		for (int i = 0; i < valueTemp.length; i++){
			char p = valueTemp[i];
			byte k = 0;
			
			if (i < digestTemp.length - 1){
				k = digestTemp[i];		
			} else {
				k = digestTemp[i % digestTemp.length];	
			}
			
			sb.append((char) (p ^ (char) k));
			
		}		
		return sb.toString();
	}
    
	/**
	 * Tries each supertype's internal name with the same suffix in hierarchyOf order and returns
	 * the first decoded hit, or null when none match; each attempt, hit or miss, is cached by
	 * resolveHash.
	 */
	private static String findInHierarchy(Class clazz, String identifier) {
		ArrayList hierarchy = hierarchyOf(clazz);
		int len = hierarchy.size();
		String candidate = null;
		String quick = null;
		for (int i = 0; i < len; i++) {
			candidate = (String) hierarchy.get(i);					
			quick = candidate + identifier;
			quick = resolveHash(quick);
			if (quick != null){
				return quick;
			}
		}
		hierarchy = null;
		return null;
	}
	
	/**
	 * An entry in classNames replaces the internal name; otherwise java.lang.String gives
	 * "java/lang/String", and an array class gives its descriptor with slashes, such as
	 * "[Ljava/lang/String;".
	 */
	private static String classKey(Class clazz) {
		if (classNames.containsKey(clazz)){
			return (String) classNames.get(clazz);
		} 
		return clazz.getName().replace('.', '/');
	}
	
	/**
	 * Collects the internal names of all superclasses and interfaces of the
	 * class, so that methods and fields declared higher up can be found.
	 * Each superclass is followed before the interfaces of its subclass.
	 * The list is cached per class name.
	 * 
	 **/
	private static ArrayList hierarchyOf(Class clazz) {
		String clazzName = clazz.getName();
		ArrayList hierarchy = (ArrayList) hierarchyCache.get(clazzName);
		if (hierarchy == null) {			
			hierarchy = new ArrayList();
			// encountered stops a supertype reached through several paths, such as a shared
			// interface, from being listed twice.
			ConcurrentHashMap encountered = new ConcurrentHashMap();
			breadth_first_algo(clazz, hierarchy, encountered);
			hierarchyCache.put(clazzName, hierarchy);
		}
		return hierarchy;
	}
	
	/**
	 * Walks depth first in preorder: the whole superclass chain, with the interfaces met at each
	 * step, is listed before the current class's own interfaces. For C extends B implements I,
	 * where B implements nothing, the list is B, java/lang/Object, I. Interfaces have no
	 * superclass, so only their superinterfaces are followed from them.
	 */
	private static void breadth_first_algo(Class clazz, ArrayList hierarchy, ConcurrentHashMap encountered){
		Class superclass = clazz.getSuperclass();
		if (superclass != null && !encountered.containsKey(superclass)) {
			// superclass is traversed first
			hierarchy.add(className(superclass));
			encountered.put(superclass, superclass);
			breadth_first_algo(superclass, hierarchy, encountered);
		}
		
		Class[] interfaces = clazz.getInterfaces();
		Class interfaze = null;
		for (int i = 0; i < interfaces.length; i++) {
			interfaze = interfaces[i];
			if (!encountered.containsKey(interfaze)) {
				hierarchy.add(className(interfaze));
				encountered.put(interfaze, interfaze);
				breadth_first_algo(interfaze, hierarchy, encountered);
			}
		}
	}
	
	private static String className(Class clazz) {
		return clazz.getName().replace('.', '/');
	}

	/**
	 * Decodes an entry of the encrypted string table once and caches the
	 * interned result.
	 **/
	private static String decryptString(int index, int key){
		// The slot is the low 16 bits of index XOR 0x74b1; registerMappings passes 29872 to 29885,
		// which land on slots 0 through 12, for example 29877 gives 4.
		int slot = (index ^ 0x74b1) & 0xffff;
		// Each slot is decoded once; later calls return the stored string.
		if (decryptedStrings[slot] == null){
			char[] chars = encryptedStrings[slot].toCharArray();
			int seed;
			// The low byte of the first encoded char picks a seed from this fixed table, with
			// default covering 255; that first char is itself decoded in the loop below.
			switch (chars[0] & 0xff){
				case 0: seed = 226; break;
				case 1: seed = 81; break;
				case 2: seed = 59; break;
				case 3: seed = 85; break;
				case 4: seed = 253; break;
				case 5: seed = 151; break;
				case 6: seed = 136; break;
				case 7: seed = 103; break;
				case 8: seed = 231; break;
				case 9: seed = 162; break;
				case 10: seed = 70; break;
				case 11: seed = 215; break;
				case 12: seed = 192; break;
				case 13: seed = 126; break;
				case 14: seed = 18; break;
				case 15: seed = 196; break;
				case 16: seed = 218; break;
				case 17: seed = 108; break;
				case 18: seed = 107; break;
				case 19: seed = 224; break;
				case 20: seed = 208; break;
				case 21: seed = 82; break;
				case 22: seed = 5; break;
				case 23: seed = 233; break;
				case 24: seed = 191; break;
				case 25: seed = 55; break;
				case 26: seed = 123; break;
				case 27: seed = 185; break;
				case 28: seed = 176; break;
				case 29: seed = 174; break;
				case 30: seed = 236; break;
				case 31: seed = 154; break;
				case 32: seed = 28; break;
				case 33: seed = 241; break;
				case 34: seed = 251; break;
				case 35: seed = 33; break;
				case 36: seed = 255; break;
				case 37: seed = 43; break;
				case 38: seed = 119; break;
				case 39: seed = 159; break;
				case 40: seed = 199; break;
				case 41: seed = 160; break;
				case 42: seed = 128; break;
				case 43: seed = 9; break;
				case 44: seed = 213; break;
				case 45: seed = 161; break;
				case 46: seed = 250; break;
				case 47: seed = 65; break;
				case 48: seed = 198; break;
				case 49: seed = 190; break;
				case 50: seed = 10; break;
				case 51: seed = 89; break;
				case 52: seed = 238; break;
				case 53: seed = 144; break;
				case 54: seed = 148; break;
				case 55: seed = 217; break;
				case 56: seed = 122; break;
				case 57: seed = 180; break;
				case 58: seed = 229; break;
				case 59: seed = 48; break;
				case 60: seed = 197; break;
				case 61: seed = 194; break;
				case 62: seed = 244; break;
				case 63: seed = 143; break;
				case 64: seed = 25; break;
				case 65: seed = 57; break;
				case 66: seed = 71; break;
				case 67: seed = 31; break;
				case 68: seed = 0; break;
				case 69: seed = 77; break;
				case 70: seed = 175; break;
				case 71: seed = 172; break;
				case 72: seed = 32; break;
				case 73: seed = 195; break;
				case 74: seed = 249; break;
				case 75: seed = 227; break;
				case 76: seed = 74; break;
				case 77: seed = 140; break;
				case 78: seed = 72; break;
				case 79: seed = 205; break;
				case 80: seed = 221; break;
				case 81: seed = 40; break;
				case 82: seed = 13; break;
				case 83: seed = 22; break;
				case 84: seed = 109; break;
				case 85: seed = 170; break;
				case 86: seed = 2; break;
				case 87: seed = 239; break;
				case 88: seed = 86; break;
				case 89: seed = 79; break;
				case 90: seed = 142; break;
				case 91: seed = 35; break;
				case 92: seed = 38; break;
				case 93: seed = 220; break;
				case 94: seed = 206; break;
				case 95: seed = 51; break;
				case 96: seed = 223; break;
				case 97: seed = 106; break;
				case 98: seed = 105; break;
				case 99: seed = 212; break;
				case 100: seed = 14; break;
				case 101: seed = 87; break;
				case 102: seed = 214; break;
				case 103: seed = 163; break;
				case 104: seed = 41; break;
				case 105: seed = 216; break;
				case 106: seed = 78; break;
				case 107: seed = 219; break;
				case 108: seed = 178; break;
				case 109: seed = 254; break;
				case 110: seed = 24; break;
				case 111: seed = 110; break;
				case 112: seed = 117; break;
				case 113: seed = 237; break;
				case 114: seed = 60; break;
				case 115: seed = 203; break;
				case 116: seed = 165; break;
				case 117: seed = 61; break;
				case 118: seed = 49; break;
				case 119: seed = 247; break;
				case 120: seed = 211; break;
				case 121: seed = 116; break;
				case 122: seed = 27; break;
				case 123: seed = 101; break;
				case 124: seed = 252; break;
				case 125: seed = 210; break;
				case 126: seed = 164; break;
				case 127: seed = 134; break;
				case 128: seed = 53; break;
				case 129: seed = 153; break;
				case 130: seed = 67; break;
				case 131: seed = 6; break;
				case 132: seed = 131; break;
				case 133: seed = 182; break;
				case 134: seed = 45; break;
				case 135: seed = 169; break;
				case 136: seed = 234; break;
				case 137: seed = 95; break;
				case 138: seed = 88; break;
				case 139: seed = 179; break;
				case 140: seed = 173; break;
				case 141: seed = 100; break;
				case 142: seed = 147; break;
				case 143: seed = 240; break;
				case 144: seed = 225; break;
				case 145: seed = 54; break;
				case 146: seed = 46; break;
				case 147: seed = 26; break;
				case 148: seed = 50; break;
				case 149: seed = 47; break;
				case 150: seed = 135; break;
				case 151: seed = 125; break;
				case 152: seed = 62; break;
				case 153: seed = 132; break;
				case 154: seed = 42; break;
				case 155: seed = 168; break;
				case 156: seed = 146; break;
				case 157: seed = 113; break;
				case 158: seed = 150; break;
				case 159: seed = 73; break;
				case 160: seed = 137; break;
				case 161: seed = 91; break;
				case 162: seed = 189; break;
				case 163: seed = 75; break;
				case 164: seed = 44; break;
				case 165: seed = 20; break;
				case 166: seed = 23; break;
				case 167: seed = 80; break;
				case 168: seed = 118; break;
				case 169: seed = 37; break;
				case 170: seed = 207; break;
				case 171: seed = 129; break;
				case 172: seed = 193; break;
				case 173: seed = 36; break;
				case 174: seed = 11; break;
				case 175: seed = 34; break;
				case 176: seed = 187; break;
				case 177: seed = 202; break;
				case 178: seed = 16; break;
				case 179: seed = 102; break;
				case 180: seed = 232; break;
				case 181: seed = 120; break;
				case 182: seed = 84; break;
				case 183: seed = 29; break;
				case 184: seed = 17; break;
				case 185: seed = 111; break;
				case 186: seed = 112; break;
				case 187: seed = 94; break;
				case 188: seed = 8; break;
				case 189: seed = 209; break;
				case 190: seed = 115; break;
				case 191: seed = 56; break;
				case 192: seed = 139; break;
				case 193: seed = 243; break;
				case 194: seed = 184; break;
				case 195: seed = 76; break;
				case 196: seed = 3; break;
				case 197: seed = 7; break;
				case 198: seed = 114; break;
				case 199: seed = 68; break;
				case 200: seed = 177; break;
				case 201: seed = 93; break;
				case 202: seed = 52; break;
				case 203: seed = 152; break;
				case 204: seed = 104; break;
				case 205: seed = 156; break;
				case 206: seed = 64; break;
				case 207: seed = 242; break;
				case 208: seed = 98; break;
				case 209: seed = 21; break;
				case 210: seed = 201; break;
				case 211: seed = 58; break;
				case 212: seed = 188; break;
				case 213: seed = 121; break;
				case 214: seed = 66; break;
				case 215: seed = 90; break;
				case 216: seed = 245; break;
				case 217: seed = 171; break;
				case 218: seed = 99; break;
				case 219: seed = 204; break;
				case 220: seed = 157; break;
				case 221: seed = 149; break;
				case 222: seed = 181; break;
				case 223: seed = 235; break;
				case 224: seed = 183; break;
				case 225: seed = 4; break;
				case 226: seed = 141; break;
				case 227: seed = 167; break;
				case 228: seed = 83; break;
				case 229: seed = 130; break;
				case 230: seed = 19; break;
				case 231: seed = 248; break;
				case 232: seed = 124; break;
				case 233: seed = 92; break;
				case 234: seed = 12; break;
				case 235: seed = 230; break;
				case 236: seed = 145; break;
				case 237: seed = 158; break;
				case 238: seed = 228; break;
				case 239: seed = 30; break;
				case 240: seed = 166; break;
				case 241: seed = 15; break;
				case 242: seed = 200; break;
				case 243: seed = 1; break;
				case 244: seed = 69; break;
				case 245: seed = 155; break;
				case 246: seed = 186; break;
				case 247: seed = 127; break;
				case 248: seed = 96; break;
				case 249: seed = 63; break;
				case 250: seed = 222; break;
				case 251: seed = 97; break;
				case 252: seed = 39; break;
				case 253: seed = 138; break;
				case 254: seed = 246; break;
				default: seed = 133; break;
			}
			// The low byte and the second byte of key, each minus seed and wrapped into 0 to 255,
			// start the two rolling keys; with key 0x1234 and seed 64, evenKey is 52 minus 64 plus
			// 256, or 244, and oddKey is 18 minus 64 plus 256, or 210.
			int evenKey = (key & 0xff) - seed;
			if (evenKey < 0){
				evenKey += 256;
			}
			int oddKey = ((key & 0xffff) >>> 8) - seed;
			if (oddKey < 0){
				oddKey += 256;
			}
			// even and odd positions each use their own rolling key
			for (int i = 0; i < chars.length; i++){
				char c = chars[i];
				if (i % 2 == 0){
					chars[i] = (char) (c ^ evenKey);
					// After each char the key is rotated right by three bits within a byte and
					// mixed with the decoded char, so each char's result depends on every earlier
					// char of the same parity.
					evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[i]) & 0xff;
				} else {
					chars[i] = (char) (c ^ oddKey);
					oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[i]) & 0xff;
				}
			}
			// The interned copy is stored, so equal decoded strings share one instance.
			decryptedStrings[slot] = new String(chars).intern();
		}
		return decryptedStrings[slot];
	}
}
