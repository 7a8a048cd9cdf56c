package no.dravivio.common.util;

/**Interface to yield predefined non-alphanumeric chars sequentially.<p>For text based wheels/bars/whirls the wheel.next() method
 * will cycle through the tokens in either clock/counter-clockwise order, depending 
 * on the constructor/creator method used. The default is clockwise.
 * <p><p>USAGE<br><code>
 *        AsciiWheel w = AsciiWheel.getWheel();<br>
 *        &nbsp;&nbsp;&nbsp;&nbsp;int iter = 0;<br>
 *        &nbsp;&nbsp;&nbsp;&nbsp;while (iter < 100000) {<br>
 *        &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;System.out.print(w.next() + "\b");<br>
 *        &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;iter++;<br>
 *		  &nbsp;&nbsp;&nbsp;&nbsp;}</code>
 * <p>
 * */
public class AsciiWheel {

	/** Cycle towards [1]->[2]->[3]->[4]->[1]... */
	public static final int CLOCKWISE = 0;
	/** Cycle towards [4]->[3]->[2]->[1]->[4].. */
	public static final int COUNTERCLOCKWISE = 1;
	
	/**
	 * The array order defines clockwise. next() advances before reading, so the token at index 0
	 * appears only after a full turn.
	 */
	private static final char[] tokens = {'|', '/', '-', '\\'};

	private int direction;
	private int pos;

	/**
	 * dir is not validated; any value other than COUNTERCLOCKWISE behaves as CLOCKWISE.
	 */
	private AsciiWheel(int dir) {
		this.direction = dir;
		this.pos = 0;
	}
	
	public static AsciiWheel getWheel() {
		return getWheel(CLOCKWISE);
	}
	
	public static AsciiWheel getWheel(int direction) {
		return new AsciiWheel(direction);
	}
	/**
	 * Fetch next char (token) in wheel rotation
	 * @return char with next token
	 */
	public char next() {
		char rc = ' ';
		
		switch (this.direction) {
		case COUNTERCLOCKWISE:
			rc = nextCounterClockwise();
			break;
		default: // CLOCKWISE
			rc = nextClockwise();
			break;
		}	
		return rc;
	}
	
	/**
	 * Starting from pos 0, this yields '\', '-', '/', '|' and repeats every four calls.
	 */
	private char nextCounterClockwise() {
		pos--;
		if (0 > pos) {
			pos = tokens.length - 1;
		}
		return tokens[pos];
	}

	/**
	 * Starting from pos 0, this yields '/', '-', '\', '|' and repeats every four calls.
	 */
	private char nextClockwise() {
		pos++;
		if (pos == tokens.length) {
			pos = 0;
		}
		return tokens[pos];
	}
	
	public static void main(String[] s) {
		AsciiWheel w = AsciiWheel.getWheel();
		
		System.out.println("-- DEFAULT ---");
		for (int i = 0; i < tokens.length; i++) {
			System.out.println(""+i+": " + w.next());
		}
		w = AsciiWheel.getWheel(AsciiWheel.CLOCKWISE);
		System.out.println("-- CLOCKWISE ---");
		for (int i = 0; i < tokens.length; i++) {
			System.out.println(""+i+": " + w.next());
		}
		w = AsciiWheel.getWheel(AsciiWheel.COUNTERCLOCKWISE);
		System.out.println("-- COUNTERCLOCKWISE ---");
		for (int i = 0; i < tokens.length; i++) {
			System.out.println(""+i+": " + w.next());
		}	
		
		// Test it for real..
		w = AsciiWheel.getWheel(AsciiWheel.CLOCKWISE);
		System.out.println("-- CLOCKWISE ---");
		// Runs about 30 seconds: 60 tokens at 500 ms each. Interrupts are ignored.
		for (int i = 0; i < 60; i++) {
			System.out.println(w.next());
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
			}
		}
	}
}
