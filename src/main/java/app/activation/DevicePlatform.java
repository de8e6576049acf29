/*
 * Gives each platform a fixed integer code; fromCode scans values() for a matching code and
 * returns null when none matches.
 */
package app.activation;

public enum DevicePlatform {

	ANDROID_ARM(0),
	IOS_ARMV7(1),
	WINDOWS(2),
	MAC_OS(3), 
	LINUX(4),
	ANDROID_X86(5),
	IOS_ARMV7S(6),
	IOS_ARM64(7);

	int code;

	DevicePlatform(int code) {
		this.code = code;
	}

	public int getCode() {
		return code;
	}

	public static DevicePlatform fromCode(int code)  {

		for(DevicePlatform platform : values()) {
			if(platform.getCode() == code) {
				return platform;
			}
		}

		return null;
	}
}
