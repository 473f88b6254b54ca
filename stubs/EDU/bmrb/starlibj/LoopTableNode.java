// Stand-in for the EDU.bmrb.starlibj library of the data bank, written for ETS from its callers.
package EDU.bmrb.starlibj;

import java.util.ArrayList;

/** The rows of a loop. */
public class LoopTableNode {
	final ArrayList<LoopRowNode> rows = new ArrayList<LoopRowNode>();
	public int size() { return rows.size(); }
	public LoopRowNode elementAt(int i) { return rows.get(i); }
}
