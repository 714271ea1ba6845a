/*
 * Uploads one picture per Intent on the IntentService worker thread: readMedia loads the bytes,
 * upload POSTs them to the API's uploads endpoint with the auth headers, and the URL from the JSON
 * reply is broadcast within this app. Any exception in reading or uploading is caught, so the
 * broadcast always goes out, with a null URL on failure, carrying the user-image flag copied from
 * the start Intent.
 */
package com.galberia.amazon;

import android.app.IntentService;
import android.content.Intent;
import android.net.Uri;

import com.galberia.api.ApiConfig;
import com.galberia.aurelios.R;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Uploads a picture (extra "EXTRA_Media_Uri": a file path or a content/file Uri) to the image
 * store of the loyalty API and broadcasts {@link #ACTION_UPLOAD_DONE} with the picture's URL
 * (extra "url", null when the upload failed) and the user-image flag it was started with.
 */
public class AmazonUploadService extends IntentService {

    /**
     * Receivers filter on this action; delivery is limited to this package.
     */
    public static final String ACTION_UPLOAD_DONE = "com.galberia.amazon.UPLOAD_DONE";

    public AmazonUploadService() {
        super("AmazonUploadService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String userImageKey = getString(R.string.bool_user_image_upload);
        String url = null;
        // A missing media extra makes readMedia throw, which ends in the same null-URL broadcast.
        try {
            url = upload(readMedia(intent.getStringExtra("EXTRA_Media_Uri")));
        } catch (Exception e) {
            e.printStackTrace();
        }
        Intent done = new Intent(ACTION_UPLOAD_DONE);
        done.setPackage(getPackageName());
        done.putExtra("url", url);
        // The flag's key comes from a string resource; it is false when the start Intent lacks it.
        done.putExtra(userImageKey, intent.getBooleanExtra(userImageKey, false));
        sendBroadcast(done);
    }

    private byte[] readMedia(String media) throws Exception {
        // Strings starting "content:" or "file:" are parsed as Uris and opened through the content
        // resolver; anything else is opened as a plain file path.
        return readAll(media.startsWith("content:") || media.startsWith("file:")
                ? getContentResolver().openInputStream(Uri.parse(media)) : new FileInputStream(media));
    }

    private static byte[] readAll(InputStream in) throws Exception {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // Reads 8 KB chunks until read reports the end of the stream.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            // The stream is closed even when reading fails.
            in.close();
        }
    }

    private String upload(byte[] image) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(ApiConfig.getApiBaseUrl() + "/api/v1/uploads").openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            // The bytes are sent unchanged with a JPEG content type.
            connection.setRequestProperty("Content-Type", "image/jpeg");
            for (Map.Entry<String, String> header : ApiConfig.authHeaders().entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            OutputStream out = connection.getOutputStream();
            out.write(image);
            out.close();
            // Any status outside 200-299 gives null: 201 passes since 201 / 100 = 2, while 413
            // gives 4.
            if (connection.getResponseCode() / 100 != 2) {
                return null;
            }
            String body = new String(readAll(connection.getInputStream()), StandardCharsets.UTF_8);
            // Expects a JSON object with a string "url"; any other shape throws, and
            // onHandleIntent turns that into a null URL.
            return JsonParser.parseString(body).getAsJsonObject().get("url").getAsString();
        } finally {
            // Releases the connection on every path, including the early null return.
            connection.disconnect();
        }
    }
}
