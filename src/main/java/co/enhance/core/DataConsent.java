package co.enhance.core;

/**
 * The user's consent to data collection, as the Enhance host tracks it for each SDK.
 */
public class DataConsent {
    public enum Status {
        /**
         * The status each connector starts with until the host sets one.
         */
        UNKNOWN,
        OPTED_IN,
        OPTED_OUT
    }

    public enum Type {
        API
    }
}
