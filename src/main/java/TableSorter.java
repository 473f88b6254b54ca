import java.util.Collections;

import javax.swing.SortOrder;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

/**
* The row sorter of the main table; a click on a header sorts by that column.
*/
public class TableSorter extends TableRowSorter<TableModel>
{
	public TableSorter(TableModel model) {
		super(model);
	}

	/**
	 * Replaces every sort key with this one column. For example, sortByColumn(0, false) sorts by
	 * column 0 with the highest value first.
	 */
	public void sortByColumn(int column, boolean ascending) {
		setSortKeys(Collections.singletonList(new SortKey(column, ascending ? SortOrder.ASCENDING : SortOrder.DESCENDING)));
	}
}
