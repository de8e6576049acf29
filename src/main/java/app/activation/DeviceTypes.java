/*
 * Groups three enums that pair named device products, identity types and card profiles with fixed
 * integer codes, each read through getCode. Nothing here maps a code back to its constant.
 */
package app.activation;

public class DeviceTypes {

    public enum DeviceProduct {
        mini (0x01),
        miniConfigdevice (0x02),
        miniCcid (0x09),
        air (0x21),
        airConfigdevice (0x22),
        airIap (0x25),
        airCcid (0x29),
        airIapCcid (0x2D),
        pc (0x41),
        pcConfigdevice (0x42),
        pcCcid (0x49),
        airPlus (0x61),
        airPlusConfigdevice (0x62),
        airPlusIap (0x65),
        airPlusCcid (0x69),
        airPlusIapCcid(0x6D),
        testId (0x0081)
        ;

        /**
         * Set once per constant by the constructor, and getCode returns it unchanged, for example
         * 0x21 for air.
         */
        int code;

        DeviceProduct(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }

    public enum IdentityType {
        midentityClassic (0x40),
        midentity4Smart (0x41),
        midentityFullsize (0x43),
        ast (0x46),
        ;

        int code;

        IdentityType(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }
    public enum CardProfile {
        standard (0x81),
        ccid (0x89),
        fullsize (0xA1),
        configDevice (0xA2);

        int code;

        CardProfile(int code) {
            this.code=code;
        }

        public int getCode() {
            return code;
        }
    }
}
