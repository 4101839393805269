/* Stand-in for the Zendesk Support SDK (not served by any registry here): only the members this
 * app calls. A ticket field: its numeric id and its value; toString() gives "id: value". */
package zendesk.support;

public final class CustomField {

    private final Long id;
    private final Object value;

    public CustomField(Long id, Object value) {
        this.id = id;
        this.value = value;
    }

    @Override
    public String toString() {
        return id + ": " + value;
    }
}
