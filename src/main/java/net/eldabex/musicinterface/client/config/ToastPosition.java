package net.eldabex.musicinterface.client.config;

/**
 * Screen corner of the now-playing toast; stored by name in config.json.
 */
public enum ToastPosition {
	TOP_RIGHT,
	BOTTOM_RIGHT
}
