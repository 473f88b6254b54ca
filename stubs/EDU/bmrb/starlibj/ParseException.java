// Stand-in for the EDU.bmrb.starlibj library of the data bank, written for ETS from its callers.
package EDU.bmrb.starlibj;

public class ParseException extends Exception {
	public ParseException(String message) { super(message); }
}
