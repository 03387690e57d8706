// Stand-in for the platform's TX: opens a transaction scope.
package kd.bos.db.tx;

public class TX {
    /**
     * Opens no transaction, unlike the platform's TX.
     */
    public static TXHandle requiresNew() {
        return new TXHandle();
    }
}
