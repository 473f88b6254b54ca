/*
 * Updates contact information for entries listed in the EntryLog table by parsing each entry's
 * star file from a directory tree. The constructor places fixed-position widgets and wires one
 * SymAction listener to the buttons and radio buttons, which switch the visible input between a
 * single BMRB number and a start date. Pressing update runs updateContacts, which builds one SQL
 * query for the chosen mode and runs it through RunSQL. For each returned row it picks a file
 * under dir/bmr<number>/ and hands it to ContactParser. Entries that end without a successful
 * update are gathered in Failed_Entries, which the button handler shows in an error dialog.
 */
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

public class UpdateContactInfo  extends JFrame
{
    /**
     * Set on the first dispose call so that later calls, from Cancel and then from the
     * windowClosing and windowClosed events, skip super.dispose.
     */
    boolean isInDispose      = false;
    /**
     * Number passed to the constructor; only used to prefill BMRB_NUM.
     */
    private String bmrbNum = "";
    /**
     * Raw list of "bmr<number>" strings, one per entry that ended without an update; cleared at
     * the start of each run, so the dialog lists only that run's failures.
     */
    private List    Failed_Entries = new ArrayList(); // List of failed entries.

        /**
         * Components are field initializers, so they already exist when this body runs; the body
         * only sizes and places them under a null layout. BMRB_NUM and START_DATE share the same
         * bounds, as do their labels, so exactly one pair is shown at a time, starting with the
         * BMRB-number mode.
         */
        public UpdateContactInfo( String bmrbNum )
        {
          this.bmrbNum = bmrbNum;
          Failed_Entries.clear();
          setTitle("Update Contact Information");
          getContentPane().setLayout(null);
          setSize(400,400);
          // Goes through the setVisible override below; with false it only hides and does not
          // reposition.
          setVisible(false);
          getContentPane().add(DIR);
          // Prefilled from Globals.bmrbOrigDir; updateContacts adds a trailing slash if the text
          // lacks one.
          DIR.setText(Globals.bmrbOrigDir);
          DIR.setBackground(Color.white);
          DIR.setFont(new Font("Dialog", Font.PLAIN, 14));
          DIR.setBounds(50, 55, 300, 25);
          getContentPane().add(Update_BMRBNUM); // Radio button.
          Update_BMRBNUM.setFont(new Font("Dialog", Font.PLAIN, 14));
          Update_BMRBNUM.setBounds(50, 90, 300, 25);
          RB_group.add(Update_BMRBNUM);
          // Matches the initial visibility below: number field shown, date field and overwrite box
          // hidden.
          Update_BMRBNUM.setSelected(true);
          Update_BMRBNUM.setActionCommand("bmrb");
          getContentPane().add(Update_DATERANGE); // Radio button.
          Update_DATERANGE.setFont(new Font("Dialog", Font.PLAIN, 14));
          Update_DATERANGE.setBounds(50, 115, 300, 25);
          RB_group.add(Update_DATERANGE);
          Update_DATERANGE.setActionCommand("date");
          getContentPane().add(OVERWRITE_CB);
          OVERWRITE_CB.setFont(new Font("Dialog", Font.PLAIN, 14));
          OVERWRITE_CB.setBounds(50, 140, 300,25);
          // Starts checked but hidden; SymAction shows it only in date mode, and the query reads
          // it only there.
          OVERWRITE_CB.setSelected(true);
          OVERWRITE_CB.setVisible(false);
          getContentPane().add(BMRB_NUM);
          BMRB_NUM.setBackground(Color.white);
          BMRB_NUM.setFont(new Font("Dialog", Font.PLAIN, 14));
          BMRB_NUM.setBounds(50, 190, 300, 25);
          BMRB_NUM.setText(this.bmrbNum);
          getContentPane().add(START_DATE);
          START_DATE.setBackground(Color.white);
          START_DATE.setFont(new Font("Dialog", Font.PLAIN, 14));
          START_DATE.setBounds(50, 190, 300, 25);
          // Default in DD-MON-YYYY, the format the date query hands to TO_DATE.
          START_DATE.setText("01-JAN-2004");
          START_DATE.setVisible(false);
          DIRLabel.setText("All .str files location:");
          DIRLabel.setFont(new Font("Dialog", Font.BOLD, 14));
          getContentPane().add(DIRLabel);
          DIRLabel.setBounds(50, 20, 300, 25);
          BMRB_NUMLabel.setText("BMRB Number to Update");
          BMRB_NUMLabel.setFont(new Font("Dialog", Font.BOLD, 14));
          getContentPane().add(BMRB_NUMLabel);
          BMRB_NUMLabel.setBounds(50, 165, 300, 25);
          START_DATELabel.setText("Date to start from (DD-MON-YYYY)");
          START_DATELabel.setFont(new Font("Dialog", Font.BOLD, 14));
          getContentPane().add(START_DATELabel);
          START_DATELabel.setBounds(50, 165, 300, 25);
          START_DATELabel.setVisible(false);
          updateButton.setText("Update Contact Info");
          updateButton.setFont(new Font("Dialog", Font.BOLD, 14));
          getContentPane().add(updateButton);
          updateButton.setBounds(100, 235, 200, 50);
          closeButton.setText("Cancel");
          closeButton.setFont(new Font("Dialog", Font.BOLD, 14));
          closeButton.setActionCommand("close");
          getContentPane().add(closeButton);
          closeButton.setBounds(140, 300, 100, 50);

          // One listener serves all four sources and dispatches on the event source.
          SymAction lSymAction = new SymAction();
          updateButton.addActionListener(lSymAction);
          closeButton.addActionListener(lSymAction);
          Update_BMRBNUM.addActionListener(lSymAction);
          Update_DATERANGE.addActionListener(lSymAction);
	  // Routes window closing and closed events to dispose.
	  SymWindow aSymWindow = new SymWindow();
         this.addWindowListener(aSymWindow);
        }

        /**
         * Each time the frame is shown it is moved to Globals.FRAME_x, Globals.FRAME_y.
         */
        public void setVisible(boolean b)
        {
                if (b)
                {
                        this.setLocation(Globals.FRAME_x, Globals.FRAME_y);
                }

                super.setVisible(b);
        }

        /**
         * Runs once per frame: grows it by the insets plus any menu bar height, so the 400x400
         * from the constructor becomes the content area. Example: insets top 30, left 8, right 8,
         * bottom 8 with no menu bar give 416x438.
         */
        public void addNotify()
        {
          // Size is read before super.addNotify because the insets are only known once the native
          // peer exists.
          Dimension size = getSize();
          super.addNotify();

          if (frameSizeAdjusted)
                  return;
          // Flag is set before resizing so a later addNotify does not grow the frame again.
          frameSizeAdjusted = true;
// Adjust size of frame according to menu height
                Insets insets = getInsets();
                javax.swing.JMenuBar menuBar = getRootPane().getJMenuBar();
                int menuHeight = 0;
                if (menuBar != null)
                        menuHeight = menuBar.getPreferredSize().height;
                setSize(insets.left + insets.right + size.width, insets.top
                        + insets.bottom + size.height + menuHeight);
        }

        boolean frameSizeAdjusted = false; // used for addNotify check.

  JRadioButton Update_BMRBNUM = new JRadioButton("Update ENTRY having BMRBNUM only.");
  JRadioButton Update_DATERANGE = new JRadioButton("Update ENTRIES older than a given date.");
  /**
   * Makes the two radio buttons exclusive.
   */
  final ButtonGroup RB_group = new ButtonGroup();
  JCheckBox OVERWRITE_CB    = new JCheckBox("Overwrite existing Contact Information."); // If checked, will overwrite existing INFO.
  JTextField  DIR                   = new  JTextField();
  JTextField  BMRB_NUM          = new  JTextField();
  JTextField  START_DATE         = new  JTextField();
  JLabel DIRLabel         = new JLabel();
  JLabel BMRB_NUMLabel        = new JLabel();
  JLabel START_DATELabel        = new JLabel();
  JButton updateButton   = new JButton();
  JButton closeButton           = new JButton();
  JLabel TITLE                                        = new JLabel();
  /**
   * Filled by updateContacts from DIR, with a trailing slash appended.
   */
  private String dir;
  private String startdate;

    // Added so that close can be called on cancel and then clos again
    // on windowClose event.
   public void dispose()
   {
        
        if( ! isInDispose )
          {
            isInDispose = true;  // Prevent recursive calls.
            super.dispose();
          }
   }

        /**
         * Radio buttons swap which input pair is visible; only date mode shows the overwrite box.
         */
        class SymAction implements java.awt.event.ActionListener
        {
                public void actionPerformed(java.awt.event.ActionEvent event)
        {
                Object object = event.getSource();
                if (object == updateButton)
                        updateButton_actionPerformed(event);
                else if (object == closeButton)
                        closeButton_actionPerformed(event);
                else if (object == Update_BMRBNUM)
                      {
                        START_DATELabel.setVisible(false);
                        START_DATE.setVisible(false);
                        OVERWRITE_CB.setVisible(false);
                        BMRB_NUMLabel.setVisible(true);
                        BMRB_NUM.setVisible(true);
                      }
                else if (object == Update_DATERANGE)
                      {
                        BMRB_NUMLabel.setVisible(false);
                        BMRB_NUM.setVisible(false);
                        OVERWRITE_CB.setVisible(true);
                        START_DATELabel.setVisible(true);
                        START_DATE.setVisible(true);
                      }
        }
        }

    /**
     * Runs the whole update on the event thread, so the window does not respond until it returns.
     */
    void updateButton_actionPerformed(java.awt.event.ActionEvent event)
    {
      // Close stays disabled until updateContacts refuses the input, which re-enables it itself,
      // or until the error dialog below is dismissed.
      closeButton.setEnabled(false);  // No aborts while running.
      if( updateContacts() )  // If result is successful.
      { JOptionPane.showMessageDialog(null,
		          "All updates finished successfully.",
				   "Update contact info complete",
                  JOptionPane.INFORMATION_MESSAGE);
          dispose(); // Close window.
      }
      else if( !closeButton.isEnabled() ) // Close is enabled already when the input was refused.
      {      Object[] array = Failed_Entries.toArray(); // Convert to array for display.
	  // Passing the failures as selection values makes the dialog show them as a pick list; the
	  // returned choice is ignored. The length check covers a run that fails with an empty list,
	  // such as a failed query.
	  JOptionPane.showInputDialog(
                     null,
					 "Error updating the contact information.\n" +
					 "Not all entries were updated.\n\n" +
					 "The following list contains the entries\n"+
					 "that could not be updated due to lack of a file containing contact information.\n" ,
					 "Error",
					 JOptionPane.ERROR_MESSAGE,
					 null,
					 array,
					 array.length > 0 ? array[0] : null);
        closeButton.setEnabled(true);
      }
    }

    /**
     * Hides and then disposes; the dispose guard absorbs the window events that follow.
     */
    void closeButton_actionPerformed(java.awt.event.ActionEvent event)
    {
	this.setVisible(false);
        dispose();
    }

    /**
     * Text of BMRB_NUM for the current run, separate from bmrbNum set by the constructor.
     */
    private String bmrbnum = "";
    private String  fileName;
    /**
     * Holds the most recently opened entry file.
     */
    FileInputStream inStream = null;


   /**
    * Returns true only when every row from the query updated; refused input, a failed query or any
    * exception returns false. Rows are handled in turn, and an exception stops the remaining rows.
    */
   private boolean updateContacts()
    {
	 boolean allUpdated        = true;
     Failed_Entries.clear();  // Only the failures of this run.
     dir                        = DIR.getText();
// Lets paths be built by plain concatenation, e.g. "/data" becomes "/data/" and then
// "/data/bmr15000/".
if(!(dir.endsWith("/"))) {dir = dir + "/";};
 startdate                  = START_DATE.getText().replace("'", "''"); // Quotes doubled for the SQL literal.
 bmrbnum                    = BMRB_NUM.getText();
 String filePath = "";
 String          filePathAlt = "";
 String query = "";
// The digit check runs on trimmed text but the untrimmed text is appended, so " 15000 " passes and
// yields "where el.BMRBNUM= 15000 ". Empty or non-numeric text is refused.
if( Update_BMRBNUM.isSelected() )
 { if(bmrbnum.length()>0 && bmrbnum.trim().matches("\\d+")) // Constrain UPDATE to only one entry.
   query = "SELECT DISTINCT TO_CHAR(el.BMRBNum,'FM999999999') AS BMRBNO, "
                                          +"TO_CHAR(el.DEPNUM,'FM999999999') AS DEPNUM, "
                                          +"el.STATUS AS STATUS from EntryLog el "
                                          +"where el.BMRBNUM="
                                          +bmrbnum;

   else {JOptionPane.showMessageDialog(null,
                                "ERROR: A value for BMRBNUM must be provided.",
                                "ERROR",
                                JOptionPane.ERROR_MESSAGE);
          // Re-enabling close here is the signal that keeps the button handler from showing the
          // failure list.
          closeButton.setEnabled(true);
          return(false);
         }
 }
 else // Constrain UPDATE to entries that arrived after a certain date and time.
{ if(OVERWRITE_CB.isSelected())  // ALL ENTRIES after a certain date.
 query = "SELECT DISTINCT TO_CHAR(el.BMRBNum,'FM999999999') AS BMRBNO, "
                                          +"TO_CHAR(el.DEPNUM,'FM999999999') AS DEPNUM, "
                                          +"el.STATUS AS STATUS from EntryLog el, logTable lt "
                                          +"where el.DepNum=lt.DepNum "
                                          +"AND lt.logDate >= TO_DATE('"
                                          +startdate
                                          +"','DD-MON-YYYY') ORDER BY DEPNUM";
 else          // If OVERWRITE unchecked, ONLY UPDATE ENTRIES that HAVE NO PREVIOUS INFO.
 query = "SELECT DISTINCT TO_CHAR(el.BMRBNum,'FM999999999') AS BMRBNO, "
                                          +"TO_CHAR(el.DEPNUM,'FM999999999') AS DEPNUM, "
                                          +"el.STATUS AS STATUS from EntryLog el, logTable lt "
                                          +"where el.DepNum=lt.DepNum "
                                          +"AND lt.logDate >= TO_DATE('"
                                          +startdate
                                          +"','DD-MON-YYYY') AND CONTACT_PERSON1 IS NULL ORDER BY DEPNUM";
 }
      // Each row yields the BMRB number, deposition number and status as strings.
      ResultSet bmrbs = RunSQL.runQuery(query);
      if( bmrbs == null ) return(false);  // The query failed, e.g. on a date not in DD-MON-YYYY.
        try
            {
            while (bmrbs.next())
                    {
                     String  bmrbNo = bmrbs.getString("BMRBNO");
                     String  depNumStr = bmrbs.getString("DEPNUM");
                     String  status = bmrbs.getString("STATUS");
                     filePath = "";  // No file of a previous entry.
                     // Each flag is 1 once a matching file name is seen in the entry directory.
                     int fullFileFound = 0;
                     int strFileFound = 0;
                     int starFileFound = 0;
                     int star30FileFound = 0;
                     int dataFileFound = 0;
                     int z2nmrFileFound = 0;
                     if( dir != null )
                     {
                     // Entry directory is dir/bmr<number>/; list returns null when it is not a
                     // directory, leaving every flag 0 and filePath empty.
                     File file = new File(dir+"bmr"+bmrbNo+"/");
                     String[] filesFound = file.list();
                     String star30FileName = "";
                     String dataFileName = "";
                     String z2nmrFileName = "";
                     if( filesFound != null )
                     {
                     // Names starting with "bmr" are matched against the entry's own patterns;
                     // "data*.str" and "z2nmr*.str" are alternate candidates. When several names
                     // match the same 3.0, data or z2nmr pattern, the last one listed wins.
                     for( int i = 0; i < filesFound.length; i++ )
                      {
                      if( filesFound[i].startsWith("bmr") ) // Only if they begin with BMR.
                      {
                        if (( filesFound[i].equals("bmr"+bmrbNo+"_full.str") ) )
                                fullFileFound = 1;
                        else if ( filesFound[i].equals("bmr"+bmrbNo+".str") )
                                strFileFound = 1;
                        else if ( filesFound[i].equals("bmr"+bmrbNo+".str.star") )
                                starFileFound = 1;
                        else if ( ( filesFound[i].equals("bmr"+bmrbNo+".str_3.0" )) 
                                  || (filesFound[i].equals("bmr"+bmrbNo+"_3.str") )
                                      || ( filesFound[i].endsWith("_prevalidate_3.0.str") ) )
                         {
                            System.out.println("Star 3.0 format found.");
                            star30FileFound = 1;
                            star30FileName = filesFound[i];
                         }                
                      }
                        else if( filesFound[i].startsWith("data") && filesFound[i].endsWith(".str") )     // External files can begin with data.
                           {
                            dataFileFound = 1;
                            dataFileName = filesFound[i];
                           }
                        else if( filesFound[i].startsWith("z2nmr") && filesFound[i].endsWith(".str") )     // External files can begin with z2nmr.
                           {
                            z2nmrFileFound = 1;
                            z2nmrFileName = filesFound[i];
                           }
                      }
                     }
                            // Choice order: a 3.0 file beats all; otherwise _full.str, then
                            // .str.star if .str is also present, then plain .str. Example:
                            // bmr15000.str and bmr15000.str.star together give the .str.star file;
                            // a lone .str.star gives no path.
                            if( fullFileFound != 0 && star30FileFound == 0) {
                                filePath = dir+"bmr"+bmrbNo+"/bmr"+bmrbNo+"_full.str";
                            }
                            else if( strFileFound != 0 && star30FileFound == 0 && starFileFound == 0) {
                                filePath = dir+"bmr"+bmrbNo+"/bmr"+bmrbNo+".str";
                            }
                            else if( strFileFound != 0 && star30FileFound == 0 && starFileFound != 0 ) {
                                filePath = dir+"bmr"+bmrbNo+"/bmr"+bmrbNo+".str.star";
                            }
                            else if( star30FileFound != 0 )
                            {
                              filePath = dir+"bmr"+bmrbNo+"/"+star30FileName;
                              System.out.println("Star file = "+filePath);
                            }
                       // A single space means no alternate; the checks below treat lengths of 2 or
                       // less as absent.
                       filePathAlt = " ";
                       // A data file is preferred over a z2nmr file as the alternate.
                       if( dataFileFound != 0 )
                       filePathAlt = dir+"bmr"+bmrbNo+"/"+dataFileName;
                       else  if( z2nmrFileFound != 0 )
                                {  filePathAlt = dir+"bmr"+bmrbNo+"/"+z2nmrFileName; }
                                }
                            else
                                {
                                 // When dir is null, a bare file name relative to the working
                                 // directory is used, chosen by the entry status.
                                 if( status.startsWith("rel") ) // Released entries use the _full file.
                                     filePath = "bmr"+bmrbNo+"_full.str";
                                 else
                                    filePath = "bmr"+bmrbNo+".str";
                                }
                            // At most two files are tried per entry: the chosen file, then the
                            // alternate. attempt reaching 2 marks that the alternate is in use.
                            int retryFlag = 1;
                            int attempt = 0;
                            while( retryFlag != 0)
                            {
                              attempt++;
                              // Example: primary missing and alternate present sets filePath to
                              // the alternate and attempt to 2, so a later parse failure ends the
                              // entry.
                              if( !new File(filePath).isFile() && filePathAlt.length() > 2 && attempt == 1 ) { filePath = filePathAlt; attempt++; } // No file: try the alternate file.
                              if( !new File(filePath).isFile() ) { allUpdated = false; Failed_Entries.add("bmr"+bmrbNo); break; } // No file: entry failed.
                              // Files are decoded as ISO-8859-1, one byte per character.
                              inStream = new FileInputStream(filePath);
                              ContactParser cp = new ContactParser();
                              cp.parse(
                                        new BufferedReader(
                                        new InputStreamReader(
                                            inStream,
                                            "ISO-8859-1")
                                            )
                                      );
                              // update_entry is given the deposition number from the query row;
                              // false means the entry was not updated.
                              if( !cp.update_entry(depNumStr) )
                              {
                                // The alternate has already been tried, so the entry is recorded
                                // as failed.
                                if( attempt > 1 )
                                {
                                  allUpdated = false;
                                  Failed_Entries.add("bmr"+bmrbNo);
                                  retryFlag = 0;
                                  attempt = 0;
                                }
                                else 
                                {  if(filePathAlt.length() < 3)  // No usable alternative path.
                                   {  allUpdated = false;
                                      Failed_Entries.add("bmr"+bmrbNo);  // No alternative path exists.
                                      retryFlag = 0;
                                      attempt = 0;
                                   }
                                   else // Process alternate file.
                                     filePath = filePathAlt;
			        }
                              }
                              else
                              {
                                retryFlag = 0;
                                attempt = 0;
                              }
                          }
                    }
              // Reached only after every row has been handled without an exception.
              return(allUpdated);
            }
        catch( SQLException e)
             {
             System.err.println("SQLException Exception: " + e.getMessage());
             e.printStackTrace();
             return(false);
             }
        catch (FileNotFoundException e)
             {  System.err.println("File Not found exception opening "+filePath);
               e.printStackTrace();
		return(false);
             }
        catch  (IOException e)
             { 	System.err.println("IO exception: "+e.getMessage());
		e.printStackTrace();
                return(false);}
        finally
             {  try { bmrbs.close(); }
                catch( SQLException e) { System.err.println("SQLException Exception: " + e.getMessage()); }
             }
    }

        /**
         * Both window events lead to dispose; the isInDispose flag turns the second call into a
         * no-op.
         */
        class SymWindow extends java.awt.event.WindowAdapter
        {
                public void windowClosing(java.awt.event.WindowEvent event)
        {
                Object object = event.getSource();
                if (object == UpdateContactInfo.this)
                        UpdateContactInfo_windowClosing(event);
        }

                public void windowClosed(java.awt.event.WindowEvent event)
        {
                Object object = event.getSource();
                if (object == UpdateContactInfo.this)
                        UpdateContactInfo_windowClosed(event);
        }
        }

   /**
    * Fires after the frame is disposed, so this dispose call returns at once because isInDispose
    * is already set.
    */
   void UpdateContactInfo_windowClosed(java.awt.event.WindowEvent event)
    { 	updateButton.setVisible(true);
	dispose();
    }

   /**
    * Disposes rather than relying on the default frame close, which only hides.
    */
   void UpdateContactInfo_windowClosing(java.awt.event.WindowEvent event)
    { dispose(); }

}
