// Stand-in for the Java Communications API (javax.comm), a device library no registry serves.
// Only the members the project calls; no serial or parallel port exists on this machine.
package javax.comm;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class CommPort {
    public abstract InputStream getInputStream() throws IOException;
    public abstract OutputStream getOutputStream() throws IOException;
    public abstract void close();
    public abstract void enableReceiveThreshold(int threshold) throws UnsupportedCommOperationException;
    public abstract void disableReceiveThreshold();
    public abstract void enableReceiveTimeout(int timeout) throws UnsupportedCommOperationException;
    public abstract void disableReceiveTimeout();
}
