// Stand-in for the EDU.bmrb.starlibj library of the data bank, written for ETS from its callers.
package EDU.bmrb.starlibj;

import java.util.ArrayList;

/** A save frame: save_NAME ... save_ */
public class SaveFrameNode {
	final ArrayList<DataItemNode> items = new ArrayList<DataItemNode>();
	final ArrayList<DataLoopNode> loops = new ArrayList<DataLoopNode>();

	/** The items named name, or the loops holding a tag named name, that are of the type asked. */
	public VectorCheckType searchForTypeByName(Class<?> type, String name) {
		VectorCheckType found = new VectorCheckType();
		for (DataItemNode item : items)
			if (type.isInstance(item) && item.name.getValue().equalsIgnoreCase(name)) found.list.add(item);
		for (DataLoopNode loop : loops)
			for (DataNameNode n : loop.names.names)
				if (type.isInstance(loop) && n.getValue().equalsIgnoreCase(name)) { found.list.add(loop); break; }
		return found;
	}
}
