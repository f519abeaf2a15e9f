/*
 * Stand-in for Fast-Android-Networking (com.androidnetworking), which no registry here serves: an
 * HTTP client with only the members the app calls. POSTs form fields and hands the JSON reply to
 * a listener on the main thread. Written from the app's calls, not from the library's source.
 */
package com.androidnetworking;

import android.content.Context;

import com.androidnetworking.common.ANRequest;

public class AndroidNetworking
{
    public static void initialize(Context context)
    {
    }

    public static ANRequest.PostRequestBuilder post(String url)
    {
        return new ANRequest.PostRequestBuilder(url);
    }
}
