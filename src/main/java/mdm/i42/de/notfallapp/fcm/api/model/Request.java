/*
 * Envelope serialized by Gson that wraps any Data body under its single field.
 */
package mdm.i42.de.notfallapp.fcm.api.model;

/**
 * Envelope of the push requests; Gson writes it as {"data":{...}} with the body's own fields.
 */
public class Request {

    /**
     * The field name is the JSON key "data".
     */
    private Data data;

    public Request(Data data) {
        this.data = data;
    }

    /**
     * Marks the bodies that go into the envelope.
     */
    public interface Data {
    }
}
