// Stand-in for the EDU.bmrb.starlibj library of the data bank, written for ETS from its callers.
package EDU.bmrb.starlibj;

/** A tag with its value. */
public class DataItemNode {
	final DataNameNode name;
	private final DataValueNode value;
	DataItemNode(String name, String value) { this.name = new DataNameNode(name); this.value = new DataValueNode(value); }
	public DataValueNode getValueNode() { return value; }
}
