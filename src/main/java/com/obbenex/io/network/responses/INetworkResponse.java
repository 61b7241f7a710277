package com.obbenex.io.network.responses;

import org.json.JSONObject;

/**
 * Made through its no-argument constructor and filled from the reply's JSON object.
 */
public interface INetworkResponse {

    void onNetworkResponse(JSONObject json);
}
