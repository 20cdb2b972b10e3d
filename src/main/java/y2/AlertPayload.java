/*
 * Pairs a usersKeys text with a list of MensajeEntity rows; the constructor keeps both references
 * as given.
 */
package y2;

import data.MensajeEntity;

import java.util.List;

/**
 * The stored alerts of one user, as getAllAlerts hands them to the Dart side.
 */
public class AlertPayload {

    public String usersKeys;

    public List<MensajeEntity> alerts;

    public AlertPayload(String usersKeys, List<MensajeEntity> alerts) {
        this.usersKeys = usersKeys;
        this.alerts = alerts;
    }
}
