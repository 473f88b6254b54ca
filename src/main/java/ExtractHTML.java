/*
 * Builds HTML list pages of entries from database queries, STAR (.str) files and HTML templates. A
 * small Swing window asks for the directory of .str files and an output directory. Its generate
 * button runs four static generators in turn: on-hold, received, newly released and re-released.
 * Each generator runs a query, copies its template down to an insert marker, writes one HTML
 * fragment per row, copies the rest of the template and stamps the current time. The generators
 * share the static fields for directories, the output file name and a single reused StarParser.
 */
import EDU.bmrb.starlibj.DataItemNode;
import EDU.bmrb.starlibj.DataLoopNode;
import EDU.bmrb.starlibj.DataNameNode;
import EDU.bmrb.starlibj.DataValueNode;
import EDU.bmrb.starlibj.LoopNameListNode;
import EDU.bmrb.starlibj.LoopRowNode;
import EDU.bmrb.starlibj.LoopTableNode;
import EDU.bmrb.starlibj.ParseException;
import EDU.bmrb.starlibj.SaveFrameNode;
import EDU.bmrb.starlibj.StarFileNode;
import EDU.bmrb.starlibj.StarParser;
import EDU.bmrb.starlibj.StarValidity;
import EDU.bmrb.starlibj.VectorCheckType;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.FocusEvent;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

/*
 * ExtractHTML.java
 * Extract data from star files and the entry database into HTML list pages
 */

public class ExtractHTML extends JFrame {
    /**
     * Guard so the body of dispose runs once; a later call, such as the one from the window-closed
     * handler, does nothing.
     */
    private boolean isInDispose = false;

    /**
     * Stays true until generateRel builds the first StarParser; being static, it stays false for
     * all later calls, which reuse that parser.
     */
    private static boolean init = true;
    /**
     * dir and htmldir are copied from the text fields when generation starts; fileName is
     * overwritten by each generator with the path of the page it is writing.
     */
    static String dir,htmldir,fileName;
    // date format
    private static SimpleDateFormat luDateFormat =  new SimpleDateFormat("EEE MMM dd HH:mm:ss z yyyy");

    /**
     * Lays out the window, wires the listeners and shows it; DIR starts with Globals.bmrbDir and
     * HTMLDIR starts empty, which makes the generators write bare file names into the working
     * directory.
     */
    public ExtractHTML() {
        // With a null layout, each component is placed and sized only by its own setBounds call
        // below, in pixels within the content pane.
        getContentPane().setLayout(null);
        getRootPane().setOpaque(true);
	setTitle("Input all .str files location");
	// The overridden setVisible only moves the frame when showing it, so hiding it here leaves the
	// position alone.
	setVisible(false);
	setSize(400,350);

	getContentPane().add(DIR);
	DIR.setText(Globals.bmrbDir);
	DIR.setBackground(Color.white);
	DIR.setFont(new Font("Dialog", Font.PLAIN, 14));
	DIR.setBounds(50,55,300,25);
	getContentPane().add(HTMLDIR);
	HTMLDIR.setBackground(Color.white);
	HTMLDIR.setFont(new Font("Dialog", Font.PLAIN, 14));
	HTMLDIR.setBounds(50,135,300,25);
	DIRLabel.setText("All .str files location:");
	DIRLabel.setFont(new Font("Dialog", Font.BOLD, 14));
	getContentPane().add(DIRLabel);
	DIRLabel.setBounds(50,20,300,25);
	HTMLDIRLabel.setText("All .html files storing location:");
	HTMLDIRLabel.setFont(new Font("Dialog", Font.BOLD, 14));
	getContentPane().add(HTMLDIRLabel);
	HTMLDIRLabel.setBounds(50,100,300,25);
	generateButton.setText("Generate HTML files");
	generateButton.setFont(new Font("Dialog", Font.BOLD, 14));
	getContentPane().add(generateButton);
	generateButton.setBounds(100,180,200,50);
	closeButton.setText("Cancel");
	closeButton.setFont(new Font("Dialog", Font.BOLD, 14));
	closeButton.setActionCommand("close");
	getContentPane().add(closeButton);
	closeButton.setBounds(150,250,80,50);

	// One SymAction serves both buttons and tells them apart by event source.
	SymAction lSymAction = new SymAction();
	generateButton.addActionListener(lSymAction);
	closeButton.addActionListener(lSymAction);
	// Routes window closing and closed events to the handlers near the end of the class.
	addWindowListener(new SymWindow(this));
	setVisible(true);
    }
    
    /**
     * Each time the frame is shown it is first moved to Globals.FRAME_x, Globals.FRAME_y.
     */
    public void setVisible(boolean b)
    {
	if(b)
	    {
		setLocation(Globals.FRAME_x, Globals.FRAME_y);
	    }
	super.setVisible( b );
    }

    /**
     * Grows the frame once so that the size set before the peer existed becomes the inner area.
     * For example, a 400x350 frame with insets of 4 on the sides and bottom, 30 on top and no menu
     * bar becomes 408x384.
     */
    public void addNotify() {
	// Read before super.addNotify, because the insets used below are only known once the peer
	// exists.
	Dimension size = getSize();
	
	super.addNotify();
	
	// Without this flag, a second addNotify would add the insets again and grow the frame each
	// time.
	if (frameSizeAdjusted)
	    return;
	frameSizeAdjusted = true;

	// Adjust size of frame according to the insets and menu bar
	Insets insets = getInsets();
	JMenuBar menuBar = getRootPane().getJMenuBar();
	int menuBarHeight = 0;
	if ( menuBar != null )
	    menuBarHeight = menuBar.getPreferredSize().height;
	setSize(insets.left + insets.right + size.width, insets.top + insets.bottom + size.height + menuBarHeight);
    }
    boolean frameSizeAdjusted = false;

    /**
     * DIR holds the .str source directory and HTMLDIR the output directory; both are read only
     * when the generate button is pressed.
     */
    JTextField  DIR        = new JTextField();
    JTextField  HTMLDIR        = new JTextField();
    JLabel    DIRLabel   		  = new JLabel();
    JLabel    HTMLDIRLabel   		  = new JLabel();
    JButton generateButton = new JButton();
    JButton closeButton = new JButton();
    JLabel TITLE = new JLabel();


    public void dispose()
    {
	if( !isInDispose )
	    {
		isInDispose = true;
		super.dispose();
	    }
    }
    /**
     * Dispatches by comparing the event source with the two button fields.
     */
    class SymAction implements java.awt.event.ActionListener
    {
	public void actionPerformed(java.awt.event.ActionEvent event)
	{
	    Object object = event.getSource();
	    if (object == generateButton)
		generateButton_actionPerformed(event);
	    else if (object == closeButton)
		closeButton_actionPerformed(event);
	}
    }
    /**
     * Runs all four generators on the event thread, disabling Cancel while they run. On full
     * success it closes the window.
     */
    void generateButton_actionPerformed(java.awt.event.ActionEvent event)
    {
	dir = DIR.getText();
	htmldir = HTMLDIR.getText();
	closeButton.setEnabled(false);
	boolean done = ExtractHTML.generateOnHold(dir,htmldir);
	// Each call comes before && done, so a failure in one generator does not short-circuit the
	// pages after it.
	done = ExtractHTML.generateReceived(dir,htmldir) && done;
	// true writes Globals.htmls[0] from the relList template; false writes Globals.htmls[5] from
	// the reRelList template.
	done = ExtractHTML.generateRel(dir,htmldir, true) && done;
	done = ExtractHTML.generateRel(dir,htmldir, false) && done;
	// On any failure the window stays open with Cancel enabled again, so the user can retry or
	// close.
	if(!done) {
	    JOptionPane.showMessageDialog(null,"ERROR: Not all HTML pages were generated.","ERROR", JOptionPane.ERROR_MESSAGE);
	    closeButton.setEnabled(true);
	    return;
	}
	setVisible(false);
	dispose();
    }
    void closeButton_actionPerformed(java.awt.event.ActionEvent event)
    {
	setVisible(false);
	dispose();
    }
    /**
     * Static so the parser and its last result persist across entries and across calls; inStream
     * is the .str file currently being parsed.
     */
    static StarFileNode sfnInput = null;
    static FileInputStream inStream = null;
    static StarParser myParser = null;

    /**
     * Lists released entries whose latest 'rel' log row falls within the past two months, newest
     * first. Status level 1 counts as new; levels above 1 count as re-released. For each entry it
     * parses dir/bmr<number>.str and finds the first saveframe whose _Saveframe_category equals
     * Globals.saveFrameName. It writes a link, the authors, the title and the journal fields.
     * Returns false on SQL, parse, class-lookup or I/O errors; a missing .str file only skips that
     * entry.
     */
    public static boolean generateRel(String dir,String htmlDir, boolean isNew) {
        ResultSet rs;
        String bmrbNo,line,rest,restLine,strFileName="";
        // Nonzero until the template head has been written; the head is written at the first entry
        // with a matching saveframe, or after the loop if there is none.
        int isFirst =1;
	int page = 0;

        // The logId = MAX(logId) subquery keeps only the most recent 'rel' row at the same status
        // level for each deposition, so an entry is listed once; ORDER BY 2 sorts on logDate.
        String strSql = (isNew) ? 
	    "SELECT CAST(el.BMRBNum AS TEXT) BMRBNO,lt.logDate "+
	    " from EntryLog el, logTable lt where el.Status LIKE 'rel%' "+
	    "AND el.DepNum=lt.DepNum AND lt.newStatus='rel' AND lt.statuslevel=1 "+
	    "AND lt.logId=(SELECT MAX(logId) FROM logTable a WHERE a.newStatus='rel' AND a.statuslevel=1 AND a.DepNum=lt.DepNum) "+
	    "AND lt.logDate >= LOCALTIMESTAMP - INTERVAL '2 MONTH' "+
	    " ORDER BY 2 DESC"
	    : "SELECT CAST(el.BMRBNum AS TEXT) BMRBNO,lt.logDate "+
	     " from EntryLog el, logTable lt where el.Status LIKE 'rel%' "+
	     "AND el.DepNum=lt.DepNum AND lt.newStatus='rel' AND lt.statuslevel > 1 "+
	     "AND lt.logId=(SELECT MAX(logId) FROM logTable a WHERE a.newStatus='rel' AND a.statuslevel > 1 AND a.DepNum=lt.DepNum) "+
	     "AND lt.logDate >= LOCALTIMESTAMP - INTERVAL '2 MONTH' "+
	     " ORDER BY 2 DESC";
	
	// Index into Globals.htmls for the output page name.
	page = (isNew) ? 0 : 5;
	// Ensures a trailing slash so the entry path joins correctly, e.g. "data/str" gives
	// "data/str/bmr1234.str"; an empty dir is left as is, which yields a relative "bmr1234.str".
	if(dir != null && !dir.equals("") && !dir.endsWith("/")) dir += "/";

	RandomAccessFile templateFile = null;
	PrintWriter pw = null;
        // Run the query
        rs=RunSQL.runQuery(strSql);
        // Returns before any file is opened or created.
        if(rs == null) return false;   // the query failed
        try {
            // read the file name from central settings or input parameter
	    
	    templateFile = isNew ? new RandomAccessFile(
		   new File(Globals.relList), "r") : new RandomAccessFile(new File(Globals.reRelList),"r");
	    
     
            // An empty htmlDir gives the bare page name; otherwise the directory and name are
            // joined with exactly one slash.
            fileName = "";
            if(htmlDir.equals("") || htmlDir.equals(null)) fileName=Globals.htmls[page];
            else {
                if(htmlDir.endsWith("/"))
                    fileName = htmlDir + Globals.htmls[page];
                else
                    fileName = htmlDir + "/"+Globals.htmls[page];
            }
            // FileWriter creates or truncates the output page, so the old page is replaced even if
            // generation later fails.
            pw =
                new PrintWriter(
                    new BufferedWriter(
                        new FileWriter(fileName)));
            // Loop through ResultSet.  Each iteration concerns one entry.
            while(rs.next()) {
                // Get relevant information about the entry.
                bmrbNo=rs.getString("BMRBNO");
		
                if(dir != null)
		    strFileName=dir+"bmr"+bmrbNo+".str";
                else
		    strFileName="bmr"+bmrbNo+".str";

                // A missing .str file is logged and the entry is left off the page without failing
                // the run.
                try {
                
	            inStream = new FileInputStream(strFileName);
        	} catch(FileNotFoundException fnfe) {
	            System.out.println("File Not found exception opening "+strFileName);
        	    continue;
                }

                // The first stream builds the parser; later streams go through ReInit so one
                // parser instance is reused.
                if(init || myParser==null) {
                    myParser = new StarParser(inStream);
                    init = false;
	        } else
        	    myParser.ReInit(inStream);
	        
                // A ParseException here is caught outside the loop, so one bad file abandons the
                // whole page and returns false.
                StarParser.StarFileNodeParse(myParser);
	        sfnInput = myParser.popResult();
	        // Closed right after parsing, since the parse tree in sfnInput no longer needs the
	        // stream.
	        inStream.close();

	        // search for saveframes of the configured category
        	VectorCheckType matches =  sfnInput.searchForTypeByTagValue(Class.forName(StarValidity.pkgName()+".SaveFrameNode"),
			"_Saveframe_category", Globals.saveFrameName);
                // save frame found
		
		if(matches.size() > 0)
                {   
		    // The template must contain a line holding Globals.relInsertHtmlTag; every line up to
		    // and including it is copied as the page head.
		    if(isFirst !=0) {
			// write the first part of html file
			isFirst = 0;
			
			line = templateFile.readLine();
			while(!(line.indexOf(Globals.relInsertHtmlTag)>= 0)) {
			    pw.println(line);
			    line = templateFile.readLine();
			}
			
			pw.println(line);         //Includes insertHtmlTag
			
		    } // if first
		    
                    // Write the beginning of the link to this structure's entry.
                    pw.println(Globals.relListHeader+bmrbNo+
                                   Globals.relListMiddle+bmrbNo+Globals.relListTail);
		    // Only the first matching saveframe of the entry is used.
		    SaveFrameNode sfn = (SaveFrameNode)matches.elementAt(0);
		    // search for entry loop node based on first tag in the loop
        	    VectorCheckType matches_entryInfo = sfn.searchForTypeByName(Class.forName(StarValidity.pkgName()+".DataLoopNode"), Globals.nameTags[0]);
		    int[] tagLocations = new int[Globals.nameTags.length];
		    Arrays.fill(tagLocations, -1);
                    if(matches_entryInfo.size() > 0) {
	                DataLoopNode dln = (DataLoopNode)matches_entryInfo.elementAt(0);
        	        LoopNameListNode nameList = (LoopNameListNode)dln.getNames().elementAt(0);
                	// Matching ignores case, and the break assigns a column to at most one tag; if
                	// two columns match the same tag, the later column wins.
                	for (int nl = 0; nl < nameList.size(); nl++) {
	                    DataNameNode tempName = nameList.elementAt(nl);
			    for (int tl = 0; tl < tagLocations.length; tl++) {
				if(tempName.getValue().equalsIgnoreCase(Globals.nameTags[tl])) {
				    tagLocations[tl] = nl;
			    	    break;
				}
			    }
			}
			LoopTableNode ltn = dln.getVals();
			// Each row is one author, printed in nameTags order rather than loop column order,
			// with absent columns skipped.
			for (int xx = 0; xx < ltn.size(); xx++) {
			    LoopRowNode lrn = ltn.elementAt(xx);
			    for (int ll = 0; ll < tagLocations.length; ll++) {
				if (tagLocations[ll] < 0) continue;
				// The STAR null value "." becomes "., " and is dropped by the check below.
				String namePart = lrn.elementAt(tagLocations[ll]).getValue() + ", ";
				if (!namePart.equals("., ")) {
				    // For tag indexes 1 and 2, a value without a period is cut to its first
				    // character, e.g. "John, " becomes "J. "; a value such as "J." is kept and
				    // printed as "J., ".
				    if (namePart.indexOf(".") == -1 && (ll == 1 || ll == 2)) {
					namePart = namePart.substring(0,1).concat(". ");
				    }
				    pw.print( escapeHtml(namePart) + " "); 
				}
			    }
			}
		    }
		    // search for entry title tag
		    matches_entryInfo = sfn.searchForTypeByName(Class.forName(StarValidity.pkgName()+".DataItemNode"), Globals.titleTag);
		    if(matches_entryInfo.size() > 0) {
			DataValueNode dvn = ((DataItemNode)matches_entryInfo.elementAt(0)).getValueNode();
			String tempTitle = dvn.getValue();
			pw.println("\"" + escapeHtml(tempTitle) + "\"");
		    }
		    // Each journal tag found is printed on its own line unless it equals
		    // Globals.defaultStr ignoring case. Index 2 gets a trailing dash, e.g. "101" becomes
		    // "101-". Index 4 is wrapped in parentheses, e.g. "12" becomes "(12)".
		    for (int jj = 0; jj < Globals.journalTags.length; jj++) {
			matches_entryInfo = sfn.searchForTypeByName(Class.forName(StarValidity.pkgName()+".DataItemNode"), Globals.journalTags[jj]);
			if(matches_entryInfo.size() > 0) {
			    DataValueNode dvn = ((DataItemNode)matches_entryInfo.elementAt(0)).getValueNode();
			    String journalValue = dvn.getValue();
			    if(journalValue.equalsIgnoreCase(Globals.defaultStr)) continue;
			    if ( jj == 2 || jj == 4) {
				if (jj == 2) journalValue = journalValue.concat("-");
			 	else journalValue = "(" + journalValue + ")";
			    }
			    pw.println(escapeHtml(journalValue));
			}
		    }
                }
            }
            // decide if no entry in it
           if(isFirst != 0) {
                line = templateFile.readLine();
                while(!(line.indexOf(Globals.relInsertHtmlTag)>=0)) {
                    pw.println(line);
                    line = templateFile.readLine();
                }
                pw.println(line);      // Includes insertHtmlTag       
                if(isNew) pw.println("<H4>No new entries released in the past 2 months.</H4>");
                else pw.println("<H4>No entries have been updated and released in the past 2 months.</H4>");
            } 
            // write the end of html file        
            restLine = templateFile.readLine();
            rest = "";
            while(!(restLine == null)) {
                rest = rest.concat('\n'+restLine+'\n');
                restLine = templateFile.readLine();
            }
            pw.print(rest);
	    // The last-updated block uses luDateFormat with the current time.
	    pw.println(Globals.lastUpdatedHTMLStart);
	    Date now = new Date();
	    pw.println(luDateFormat.format(now));
	    pw.println(Globals.lastUpdatedHTMLEnd);
            
            templateFile.close();
            pw.close();
            rs.close();
        }
        catch(SQLException e) {
            System.err.println("SQLException Exception: "+e.getMessage());
            e.printStackTrace();
	    return false;
        }  catch (ParseException pe) {
            System.out.println("Parse Exception in file: "+strFileName+".\n\t"+pe.getMessage());
	    pe.printStackTrace();
	    return false;
        }
        catch(FileNotFoundException fnfe) {
	    // Missing .str files are handled inside the loop, so this exception comes from opening the
	    // template or the output page.
	    System.out.println("File Not found exception opening passthru.str");
	    fnfe.printStackTrace();
            JOptionPane.showMessageDialog(null,"ERROR: File not found.  Processing stopped.\n\n"+
                fnfe,"ERROR", JOptionPane.ERROR_MESSAGE);
	    return false;
        }
        catch(IOException ioe) {
                System.out.println("IO exception: "+ioe.getMessage());
        	ioe.printStackTrace();
        	JOptionPane.showMessageDialog(null,"ERROR: I/O Exception raised.  Processing stopped.\n\n"+
                    ioe,"ERROR", JOptionPane.ERROR_MESSAGE);
		return false;
        } catch ( ClassNotFoundException cnfe )
	    {
		System.out.println("Class not found exception:"+cnfe.getMessage());
		cnfe.printStackTrace();
		return false;
	    }
	finally {
	    // release the files and the result also when an entry failed
	    if(pw != null) pw.close();
	    try { if(inStream != null) inStream.close(); if(templateFile != null) templateFile.close(); if(rs != null) rs.close(); }
	    catch(Exception e) {}
	}

	// Reached only when no catch block has returned false.
	return true;
    }
    /**
     * Replaces &, <, >, double and single quotes with entities and keeps every other character,
     * e.g. A<B & "C" becomes A&lt;B &amp; &quot;C&quot;; null gives null.
     */
    private static String escapeHtml(String s) {
	if (s == null) return null;
	StringBuffer sb = new StringBuffer(s.length());
	for (int i = 0; i < s.length(); i++) {
	    char c = s.charAt(i);
	    switch (c) {
	    case '&': sb.append("&amp;"); break;
	    case '<': sb.append("&lt;"); break;
	    case '>': sb.append("&gt;"); break;
	    case '"': sb.append("&quot;"); break;
	    case '\'': sb.append("&#39;"); break;
	    default: sb.append(c);
	    }
	}
	return sb.toString();
    }
    /**
     * Writes Globals.htmls[3] from the allList template, with one link per entry whose BMRBNum is
     * above zero, in ascending order. Errors are only printed.
     */
    private void generateAll(String dir, String htmlDir) {
	ResultSet rs;
        String bmrbNo,strFileName,line,rest,restLine;
        
	// SELECT * means the BMRB number is read by position as column 2 below, so it depends on the
	// EntryLog column order.
	String strSql = "SELECT * from EntryLog where BMRBNum > 0 ORDER BY BMRBNum";

        // Run the query
        rs=RunSQL.runQuery(strSql);
	
	try {		
	    RandomAccessFile templateFile = new RandomAccessFile(
		new File(Globals.allList), "r");
	 
            fileName = "";
            if(htmlDir.equals("") || htmlDir.equals(null)) fileName=Globals.htmls[3];
            else {
                if(htmlDir.endsWith("/"))
                    fileName = htmlDir + Globals.htmls[3];
                else
                    fileName = htmlDir + "/"+Globals.htmls[3];
            }
            PrintWriter pw =
                new PrintWriter(
                    new BufferedWriter(
                        new FileWriter(fileName)));
	    line = templateFile.readLine();
        // Copies the head up to and including the line holding Globals.allInsertHtmlTag.
        while(!(line.indexOf(Globals.allInsertHtmlTag)>=0)) {
		pw.println(line);
		line = templateFile.readLine();
	    }
            pw.println(line);           // includes insertHtmlTag
            
            // Loop through ResultSet.  Each iteration concerns one entry.
             while(rs.next()) {
                // Get relevant information about the entry.
                bmrbNo=rs.getString(2).toString();
                
		if(dir != null)
                    strFileName=dir+"bmr"+bmrbNo+".str";
                else
                    strFileName="bmr"+bmrbNo+".str";
                    
                pw.println(Globals.relListHeader+bmrbNo+
                                   Globals.relListMiddle+bmrbNo+Globals.relListTail);
            }
            
            // write the end of html file        
            restLine = templateFile.readLine();
            rest = "";
            while(!(restLine == null)) {
                rest = rest.concat('\n'+restLine+'\n');
                restLine = templateFile.readLine();
            }
            pw.print(rest);
   		pw.println(Globals.lastUpdatedHTMLStart);
	    Date now = new Date();
	    pw.println(luDateFormat.format(now));
	    pw.println(Globals.lastUpdatedHTMLEnd);
                    
            templateFile.close();
            pw.close();
            rs.close();
        }
        catch(SQLException e) {
            System.out.println("SQLException Exception: "+e.getMessage());
            e.printStackTrace();
        }
        catch(FileNotFoundException fnfe) {
	        System.out.println("File Not found exception opening passthru.str");
	        fnfe.printStackTrace();
        }
        catch(IOException ioe) {
                System.out.println("IO exception: "+ioe.getMessage());
        	ioe.printStackTrace();
        }
    }
    /**
     * Writes Globals.htmls[1] from the onHoldList template, with one block per on-hold entry
     * joined to its 'nd' log row, highest BMRB number first. Each block gives the received date as
     * MM/DD/YY and, when known, the release condition. Returns false on query, SQL or I/O failure.
     */
    public static boolean generateOnHold(String dir, String htmlDir) {
        ResultSet rs;
        String bmrb,OnHold_Status, line,rest,restLine,received;
        // In LIKE, '%%' matches the same as '%', so any status starting with "oh" is selected;
        // each joined row yields one block.
        rs=RunSQL.runQuery("SELECT CAST(el.BMRBNum AS TEXT) BMRB,el.ONHOLD_STATUS OHSTAT,TO_CHAR(lt.LOGDATE,'MM/DD/YY') RECEIVED FROM EntryLog el, LogTable lt  where el.Status like 'oh%%' AND el.DepNum=lt.DepNum AND lt.NewStatus='nd' ORDER BY BMRBNum DESC");
        if(rs == null) return false;   // the query failed
        try {
             
	    RandomAccessFile templateFile = new RandomAccessFile(
		   new File(Globals.onHoldList), "r");
	 
            fileName = "";
            if(htmlDir.equals("") || htmlDir.equals(null)) fileName=Globals.htmls[1];
            else {
                if(htmlDir.endsWith("/"))
                    fileName = htmlDir + Globals.htmls[1];
                else
                    fileName = htmlDir + "/"+Globals.htmls[1];
            }
            PrintWriter pw =
                new PrintWriter(
                    new BufferedWriter(
                        new FileWriter(fileName)));
            line = templateFile.readLine();
            while(!(line.indexOf(Globals.onHoldInsertHtmlTag)>=0)) {
		pw.println(line);
		line = templateFile.readLine();
	    }
            pw.println(line);          //Includes insertHtmlTag
            // Loop through ResultSet.  Each iteration concerns one entry.
             while(rs.next()) {
                // Get relevant information about the entry.
                bmrb=rs.getString("BMRB");
                OnHold_Status=rs.getString("OHSTAT");
                received=rs.getString("RECEIVED");
                // The link is built as header + BMRB number + tail from Globals.
                pw.println(Globals.onHoldListHeader+bmrb+
                               Globals.onHoldListTail);
                pw.println("Recieved:\t"+received+"<BR>");
                // The release line is left out when the status is null or "?"; a status containing
                // "Pub" reads "On publication", any other is printed as stored.
                if(!((OnHold_Status == null) || (OnHold_Status.equalsIgnoreCase("?")))) {
                    if(OnHold_Status.indexOf("Pub") > -1)
                        pw.println("Release:\tOn publication");
                    else 
                        pw.println("Release:\t"+OnHold_Status);
                }
               
                // Globals.onHoldListBreak separates one entry's block from the next.
                pw.println(Globals.onHoldListBreak);
            }
            
            // read remaining of template file        
            restLine = templateFile.readLine();
            rest = "";
            while(!(restLine == null)) {
                rest = rest.concat('\n'+restLine+'\n');
                restLine = templateFile.readLine();
            }
            pw.print(rest);
	    pw.println(Globals.lastUpdatedHTMLStart);
	    Date now = new Date();
	    pw.println(luDateFormat.format(now));
	    pw.println(Globals.lastUpdatedHTMLEnd);
            
            templateFile.close();
            pw.close();
            rs.close();
        }
        catch(SQLException e) {
            System.err.println("SQLException Exception: "+e.getMessage());
            e.printStackTrace();
	        return false;
        }
        catch(FileNotFoundException fnfe) {
	    System.err.println("File Not found exception opening passthru.str");
	    fnfe.printStackTrace();
	    return false;
        }
        catch(IOException ioe) {
            System.err.println("IO exception: "+ioe.getMessage());
            ioe.printStackTrace();
            return false;
        }

	    return true;
    }
    static class SymFocus extends java.awt.event.FocusAdapter
    {
        private final ExtractHTML owner;
        SymFocus(ExtractHTML adaptee)
        {
            owner = adaptee;
        }
        public void focusGained(FocusEvent event)
        {
            Object object = event.getSource();
        }
    }
    /**
     * Forwards presses only when the source is this frame itself, not one of its child components.
     */
    static class SymMouse extends java.awt.event.MouseAdapter
    {
        private final ExtractHTML owner;
        SymMouse(ExtractHTML adaptee)
        {
            owner = adaptee;
        }
        public void mousePressed(java.awt.event.MouseEvent event)
        {
            if(event.getSource() == owner)
                owner.ExtractHTML_mousePressed(event);
        }
    }
    /**
     * Forwards moves only when the source is this frame itself.
     */
    static class SymMouseMotion extends java.awt.event.MouseMotionAdapter
    {
        private final ExtractHTML owner;
        SymMouseMotion(ExtractHTML adaptee)
        {
            owner = adaptee;
        }
        public void mouseMoved(java.awt.event.MouseEvent event)
        {
            if(event.getSource() == owner)
                owner.ExtractHTML_mouseMoved(event);
        }
    }
    void ExtractHTML_mouseMoved(java.awt.event.MouseEvent event)
    {

    }
    void ExtractHTML_mousePressed(java.awt.event.MouseEvent event)
    {
    }
        
    /**
     * Writes Globals.htmls[2] from the receivedList template, with one block per in-process entry
     * joined to its 'nd' log row, giving the received date. For statuses starting with "rta", a
     * second query per entry adds the latest return-to-author date. Returns false on query, SQL or
     * I/O failure.
     */
    public static boolean generateReceived(String dir,String htmlDir) {
        ResultSet rs,rs2;
        String depNo,bmrb; 
        String line,rest,restLine;
        
        // SUBSTR(...,1,3) compares the first three characters, so the two-letter codes 'rp', 'ip'
        // and 'pc' match only statuses exactly that long, while 'pc-' matches any status starting
        // with it.
        String strSql = "SELECT CAST(el.DepNum AS TEXT) DEPNO, CAST(el.BMRBNum AS TEXT) BMRB,el.Status PUBSTAT,TO_CHAR(lt.LOGDATE,'MM/DD/YY') RECEIVED FROM EntryLog el, LogTable lt  WHERE SUBSTR(el.Status,1,3) IN ('inc','rp','ip','prc','pc','pc-','rta','arr') AND el.DepNum=lt.DepNum AND lt.NewStatus='nd' ORDER BY BMRBNum DESC";

        rs=RunSQL.runQuery(strSql);
        if(rs == null) return false;   // the query failed
        try {
            // read the file name from central settings or input parameter
	    RandomAccessFile templateFile = new RandomAccessFile(
		new File(Globals.receivedList), "r");
            fileName = "";
            if(htmlDir.equals("") || htmlDir.equals(null)) fileName=Globals.htmls[2];
            else {
                if(htmlDir.endsWith("/"))
                    fileName = htmlDir + Globals.htmls[2];
                else
                    fileName = htmlDir + "/"+Globals.htmls[2];
            }
            PrintWriter pw =
                new PrintWriter(
                    new BufferedWriter(
                        new FileWriter(fileName)));
            // write first part of html file
	    line = templateFile.readLine();
            // The received template is split at the same Globals.onHoldInsertHtmlTag marker as the
            // on-hold template.
            while(!(line.indexOf(Globals.onHoldInsertHtmlTag)>=0)) {
		pw.println(line);
		line = templateFile.readLine();
	    }
            pw.println(line);       //Includes insertHtmlTag
             while(rs.next()) {
                 // Get relevant information about the entry 
                 depNo=rs.getString("DEPNO");
                 bmrb=rs.getString("BMRB");
                 String pubStat=rs.getString("PUBSTAT");
                 String received=rs.getString("RECEIVED");
                 pw.println(Globals.receivedListHeader+bmrb+
                                Globals.receivedListTail);
                 pw.println("Recieved:\t"+received+"<BR>");                          
                 // The nested query uses this row's DepNum text and MAX(LOGDATE) over its 'rta'
                 // rows, giving a single row.
                 if(pubStat.startsWith("rta")) {
                     String strsql = "SELECT TO_CHAR(MAX(LOGDATE),'MM/DD/YY') RTA from LogTable where DepNum ="+depNo+" and NewStatus = 'rta'";
                     rs2=RunSQL.runQuery(strsql);
                     if(rs2.next() != false) {
                         String rta=rs2.getString("RTA");
                         pw.println("Returned to author:\t"+rta+"<BR>");
                     }        
                     // Closed after each entry so only one nested result set is open at a time.
                     rs2.close();
                 }
                 pw.println(Globals.receivedListBreak);
            }
            
            // write the end of html file        
            restLine = templateFile.readLine();
            rest = "";
            while(!(restLine == null)) {
                rest = rest.concat('\n'+restLine+'\n');
                restLine = templateFile.readLine();
            }
            pw.print(rest);
	    pw.println(Globals.lastUpdatedHTMLStart);
	    Date now = new Date();
	    pw.println(luDateFormat.format(now));
	    pw.println(Globals.lastUpdatedHTMLEnd);
            templateFile.close();
            pw.close();
            rs.close();
	    return true;
        }
        catch(SQLException e) {
            System.err.println("SQLException Exception: "+e.getMessage());
            e.printStackTrace();
	    return false;
        }
        catch(FileNotFoundException fnfe) {
	    System.err.println("File Not found exception opening passthru.str");
	    fnfe.printStackTrace();
	    return false;
        }
        catch(IOException ioe) {
            System.err.println("IO exception: "+ioe.getMessage());
            ioe.printStackTrace();
	    return false;
        }

    }

    /**
     * Forwards closing and closed events only when the source is this frame.
     */
    static class SymWindow extends java.awt.event.WindowAdapter
    {
        private final ExtractHTML owner;
        SymWindow(ExtractHTML adaptee)
        {
            owner = adaptee;
        }
        public void windowClosing(java.awt.event.WindowEvent event)
        {
            if(event.getSource() == owner)
                owner.ExtractHTML_windowClosing(event);
        }
        public void windowClosed(java.awt.event.WindowEvent event)
        {
            if(event.getSource() == owner)
                owner.ExtractHTML_windowClosed(event);
        }
    }

    /**
     * Runs after the frame has been disposed; the isInDispose guard turns this second dispose into
     * a no-op.
     */
    void ExtractHTML_windowClosed(java.awt.event.WindowEvent event)
    {
        generateButton.setVisible(true);
        dispose();
    }
    /**
     * Disposing here is what later triggers the window-closed handler above.
     */
    void ExtractHTML_windowClosing(java.awt.event.WindowEvent event)
    {
        dispose();
    }

}
