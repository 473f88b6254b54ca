import static org.junit.jupiter.api.Assertions.*;

import java.awt.Point;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Calendar;
import java.util.List;
import java.util.TreeSet;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Database → Statistics: Calculate, Plot, Export tables, Anual/Quartly Stats; and the window started alone. */
class StatisticsTest extends EtsTestBase
{
	@TempDir Path dir;
	/**
	 * Read once when the class loads.
	 */
	static final int YEAR = Calendar.getInstance().get(Calendar.YEAR);

	// A week before the start dates, from which count() sums on.
	static void oldWeek() throws Exception
	{
		// The earliest week. It shows as the last table row (4, 2, 2), and the new weeks count on
		// from it.
		sql("INSERT INTO WEEKLY_STATS VALUES ('1999-12-31', 52, 12, 1999, 4, 0, 4, 4, 4, 4, 0, 1, 1)");
	}

	String read(String file) throws Exception
	{
		return Files.readString(dir.resolve(file));
	}

	// Entries submitted 10, 20 and 40 days ago, all returned to the author (rta 1), the first then on hold,
	// the second released: the three tables, the three charts and the three exported files.
	@Test
	void calculatePlotAndExport() throws Exception
	{
		oldWeek();
		Entry entry = new Entry();
		String[][] lives = {{"rta", "oh"}, {"rta", "rel"}, {"ip", "rta"}};
		int[] age = {10, 20, 40};
		for (int i = 0; i < 3; i++) {
			String dep = entry.new_Dep();
			for (String status : lives[i]) assertTrue(entry.change_Dep_Status(dep, status, 1, "STATUS CHANGED"));
			sql("UPDATE ENTRYLOG SET SUBMISSION_DATE = LOCALTIMESTAMP - INTERVAL '" + age[i] + " days' WHERE DEPNUM = " + dep);
		}
		new ETS(dataBase).statisticsItem.doClick();
		Statistics stats = window(Statistics.class);
		// The current week ends after today, so the stop year must lie past it.
		stats.stopYear.setText("" + (YEAR + 1));  // this week ends after today
		stats.zoomStopYear.setText("" + (YEAR + 1));
		stats.runButton.doClick();
		String week = value("SELECT MAX(WEEK_ENDING) FROM WEEKLY_STATS");
		String month = (Calendar.getInstance().get(Calendar.MONTH) + 1) + "-" + YEAR;
		// 7 received is 4 from the old week plus the 3 new entries. 4 released or on hold is 2
		// plus the first (oh) and second (rel). 3 open is 7 - 4.
		assertEquals("[[" + week + ", 7, 4, 3], [1999-12-31, 4, 2, 2]]", stats.stats_tableModel.getDataVector().toString());
		assertEquals("[[" + week + ", 3, -3, 1, -1, 3, 3], [1999-12-31, 2, 0, 0, 0, 0, 2]]", stats.detail_tableModel.getDataVector().toString());
		// 23 is the mean of 10, 20 and 40 days with the fraction dropped. 15 is the mean of 10 and
		// 20, for the two entries that went on to oh or rel.
		assertEquals("[[" + month + ", 23, 15]]", stats.proc_time_tableModel.getDataVector().toString());

		stats.plotButton.doClick();
		TreeSet<String> charts = new TreeSet<String>();
		for (Window w : Window.getWindows())
			if (w instanceof Chart && w.isShowing()) charts.add(((Chart) w).getTitle());
		assertEquals("[ETS Processing Time Statistics, ETS Received vs Released Statistics, ETS Status Change Statistics]", charts.toString());
		Chart chart = window(Chart.class);  // paints its Close button, then the plot
		BufferedImage image = new BufferedImage(chart.getWidth(), chart.getHeight(), BufferedImage.TYPE_INT_ARGB);
		chart.paint(image.getGraphics());
		Point close = SwingUtilities.convertPoint(chart.getContentPane().getComponent(0), 5, 5, chart);
		// ">>> 24" takes the alpha byte; 255 means the pixel was painted opaque.
		assertEquals(255, image.getRGB(close.x, close.y) >>> 24);

		answer(dir.toString());
		stats.exportButton.doClick();
		assertEquals("Export complete.", stats.Message.getText());
		// The exported files list weeks oldest first, the tables newest first.
		assertEquals("Week Ending\tReceived\tReleased + On Hold\tOpen\n1999-12-31\t4\t2\t2\n" + week + "\t7\t4\t3\n", read("ETS-stats.txt"));
		assertEquals("Week Ending\tWith Author\tProcessing Complete\tIn Process\tPre-processed\tNot Started\tOpen\n"
			+ "1999-12-31\t2\t0\t0\t0\t0\t2\n" + week + "\t3\t-3\t1\t-1\t3\t3\n", read("ETS-detail_stats.txt"));
		assertEquals("Month-Year\tRTA Days\tOH Days\n" + month + "\t23\t15\n", read("ETS-avg_proc_time.txt"));
	}

	// One entry through its whole life in 2021, its n-th status logged on day n*n: received/released by
	// year, average days from nd to rta by year and quarter, and between each two statuses by year.
	@Test
	void anualAndQuartlyStats() throws Exception
	{
		oldWeek();
		Entry entry = new Entry();
		String dep = entry.new_Dep();
		assertTrue(entry.assign_BMRBNum("", dep));
		for (String status : new String[] {"prc", "ip", "pc", "rta", "arr", "oh", "rel"})
			assertTrue(entry.change_Dep_Status(dep, status, 1, "STATUS CHANGED"), status);
		// Each status's date is 2020-12-31 + n², with n its place in the array (nd = 1). Thus nd
		// falls on 2021-01-01 and rel on day 81, all in Q1. Steps are 2n + 1 days (3, 5 … 17), and
		// nd→rta is 36 - 1 = 35. "^" yields a double, hence the cast.
		sql("UPDATE LOGTABLE SET LOGDATE = DATE '2020-12-31' + CAST(array_position(ARRAY['nd','rp','prc','ip','pc','rta','arr','oh','rel'],"
			+ " CAST(NEWSTATUS AS TEXT)) ^ 2 AS INTEGER) WHERE DEPNUM = " + dep);

		new Statistics().exportOtherButton.doClick();
		Export_Statistics export = window(Export_Statistics.class);
		export.pathField.setText(dir.toString());
		export.anual_releaseCB.setSelected(true);
		export.avg_procCB.setSelected(true);
		export.avg_proc_qtyCB.setSelected(true);
		export.avg_stat_change_timeCB.setSelected(true);
		List<String> said = answer(0);
		export.runButton.doClick();
		assertEquals("[All exports finished successfully.]", said.toString());
		assertEquals("Year\tReceived\tReleased\n1999\t4\t1\n" + YEAR + "\t1\t1\n", read("ETS-anual_RR.txt"));
		// Removing spaces makes the comparison ignore column padding.
		assertEquals("Year\tAverage#Days\n2021\t35.00\t\n", read("ETS-average_PTY.txt").replace(" ", ""));
		assertEquals("Year\tQuarter\tAverage#Days\n2021\t1\t35.00\t\n", read("ETS-average_PTQ.txt").replace(" ", ""));
		assertEquals("Year\tnd->rp\trp->prc\tprc->ip\tip->pc\tpc->rta\trta->arr\tarr->oh\toh->rel\t\n"
			+ "2021\t3.00\t5.00\t7.00\t9.00\t11.00\t13.00\t15.00\t17.00\n", read("ETS-average_SCTY.txt").replace(" ", ""));
	}

	// Processing times from January to March 2021: the other months of 2021 are left out.
	@Test
	void processingTimeWithinOneYear() throws Exception
	{
		// Entry 2 lies in June, outside the January–March range asked for below.
		sql("INSERT INTO ENTRYLOG (DEPNUM, SUBMISSION_DATE) VALUES (1, '2021-02-01'), (2, '2021-06-01')");
		sql("INSERT INTO LOGTABLE (LOGID, DEPNUM, NEWSTATUS, STATUSLEVEL, LOGDATE) VALUES (11, 1, 'rta', 1, '2021-02-11'),"
			+ " (12, 1, 'oh', 1, '2021-02-21'), (13, 2, 'rta', 1, '2021-06-05'), (14, 2, 'oh', 1, '2021-06-09')");
		Statistics stats = new Statistics();
		stats.pt_BeginYear.setText("2021");
		stats.pt_StopYear.setText("2021");
		stats.pt_StopMonth.setText("3");
		stats.runButton.doClick();
		// Entry 1 took 10 days from submission to rta and 20 to oh.
		assertEquals("[[2-2021, 10, 20]]", stats.proc_time_tableModel.getDataVector().toString());
	}

	// An entry received and checked (rp) in 2020 that goes no further, one through prc in 2021: the status
	// change file keeps each average under its own year; an output folder that is not there is an error.
	@Test
	void statusChangesByYearAndFailedExports() throws Exception
	{
		Entry entry = new Entry();
		String old = entry.new_Dep(), dep = entry.new_Dep();
		assertTrue(entry.change_Dep_Status(old, "rp", 1, ""));
		for (String status : new String[] {"rp", "prc"}) assertTrue(entry.change_Dep_Status(dep, status, 1, ""));
		// The old entry goes nd→rp in 2 days. The new one goes nd→rp in 1 day and rp→prc in 3. "."
		// marks a step with no data.
		sql("UPDATE LOGTABLE SET LOGDATE = DATE '2020-01-01' + CASE NEWSTATUS WHEN 'nd' THEN 0 ELSE 2 END WHERE DEPNUM = " + old);
		sql("UPDATE LOGTABLE SET LOGDATE = DATE '2021-01-01' + CASE NEWSTATUS WHEN 'nd' THEN 0 WHEN 'rp' THEN 1 ELSE 4 END WHERE DEPNUM = " + dep);
		sql("CREATE TABLE TEMP_AVE_STATS_IDX (A INTEGER)");  // the report's index cannot be made
		Export_Statistics export = new Export_Statistics();
		export.pathField.setText(dir.toString());
		export.avg_stat_change_timeCB.setSelected(true);
		// One answer per run. The runs give two SCTY failures (index clash, missing folder), a PTY
		// failure (missing folder) and then a success.
		List<String> said = answer(0, 0, 0, 0);
		export.runButton.doClick();
		// Dropped so that later runs can make the index.
		sql("DROP TABLE TEMP_AVE_STATS_IDX");
		export.pathField.setText(dir.resolve("none").toString());
		export.runButton.doClick();
		export.avg_stat_change_timeCB.setSelected(false);
		export.avg_procCB.setSelected(true);
		export.runButton.doClick();
		export.avg_procCB.setSelected(false);
		export.avg_stat_change_timeCB.setSelected(true);
		export.pathField.setText(dir.toString());
		export.runButton.doClick();
		String failed = "Error generating ETS-average_%s.txt file.\nReport failed to generate correctly.";
		assertEquals(List.of(failed.formatted("SCTY"), failed.formatted("SCTY"), failed.formatted("PTY"), "All exports finished successfully."), said);
		assertEquals("Year\tnd->rp\trp->prc\tprc->ip\tip->pc\tpc->rta\trta->arr\tarr->oh\toh->rel\t\n2020\t2.00\t.\t.\t.\t.\t.\t.\t.\n"
			+ "2021\t1.00\t3.00\t.\t.\t.\t.\t.\t.\n", read("ETS-average_SCTY.txt").replace(" ", ""));
	}

	// java -cp ets.jar Statistics: main connects before it opens the window, whose Calculate then works
	// from its proposed start date, before the first week.
	@Test
	void startsAlone() throws Exception
	{
		new Entry().new_Dep();
		// Clearing the static connection makes main connect by itself.
		JDBCAdapter.connection.close();
		JDBCAdapter.connection = null;
		JDBCAdapter.statement = null;
		Statistics.main(new String[0]);
		Statistics stats = window(Statistics.class);
		stats.stopYear.setText("" + (YEAR + 1));
		stats.zoomStopYear.setText("" + (YEAR + 1));
		stats.runButton.doClick();
		String week = value("SELECT MAX(WEEK_ENDING) FROM WEEKLY_STATS");
		assertEquals("[[" + week + ", 1, 0, 1]]", stats.stats_tableModel.getDataVector().toString());
		assertEquals("[[" + week + ", 0, 0, 0, 0, 1, 1]]", stats.detail_tableModel.getDataVector().toString());
		assertTrue(stats.runButton.isEnabled());
		answer(dir.toString());  // no processing times yet: nothing is exported
		stats.exportButton.doClick();
		assertEquals("Please run calculation first before plot!", stats.Message.getText());
	}
}
