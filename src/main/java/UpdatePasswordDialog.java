/*
 * Dialog that asks twice for a new password for one login and stores it in the form returned by
 * PasswordDialog.cryptPwd. Every constructor funnels into the three-argument one, which places
 * components at fixed positions and wires SymAction to OK and Cancel. OK runs UpdatePwd, which
 * checks the two fields in order, writes the result through Users.update_old_user and reports each
 * outcome in the two message labels. The dialog closes on a successful update or on Cancel.
 */
import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPasswordField;

public class UpdatePasswordDialog extends Dialog
{
        public UpdatePasswordDialog(Frame parent, String title, String login)
        {
                super(parent,title);
                // getParent returns the owner frame, so a null parent fails here.
                Rectangle r = this.getParent().getBounds();
                // place the dialog at the parent's top-left corner
		this.setLocation(r.x,r.y);
		Toolkit.getDefaultToolkit().beep(); // sound alarm.
                Login_ID = login;
        // Title names the login whose password is being changed.
        this.setTitle("New Passwd for " + Login_ID);
        setLayout(null);

        setSize(346,220);
        setVisible(false);
        passwordLabel.setText("Password:");
        passwordLabel.setFont(new Font("Dialog", Font.BOLD, 14));
        add(passwordLabel);
        passwordLabel.setBounds(10, 38, 85, 22);
        password2Label.setText("Re-type Password:");
        password2Label.setFont(new Font("Dialog", Font.BOLD, 14));
        add(password2Label);
        password2Label.setBounds(10, 80, 90, 22);
        add(passTextField);
        passTextField.setBounds(110, 28, 120, 30);
        passTextField.setFont(new Font("Dialog", Font.PLAIN, 14));
        passTextField.setBackground(Color.white);
        // Only the second field gets an explicit echo character; the first keeps the
        // JPasswordField default.
        pass2TextField.setEchoChar('*');
        add(pass2TextField);
        pass2TextField.setBounds(110, 70, 120, 30);
        pass2TextField.setFont(new Font("Dialog", Font.PLAIN, 14));
        add(Message);
        add(Message2);
        Message.setFont( new Font("Dialog", Font.PLAIN, 14) );
	Message.setBounds(15, 148, 316, 25);
        Message2.setFont( new Font("Dialog", Font.PLAIN, 14) );
        Message2.setBounds(15, 175, 316, 25);
                okButtonJ.setText("OK");
                okButtonJ.setFont(new Font("Dialog", Font.BOLD, 14));
                okButtonJ.setActionCommand("OK");
                add(okButtonJ);
                okButtonJ.setBounds(76,115,65,34);
                CancelButton.setText("Cancel");
                CancelButton.setFont(new Font("Dialog", Font.BOLD, 14));
                CancelButton.setActionCommand("Cancel");
                add(CancelButton);
                CancelButton.setBounds(157,115,85,34);

        SymAction lSymAction = new SymAction();
        okButtonJ.addActionListener(lSymAction);
        CancelButton.addActionListener(lSymAction);
        }
        /**
         * Convenience constructors default the title to "Username/Password" and the login to
         * Globals.Login; the modal variants set modality after construction, before the dialog is
         * shown.
         */
        public UpdatePasswordDialog(Frame parent)
        { this(parent, "Username/Password", Globals.Login); }
        public UpdatePasswordDialog(Frame parent, boolean modal)
        {
                this(parent);
                setModal(modal);
        }
        public UpdatePasswordDialog(Frame parent, boolean modal, String login)
        {
                this(parent, "Username/Password", login);
                setModal(modal);
        }
        public UpdatePasswordDialog(Frame parent, String title, boolean modal)
        {
                this(parent, title, Globals.Login);
                setModal(modal);
        }
        /**
         * Both getters return the field text as a String through JPasswordField.getText.
         */
        public String getPassword()
        { return  passTextField.getText(); }
        public String getPassword2()
        { return  pass2TextField.getText(); }

        /**
         * Runs once: enlarges the dialog by its insets and shifts each child by the left and top
         * insets, because null-layout positions start at the outer corner. Example: left 4, top 23
         * moves OK from (76,115) to (80,138).
         */
        public void addNotify()
        {
          Dimension size = getSize();
          super.addNotify();

          if (fComponentsAdjusted)
                  return;
// Adjust components according to the insets
                Insets insets = getInsets();
                setSize(insets.left + insets.right + size.width, insets.top
                        + insets.bottom + size.height);
                Component components[] = getComponents();
                for (int i = 0; i < components.length; i++)
                {
                        Point p = components[i].getLocation();
                        p.translate(insets.left, insets.top);
                        components[i].setLocation(p);
                }
                fComponentsAdjusted = true;
        }
        boolean fComponentsAdjusted = false;
        String Login_ID = "";
        Label passwordLabel = new Label();
        Label password2Label = new Label();
        JPasswordField passTextField = new JPasswordField();
        JPasswordField pass2TextField = new JPasswordField();
        JLabel Message = new JLabel();
        JLabel Message2 = new JLabel();
        JButton okButtonJ = new JButton();
        JButton CancelButton = new JButton();

/**
 * Clears both messages, then the first failing check sets them and returns false: empty field,
 * mismatch, then fewer than 6 characters. Example: "abc" twice passes the first two checks and
 * fails on length.
 */
boolean UpdatePwd()
{
        Message.setText("");
        Message2.setText("");
  if( (passTextField.getText().equals("")) || (pass2TextField.getText().equals(""))
         || (passTextField.getText().equals(null)) || (pass2TextField.getText().equals(null)) )
                {
                Message.setText("Passwords can not be NULL.");
                Message2.setText("Please retry.");
                return(false);
                }
   if ( !passTextField.getText().equals( pass2TextField.getText() )) {  // Passwords don't match.
                Message.setText("Passwords do not match.");
                Message2.setText("Please retry.");
     return(false);
   }
   if( passTextField.getText().length() < 6 ) // Password is too short.
   {
                Message.setText("Passwords must be at least 6");
                Message2.setText("characters long.  Please retry.");
                      return(false);
   }
   try
   { String cryptPwd = PasswordDialog.cryptPwd(passTextField.getText());
     // Encrypted value is embedded as a quoted SQL assignment that Users.update_old_user applies
     // to Login_ID.
     String setClause = "PWD='"+cryptPwd+"'";
     if(!Users.update_old_user( setClause, Login_ID ) ) {
                Message.setText("Update failed.");
                return(false);
     }
     Message.setText("OK");  // Update succeeded.
     // Closes the dialog only on success; every failure leaves it open for another try.
     Close();
     return(true);
   }
   catch (Exception e)
   { System.out.println("Error getting the User ResultSet:"+e);
     Message.setText("Update failed."); }
     return(false);
}

        class SymAction implements java.awt.event.ActionListener
        { public void actionPerformed(java.awt.event.ActionEvent event)
          { Object object = event.getSource();
            if (object == okButtonJ)
                        okButtonJ_actionPerformed(event);
                else if (object == CancelButton)
                        CancelButton_actionPerformed(event);
         }
        }

    /**
     * On failure UpdatePwd has already set the on-screen message; this only logs.
     */
    void okButtonJ_actionPerformed(java.awt.event.ActionEvent event)
    { if ( !UpdatePwd() )
      { System.err.println("Invalid Password."); }
    }

/**
 * Clears both fields when the mouse is released over the first field.
 */
class SymMouse extends java.awt.event.MouseAdapter
{
  public void mouseReleased(java.awt.event.MouseEvent event)
  {
    Object object = event.getSource();
    if (object == UpdatePasswordDialog.this.passTextField)
            passTextField_MouseReleased(event);

  }
}
        void passTextField_MouseReleased(java.awt.event.MouseEvent ee)
        {  passTextField.setText("");
                pass2TextField.setText("");
        }

/**
 * Hides the dialog and then releases it through super.dispose.
 */
void Close()
{
		setVisible(false);     // hide the Dialog
		super.dispose();
 }

    void CancelButton_actionPerformed(java.awt.event.ActionEvent event)
    { Close(); }


}
