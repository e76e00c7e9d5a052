/*
 * Public mutable fields with only Java's defaults until SettingsLoader fills them.
 */
package settings;

/**
 * The ad settings that MainActivity reads.
 */
public class AppSettings {
    public boolean adsEnabled;
    public int offClickLimit;
    public int startOpenCount;
    public int openCountInterval;
}
