/* Stand-in for the Zendesk Support SDK (not served by any registry here): only the members this
 * app calls. An identity with no name or email. */
package zendesk.core;

public final class AnonymousIdentity {

    private AnonymousIdentity() {
    }

    public static final class Builder {

        public Builder() {
        }

        public AnonymousIdentity build() {
            return new AnonymousIdentity();
        }
    }
}
