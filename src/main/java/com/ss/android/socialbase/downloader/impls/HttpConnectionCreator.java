/*
 * Runs a blocking GET through the shared OkHttpClient, with caller headers whose values are
 * encoded. It returns a connection that exposes only the status code and headers. The response
 * body is never read or closed here; release only cancels the call. A missing client or response
 * raises IOException.
 */
package com.ss.android.socialbase.downloader.impls;

import com.ss.android.socialbase.downloader.model.HttpHeader;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import lib.HttpConnection;
import lib.HttpConnectionFactory;
import lib.HttpUtils;
import okhttp3.Request;
import okhttp3.Response;

public class HttpConnectionCreator implements HttpConnectionFactory {

    @Override
    public HttpConnection connect(String url, List<HttpHeader> headers) throws IOException {
        OkHttpClient client = com.ss.android.socialbase.downloader.downloader.DownloadComponents.getHttpClient();
        if (client != null) {
            // The explicit get() makes the method clear even though it is OkHttp's default.
            Request.Builder builder = new Request.Builder().url(url).get();
            if (headers != null && headers.size() > 0) {
                for (HttpHeader p : headers) {
                    builder.addHeader(p.getName(), HttpUtils.encodeValue(p.getValue()));
                }
            }
            final Call call = client.newCall(builder.build());
            // Blocks the calling thread until the response headers arrive.
            final Response response = call.execute();
            if (response != null) {
                return new HttpConnection() {
                    @Override
                    public String getHeader(String name) {
                        return response.header(name);
                    }

                    @Override
                    public int getResponseCode() throws IOException {
                        return response.code();
                    }

                    // Cancelling is the only cleanup, since this interface offers no close.
                    @Override
                    public void release() {
                        if (call != null && !call.isCanceled()) {
                            call.cancel();
                        }
                    }
                };
            }
            throw new IOException("can't get response");
        }
        throw new IOException("can't get httpClient");
    }
}
