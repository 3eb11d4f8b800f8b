// Stand-in for the customer-service chat library's set-up: keeps the chat server addresses it is given.
package chat.icloudsoft.userwebchatlib.utils;

import android.content.Context;

public class AppUtil {
    public static String sBaseUrl, sDownloadUrl, sUploadUrl;

    public static void init(Context context, String baseUrl, String downloadUrl, String uploadUrl) {
        sBaseUrl = baseUrl;
        sDownloadUrl = downloadUrl;
        sUploadUrl = uploadUrl;
    }
}
