/**
* Splits a line at its delimiters like java.util.StringTokenizer, but returns the empty
* field between two delimiters instead of skipping it.
*/
public class ETSStringTokenizer
{
	private String text;
	private String delimiters;
	private int pos = 0;

	public ETSStringTokenizer(String text, String delimiters) {
		this.text = text;
		this.delimiters = delimiters;
	}

	public String nextToken() {
		// "a,,b" with "," yields "a", "", "b". Every call past the end yields "".
		int start = Math.min(pos, text.length());
		int end = start;
		while (end < text.length() && delimiters.indexOf(text.charAt(end)) < 0) end++;
		pos = end + 1;
		return text.substring(start, end);
	}
}
