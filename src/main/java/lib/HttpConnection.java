/*
 * A completed HTTP exchange whose status and headers can be read before it is released.
 */
package lib;

import java.io.IOException;

public interface HttpConnection {
    String getHeader(String name);

    int getResponseCode() throws IOException;

    void release();
}
