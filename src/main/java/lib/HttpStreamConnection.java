/*
 * An HTTP connection whose response body can also be read as a stream.
 */
package lib;

import java.io.IOException;
import java.io.InputStream;

public interface HttpStreamConnection extends HttpConnection {
    InputStream getInputStream() throws IOException;

    void close();
}
