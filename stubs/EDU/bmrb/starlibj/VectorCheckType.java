// Stand-in for the EDU.bmrb.starlibj library of the data bank, written for ETS from its callers.
package EDU.bmrb.starlibj;

import java.util.ArrayList;

/** A list of found nodes. */
public class VectorCheckType {
	final ArrayList<Object> list = new ArrayList<Object>();
	public int size() { return list.size(); }
	public Object elementAt(int i) { return list.get(i); }
}
