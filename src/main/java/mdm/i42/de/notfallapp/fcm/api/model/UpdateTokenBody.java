/*
 * Body of the token-update call. Gson serializes it through Request using the field names
 * oldPushToken and newPushToken as keys. A null token is left out of the JSON rather than sent as
 * null.
 */
package mdm.i42.de.notfallapp.fcm.api.model;

public class UpdateTokenBody implements Request.Data {

    private String oldPushToken;
    private String newPushToken;

    public UpdateTokenBody(String oldPushToken, String newPushToken) {
        this.oldPushToken = oldPushToken;
        this.newPushToken = newPushToken;
    }


    public String getOldPushToken() {
        return oldPushToken;
    }

    public void setOldPushToken(String oldPushToken) {
        this.oldPushToken = oldPushToken;
    }

    public String getNewPushToken() {
        return newPushToken;
    }

    public void setNewPushToken(String newPushToken) {
        this.newPushToken = newPushToken;
    }
}
