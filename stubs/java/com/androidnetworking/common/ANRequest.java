/* Stand-in for Fast-Android-Networking (see AndroidNetworking): one POST request. */
package com.androidnetworking.common;

import android.os.Handler;
import android.os.Looper;

import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public class ANRequest
{
    private final String url;
    private final String body;

    ANRequest(String url, String body)
    {
        this.url = url;
        this.body = body;
    }

    public static class PostRequestBuilder
    {
        private final String url;
        private final StringBuilder body = new StringBuilder();

        public PostRequestBuilder(String url)
        {
            this.url = url;
        }

        public PostRequestBuilder addBodyParameter(String key, String value)
        {
            try
            {
                body.append(body.length() == 0 ? "" : "&").append(URLEncoder.encode(key, "UTF-8")).append('=').append(URLEncoder.encode(value == null ? "" : value, "UTF-8"));
            }
            catch(java.io.UnsupportedEncodingException e)
            {
                throw new IllegalStateException(e);
            }
            return this;
        }

        /**
         * The tag is ignored in this stub, while in the library it lets pending requests be
         * cancelled by tag.
         */
        public PostRequestBuilder setTag(Object tag)
        {
            return this;
        }

        /**
         * Priority is ignored in this stub, while the library uses it to order queued requests.
         */
        public PostRequestBuilder setPriority(Priority priority)
        {
            return this;
        }

        public ANRequest build()
        {
            return new ANRequest(url, body.toString());
        }
    }

    /** Sends the request on a background thread; the listener is called on the main thread. */
    public void getAsJSONObject(final JSONObjectRequestListener listener)
    {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            try
            {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setDoOutput(true);
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try(OutputStream out = connection.getOutputStream())
                {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
                if(connection.getResponseCode() >= HttpURLConnection.HTTP_BAD_REQUEST)
                    throw new java.io.IOException("HTTP " + connection.getResponseCode());
                ByteArrayOutputStream reply = new ByteArrayOutputStream();
                try(InputStream in = connection.getInputStream())
                {
                    in.transferTo(reply);
                }
                JSONObject json = new JSONObject(reply.toString("UTF-8"));
                main.post(() -> listener.onResponse(json));
            }
            catch(Exception e)
            {
                main.post(() -> listener.onError(new ANError(e)));
            }
        }).start();
    }
}
