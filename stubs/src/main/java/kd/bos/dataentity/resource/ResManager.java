// Stand-in of the platform's resource manager: the text given is the text shown.
package kd.bos.dataentity.resource;

public class ResManager {
    public static String loadKDString(String text, String key, String module, Object... args) {
        // Key and module are ignored, unlike the platform, which looks the text up by key.
        return text;
    }
}
