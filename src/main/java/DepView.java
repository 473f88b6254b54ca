/*
 * A Swing form for one row of the ENTRYLOG table, working in one of three modes picked by the
 * constructor: a new entry, query by example, or editing a row already shown in a JTable. All
 * modes share one absolute-position layout built by the no-argument constructor, which also fills
 * several combo boxes straight from the database and locks fields by the Globals.upriv_* flags. In
 * edit mode the row's values are kept as *_orig strings, and Save compares each field against
 * them. Only changed columns go into the SET text handed to Entry.update_Dep, after which the
 * shared table is queried again. In query mode each non-empty field adds an AND condition to a
 * SELECT, or a typed WHERE clause replaces them, and the result goes to ETS.myTable.Execute_QBE.
 */
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.SwingConstants;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * The frame is its own ActionListener only for the ONHOLD_STATUS and COMMENTS combo boxes, which
 * the row constructor registers. Buttons and window events go through the inner Sym* adapter
 * classes instead.
 */
public class DepView extends JFrame implements ActionListener {
  /**
   * Replaced by the caller's table in the row constructor. fetch and arrangeCol work on whichever
   * table is held here, together with dataBase and sorter, which only that constructor assigns.
   */
  JTable table = new JTable();
  JDBCAdapter dataBase;
  TableSorter sorter;
  /**
   * Column widths saved by fetch before the table model is rebuilt, then read back by arrangeCol.
   * fetch fills Globals.col.length slots and arrangeCol reads dataBase.getColumnCount() slots, so
   * neither count may exceed Globals.preferredwidth.length.
   */
  int[] displayWidth = new int[Globals.preferredwidth.length];
  /**
   * Guard used by dispose: Save, Close, windowClosing and windowClosed can each call dispose for
   * one frame, and only the first call reaches JFrame.dispose.
   */
  boolean isInDispose = false;

  // variables to be updated
  private String onhold_Status = "";
  /**
   * Written by actionPerformed when a COMMENTS item is chosen, but update reads the COMMENTS combo
   * box itself, not this copy.
   */
  private String comments = "";

  // original values retrieved from selected row of entrylog
  private String oh_stat_orig_val = "";
  /**
   * Each *_orig string holds the value the row constructor loaded into the matching field. update
   * treats a field equal to its *_orig as unchanged and leaves that column out of the SQL. In the
   * other two modes these stay "", so any non-empty field counts as a change.
   */
  private String submit_type_orig = "";
  private String bmrbnum_orig = "";
  private String processed_by_orig = "";
  private String nmr_dep_code_orig = "";
  private String submission_date_orig = "";
  private String accession_date_orig = "";
  private String author_return_date_orig = "";
  private String onhold_date_orig = "";
  private String release_date_orig = "";
  private String molecular_system_orig = "";
  private String contact_person1_orig = "";
  private String contact_person2_orig = "";
  private String author_view_code_orig = "";
  private String pdb_code_orig = "";
  private String rcsb_code_orig = "";
  private String source_orig = "";
  private String lit_search_required_orig = "";
  private String author_email_orig = "";
  private String comments_orig = "";
  private String nmrstar_data_orig = "";
  private String restart_id_orig = "";

  /**
   * Set to true by actionPerformed and never reset. In update the flag only matters inside a
   * branch that an earlier branch always shadows.
   */
  private boolean onhold_Status_Changed = false;
  private boolean comments_Changed = false;

  /**
   * this() runs first, so the whole layout and the privilege locks are already in place. The title
   * is set twice, and the second call wins, so the frame shows the title argument rather than the
   * "ETS New Entry" text.
   */
  public DepView(String depNum, String title) {
    this();
    this.setTitle("ETS New Entry " + depNum);

    DEPNUM.setText(depNum);
    DEPNUM.setEditable(false);
    DEPNUM.setBackground(Color.gray);
    TITLE.setText(title);
    this.setTitle(title);
    toggle_edit_query(true, false);
  }

  /**
   * The boolean argument is never read; it only selects this overload. The frame keeps the full
   * 705x603 height, so the query area below the fields stays in view.
   */
  public DepView(boolean byExample) {
    this();
    setTitle("ETS Query By Example");
    TITLE.setText("Query By Example");
    toggle_edit_query(false, true);

  }

  /**
   * The selectedRow array must hold at least 24 strings, in this order: DepNum, BMRBNum, status,
   * processed by, NMR dep code, four dates, molecular system, and so on up to restart id at index
   * 23. Fields are filled from it and each value is stored as its *_orig for change detection in
   * update.
   */
  public DepView(String[] selectedRow, String title, JTable table, JDBCAdapter dataBase, TableSorter sorter) {
    this();
    // Shrinks the frame from 705x603 to 705x430. The query label and statement area sit at y=426
    // and below, so they fall outside; Save and Close, at y=373..409, stay visible.
    setSize(705, 430);
    this.table = table;
    this.dataBase = dataBase;
    this.sorter = sorter;
    this.setTitle("ETS Edit Entry DepNum " + selectedRow[0] + " and BMRBNum " + selectedRow[1]);

    DEPNUM.setText(selectedRow[0]);
    BMRBNUM.setText(selectedRow[1]);
    bmrbnum_orig = selectedRow[1];
    STATUS.setSelectedItem(selectedRow[2]);
    PROCESSED_BY.setSelectedItem(selectedRow[3]);
    processed_by_orig = selectedRow[3];
    NMR_DEP_CODE.setText(selectedRow[4]);
    nmr_dep_code_orig = selectedRow[4];
    SUBMISSION_DATE.setText(selectedRow[5]);
    submission_date_orig = selectedRow[5];
    ACCESSION_DATE.setText(selectedRow[6]);
    accession_date_orig = selectedRow[6];
    AUTHOR_RETURN_DATE.setText(selectedRow[7]);
    author_return_date_orig = selectedRow[7];
    ONHOLD_STATUS.setSelectedItem(selectedRow[8]);
    oh_stat_orig_val = selectedRow[8];
    // Start onhold_Status at the loaded value so that update reports no change unless a combo
    // action later replaces it.
    onhold_Status = oh_stat_orig_val;
    ONHOLD_DATE.setText(selectedRow[9]);
    onhold_date_orig = selectedRow[9];
    RELEASE_DATE.setText(selectedRow[10]);
    release_date_orig = selectedRow[10];
    MOLECULAR_SYSTEM.setText(selectedRow[11]);
    molecular_system_orig = selectedRow[11];
    CONTACT_PERSON1.setText(selectedRow[12]);
    contact_person1_orig = selectedRow[12];
    CONTACT_PERSON2.setText(selectedRow[13]);
    contact_person2_orig = selectedRow[13];
    AUTHOR_VIEW_CODE.setText(selectedRow[14]);
    author_view_code_orig = selectedRow[14];
    PDB_CODE.setText(selectedRow[15]);
    pdb_code_orig = selectedRow[15];
    RCSB_CODE.setText(selectedRow[16]);
    rcsb_code_orig = selectedRow[16];
    SUBMIT_TYPE.setSelectedItem(selectedRow[17]);
    submit_type_orig = selectedRow[17];
    SOURCE.setSelectedItem(selectedRow[18]);
    source_orig = selectedRow[18];
    LIT_SEARCH_REQUIRED.setSelectedItem(selectedRow[19]);
    lit_search_required_orig = selectedRow[19];
    AUTHOR_EMAIL.setText(selectedRow[20]);
    author_email_orig = selectedRow[20];
    // The stored comment is added as an extra item before it is selected. A non-editable JComboBox
    // ignores setSelectedItem for a value that is not in its list, so this keeps the loaded text
    // shown whatever the privilege flag.
    COMMENTS.addItem(selectedRow[21]);
    COMMENTS.setSelectedItem(selectedRow[21]);
    comments_orig = selectedRow[21];
    NMRSTAR_DATA.setSelectedItem(selectedRow[22]);
    nmrstar_data_orig = selectedRow[22];
    RESTART_ID.setText(selectedRow[23]);
    restart_id_orig = selectedRow[23];

    DEPNUM.setEditable(false);
    DEPNUM.setBackground(Color.gray);

    // Status is shown but cannot be typed into, and its popup is closed. toggle_edit_query below
    // also leaves it disabled in this mode.
    STATUS.setEditable(false);
    STATUS.setPopupVisible(false);

    ONHOLD_STATUS.setEditable(Globals.upriv_ONHOLD_STATUS);
    // The listener is attached only after setSelectedItem has loaded the row. The initial
    // selection therefore does not run actionPerformed or mark the field as changed.
    ONHOLD_STATUS.addActionListener(this);

    // Editability comes straight from the privilege flag here, repeating what set_editable_privs
    // did during this().
    COMMENTS.setEditable(Globals.upriv_COMMENTS);
    COMMENTS.addActionListener(this);

    STATUS.setBackground(Color.gray);
    TITLE.setText(title);
    toggle_edit_query(true, false);

  }

  /*  							True, then Entry mode.
      							Else Query mode.
   */
  public void toggle_edit_query(boolean isEdit, boolean isquery) {
    // Edit-only widgets follow isEdit and query-only widgets follow isquery. Both are false only
    // if a caller passes false twice, which hides both groups.
    DEPNUM.setVisible(isEdit);
    DEPNUMLabel.setVisible(isEdit);
    saveButton.setVisible(isEdit);
    STATUS.setEnabled(isEdit);

    QBE_Statement.setVisible(isquery);
    jtoggle_qbe_sql.setVisible(isquery);
    STMT.setVisible(isquery);
    Do_Query.setVisible(isquery);
    JLabel1.setVisible(isquery);
    JScrollPane1.setVisible(isquery);
    // This second setEnabled overrides the one above, so STATUS ends up enabled only when isquery
    // is true. update writes STATUS only while it is enabled, so the edit paths never change it.
    STATUS.setEnabled(isquery);
  }

  /**
   * Each flag can only lock a field; nothing here makes a field editable again. One flag,
   * upriv_CONTACT_INFO, covers three fields: both contact persons and the author email. It runs at
   * the end of the no-argument constructor, so every mode gets these locks.
   */
  private void set_editable_privs() {
    if (!Globals.upriv_BMRBNUM) {
      BMRBNUM.setEditable(false);
    }

    if (!Globals.upriv_PROCESSED_BY) {
      PROCESSED_BY.setEditable(false);
    }

    if (!Globals.upriv_NMR_DEP_CODE) {
      NMR_DEP_CODE.setEditable(false);
    }

    if (!Globals.upriv_SUBMISSION_DATE) {
      SUBMISSION_DATE.setEditable(false);
    }

    if (!Globals.upriv_ACCESSION_DATE) {
      ACCESSION_DATE.setEditable(false);
    }

    if (!Globals.upriv_AUTHOR_RETURN_DATE) {
      AUTHOR_RETURN_DATE.setEditable(false);
    }

    if (!Globals.upriv_ONHOLD_STATUS) {
      ONHOLD_STATUS.setEditable(false);
    }

    if (!Globals.upriv_ONHOLD_DATE) {
      ONHOLD_DATE.setEditable(false);
    }

    if (!Globals.upriv_RELEASE_DATE) {
      RELEASE_DATE.setEditable(false);
    }

    if (!Globals.upriv_MOLECULAR_SYSTEM) {
      MOLECULAR_SYSTEM.setEditable(false);
    }

    if (!Globals.upriv_CONTACT_INFO) {
      CONTACT_PERSON1.setEditable(false);
      CONTACT_PERSON2.setEditable(false);
      AUTHOR_EMAIL.setEditable(false);
    }

    if (!Globals.upriv_AUTHOR_VIEW_CODE) {
      AUTHOR_VIEW_CODE.setEditable(false);
    }
    if (!Globals.upriv_PDB_CODE) {
      PDB_CODE.setEditable(false);
    }

    if (!Globals.upriv_RCSB_CODE) {
      RCSB_CODE.setEditable(false);
    }

    if (!Globals.upriv_SUBMIT_TYPE) {
      SUBMIT_TYPE.setEditable(false);
    }

    if (!Globals.upriv_SOURCE) {
      SOURCE.setEditable(false);
    }

    if (!Globals.upriv_LIT_SEARCH_REQUIRED) {
      LIT_SEARCH_REQUIRED.setEditable(false);
    }

    if (!Globals.upriv_COMMENTS) {
      COMMENTS.setEditable(false);
    }

    if (!Globals.upriv_NMRSTAR_DATA) {
      NMRSTAR_DATA.setEditable(false);
    }

    if (!Globals.upriv_RESTART_ID) {
      RESTART_ID.setEditable(false);
    }
  }

  public void setVisible(boolean visible) {
    if (visible) {
      // Every time the frame is shown it jumps to the shared Globals.FRAME_x and FRAME_y position.
      // Hiding it, as the no-argument constructor does, leaves the location alone.
      this.setLocation(Globals.FRAME_x, Globals.FRAME_y);
    }
    super.setVisible(visible);
  }

  public void addNotify() {
    // remember the size before the peer is created
    Dimension size = getSize();
    super.addNotify();
    // Only the first peer creation grows the frame. Without this guard, a second addNotify would
    // add the insets again.
    if (frameSizeAdjusted)
      return;
    frameSizeAdjusted = true;
    // grow the frame so the content keeps its size despite insets and menu bar
    Insets insets = getInsets();
    JMenuBar menuBar = getRootPane().getJMenuBar();
    int menuBarHeight = 0;
    if (menuBar != null)
      menuBarHeight = menuBar.getPreferredSize().height;
    // Example: at 705x430 with insets of 30 on top and 4 on each other side and no menu bar, the
    // frame becomes 713x464, so the content area keeps 705x430.
    setSize(insets.left + insets.right + size.width, insets.top + insets.bottom + size.height + menuBarHeight);
  }

  /**
   * Builds every widget of all three modes; the other constructors call this first and then adjust
   * visibility, size and contents.
   */
  public DepView() {
    // With no layout manager, every component is placed only by its setBounds pixel values. Moving
    // one field means editing its bounds and those of its label by hand.
    getContentPane().setLayout(null);
    setSize(705, 603);
    setVisible(false);

    DEPNUMLabel.setHorizontalAlignment(SwingConstants.RIGHT);
    DEPNUMLabel.setText("DepNum");
    DEPNUMLabel.setFont(new Font("Dialog", Font.BOLD, 14));
    getContentPane().add(DEPNUMLabel);
    DEPNUMLabel.setBounds(3, 7, 100, 19);

    DEPNUM.setToolTipText("not editable");
    DEPNUM.setEditable(false);
    getContentPane().add(DEPNUM);
    DEPNUM.setBackground(java.awt.Color.lightGray);
    DEPNUM.setFont(new Font("Dialog", Font.PLAIN, 14));
    DEPNUM.setBounds(105, 7, 65, 19);
    getContentPane().add(BMRBNUM);
    BMRBNUMLabel.setHorizontalAlignment(SwingConstants.RIGHT);
    BMRBNUMLabel.setText("BMRB Number");
    BMRBNUMLabel.setFont(new Font("Dialog", Font.BOLD, 14));
    getContentPane().add(BMRBNUMLabel);
    BMRBNUMLabel.setBounds(50, 54, 150, 20);
    BMRBNUM.setBackground(java.awt.Color.white);
    BMRBNUM.setFont(new Font("Dialog", Font.PLAIN, 14));
    BMRBNUM.setBounds(210, 54, 150, 20);
    STATUSLabel.setHorizontalAlignment(SwingConstants.RIGHT);
    STATUSLabel.setText("Status");
    STATUSLabel.setFont(new Font("Dialog", Font.BOLD, 14));
    getContentPane().add(STATUSLabel);
    STATUSLabel.setBounds(50, 77, 150, 20);

    STATUS.setToolTipText("not editable");
    getContentPane().add(STATUS);
    STATUS.setBackground(java.awt.Color.white);
    STATUS.setFont(new Font("Dialog", Font.PLAIN, 14));
    STATUS.setBounds(210, 77, 150, 20);
    PROCESSED_BYLabel.setHorizontalAlignment(SwingConstants.RIGHT);
    PROCESSED_BYLabel.setText("Processed By");
    PROCESSED_BYLabel.setFont(new Font("Dialog", Font.BOLD, 14));
    getContentPane().add(PROCESSED_BYLabel);
    PROCESSED_BYLabel.setBounds(50, 100, 150, 20);

    // Combo lists are read from the database while the frame is being built. A query failure is
    // only printed to stderr, and the list keeps whatever items were added before it failed.
    populate_ComboBox_List(PROCESSED_BY, "PROCESSED_BY");
    getContentPane().add(PROCESSED_BY);

    PROCESSED_BY.setBackground(java.awt.Color.white);
    PROCESSED_BY.setFont(new Font("Dialog", Font.BOLD, 14));
    PROCESSED_BY.setBounds(210, 100, 150, 20);
    NMR_DEP_CODELabel.setHorizontalAlignment(SwingConstants.RIGHT);
    NMR_DEP_CODELabel.setText("NMR Dep Code");
    NMR_DEP_CODELabel.setFont(new Font("Dialog", Font.BOLD, 14));
    getContentPane().add(NMR_DEP_CODELabel);
    NMR_DEP_CODELabel.setBounds(50, 123, 150, 20);
    getContentPane().add(NMR_DEP_CODE);
    NMR_DEP_CODE.setBackground(java.awt.Color.white);
    NMR_DEP_CODE.setFont(new Font("Dialog", Font.PLAIN, 14));
    NMR_DEP_CODE.setBounds(210, 123, 150, 20);
    SUBMISSION_DATELabel.setHorizontalAlignment(SwingConstants.RIGHT);
    SUBMISSION_DATELabel.setText("Submission Date");
    SUBMISSION_DATELabel.setFont(new Font("Dialog", Font.BOLD, 14));
    getContentPane().add(SUBMISSION_DATELabel);
    SUBMISSION_DATELabel.setBounds(50, 146, 150, 20);
    getContentPane().add(SUBMISSION_DATE);
    SUBMISSION_DATE.setBackground(java.awt.Color.white);
    SUBMISSION_DATE.setFont(new Font("Dialog", Font.PLAIN, 14));
    SUBMISSION_DATE.setBounds(210, 146, 150, 20);
    ACCESSION_DATELabel.setHorizontalAlignment(SwingConstants.RIGHT);
    ACCESSION_DATELabel.setText("Accession Date");
    ACCESSION_DATELabel.setFont(new Font("Dialog", Font.BOLD, 14));
    getContentPane().add(ACCESSION_DATELabel);
    ACCESSION_DATELabel.setBounds(50, 169, 150, 20);
    getContentPane().add(ACCESSION_DATE);
    ACCESSION_DATE.setBackground(java.awt.Color.white);
    ACCESSION_DATE.setFont(new Font("Dialog", Font.PLAIN, 14));
    ACCESSION_DATE.setBounds(210, 169, 150, 20);
    AUTHOR_RETURN_DATELabel.setHorizontalAlignment(SwingConstants.RIGHT);
    AUTHOR_RETURN_DATELabel.setText("Author Return Date");
    AUTHOR_RETURN_DATELabel.setFont(new Font("Dialog", Font.BOLD, 14));
    getContentPane().add(AUTHOR_RETURN_DATELabel);
    AUTHOR_RETURN_DATELabel.setBounds(50, 192, 150, 20);
    getContentPane().add(AUTHOR_RETURN_DATE);
    AUTHOR_RETURN_DATE.setBackground(java.awt.Color.white);
    AUTHOR_RETURN_DATE.setFont(new Font("Dialog", Font.PLAIN, 14));
    AUTHOR_RETURN_DATE.setBounds(210, 192, 150, 20);
    ONHOLD_STATUSLabel.setHorizontalAlignment(SwingConstants.RIGHT);
    ONHOLD_STATUSLabel.setText("OnHold Status");
    ONHOLD_STATUSLabel.setFont(new Font("Dialog", Font.BOLD, 14));
    getContentPane().add(ONHOLD_STATUSLabel);
    ONHOLD_STATUSLabel.setBounds(50, 215, 150, 20);

    populate_ComboBox_List(ONHOLD_STATUS, "ONHOLD_STATUS");
    getContentPane().add(ONHOLD_STATUS);

    ONHOLD_STATUS.setBackground(java.awt.Color.white);
    ONHOLD_STATUS.setFont(new Font("Dialog", Font.PLAIN, 14));
    ONHOLD_STATUS.setBounds(210, 215, 150, 20);
    ONHOLD_DATELabel.setHorizontalAlignment(SwingConstants.RIGHT);
    ONHOLD_DATELabel.setText("OnHold Date");
    ONHOLD_DATELabel.setFont(new Font("Dialog", Font.BOLD, 14));
    getContentPane().add(ONHOLD_DATELabel);
    ONHOLD_DATELabel.setBounds(50, 238, 150, 20);
    getContentPane().add(ONHOLD_DATE);
    ONHOLD_DATE.setBackground(java.awt.Color.white);
    ONHOLD_DATE.setFont(new Font("Dialog", Font.PLAIN, 14));
    ONHOLD_DATE.setBounds(210, 238, 150, 20);
    RELEASE_DATELabel.setHorizontalAlignment(SwingConstants.RIGHT);
    RELEASE_DATELabel.setText("Release Date");
    RELEASE_DATELabel.setFont(new Font("Dialog", Font.BOLD, 14));
    getContentPane().add(RELEASE_DATELabel);
    RELEASE_DATELabel.setBounds(50, 261, 150, 20);
    getContentPane().add(RELEASE_DATE);
    RELEASE_DATE.setBackground(java.awt.Color.white);
    RELEASE_DATE.setFont(new Font("Dialog", Font.PLAIN, 14));
    RELEASE_DATE.setBounds(210, 261, 150, 20);
    MOLECULAR_SYSTEMLabel.setHorizontalAlignment(SwingConstants.RIGHT);
    MOLECULAR_SYSTEMLabel.setText("Molecular System");
    MOLECULAR_SYSTEMLabel.setFont(new Font("Dialog", Font.BOLD, 14));
    getContentPane().add(MOLECULAR_SYSTEMLabel);
    MOLECULAR_SYSTEMLabel.setBounds(50, 284, 150, 20);
    getContentPane().add(MOLECULAR_SYSTEM);
    MOLECULAR_SYSTEM.setBackground(java.awt.Color.white);
    MOLECULAR_SYSTEM.setFont(new Font("Dialog", Font.PLAIN, 14));
    MOLECULAR_SYSTEM.setBounds(210, 284, 464, 20);
    CONTACT_PERSON1Label.setHorizontalAlignment(SwingConstants.RIGHT);
    CONTACT_PERSON1Label.setText("Contact Person 1");
    CONTACT_PERSON1Label.setFont(new Font("Dialog", Font.BOLD, 14));
    getContentPane().add(CONTACT_PERSON1Label);
    CONTACT_PERSON1Label.setBounds(364, 54, 150, 20);
    getContentPane().add(CONTACT_PERSON1);
    CONTACT_PERSON1.setBackground(java.awt.Color.white);
    CONTACT_PERSON1.setFont(new Font("Dialog", Font.PLAIN, 14));
    CONTACT_PERSON1.setBounds(524, 54, 150, 20);
    CONTACT_PERSON2Label.setHorizontalAlignment(SwingConstants.RIGHT);
    CONTACT_PERSON2Label.setText("Contact Person 2");
    CONTACT_PERSON2Label.setFont(new Font("Dialog", Font.BOLD, 14));
    getContentPane().add(CONTACT_PERSON2Label);
    CONTACT_PERSON2Label.setBounds(364, 77, 150, 20);
    getContentPane().add(CONTACT_PERSON2);
    CONTACT_PERSON2.setBackground(java.awt.Color.white);
    CONTACT_PERSON2.setFont(new Font("Dialog", Font.PLAIN, 14));
    CONTACT_PERSON2.setBounds(524, 77, 150, 20);
    AUTHOR_VIEW_CODELabel.setHorizontalAlignment(SwingConstants.RIGHT);
    AUTHOR_VIEW_CODELabel.setText("Author View Code");
    AUTHOR_VIEW_CODELabel.setFont(new Font("Dialog", Font.BOLD, 14));
    getContentPane().add(AUTHOR_VIEW_CODELabel);
    AUTHOR_VIEW_CODELabel.setBounds(364, 100, 150, 20);
    getContentPane().add(AUTHOR_VIEW_CODE);
    AUTHOR_VIEW_CODE.setBackground(java.awt.Color.white);
    AUTHOR_VIEW_CODE.setFont(new Font("Dialog", Font.PLAIN, 14));
    AUTHOR_VIEW_CODE.setBounds(524, 100, 150, 20);
    PDB_CODELabel.setHorizontalAlignment(SwingConstants.RIGHT);
    PDB_CODELabel.setText("PDB Code");
    PDB_CODELabel.setFont(new Font("Dialog", Font.BOLD, 14));
    getContentPane().add(PDB_CODELabel);
    PDB_CODELabel.setBounds(364, 123, 150, 20);
    getContentPane().add(PDB_CODE);
    PDB_CODE.setBackground(java.awt.Color.white);
    PDB_CODE.setFont(new Font("Dialog", Font.PLAIN, 14));
    PDB_CODE.setBounds(524, 123, 150, 20);
    RCSB_CODELabel.setHorizontalAlignment(SwingConstants.RIGHT);
    RCSB_CODELabel.setText("RCSB Code");
    RCSB_CODELabel.setFont(new Font("Dialog", Font.BOLD, 14));
    getContentPane().add(RCSB_CODELabel);
    RCSB_CODELabel.setBounds(364, 146, 150, 20);
    getContentPane().add(RCSB_CODE);
    RCSB_CODE.setBackground(java.awt.Color.white);
    RCSB_CODE.setFont(new Font("Dialog", Font.PLAIN, 14));
    RCSB_CODE.setBounds(524, 146, 150, 20);
    SUBMIT_TYPELabel.setHorizontalAlignment(SwingConstants.RIGHT);
    SUBMIT_TYPELabel.setText("Submit Type");
    SUBMIT_TYPELabel.setFont(new Font("Dialog", Font.BOLD, 14));
    getContentPane().add(SUBMIT_TYPELabel);

    populate_ComboBox_List(SUBMIT_TYPE, "SUBMIT_TYPE");
    getContentPane().add(SUBMIT_TYPE);

    SUBMIT_TYPELabel.setBounds(364, 169, 150, 20);
    SUBMIT_TYPE.setBackground(java.awt.Color.white);
    SUBMIT_TYPE.setFont(new Font("Dialog", Font.PLAIN, 14));
    SUBMIT_TYPE.setBounds(524, 169, 150, 20);
    SOURCELabel.setHorizontalAlignment(SwingConstants.RIGHT);
    SOURCELabel.setText("Source");
    SOURCELabel.setFont(new Font("Dialog", Font.BOLD, 14));
    getContentPane().add(SOURCELabel);
    SOURCELabel.setBounds(364, 192, 150, 20);

    populate_ComboBox_List(SOURCE, "SOURCE");
    getContentPane().add(SOURCE);

    SOURCE.setBackground(java.awt.Color.white);
    SOURCE.setFont(new Font("Dialog", Font.PLAIN, 14));
    SOURCE.setBounds(524, 192, 150, 20);
    LIT_SEARCH_REQUIREDLabel.setHorizontalAlignment(SwingConstants.RIGHT);
    LIT_SEARCH_REQUIREDLabel.setText("Lit Search Req");
    LIT_SEARCH_REQUIREDLabel.setFont(new Font("Dialog", Font.BOLD, 14));
    getContentPane().add(LIT_SEARCH_REQUIREDLabel);
    LIT_SEARCH_REQUIREDLabel.setBounds(364, 215, 150, 20);
    getContentPane().add(LIT_SEARCH_REQUIRED);
    LIT_SEARCH_REQUIRED.setBackground(java.awt.Color.white);
    LIT_SEARCH_REQUIRED.setFont(new Font("Dialog", Font.PLAIN, 14));
    LIT_SEARCH_REQUIRED.setBounds(524, 215, 150, 20);
    AUTHOR_EMAILLabel.setHorizontalAlignment(SwingConstants.RIGHT);
    AUTHOR_EMAILLabel.setText("Author Email");
    AUTHOR_EMAILLabel.setFont(new Font("Dialog", Font.BOLD, 14));
    getContentPane().add(AUTHOR_EMAILLabel);
    AUTHOR_EMAILLabel.setBounds(364, 238, 150, 20);
    getContentPane().add(AUTHOR_EMAIL);
    AUTHOR_EMAIL.setBackground(java.awt.Color.white);
    AUTHOR_EMAIL.setFont(new Font("Dialog", Font.BOLD, 14));
    AUTHOR_EMAIL.setBounds(524, 238, 150, 20);
    COMMENTSLabel.setHorizontalAlignment(SwingConstants.RIGHT);
    COMMENTSLabel.setText("Comments");
    COMMENTSLabel.setFont(new Font("Dialog", Font.BOLD, 14));
    getContentPane().add(COMMENTSLabel);
    COMMENTSLabel.setBounds(50, 307, 150, 20);

    // COMMENTS is filled from Globals.problem_type_Enum rather than from a query. It starts with
    // two blank items, one from each step of populate_ComboBox_List.
    populate_ComboBox_List(COMMENTS, "COMMENTS");
    getContentPane().add(COMMENTS);

    COMMENTS.setBackground(java.awt.Color.white);
    COMMENTS.setFont(new Font("Dialog", Font.BOLD, 14));
    COMMENTS.setBounds(210, 307, 464, 20);
    NMRSTAR_DATALabel.setHorizontalAlignment(SwingConstants.RIGHT);
    NMRSTAR_DATALabel.setText("NMRSTAR Data");
    NMRSTAR_DATALabel.setFont(new Font("Dialog", Font.BOLD, 14));
    getContentPane().add(NMRSTAR_DATALabel);
    NMRSTAR_DATALabel.setBounds(364, 261, 150, 20);
    getContentPane().add(NMRSTAR_DATA);
    NMRSTAR_DATA.setBackground(java.awt.Color.white);
    NMRSTAR_DATA.setFont(new Font("Dialog", Font.PLAIN, 14));
    NMRSTAR_DATA.setBounds(524, 261, 150, 20);
    RESTART_IDLabel.setHorizontalAlignment(SwingConstants.RIGHT);
    RESTART_IDLabel.setText("RESTART ID");
    RESTART_IDLabel.setFont(new Font("Dialog", Font.BOLD, 14));
    getContentPane().add(RESTART_IDLabel);
    RESTART_IDLabel.setBounds(50, 330, 150, 20);
    getContentPane().add(RESTART_ID);
    RESTART_ID.setBackground(java.awt.Color.white);
    RESTART_ID.setFont(new Font("Dialog", Font.PLAIN, 14));
    RESTART_ID.setBounds(210, 330, 454, 20);
    saveButton.setText("Save");
    saveButton.setFont(new Font("Dialog", Font.BOLD, 14));
    saveButton.setActionCommand("save");
    getContentPane().add(saveButton);
    saveButton.setBounds(243, 373, 83, 36);
    closeButton.setText("Close");
    closeButton.setFont(new Font("Dialog", Font.BOLD, 14));
    // Despite the action command, the Close handler only disposes the frame and writes nothing.
    closeButton.setActionCommand("save & close");
    getContentPane().add(closeButton);
    closeButton.setBounds(558, 373, 84, 36);
    TITLE.setHorizontalAlignment(SwingConstants.CENTER);
    TITLE.setText("EntryLog -- Query-By-Example");
    getContentPane().add(TITLE);
    TITLE.setForeground(java.awt.Color.black);
    TITLE.setFont(new Font("Dialog", Font.BOLD, 20));
    TITLE.setBounds(94, 4, 504, 36);
    Do_Query.setText("Do Query");
    Do_Query.setFont(new Font("Dialog", Font.BOLD, 14));
    Do_Query.setActionCommand("Do Query");
    Do_Query.setToolTipText("Retrieve the records that match the given criteria. ");
    getContentPane().add(Do_Query);
    Do_Query.setBackground(java.awt.Color.gray);
    Do_Query.setForeground(java.awt.Color.cyan);
    Do_Query.setBounds(411, 350, 113, 82);
    Do_Query.setVisible(false);
    JLabel1.setText("Write your Query Here:");
    getContentPane().add(JLabel1);
    JLabel1.setFont(new Font("Dialog", Font.ITALIC, 14));
    JLabel1.setBounds(91, 426, 200, 17);
    JScrollPane1.setOpaque(true);
    getContentPane().add(JScrollPane1);
    JScrollPane1.setBounds(91, 457, 547, 68);
    QBE_Statement.setRows(3);
    // Sample filter text. When the toggle is on, DoQuery uses the contents of this area as the
    // WHERE clause exactly as typed.
    QBE_Statement
        .setText("bmrbnum > 4003  and STATUS = 'rp' and submission_date > to_date('01/01/03','MM/DD/YY')           [this is an example, delete the part in square bracktes]");
    QBE_Statement.setFont(new Font("Dialog", Font.PLAIN, 14));
    QBE_Statement.setLineWrap(true);
    QBE_Statement.setWrapStyleWord(true);
    QBE_Statement.setToolTipText("This query will overwrite the Query-by-Example created in the fields above. ");
    JScrollPane1.getViewport().add(QBE_Statement);
    QBE_Statement.setBounds(0, 0, 544, 63);
    jtoggle_qbe_sql.setText("Using the QBE above ^");
    jtoggle_qbe_sql.setFont(new Font("Dialog", Font.BOLD, 14));
    jtoggle_qbe_sql.setActionCommand("jtoggle_qbe_sql");
    getContentPane().add(jtoggle_qbe_sql);
    jtoggle_qbe_sql.setBounds(100, 380, 280, 29);
    QBE.setOpaque(true);
    getContentPane().add(QBE);
    QBE.setBackground(java.awt.Color.cyan);
    QBE.setBounds(14, 45, 18, 280);
    STMT.setOpaque(true);
    getContentPane().add(STMT);
    STMT.setBackground(java.awt.Color.cyan);
    STMT.setBounds(16, 438, 18, 55);
    STMT.setVisible(false);

    // Runs after every field exists, so each upriv flag can lock its field in all three modes.
    set_editable_privs();

    // One SymAction serves all four buttons and dispatches on the event source. Window events go
    // to SymWindow, which routes both closing and closed to dispose.
    SymAction lSymAction = new SymAction();
    saveButton.addActionListener(lSymAction);
    closeButton.addActionListener(lSymAction);
    addWindowListener(new SymWindow());
    Do_Query.addActionListener(lSymAction);
    jtoggle_qbe_sql.addActionListener(lSymAction);

  }

  public void actionPerformed(ActionEvent event) {

    // The cast relies on this listener being attached only to JComboBox sources, which holds for
    // the two registrations in the row constructor.
    JComboBox comboBox = (JComboBox) event.getSource();
    String eventDescription = (String) comboBox.getSelectedItem();

    // The source is matched by identity: an on-hold choice updates onhold_Status, which update
    // then compares with oh_stat_orig_val. A comment choice updates comments instead.
    if (comboBox == ONHOLD_STATUS) {
      onhold_Status = eventDescription;
      System.out.println("OnHold_Status changed to:  " + onhold_Status + ".");
      onhold_Status_Changed = true;
    } else if (comboBox == COMMENTS) {
      comments = eventDescription;
      System.out.println("Comments changed to:  " + comments + ".");
      comments_Changed = true;
    }
  }

  /**
   * The initializer runs before any constructor body, so the first addNotify always sees false.
   */
  boolean frameSizeAdjusted = false;
  JTextField DEPNUM = new JTextField();
  JTextField BMRBNUM = new JTextField();
  /**
   * Its list comes from Globals.status_Enum, not from the database. DoQuery treats index 0 as "no
   * status criterion".
   */
  JComboBox STATUS = new JComboBox(Globals.status_Enum);
  JComboBox SUBMIT_TYPE = new JComboBox();
  JTextField MOLECULAR_SYSTEM = new JTextField();
  JTextField CONTACT_PERSON1 = new JTextField();
  JTextField CONTACT_PERSON2 = new JTextField();
  JTextField CONTACT_PERSON = new JTextField();
  JTextField ACCESSION_DATE = new JTextField();
  JTextField AUTHOR_RETURN_DATE = new JTextField();
  JTextField SUBMISSION_DATE = new JTextField();
  JTextField NMR_DEP_CODE = new JTextField();
  JComboBox SOURCE = new JComboBox();
  JTextField RCSB_CODE = new JTextField();
  JTextField PDB_CODE = new JTextField();
  /**
   * NMRSTAR_DATA and LIT_SEARCH_REQUIRED take their choices from Globals.Yes_No_Enum. DoQuery
   * ignores index 0 for both.
   */
  JComboBox NMRSTAR_DATA = new JComboBox(Globals.Yes_No_Enum);
  JComboBox LIT_SEARCH_REQUIRED = new JComboBox(Globals.Yes_No_Enum);
  JTextField AUTHOR_VIEW_CODE = new JTextField();
  JTextField RESTART_ID = new JTextField();
  /**
   * Filled by populate_ComboBox_List with "" and then the distinct ONHOLD_STATUS values. When
   * editable, a typed value shows up with a selected index of -1, which DoQuery handles as its own
   * case.
   */
  JComboBox ONHOLD_STATUS = new JComboBox();
  JTextField ONHOLD_DATE = new JTextField();
  JLabel ONHOLD_DATELabel = new JLabel();
  JTextField RELEASE_DATE = new JTextField();
  JLabel RELEASE_DATELabel = new JLabel();
  JLabel ONHOLD_STATUSLabel = new JLabel();
  JLabel AUTHOR_VIEW_CODELabel = new JLabel();
  JLabel LIT_SEARCH_REQUIREDLabel = new JLabel();
  JLabel NMRSTAR_DATALabel = new JLabel();
  JLabel RESTART_IDLabel = new JLabel();
  JLabel PDB_CODELabel = new JLabel();
  JLabel RCSB_CODELabel = new JLabel();
  JLabel SOURCELabel = new JLabel();
  JLabel NMR_DEP_CODELabel = new JLabel();
  JLabel SUBMISSION_DATELabel = new JLabel();
  JLabel ACCESSION_DATELabel = new JLabel();
  JLabel AUTHOR_RETURN_DATELabel = new JLabel();
  JLabel CONTACT_PERSON2Label = new JLabel();
  JLabel CONTACT_PERSON1Label = new JLabel();
  JLabel CONTACT_PERSONLabel = new JLabel();
  JLabel MOLECULAR_SYSTEMLabel = new JLabel();
  JLabel SUBMIT_TYPELabel = new JLabel();
  JLabel STATUSLabel = new JLabel();
  JLabel BMRBNUMLabel = new JLabel();
  JLabel DEPNUMLabel = new JLabel();
  JButton saveButton = new JButton();
  JButton closeButton = new JButton();
  JLabel TITLE = new JLabel();
  JButton Do_Query = new JButton();
  JLabel JLabel1 = new JLabel();
  JScrollPane JScrollPane1 = new JScrollPane();
  JTextArea QBE_Statement = new JTextArea();
  JToggleButton jtoggle_qbe_sql = new JToggleButton();
  JLabel QBE = new JLabel();
  JLabel STMT = new JLabel();
  JTextField AUTHOR_EMAIL = new JTextField();
  JComboBox PROCESSED_BY = new JComboBox();
  JComboBox COMMENTS = new JComboBox();
  JLabel PROCESSED_BYLabel = new JLabel();
  JLabel COMMENTSLabel = new JLabel();
  JLabel AUTHOR_EMAILLabel = new JLabel();

  /**
   * Fills currentComboBox for one ENTRYLOG column. The columns argument is both the name that
   * picks the branch and the column label read back from each result row.
   */
  private void populate_ComboBox_List(JComboBox currentComboBox, String columns) {

    // A blank first item means index 0 always stands for "no choice". DoQuery relies on this when
    // it skips index 0.
    currentComboBox.addItem("");
    ResultSet rs = null;
    try {
      if (columns.equalsIgnoreCase("PROCESSED_BY")) {
        // LOGIN is aliased to the columns name so that the shared rs.getString(columns) loop below
        // can read it. Only users with no termination date, or one later than the current date,
        // are listed.
        rs = RunSQL
            .runQuery("SELECT LOGIN AS "
                + columns
                + " FROM USERS WHERE (TERMINATIONDATE IS NULL OR CURRENT_DATE < TERMINATIONDATE) ORDER BY LOGIN");
      } else if (columns.equalsIgnoreCase("ONHOLD_STATUS")) {
        // Distinct on-hold values are listed in descending order; every other column goes through
        // the ascending query below.
        rs = RunSQL.runQuery("SELECT DISTINCT " + columns + " FROM ENTRYLOG ORDER BY 1 DESC");
      } else if (columns.equalsIgnoreCase("COMMENTS")) {
        // Adds the second blank item and then every problem type in Globals.problem_type_Enum
        // order. rs stays null, so the read loop and the close calls are skipped.
        String problem_type_enum = "";
        for (int i = 0; i < Globals.problem_type_Enum.length; i++) {
          if (i == 0) {
            problem_type_enum = ("'" + Globals.problem_type_Enum[i] + "'");
            currentComboBox.addItem("");
          } else {
            problem_type_enum += (",'" + Globals.problem_type_Enum[i] + "'");
          }
          currentComboBox.addItem(Globals.problem_type_Enum[i]);
        }
        rs = null;
      } else {
        rs = RunSQL.runQuery("SELECT DISTINCT " + columns + " FROM ENTRYLOG ORDER BY 1");
      }

      // Reads column values by label into the list until the result set runs out. SQL NULL values
      // come back from getString as null items.
      if (!columns.equalsIgnoreCase("COMMENTS")) {
        while (rs.next()) {
          currentComboBox.addItem(rs.getString(columns));
        }
        rs.close();
      }
    } catch (SQLException e) {
      // Show user what error message from database management system is
      System.err.println("Error in DepView.populate_ComboBox_List "
          + "query entrylog for column:   " + columns + ".");
      // Prints the driver's message after the column name, and construction carries on.
      System.err.println(e);
    } finally {
      // Closes rs again after the loop, or after an exception thrown before the loop ended. A
      // failure while closing is swallowed.
      try {
        if (rs != null)
          rs.close();
      } catch (SQLException e) {
      }
    }
  }

  /**
   * Routes a button event by source identity: Save writes and closes, Close only closes, Do Query
   * builds and runs a filter, and the toggle switches the query source.
   */
  class SymAction implements java.awt.event.ActionListener {
    public void actionPerformed(java.awt.event.ActionEvent event) {
      Object object = event.getSource();
      if (object == saveButton)
        saveButton_actionPerformed(event);
      else if (object == closeButton)
        closeButton_actionPerformed(event);
      else if (object == Do_Query)
        DoQuery_actionPerformed(event);
      else if (object == jtoggle_qbe_sql)
        jtoggleQbeSql_actionPerformed(event);

    }
  }

  /**
   * Forwards focus gained on the STMT marker label to STMT_focusGained, which has an empty body.
   */
  static class SymFocus extends FocusAdapter {
    SymFocus(DepView componentObject) {
      this.componentObject = componentObject;
    }

    private final DepView componentObject;

    public void focusGained(FocusEvent event) {
      Object object = event.getSource();
      if (object == componentObject.STMT)
        componentObject.STMT_focusGained(event);
    }
  }

  /**
   * update runs before dispose, so its table refresh finishes while the frame still exists.
   */
  void saveButton_actionPerformed(ActionEvent event) {
    update();
    dispose();
  }

  /**
   * Idempotent: after the first call sets isInDispose, later calls do nothing. This covers
   * windowClosed calling dispose again after windowClosing has already done so.
   */
  public void dispose()

  {
    if (!isInDispose) {
      isInDispose = true;
      super.dispose();
    }

  }

  /**
   * Forwards click, enter and press events whose source is the given DepView to its handlers, all
   * of which have empty bodies.
   */
  static class SymMouse extends java.awt.event.MouseAdapter {
    SymMouse(DepView componentObject) {
      this.componentObject = componentObject;
    }

    private final DepView componentObject;

    public void mouseClicked(java.awt.event.MouseEvent event) {
      Object object = event.getSource();
      if (object == componentObject)
        componentObject.DepView_mouseClicked(event);
    }

    public void mouseEntered(java.awt.event.MouseEvent event) {
      Object object = event.getSource();
      if (object == componentObject)
        componentObject.DepView_mouseEntered(event);
    }

    public void mousePressed(java.awt.event.MouseEvent event) {
      Object object = event.getSource();
      if (object == componentObject)
        componentObject.DepView_mousePressed(event);
    }
  }

  /**
   * Builds a SELECT on entrylog from every filled query field, each as one more AND condition.
   * Text fields match with LIKE '%...%' case-insensitively, and selections match exactly. The only
   * exception is STATUS, which matches as a prefix.
   */
  void DoQuery_actionPerformed(ActionEvent event) {
    // DEPNUM >= 0 gives a WHERE clause that every optional condition can extend with " AND ...".
    // With every field empty, the statement lists all rows with a non-negative DEPNUM.
    StringBuffer filter = new StringBuffer("SELECT " + Globals.entrylog_sel_cols + " FROM entrylog WHERE DEPNUM >= 0");

    if (!BMRBNUM.getText().equals("")) {
      filter.append(" AND BMRBNUM ");
      // Text with no =, > or < gets "=" in front: "4003" becomes BMRBNUM =4003, while ">4003" is
      // appended as typed, giving BMRBNUM >4003. Both are unquoted, so the text must be a valid
      // SQL operand.
      if (BMRBNUM.getText().indexOf("=") < 0 && BMRBNUM.getText().indexOf(">") < 0
          && BMRBNUM.getText().indexOf("<") < 0) {

        filter.append("=" + BMRBNUM.getText());
      } else {
        filter.append(BMRBNUM.getText());
      }
    }

    // Status is matched as a prefix, so selecting "rp" also matches any status that begins with
    // "rp".
    if (STATUS.getSelectedIndex() >= 1) {
      filter.append(" AND LOWER(STATUS) LIKE LOWER('" + STATUS.getSelectedItem().toString() + "%')");
    }

    if (SUBMIT_TYPE.getSelectedIndex() >= 1) {
      filter.append(" AND   LOWER(SUBMIT_TYPE)  = LOWER('" + SUBMIT_TYPE.getSelectedItem().toString() + "') ");
    }

    if (!MOLECULAR_SYSTEM.getText().equals("")) {
      filter.append(" AND   LOWER(MOLECULAR_SYSTEM)  like LOWER('%" + checkEscape(MOLECULAR_SYSTEM.getText()) + "%')");
    }

    if (!CONTACT_PERSON1.getText().equals("")) {
      filter.append(" AND   LOWER(CONTACT_PERSON1)  like LOWER('%" + checkEscape(CONTACT_PERSON1.getText()) + "%')");
    }

    if (!CONTACT_PERSON2.getText().equals("")) {
      filter.append(" AND LOWER(CONTACT_PERSON2)  like LOWER('%" + checkEscape(CONTACT_PERSON2.getText()) + "%')");
    }

    if (!NMR_DEP_CODE.getText().equals("")) {
      filter.append(" AND LOWER(NMR_DEP_CODE) like LOWER('%" + checkEscape(NMR_DEP_CODE.getText()) + "%')");
    }

    if (SOURCE.getSelectedIndex() >= 1) {
      filter.append(" AND LOWER(SOURCE) = LOWER('" + checkEscape(SOURCE.getSelectedItem().toString()) + "')");
    }

    if (!RCSB_CODE.getText().equals("")) {
      filter.append(" AND LOWER(RCSB_CODE)  LIKE LOWER('%" + checkEscape(RCSB_CODE.getText()) + "%')");
    }

    if (!PDB_CODE.getText().equals("")) {
      filter.append(" AND LOWER(PDB_CODE)  LIKE LOWER('%" + checkEscape(PDB_CODE.getText()) + "%')");
    }

    if (NMRSTAR_DATA.getSelectedIndex() >= 1) {
      filter.append(" AND LOWER(NMRSTAR_DATA) = LOWER('" + NMRSTAR_DATA.getSelectedItem().toString() + "')");
    }

    if (!RESTART_ID.getText().equals("")) {
      filter.append(" AND LOWER(RESTART_ID)  LIKE LOWER('%" + checkEscape(RESTART_ID.getText()) + "%')");
    }

    if (LIT_SEARCH_REQUIRED.getSelectedIndex() >= 1) {
      filter.append(" AND LIT_SEARCH_REQUIRED  = '" + LIT_SEARCH_REQUIRED.getSelectedItem().toString() + "'");
    }

    if (!AUTHOR_VIEW_CODE.getText().equals("")) {
      filter.append(" AND LOWER(AUTHOR_VIEW_CODE) = LOWER('" + checkEscape(AUTHOR_VIEW_CODE.getText()) + "')");
    }

    // Index 0 is the blank item and means no filter. Index -1 means a value typed into the
    // editable box, which is used only when it is non-empty.
    if ((ONHOLD_STATUS.getSelectedIndex() > 0)
        || ((ONHOLD_STATUS.getSelectedIndex() == -1) && (ONHOLD_STATUS.getSelectedItem().toString().length() > 0))) {
      filter.append(" AND LOWER(ONHOLD_STATUS) = LOWER('" + checkEscape(ONHOLD_STATUS.getSelectedItem().toString()) + "')");
    }

    if (!ONHOLD_DATE.getText().equals("")) {
      // The stored date is rendered as MM/DD/YY and compared as text, so "01/15/03" matches but
      // "1/15/03" finds nothing. The same holds for every date field below.
      filter.append(" AND TO_CHAR(ONHOLD_DATE,'MM/DD/YY')  = '" + checkEscape(ONHOLD_DATE.getText()) + "'");
    }

    if (!SUBMISSION_DATE.getText().equals("")) {
      filter.append(" AND TO_CHAR(SUBMISSION_DATE,'MM/DD/YY')  = '" + checkEscape(SUBMISSION_DATE.getText()) + "'");
    }

    if (!ACCESSION_DATE.getText().equals("")) {
      filter.append(" AND TO_CHAR(ACCESSION_DATE,'MM/DD/YY')  = '" + checkEscape(ACCESSION_DATE.getText()) + "'");
    }

    if (!AUTHOR_RETURN_DATE.getText().equals("")) {
      filter.append(" AND TO_CHAR(AUTHOR_RETURN_DATE,'MM/DD/YY')  = '" + checkEscape(AUTHOR_RETURN_DATE.getText()) + "'");
    }

    if (!RELEASE_DATE.getText().equals("")) {
      filter.append(" AND TO_CHAR(RELEASE_DATE,'MM/DD/YY')  = '" + checkEscape(RELEASE_DATE.getText()) + "'");
    }

    // A chosen login is matched as a substring, so a short login also matches longer logins that
    // contain it.
    if (PROCESSED_BY.getSelectedIndex() >= 1) {
      filter.append(" AND LOWER(PROCESSED_BY)  like LOWER('%" + checkEscape(PROCESSED_BY.getSelectedItem().toString()) + "%')");
    }

    // COMMENTS follows the same index rule as ONHOLD_STATUS but matches as a substring, so one
    // problem type finds rows whose comments contain it.
    if ((COMMENTS.getSelectedIndex() > 0)
        || ((COMMENTS.getSelectedIndex() == -1) && (COMMENTS.getSelectedItem().toString().length() > 0))) {
      filter.append(" AND LOWER(COMMENTS) LIKE LOWER('%" + checkEscape(COMMENTS.getSelectedItem().toString()) + "%')");
    }

    if (!AUTHOR_EMAIL.getText().equals("")) {
      filter.append(" AND LOWER(AUTHOR_EMAIL)  like LOWER('%" + checkEscape(AUTHOR_EMAIL.getText()) + "%')");
    }

    if (!CONTACT_PERSON.getText().equals(""))
      filter.append(" AND   LOWER(CONTACT_PERSON1)  like LOWER('%" + CONTACT_PERSON.getText()
          + "%') OR LOWER(CONTACT_PERSON2) like LOWER('%" + CONTACT_PERSON.getText() + "%')");

    // The typed filter statement replaces the query built from the fields.
    if (jtoggle_qbe_sql.isSelected()) {
      // Everything built from the fields is dropped here. Only the text of QBE_Statement follows
      // WHERE, so the example text must be deleted before use.
      filter.delete(0, filter.length());
      filter.append("SELECT " + Globals.entrylog_sel_cols + " FROM entrylog WHERE " + QBE_Statement.getText());
    }
    // The statement goes to the shared main table, which runs it. Nothing here checks the result
    // or changes this frame.
    ETS.myTable.Execute_QBE(filter.toString());
  }

  /**
   * Forwards mouse moves whose source is the given DepView to DepView_mouseMoved, which has an
   * empty body.
   */
  static class SymMouseMotion extends java.awt.event.MouseMotionAdapter {
    SymMouseMotion(DepView componentObject) {
      this.componentObject = componentObject;
    }

    private final DepView componentObject;

    public void mouseMoved(java.awt.event.MouseEvent event) {
      Object object = event.getSource();
      if (object == componentObject)
        componentObject.DepView_mouseMoved(event);
    }
  }

  /**
   * Discards any edits; no database call is made.
   */
  void closeButton_actionPerformed(ActionEvent event) {
    dispose();
  }

  /**
   * Builds col_values to match Globals.col, where slot i holds either the new SQL value for column
   * i or the "<>" marker meaning "leave it". Slots 1..23 are filled, and the loop below turns them
   * into a "col =value" list for Entry.update_Dep. The table is then refreshed.
   */
  private void update() {
    String[] col_values = new String[Globals.col.length];

    // Any text that differs from bmrbnum_orig, an empty one included, becomes the new value,
    // because a length is never negative.
    if (BMRBNUM.getText().equals(bmrbnum_orig)) {
      col_values[1] = "<>";
    } else if (BMRBNUM.getText().length() >= 0) {
      col_values[1] = BMRBNUM.getText();
    } else {
      col_values[1] = "<>";
    }

    // STATUS is enabled only in query mode (see toggle_edit_query), so the edit form always yields
    // "<>" here.
    if (STATUS.isEnabled() && (STATUS.getSelectedIndex() >= 0)) {
      col_values[2] = STATUS.getSelectedItem().toString();
    } else {
      col_values[2] = "<>";
    }
    // getSelectedItem is used without a null check, so each combo box is expected to hold a
    // selection, which the blank first item usually provides.
    if (PROCESSED_BY.getSelectedItem().toString().equals(processed_by_orig)) {
      col_values[3] = "<>";
    } else if (PROCESSED_BY.getSelectedIndex() >= 0) {
      col_values[3] = PROCESSED_BY.getSelectedItem().toString();
    } else {
      col_values[3] = "<>";
    }

    if (NMR_DEP_CODE.getText().equals(nmr_dep_code_orig)) {
      col_values[4] = "<>";
    } else if (NMR_DEP_CODE.getText().length() > 0) {
      col_values[4] = NMR_DEP_CODE.getText();
    } else {
      col_values[4] = "<>";
    }

    // Example: "01/15/03" (8 characters) becomes TO_DATE('01/15/03','MM/DD/YY'), while "" or
    // "null" becomes NULL. "1/15/03" (7 characters) falls to "<>", so a date of any other length
    // leaves the column unchanged. The other date fields follow the same rule.
    if (SUBMISSION_DATE.getText().equals(submission_date_orig)) {
      col_values[5] = "<>";
    } else if (SUBMISSION_DATE.getText().length() == 8) {
      col_values[5] = "TO_DATE('" + SUBMISSION_DATE.getText() + "','MM/DD/YY')";
    } else if (SUBMISSION_DATE.getText().equalsIgnoreCase("null") || SUBMISSION_DATE.getText().length() == 0) {
      col_values[5] = "NULL";
    } else {
      col_values[5] = "<>";
    }

    if (ACCESSION_DATE.getText().equals(accession_date_orig)) {
      col_values[6] = "<>";
    } else if (ACCESSION_DATE.getText().length() == 8) {
      col_values[6] = "TO_DATE('" + ACCESSION_DATE.getText() + "','MM/DD/YY')";
    } else if (ACCESSION_DATE.getText().equalsIgnoreCase("null") || ACCESSION_DATE.getText().length() == 0) {
      col_values[6] = "NULL";
    } else {
      col_values[6] = "<>";
    }

    if (AUTHOR_RETURN_DATE.getText().equals(author_return_date_orig)) {
      col_values[7] = "<>";
    } else if (AUTHOR_RETURN_DATE.getText().length() == 8) {
      col_values[7] = "TO_DATE('" + AUTHOR_RETURN_DATE.getText() + "','MM/DD/YY')";
    } else if (AUTHOR_RETURN_DATE.getText().equalsIgnoreCase("null") || AUTHOR_RETURN_DATE.getText().length() == 0) {
      col_values[7] = "NULL";
    } else {
      col_values[7] = "<>";
    }

    // Uses onhold_Status, the value recorded by actionPerformed, not the combo box's current item.
    // Any difference from the original is written, since the length test always passes.
    if (onhold_Status.equals(oh_stat_orig_val)) {
      col_values[8] = "<>";
    } else if (onhold_Status.length() >= 0) {
      col_values[8] = onhold_Status;
    } else if (!onhold_Status_Changed || onhold_Status.length() == 0 || onhold_Status == null) {
      col_values[8] = "<>";
    }

    if (ONHOLD_DATE.getText().equals(onhold_date_orig)) {
      col_values[9] = "<>";
    } else if (ONHOLD_DATE.getText().length() == 8) {
      col_values[9] = "TO_DATE('" + ONHOLD_DATE.getText() + "','MM/DD/YY')";
    } else if (ONHOLD_DATE.getText().equalsIgnoreCase("null") || ONHOLD_DATE.getText().length() == 0) {
      col_values[9] = "NULL";
    } else {
      col_values[9] = "<>";
    }

    if (RELEASE_DATE.getText().equals(release_date_orig)) {
      col_values[10] = "<>";
    } else if (RELEASE_DATE.getText().length() == 8) {
      col_values[10] = "TO_DATE('" + RELEASE_DATE.getText() + "','MM/DD/YY')";
    } else if (RELEASE_DATE.getText().equalsIgnoreCase("null") || RELEASE_DATE.getText().length() == 0) {
      col_values[10] = "NULL";
    } else {
      col_values[10] = "<>";
    }

    // For plain text fields, changed text is written quoted and an emptied field is written as
    // NULL. The final else cannot be reached, because a length is either above 0 or equal to 0.
    if (MOLECULAR_SYSTEM.getText().equals(molecular_system_orig)) {
      col_values[11] = "<>";
    } else if (MOLECULAR_SYSTEM.getText().length() > 0) {
      col_values[11] = MOLECULAR_SYSTEM.getText();
    } else if (MOLECULAR_SYSTEM.getText().length() == 0) {
      col_values[11] = "NULL";
    } else {
      col_values[11] = "<>";
    }

    if (CONTACT_PERSON1.getText().equals(contact_person1_orig)) {
      col_values[12] = "<>";
    } else if (CONTACT_PERSON1.getText().length() > 0) {
      col_values[12] = CONTACT_PERSON1.getText();
    } else if (CONTACT_PERSON1.getText().length() == 0) {
      col_values[12] = "NULL";
    } else {
      col_values[12] = "<>";
    }

    if (CONTACT_PERSON2.getText().equals(contact_person2_orig)) {
      col_values[13] = "<>";
    } else if (CONTACT_PERSON2.getText().length() > 0) {
      col_values[13] = CONTACT_PERSON2.getText();
    } else if (CONTACT_PERSON2.getText().length() == 0) {
      col_values[13] = "NULL";
    } else {
      col_values[13] = "<>";
    }

    if (AUTHOR_VIEW_CODE.getText().equals(author_view_code_orig)) {
      col_values[14] = "<>";
    } else if (AUTHOR_VIEW_CODE.getText().length() > 0) {
      col_values[14] = AUTHOR_VIEW_CODE.getText();
    } else if (AUTHOR_VIEW_CODE.getText().length() == 0) {
      col_values[14] = "NULL";
    } else {
      col_values[14] = "<>";
    }

    if (PDB_CODE.getText().equals(pdb_code_orig)) {
      col_values[15] = "<>";
    } else if (PDB_CODE.getText().length() > 0) {
      col_values[15] = PDB_CODE.getText();
    } else if (PDB_CODE.getText().length() == 0) {
      col_values[15] = "NULL";
    } else {
      col_values[15] = "<>";
    }

    if (RCSB_CODE.getText().equals(rcsb_code_orig)) {
      col_values[16] = "<>";
    } else if (RCSB_CODE.getText().length() > 0) {
      col_values[16] = RCSB_CODE.getText();
    } else if (RCSB_CODE.getText().length() == 0) {
      col_values[16] = "NULL";
    } else {
      col_values[16] = "<>";
    }

    // Changed selections are written as their item text. Picking the blank item writes '' rather
    // than NULL.
    if (SUBMIT_TYPE.getSelectedItem().toString().equals(submit_type_orig)) {
      col_values[17] = "<>";
    } else if (SUBMIT_TYPE.getSelectedIndex() >= 0) {
      col_values[17] = SUBMIT_TYPE.getSelectedItem().toString();
    } else {
      col_values[17] = "<>";
    }

    if (SOURCE.getSelectedItem().toString().equals(source_orig)) {
      col_values[18] = "<>";
    } else if (SOURCE.getSelectedIndex() >= 0) {
      col_values[18] = SOURCE.getSelectedItem().toString();
    } else {
      col_values[18] = "<>";
    }

    if (LIT_SEARCH_REQUIRED.getSelectedItem().toString().equals(lit_search_required_orig)) {
      col_values[19] = "<>";
    } else if (LIT_SEARCH_REQUIRED.getSelectedIndex() >= 0) {
      col_values[19] = LIT_SEARCH_REQUIRED.getSelectedItem().toString();
    } else {
      col_values[19] = "<>";
    }

    if (AUTHOR_EMAIL.getText().equals(author_email_orig)) {
      col_values[20] = "<>";
    } else if (AUTHOR_EMAIL.getText().length() > 0) {
      col_values[20] = AUTHOR_EMAIL.getText();
    } else if (AUTHOR_EMAIL.getText().length() == 0) {
      col_values[20] = "NULL";
    } else {
      col_values[20] = "<>";
    }

    // Every selected index is at least -1, so any comment text that differs from comments_orig,
    // even "", is written as-is. The NULL branch is never reached.
    if (COMMENTS.getSelectedItem().toString().equals(comments_orig)) {
      col_values[21] = "<>";
    } else if (COMMENTS.getSelectedIndex() >= -1) {
      col_values[21] = COMMENTS.getSelectedItem().toString();
    } else if (COMMENTS.getSelectedItem().toString().length() == 0) {
      col_values[21] = "NULL";
    } else {
      col_values[21] = "<>";
    }

    if (NMRSTAR_DATA.getSelectedItem().toString().equals(nmrstar_data_orig)) {
      col_values[22] = "<>";
    } else if (NMRSTAR_DATA.getSelectedIndex() >= 0) {
      col_values[22] = NMRSTAR_DATA.getSelectedItem().toString();
    } else {
      col_values[22] = "<>";
    }

    if (RESTART_ID.getText().equals(restart_id_orig)) {
      col_values[23] = "<>";
    } else if (RESTART_ID.getText().length() > 0) {
      col_values[23] = RESTART_ID.getText();
    } else if (RESTART_ID.getText().length() == 0) {
      col_values[23] = "NULL";
    } else {
      col_values[23] = "<>";
    }

    boolean change;
    boolean first = true;
    StringBuffer update_columns = new StringBuffer(" ");

    // Slot 0 (DEPNUM) is never written. The loop reads up to Globals.col.length - 3, and only
    // slots 1..23 were filled, so that bound must be at most 23.
    for (int i = 1; i <= Globals.col.length - 3; i++) {
      // Each column not marked "<>" is added, with a comma before every one but the first.
      // Example: a changed slot 5 and slot 11 give " col5 =TO_DATE(...),col11 ='Protein X'", where
      // col5 and col11 stand for Globals.col[5] and Globals.col[11].
      change = (!col_values[i].equals("<>"));
      if (change) {
        if (first) {
          first = false;
        } else {
          update_columns.append(",");
        }

        // Dates and NULL are written unquoted, everything else is quoted.
        if (col_values[i].startsWith("TO_DATE") || col_values[i].equalsIgnoreCase("null"))
          update_columns.append(Globals.col[i] + " =" + col_values[i]);
        else {
          String escaped = checkEscape(col_values[i]);

          // A quoted value for a column named STATUS is not appended here, although the comma
          // before it has already been added.
          if (!Globals.col[i].equalsIgnoreCase("STATUS")) {
            update_columns.append(Globals.col[i] + " ='" + escaped + "'");
          }
        }

      }
    }

    // The whole update goes through Entry.update_Dep with DEPNUM as the key. The result is only
    // printed, and the frame still closes afterwards.
    Entry e = new Entry();
    if (!e.update_Dep(DEPNUM.getText(), update_columns.toString()))
      System.out.println("Update Failed. Invalid input.");
    else {
      System.out.println("New Dep Number:" + DEPNUM.getText());
    }

    // refresh view after update
    fetch();

  }

  /**
   * Re-runs Globals.Active_Filter on the shared table while keeping its column widths and, where
   * possible, its selected row.
   */
  private void fetch() {
    int selectedRow = table.getSelectedRow();
    TableColumnModel cols = table.getColumnModel();

    // get current column widths
    for (int i = 0; i < Globals.col.length; i++) {
      // Widths are saved before executeQuery, because rebuilding the model resets the columns and
      // arrangeCol reapplies these values.
      displayWidth[i] = cols.getColumn(i).getPreferredWidth();
    }

    // update the main table with data from backend
    dataBase.executeQuery(Globals.Active_Filter);
    // re-aquire a handle to the table with the new data
    arrangeCol();

    // The last row is selected first. The old index replaces it only if it still exists: with row
    // 5 selected and 3 rows now present, row 2 remains selected, and with 0 rows nothing is
    // selected.
    int rcount = this.table.getRowCount();
    int newRow = rcount -1;
    if (newRow >= 0)
    this.table.setRowSelectionInterval(newRow, newRow);
    
    // if where is a valid position for selectedRow just set it.
    if (selectedRow >=0 && selectedRow < rcount)
    this.table.setRowSelectionInterval(selectedRow, selectedRow);


  } // end fetch()

  public void arrangeCol() {
    // With auto-resize off, columns keep the widths set below, and the scroll pane scrolls
    // sideways instead of squeezing them.
    table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);// so we can use scrollbar
    // get a handle to the new table model
    TableColumnModel cols = table.getColumnModel();

    // For each model column, sets the limits from Globals.maxwidth and Globals.minwidth, the saved
    // width from displayWidth, and the header from Globals.columnHeaders. All four arrays must be
    // at least dataBase.getColumnCount() long.
    for (int i = 0; i < dataBase.getColumnCount(); i++) {
      TableColumn tc = cols.getColumn(i);
      tc.setMaxWidth(Globals.maxwidth[i]);
      tc.setMinWidth(Globals.minwidth[i]);
      tc.setPreferredWidth(displayWidth[i]);
      tc.setHeaderValue(Globals.columnHeaders[i]);
    }

    // set default sort in current state
    sorter.sortByColumn(0, false);

  } // end arrangeCol()

  /***********************************************************************
   * 
   * Escape the field to be updated in the database. Replaces each single
   * quote with two single quotes.
   * 
   * @param string_value
   *          String which must be checked
   * @return String with the requisite escape added in the
   *         correct locations.
   *  
   */
  private String checkEscape(String string_value) {

    // Example: "O'Brien" becomes "O''Brien", and text with no quote comes back unchanged. A null
    // argument throws at indexOf.
    String tempString = "";

    if (string_value.indexOf("'") >= 0) {
      tempString = string_value.replace("'", "''");
      System.out.println("Single quote Processed Excape Char " + tempString);
    } else
      tempString = string_value;

    return tempString;
  }

  /**
   * Reacts only to events from this frame, reached through the DepView.this identity check.
   */
  class SymWindow extends java.awt.event.WindowAdapter {
    public void windowClosing(java.awt.event.WindowEvent event) {
      Object object = event.getSource();
      if (object == DepView.this)
        DepView_windowClosing(event);
    }

    public void windowClosed(java.awt.event.WindowEvent event) {
      Object object = event.getSource();
      if (object == DepView.this)
        DepView_windowClosed(event);
    }
  }

  /**
   * Restores the edit-mode button visibility, then calls dispose, which does nothing here if
   * windowClosing has already run.
   */
  void DepView_windowClosed(java.awt.event.WindowEvent event) {
    saveButton.setVisible(true);
    Do_Query.setVisible(false);
    dispose();
  }

  /**
   * Closing from the title bar disposes without saving.
   */
  void DepView_windowClosing(java.awt.event.WindowEvent event) {
    dispose();
  }

  /**
   * Empty targets of the SymMouse and SymMouseMotion forwarders; they do nothing.
   */
  void DepView_mouseClicked(java.awt.event.MouseEvent event) {

  }

  void DepView_mouseEntered(java.awt.event.MouseEvent event) {

  }

  void DepView_mousePressed(java.awt.event.MouseEvent event) {
  }

  void DepView_mouseMoved(java.awt.event.MouseEvent event) {

  }

  /**
   * Empty target of SymFocus.
   */
  void STMT_focusGained(FocusEvent event) {

  }

  /**
   * The text and the two cyan markers only show which source DoQuery will use. DoQuery itself
   * reads jtoggle_qbe_sql.isSelected(), so selection alone decides the query.
   */
  void jtoggleQbeSql_actionPerformed(java.awt.event.ActionEvent event) {

    if ((jtoggle_qbe_sql.isSelected())) {
      jtoggle_qbe_sql.setText("Using the Filter Statement Below >");
      QBE.setVisible(false);
      STMT.setVisible(true);
    } else {
      jtoggle_qbe_sql.setText("Using the QBE above ^ ");
      QBE.setVisible(true);
      STMT.setVisible(false);
    }
  }

}
