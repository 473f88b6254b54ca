/*
 * Builds a Swing window that reads ETS status data from a database and shows it in three tables:
 * running weekly totals for a main date range, per-stage weekly figures for a zoom range, and
 * monthly average processing days. main constructs a JDBCAdapter from the Globals settings before
 * the frame is created, and the queries later reach the database through the static
 * JDBCAdapter.statement field. Pressing Calculate reads the date fields, clears each table model,
 * and fills it through count or calculate_pt. It then copies each model into a label array and a
 * value array in oldest-first order. The Plot and Export buttons read those arrays and do nothing
 * until all three label arrays hold at least one row.
 */
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.io.BufferedWriter;
import java.io.FileWriter;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableModel;

public class Statistics extends JFrame {

    //Summary
    int totalPlotRow;
    /**
     * Plot labels, one per table row, in oldest-first order: week-ending dates for the two count
     * tables and month-year strings for processing time. runButton_actionPerformed fills them, and
     * the Plot and Export handlers read them.
     */
    String sketchPlotX[];
    String detailPlotX[];
    String proctimePlotX[];
    /**
     * Plot values indexed [series][row]. The series index matches a table column after the first,
     * and the row index matches the label index in the X array with the same prefix, so each
     * series is one inner array.
     */
    int sketchPlotY[][];
    int detailPlotY[][];
    int proctimePlotY[][];

    /**
     * Holds the three table scroll panes under JPanel's default flow layout, which places them
     * left to right in the order they are added. The outer scroll pane lets the user reach the
     * tables that do not fit in the window.
     */
    JPanel tablePanel = new JPanel();
    JScrollPane tablePanelAggregate;

    JScrollPane stats_tableAggregate;
    JTable stats_table = new JTable();
    DefaultTableModel stats_tableModel;

    JScrollPane detail_tableAggregate;
    JTable detail_table = new JTable();
    DefaultTableModel detail_tableModel;

    JScrollPane proc_time_tableAggregate;
    JTable proc_time_table = new JTable();
    DefaultTableModel proc_time_tableModel;

    /**
     * totalRow supplies the initial row count, 0, for each table model built in the constructor.
     */
    int totalRow;
    int totalCol;
    int totalEntry;
  
    String logStatus[];
    Integer logStatusLevel;
    String logDepNum[];
    Date logDate[];
  
    /**
     * sysDate is the time the frame was built. The four *Val strings keep the last year-month-day
     * strings that runButton_actionPerformed assembled from the text fields.
     */
    Date sysDate;
    String beginDateVal;
    String stopDateVal;
    String zBeginDateVal;
    String zStopDateVal;
  
    /**
     * A single Calendar, read when the frame is built, supplies today's year, month and day as the
     * default stop values for all three ranges.
     */
    Calendar calendar = Calendar.getInstance();
    JTextField beginYear = new JTextField();
    JTextField beginMonth = new JTextField();
    JTextField beginDate = new JTextField();
    JTextField stopYear = new JTextField();
    JTextField stopMonth = new JTextField();
    JTextField stopDate = new JTextField();
    JLabel beginYearLabel = new JLabel();
    JLabel beginMonthLabel = new JLabel();
    JLabel beginDateLabel = new JLabel();
    JLabel statsPlotLabel = new JLabel();
    JLabel detailPlotLabel = new JLabel();
    JLabel ptPlotLabel = new JLabel();
    JLabel stopYearLabel = new JLabel();
    JLabel stopMonthLabel = new JLabel();
    JLabel stopDateLabel = new JLabel();

    JTextField zoomBeginYear = new JTextField();
    JTextField zoomBeginMonth = new JTextField();
    JTextField zoomBeginDate = new JTextField();
    JTextField zoomStopYear = new JTextField();
    JTextField zoomStopMonth = new JTextField();
    JTextField zoomStopDate = new JTextField();
    JLabel zoomBeginYearLabel = new JLabel();
    JLabel zoomBeginMonthLabel = new JLabel();
    JLabel zoomBeginDateLabel = new JLabel();
    JLabel zoomStopYearLabel = new JLabel();
    JLabel zoomStopMonthLabel = new JLabel();
    JLabel zoomStopDateLabel = new JLabel();

    JTextField pt_BeginYear = new JTextField();
    JTextField pt_BeginMonth = new JTextField();
    JLabel pt_BeginYearLabel = new JLabel();
    JLabel pt_BeginMonthLabel = new JLabel();
    JTextField pt_StopYear = new JTextField();
    JTextField pt_StopMonth = new JTextField();
    JLabel pt_StopYearLabel = new JLabel();
    JLabel pt_StopMonthLabel = new JLabel();

    JButton runButton = new JButton();
    JTextArea Message = new JTextArea();

    /**
     * The adapter instance is not kept, but its construction comes before the frame so that the
     * static JDBCAdapter.statement field used by count and calculate_pt is set up before any
     * Calculate press.
     */
    public static void main(String args[]){
        new JDBCAdapter(Globals.dbURL, Globals.dbDriver, Globals.dbUser, Globals.dbPassword);
        Statistics frame = new Statistics();
        frame.setVisible(true);
    }

    public Statistics() {
		//------------------------------------------
    	// Set initial start/stop date
    	//------------------------------------------
		sysDate = calendar.getTime();
		// Calendar.MONTH is zero-based, so the third month reads as 2 and the +1 makes the field
		// show 3, with no leading zero. The same unpadded form is used for the day.
		String currentYear = Integer.toString(calendar.get(Calendar.YEAR));
		String currentMonth = Integer.toString(calendar.get(Calendar.MONTH)+1);
		String currentDay = Integer.toString(calendar.get(Calendar.DAY_OF_MONTH));
		setTitle("ETS Statistics");
		// With a null layout, every component added below is positioned only by its own setBounds
		// call, in content-pane pixels.
		getContentPane().setLayout(null);
		//----------------------------------------------------
		//------------------ table -------------------
		tablePanelAggregate = new JScrollPane(tablePanel);
		tablePanelAggregate.setBounds(5, 170, 790, 380);
	
		getContentPane().add(tablePanelAggregate);
		// This size is the frame size before it becomes displayable; addNotify later grows it once
		// by the frame insets and any menu bar height.
		setSize(820,650);

		//----------------------------------------------------
		//=== Statistical info table set up
		totalRow = 0;
		// Columns are "Week Ending" followed by the legend entries. runButton_actionPerformed
		// parses every later column as an integer, so this legend should not have more entries
		// than the three values count writes for type 4.
		Vector statsNames = new Vector();
		statsNames.addElement("Week Ending");
		for(int i=0; i<Globals.sketchLegend.length; i++){
	        	statsNames.addElement(Globals.sketchLegend[i]);
		}
		// With totalRow at 0 the model starts with no rows; count inserts them on each run.
		stats_tableModel = new DefaultTableModel(statsNames, totalRow);
		stats_table = new JTable(stats_tableModel);
		stats_tableAggregate = new JScrollPane(stats_table);
		stats_tableAggregate.setBounds(0, 0, 320, 320);
		tablePanel.add(stats_tableAggregate);

		//=== Detail stat info table
		Vector detailNames = new Vector();
		// The zoom table is filled by count with type 9, which writes six values after the date,
		// so Globals.detailLegend should have no more than six entries for the parse in
		// runButton_actionPerformed to succeed.
		detailNames.addElement("Week Ending");
		for(int i=0; i<Globals.detailLegend.length; i++){
	        	detailNames.addElement(Globals.detailLegend[i]);
		}
		detail_tableModel = new DefaultTableModel(detailNames, totalRow);
		detail_table = new JTable(detail_tableModel);
		detail_tableAggregate = new JScrollPane(detail_table);
		detail_tableAggregate.setBounds(335, 0, 450, 320);
		tablePanel.add(detail_tableAggregate);

		//=== Avg Proc time table
		Vector ProcTimeNames = new Vector();
		// calculate_pt writes two day averages after the month-year label, so this legend pairs
		// with those two columns.
		ProcTimeNames.addElement("Month-Year");
		for(int i=0; i<Globals.processTimeLegend.length; i++){
	        	ProcTimeNames.addElement(Globals.processTimeLegend[i]);
		}
		proc_time_tableModel = new DefaultTableModel(ProcTimeNames, totalRow);
		proc_time_table = new JTable(proc_time_tableModel);
		proc_time_tableAggregate = new JScrollPane(proc_time_table);
		proc_time_tableAggregate.setBounds(790, 0, 380, 320);
		tablePanel.add(proc_time_tableAggregate);
		
		
		//----------------------------------------------------
		statsPlotLabel.setText("ND vs REL and IP PLOT");
		statsPlotLabel.setFont(new Font("Dialog", Font.BOLD, 14));
		statsPlotLabel.setHorizontalAlignment(SwingConstants.CENTER);
		getContentPane().add(statsPlotLabel);
		statsPlotLabel.setBounds(20, 5, 235, 20);

		detailPlotLabel.setText("Status Change Plot");
		detailPlotLabel.setFont(new Font("Dialog", Font.BOLD, 14));
		detailPlotLabel.setHorizontalAlignment(SwingConstants.CENTER);
		getContentPane().add(detailPlotLabel);
		detailPlotLabel.setBounds(280, 5, 235, 20);

		ptPlotLabel.setText("Processing Time Plot");
		ptPlotLabel.setFont(new Font("Dialog", Font.BOLD, 14));
		ptPlotLabel.setHorizontalAlignment(SwingConstants.CENTER);
		getContentPane().add(ptPlotLabel);
		ptPlotLabel.setBounds(550, 5, 200, 20);
		//----------------------------------------------------
		beginYearLabel.setText("Start Date");
		beginYearLabel.setFont(new Font("Dialog", Font.BOLD, 14));
		beginYearLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		getContentPane().add(beginYearLabel);
	    beginYearLabel.setBounds(20, 30, 80, 30);
	    // Start fields take their defaults from Globals, while the matching stop fields below
	    // default to today.
	    beginYear.setText(Globals.beginYear);
	    beginYear.setFont(new Font("Dialog", Font.BOLD, 14));
	    getContentPane().add(beginYear);
	    beginYear.setBounds(105, 30, 60, 30);
	    beginMonthLabel.setText("-");
	    beginMonthLabel.setFont(new Font("Dialog", Font.BOLD, 14));
	    getContentPane().add(beginMonthLabel);
	    beginMonthLabel.setBounds(170, 30, 10, 30);
	    beginMonth.setText(Globals.beginMonth);
	    beginMonth.setFont(new Font("Dialog", Font.BOLD, 14));
	    getContentPane().add(beginMonth);
	    beginMonth.setBounds(185, 30, 30, 30);
	    beginDateLabel.setText("-");
	    beginDateLabel.setFont(new Font("Dialog", Font.BOLD, 14));
	    getContentPane().add(beginDateLabel);
	    beginDateLabel.setBounds(220, 30, 10, 30);
	    beginDate.setText(Globals.beginDate);
	    beginDate.setFont(new Font("Dialog", Font.BOLD, 14));
	    getContentPane().add(beginDate);
	    beginDate.setBounds(235, 30, 30, 30);
	
	    stopYearLabel.setText("Until Date");
	    stopYearLabel.setFont(new Font("Dialog", Font.BOLD, 14));
	    stopYearLabel.setHorizontalAlignment(SwingConstants.RIGHT);
	    getContentPane().add(stopYearLabel);
	    stopYearLabel.setBounds(20, 70, 80, 30);
	    stopYear.setText(currentYear);
	    stopYear.setFont(new Font("Dialog", Font.BOLD, 14));
	    getContentPane().add(stopYear);
	    stopYear.setBounds(105, 70, 60, 30);
	    stopMonthLabel.setText("-");
	    stopMonthLabel.setFont(new Font("Dialog", Font.BOLD, 14));
	    getContentPane().add(stopMonthLabel);
	    stopMonthLabel.setBounds(170, 70, 10, 30);
	    stopMonth.setText(currentMonth);
	    stopMonth.setFont(new Font("Dialog", Font.BOLD, 14));
	    getContentPane().add(stopMonth);
	    stopMonth.setBounds(185, 70, 30, 30);
	    stopDateLabel.setText("-");
	    stopDateLabel.setFont(new Font("Dialog", Font.BOLD, 14));
	    getContentPane().add(stopDateLabel);
	    stopDateLabel.setBounds(220, 70, 10, 30);
	    stopDate.setText(currentDay);
	    stopDate.setFont(new Font("Dialog", Font.BOLD, 14));
	    getContentPane().add(stopDate);
	    stopDate.setBounds(235, 70, 30, 30);
	//======================= ZOOM ===================================
	    zoomBeginYearLabel.setText("Start Date");
	    zoomBeginYearLabel.setFont(new Font("Dialog", Font.BOLD, 14));
	    zoomBeginYearLabel.setHorizontalAlignment(SwingConstants.RIGHT);
	    getContentPane().add(zoomBeginYearLabel);
	    zoomBeginYearLabel.setBounds(280, 30, 80, 30);
	    // The zoom fields bound the range of the detail table; their values reach count as
	    // zBeginDateVal and zStopDateVal.
	    zoomBeginYear.setText(Globals.zoomBeginYear);
	    zoomBeginYear.setFont(new Font("Dialog", Font.BOLD, 14));
	    getContentPane().add(zoomBeginYear);
	    zoomBeginYear.setBounds(365, 30, 60, 30);
	    zoomBeginMonthLabel.setText("-");
	    zoomBeginMonthLabel.setFont(new Font("Dialog", Font.BOLD, 14));
	    getContentPane().add(zoomBeginMonthLabel);
	    zoomBeginMonthLabel.setBounds(430, 30, 10, 30);
	    zoomBeginMonth.setText(Globals.zoomBeginMonth);
	    zoomBeginMonth.setFont(new Font("Dialog", Font.BOLD, 14));
	    getContentPane().add(zoomBeginMonth);
	    zoomBeginMonth.setBounds(445, 30, 30, 30);
	    zoomBeginDateLabel.setText("-");
	    zoomBeginDateLabel.setFont(new Font("Dialog", Font.BOLD, 14));
	    getContentPane().add(zoomBeginDateLabel);
	    zoomBeginDateLabel.setBounds(480, 30, 10, 30);
	    zoomBeginDate.setText(Globals.zoomBeginDate);
	    zoomBeginDate.setFont(new Font("Dialog", Font.BOLD, 14));
	    getContentPane().add(zoomBeginDate);
	    zoomBeginDate.setBounds(495, 30, 30, 30);
	
	    zoomStopYearLabel.setText("Until Date");
	    zoomStopYearLabel.setFont(new Font("Dialog", Font.BOLD, 14));
	    zoomStopYearLabel.setHorizontalAlignment(SwingConstants.RIGHT);
	    getContentPane().add(zoomStopYearLabel);
	    zoomStopYearLabel.setBounds(280, 70, 80, 30);
	    zoomStopYear.setText(currentYear);
	    zoomStopYear.setFont(new Font("Dialog", Font.BOLD, 14));
	    getContentPane().add(zoomStopYear);
	    zoomStopYear.setBounds(365, 70, 60, 30);
	    zoomStopMonthLabel.setText("-");
	    zoomStopMonthLabel.setFont(new Font("Dialog", Font.BOLD, 14));
	    getContentPane().add(zoomStopMonthLabel);
	    zoomStopMonthLabel.setBounds(430, 70, 10, 30);
	    zoomStopMonth.setText(currentMonth);
	    zoomStopMonth.setFont(new Font("Dialog", Font.BOLD, 14));
	    getContentPane().add(zoomStopMonth);
	    zoomStopMonth.setBounds(445, 70, 30, 30);
	    zoomStopDateLabel.setText("-");
	    zoomStopDateLabel.setFont(new Font("Dialog", Font.BOLD, 14));
	    getContentPane().add(zoomStopDateLabel);
	    zoomStopDateLabel.setBounds(480, 70, 10, 30);
	    zoomStopDate.setText(currentDay);
	    zoomStopDate.setFont(new Font("Dialog", Font.BOLD, 14));
	    getContentPane().add(zoomStopDate);
	    zoomStopDate.setBounds(495, 70, 30, 30);
	
	    //=========== Processing Time ==============================
	    pt_BeginYearLabel.setText("Start Date");
	    pt_BeginYearLabel.setFont(new Font("Dialog", Font.BOLD, 14));
	    pt_BeginYearLabel.setHorizontalAlignment(SwingConstants.RIGHT);
	    getContentPane().add(pt_BeginYearLabel);
	    pt_BeginYearLabel.setBounds(550, 30, 80, 30);
	    // The processing-time range has only year and month fields because calculate_pt filters on
	    // whole months.
	    pt_BeginYear.setText(Globals.pt_BeginYear);
	    pt_BeginYear.setFont(new Font("Dialog", Font.BOLD, 14));
	    getContentPane().add(pt_BeginYear);
	    pt_BeginYear.setBounds(640, 30, 60, 30);
	    pt_BeginMonthLabel.setText("-");
	    pt_BeginMonthLabel.setFont(new Font("Dialog", Font.BOLD, 14));
	    getContentPane().add(pt_BeginMonthLabel);
	    pt_BeginMonthLabel.setBounds(705, 30, 10, 30);
	    pt_BeginMonth.setText(Globals.pt_BeginMonth);
	    pt_BeginMonth.setFont(new Font("Dialog", Font.BOLD, 14));
	    getContentPane().add(pt_BeginMonth);
	    pt_BeginMonth.setBounds(720, 30, 30, 30);
	
	    pt_StopYearLabel.setText("Until Date");
	    pt_StopYearLabel.setFont(new Font("Dialog", Font.BOLD, 14));
	    pt_StopYearLabel.setHorizontalAlignment(SwingConstants.RIGHT);
	    getContentPane().add(pt_StopYearLabel);
	    pt_StopYearLabel.setBounds(550, 70, 80, 30);
	    pt_StopYear.setText(currentYear);
	    pt_StopYear.setFont(new Font("Dialog", Font.BOLD, 14));
	    getContentPane().add(pt_StopYear);
	    pt_StopYear.setBounds(640, 70, 60, 30);
	    pt_StopMonthLabel.setText("-");
	    pt_StopMonthLabel.setFont(new Font("Dialog", Font.BOLD, 14));
	    getContentPane().add(pt_StopMonthLabel);
	    pt_StopMonthLabel.setBounds(705, 70, 10, 30);
	    pt_StopMonth.setText(currentMonth);
	    pt_StopMonth.setFont(new Font("Dialog", Font.BOLD, 14));
	    getContentPane().add(pt_StopMonth);
	    pt_StopMonth.setBounds(720, 70, 30, 30);
	
	//======================================================
	//================ Run button =========================
	    runButton.setText("Calculate");
	    runButton.setForeground(new Color(205, 00, 00));
	    runButton.setFont(new Font("Dialog", Font.BOLD, 14));
	    getContentPane().add(runButton);
	    runButton.setBounds(20, 120, 150, 30);
	
	//======================================================
	    exportOtherButton.setText("Anual/Quartly Stats");
	    exportOtherButton.setFont(new Font("Dialog", Font.BOLD, 14));
	    getContentPane().add(exportOtherButton);
	    exportOtherButton.setBounds(250, 120, 180, 30);
	//======================================================================================
	//======================================================
	    exportButton.setText("Export tables");
	    exportButton.setFont(new Font("Dialog", Font.BOLD, 14));
	    getContentPane().add(exportButton);
	    exportButton.setBounds(450, 120, 130, 30);
	    plotButton.setText("Plot");
	    plotButton.setFont(new Font("Dialog", Font.BOLD, 14));
	    getContentPane().add(plotButton);
	    plotButton.setBounds(600, 120, 80, 30);
	
	//======================================================
	    closeButton.setText("Close");
	    closeButton.setFont(new Font("Dialog", Font.BOLD, 14));
	    getContentPane().add(closeButton);
	    closeButton.setBounds(700, 120, 80, 30);
	
	    
	//================ Message panel set up =================
	    Message.setText("");
	    Message.setBackground(Color.lightGray);
	    getContentPane().add(Message);
	    Message.setBounds(10, 560, 780, 80);
	
	    // Plot and Export stay disabled until a Calculate run finishes without an exception.
	    plotButton.setEnabled(false);
	    exportButton.setEnabled(false);
	//======================================================================================
	    SymAction lSymAction = new SymAction();
	    exportButton.addActionListener(lSymAction);
	    exportOtherButton.addActionListener(lSymAction);
	    plotButton.addActionListener(lSymAction);
	    closeButton.addActionListener(lSymAction);
	    runButton.addActionListener(lSymAction);
	    addWindowListener(new SymWindow());
    }

    // ------------------------------------------------------------
    // SUMMARY
    // ------------------------------------------------------------
    public void clearTable(DefaultTableModel tableModel) {
        // Removing from the last row down keeps the indexes of the rows still to be removed
        // unchanged. An empty model skips the loop.
        for (int row = tableModel.getRowCount(); row > 0; row--) {
            tableModel.removeRow(row - 1);
        }
    }

    /**
     * Fills tableModel with one row per week from beginDate through stopDate, where each row holds
     * running totals rather than that week's sums. Type 4 produces three summary columns and any
     * other type produces six stage columns. Rows are inserted at index 0, so the model ends up
     * newest first.
     */
    public void count(String beginDate, String stopDate, 
                      DefaultTableModel tableModel, int type) {
        String query = "";
        int ndStat = 0;
        int rpStat = 0;
        int prcStat = 0;
        int ipStat = 0;
        int pcStat = 0;
        int rtaStat = 0;
        int arrStat = 0;
        int ohStat = 0;
        int relStat = 0;
        String weekEnding;
        PreparedStatement preparedQuery = null;
      
        try {
            // The first SELECT has aggregates and no GROUP BY, so it always returns exactly one
            // row: every week up to beginDate collapsed into a baseline dated by the latest such
            // week. The UNION adds one row per week after beginDate up to stopDate. ORDER BY 1
            // sorts by date, so the baseline comes first and the running sums below accumulate in
            // time order.
            query =
                  "SELECT max(WEEK_ENDING), SUM(ND), SUM(RP), SUM(PRC), SUM(IP), SUM(PC), SUM(RTA), SUM(ARR), SUM(OH), SUM(REL) FROM WEEKLY_STATS"
                + " WHERE WEEK_ENDING <= TO_DATE(?,'YYYY-MM-DD')"
                + " UNION SELECT WEEK_ENDING, SUM(ND), SUM(RP), SUM(PRC), SUM(IP), SUM(PC), SUM(RTA), SUM(ARR), SUM(OH), SUM(REL)"
                + " FROM WEEKLY_STATS WHERE WEEK_ENDING > TO_DATE(?,'YYYY-MM-DD') AND WEEK_ENDING <= TO_DATE("
                + "?,'YYYY-MM-DD') GROUP BY Week_ENDING ORDER BY 1";
            // user-entered dates are bound as parameters, not spliced into the SQL
            preparedQuery = JDBCAdapter.statement.getConnection().prepareStatement(query);
            preparedQuery.setString(1, beginDate);
            preparedQuery.setString(2, beginDate);
            preparedQuery.setString(3, stopDate);
            ResultSet result = preparedQuery.executeQuery();
            while (result.next()) {
                // When no week falls on or before beginDate, the baseline row's max() is null.
                // Skipping that row makes the running totals start at the first week in range.
                if (result.getDate(1) == null) continue; // no week on or before the start date
                Vector tableRow = new Vector();
                weekEnding = result.getDate(1).toString();
                // The counters are never reset inside the loop, so each row carries cumulative
                // sums. For example, a baseline ND of 10 followed by a week with ND 4 gives rows
                // showing 10 and then 14.
                ndStat = ndStat + result.getInt(2);
                rpStat = rpStat + result.getInt(3);
                prcStat = prcStat + result.getInt(4);
                ipStat = ipStat + result.getInt(5);
                pcStat = pcStat + result.getInt(6);
                rtaStat = rtaStat + result.getInt(7);
                arrStat = arrStat + result.getInt(8);
                ohStat = ohStat + result.getInt(9);
                relStat = relStat + result.getInt(10);
                tableRow.addElement(weekEnding);
                // Type 4 writes ND, REL plus OH, and ND minus REL and OH. With cumulative ND 14,
                // REL 3 and OH 1, the row is 14, 4, 10.
                if (type == 4) {
                    tableRow.addElement(Integer.toString(ndStat));
                    tableRow.addElement(Integer.toString(relStat + ohStat));
                    tableRow.addElement(Integer.toString(ndStat - relStat - ohStat));
                } else {
                    // The six values are differences between successive cumulative columns, plus
                    // ND minus REL and OH. With ND 20, PRC 15, IP 12, PC 9, RTA 7, REL 3 and OH 1,
                    // the row is 3, 2, 3, 3, 5, 16.
                    tableRow.addElement(Integer.toString(rtaStat - relStat - ohStat));
                    tableRow.addElement(Integer.toString(pcStat - rtaStat));
                    tableRow.addElement(Integer.toString(ipStat - pcStat));
                    tableRow.addElement(Integer.toString(prcStat - ipStat));
                    tableRow.addElement(Integer.toString(ndStat - prcStat));
                    tableRow.addElement(Integer.toString(ndStat - relStat - ohStat));
                }
                // Inserting at index 0 reverses the ascending query order, so the newest week is
                // displayed at the top; runButton_actionPerformed reverses it back for plotting.
                tableModel.insertRow(0, tableRow);
            }
            preparedQuery.close();
        }
        catch (java.lang.NumberFormatException exception) {
        }
        catch (java.sql.SQLException e) {
            // On an SQL error, the rows already inserted stay in the model, and the error text
            // goes both to standard error and to the message area.
            System.err.println("Statistics: Count(): SQL error: " + e);
            System.err.println("Executing query:   " + query);
            Message.setText("ERROR" + e);
        }
        finally {
            // Covers the exception paths. On success, the statement was already closed in the try
            // block, and closing a closed JDBC statement has no effect. Closing a statement also
            // closes its open result set.
            try { if (preparedQuery != null) preparedQuery.close(); }
            catch (java.sql.SQLException e) {}
        }
    }
  
    /**
     * Fills tableModel with one row per month in the given inclusive month range. Each row holds
     * the rounded average days from submission to finish for 'rta' records and for 'oh' or 'rel'
     * records. Rows end up newest first.
     */
    public void calculate_pt(String beginMonth, String BeginYear, String stopMonth,
                             String stopYear, DefaultTableModel tableModel) {
        String query = "";
        int rtaDays, ohDays;
        PreparedStatement preparedQuery = null;
        try {
            // The WHERE clause keeps months from beginMonth of BeginYear onward and up to
            // stopMonth of stopYear. For example, 11 of year Y to 2 of year Y+1 keeps months 11
            // and 12 of Y and 1 and 2 of Y+1. Each a row pairs with every b row of the same month,
            // which repeats both sides evenly, so each average equals that side's plain average. A
            // month lacking either status produces no row. EXTRACT(EPOCH ...) yields seconds, and
            // dividing by 86400 converts them to days.
            query = 
            "SELECT a.MONTH AS MONTH,a.YEAR AS YEAR,ROUND(AVG((EXTRACT(EPOCH FROM(a.FINISH_DATE - a.SUBMISSION_DATE)))/ 86400.0))"+     
            " AS RTA_DAYS, ROUND(AVG((EXTRACT(EPOCH FROM(b.FINISH_DATE - b.SUBMISSION_DATE)))/ 86400.0)) AS OH_DAYS FROM PROC_TIME_VIEW a,"+
            " PROC_TIME_VIEW b WHERE ((a.MONTH >=? AND a.YEAR =?) OR a.YEAR > ?) AND (a.YEAR < ? OR"+
            " (a.MONTH <= ? AND a.YEAR = ?)) AND a.MONTH=b.MONTH and a.YEAR=b.YEAR AND a.STATUS = 'rta'"+
            " AND b.STATUS IN ('oh','rel') GROUP BY a.MONTH,a.YEAR ORDER BY a.YEAR,a.MONTH";
            // month/year bounds are bound as numeric parameters, not spliced into the SQL
            preparedQuery = JDBCAdapter.statement.getConnection().prepareStatement(query);
            // Each field is trimmed and parsed before any query runs. Blank or non-numeric text
            // raises NumberFormatException, which is shown in the message area and leaves the
            // table empty.
            preparedQuery.setInt(1, Integer.parseInt(beginMonth.trim()));
            preparedQuery.setInt(2, Integer.parseInt(BeginYear.trim()));
            preparedQuery.setInt(3, Integer.parseInt(BeginYear.trim()));
            preparedQuery.setInt(4, Integer.parseInt(stopYear.trim()));
            preparedQuery.setInt(5, Integer.parseInt(stopMonth.trim()));
            preparedQuery.setInt(6, Integer.parseInt(stopYear.trim()));
            ResultSet result = preparedQuery.executeQuery();
            while (result.next()) {
                Vector tableRow = new Vector();
                int month = result.getInt("MONTH");
                int year = result.getInt("YEAR");
                // The label is unpadded month, a dash, then year; month 7 of year Y gives "7-Y".
                String monthYear = month + "-" + year;
                rtaDays = result.getInt("RTA_DAYS");
                ohDays = result.getInt("OH_DAYS");
                tableRow.addElement(monthYear);
                tableRow.addElement(Integer.toString(rtaDays));
                tableRow.addElement(Integer.toString(ohDays));
                // Inserting at index 0 reverses the ascending ORDER BY, so the latest month is
                // displayed first.
                tableModel.insertRow(0, tableRow);
            }
            preparedQuery.close();
        }
        catch (java.lang.NumberFormatException exception) {
            Message.setText("ERROR" + exception);
        }
        catch (java.sql.SQLException sqlError) {
            System.err.println("Statistics: calculate_pt(): SQL error: " + sqlError);
            System.err.println("Executing query:   " + query);
            Message.setText("ERROR" + sqlError);
        }
        finally {
            try { if (preparedQuery != null) preparedQuery.close(); }
            catch (java.sql.SQLException e) {}
        }
    }

    //=======================================================================
    public void outputTable() {
        try {
            for (int i = 0; i < totalRow; i++) {
                
            }
        }
        catch (Exception e) {}
    }

    /**
     * Forwards mouse events to the frame's Statistics_mouse* handlers only when the event source
     * is that same frame; events from other components are ignored.
     */
    static class SymMouse extends MouseAdapter {
        private final  Statistics statistics_ref;

        SymMouse(Statistics statistics) {
            statistics_ref = statistics ;
        }

        public void mouseClicked(MouseEvent event) {
            Object object = event.getSource();
            if (object == statistics_ref) {
                statistics_ref.Statistics_mouseClicked(event);
            }
        }

        public void mouseEntered(MouseEvent event) {
            Object object = event.getSource();
            if (object == statistics_ref) {
                statistics_ref.Statistics_mouseEntered(event);
            }
        }

        public void mousePressed(MouseEvent event) {
            Object object = event.getSource();
            if (object == statistics_ref) {
                statistics_ref.Statistics_mousePressed(event);
            }
        }
    }

    /**
     * Each time the frame is shown, it is first moved to the Globals frame position, so the window
     * reappears there even after the user has dragged it.
     */
    public void setVisible(boolean flag) {
        if (flag)
            setLocation(Globals.FRAME_x, Globals.FRAME_y);
        super.setVisible(flag);
    }

    /**
     * The size is read before super.addNotify because the insets are only known once the native
     * peer exists. The frame then grows by the insets and any menu bar height.
     */
    public void addNotify() {
        Dimension size = getSize();
        super.addNotify();
        if (frameSizeAdjusted)
            return;
        frameSizeAdjusted = true;
        Insets insets = getInsets();
        javax.swing.JMenuBar menuBar = getRootPane().getJMenuBar();
        int menuBarHeight = 0;
        if (menuBar != null)
            menuBarHeight = menuBar.getPreferredSize().height;
        setSize(insets.left + insets.right + size.width, 
                insets.top + insets.bottom + size.height + menuBarHeight);
    }

    /**
     * Forwards mouse-move events whose source is the frame itself to Statistics_mouseMoved.
     */
    static class SymMouseMotion extends MouseMotionAdapter {
        private final  Statistics statistics_ref;

        SymMouseMotion(Statistics statistics) {
            statistics_ref = statistics;
        }

        public void mouseMoved(MouseEvent event) {
            Object object = event.getSource();
            if (object == statistics_ref) {
                statistics_ref.Statistics_mouseMoved(event);
            }
        }
    }

    /**
     * These fields are declared after the constructor, but Java runs all field initializers before
     * the constructor body, so the buttons already exist when the constructor configures them.
     */
    boolean frameSizeAdjusted = false;
    JButton plotButton = new javax.swing.JButton();
    JButton exportButton = new javax.swing.JButton();
    JButton exportOtherButton = new javax.swing.JButton();
    JButton closeButton = new javax.swing.JButton();
    JLabel TITLE = new javax.swing.JLabel();
    JScrollPane JScrollPane1 = new javax.swing.JScrollPane();

    /**
     * isInDispose makes only the first call reach super.dispose. The windowClosed handler calls
     * dispose again after a close, and this flag turns that call into a no-op. The flag is never
     * reset.
     */
    public void dispose() {
        if(!isInDispose){
            isInDispose = true;
            super.dispose();
        }
        
    }
   boolean isInDispose = false; 
    class SymAction implements java.awt.event.ActionListener {
        public void actionPerformed(java.awt.event.ActionEvent event) {
            // The export-other test is a separate if, while plot, close and run form an else-if
            // chain. Because the source is a single button, at most one handler runs either way.
            Object object = event.getSource();
            if (object == exportButton)
                exportButton_actionPerformed(event);
            if (object == exportOtherButton)
                exportOtherButton_actionPerformed(event);
            if (object == plotButton)
                plotButton_actionPerformed(event);
            else if (object == closeButton)
                closeButton_actionPerformed(event);
            else if (object == runButton)
                runButton_actionPerformed(event);
        }
    }

    /**
     * Asks for a directory and writes three tab-separated files from the plot arrays, in the order
     * stats, detail, processing time. Any I/O error stops the method before the remaining files
     * are written.
     */
    private void exportButton_actionPerformed(java.awt.event.ActionEvent event) {
        String exportDirectory = null;
        String directoryPath = "";
        String fileFullPath = "";
        // The suggested directory is "/share/" followed by Globals.Login. A null result means the
        // dialog was cancelled.
        exportDirectory = (String) JOptionPane.showInputDialog(null, 
                                                        "ETS Statistics will export three tab delimeted filse.\n\n        ETS-stats.txt\n        ETS-detail_stats.txt\n        ETS-avg_proc_time.txt\n\nWhere would you like to write these files?", 
                                                        "Export ETS Statistics to text files", 
                                                        JOptionPane.QUESTION_MESSAGE, 
                                                        null, null, 
                                                        "/share/" + Globals.Login);
        // dialog was cancelled
        if (exportDirectory == null)
            return;
        // A trailing slash is added when missing so that the file names below can be appended
        // directly.
        if (exportDirectory.endsWith("/"))
            directoryPath = exportDirectory;
        else
            directoryPath = exportDirectory + "/";
        BufferedWriter statsWriter = null;
        try {
            fileFullPath = directoryPath + "ETS-stats.txt";
            // FileWriter creates or truncates the file before the data check below. So when no
            // calculation has run, ETS-stats.txt is left empty and the method returns at the
            // check.
            statsWriter = 
                new BufferedWriter(new FileWriter(fileFullPath));
            // The same check as the Plot button: all three label arrays must be non-null and
            // non-empty.
            if ((sketchPlotX != null) && (sketchPlotX.length >0) && (detailPlotX != null) && (detailPlotX.length >0)
                && (proctimePlotX != null) && (proctimePlotX.length >0)) {
                // totalRows here is the number of series, which is the columns after the label.
                // The local totalPlotRow, the number of data lines, shadows the field of the same
                // name.
                int totalRows = sketchPlotY.length; 
                int totalPlotRow = sketchPlotX.length;
                int localY[][] = sketchPlotY;
                String localX[] = sketchPlotX;
                statsWriter.write("Week Ending\t");
                for (int col = 0; col < Globals.sketchLegend.length; col++) {
                    if (col < (Globals.sketchLegend.length - 1))
                        statsWriter.write(Globals.sketchLegend[col] + "\t");
                    else
                        statsWriter.write(Globals.sketchLegend[col] + "\n");
                }
                statsWriter.flush();
                // Each line holds the label, then one value per series from localY[series][row],
                // separated by tabs, with a newline after the last value. The lines come out
                // oldest first.
                for (int row = 0; row < totalPlotRow; row++) {
                    statsWriter.write(localX[row] + "\t");
                    for (int col = 0; col < totalRows; col++) {
                        if (col < totalRows - 1)
                            statsWriter.write(localY[col][row] + "\t");
                        else
                            statsWriter.write(localY[col][row] + "\n");
                    }
                }
                statsWriter.flush();
                statsWriter.close();
            } else {
                Message.setText("Please run calculation first before plot!");
                return;
            }
        }
        catch (java.io.IOException ioError) {
            System.err.println("Error in Statistics.exportButton_actionPerformed.   " + 
                               ioError);
            Message.setText("ERROR" + ioError);
            return;
        }
        finally {
            try { if (statsWriter != null) statsWriter.close(); }
            catch (java.io.IOException e) {}
        }

        //============================ Detail export ==================================================
        BufferedWriter detailWriter = null;
        try {
            // Same layout as the stats file, built from the detail arrays and legend.
            fileFullPath = directoryPath + "ETS-detail_stats.txt";
            detailWriter = 
                new BufferedWriter(new FileWriter(fileFullPath));
            if ((sketchPlotX != null) && (sketchPlotX.length >0) && (detailPlotX != null) && (detailPlotX.length >0)
                && (proctimePlotX != null) && (proctimePlotX.length >0)) {  
                int totalRows = detailPlotY.length; 
                int totalPlotRow = detailPlotX.length;
                int localY[][] = detailPlotY;
                String localX[] = detailPlotX;
                detailWriter.write("Week Ending\t");
                for (int col = 0; col < Globals.detailLegend.length; col++) {
                    if (col < (Globals.detailLegend.length - 1))
                        detailWriter.write(Globals.detailLegend[col] + "\t");
                    else
                        detailWriter.write(Globals.detailLegend[col] + "\n");
                }
                detailWriter.flush();
                for (int row = 0; row < totalPlotRow; row++) {
                    detailWriter.write(localX[row] + "\t");
                    for (int col = 0; col < totalRows; col++) {
                        if (col < totalRows - 1)
                            detailWriter.write(localY[col][row] + "\t");
                        else
                            detailWriter.write(localY[col][row] + "\n");
                    }
                }
                detailWriter.flush();
                detailWriter.close();
            } else
                Message.setText("Please run calculation first before plot!");
        }
        catch (java.io.IOException ioError) {
            System.err.println("Error in Statistics.exportButton_actionPerformed.   " + 
                               ioError);
            Message.setText("ERROR" + ioError);
            return;
        }
        finally {
            try { if (detailWriter != null) detailWriter.close(); }
            catch (java.io.IOException e) {}
        }

        //============================ Processing Time export ==================================================
        BufferedWriter procTimeWriter = null;
        try {
            fileFullPath = directoryPath + "ETS-avg_proc_time.txt";
            procTimeWriter = 
                new BufferedWriter(new FileWriter(fileFullPath));
            if ((sketchPlotX != null) && (sketchPlotX.length >0) && (detailPlotX != null) && (detailPlotX.length >0)
                && (proctimePlotX != null) && (proctimePlotX.length >0)) {
                int totalRows = proctimePlotY.length; 
                int totalPlotRow = proctimePlotX.length;
                int localY[][] = proctimePlotY;
                String localX[] = proctimePlotX;
                // The processing-time file labels its first column "Month-Year" because its rows
                // are months, not weeks.
                procTimeWriter.write("Month-Year\t");
                for (int col = 0; col < Globals.processTimeLegend.length; 
                     col++) {
                    if (col < Globals.processTimeLegend.length - 1)
                        procTimeWriter.write(Globals.processTimeLegend[col] + 
                                             "\t");
                    else
                        procTimeWriter.write(Globals.processTimeLegend[col] + 
                                             "\n");
                }
                procTimeWriter.flush();
                for (int row = 0; row < totalPlotRow; row++) {
                    procTimeWriter.write(localX[row] + "\t");
                    for (int col = 0; col < totalRows; col++) {
                        if (col < totalRows - 1)
                            procTimeWriter.write(localY[col][row] + 
                                                 "\t");
                        else
                            procTimeWriter.write(localY[col][row] + "\n");
                    }
                }
                procTimeWriter.flush();
                procTimeWriter.close();
            } else
                Message.setText("Please run calculation first before plot!");
        }
        catch (java.io.IOException ioError) {
            System.err.println("Error in Statistics.exportButton_actionPerformed.   " + 
                               ioError);
            Message.setText("ERROR" + ioError);
            return;
        }
        finally {
            try { if (procTimeWriter != null) procTimeWriter.close(); }
            catch (java.io.IOException e) {}
        }

        // Reached only after all three files were written: the first section returns when the data
        // check fails, and the arrays cannot change between the checks within one call.
        Message.setText("Export complete.");
    }

    /**
     * Opens a separate Export_Statistics window on each press; nothing from this frame is passed
     * to it.
     */
    private void exportOtherButton_actionPerformed(java.awt.event.ActionEvent event) {
        new Export_Statistics().setVisible(true);
    }


    //=============== PLOT ======================
    void plotButton_actionPerformed(java.awt.event.ActionEvent event) {
        // Opens one Chart window per data set, each taking the label array, the [series][row]
        // values and a Globals chart-type constant. The check requires all three label arrays to
        // have rows.
        if ((sketchPlotX != null) && (sketchPlotX.length >0) && (detailPlotX != null) && (detailPlotX.length >0)
                && (proctimePlotX != null) && (proctimePlotX.length >0)) {
            new Chart(sketchPlotX, sketchPlotY, Globals.SKETCH).setVisible(true);
            new Chart(detailPlotX, detailPlotY , Globals.DETAIL).setVisible(true);
            new Chart(proctimePlotX, proctimePlotY, Globals.PROCTIME).setVisible(true);
        } else
            Message.setText("Please run calculation first before plot!");
    }

    void closeButton_actionPerformed(java.awt.event.ActionEvent event) {
        dispose();
    }

    /**
     * Runs all three queries and rebuilds the plot arrays. Calculate, Plot and Export are disabled
     * for the duration and re-enabled only if no exception reaches the catch below.
     */
    void runButton_actionPerformed(java.awt.event.ActionEvent event) {
        runButton.setEnabled(false);
        plotButton.setEnabled(false);
        Message.setText("");

        exportButton.setEnabled(false);
        try {
            // Dates are joined as year-month-day exactly as typed, with no padding or validation
            // here; count passes them to the query as strings.
            beginDateVal = 
                    beginYear.getText() + "-" + beginMonth.getText() + "-" +
                    beginDate.getText();
            stopDateVal = 
                    stopYear.getText() + "-" + stopMonth.getText() + "-" + 
                    stopDate.getText();

            zBeginDateVal = 
                    zoomBeginYear.getText() + "-" + zoomBeginMonth.getText() + 
                    "-" + zoomBeginDate.getText();
            zStopDateVal = 
                    zoomStopYear.getText() + "-" + zoomStopMonth.getText() + 
                    "-" + zoomStopDate.getText();

            // The summary table uses the main range and type 4.
            clearTable(stats_tableModel);
            count(beginDateVal, stopDateVal, stats_tableModel, 4);
            Vector tableVector = stats_tableModel.getDataVector();
            totalPlotRow = tableVector.size();
            sketchPlotX = new String[totalPlotRow];
            // One series per column after "Week Ending", each with one slot per table row.
            sketchPlotY = new int[stats_tableModel.getColumnCount() - 1][totalPlotRow];
            for (int row = 0; row < totalPlotRow; row++) {
                Vector tableRow = (Vector) tableVector.elementAt(row);
                // Table row 0 is the newest week, so it is stored at the last index. With three
                // rows, table rows 0, 1 and 2 go to indexes 2, 1 and 0, giving oldest-first
                // arrays. Every cell after the first is parsed as an integer.
                sketchPlotX[totalPlotRow -row-1] = (String) tableRow.elementAt(0);
                for (int col = 0; 
                     col < stats_tableModel.getColumnCount() - 1; col++)
                    sketchPlotY[col][totalPlotRow-row-1] = 
                            Integer.parseInt((String) tableRow.elementAt(col + 
                                                                         1));
            }

            clearTable(detail_tableModel);
            // The detail table uses the zoom range, and type 9 selects count's six-column branch.
            count(zBeginDateVal, zStopDateVal, detail_tableModel, 9);
            Vector tableVector1 = detail_tableModel.getDataVector();
            totalPlotRow = tableVector1.size();
            detailPlotX = new String[totalPlotRow];
            detailPlotY = 
                    new int[detail_tableModel.getColumnCount() - 1][totalPlotRow];

            for (int row = 0; row < totalPlotRow; row++) {
                Vector tableRow = (Vector) tableVector1.elementAt(row);
                detailPlotX[totalPlotRow-row-1] = (String) tableRow.elementAt(0);
                for (int col = 0; 
                     col < detail_tableModel.getColumnCount() - 1; col++)
                    detailPlotY[col][totalPlotRow-row-1] = 
                            Integer.parseInt((String) tableRow.elementAt(col + 1));
            }

            clearTable(proc_time_tableModel);
            // calculate_pt handles its own parse and SQL errors, so on bad input it leaves the
            // model empty and this code builds zero-length arrays.
            calculate_pt(pt_BeginMonth.getText(), pt_BeginYear.getText(), 
                         pt_StopMonth.getText(), pt_StopYear.getText(), 
                         proc_time_tableModel);
            Vector tableVector2 = proc_time_tableModel.getDataVector();
            totalPlotRow = tableVector2.size();

            // totalPlotRow ends each run holding the processing-time row count, because the field
            // is reassigned for every table.
            System.out.println("totalPlotRow = "+totalPlotRow);
            proctimePlotX = new String[totalPlotRow];
            proctimePlotY = 
                    new int[proc_time_tableModel.getColumnCount() - 1][totalPlotRow];
            for (int row = 0; row < totalPlotRow; row++) {
                Vector tableRow = (Vector) tableVector2.elementAt(row);
                proctimePlotX[totalPlotRow-row-1] = (String) tableRow.elementAt(0);
                for (int col = 0; 
                     col < proc_time_tableModel.getColumnCount() - 1; 
                     col++)
                    proctimePlotY[col][totalPlotRow-row-1] = 
                            Integer.parseInt((String) tableRow.elementAt(col + 
                                                                         1));
            }
            // A null event makes each listening JTable refresh its whole structure and data.
            stats_tableModel.fireTableChanged(null);
            detail_tableModel.fireTableChanged(null);
            proc_time_tableModel.fireTableChanged(null);
            runButton.setEnabled(true);
            plotButton.setEnabled(true);

            exportButton.setEnabled(true);
        }
        catch (java.lang.NumberFormatException exception) {}
    }


    /**
     * Routes closing and closed events for this frame to the handlers below.
     */
    class SymWindow extends java.awt.event.WindowAdapter {
        public void windowClosing(java.awt.event.WindowEvent event) {
            Object object = event.getSource();
            if (object == Statistics.this)
                Statistics_windowClosing(event);
        }

        public void windowClosed(java.awt.event.WindowEvent event) {
            Object object = event.getSource();
            if (object == Statistics.this)
                Statistics_windowClosed(event);
        }
    }

    /**
     * Runs after dispose has closed the window. The dispose call here is ignored because
     * isInDispose is already set.
     */
    void Statistics_windowClosed(java.awt.event.WindowEvent event) {
        plotButton.setVisible(true);
        exportButton.setVisible(true);
        dispose();
    }

    /**
     * Closing the window disposes the frame, which in turn leads to the windowClosed event handled
     * above.
     */
    void Statistics_windowClosing(java.awt.event.WindowEvent event) {
        dispose();
    }

    /**
     * SymMouse and SymMouseMotion forward events to these handlers, which have empty bodies, so
     * forwarded mouse events change nothing.
     */
    void Statistics_mouseClicked(MouseEvent event) {
    }

    void Statistics_mouseEntered(MouseEvent event) {
    }

    void Statistics_mousePressed(MouseEvent event) {
    }

    void Statistics_mouseMoved(MouseEvent event) {
    }

    }
