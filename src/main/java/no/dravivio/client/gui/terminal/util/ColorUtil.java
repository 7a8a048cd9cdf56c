package no.dravivio.client.gui.terminal.util;

import java.awt.Color;

/**
 * The terminal colours: the eight ANSI colours by index 0..7, with their names.
 */
public class ColorUtil
{
	/** Colour names, parallel to {@link #colors}. */
	public static final String[] colorsName = {"black", "red", "green", "yellow", "blue", "magenta", "cyan", "white"};

	/** Colours by ANSI index. */
	public static final Color[] colors = {Color.BLACK, Color.RED, Color.GREEN, Color.YELLOW, Color.BLUE,
		Color.MAGENTA, Color.CYAN, Color.WHITE};

	/** Default text colour. */
	public static final Color SCREEN_DEFAULT_FOREGROUND_COLOR = Color.BLACK;

	/** Default background colour. */
	public static final Color SCREEN_DEFAURL_BACKGROUND_COLOR = Color.WHITE;
}
