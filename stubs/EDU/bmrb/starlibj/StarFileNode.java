// Stand-in for the EDU.bmrb.starlibj library of the data bank, written for ETS from its callers.
package EDU.bmrb.starlibj;

import java.util.ArrayList;

/** A parsed STAR file: the save frames of all its data blocks. */
public class StarFileNode {
	final ArrayList<SaveFrameNode> frames = new ArrayList<SaveFrameNode>();

	/** The save frames (or, if asked, the items) in which the tag tag has the value value. */
	public VectorCheckType searchForTypeByTagValue(Class<?> type, String tag, String value) {
		VectorCheckType found = new VectorCheckType();
		for (SaveFrameNode frame : frames)
			for (DataItemNode item : frame.items)
				if (item.name.getValue().equalsIgnoreCase(tag) && item.getValueNode().getValue().equals(value)) {
					if (type.isInstance(frame)) found.list.add(frame);
					else if (type.isInstance(item)) found.list.add(item);
					break;
				}
		return found;
	}
}
