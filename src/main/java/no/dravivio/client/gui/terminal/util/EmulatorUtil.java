/*
 * Shared constants for a VT100-style terminal emulator on a Telnet link: key codes, Telnet command
 * bytes, parser state numbers, control characters, display attribute bits, and the escape
 * sequences sent for function and keypad keys. It has no state or methods, so callers only compare
 * against or send these values.
 */
package no.dravivio.client.gui.terminal.util;

public class EmulatorUtil {
	// Constants
	public static final int KEY_UP = 0x26;
	public static final int KEY_DOWN = 0x28;
	public static final int KEY_LEFT = 0x25;
	public static final int KEY_RIGHT = 0x27;
	public static final int KEY_F1 = 0x70;
	public static final int KEY_F2 = 0x71;
	public static final int KEY_F3 = 0x72;
	public static final int KEY_F4 = 0x73;
	public static final int KEY_F5 = 0x74;
	public static final int KEY_F6 = 0x75;
	public static final int KEY_F7 = 0x76;
	public static final int KEY_F8 = 0x77;
	public static final int KEY_F9 = 0x78;
	public static final int KEY_F10 = 0x79;
	public static final int KEY_F11 = 0x7A;
	public static final int KEY_F12 = 0x7B;
	public static final int KEY_PAGE_DOWN = 34;
	public static final int KEY_PAGE_UP = 33;
	public static final int KEY_HOME = 0x24;
	public static final int KEY_END = 0x23;
	public static final int KEY_CAPS_LOCK = 22;
	public static final int KEY_NUM_LOCK = 23;
	public static final int KEY_INSERT = 25;

	/** Telnet protocol characters */
	public static final byte SE = (byte) 240; // End of subnegotiation parameters.

	public static final byte SB = (byte) 250; // Sub-option to follow

	public static final byte IAC = (byte) 255; // Telnet command code prefix

	/**
	 * The five STATE_ values are distinct numbers, 0 to 4, so a parser can keep its current state
	 * in a single int and switch on it.
	 */
	public static final int STATE_ASCII = 0;

	public static final int STATE_ESCAPE = 1;

	public static final int STATE_CSI = 2;

	public static final int STATE_ESCHASH = 3;

	public static final int STATE_QUESTION = 4;

	/** VT100 control characters */
	public static final char BS = '\010'; // Back Space.

	public static final char HT = '\011'; // Horizontal Tab.

	public static final char LF = '\012'; // New Line.

	public static final char CR = '\015'; // Carriage Return.

	public static final char ESC = '\033'; // Escape

	public static final char DEL = '\177';

	public static final char HTS = '\210';

	/**
	 * '\233' is 155 (0x9B), the single 8-bit control code that stands for the two-character ESC [
	 * prefix.
	 */
	public static final char CSI = '\233';

	/** VT100 character attributes */
	public static final int NORMAL = 0;
	public static final int BOLD = 1;
	public static final int UNDERLINE = 2;
	public static final int REVERSE = 4;

	/** VT100 Function Key Strings, used for Ansi Mode */
	public static final String PF1 = "\033OP";
	public static final String PF2 = "\033OQ";
	public static final String PF3 = "\033OR";
	public static final String PF4 = "\033OS";
	public static final String PF5 = "\033[15~";
	public static final String PF6 = "\033[17~";
	public static final String PF7 = "\033[18~";
	public static final String PF8 = "\033[19~";
	public static final String PF9 = "\033[20~";
	public static final String PF10 = "\033[21~";
	public static final String PF11 = "\033[23~";
	public static final String PF12 = "\033[24~";
	public static final String PF13 = "\033[25~";
	public static final String PF14 = "\033[26~";
	public static final String PF17 = "\033[31~";
	public static final String PF18 = "\033[32~";
	public static final String PF19 = "\033[33~";
	public static final String PF20 = "\033[34~";
	public static final String Find = "\033[1~";
	public static final String Select = "\033[4~";
	public static final String Help = "\033[28~";
	public static final String Do = "\033[29~";

	// 	Numeric KeyPad
	public static final String KP0 = "\033Op";
	public static final String KP1 = "\033Oq";
	public static final String KP2 = "\033Or";
	public static final String KP3 = "\033Os";
	public static final String KP4 = "\033Ot";
	public static final String KP5 = "\033Ou";
	public static final String KP6 = "\033Ov";
	public static final String KP7 = "\033Ow";
	public static final String KP8 = "\033Ox";
	public static final String KP9 = "\033Oy";
	public static final String KPMinus = "\033Om";
	public static final String KPComma = "\033Ol";
	public static final String KPPeriod = "\033On";
	public static final String KPEnter = "\033OM";
}
