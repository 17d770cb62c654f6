package dallevan.com.gangacompany;

import android.content.Context;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class Common {

    public static String callAPI(Context context, String url) {
        String str_response = null;
        OkHttpClient client;

        client = new OkHttpClient();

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
