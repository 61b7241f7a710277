/*
 * Groups the request and response types for one forecast call. A caller builds a Request with
 * newBuilder(apiKey), then setLatLng and build. A network consumer reads its URI, method and
 * response class. The Response is created empty and filled by onNetworkResponse with the reply
 * JSON. After that, getStatus tells whether getForecast holds data.
 */
package com.obbenex.io.v2.network.services;

import android.net.Uri;

import com.obbenex.io.network.requests.INetworkRequest;
import com.obbenex.io.network.responses.INetworkResponse;
import com.obbenex.io.utilities.NetworkUtils;
import com.obbenex.io.v2.transfer.Forecast;
import com.obbenex.io.v2.transfer.LatLng;

import org.json.JSONObject;

/**
 * The forecast call: GET {base}/forecast/{apiKey}/{lat},{lng}. The base URL is read from the
 * system property paxira.forecast.url.
 */
public final class ForecastService {

    /**
     * Read once when the class is loaded; a later change to the property has no effect.
     */
    private static final String URL = System.getProperty("paxira.forecast.url", "https://api.forecast.io");

    private ForecastService() {
    }

    public static class Request implements INetworkRequest {

        private final String apiKey;
        private final LatLng latLng;

        /**
         * Copies the builder's values, so later setLatLng calls on the builder do not change a
         * Request that is already built.
         */
        private Request(Builder builder) {
            apiKey = builder.apiKey;
            latLng = builder.latLng;
        }

        public static Builder newBuilder(String apiKey) {
            return new Builder(apiKey);
        }

        @Override
        public Uri getUri() {
            // setLatLng must have been called, or latLng is null and this throws. For example,
            // latitude 52.5 and longitude 13.4 give a URI ending in /forecast/{apiKey}/52.5,13.4.
            return Uri.parse(URL + "/forecast/" + apiKey + "/" + latLng.getLatitude() + "," + latLng.getLongitude());
        }

        @Override
        public NetworkUtils.Method getMethod() {
            return NetworkUtils.Method.GET;
        }

        @Override
        public Class<? extends INetworkResponse> getResponse() {
            return Response.class;
        }

        @Override
        public String getPostBody() {
            // A GET request carries no body, so there is no body to return here and no content
            // type in getContentType.
            return null;
        }

        @Override
        public String getContentType() {
            return null;
        }

        public static class Builder {
            private final String apiKey;
            private LatLng latLng;

            private Builder(String apiKey) {
                this.apiKey = apiKey;
            }

            public Builder setLatLng(LatLng latLng) {
                this.latLng = latLng;
                return this;
            }

            public Request build() {
                return new Request(this);
            }
        }
    }

    /**
     * FAIL until a reply holding a "currently" point has been read.
     */
    public static class Response implements INetworkResponse {

        public enum Status {
            SUCCESS, FAIL
        }

        private Status status = Status.FAIL;
        private Forecast forecast;

        @Override
        public void onNetworkResponse(JSONObject json) {
            // A reply without a "currently" object keeps status FAIL and leaves forecast null.
            if (json.optJSONObject("currently") != null) {
                // The whole reply is passed to Forecast, not just the "currently" part.
                forecast = new Forecast(json);
                status = Status.SUCCESS;
            }
        }

        public Status getStatus() {
            return status;
        }

        public Forecast getForecast() {
            return forecast;
        }
    }
}
