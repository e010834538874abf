package net.eldabex.musicinterface.client.config;

/**
 * How the now-playing toast enters and leaves; stored by name in config.json.
 */
public enum ToastAnimation {
	SLIDE,
	FADE,
	NONE
}
