package app.activation;

public class FirmwareVersion {
  private byte major;
  private byte minor;
  private int  build;

  public FirmwareVersion(byte major, byte minor, int build) {
    this.major = major;
    this.minor = minor;
    this.build = build;
  }

  /**
   * Reads the version from the raw byte array: major, minor and a big-endian 4-byte build number.
   * Returns null if fewer than 6 bytes are given.
   */
  public static FirmwareVersion fromBytes(byte[] data) {
    // Only the first six bytes are read; any extra bytes are ignored.
    if (data.length < 6) {
      return null;
    }
    // These placeholder values are overwritten straight away.
    FirmwareVersion fwV = new FirmwareVersion((byte) '0', (byte) '0', 0);
    fwV.major = data[0];
    fwV.minor = data[1];

    // Big-endian. Bytes 01 02 03 04 give 0x01020304 = 16909060. The & 0xFF keeps bytes above 0x7F
    // from being sign-extended.
    fwV.build = (data[2] & 0xFF) * 0x1000000 + (data[3] & 0xFF) * 0x10000 + (data[4] & 0xFF) * 0x100 + (data[5] & 0xFF);

    return fwV;
  }

  public int getBuild() {
    return this.build;
  }

  /**
   * Inverse of fromBytes: major, minor, then the build number high byte first.
   */
  public byte[] toBytes() {
    return new byte[] { major, minor, (byte) ((build & 0xFF000000) >> 24), (byte) ((build & 0x00FF0000) >> 16),
        (byte) ((build & 0x0000FF00) >> 8), (byte) (build & 0x000000FF) };
  }

  /**
   * major is a signed byte, so stored values above 127 come back negative.
   */
  public int getMajor() {
    return this.major;
  }

  public int getMinor() {
    return this.minor;
  }

  @Override
  public String toString() {
    return (int) major + "." + (int) minor + "." + build;
  }
}
