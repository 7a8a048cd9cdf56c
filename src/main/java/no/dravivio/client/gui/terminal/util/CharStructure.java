package no.dravivio.client.gui.terminal.util;

/**
 * One screen cell: a character with its attribute and a second, copied attribute. Values are
 * stored as given, with no checks.
 */
public class CharStructure {
	/**
	 ** char ch : current char
	 ** int attribute : current attribute
	 ** int copyAttribute : copy attribute while config state
	 **/
	private char ch;
	private int attribute;
	private int copyAttribute;
	
	public CharStructure(char ch, int attribute, int copyAttribute) {
		this.ch = ch;
		this.attribute = attribute;
		this.copyAttribute = copyAttribute;  
	}

	public char getCh() {
		return ch;
	}
	public void setCh(char ch) {
		this.ch = ch;
	}
	public int getAttribute() {
		return attribute;
	}
	public void setAttribute(int attribute) {
		this.attribute = attribute;
	}
	public int getCopyAttribute() {
		return copyAttribute;
	}
	public void setCopyAttribute(int copyAttribute) {
		this.copyAttribute = copyAttribute;
	}	
}
