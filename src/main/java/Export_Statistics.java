/*
 * Shows a window where the user picks statistics reports and a target directory, and writes each
 * checked report as a tab-delimited text file there. The Execute handler runs the checked reports
 * in a fixed order. The received/released report streams a grouped query straight to its file.
 * Each average report calls get_avg_days, which builds a temporary table, averages the days
 * between two statuses per year or quarter, drops the table and returns the rows as Vectors; one
 * of the print_results overloads then writes them. A failing report shows an error dialog and
 * stops the run, while full success shows a summary and disposes the window.
 */
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

// ---------------------------------------------------------------------------------------------------------
// Class Export_Statistics:
// Saves the results of different statistics queries to tab-delimited text files.
// ---------------------------------------------------------------------------------------------------------
public class Export_Statistics extends JFrame
{

  /**
   * Every component is placed with absolute bounds inside a 600x400 frame, and addNotify later
   * grows the frame by its insets. The default output directory is built from Globals.Login, and
   * both buttons share a single SymAction listener.
   */
  public Export_Statistics()
  {
    // With a null layout nothing sizes components automatically, so each one added below needs its
    // own setBounds call or it stays zero-sized.
    getContentPane().setLayout(null);
    // This is the intended content size; addNotify adds the border insets and any menu bar height
    // on top of it.
    setSize(600,400);
    // This goes through the overridden setVisible, which with false skips positioning and only
    // hides the frame.
    setVisible(false);
    setTitle("ETS Statistics Export");
//main title
    title.setHorizontalAlignment(SwingConstants.CENTER);
    title.setText("ETS Statistics Export");
    getContentPane().add(title);
    title.setForeground(Color.black);
    title.setFont(new Font("Dialog", Font.BOLD, 20));
    title.setBounds(20,4,560,36);
//path text field
    pathLabel.setHorizontalAlignment(SwingConstants.RIGHT);
    pathLabel.setText("File output path");
    pathLabel.setFont(new Font("Dialog", Font.BOLD, 14));
    getContentPane().add(pathLabel);
    pathLabel.setBounds(50,54,150,20);
    getContentPane().add(pathField);
    pathField.setBackground(Color.white);
    pathField.setFont(new Font("Dialog", Font.PLAIN, 14));
    pathField.setBounds(210,54,150,20);
    pathField.setToolTipText("Location wher the generated text files will be saved.");
    // The user can edit this; runButton_actionPerformed reads the field again on every click.
    pathField.setText("/share/"+Globals.Login+"/");
//Checkboxes to select which reports to run
    reportsLabel.setHorizontalAlignment(SwingConstants.CENTER);
    reportsLabel.setText("Select reports to execute");
    getContentPane().add(reportsLabel);
    reportsLabel.setForeground(Color.black);
    reportsLabel.setFont(new Font("Dialog", Font.BOLD, 14));
    reportsLabel.setBounds(20,85,560,20);
    anual_releaseCB.setToolTipText("Generates the ETS-anual_RR.txt file.");
    getContentPane().add(anual_releaseCB);
    anual_releaseCB.setSelected(false);
    anual_releaseCB.setFont(new Font("Dialog", Font.PLAIN, 12));
    anual_releaseCB.setBounds(100,125,400,20);
    avg_procCB.setToolTipText("Generates the ETS-averrage_PTY.txt file.");
    getContentPane().add(avg_procCB);
    avg_procCB.setSelected(false);
    avg_procCB.setFont(new Font("Dialog", Font.PLAIN, 12));
    avg_procCB.setBounds(100,150,400,20);
    avg_proc_qtyCB.setToolTipText("Generates the ETS-averrage_PTQ.txt file.");
    getContentPane().add(avg_proc_qtyCB);
    avg_proc_qtyCB.setSelected(false);
    avg_proc_qtyCB.setFont(new Font("Dialog", Font.PLAIN, 12));
    avg_proc_qtyCB.setBounds(100,175,400,20);
    avg_stat_change_timeCB.setToolTipText("Generates the ETS-averrage_SCTY.txt file.");
    getContentPane().add(avg_stat_change_timeCB);
    avg_stat_change_timeCB.setSelected(false);
    avg_stat_change_timeCB.setFont(new Font("Dialog", Font.PLAIN, 12));
    avg_stat_change_timeCB.setBounds(100,200,400,20);
    avg_stat_change_time_qtyCB.setToolTipText("Generates the ETS-averrage_SCTQ.txt file.");
    getContentPane().add(avg_stat_change_time_qtyCB);
    avg_stat_change_time_qtyCB.setSelected(false);
    avg_stat_change_time_qtyCB.setFont(new Font("Dialog", Font.PLAIN, 12));
    avg_stat_change_time_qtyCB.setBounds(100,225,400,20);
    // The quarterly status-change report starts disabled, so the user cannot tick it from the
    // window.
    avg_stat_change_time_qtyCB.setEnabled(false);
//Buttons:
    getContentPane().add(runButton);
    runButton.setText("Execute");
    runButton.setFont(new Font("Dialog", Font.BOLD, 14));
    // SymAction dispatches by comparing the event source, so these action commands do not decide
    // which handler runs.
    runButton.setActionCommand("execute");
    runButton.setBounds(195,300,95,36);
    closeButton.setText("Close");
    closeButton.setFont(new Font("Dialog", Font.BOLD, 14));
    closeButton.setActionCommand("close");
    getContentPane().add(closeButton);
    closeButton.setBounds(310,300,94,36);
//register event listeners
    SymAction lSymAction = new SymAction();
    runButton.addActionListener(lSymAction);
    closeButton.addActionListener(lSymAction);
    // Closing the window from its title bar ends in dispose through SymWindow.
    addWindowListener(new SymWindow());
  }

  // Set the location of the form when it is shown.
  public void setVisible(boolean b)
  {
    if (b)
    {
      // The frame is moved to Globals.FRAME_x/FRAME_y every time it is shown, not only the first
      // time.
      setLocation(Globals.FRAME_x, Globals.FRAME_y);
    }

    super.setVisible(b);
  }

  public void addNotify()
  {
    // Record the size of the window prior to calling parents addNotify.
    Dimension d = getSize();

    // The designed size was read before this call because getInsets only returns the real border
    // sizes once the native peer exists. For example, a 600x400 design with insets of top 30 and
    // left, right and bottom of 4 becomes 608x434.
    super.addNotify();

    // The flag makes the growth happen once, so re-creating the peer does not enlarge the frame a
    // second time.
    if (frameSizeAdjusted)
      return;

    frameSizeAdjusted = true;

    // Adjust size of frame according to the insets and menu bar
    Insets insets = getInsets();
    javax.swing.JMenuBar menuBar = getRootPane().getJMenuBar();
    int menuBarHeight = 0;

    if (menuBar != null)
      menuBarHeight = menuBar.getPreferredSize().height;

    // The menu bar height adds to the height only, because a JMenuBar sits above the content pane.
    setSize(insets.left + insets.right + d.width, insets.top + insets.bottom + d.height + menuBarHeight);
  }

  // Used by addNotify
  boolean frameSizeAdjusted = false;
  JLabel title = new JLabel();
  JLabel pathLabel = new JLabel();
  JTextField pathField = new JTextField();
  JLabel reportsLabel = new JLabel();
  /**
   * These labels are the text the user sees. The file names actually written come from the strings
   * passed in runButton_actionPerformed.
   */
  JCheckBox anual_releaseCB = new JCheckBox("Received / Released by Year (ETS-anual_RR.txt)");
  JCheckBox avg_procCB = new JCheckBox("Average processing time by Year (ETS-average_PTY.txt)");
  JCheckBox avg_proc_qtyCB = new JCheckBox("Average processing time by Quarter (ETS-average_PTQ.txt)");
  JCheckBox avg_stat_change_timeCB = new JCheckBox("Average time between status changes by year (ETS-average_SCTY.txt)");
  JCheckBox avg_stat_change_time_qtyCB = new JCheckBox("Average time between status changes by quarter (ETS-average_SCTQ.txt)");
  JButton runButton = new JButton();
  JButton closeButton = new JButton();

  // To catch double dispose messages
  boolean isInDispose = false;
  /**
   * Several paths call dispose: a successful run, the Close button, windowClosing, and
   * windowClosed. AWT fires windowClosed after a dispose, and its handler calls dispose again, so
   * the flag stops that second entry.
   */
  public void dispose()
  {

    if (isInDispose)
      return;

    isInDispose = true;
    super.dispose();
  }

  class SymAction implements java.awt.event.ActionListener
  {

    public void actionPerformed(java.awt.event.ActionEvent event)
    {
      Object object = event.getSource();
      // Only the two buttons are routed; events from any other source are ignored.
      if(object == runButton)
        runButton_actionPerformed(event);
      else if(object == closeButton)
        closeButton_actionPerformed(event);
    }
  }

//---------------------------------------------------------------------------------------------------------
// Run button action listener method.
//---------------------------------------------------------------------------------------------------------
  void runButton_actionPerformed(java.awt.event.ActionEvent event)
  {
    // Reports run in the order of the checkboxes. Each one that succeeds clears its checkbox, and
    // the first one that fails shows an error and returns. For example, if the yearly processing
    // report fails after the received/released report has succeeded, only the first checkbox is
    // cleared and the window stays open for a retry.
    String path = pathField.getText();
	  // This stays false only when no checkbox was ticked, because any failure returns before the
	  // final check.
	  boolean anyReportisSelected = false;

//validate path:
    if(!path.endsWith("/")) path += "/";
    // At this point the path ends with a slash, so "/tmp/out" has become "/tmp/out/". Each file
    // name is appended to it directly.
    System.out.println("Report generation path = "+path);

//-------------------------------------------------------------------------------------
//generate file with received / releases data.
//-------------------------------------------------------------------------------------
    if(anual_releaseCB.isSelected())
    {
      // process_anual_release writes its own header and rows and returns false on any I/O or SQL
      // failure.
      if(process_anual_release(path,"ETS-anual_RR.txt")==false)
      {//show error message and return
        show_report_error("ETS-anual_RR.txt");
        return;
      }
      // Clearing the box after success means a rerun after a later failure repeats only the
      // reports that are still checked.
      anual_releaseCB.setSelected(false);//clear this report's checkbox
	  	anyReportisSelected = true;
    }

//-------------------------------------------------------------------------------------
//generate file with Average processing time by Year.
//-------------------------------------------------------------------------------------
    if(avg_procCB.isSelected())
    {
      System.out.println("Running average_processing time  report.");
      // The status values "nd" and "rta" become the start and end statuses in the query. Passing
      // true groups by year, so each row is [year, average], which is why 2 columns are printed.
      Vector rslt = get_avg_days(true,"nd","rta");
      // When rslt is null, the || short-circuits so no file is written.
      if(rslt==null || print_results(path+"ETS-average_PTY.txt",rslt,2,"Year\tAverage # Days")==false)
      {//show error message and return
        show_report_error("ETS-average_PTY.txt");
        return;
      }
      avg_procCB.setSelected(false);//clear this report's checkbox
	  	anyReportisSelected = true;
    }

//-------------------------------------------------------------------------------------
//generate file with Average processing time by Quarter.
//-------------------------------------------------------------------------------------
    if(avg_proc_qtyCB.isSelected())
    {
      System.out.println("Running average_processing time report by quarter.");
      // Passing false groups by year and quarter, so each row is [year, quarter, average] and 3
      // columns are printed.
      Vector rslt = get_avg_days(false,"nd","rta");
      if(rslt==null || print_results(path+"ETS-average_PTQ.txt",rslt,3,"Year\tQuarter\tAverage # Days")==false)
      {//show error message and return
        show_report_error("ETS-average_PTQ.txt");
        return;
      }
      
	  	avg_proc_qtyCB.setSelected(false);//clear this report's checkbox
	  	anyReportisSelected = true;
    }

//-------------------------------------------------------------------------------------
//generate file with Average time between status changes by Year.
//-------------------------------------------------------------------------------------
    if(avg_stat_change_timeCB.isSelected())
    {
      System.out.println("Running average status change time by year report.");
      String hdr = "Year\t";
      // There is one slot per consecutive pair of statuses. The slot at Globals.devPos is never
      // filled and stays null, and the array overload of print_results skips null slots.
      Vector[] tbl = new Vector[Globals.status.length-1];
      for(int i=0; i<Globals.status.length-1; ++i)
      {
        // The status at devPos is left out of every pair. With 5 statuses and devPos 2, the loop
        // yields the pairs 0->1, 1->3 and 3->4: i=2 is skipped, and for i=1 the end index k moves
        // from 2 to 3.
        if(i==Globals.devPos) continue;
        int k=i+1;
        if(k==Globals.devPos) ++k;
        Vector rslt = get_avg_days(true,Globals.status[i],Globals.status[k]);
        if(rslt==null)
        {//show error message and return
          show_report_error("ETS-average_SCTY.txt");
          return;
        }
        else
        {//continue export
          // The result is stored at index i, not packed, which is what leaves the devPos slot
          // null.
          tbl[i] = rslt;
          // Each pair adds one header column, such as "A -> B" followed by a tab, in the same
          // order as the table columns.
          hdr+= Globals.status[i]+" -> "+Globals.status[k]+"\t";
        }
      }
      if(print_results(path+"ETS-average_SCTY.txt",tbl,Globals.status.length,hdr)==false)
      {//show error message and return
        show_report_error("ETS-average_SCTY.txt");
        return;
      }
      // This checkbox is cleared only after every pair has been queried and the combined file
      // written.
      avg_stat_change_timeCB.setSelected(false);//clear this report's checkbox
	  	anyReportisSelected = true;

  }

//-------------------------------------------------------------------------------------
//generate file with Average time between status changes by Quarter.
//-------------------------------------------------------------------------------------
    if(avg_stat_change_time_qtyCB.isSelected())
    {
      System.out.println("Running average status change time by quarter report.");
      String hdr = "Year\tQuarter\t";
      Vector[] tbl = new Vector[Globals.status.length-1];
      for(int i=0; i<Globals.status.length-1; ++i)
      {
        // This uses the same pair selection as the yearly loop, but each query also groups by
        // quarter, so the rows carry a quarter before the average.
        if(i==Globals.devPos) continue;
        int k=i+1;
        if(k==Globals.devPos) ++k;
        Vector rslt = get_avg_days(false,Globals.status[i],Globals.status[k]);
        if(rslt==null)
        {//show error message and return
          show_report_error("ETS-average_SCTQ.txt");
          return;
        }
        else
        {//continue export
          tbl[i] = rslt;
          hdr+= Globals.status[i]+" -> "+Globals.status[k]+"\t";
        }
      }
      // Rows are matched across the pair tables on both year and quarter, the key formed by all
      // values except the last.
      if(print_results(path+"ETS-average_SCTQ.txt",tbl,Globals.status.length,hdr)==false)
      {//show error message and return
        show_report_error("ETS-average_SCTQ.txt");
        return;
      }
      avg_stat_change_time_qtyCB.setSelected(false);//clear this report's checkbox
	  	anyReportisSelected = true;
    }

	// Reaching this point with the flag false means nothing was checked. The window stays open and
	// no file is written.
	if(anyReportisSelected == false)
	{
	  	System.err.println("No reports selected.  Please try again after selecting at least one report to run.");
		javax.swing.JOptionPane.showMessageDialog(null,
		                                "At least one report type must be\nselected in order to execute this\nfunction correctly.  Please select at\nleast one report ro run.",
			                            "Error",
			                           	javax.swing.JOptionPane.ERROR_MESSAGE);
		return;
	}

    javax.swing.JOptionPane.showMessageDialog(null,
			                "All exports finished successfully.",
			                "Export process complete",
			                javax.swing.JOptionPane.INFORMATION_MESSAGE);

    // The window closes only after a run in which every checked report succeeded.
    dispose();
  }

//---------------------------------------------------------------------------------------------------------
// Tells the user that the report file fileName was not generated.
//---------------------------------------------------------------------------------------------------------
  private void show_report_error(String fileName)
  {
    // All five reports share this dialog, which names only the file that failed.
    javax.swing.JOptionPane.showMessageDialog(null,
			                                            	"Error generating "+fileName+" file.\nReport failed to generate correctly.",
			                                            	"Error",
			                                            	javax.swing.JOptionPane.ERROR_MESSAGE);
  }

//---------------------------------------------------------------------------------------------------------
//Close button action listener method.
//---------------------------------------------------------------------------------------------------------
  void closeButton_actionPerformed(java.awt.event.ActionEvent event)
  {
    // Closing through the button skips any checked reports that were never run.
    dispose();
  }

//---------------------------------------------------------------------------------------------------------
// This method generates a file with the received / released totals by Year and saves it
// as a text file.
//---------------------------------------------------------------------------------------------------------
  private boolean process_anual_release(String path, String fileName)
  {
    // Writes one line per year with the summed ND and REL values, such as "2021\t15\t12". The file
    // is created before the query runs, so if the query fails the file contains only the header
    // line.
    BufferedWriter out = null;
    String query = "SELECT YEAR, SUM(ND) AS RECEIVED, SUM(REL) AS RELEASED "+
                   " FROM WEEKLY_STATS" +
                   " GROUP BY YEAR"+
                   " ORDER BY YEAR";
    ResultSet rs = null;
    try
    {
      // FileWriter truncates an existing file of the same name.
      out = new BufferedWriter(new FileWriter(path+fileName));//create file
      out.write("Year\tReceived\tReleased\n");
      rs = RunSQL.runQuery(query);
      // A null result is sent to the SQLException handler so it is reported with the query text
      // and returns false.
      if(rs == null) throw new SQLException("report query failed");
      while(rs.next())
      {
        out.write(rs.getInt("YEAR")+"\t");//write Year
        out.write(rs.getInt("RECEIVED")+"\t");//write received
        out.write(rs.getInt("RELEASED")+"\n");//write released
        // Flushing after each row pushes every finished line to the file as it is written.
        out.flush();
      }
      // The finally block closes both objects again. A second close has no effect on a
      // BufferedWriter or a JDBC ResultSet.
      rs.close();
      out.flush();
      out.close();
    }
    catch(IOException ie)
    {
      System.err.println("Error in Statistics.exportButton_actionPerformed.   "+ie);
	  System.err.println("ERROR"+ie);
	  return false;
    }//-------------
    catch(SQLException e)
    {
      System.err.println("Error in Export_Stats.process_anual_release query:  "+query);
      System.err.println(e);
      return false;
    }//-------------
    finally
    {//release the file and the result also when a write or the query failed
      try { if(rs != null) rs.close(); } catch(SQLException e) {}
      try { if(out != null) out.close(); } catch(IOException e) {}
    }
    return true;
  }

//---------------------------------------------------------------------------------------------------------
// This method queries the database for the average number of days between two statuses and returns
// the rows in a Vector.
//---------------------------------------------------------------------------------------------------------
  private Vector get_avg_days(boolean getByYear,String s, String e)
  {
    // Returns null on any failure; otherwise it returns a Vector of rows, each a Vector of
    // Strings. Every call creates TEMP_AVE_STATS under the same fixed name. For that reason the
    // table is dropped on the index-failure, query-failure and success paths, because a table left
    // behind would make the next call's CREATE TABLE fail.
    Vector rslt = new Vector();

    String query = "";
    // Copies the log rows of every DEPNUM that has an ENTRYLOG row with a null RCSB_CODE. YEAR and
    // QUARTER are taken as numbers from LOGDATE, so the averaging queries can group on plain
    // columns.
    String avg_query = "CREATE TABLE TEMP_AVE_STATS AS SELECT DEPNUM,"+
                       "TO_NUMBER(TO_CHAR(a.LOGDATE,'YYYY'),'9999') AS YEAR, TO_NUMBER(TO_CHAR(a.LOGDATE,'Q'),'9') AS QUARTER,"+
                       " a.LOGDATE, a.NEWSTATUS, a.STATUSLEVEL FROM LOGTABLE a"+
                       " WHERE EXISTS (SELECT DEPNUM FROM ENTRYLOG c WHERE c.DEPNUM=a.DEPNUM AND c.RCSB_CODE IS NUlL)";

	// The index covers the columns used in the self-join and its filters.
	String idx_query = "CREATE INDEX temp_ave_stats_idx ON TEMP_AVE_STATS(DEPNUM,NEWSTATUS,STATUSLEVEL) ";
    String delTable  = "DROP TABLE TEMP_AVE_STATS";

    if(getByYear)
    {
 // The query pairs each DEPNUM's row with status s against its row with status e, keeping only
 // status levels 0 and 1. The interval's EPOCH seconds divided by 86400 gives days, so rows 36
 // hours apart give 129600/86400 = 1.5. The average is grouped by the start row's year and
 // returned as formatted text.
 query = "SELECT a.YEAR, TO_CHAR(AVG((EXTRACT(EPOCH FROM(b.LOGDATE - a.LOGDATE))/ 86400.0)),'999,990.00') AS AVG_DAYS"+
                   " FROM  TEMP_AVE_STATS a, TEMP_AVE_STATS b"+
                   " WHERE a.DEPNUM=b.DEPNUM AND a.NEWSTATUS='"+s+"' AND b.NEWSTATUS='"+e+"'"+
                   " AND a.STATUSLEVEL IN (0,1) AND b.STATUSLEVEL IN (0,1)"+
                   " GROUP BY a.YEAR ORDER BY 1";
    }
    else//get by quarter
    {
 // This is the same self-join and day arithmetic, but grouped and sorted by the start row's year
 // and then its quarter.
 query = "SELECT a.YEAR, a.QUARTER, TO_CHAR(AVG((EXTRACT(EPOCH FROM(b.LOGDATE -a.LOGDATE))/ 86400.0)),'999,990.00') AS AVG_DAYS"+
                   " FROM  TEMP_AVE_STATS a, TEMP_AVE_STATS b"+
                   " WHERE a.DEPNUM=b.DEPNUM AND a.NEWSTATUS='"+s+"' AND b.NEWSTATUS='"+e+"'"+
                   " AND a.STATUSLEVEL IN (0,1) AND b.STATUSLEVEL IN (0,1)"+
                   " GROUP BY a.YEAR,a.QUARTER ORDER BY 1,2";
    }

    ResultSet r=null;//get date differences
    try
    {
		// If the table was never created there is nothing to drop, so this path returns without
		// dropping it.
		if(RunSQL.runUpdate(avg_query) == false)

		{
			System.err.println("Error in Export_Stats.get_avg_days Creating table:  "+avg_query);
			return null;
		}//-------------
		if(RunSQL.runUpdate(idx_query) == false)
		{
			System.err.println("Error in Export_Stats.get_avg_days Creating index:  "+idx_query);
			// The drop runs before returning so that a later call can create the table again.
			RunSQL.runUpdate(delTable);
			return null;
		}//-------------
		r = RunSQL.runQuery(query);
		// A null result is sent to the catch block, which also drops the temporary table.
		if(r == null) throw new SQLException("report query failed");
		while(r.next())
		{
	  		Vector row = new Vector();
	  		row.addElement(r.getString("YEAR"));
	  		// Rows therefore have 2 values in yearly mode and 3 in quarterly mode, matching the
	  		// column counts the callers pass to print_results.
	  		if(getByYear==false) row.addElement(r.getString("QUARTER"));
	  		row.addElement(r.getString("AVG_DAYS"));
	  		rslt.addElement(row);
		}
		r.close();
		// Even after the rows were read, a failed drop discards them and returns null.
		if(RunSQL.runUpdate(delTable) == false)
		{
			System.err.println("Error in Export_Stats.get_avg_days Dropping table temp_ave_stats:  "+delTable);
			return null;
		}//-------------
		} catch(SQLException e0){
      		System.err.println("Error in Export_Stats.get_avg_days query:  "+query);
      		System.err.println(e0);
      		// The drop is attempted but its result is ignored, because the method returns null
      		// either way.
      		RunSQL.runUpdate(delTable);
      		return null;
    	}//-------------
    return rslt;
  }

//---------------------------------------------------------------------------------------------------------
// This method writes a vector of rows into a text file with table format using delimiters.
//---------------------------------------------------------------------------------------------------------
  private boolean print_results(String path, Vector tbl, int cols, String hdr)
  {
    // Writes the header, then the first cols values of each row, each followed by a tab, so every
    // line ends with a trailing tab. Each row must hold at least cols elements.
    BufferedWriter out = null;

    try
    {
      // FileWriter truncates an existing file of the same name.
      out = new BufferedWriter(new FileWriter(path));//create file
	  out.write(hdr+"\n");
      for(int i=0; i<tbl.size(); ++i)
      {
	    Vector row = (Vector)tbl.elementAt(i);
	    for(int k=0; k<cols; ++k) out.write(row.elementAt(k)+"\t");//write results
	    out.write("\n");
  	out.flush();
      }
      out.flush();
      out.close();
    }
    catch(IOException e)
    {
      System.err.println("Error in Statistics.print_results.   "+e);
	  System.err.println("ERROR"+e);
	  return false;
    }
    finally
    {//release the file also when a write failed
      // This close also runs after a successful close above, where it has no effect.
      try { if(out != null) out.close(); } catch(IOException e) {}
    }
    return true;
  }

//---------------------------------------------------------------------------------------------------------
// This method writes many vectors of rows side by side into a text file with table format using delimiters.
//---------------------------------------------------------------------------------------------------------
  private boolean print_results(String path, Vector[] tbl, int cols, String hdr)
  {
    // The rows of tbl[0] decide which lines appear and in what order; a year or quarter found only
    // in a later table is not written. For each line, every non-null table adds one column, or "."
    // when it has no row with the same key.
    BufferedWriter out = null;

    try
    {
      out = new BufferedWriter(new FileWriter(path));//create file
	  out.write(hdr+"\n");
      for(int i=0; i<tbl[0].size(); ++i)
      {
		//the year (and quarter) of the first table's row
		Vector first = (Vector)tbl[0].elementAt(i);
		// The key is every value except the last. For example, ["2021","3","4.25"] gives the key
		// ["2021","3"].
		List key = first.subList(0,first.size()-1);
		for(int k=0; k<tbl.length; ++k)
			{
				// Null slots, such as the one at Globals.devPos, add no column at all.
				if (tbl[k]==null) continue;
				//the row of this table for that year (and quarter)
				int j = tbl[k].size()-1;
				while (j>=0 && !((Vector)tbl[k].elementAt(j)).subList(0,key.size()).equals(key)) --j;
				// The search runs backwards over the table; j<0 means no row matched the key. Only
				// the last table's column omits the trailing tab.
				if (j<0)
				{
					// Only a console trace of the missing match goes out here; the file gets the
					// "." placeholder.
					System.out.println("tbl[" + k + "].size() = " + tbl[k].size() + "  tbl[0].size() = " + tbl[0].size() + "   i = " + i + "\n");
					if (k<tbl.length-1) out.write(".\t"); else out.write(".");
				}
			else
					{
				Vector row = (Vector)tbl[k].elementAt(j);
		    	// The first table writes its whole row, key included, and the other tables add
		    	// only their last value. For example, "2021\t3\t4.25\t" is followed by "1.10\t"
		    	// and then "." for a final table with no match.
		    	if(k>0)
					{//only write the last column
						if (k<tbl.length-1)
						out.write(row.elementAt(row.size()-1)+"\t");//write results
						else out.write(row.elementAt(row.size()-1).toString());
				}
				else for(int g=0; g<row.size(); ++g) out.write(row.elementAt(g)+"\t");//write results
					}
			}//endfor
	 // Each line ends after the last table's column, whether a value or the "." placeholder.
	 out.write("\n");
  	out.flush();
      }//endfor
      out.flush();
      out.close();
    }
    catch(IOException e)
    {
      System.err.println("Error in Statistics.print_results.   "+e);
	  System.err.println("ERROR"+e);
	  return false;
    }
    finally
    {//release the file also when a write failed
      try { if(out != null) out.close(); } catch(IOException e) {}
    }
    return true;
  }

  /**
   * Only events whose source is this frame are forwarded to the handlers below.
   */
  class SymWindow extends java.awt.event.WindowAdapter
  {
    public void windowClosing(java.awt.event.WindowEvent event)
    {
      Object object = event.getSource();
      if (object == Export_Statistics.this)
        Export_Statistics_windowClosing(event);
    }

    public void windowClosed(java.awt.event.WindowEvent event)
    {
      Object object = event.getSource();
      if (object == Export_Statistics.this)
        Export_Statistics_windowClosed(event);
    }
  }

//---------------------------------------------------------------------------------------------------------
// Method executed when we close this form.
//---------------------------------------------------------------------------------------------------------
  void Export_Statistics_windowClosed(java.awt.event.WindowEvent event)
  {
    // AWT sends this event after dispose has run, and the isInDispose flag turns this call into a
    // no-op.
    dispose();
  }

//---------------------------------------------------------------------------------------------------------
// Method executed when we close this form.
//---------------------------------------------------------------------------------------------------------
  void Export_Statistics_windowClosing(java.awt.event.WindowEvent event)
  {
    // Disposing here closes the window, and AWT then fires windowClosed.
    dispose();
  }
}
