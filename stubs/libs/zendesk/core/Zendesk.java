/* Stand-in for the Zendesk Support SDK (not served by any registry here): only the members this
 * app calls. Reaches no service: it only keeps the identity it is given. */
package zendesk.core;

public enum Zendesk {
    INSTANCE;

    private AnonymousIdentity identity;

    public void setIdentity(AnonymousIdentity identity) {
        this.identity = identity;
    }
}
