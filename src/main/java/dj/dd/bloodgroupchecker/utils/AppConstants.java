/*
 * Holds the two mutable static strings that the share message is built from.
 */
package dj.dd.bloodgroupchecker.utils;

/**
 * Texts the app puts into what it shares.
 */
public class AppConstants {

    public static String shareText = "Here is my result.";
    public static String creatorName = "the app team";
}
