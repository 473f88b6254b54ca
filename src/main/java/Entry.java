/*
 * Creates, copies, updates and queries deposition rows in ENTRYLOG and writes an audit row to
 * LogTable after each change, all as SQL strings run through RunSQL. The create paths (new_Dep,
 * copy_Dep) take a number from gen_nxt_depnum, insert the row, then call ins_logtbl. The update
 * and status paths build a SET clause, run it, then log. ins_logtbl also adjusts per-day
 * statistics through JDBCAdapter.do_stats. Lookups turn BMRB numbers or generated WHERE clauses
 * into DepNum values, and failures come back as -1, null or empty strings rather than exceptions.
 */
import java.sql.ResultSet;
import java.sql.SQLException;

public class Entry {
  
  /**
   * Inserts a row with fixed defaults: status 'nd', submission, accession and last-updated times
   * all LOCALTIMESTAMP, submit type 'dep', source 'Author', on-hold 'Pub' and lit search 'N'. It
   * returns the new number as text, or null if the insert or its log row fails.
   */
  public String new_Dep(){
	  //Assumes a new entry is to be created with status = new and
	  //submission date is current sysdate.
	  int nxt_depnum = gen_nxt_depnum();
	  String sqlString = "INSERT INTO EntryLog " +
	  "(DEPNUM, STATUS, SUBMISSION_DATE,ACCESSION_DATE,SUBMIT_TYPE, SOURCE," +
	  "ONHOLD_STATUS,LIT_SEARCH_REQUIRED, LAST_UPDATED) " +
	  "Values (" + nxt_depnum + ",'nd',LOCALTIMESTAMP,LOCALTIMESTAMP," +
	  "'dep','Author','Pub','N',LOCALTIMESTAMP)";
	  // NewDepSQL runs the insert and then logs 'NEW DEPOSITION' at level 1, and both steps must
	  // succeed for the number to be returned.
	  if (NewDepSQL(nxt_depnum,sqlString)){
		  return nxt_depnum + "";
	  }
	  return null;
  }

  /**
   * Builds an INSERT from a flat array of "--COLUMN" markers, each followed by value tokens that
   * are joined with spaces into one quoted literal. For example
   * {"--MOLECULAR_SYSTEM","my","protein"} gives values (n, 'nd', LOCALTIMESTAMP,'my
   * protein','Pub','Author','dep','N',LOCALTIMESTAMP). The quoting relies on at least one marker
   * with a value, because each value is left open for the next step to close.
   */
  public boolean new_Dep(String[] valuepair){
    try{
    	// These flags record which defaulted columns the caller supplied, so the tail does not add
    	// them a second time; nmr_dep_code is set again on every marker, so it refers only to the
    	// current column.
    	boolean onhold=false,source=false,submittype=false,nmr_dep_code=false, litsearch=false;
    	int nxt_depnum = gen_nxt_depnum();
    	String column_names = "( depnum, status, submission_date,";
    	String the_values = "(" + nxt_depnum + ", 'nd', LOCALTIMESTAMP,";
        boolean first_val = true, first_update = true;
        // The loop runs one step past the end, and that extra step (i == length) appends the
        // defaults and closes both lists.
        for (int i=0;i<=valuepair.length;i++ ){
        	if(i==valuepair.length){
        		if(onhold==false){
        			column_names += ",ONHOLD_STATUS";
        			// Each default starts with "'," to close the quote left open by the last
        			// caller value.
        			the_values += "','Pub";
        			}
        		if(source==false){
        			column_names += ",SOURCE";
        			the_values += "','Author";
        			}
        		if(submittype==false){
        			column_names += ",SUBMIT_TYPE";
        			the_values += "','dep"; //The default is deposition.
        			}
        		if(litsearch==false){
        			column_names += ",LIT_SEARCH_REQUIRED";
        			the_values += "','N";
        			}
        		column_names += ",LAST_UPDATED)";
        		the_values += "',LOCALTIMESTAMP)";
        	}
        	else if(valuepair[i].startsWith("--")){
        		// When a new marker follows a value, this closes that value with "'," and reopens
        		// first_val, so the next token starts a fresh quoted literal.
        		if (first_val==false) the_values += "',";
        		first_val = true;
        		if(first_update==false) 
        			column_names += "," + valuepair[i].substring(2);
        		else{
        			column_names += valuepair[i].substring(2);
        			first_update=false;
        		}
        		if(valuepair[i].substring(2).equalsIgnoreCase("onhold_status")){ onhold=true;}
        		if(valuepair[i].substring(2).equalsIgnoreCase("nmr_dep_code")){ nmr_dep_code=true;}else{nmr_dep_code=false;}
        		if(valuepair[i].substring(2).equalsIgnoreCase("source")){ source=true;}
        		if(valuepair[i].substring(2).equalsIgnoreCase("SUBMIT_TYPE")){ submittype=true;}
        		if(valuepair[i].substring(2).equalsIgnoreCase("LIT_SEARCH_REQUIRED")){ litsearch=true;}
        	}
            else if(first_update == false){
            	if(first_val==true){
            		if(nmr_dep_code==false){
            			// Single quotes are doubled so the text stays one SQL literal; for example
            			// O'Neil becomes O''Neil.
            			the_values += "'" + valuepair[i].replaceAll("'", "''");
            		}
            		else if(valuepair[i].startsWith("bmr")){
            			the_values += "'" + valuepair[i].replaceAll("'", "''");
            		}
            		else{
            			// For NMR_DEP_CODE, a first token without the prefix gets "bmr" added, so
            			// "12345" is stored as 'bmr12345' while "bmr12345" is kept as it is.
            			the_values += "'bmr" + valuepair[i].replaceAll("'", "''");
            		}
            		first_val = false;
            	}
            	else{
            		// Later tokens after the same marker are added after a space, with no prefix
            		// check.
            		the_values += " " + valuepair[i].replaceAll("'", "''");
            	}
            }
   	}
    return NewDepSQL(nxt_depnum,"INSERT INTO ENTRYLOG " + column_names + " Values " + the_values);
   }catch(Exception e){
    	System.out.println("Error adding new deposition:" + e);
    	return false;
    	}
  }

  /**
   * Clones the row of PreviousDepNum into a new row with INSERT ... SELECT, resetting status to
   * 'nd' and setting several columns to NULL. With no column list, the SELECT order must match the
   * table's column order. It returns the new number, or null on any failure.
   */
  public String copy_Dep(String PreviousDepNum){
	  // Rejects null and one-character input such as "7" before a number is drawn.
	  if (PreviousDepNum==null || PreviousDepNum.length()<2){
		  System.err.println("ERROR in Entry.copy_Dep." +
	      "  Depnum is null or not valid.  Value is set to:  " + 
		   PreviousDepNum + ".");
		  return null;
	  }
	  int nxt_depnum = gen_nxt_depnum();
	  String sqlString = "INSERT INTO ENTRYLOG SELECT " + nxt_depnum + ", " + 
	  "NULL, 'nd', NULL, NMR_DEP_CODE, SUBMISSION_DATE, " + 
	  "NULL, NULL, ONHOLD_STATUS, NULL, NULL, MOLECULAR_SYSTEM, " + 
	  "CONTACT_PERSON1, CONTACT_PERSON2, AUTHOR_VIEW_CODE, " + 
	  "PDB_CODE, RCSB_CODE, SUBMIT_TYPE, SOURCE, LIT_SEARCH_REQUIRED, " + 
	  "AUTHOR_EMAIL, COMMENTS, NMRSTAR_DATA, RESTART_ID, LOCALTIMESTAMP " + 
	  "FROM ENTRYLOG WHERE DEPNUM=? ";
	  // The old number is bound as a query parameter; the clone is logged with status 'nd' at
	  // level 1, and quotes in the message are doubled for the log literal.
	  if (RunSQL.runUpdate(sqlString, PreviousDepNum)){
		  	if(ins_logtbl(nxt_depnum,checkEscape("CLONED DEPOSITION FROM ENTRY " + 
	  		"DEPNUM=" + PreviousDepNum + ""),"nd",1))
		  		return nxt_depnum + "";
	  	return null;
	  }
	  return null;
  }

  /**
   * Turns "--COLUMN" and value pairs into a WHERE clause joined with AND and returns the matching
   * BMRB numbers, separated by spaces, from get_BmrbNum_from_query. For example
   * {"--PDB_CODE","1ABC"} gives (PDB_CODE LIKE '1ABC%' OR PDB_CODE LIKE '% 1ABC%'), while other
   * columns use equality.
   */
  public String find_BMRB_num(String[] query) {
    String whereClause = "";
    // On an exception the result is a single space, which differs from the empty string returned
    // when nothing matches.
    String nullValue = " ";
    try{
    	boolean firstUpdate = true, lookingPDB = false, lookingRCSB = false;
    	for (int i = 0;i < query.length;i++ ){
        if(query[i].startsWith("--")){
          if(firstUpdate == false) whereClause += " AND ";
          // Only an exact marker, ignoring case, switches to LIKE matching; the parenthesis opened
          // here is closed when the value is added.
          if(query[i].equalsIgnoreCase("--PDB_CODE")){
          	lookingPDB = true;
        	  whereClause += "(" + query[i].substring(2);
          }
          else if(query[i].equalsIgnoreCase("--RCSB_CODE")){
          	lookingRCSB = true;
        	  whereClause += "(" + query[i].substring(2);
          }
          else{
        	  whereClause += query[i].substring(2);
          }
          firstUpdate = false;
        }
        else if(firstUpdate == false){
        	// PDB and RCSB codes may hold several space separated codes,
        	// so match at the start of the field or after a space.
        	if(lookingPDB){
        		lookingPDB = false;
        		whereClause += " LIKE '" + query[i].replaceAll("'", "''") + 
        		"%' OR PDB_CODE LIKE '% " + query[i].replaceAll("'", "''") + "%')";
        	}
        	else if(lookingRCSB){
        		lookingRCSB = false;
        		whereClause += " LIKE '" + query[i].replaceAll("'", "''") + 
        		"%' OR RCSB_CODE LIKE '% " + query[i].replaceAll("'", "''") + "%')";
        	}
        	else{
        		whereClause += "='" + query[i].replaceAll("'", "''") + "'";
        	}
        }
    }
		return get_BmrbNum_from_query(whereClause);
    }catch(Exception e){
      System.err.println("Error finding the bnrbnum using " + 
      		"the where clause:  " + whereClause + "\n" + e);
			return nullValue;
    }
  }
  
	/**
	 * Reads the array in modes: after "--query", column and value pairs form the WHERE clause;
	 * after "--update", they form col = 'val' settings; after "--append", values are added to the
	 * existing text. For example {"--query","--BMRBNUM","15000","--update","--STATUS","ip"} finds
	 * the row where BMRBNUM = '15000' and sets STATUS = 'ip'. The WHERE clause must match exactly
	 * one row.
	 */
	public boolean update_Dep(String[] valuepair) {
		try {
			String updateClause = "";
			String whereClause = "";
			boolean firstUpdate = true;
			boolean searchDepNum = false;
			boolean updateFields = false;
			boolean appending = false;
			for (int i = 0; i < valuepair.length; i++) {
				if (valuepair[i].startsWith("--")) { // This line is a mode
													// switch or a column name
					if (valuepair[i].equalsIgnoreCase("--query")) {
						appending = false;
						searchDepNum = true;
						updateFields = false;
						firstUpdate = true;
					} else if (valuepair[i].equalsIgnoreCase("--update")) {
						appending = false;
						updateFields = true;
						searchDepNum = false;
						firstUpdate = true;
					} else if (valuepair[i].equalsIgnoreCase("--append")) {
						appending = true;
						updateFields = true;
						searchDepNum = false;
						firstUpdate = true;
					} else {
						// If the first element is a column marker rather than a mode, the whole
						// request is refused.
						if (i == 0) { // if first line does not start with
										// --query or --update we have a
										// problem
							System.err.println("ERROR attempting to run " + 
									"update_Dep:\n\nStatement not formated " + 
									"correctly:  \nExpecting either " + 
									"\"--query\" or \"--update\" and got \"" +
									valuepair[0] + "\"");
							return false;
						} else { // Column name for the current mode
							// Every mode switch resets firstUpdate, so commas or ANDs are added
							// only from the second column of a mode onward.
							if (firstUpdate == false) {
								if (updateFields == true)
									updateClause += ", ";
								if (searchDepNum == true)
									whereClause += " AND ";
							}
							if (searchDepNum == true) {
								whereClause += valuepair[i].substring(2);
							}
							if (updateFields == true) {
								updateClause += valuepair[i].substring(2);
							}
							firstUpdate = false;
						}
					}
				} else { // This line is a value for the preceding column
					if (searchDepNum == true) {
						if (firstUpdate == false)
							whereClause += " = ";
						whereClause += "'"
								+ valuepair[i].replaceAll("'", "''") + "'";
					}
					if (updateFields == true) {
						if (firstUpdate == false)
							updateClause += " = ";
						String value = "'"
								+ valuepair[i].replaceAll("'", "''") + "'";

						// The column comes from the marker just before this value, so each
						// appended column must take exactly one value token. The CASE replaces a
						// 'PLACEHOLDER' value, sets an empty or NULL column, and otherwise joins
						// the old and new text with a space; for example NOTES 'a' plus 'b'
						// becomes 'a b'.
						if (appending) {
							String columnToAppendTo = valuepair[i - 1]
									.substring(2);
							value = "CASE \n\t\t\t" + 

									" WHEN "
									+ columnToAppendTo
									+ " = 'PLACEHOLDER' THEN "
									+ value
									+ "\n\t\t\t"
									+ 

									" ELSE ( CASE\n\t\t\t"
									+ 
									"        WHEN COALESCE(LENGTH( " + columnToAppendTo
									+ "), 0) <= 0 THEN\n\t\t\t"
									+ "           " + value + "\n\t\t\t"
									+ 

									"        ELSE\n\t\t\t"
									+ "           " + columnToAppendTo + " || ' ' || "
									+ value + "\n\t\t\t\t"
									+ 

									"        END )\n\t\t\t"
									+ "END\n";
						}

						updateClause += value;
					}
					firstUpdate = false;
				}

			}
			// A lookup result of -1 means zero or several rows matched, so no update is run.
			int depnum = get_DepNum_from_query(whereClause);
			if (depnum > 0) {
				return update_Dep(depnum + "", updateClause);
			} else {
				return false;
			}
		} catch (Exception e) {
			System.err.println("Error updating existing deposition:" + e);
			return false;
		}
	}

   /**
    * Appends LAST_UPDATED to a raw SET fragment and runs it against one DepNum. It then logs
    * 'ENTRY UPDATED' with status "NA" and level -1, and ins_logtbl skips statistics for that
    * level. The result is true whenever the UPDATE succeeded, whatever the log insert returns, and
    * a non-numeric depnum is caught and gives false.
    */
   public boolean update_Dep(String depnum, String statement)
   {
      try{
         if(depnum == null)
            { System.out.println("Invalid DepNum in update_Dep()."); return false; }
            
         int int_depnum = Integer.valueOf(depnum).intValue();
         // Quotes are doubled so the whole statement can sit inside the quoted actdesc literal of
         // the log insert.
         String loggable_update = checkEscape(statement);
         String text = "Update EntryLog set " + statement + ", LAST_UPDATED=LOCALTIMESTAMP WHERE DepNum = " + depnum;
         if (RunSQL.runUpdate(text)!=true)
            { System.out.println("Error updating ENTRYLOG.  Update string:\n\t" + text); return false; } 
         else if (ins_logtbl(int_depnum, "ENTRY UPDATED: " + loggable_update,"NA",-1)!=true)
            { return true; }
      } catch(Exception e) { System.out.println("Error in update_Dep(String,String): " + e); return false; }
      
      return true; 
   }
   
   /**
    * Doubles every single quote for embedding in a SQL literal, so it's becomes it''s; the input
    * must not be null.
    */
   private String checkEscape(String event_desc)
   {
      //double the single quotes
      return event_desc.replace("'", "''");
  }

  /**
   * Sets the accession number for one deposition. A null or empty BMRBNum is replaced by
   * gen_nxt_BMRBNum. The number must parse and lie within Globals.bmrbnum_Base to bmrbnum_Max
   * inclusive, and DepNum must be positive. On success it stamps ACCESSION_DATE and logs status
   * 'rp' at level 1; a non-numeric DepNum throws NumberFormatException to the caller.
   */
  public boolean assign_BMRBNum(String BMRBNum, String DepNum){
    if(DepNum==null || DepNum.equals("")){
      System.out.println("Invalid Selection.");
      return false;
    }
    int int_DepNum = Integer.valueOf(DepNum).intValue(); 
    if (BMRBNum==null || BMRBNum.length() < 1){
	    System.out.println("Auto generating new BMRB number (accession code).\n");
      BMRBNum = gen_nxt_BMRBNum();
    }
    int int_BMRBNum;
    // A null from gen_nxt_BMRBNum also ends up here, because Integer.valueOf(null) throws
    // NumberFormatException.
    try{ int_BMRBNum = Integer.valueOf(BMRBNum).intValue(); }
    catch(NumberFormatException e){ System.out.println("Invalid BMRB number: " + BMRBNum); return false; }
    if(BMRBNum!=null && int_BMRBNum>=Globals.bmrbnum_Base && int_BMRBNum<=Globals.bmrbnum_Max && int_DepNum>0){
	String text = "Update EntryLog set BMRBNum = " + BMRBNum + ", ACCESSION_DATE=LOCALTIMESTAMP, LAST_UPDATED=LOCALTIMESTAMP WHERE DepNum = " + DepNum;
      try{  if(RunSQL.runUpdate(text)!=true){System.out.println("BMRBNum uniqueness violated."); return false; }
	    else{ if(ins_logtbl(int_DepNum, "NEW BMRB NUMBER ASSIGNED: " + BMRBNum,"rp",1)!=true){ return false; }
                 }
      }catch(Exception e){	System.out.println("Error updating: " + e); return false;}
    }
    else return false;
    return true;
  }
  
  private int get_DepNum(int BMRBNum){
	return get_DepNum(BMRBNum + "");
  }
  
  /**
   * Binds the BMRB number as a parameter and returns the first matching DepNum, or -1 when there
   * is no row or an error occurs.
   */
  private int get_DepNum(String BMRBNum){
	String query = "Select DepNum from Entrylog where BMRBNum = ?";
	try{
		ResultSet retrievedData = RunSQL.runQuery(query, BMRBNum);
		if (retrievedData.next()){
			int ret_DepNum = retrievedData.getInt("DepNum");
			retrievedData.close();
			return ret_DepNum;
		}
		retrievedData.close();
	}catch(Exception e){
		System.out.println("Error getting DepNum" + e);
		return -1;
	}
	return -1;
	}
  
  /**
   * Runs a COUNT first and fetches the DepNum only when exactly one row matches; a count of 0 or
   * 2, for example, prints the query and returns -1.
   */
  private int get_DepNum_from_query(String whereClause)
  {
  	String query = "Select COUNT(DepNum) from Entrylog where " + whereClause;
  	String realQuery = "Select DepNum from Entrylog where " + whereClause;
  	int retValue = -1;
  	
  	try{
  		int qualified_depnums_found = -1;
  		ResultSet query_results = RunSQL.runQuery(query);
  		if(query_results.next()){
  			qualified_depnums_found = query_results.getInt(1);
  			query_results.close();
  			if(qualified_depnums_found==1){
  				query_results = RunSQL.runQuery(realQuery);
  				if(query_results.next()){
  					retValue = query_results.getInt("DepNum");
  					query_results.close();
  				}
  				else { query_results.close(); return -1; }
  			}
  			else{
  				System.err.println("ERROR:  Query for a unique DepNum " + 
  						"from entrylog suing the following query " + 
  						"returned " + qualified_depnums_found + 
  						" number of rows:\n\n" + realQuery);
  				return -1;
  			}
  		}
  		else { query_results.close(); return -1; } 
  	}
  	catch(Exception e){
  		System.out.println("Error getting DepNum" + e);
  		return -1;
  	}
  	
  	return retValue;
  }
  
  /**
   * Returns every matching BMRB number followed by a space, such as "15000 15001 ", or "" when the
   * count is zero or an error occurs.
   */
  private String get_BmrbNum_from_query(String whereClause)
  {
  	String query = "Select COUNT(BMRBNUM) from Entrylog where " + whereClause;
  	String realQuery = "Select BMRBNUM from Entrylog where " + whereClause;
  	String retValue = "";
  	
  	try{
  		ResultSet query_results = RunSQL.runQuery(query);
  		if(query_results.next()){
  			
  			// Use the Count function to see how many hits we generated;
  			// all hits are returned separated by spaces.
  			int qualified_bmrbnums_found = query_results.getInt(1);
  			query_results.close();
  			
		  	if(qualified_bmrbnums_found==0) return "";
  			
			query_results = RunSQL.runQuery(realQuery);
			while(query_results.next()){
				retValue += query_results.getInt(1) + " ";
			}
			query_results.close();
  		}
  		else { return ""; } 
  	}
  	catch(Exception e){
  		System.out.println("Error getting DepNum" + e);
  		return "";
  	}
  	
  	return retValue;
  }

  /**
   * Maps a BMRB number to its DepNum and then delegates, returning false when no deposition has
   * that number.
   */
  public boolean change_Entry_Status(String BMRBNum, String new_Status, int statusLevel, String eventDesc){  
  	int DepNum = get_DepNum(BMRBNum);
    if(DepNum <= 0){ return false; } 
    else{ return change_Dep_Status(DepNum + "",new_Status, statusLevel, eventDesc); }
  } 

  /**
   * Moves a deposition to a new status. The statuses rta, arr, pc, oh, bup, upc and rel are stored
   * with their level, so ("rta", 2) becomes 'rta-2', while the log row keeps the bare status and a
   * separate level. Some statuses add more columns or side effects. The order is: build the
   * UPDATE, run it, log it, back-fill arr rows, then fix the release date.
   */
  public boolean change_Dep_Status(String DepNum, String in_new_Status, int statusLevel, String eventdesc) 
  {
  	try{
  		if(DepNum==null || DepNum.equals("")){
  			System.out.println("Invalid DepNum.");
  			return false;
  		}
  		int int_DepNum = Integer.valueOf(DepNum).intValue(); 
  		String new_Status = in_new_Status;
  		if(in_new_Status.equals("rta") || in_new_Status.equals("arr") || in_new_Status.equals("pc")
  				|| in_new_Status.equals("oh") || in_new_Status.equals("bup") 
  				|| in_new_Status.equals("upc") || in_new_Status.equals("rel")){
  			new_Status += "-" + statusLevel; 
  		}
  		String sqlstring = "Update EntryLog set STATUS = '" + new_Status + "'";
  		// 'ip' records the current Globals.Login as the processor.
  		if(in_new_Status.equals("ip")){
  			sqlstring += ", PROCESSED_BY = '" + Globals.Login + "'";
  		}
  		if(in_new_Status.equals("rp")){
  			sqlstring += ", ACCESSION_DATE = LOCALTIMESTAMP ";
  		}
  		if(in_new_Status.equals("rta") && statusLevel == 1){
  			sqlstring += ", AUTHOR_RETURN_DATE = LOCALTIMESTAMP ";
  		}
  		
        // 'oh' also marks a literature search as required and mails the processor of the entry;
        // the mail is sent before the status UPDATE runs.
        if(in_new_Status.equals("oh")){
        	sqlstring += ", ONHOLD_DATE = LOCALTIMESTAMP, LIT_SEARCH_REQUIRED = 'Y' ";
            String bmrbnum = "";
            String proc_by = "";
	        ResultSet em_recip = RunSQL.runQuery("SELECT BMRBNUM, PROCESSED_BY FROM ENTRYLOG WHERE DEPNUM=" + DepNum);
	        if(em_recip.next()){
	        	bmrbnum = em_recip.getString("BMRBNUM");
	        	proc_by = em_recip.getString("PROCESSED_BY");
	        }
	        em_recip.close();
	        String emailtxt = "BMRB entry " + bmrbnum + " is on hold";
	        new ETS_Mail().ETS_Mail(Globals.mdb,"",proc_by,emailtxt," ");
        }
  		
  		if(in_new_Status.equals("rel")){
  			if(statusLevel==1) sqlstring += ", RELEASE_DATE = LOCALTIMESTAMP, ONHOLD_STATUS = 'Released' ";
  			else sqlstring += ", ONHOLD_STATUS = 'Released' ";
  		}
  		
        // 'obs' clears most descriptive columns. Both 'obs' and 'awd' then subtract one from the
        // daily statistics for each earlier log row, skipping NA, inc, obs and awd, so a history
        // of nd, ip and NA removes two counts.
        if(in_new_Status.equals("obs") || in_new_Status.equals("awd")){
           if( in_new_Status.equals("obs") )
              sqlstring += ", PROCESSED_BY=NULL, NMR_DEP_CODE=NULL, SUBMISSION_DATE=NULL, ACCESSION_DATE=NULL, AUTHOR_RETURN_DATE=NULL, ONHOLD_STATUS=NULL, ONHOLD_DATE=NULL, RELEASE_DATE=NULL, MOLECULAR_SYSTEM=NULL, CONTACT_PERSON1=NULL, CONTACT_PERSON2=NULL, AUTHOR_VIEW_CODE=NULL, PDB_CODE=NULL, RCSB_CODE=NULL, LIT_SEARCH_REQUIRED='N', AUTHOR_EMAIL=NULL, RESTART_ID=NULL";
           //decrement counts
  		  try{
  			 ResultSet dep_status_dates = null;
  			 String event_date = "", old_status="";
  			 // The 'DD MON YYYY' format matches the one ins_logtbl passes to do_stats, so each
  			 // decrement hits the same date bucket as the original increment.
  			 dep_status_dates = RunSQL.runQuery("SELECT TO_CHAR(LOGDATE,'DD MON YYYY'),NEWSTATUS from LogTable where DepNum = " + DepNum + " ORDER BY LOGDATE");
  			 while(dep_status_dates.next()){
       		    event_date = dep_status_dates.getString(1);
       		    old_status =  dep_status_dates.getString(2);
       		   if(!old_status.equalsIgnoreCase("NA"))
                 if(!(old_status.equals("inc") || old_status.equals("obs") || old_status.equals("awd")))
          	        JDBCAdapter.do_stats(event_date, old_status, -1);
  			 }
  			dep_status_dates.close();
  		  }
  		  catch(SQLException e){ System.err.println("Entry.change_Dep_Status:  SQLExecption:  " + e); }
  		
       }
       String text = sqlstring + ", LAST_UPDATED=LOCALTIMESTAMP WHERE DepNum = " + DepNum;
       if(RunSQL.runUpdate(text)!=true){ return false;}
       // Only the exact reminder text is kept as the log description; any other eventdesc is
       // logged as 'STATUS CHANGED', and a null eventdesc ends in the catch and returns false.
       if(eventdesc.equals(Globals.reminderComment)){
    	   if(ins_logtbl(int_DepNum, Globals.reminderComment, in_new_Status, statusLevel)!=true){ return false;}
       }
       else if(ins_logtbl(int_DepNum, "STATUS CHANGED", in_new_Status, statusLevel)!=true) {return false;}

       //adds a log entry for each rta that doesn't have an accompanying "arr"
       if(in_new_Status.equals("arr") && statusLevel > 0){
           // Finds the highest rta level minus the number of arr log rows, counting the one just
           // written. With rta up to level 3 and one arr row, two more arr rows are logged at
           // levels statusLevel-1 and statusLevel-2. If there are no rta rows, MAX is NULL and
           // getInt gives 0.
           ResultSet count_diff_rta_statuses = RunSQL.runQuery("SELECT MAX(a.STATUSLEVEL) - COUNT(DISTINCT b.LOGID) MISSING_ARR FROM LOGTABLE a, LOGTABLE b WHERE a.DEPNUM=" + int_DepNum + " AND b.DEPNUM=a.DEPNUM AND a.NEWSTATUS='rta' AND b.NEWSTATUS='arr'");
           count_diff_rta_statuses.next();
           int miss_arrs = count_diff_rta_statuses.getInt("MISSING_ARR");    
            count_diff_rta_statuses.close();
           if(miss_arrs>0){
        	   for(int i=1;i<=miss_arrs;i++){
        		   if(statusLevel>0){
        			   if(ins_logtbl(int_DepNum, "STATUS CHANGED", in_new_Status, (statusLevel-i))!=true) {return false;}
        		   }
        		   else{
        			   if(ins_logtbl(int_DepNum, "STATUS CHANGED", in_new_Status, statusLevel)!=true) {return false;}   
        		   }
               }
           }
       }
        

       // Updates the release date in entrylog from the latest 'rel' log entry.
       if(in_new_Status.equals("rel")){
               // RELEASE_DATE is taken from the 'rel' log row with the highest LOGID, the one just
               // inserted, so every rel level ends with that row's date.
               String releaseDateCommand = 
	           	"UPDATE ENTRYLOG " +
               	"SET RELEASE_DATE=(SELECT LOGDATE FROM LOGTABLE a WHERE a.DEPNUM=" + DepNum + " AND a.LOGID=" +
               	"(SELECT MAX(LOGID) FROM LOGTABLE b WHERE b.DEPNUM=a.DEPNUM AND b.NEWSTATUS='rel'))";
               String runReleaseDateCommand = releaseDateCommand + 
                       ", LAST_UPDATED=LOCALTIMESTAMP WHERE DepNum = " + DepNum;
               if(RunSQL.runUpdate(runReleaseDateCommand)!=true){ return false;}
       }
    
    return true;
   }          
  	catch(Exception e){
  		System.out.println("Error in change_Status(String,String): " + e);
  		return false;
  	}
  }
	 
  /**
   * Runs the given insert and then writes the 'NEW DEPOSITION' log row at level 1; it returns
   * false if either step fails.
   */
  boolean NewDepSQL(int nxt_depnum,String createNewEntry){
    if(RunSQL.runUpdate(createNewEntry)!=true){ return false;}
    if(ins_logtbl(nxt_depnum,"NEW DEPOSITION","nd",1)!=true) return false;
    return true;
  }
  
  /**
   * Writes one log row with an id from logid_seq, the current time and Globals.Login. actDesc and
   * newStatus go inside quotes as they are, so callers double their quotes first. Statistics
   * change only for levels 0 and 1 and statuses other than obs, bup, upc, awd and sa: today's
   * count for newStatus rises by one. For 'rel', the open on-holds counted before the insert are
   * also taken off 'oh', so two open on-holds give rel +1 and oh -2.
   */
  public boolean ins_logtbl(int DepNum, String actDesc, String newStatus, int statusLevel){
     if(DepNum< 0 && actDesc != "LOGGED IN"){
        System.err.println("Invalid DepNum.");
        return false;
     }
     else{
        String text = "INSERT INTO LogTable (logid, depnum, actdesc, newstatus, StatusLevel, logdate, login) " +
                      "vALUES (nextval('logid_seq'), " + DepNum + ",'" + actDesc + "','" + newStatus + "'," + statusLevel + ", LOCALTIMESTAMP,'" + Globals.Login + "' )";
        
		int open_onholds = 0;

        if(newStatus.equals("rel")){
           open_onholds = JDBCAdapter.getOpenOnHolds(DepNum);
        }

        if(RunSQL.runUpdate(text)!=true){ return false;}
        if(statusLevel < 0 || statusLevel > 1 || newStatus.equals("obs") || newStatus.equals("bup") || newStatus.equals("upc") || newStatus.equals("awd") || newStatus.equals("sa")){
           return true; }
        else{
          String entry_date = get_sysDate("DD MON YYYY");
          if(JDBCAdapter.do_stats(entry_date, newStatus, 1)!=true) return false;
          if(open_onholds>0 && newStatus.equals("rel")){ 
             if(open_onholds>0 && JDBCAdapter.do_stats(entry_date, "oh", 0-open_onholds)!= true){ return false;} }
        }
     }
     return true;
  }
  
   /**
    * Advances depnum_seq and returns its value plus one, so a nextval of 41 yields 42; it returns
    * -1 on error.
    */
   public int gen_nxt_depnum(){
  	  try{
  		ResultSet retrievedData = RunSQL.runQuery("Select nextval('depnum_seq') AS DEPNUM");
  		retrievedData.next();
  		int nxt_depnum = retrievedData.getInt("DEPNUM");
  		nxt_depnum++;
  		retrievedData.close();
  		return nxt_depnum;  
  	  }catch(Exception e){
		System.out.println("error in gen_nxt_depnum: " + e); 
		return -1;
  	  }
  }
  
	   /**
	    * Draws a value from logid_seq, the same sequence ins_logtbl uses in its INSERT, so each
	    * call uses up an id. It returns 1 if no row comes back and -1 on error.
	    */
	   public static int get_next_logid(){
	  	  try{
	  		ResultSet retrievedData = RunSQL.runQuery("Select nextval('logid_seq') as LOGID");
			int nxt_logid = 1;
	  		if(retrievedData.next()){
  				nxt_logid = retrievedData.getInt("LOGID");
	  		}
	  		retrievedData.close(); 
	  		return nxt_logid;
	  	  }catch(Exception e){
			System.out.println("error in gen_nxt_logid: " + e); 
			return -1;
	  	  }
	  }
    
  /**
   * Returns one more than the highest BMRB number inside the configured range, or the base when
   * the range is empty. With base 15000 and a highest value of 15234 it returns "15235". It does
   * not check the upper bound, which assign_BMRBNum enforces, and it returns null on error.
   */
  private String gen_nxt_BMRBNum(){
      try{
	        String query = "Select MAX(BMRBNUM)+1 AS NEXT_BMRBNUM from ENTRYLOG where bmrbnum BETWEEN " + Globals.bmrbnum_Base + " AND " + Globals.bmrbnum_Max + " ";
	        String nxt_BMRBNum = Globals.bmrbnum_Base + "";
	        ResultSet retrievedData = RunSQL.runQuery(query);
	        if (retrievedData.next()){
	      	  nxt_BMRBNum = retrievedData.getInt("NEXT_BMRBNUM") + "";
	      	  retrievedData.close();
	        }
	        // An empty range makes MAX NULL, so getInt gives 0 and the text "0" is shorter than
	        // two characters, which falls back to the base.
	        if(nxt_BMRBNum==null || nxt_BMRBNum.length() < 2){ nxt_BMRBNum = Globals.bmrbnum_Base + ""; }
	        return nxt_BMRBNum;
    }catch(Exception e){
	System.out.println("error in gen_nxt_BMRBNum: " + e);
	return null;
    }
}

    /**
     * Looks up the DepNum for a BMRB number and returns its status; an unknown number becomes
     * DepNum -1, which normally finds no row and gives null.
     */
    public String get_Entry_Status(String AccessionNum){
	return get_Dep_Status(get_DepNum(AccessionNum) + "");
	}
   
   /**
    * Returns the STATUS of the first matching row, or null when there is no row or an error
    * occurs.
    */
   public String get_Dep_Status(String DepNum){
     try{
   	   ResultSet retrievedData = RunSQL.runQuery("Select STATUS from EntryLog where DepNum = " + DepNum);
   	   String status = retrievedData.next() ? retrievedData.getString("STATUS") : null;
   	   retrievedData.close();
      return status;
     }catch(Exception e){
     	System.out.println("error in get_Status: " + e);
      return null;
     }
   }
   
  /**
   * Deletes the ENTRYLOG rows whose BMRBNum equals the given int and returns the runUpdate result.
   */
  public boolean delete_dep(int DepNum){
    String text = "delete from Entrylog where BMRBNum =" + DepNum;
    return RunSQL.runUpdate(text);
  }

	/**
	 * Formats the database's current time with the given TO_CHAR pattern, such as 'DD MON YYYY';
	 * if there is no row or an error occurs, the empty string is returned and passed on to
	 * do_stats.
	 */
	private String get_sysDate(String format){
		String sysdate = "";
		try {
			ResultSet my_results = RunSQL.runQuery("SELECT TO_CHAR(LOCALTIMESTAMP,'" + format + "')");
			if(my_results.next()){
				sysdate = my_results.getString(1);
				my_results.close();
			}
		}
		catch(Exception e){ System.out.println("Error getting SYSDATE:  " + e); }
		return sysdate;
	}

}
