// Stand-in for the Java Communications API (javax.comm), a device library no registry serves.
// Only the members the project calls; no serial or parallel port exists on this machine.
package javax.comm;

public class NoSuchPortException extends Exception {
    public NoSuchPortException() { }
    public NoSuchPortException(String message) { super(message); }
}
