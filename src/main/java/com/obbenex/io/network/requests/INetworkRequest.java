package com.obbenex.io.network.requests;

import android.net.Uri;

import com.obbenex.io.network.responses.INetworkResponse;
import com.obbenex.io.utilities.NetworkUtils;

/**
 * What NetworkServiceTask needs to send one request; getResponse() names the class it fills.
 */
public interface INetworkRequest {

    Uri getUri();

    NetworkUtils.Method getMethod();

    Class<? extends INetworkResponse> getResponse();

    String getPostBody();

    String getContentType();
}
