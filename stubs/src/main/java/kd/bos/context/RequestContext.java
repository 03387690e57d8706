// Stand-in for the platform's RequestContext: the calling thread's request context (account id).
package kd.bos.context;

public final class RequestContext {
    private static final ThreadLocal<RequestContext> CURRENT = ThreadLocal.withInitial(RequestContext::new);

    /**
     * Every thread's context takes its account id from a JVM system property, so all threads share
     * one id, while the platform gives the account of the signed-in request.
     */
    private final String accountId = System.getProperty("standin.accountid", "standin");

    public static RequestContext getOrCreate() {
        return CURRENT.get();
    }

    public String getAccountId() {
        return accountId;
    }
}
