package app.activation;

/**
 * There are no explicit codes, so ordinals run in declaration order from UNINITIALIZED 0 to
 * FINAL_STATE 5.
 */
public enum ConnectionState {
	/** startup state */
	UNINITIALIZED,
	/** there is no connection */
	UNCONNECTED,
	PAIRING,
	CONNECTING,
	/** the connection is established */
	CONNECTED,
	FINAL_STATE;
}
