package astapi.card.apdu;

/**
 * Output bytes of an SDK crypto operation and its status.
 */
public interface ApduResponse extends sdk.bridge.api.core.listener.media.response.ApduResponse {
}
