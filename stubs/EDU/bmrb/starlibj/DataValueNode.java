// Stand-in for the EDU.bmrb.starlibj library of the data bank, written for ETS from its callers.
package EDU.bmrb.starlibj;

/** A value, without its quotes or ';' delimiters. */
public class DataValueNode {
	private final String value;
	DataValueNode(String value) { this.value = value; }
	public String getValue() { return value; }
}
