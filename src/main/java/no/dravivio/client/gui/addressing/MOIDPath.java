package no.dravivio.client.gui.addressing;

import java.util.ArrayList;
import java.util.List;

import no.dravivio.client.util.GUIMOID;
import no.dravivio.mgt.MOID;

/**
 * A path of MOIDs from a root down to an object; text form <code>Path[MOID[..]|MOID[..]]</code>.
 */
public class MOIDPath {

	/** Start of the text form. */
	public static final String PREFIX = "Path[";

	private List<MOID> moids = new ArrayList<MOID>();

	/** Creates an empty path. */
	public MOIDPath() {
	}

	/** Creates a path holding one MOID. */
	public MOIDPath(MOID moid) {
		add(moid);
	}

	/** Creates a path from its text form. */
	public MOIDPath(String path) {
		String s = path.trim();
		if (s.startsWith(PREFIX) && s.endsWith("]")) {
			s = s.substring(PREFIX.length(), s.length() - 1);
		}
		int depth = 0;
		int start = 0;
		for (int i = 0; i <= s.length(); i++) {
			char c = i < s.length() ? s.charAt(i) : '|';
			if (c == '[') {
				depth++;
			} else if (c == ']') {
				depth--;
			} else if (c == '|' && depth == 0) {
				String part = s.substring(start, i).trim();
				if (part.length() > 0) {
					add(GUIMOID.getInstance(MOID.createMOID(part)));
				}
				start = i + 1;
			}
		}
	}

	/** @return true when the address path is a MOID path. */
	public static boolean isMOIDPath(Address address) {
		return address.getPath() != null && address.getPath().startsWith(PREFIX);
	}

	/** Adds a MOID at the end. */
	public void add(MOID moid) {
		moids.add(moid);
	}

	/** Adds a MOID at the start. */
	public void addAtStart(MOID moid) {
		moids.add(0, moid);
	}

	/** @return the MOID at the index, or null. */
	public MOID get(int i) {
		return i >= 0 && i < moids.size() ? moids.get(i) : null;
	}

	/** @return the number of MOIDs. */
	public int getSize() {
		return moids.size();
	}

	/** @return the last MOID, or null. */
	public MOID getLast() {
		return get(moids.size() - 1);
	}

	/** @return the MOID before the last, or null. */
	public MOID getParent() {
		return get(moids.size() - 2);
	}

	/** @return a copy of the path. */
	public MOIDPath getClone() {
		MOIDPath p = new MOIDPath();
		p.moids.addAll(moids);
		return p;
	}

	/** @return the label of the last MOID ("" when empty). */
	public String getLabel() {
		MOID last = getLast();
		return last == null ? "" : GUIMOID.getInstance(last).getLabel();
	}

	/** @return the text form. */
	public String toString() {
		StringBuilder sb = new StringBuilder(PREFIX);
		for (int i = 0; i < moids.size(); i++) {
			if (i > 0) {
				sb.append('|');
			}
			sb.append(moids.get(i));
		}
		return sb.append(']').toString();
	}
}
