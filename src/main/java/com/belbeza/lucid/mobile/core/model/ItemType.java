package com.belbeza.lucid.mobile.core.model;

/**
 * A class representing item types in the Lucid SDK.
 */
public class ItemType {
	/** Unknown item type code */
	public static final byte UNKNOWN = 0;
	
	/** Feature item type code */
	public static final byte FEATURE = 1;

	/** State item type code */
	public static final byte STATE   = 2;

	/** Entity item type code */
	public static final byte ENTITY  = 3;

	/** Subset item type code */
	public static final byte SUBSET  = 4;

	/**
	 * Return the item type code corresponding to a item type string.
	 *
	 * @param typeString the string to check
	 * @return the item type code corresponding to the typeString parameter passed in
	 */
	public static byte valueOf(String typeString) {
		// Matching is case-insensitive; null or any other string gives UNKNOWN, e.g. "Entity"
		// gives ENTITY.
		byte result = UNKNOWN;

		if (typeString != null) {
			if ("feature".equalsIgnoreCase(typeString)) {
				result = FEATURE;
			} else if ("state".equalsIgnoreCase(typeString)) {
				result = STATE;
			} else if ("entity".equalsIgnoreCase(typeString)) {
				result = ENTITY;
			} else if ("subset".equalsIgnoreCase(typeString)) {
				result = SUBSET;
			} 
		}

		return result;
	}

	/**
	 * Return the string corresponding to the  item type code passed in.
	 *
	 * @param type the type code to check
	 * @return the string corresponding to the type parameter passed in
	 */
	public static String toString(byte type) {
		// Any code outside FEATURE..SUBSET, including UNKNOWN, gives "unknown". Names are always
		// lower case, so toString(valueOf("State")) returns "state".
		String typeString = "unknown";

		switch (type) {
			case FEATURE:
				typeString = "feature";
				break;

			case STATE:
				typeString = "state";
				break;

			case ENTITY:
				typeString = "entity";
				break;

			case SUBSET:
				typeString = "subset";
				break;
		}

		return typeString;
	}
}
