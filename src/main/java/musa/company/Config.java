/*
 * Holds fixed string constants in one place; the class only declares them and has no behavior.
 */
package musa.company;

class Config {
    public static final String TOPIC_GLOBAL = "news";

    public static final String REGISTRATION_COMPLETE = "complete";
    public static final String PUSH_NOTIFICATION = "pushNotification";

    public static final String SHARED_PREF = "tele_firebase";
    public static final String CHANNEL = "mine@test.com";
}
