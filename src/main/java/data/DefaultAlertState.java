/*
 * Two public boxed fields, so either may be null when unset.
 */
package data;

/**
 * The stored automatic secure-parking alert state of one vehicle: on, or off until blockTime
 * (epoch milliseconds as text; null means off with no end).
 */
public class DefaultAlertState {

    public Boolean state;

    public String blockTime;
}
