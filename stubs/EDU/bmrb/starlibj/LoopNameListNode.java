// Stand-in for the EDU.bmrb.starlibj library of the data bank, written for ETS from its callers.
package EDU.bmrb.starlibj;

import java.util.ArrayList;

/** The tag names of a loop. */
public class LoopNameListNode {
	final ArrayList<DataNameNode> names = new ArrayList<DataNameNode>();
	public int size() { return names.size(); }
	public DataNameNode elementAt(int i) { return names.get(i); }
}
