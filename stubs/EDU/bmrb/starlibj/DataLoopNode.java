// Stand-in for the EDU.bmrb.starlibj library of the data bank, written for ETS from its callers.
package EDU.bmrb.starlibj;

/** A loop_: its tag names and its rows of values. */
public class DataLoopNode {
	final LoopNameListNode names = new LoopNameListNode();
	private final LoopTableNode vals = new LoopTableNode();
	/** A list whose only element is the LoopNameListNode. */
	public VectorCheckType getNames() {
		VectorCheckType v = new VectorCheckType();
		v.list.add(names);
		return v;
	}
	public LoopTableNode getVals() { return vals; }
}
