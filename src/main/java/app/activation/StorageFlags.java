/*
 * Named storage flag values, each holding one int code that fromValue maps back to a constant.
 */
package app.activation;

public enum StorageFlags {

	NONE (0x0000),
	VALUE_ENCRYPTED(0x0002), 
	CONFIDENTIAL(0x0004), 
	UNIQUE_TO_USER(0x0008),
	READ_ONLY(0x0020), 
	SDK_CACHE_ONLY(0x0100),
	SYNCHRONIZE_FROM_SDK(0x0200),
	SYNCHRONIZE_FROM_SSMS(0x0300),
	CACHE_POLICY_CACHE(0x0300);
	
	int value;
	
	StorageFlags(int value) {
		this.value = value;
	}
	
	public int getValue() {
		return value;
	}
	
	/**
	 * Matches exact values only, returning the first in declaration order, so 0x0300 gives
	 * SYNCHRONIZE_FROM_SSMS; a combined value such as 0x0006 gives null.
	 */
	public static StorageFlags fromValue(int value) {
		for(StorageFlags flag : values()) {
			if(flag.getValue() == value) {
				return flag;
			}
		}
		return null;
	}
}
