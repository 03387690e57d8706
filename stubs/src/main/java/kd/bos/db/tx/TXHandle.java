// Stand-in for the platform's TXHandle: the scope of a transaction opened by TX (statements commit as they run).
package kd.bos.db.tx;

public class TXHandle implements AutoCloseable {
    @Override
    public void close() {
        // ends the scope; the stand-in database commits each statement itself
    }
}
