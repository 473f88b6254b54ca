// Stand-in for the EDU.bmrb.starlibj library of the data bank, written for ETS from its callers.
package EDU.bmrb.starlibj;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/** Parses STAR text (data_ blocks, save frames, items, loops) read from a stream. */
public class StarParser {
	private static final int END = -1, VALUE = 0, TAG = 1, DATA = 2, SAVE = 3, LOOP = 4, STOP = 5;
	private InputStream in;
	private StarFileNode result;
	private final ArrayList<String> toks = new ArrayList<String>();
	private final ArrayList<Integer> kinds = new ArrayList<Integer>(), lines = new ArrayList<Integer>();
	private int pos;

	public StarParser(InputStream in) { this.in = in; }
	public void ReInit(InputStream in) { this.in = in; result = null; }
	/** The StarFileNode of the last parse. */
	public StarFileNode popResult() { StarFileNode r = result; result = null; return r; }

	/** Reads the whole stream (then closes it) and parses it. */
	public static void StarFileNodeParse(StarParser p) throws ParseException {
		String s;
		try {
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			for (int n; (n = p.in.read(buf)) > 0; ) b.write(buf, 0, n);
			p.in.close();
			s = b.toString("ISO-8859-1").replace("\r\n", "\n").replace('\r', '\n');
		} catch (IOException e) { throw new ParseException("Cannot read the STAR text: " + e.getMessage()); }
		p.toks.clear(); p.kinds.clear(); p.lines.clear(); p.pos = 0;
		p.tokenize(s);
		p.result = p.parse();
	}

	private ParseException error(int line, String what) { return new ParseException("Line " + line + ": " + what); }
	private void add(String t, int kind, int line) { toks.add(t); kinds.add(kind); lines.add(line); }
	private int kind() { return pos < toks.size() ? kinds.get(pos) : END; }

	private void tokenize(String s) throws ParseException {
		int i = 0, n = s.length(), line = 1;
		while (i < n) {
			char c = s.charAt(i);
			if (c == '\n') { line++; i++; }
			else if (Character.isWhitespace(c)) i++;
			else if (c == '#') { while (i < n && s.charAt(i) != '\n') i++; }
			else if (c == ';' && (i == 0 || s.charAt(i - 1) == '\n')) { // text field up to the next line starting with ';'
				int e = s.indexOf("\n;", i);
				if (e < 0) throw error(line, "unterminated ';' text field");
				String v = s.substring(i + 1, e);
				add(v.startsWith("\n") ? v.substring(1) : v, VALUE, line);
				for (int j = i; j <= e; j++) if (s.charAt(j) == '\n') line++;
				i = e + 2;
			} else if (c == '\'' || c == '"') { // closes at the same quote followed by white space
				int e = i + 1;
				for (; e < n && s.charAt(e) != '\n'; e++)
					if (s.charAt(e) == c && (e + 1 == n || Character.isWhitespace(s.charAt(e + 1)))) break;
				if (e >= n || s.charAt(e) != c) throw error(line, "unterminated quoted value");
				add(s.substring(i + 1, e), VALUE, line);
				i = e + 1;
			} else {
				int e = i;
				while (e < n && !Character.isWhitespace(s.charAt(e))) e++;
				String t = s.substring(i, e), l = t.toLowerCase();
				add(t, t.startsWith("_") ? TAG : l.startsWith("data_") ? DATA : l.startsWith("save_") ? SAVE
					: l.equals("loop_") ? LOOP : l.equals("stop_") ? STOP : VALUE, line);
				i = e;
			}
		}
	}

	private StarFileNode parse() throws ParseException {
		StarFileNode file = new StarFileNode();
		SaveFrameNode frame = null, block = null; // items outside save frames go to a block frame that is not searched
		int k;
		while ((k = kind()) != END) {
			String t = toks.get(pos);
			int line = lines.get(pos++);
			if (k == DATA) {
				if (frame != null) throw error(line, "save frame not closed before " + t);
				block = new SaveFrameNode();
			} else if (block == null) throw error(line, "expected data_ but found " + t);
			else if (k == SAVE && t.length() > 5) {
				if (frame != null) throw error(line, "save frame not closed before " + t);
				file.frames.add(frame = new SaveFrameNode());
			} else if (k == SAVE) {
				if (frame == null) throw error(line, "save_ outside a save frame");
				frame = null;
			} else if (k == TAG) {
				if (kind() != VALUE) throw error(line, "tag " + t + " has no value");
				(frame != null ? frame : block).items.add(new DataItemNode(t, toks.get(pos++)));
			} else if (k == LOOP) {
				DataLoopNode loop = new DataLoopNode();
				while (kind() == TAG) loop.names.names.add(new DataNameNode(toks.get(pos++)));
				int cols = loop.names.size(), count = 0;
				if (cols == 0) throw error(line, "loop_ without tags");
				for (; kind() == VALUE; count++) {
					if (count % cols == 0) loop.getVals().rows.add(new LoopRowNode());
					loop.getVals().rows.get(count / cols).vals.add(new DataValueNode(toks.get(pos++)));
				}
				if (count % cols != 0) throw error(line, "loop_ has " + count + " values for " + cols + " tags");
				if (kind() == STOP) pos++; // stop_ may be missing at the end of a save frame
				(frame != null ? frame : block).loops.add(loop);
			} else throw error(line, "unexpected " + t);
		}
		if (frame != null) throw error(lines.get(pos - 1), "save frame not closed at end of text");
		return file;
	}
}
