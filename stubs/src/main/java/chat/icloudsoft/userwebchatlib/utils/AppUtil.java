// Stand-in for the customer-service chat library's set-up.
package chat.icloudsoft.userwebchatlib.utils;

import android.content.Context;

public class AppUtil {
    public static void init(Context context, String baseUrl, String downloadUrl, String uploadUrl) {
    }
}
