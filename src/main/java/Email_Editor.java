/*
 * Builds a fixed-layout Swing window for composing an email, with From, To, Cc and Subject fields,
 * a scrollable body pane, and Send, Clear and Close buttons. One shared listener routes each click
 * by comparing the event source with the three buttons. Send reads every field and passes the
 * values to ETS_Mail. Only a true result hides the window and sets the static Message_Sent flag; a
 * false result or an exception clears the flag and shows an error dialog. addNotify grows the
 * frame once by its insets and any menu bar, so the size set in the constructor becomes the size
 * of the area inside the borders.
 */
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * Window for composing an email and sending it through ETS_Mail.
 */
public class Email_Editor extends JFrame
{
	/**
	 * Static, so every editor window shares it. Only send_email writes it, and it reflects the
	 * latest send attempt from any window; opening, clearing or closing a window leaves it
	 * unchanged.
	 */
	static public boolean Message_Sent=false;
	
    public Email_Editor()
    {
		//=====================================================
    	/**
    	 * Use absolute positioning for the content pane
    	 */
		getContentPane().setLayout(null);

		//=====================================================
		/**
		 * Set the size of the window
		 */
		setSize(700,640);

		//=====================================================
		/**
		 * Keep the window hidden until it is explicitly shown
		 */
		setVisible(false);

		//=====================================================
		/**
		 * Setup the 'From' label and textfield properties
		 */
		From_Label.setRequestFocusEnabled(false);
		From_Label.setHorizontalAlignment(SwingConstants.RIGHT);
		From_Label.setHorizontalTextPosition(SwingConstants.RIGHT);
		From_Label.setText("From:");
		From_Label.setFont(new Font("Dialog", Font.BOLD, 12));
		getContentPane().add(From_Label);
		From_Label.setBounds(18,15,50,20);
		getContentPane().add(From_field);
		From_field.setFont(new Font("Dialog", Font.PLAIN, 12));
		From_field.setBounds(74,15,350,20);
		From_field.setEditable(true);
		// Each field names the next one, chaining Tab focus From, To, Cc, Subject and then the
		// body pane.
		From_field.setNextFocusableComponent(To_field);

		//=====================================================
		/**
		 * Setup the 'To' label and textfield properties
		 */
		To_Label.setRequestFocusEnabled(false);
		To_Label.setHorizontalAlignment(SwingConstants.RIGHT);
		To_Label.setHorizontalTextPosition(SwingConstants.RIGHT);
		To_Label.setText("To:");
		To_Label.setFont(new Font("Dialog", Font.BOLD, 12));
		getContentPane().add(To_Label);
		To_Label.setBounds(18,40,50,20);
		getContentPane().add(To_field);
		To_field.setBounds(74,40,350,20);
		To_field.setFont(new Font("Dialog", Font.PLAIN, 12));
		To_field.setNextFocusableComponent(Cc_field);

		//=====================================================
		/**
		 * Setup the 'Cc' label and textfield properties
		 */
		Cc_Label.setRequestFocusEnabled(false);
		Cc_Label.setHorizontalAlignment(SwingConstants.RIGHT);
		Cc_Label.setHorizontalTextPosition(SwingConstants.RIGHT);
		Cc_Label.setText("Cc:");
		Cc_Label.setFont(new Font("Dialog", Font.BOLD, 12));
		getContentPane().add(Cc_Label);
		Cc_Label.setBounds(19,65,50,20);
		getContentPane().add(Cc_field);
		Cc_field.setBounds(74,65,350,20);
		Cc_field.setFont(new Font("Dialog", Font.PLAIN, 12));
		Cc_field.setNextFocusableComponent(Subject_field);

		//=====================================================
		/**
		 * Setup the 'Subject' label and textfield properties
		 */
		getContentPane().add(Subject_field);
		Subject_field.setBounds(74,90,350,20);
		Subject_field.setFont(new Font("Dialog", Font.PLAIN, 12));
		Subject_field.setNextFocusableComponent(Email_text);
		Subject_label.setRequestFocusEnabled(false);
		Subject_label.setHorizontalAlignment(SwingConstants.RIGHT);
		Subject_label.setHorizontalTextPosition(SwingConstants.RIGHT);
		Subject_label.setText("Subject:");
		Subject_label.setFont(new Font("Dialog", Font.BOLD, 12));
		getContentPane().add(Subject_label);
		Subject_label.setBounds(18,90,50,20);

		//=====================================================
		/**
		 * Setup the scrollpane for the email text
		 */
		JScrollPane1.setOpaque(true);
		getContentPane().add(JScrollPane1);
		JScrollPane1.setBounds(10,115,690,510);
		// The text pane becomes the viewport's view, so the scroll pane scrolls it; the bounds set
		// next are only a starting size.
		JScrollPane1.getViewport().add(Email_text);
		Email_text.setBounds(0,0,677,382);
		Email_text.setFont(new Font("Courier", Font.PLAIN, 14));

		//=====================================================
		Send_B.setText("Send");
		getContentPane().add(Send_B);
		Send_B.setBounds(454,15,100,30);
		Send_B.setFont(new Font("Dialog", Font.BOLD, 14));
		Clear_B.setText("Clear");
		getContentPane().add(Clear_B);
		Clear_B.setBounds(454,50,100,30);
		Clear_B.setFont(new Font("Dialog", Font.BOLD, 14));
		Cancel_B.setText("Close");
		getContentPane().add(Cancel_B);
		Cancel_B.setBounds(454,85,100,30);
		Cancel_B.setFont(new Font("Dialog", Font.BOLD, 14));

		//==========================================================
		// Add action events to buttons
		//==========================================================
		SymAction lSymAction = new SymAction();
		// A single SymAction instance serves all three buttons and tells them apart by event
		// source.
		Send_B.addActionListener(lSymAction);
		Clear_B.addActionListener(lSymAction);
		Cancel_B.addActionListener(lSymAction);
		
		// Enter pressed in one of the single-line fields fires Send; in the body pane Enter is
		// still typed as text.
		getRootPane().setDefaultButton(Send_B);
	
	}//end constructor

    public Email_Editor(String sTitle)
    {
	    // The no-argument constructor must run first so that every component exists and is placed
	    // before the title is set.
	    this();
	    setTitle(sTitle);
    }
    
    public Email_Editor(String from, String to, String cc, String subject, String msg)
    {	    
	    // Chaining through the titled constructor builds the components before the fields are
	    // filled, so these setText calls act on placed components.
	    this("ETS Email Editor");
	    From_field.setText(from);
	    To_field.setText(to);
	    Cc_field.setText(cc);
	    Subject_field.setText(subject);
	    Email_text.setText(msg);
	    // Moves the caret to the start so a prefilled body opens scrolled to its first line rather
	    // than its end.
	    Email_text.setCaretPosition(0);
    }

    public void setVisible(boolean b)
    {
        // Every time the window is shown it jumps to (10, 0), dropping any position the user
        // dragged it to; hiding does not move it.
        if(b)
            setLocation(10, 0);
        super.setVisible(b);
    }

    static public void main(String args[])
    {
        // Builds and shows the window on the Swing event dispatch thread.
        SwingUtilities.invokeLater(() -> (new Email_Editor()).setVisible(true));
    }

    
    public void addNotify()
    {
		//===========================================
		// Record the size of the window prior to
		// calling parents addNotify.
		//===========================================
		Dimension size = getSize();
	
		super.addNotify();
	
		// The guard lets the growth happen only once, so a later addNotify call does not enlarge
		// the frame again by the same insets.
		if (frameSizeAdjusted)
		    return;
		frameSizeAdjusted = true;
		
		//===========================================
		// Adjust size of frame according to the
		// insets and menu bar
		//===========================================
		Insets insets = getInsets();
		JMenuBar menuBar = getRootPane().getJMenuBar();
		int menuBarHeight = 0;
		if (menuBar != null)
		    menuBarHeight = menuBar.getPreferredSize().height;
		// For example, with insets of 8 left, 8 right, 31 top and 8 bottom and no menu bar,
		// 700x640 becomes 716x679.
		setSize(insets.left + insets.right + size.width, insets.top + insets.bottom + size.height + menuBarHeight);
    }

    //==================================================
    
	boolean frameSizeAdjusted = false;
	
	JLabel To_Label = new JLabel();
	JTextField To_field = new JTextField();
	
	JLabel Cc_Label = new JLabel();
	JTextField Cc_field = new JTextField();
	
	JLabel From_Label = new JLabel();
	JTextField From_field = new JTextField();
	
	JScrollPane JScrollPane1 = new JScrollPane();
	
	JTextPane Email_text = new JTextPane();
	JTextField Subject_field = new JTextField();
	JLabel Subject_label = new JLabel();
	
	javax.swing.JButton Send_B = new javax.swing.JButton();
	javax.swing.JButton Clear_B = new javax.swing.JButton();
	javax.swing.JButton Cancel_B = new javax.swing.JButton();
	
	JOptionPane JOptionPane1 = new JOptionPane();

	//========================================================================================
    class SymAction implements ActionListener
	{
	    public void actionPerformed(ActionEvent event)
		{
		    Object object = event.getSource();
		    // The three tests are independent, but a click has one source, so at most one handler
		    // runs per event.
		    if(object == Send_B)
				SendB_actionPerformed(event);
		    if(object == Clear_B)
				ClearB_actionPerformed(event);
		    if(object == Cancel_B)
				CancelB_actionPerformed(event);
		}
	}

	//=============================================================
    void CancelB_actionPerformed (ActionEvent event)
	{
	    // Close only hides the window without disposing it, so field contents survive a later
	    // setVisible(true).
	    setVisible(false);
	}

	//=============================================================
    void SendB_actionPerformed (ActionEvent event)
	{
	    send_email();
	}

	//=============================================================
    void ClearB_actionPerformed (ActionEvent event)
	{
	    clear_form();
	}

	//=========================================================================
	void send_email()
	{
		try
		{
		    // The values go to ETS_Mail exactly as typed, with no trimming or checks, so empty
		    // fields are passed on as empty strings.
		    String strTo = To_field.getText();
		    String strCc = Cc_field.getText();
		    String strFrom = From_field.getText();
		    String strSubject = Subject_field.getText();
		    String strBody = Email_text.getText();
		    
		    ETS_Mail EM = new ETS_Mail();
		    // The boolean returned by ETS_Mail alone decides success or failure.
		    if( EM.ETS_Mail(strTo, strCc, strFrom, strSubject, strBody))
		    {
				setVisible(false);
				Message_Sent = true;
		    }
		    else
		    {
		    	Message_Sent = false;
		    	// The dialog is modal and tied to this window, which stays open with its fields
		    	// intact so the user can edit and retry.
		    	JOptionPane.showMessageDialog(this, "The e-mail was not sent.", "ERROR SENDING EMAIL", JOptionPane.ERROR_MESSAGE);
		    }
		}
		catch(Exception e)
		{
		    // Any exception from creating ETS_Mail or from the send call lands here; its text is
		    // printed to standard output and standard error and shown in the dialog.
		    Message_Sent = false;
	    	System.out.println("ERROR SENDING EMAIL: "+e);
	    	System.err.println(e);
	    	JOptionPane.showMessageDialog(this, "The e-mail was not sent:\n"+e, "ERROR SENDING EMAIL", JOptionPane.ERROR_MESSAGE);
		}


	}

	//=============================================================

	private void clear_form()
	{
	    // Empties all five inputs but leaves Message_Sent as it was.
	    From_field.setText("");
	    To_field.setText("");	
	    Cc_field.setText("");
	    Subject_field.setText("");
	    Email_text.setText("");
	
	}
	
	
}//end class
