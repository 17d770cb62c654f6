package dallevan.com.gangacompany;

import android.content.Context;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class Common {

    /**
     * Fetches url as a string, or null when it can't be had. When the system property
     * "shop.server" is set (for example http://127.0.0.1:8080), the request goes to that server
     * instead, with the url's path and query.
     */
    public static String callAPI(Context context, String url) {
        String str_response = null;
        String server = System.getProperty("shop.server");
        if (server != null) {
            HttpUrl base = HttpUrl.get(server);
            url = HttpUrl.get(url).newBuilder().scheme(base.scheme()).host(base.host()).port(base.port()).build().toString();
        }
        OkHttpClient client = new OkHttpClient();

        Request request = new Request.Builder()
                .url(url)
                .build();
        try (Response response = client.newCall(request).execute()) {
            str_response = response.body().string();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return str_response;
    }
}
