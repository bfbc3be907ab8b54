/*
 * Opens a streaming HTTP request through the shared OkHttpClient and wraps the response as an
 * HttpStreamConnection. Caller headers are added with encoded values. When the server marks the
 * body as gzip, the stream is wrapped in a GZIPInputStream. A missing client or response raises
 * IOException, while a response without a body returns null. The caller owns the result and should
 * close it, which closes the body and cancels the call.
 */
package com.ss.android.socialbase.downloader.impls;

import com.ss.android.socialbase.downloader.model.HttpHeader;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.zip.GZIPInputStream;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import lib.HttpStreamConnection;
import lib.HttpStreamFactory;
import lib.HttpUtils;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class GzipHttpStreamFactory implements HttpStreamFactory {
    @Override
    public HttpStreamConnection connect(int blockIndex, String url, List<HttpHeader> headers) throws IOException {
        // A null client ends at the final throw.
        OkHttpClient client = com.ss.android.socialbase.downloader.downloader.DownloadComponents.getHttpClient();
        if (client != null) {
            Request.Builder builder = new Request.Builder().url(url);
            if (headers != null && headers.size() > 0) {
                for (HttpHeader p : headers) {
                    // addHeader appends, so repeated names are all sent rather than replaced.
                    builder.addHeader(p.getName(), HttpUtils.encodeValue(p.getValue()));
                }
            }
            final Call call = client.newCall(builder.build());
            // Blocks until headers arrive, so this must not run on Android's main thread.
            final Response response = call.execute();
            if (response != null) {
                final ResponseBody responseBody = response.body();
                if (responseBody != null) {
                    InputStream is = responseBody.byteStream();
                    final String encoding = response.header("Content-Encoding");
                    // OkHttp decompresses on its own and strips this header only when it added
                    // Accept-Encoding itself; the header surviving means the body is still
                    // compressed here.
                    if (encoding != null && "gzip".equalsIgnoreCase(encoding)) {
                        if (!(is instanceof GZIPInputStream)) {
                            try {
                                is = new GZIPInputStream(is);
                            } catch (IOException e) {
                                responseBody.close();
                                throw e;
                            }
                        }
                    }
                    // Copied into a final local because the anonymous class captures it.
                    final InputStream res = is;
                    return new HttpStreamConnection() {
                        @Override
                        public InputStream getInputStream() throws IOException {
                            return res;
                        }

                        @Override
                        public String getHeader(String name) {
                            return response.header(name);
                        }

                        @Override
                        public int getResponseCode() throws IOException {
                            return response.code();
                        }

                        @Override
                        public void release() {
                            if (call != null && !call.isCanceled()) {
                                call.cancel();
                            }
                        }

                        @Override
                        public void close() {
                            try {
                                if (responseBody != null) {
                                    responseBody.close();
                                }
                                if (call != null && !call.isCanceled()) {
                                    call.cancel();
                                }
                            } catch (Throwable e) {
                                // ignore;
                            }
                        }
                    };
                }
                // Callers must handle null here, separately from the IOException cases.
                return null;
            }
            throw new IOException("can't get response");
        }
        throw new IOException("can't get httpClient");
    }
}
