// Stand-in for the Java Communications API (javax.comm), a device library no registry serves.
// Only the members the project calls; no serial or parallel port exists on this machine.
package javax.comm;

public abstract class ParallelPort extends CommPort {
    public abstract boolean isPrinterError();
    public abstract boolean isPrinterSelected();
}
