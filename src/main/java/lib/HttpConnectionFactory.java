/*
 * Opens a connection to a URL, sending the given headers; the tests pass null for none.
 */
package lib;

import com.ss.android.socialbase.downloader.model.HttpHeader;

import java.io.IOException;
import java.util.List;

public interface HttpConnectionFactory {
    HttpConnection connect(String url, List<HttpHeader> headers) throws IOException;
}
