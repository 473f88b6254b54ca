// Stand-in for the EDU.bmrb.starlibj library of the data bank, written for ETS from its callers.
package EDU.bmrb.starlibj;

/** A tag name such as _Family_name. */
public class DataNameNode {
	private final String name;
	DataNameNode(String name) { this.name = name; }
	public String getValue() { return name; }
}
