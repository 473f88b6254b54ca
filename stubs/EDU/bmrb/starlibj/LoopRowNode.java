// Stand-in for the EDU.bmrb.starlibj library of the data bank, written for ETS from its callers.
package EDU.bmrb.starlibj;

import java.util.ArrayList;

/** One row of a loop, a value per tag. */
public class LoopRowNode {
	final ArrayList<DataValueNode> vals = new ArrayList<DataValueNode>();
	public int size() { return vals.size(); }
	public DataValueNode elementAt(int i) { return vals.get(i); }
}
