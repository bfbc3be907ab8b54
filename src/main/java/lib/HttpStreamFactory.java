/*
 * Opens a stream connection for a URL, tagged with a block index, sending the given headers.
 */
package lib;

import com.ss.android.socialbase.downloader.model.HttpHeader;

import java.io.IOException;
import java.util.List;

public interface HttpStreamFactory {
    HttpStreamConnection connect(int blockIndex, String url, List<HttpHeader> headers) throws IOException;
}
