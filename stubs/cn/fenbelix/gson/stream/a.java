package cn.fenbelix.gson.stream;

/**
 * Stand-in for the JSON reader of the app-wall ad SDK (obfuscated; the SDK is not served), with
 * only what b uses. It is given the token codes it will peek in turn (the codes of b: 8, 9, 10
 * values, 12, 13, 14 names; 17 ends the input); i holds the peeked code, 0 when none is peeked.
 */
public class a {

	private static final int END = 17;

	int i;
	private final int[] tokens;
	private int next;

	public a(int... tokens) {
		this.tokens = tokens;
	}

	// Peeks the next token code
	static int access$4000(a reader) {
		reader.i = reader.next < reader.tokens.length ? reader.tokens[reader.next++] : END;
		return reader.i;
	}

	// The kind of the peeked token
	public String f() {
		int peeked = i;
		if (peeked == 0)
			peeked = access$4000(this);
		switch (peeked) {
		case 8:
		case 9:
		case 10:
			return "STRING";
		case 12:
		case 13:
		case 14:
			return "NAME";
		case END:
			return "END_DOCUMENT";
		default:
			return "TOKEN " + peeked;
		}
	}

	// Line of the peeked token: the codes are one line
	public int u() {
		return 1;
	}

	// Column of the peeked token: its place in the codes
	public int v() {
		return next;
	}
}
