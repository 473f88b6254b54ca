/*
 * Swing form that either creates a new user login or edits an existing user's profile. The
 * no-argument constructor builds the create-mode form by placing every component by absolute
 * position. The string constructor reuses it and then switches to edit mode: it clears `newuser`,
 * loads the user's row through `Users.get_user_data` and locks the fields that an update does not
 * write. Save goes to `Insert_NewUser` or `Update_OldUser` depending on `newuser`. Both build SQL
 * fragments from the field text, pass them to `Users`, and report the outcome in the `Message`
 * label. Clear either empties the form or reloads it from the database, and Close or the window's
 * close box hides the frame and then disposes it.
 */
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.swing.JComboBox;
import javax.swing.JFrame;

public class NewUser extends JFrame {
    /**
     * Builds the create-mode form. Each text field sits at x=186 with width 200, in rows about 28
     * pixels apart, and its label is right-aligned in a column to the left that ends near x=173.
     */
    public NewUser() {
        setTitle("New User");
        setFont(new Font("Dialog",Font.BOLD,14));
        newuser = true;
        // With no layout manager, `setBounds` is the only thing that positions a component, so
        // moving or resizing a field means editing its bounds by hand.
        getContentPane().setLayout(null);
        setSize(503,503);
        // This call goes through the `setVisible` override below, which only repositions the frame
        // when showing it, so here it just keeps the frame hidden.
        setVisible(false);
        getContentPane().add(LASTNAME);
        LASTNAME.setBackground(java.awt.Color.white);
        LASTNAME.setFont(new Font("Dialog",Font.PLAIN,14));
        LASTNAME.setBounds(186,175,200,25);
        getContentPane().add(FIRSTNAME);
        FIRSTNAME.setBackground(java.awt.Color.white);
        FIRSTNAME.setFont(new Font("Dialog",Font.PLAIN,14));
        FIRSTNAME.setBounds(186,203,200,25);
        getContentPane().add(EMAIL);
        EMAIL.setBackground(java.awt.Color.white);
        EMAIL.setFont(new Font("Dialog",Font.PLAIN,14));
        EMAIL.setBounds(186,232,200,25);
        getContentPane().add(HPHONE);
        HPHONE.setBackground(java.awt.Color.white);
        HPHONE.setFont(new Font("Dialog",Font.PLAIN,14));
        HPHONE.setBounds(186,260,200,25);
        getContentPane().add(WPHONE);
        WPHONE.setBackground(java.awt.Color.white);
        WPHONE.setFont(new Font("Dialog",Font.PLAIN,14));
        WPHONE.setBounds(186,288,200,25);
        getContentPane().add(ADDRESS);
        ADDRESS.setBackground(java.awt.Color.white);
        ADDRESS.setFont(new Font("Dialog",Font.PLAIN,14));
        ADDRESS.setBounds(186,316,200,25);
        getContentPane().add(loginname);
        loginname.setBackground(java.awt.Color.cyan);
        loginname.setFont(new Font("Dialog",Font.PLAIN,14));
        loginname.setBounds(186,69,200,25);
        // The password field's text and background are both cyan and the selection colours are
        // both white, so typed characters blend into the field and are not readable on screen.
        PWD.setSelectionColor(java.awt.Color.white);
        PWD.setFont(new Font("Dialog",Font.PLAIN,14));
        PWD.setSelectedTextColor(java.awt.Color.white);
        getContentPane().add(PWD);
        PWD.setBackground(java.awt.Color.cyan);
	PWD.setForeground(java.awt.Color.cyan);
        PWD.setBounds(186,98,200,25);

        getContentPane().add(STARTDATE);
        STARTDATE.setBackground(java.awt.Color.white);
        STARTDATE.setFont(new Font("Dialog",Font.PLAIN,14));
        STARTDATE.setBounds(186,344,200,25);

        getContentPane().add(TERMINATIONDATE);
        TERMINATIONDATE.setBackground(java.awt.Color.white);
        TERMINATIONDATE.setFont(new Font("Dialog",Font.PLAIN,14));
        TERMINATIONDATE.setBounds(186,372,200,25);

        TERMINATIONDATELabel.setHorizontalAlignment(javax.swing.SwingConstants. RIGHT);
        TERMINATIONDATELabel.setText("TERMINATIONDATE");
        TERMINATIONDATELabel.setFont(new Font("Dialog",Font.BOLD,14));
        getContentPane().add(TERMINATIONDATELabel);
        TERMINATIONDATELabel.setBounds(33,371,140,25);

        STARTDATELabel.setHorizontalAlignment(javax.swing.SwingConstants. RIGHT);
        STARTDATELabel.setText("STARTDATE");
        STARTDATELabel.setFont(new Font("Dialog",Font.BOLD,14));
        getContentPane().add(STARTDATELabel);
        STARTDATELabel.setBounds(33,343,140,25);

        PWDLabel.setHorizontalAlignment(javax.swing.SwingConstants. RIGHT);
        PWDLabel.setText("PASSWORD");
        PWDLabel.setFont(new Font("Dialog",Font.BOLD,14));
        PWDLabel.setOpaque(true);
        getContentPane().add(PWDLabel);
        PWDLabel.setForeground(new java.awt.Color(102,102,153));
        PWDLabel.setBounds(49,97,124,22);

        LOGINLabel.setHorizontalAlignment(javax.swing.SwingConstants. RIGHT);
        LOGINLabel.setText("LOGIN");
        LOGINLabel.setFont(new Font("Dialog",Font.BOLD,14));
        LOGINLabel.setOpaque(true);
        getContentPane().add(LOGINLabel);
        LOGINLabel.setForeground(new java.awt.Color(102,102,153));
        LOGINLabel.setBounds(120,68,53,20);

        ADDRESSLabel.setHorizontalAlignment(javax.swing.SwingConstants. RIGHT);
        ADDRESSLabel.setText("ADDRESS");
        ADDRESSLabel.setFont(new Font("Dialog",Font.BOLD,14));
        getContentPane().add(ADDRESSLabel);
        ADDRESSLabel.setBounds(34,315,140,25);

        WPHONELabel.setHorizontalAlignment(javax.swing.SwingConstants. RIGHT);
        WPHONELabel.setText("WPHONE");
        WPHONELabel.setFont(new Font("Dialog",Font.BOLD,14));
        getContentPane().add(WPHONELabel);
        WPHONELabel.setBounds(34,287,140,25);

        HPHONELabel.setHorizontalAlignment(javax.swing.SwingConstants. RIGHT);
        HPHONELabel.setText("HPHONE");
        HPHONELabel.setFont(new Font("Dialog",Font.BOLD,14));
        getContentPane().add(HPHONELabel);
        HPHONELabel.setBounds(34,259,140,25);

        EMAILLabel.setHorizontalAlignment(javax.swing.SwingConstants. RIGHT);
        EMAILLabel.setText("EMAIL");
        EMAILLabel.setFont(new Font("Dialog",Font.BOLD,14));
        getContentPane().add(EMAILLabel);
        EMAILLabel.setBounds(34,231,140,25);

        FIRSTNAMELabel.setHorizontalAlignment(javax.swing.SwingConstants. RIGHT);
        FIRSTNAMELabel.setText("FIRSTNAME");
        FIRSTNAMELabel.setFont(new Font("Dialog",Font.BOLD,14));
        getContentPane().add(FIRSTNAMELabel);
        FIRSTNAMELabel.setBounds(33,202,140,25);

        LASTNAMELabel.setHorizontalAlignment(javax.swing.SwingConstants. RIGHT);
        LASTNAMELabel.setText("LASTNAME");
        LASTNAMELabel.setFont(new Font("Dialog",Font.BOLD,14));
        getContentPane().add(LASTNAMELabel);
        LASTNAMELabel.setBounds(33,174,140,25);

        Save.setText("Create Login");
        Save.setFont(new Font("Dialog",Font.BOLD,14));
        Save.setActionCommand("Save");
        getContentPane().add(Save);
        Save.setBounds(29,421,137,22);

        Clear.setText("Clear");
        Clear.setFont(new Font("Dialog",Font.BOLD,14));
        Clear.setActionCommand("Clear");
        getContentPane().add(Clear);
        Clear.setBounds(184,421,100,21);

        Close.setText("Close");
        Close.setFont(new Font("Dialog",Font.BOLD,14));
        Close.setActionCommand("Close");
        getContentPane().add(Close);
        Close.setBounds(300,421,100,20);

        JLabel1.setText("LOGIN AND PWD REQUIRED:");
        JLabel1.setFont(new Font("Dialog",Font.BOLD,14));
        getContentPane().add(JLabel1);
        JLabel1.setForeground(java.awt.Color.red);
        JLabel1.setBounds(25,47,280,22);

	// The confirmation field uses the same colour scheme as `PWD`, so both passwords stay
	// unreadable while typing.
	PWD2.setSelectionColor(java.awt.Color.white);
        PWD2.setSelectedTextColor(java.awt.Color.white);
        getContentPane().add(PWD2);
        PWD2.setBackground(java.awt.Color.cyan);
	PWD2.setForeground(java.awt.Color.cyan);
        PWD2.setBounds(186,127,200,25);

        UTLabel.setHorizontalAlignment(javax.swing.SwingConstants. RIGHT);
        UTLabel.setText("User Type");
        UTLabel.setFont(new Font("Dialog",Font.BOLD,14));
        UTLabel.setOpaque(true);
        getContentPane().add(UTLabel);
        UTLabel.setForeground(new java.awt.Color(102,102,153));
        UTLabel.setBounds(49,149,124,22);

	// The combo's items come from `Globals.user_type_Enum` when the field is initialised. Index 0
	// is treated as "no type chosen" by both save paths.
	getContentPane().add(UserType);
        UserType.setBounds(186,149,200,25);

	JLabel2.setHorizontalAlignment(javax.swing.SwingConstants. RIGHT);
        JLabel2.setText("PASSWORD AGAIN");
        JLabel2.setFont(new Font("Dialog",Font.BOLD,14));
        JLabel2.setOpaque(true);
        getContentPane().add(JLabel2);
        JLabel2.setForeground(new java.awt.Color(102,102,153));
        JLabel2.setBounds(15,127,163,25);


	title.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        title.setText("New User");
        newuser = true;
        getContentPane().add(title);
        title.setFont(new Font("Dialog",Font.BOLD,20));
        title.setBounds(77,5,306,40);

        // `Message` is shown inside the scroll pane's viewport. It is the single status line that
        // every save, clear and reload writes its result to.
        getContentPane().add(JScrollPane1);
        JScrollPane1.setBounds(23,459,453,37);
        JScrollPane1.getViewport().add(Message);
        Message.setBackground(new java.awt.Color(70,173,185));
        Message.setBounds(0,0,450,34);

        //{{REGISTER_LISTENERS
        SymWindow aSymWindow = new SymWindow();
        // Closing this window goes through `SymWindow` to `CloseIt`. Save, Close and Clear share
        // one `SymAction` listener that tells them apart by event source.
        this.addWindowListener(aSymWindow);
        SymAction lSymAction = new SymAction();
        Save.addActionListener(lSymAction);
        Close.addActionListener(lSymAction);
        Clear.addActionListener(lSymAction);
        //}}
    }

    /**
     * Edit-mode constructor. `this()` must run first so that every component exists before it is
     * relabelled. Setting `newuser` to false makes Save update instead of insert and makes Clear
     * reload instead of empty. `login` keeps the name that the update and the reload key on.
     */
    public NewUser(String updateloginname) {
        this();
        this.title.setText(updateloginname);
        this.setTitle(updateloginname);
        newuser = false;
        this.login = updateloginname;
        JLabel1.setText("You can edit on white text field");
        loginname.setText(updateloginname);
        // The login name is the key passed to `update_old_user`, so it cannot be changed here.
        loginname.setEditable(false);
	STARTDATE.setBackground(java.awt.Color.cyan);
	TERMINATIONDATE.setBackground(java.awt.Color.cyan);
	Save.setBounds(29,421,100,22);
        Save.setText("Update");
	Clear.setBounds(150,421,100,21);
        Clear.setText("Reload");
        try{
           // Fills the form from the first row returned. Password and dates are displayed but made
           // read-only because `Update_OldUser` never writes them.
           ResultSet rslogin = Users.get_user_data(updateloginname);
           rslogin.next();
           PWD.setText(rslogin.getString("PWD"));
	   PWD2.setText(rslogin.getString("PWD"));
	   UserType.setSelectedItem(rslogin.getString("USER_TYPE"));
	   PWD.setEditable(false);
	   PWD2.setEditable(false);
	   // Only admin users may change the user type. For everyone else the combo is disabled, but
	   // its loaded value is still sent back on update.
	   if (!Globals.Admin_user) {
	       UserType.setEnabled(false);
	   }
           LASTNAME.setText(rslogin.getString("LastName"));
           FIRSTNAME.setText(rslogin.getString("FirstName"));
           EMAIL.setText(rslogin.getString("Email"));
           HPHONE.setText(rslogin.getString("HPhone"));
           WPHONE.setText(rslogin.getString("WPhone"));
	   ADDRESS.setText(rslogin.getString("Address"));
           STARTDATE.setText(rslogin.getString("StartDate"));
	   STARTDATE.setEditable(false);
           TERMINATIONDATE.setText(rslogin.getString("TerminationDate"));
	   TERMINATIONDATE.setEditable(false);
	   rslogin.close();
	}catch(Exception e) {
           System.out.println("Error getting the User ResultSet:"+e);
	}
    }

    /**
     * Shows or hides the component depending on the boolean flag b.
     * @param b  if true, show the component; otherwise, hide the component.
     * @see java.awt.Component#isVisible
     */    
    public void setVisible(boolean b) {
        // When the frame is shown it first moves to the shared `Globals` frame position, so every
        // form opens at the same place on screen.
        if(b) {
        setLocation(Globals.FRAME_x, Globals.FRAME_y);
        }
    super.setVisible(b);
    }

    /**
     * True in create mode and false in edit mode. `Save_actionPerformed` and
     * `Clear_actionPerformed` both branch on it.
     */
    public boolean newuser = true;
    /**
     * Login of the user being edited. It stays empty in create mode.
     */
    public String login="";

    static public void main(String args[]) {
    }

    /**
     * Captures the designed size (503x503 from the constructor) before the native peer exists.
     * After `super.addNotify`, insets are known, and the frame grows once so the content area
     * keeps that size. For example, with a 30-pixel top inset, 4-pixel other insets and no menu
     * bar, the frame becomes 511 wide by 537 tall. `frameSizeAdjusted` keeps later `addNotify`
     * calls from growing it again.
     */
    public void addNotify() {
        // Record the size of the window prior to calling parents addNotify.
       Dimension d = getSize();

        super.addNotify();

        if ( frameSizeAdjusted  )
            return;
        frameSizeAdjusted = true;

        // Adjust size of frame according to the insets and menu bar
        Insets insets = getInsets();
        javax.swing.JMenuBar menuBar = getRootPane().getJMenuBar();
        int menuBarHeight = 0;
        if ( menuBar != null )
            menuBarHeight = menuBar.getPreferredSize().height;
        setSize( insets.left + insets.right + d.width, insets.top + insets.bottom + d.height + menuBarHeight );

    }

    // Used by addNotify
    boolean frameSizeAdjusted = false;

    //{{DECLARE_CONTROLS
    javax.swing.JTextField LASTNAME = new javax.swing.JTextField();
    javax.swing.JTextField FIRSTNAME = new javax.swing.JTextField();
    javax.swing.JTextField EMAIL = new javax.swing.JTextField();
    javax.swing.JTextField HPHONE = new javax.swing.JTextField();
    javax.swing.JTextField WPHONE = new javax.swing.JTextField();
    javax.swing.JTextField ADDRESS = new javax.swing.JTextField();
    javax.swing.JTextField loginname = new javax.swing.JTextField();
    javax.swing.JTextField PWD = new javax.swing.JTextField();
    javax.swing.JTextField STARTDATE = new javax.swing.JTextField();
    javax.swing.JTextField TERMINATIONDATE = new javax.swing.JTextField();
    javax.swing.JLabel TERMINATIONDATELabel = new javax.swing.JLabel();
    javax.swing.JLabel STARTDATELabel = new javax.swing.JLabel();
    javax.swing.JLabel PWDLabel = new javax.swing.JLabel();
    javax.swing.JLabel UTLabel = new javax.swing.JLabel();
    javax.swing.JLabel LOGINLabel = new javax.swing.JLabel();
    javax.swing.JLabel ADDRESSLabel = new javax.swing.JLabel();
    javax.swing.JLabel WPHONELabel = new javax.swing.JLabel();
    javax.swing.JLabel HPHONELabel = new javax.swing.JLabel();
    javax.swing.JLabel EMAILLabel = new javax.swing.JLabel();
    javax.swing.JLabel FIRSTNAMELabel = new javax.swing.JLabel();
    javax.swing.JLabel LASTNAMELabel = new javax.swing.JLabel();
    javax.swing.JButton Save = new javax.swing.JButton();
    javax.swing.JButton Clear = new javax.swing.JButton();
    javax.swing.JButton Close = new javax.swing.JButton();
    javax.swing.JLabel JLabel1 = new javax.swing.JLabel();
    javax.swing.JTextField PWD2 = new javax.swing.JTextField();
    javax.swing.JLabel JLabel2 = new javax.swing.JLabel();
    javax.swing.JLabel title = new javax.swing.JLabel();
    javax.swing.JScrollPane JScrollPane1 = new javax.swing.JScrollPane();
    javax.swing.JLabel Message = new javax.swing.JLabel();
    /**
     * The combo is built from the shared `Globals` list. `ClearIt` later selects one of its
     * entries by text.
     */
    javax.swing.JComboBox UserType = new javax.swing.JComboBox(Globals.user_type_Enum);
    //}}

    public void dispose()
	{ 
	    // `isInDispose` lets `super.dispose` run only once, even if `dispose` is re-entered during
	    // disposal.
	    if(!isInDispose) {
		isInDispose = true;
		super.dispose();
	    }
	}

    boolean isInDispose = false;

    class SymWindow extends java.awt.event.WindowAdapter {
        /**
         * Reacts only when the source is this frame, so the adapter has no effect if it is
         * attached to another window.
         */
        public void windowClosing(java.awt.event.WindowEvent event) {
            Object object = event.getSource();
            if (object == NewUser.this)
                NewUser_windowClosing(event);
        }

    	public void windowOpened(java.awt.event.WindowEvent event) {
            Object object = event.getSource();
	}   
    }

    // Doubles single quotes so the text can sit inside an SQL string literal
    static String sqlQuote(String text)
	{
	   // Doubles each quote so the text can sit between SQL single quotes; for example, `O'Brien`
	   // becomes `O''Brien`. Null comes back as null.
	   return text == null ? null : text.replace("'", "''");
	}

    void Insert_NewUser()
	{
           
	   // Checks run in this order: login and password must be non-empty, the two passwords must
	   // match, and the current user must pass `check_login`. Each failure sets a message and
	   // returns before anything is encrypted or inserted.
	   if ( loginname.getText().equals("") 
		|| PWD.getText().equals("")
		|| loginname.getText() == null) {
	       Message.setText("Please fill in the Login and Password fields.");
	       return;
	   };
	   if (!PWD.getText().equals(PWD2.getText())) {
	       Message.setText("Passwords do not match.");
	       return;
	   }
	   // A negative result from `Users.check_login` for the signed-in login means the current user
	   // may not create accounts.
	   if(Users.check_login(Globals.Login)< 0) {
	      Message.setText("Sorry, you do not have authority to add new user. Please see the adminstrator.");
	      return;
	   }
	   
	   // Only the output of `PasswordDialog.cryptPwd` goes into the insert, not the typed
	   // password.
	   String encrypted_PWD	= PasswordDialog.cryptPwd(PWD.getText());
	   String user_type = "";
	   // Index 0 leaves the user type as an empty string, which is inserted as `''`.
	   if( UserType.getSelectedIndex() >= 1 ) 
		user_type = UserType.getSelectedItem().toString();
	   // The start date defaults to the SQL expression `CURRENT_DATE`. Only text exactly 8
	   // characters long is converted with `MM/DD/YY`, so a 6-character entry such as a date
	   // without leading zeros falls back to the current date without warning.
	   String start_date = "CURRENT_DATE";
	   if(STARTDATE.getText().length() == 8)
		start_date = "to_date('"+sqlQuote(STARTDATE.getText())
			+"','MM/DD/YY')";
           // The value list runs in this order: last name, first name, email, home phone, work
           // phone, address, login, encrypted password, start date, termination date, user type,
           // then the two `Globals` `bmrbnum` values unquoted. `NULLIF` turns an empty termination
           // field into NULL before `to_date`, so no termination date is stored.
           if(Users.create_new_user("'"+sqlQuote(LASTNAME.getText())+"','"
			+sqlQuote(FIRSTNAME.getText())+"','"
			+sqlQuote(EMAIL.getText())+"','"
			+sqlQuote(HPHONE.getText())+"','"
			+sqlQuote(WPHONE.getText())+"','"
			+sqlQuote(ADDRESS.getText())+"','"
			+sqlQuote(loginname.getText())+"','"
			+encrypted_PWD+"',"
			+start_date+","
			+"to_date(NULLIF('"+sqlQuote(TERMINATIONDATE.getText())+"', ''),'MM/DD/YY'),"
			+"'"+sqlQuote(user_type)+"',"
			+Globals.bmrbnum_Base+","
			+Globals.bmrbnum_Max+""))
	       Message.setText("Successfully Saved.");
	   else
	       Message.setText("Error. New User Not Inserted.");
	}
    
    	/**
    	 * Builds a SET-style list of the six profile columns plus `USER_TYPE` and passes it with
    	 * `login` as the key. Password and dates are never written here, which is why edit mode
    	 * locks those fields.
    	 */
    	void Update_OldUser()
	{
	   System.out.println(login);
	   String user_type = "";
	   // As on insert, index 0 writes an empty user type.
	   if( UserType.getSelectedIndex() >= 1 ) 
		user_type = UserType.getSelectedItem().toString();
	      if(Users.update_old_user(
			 "LastName='"+sqlQuote(LASTNAME.getText())+"', "
			 +"FirstName='"+sqlQuote(FIRSTNAME.getText())+"', "
			 +"Email='"+sqlQuote(EMAIL.getText())+"', "
			 +"HPhone='"+sqlQuote(HPHONE.getText())+"', "
			 +"WPhone='"+sqlQuote(WPHONE.getText())+"', "
			 +"Address='"+sqlQuote(ADDRESS.getText())+"', "
			 +"USER_TYPE = '"+sqlQuote(user_type)+"' ",
					 login))
	       Message.setText("Successfully Updated.");
	   else
	       Message.setText("Error. Update Failed.");
	}
       /**
        * Routes each button click by its source to the matching handler. Sources other than the
        * three buttons are ignored.
        */
       class SymAction implements java.awt.event.ActionListener {
        public void actionPerformed(java.awt.event.ActionEvent event) {
            Object object = event.getSource();
            if (object == Save)
                Save_actionPerformed(event);
            else if (object == Close)
                Close_actionPerformed(event);
	    else if (object == Clear)
	        Clear_actionPerformed(event);
        }
    } 
  

    /**
     * `newuser` is set by the constructor used, so a form opened for an existing user always
     * updates and never inserts.
     */
    void Save_actionPerformed(java.awt.event.ActionEvent event)
	{
	   if(!newuser)
	       Update_OldUser();
	   else
	       Insert_NewUser();
	}

    void Close_actionPerformed(java.awt.event.ActionEvent event)
        {
	    CloseIt();
	}

    void NewUser_windowClosing(java.awt.event.WindowEvent event)
        {
	    CloseIt();
	}
    /**
     * Hides the frame first and then calls `JFrame`'s `dispose` directly rather than this class's
     * override.
     */
    void CloseIt()
        {
	    setVisible(false);
	    super.dispose();
        }
        
    void Clear_actionPerformed(java.awt.event.ActionEvent event)
        {
            // In edit mode the login field is locked and non-empty, so this branch reloads. An
            // empty login or create mode empties the form instead.
            if(newuser || loginname.getText().equals("")) {
		ClearIt();
		Message.setText("Clear New User Input.");
	    } else {
		ReloadIt();
		Message.setText("Reload User Profile.");
	    }
	}
    void ClearIt()
        {
	    loginname.setText("");
	    PWD.setText("");
	    PWD2.setText("");
	    // Resets the type by its text. If "Annotator 2" is not among the combo's items,
	    // `JComboBox` leaves the previous selection in place.
	    UserType.setSelectedItem("Annotator 2");

	    LASTNAME.setText("");
	    FIRSTNAME.setText("");
	    EMAIL.setText("");
	    HPHONE.setText("");
	    WPHONE.setText("");
	    ADDRESS.setText("");
	    // The dates are only cleared in create mode, since edit mode never reaches `ClearIt` with
	    // a non-empty login.
	    STARTDATE.setText("");
	    TERMINATIONDATE.setText("");
        }

    /**
     * Restores only the six editable profile fields from the database, keyed by `login`. User
     * type, passwords and dates keep their current on-screen values. Errors are printed and leave
     * any fields already refreshed as they are.
     */
    void ReloadIt()
        {
           try{
               ResultSet rslogin = Users.get_user_data(login);
	       rslogin.next();
	       LASTNAME.setText(rslogin.getString("LastName"));
	       FIRSTNAME.setText(rslogin.getString("FirstName"));
	       EMAIL.setText(rslogin.getString("Email"));
	       HPHONE.setText(rslogin.getString("HPhone"));
	       WPHONE.setText(rslogin.getString("WPhone"));
	       ADDRESS.setText(rslogin.getString("Address"));
	       rslogin.close();
	   }catch(Exception e) {
	         System.out.println("Error reloading the User ResultSet:"+e);
    	   }
            
        }

/**
 * Runs a fixed query on `USER_UPDATE_PRIVS` ordered by `USER_TYPE` and appends each row's
 * `dbColumn` value to the given combo. Existing items are not removed, so a second call adds every
 * type again.
 */
private void populate_ComboBox_List(JComboBox dbComb, String dbColumn)
    {
    	ResultSet rsValue = null;
    	try{
    	 	rsValue = RunSQL.runQuery("SELECT USER_TYPE  "
				+"FROM USER_UPDATE_PRIVS ORDER BY USER_TYPE");
	while (rsValue.next())
	    {
		dbComb.addItem(rsValue.getString(dbColumn));
            }
        //** close resultset **/
        rsValue.close();
    	}catch (SQLException e) {System.err.println("Error in PasswordDialog.populate_ComboBox_List query user_update_privs for column:   "+dbColumn+".");
    		// On an `SQLException` the combo keeps the items added before the failure, and the
    		// error is only written to stderr.
    		System.err.println(e);
    	};

    }


}
