import EDU.bmrb.starlibj.DataLoopNode;
import EDU.bmrb.starlibj.LoopNameListNode;
import EDU.bmrb.starlibj.LoopRowNode;
import EDU.bmrb.starlibj.LoopTableNode;
import EDU.bmrb.starlibj.ParseException;
import EDU.bmrb.starlibj.SaveFrameNode;
import EDU.bmrb.starlibj.StarFileNode;
import EDU.bmrb.starlibj.StarParser;
import EDU.bmrb.starlibj.VectorCheckType;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/*
 * ContactParser.java
 * Reads the contact persons of an entry from its NMR-STAR file (2.1 or 3.0)
 * and writes the first two of them into the entry's row of EntryLog.
 */
public class ContactParser
{
	// Per NMR-STAR version: the category tag and value of the save frame holding
	// the contact person loop, then the family name, given name and e-mail tags.
	private static final String[][] TAGS = {
		{ "_Saveframe_category", "contact_persons",
		  "_Family_name", "_Given_name", "_Email_address" },                    // 2.1
		{ "_Entry.Sf_category", "entry_information",
		  "_Contact_person.Family_name", "_Contact_person.Given_name",
		  "_Contact_person.Email_address" } };                                   // 3.0

	/**
	 * names and emails are parallel lists: index i of both belongs to the same person, and they
	 * only ever grow together.
	 */
	private List<String> names  = new ArrayList<String>(); // "Given Family" of each contact person.
	private List<String> emails = new ArrayList<String>(); // Their e-mail addresses, "" if none.

	// Reads the whole file (and closes the reader); a file that does not parse holds no contact person.
	public void parse(BufferedReader in) throws IOException
	{
		// Cleared first so that a second parse never mixes the persons of two files; after a parse
		// error both stay empty.
		names.clear();
		emails.clear();
		StringBuilder text = new StringBuilder();
		char[] buf = new char[8192];
		try { for (int n; (n = in.read(buf)) > 0; ) text.append(buf, 0, n); }
		finally { in.close(); }

		StarFileNode file;
		try
		{
			// The text is handed to the parser as ISO-8859-1 bytes, so any character outside
			// Latin-1 arrives as '?'.
			StarParser parser = new StarParser(new ByteArrayInputStream(
				text.toString().getBytes(StandardCharsets.ISO_8859_1)));
			StarParser.StarFileNodeParse(parser);
			file = parser.popResult();
		}
		catch (ParseException e)
		{
			System.err.println("ContactParser: STAR parse error, no contact person read: " + e.getMessage());
			return;
		}

		// Both versions are tried on every file. A file that matches both adds its 2.1 persons
		// first.
		for (String[] tags : TAGS)
		{
			VectorCheckType frames = file.searchForTypeByTagValue(SaveFrameNode.class, tags[0], tags[1]);
			for (int f = 0; f < frames.size(); f++)
			{
				// Loops are selected by the e-mail tag, tags[4].
				VectorCheckType loops = ((SaveFrameNode)frames.elementAt(f)).searchForTypeByName(DataLoopNode.class, tags[4]);
				for (int l = 0; l < loops.size(); l++)
				{
					DataLoopNode loop = (DataLoopNode)loops.elementAt(l);
					// Find the columns of family name, given name and e-mail by tag name.
					LoopNameListNode nameList = (LoopNameListNode)loop.getNames().elementAt(0);
					// -1 marks a tag the loop lacks, and value() turns it into "". If a tag occurs
					// twice, the last column wins.
					int[] col = { -1, -1, -1 };
					for (int i = 0; i < nameList.size(); i++)
						for (int c = 0; c < col.length; c++)
							if (nameList.elementAt(i).getValue().equalsIgnoreCase(tags[c + 2]))
								col[c] = i;
					LoopTableNode rows = loop.getVals();
					for (int r = 0; r < rows.size(); r++)
					{
						LoopRowNode row = rows.elementAt(r);
						// Given "Ann" with family "." gives "Ann". A row with no name and no
						// e-mail is skipped, so neither list gets an empty pair.
						String name  = (value(row, col[1]) + " " + value(row, col[0])).trim();
						String email = value(row, col[2]);
						if (name.length() > 0 || email.length() > 0)
						{
							names.add(name);
							emails.add(email);
						}
					}
				}
			}
		}
	}

	// The value of a column, "" for a missing column or the STAR null values '.' and '?'.
	private static String value(LoopRowNode row, int col)
	{
		if (col < 0) return "";
		String v = row.elementAt(col).getValue().trim();
		return (v.equals(".") || v.equals("?")) ? "" : v;
	}

	// Writes CONTACT_PERSON1, CONTACT_PERSON2 (only if there is a second person) and
	// AUTHOR_EMAIL (their addresses, comma-separated; only if any) of the entry.
	// Returns false when the file held no contact person.
	public boolean update_entry(String depNum)
	{
		// Nothing is written to EntryLog when the file held nobody.
		if (names.isEmpty()) return false;
		// Single quotes are doubled for the SQL literal: O'Neil becomes 'O''Neil'.
		String setClause = "CONTACT_PERSON1 = '" + names.get(0).replace("'", "''") + "'";
		if (names.size() > 1)
			setClause += ", CONTACT_PERSON2 = '" + names.get(1).replace("'", "''") + "'";
		String email = "";
		// Only the first two persons' addresses are used, and empty ones are skipped so no stray
		// comma appears: "", "b@x" gives "b@x".
		for (int i = 0; i < 2 && i < emails.size(); i++)
			if (emails.get(i).length() > 0)
				email += (email.length() > 0 ? "," : "") + emails.get(i);
		if (email.length() > 0)
			setClause += ", AUTHOR_EMAIL = '" + email.replace("'", "''") + "'";
		return new Entry().update_Dep(depNum, setClause);
	}
}
