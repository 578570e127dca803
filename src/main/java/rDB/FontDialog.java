/*
 * Shows a modal list of font sizes for DBMain's settings menu; the caller reads getFontSize after
 * setVisible(true) returns.
 */
package rDB;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

/**
 * Modal font-size picker. getFontSize gives the chosen size, or -1 if OK was not pressed on a size.
 */
public class FontDialog extends JDialog implements ActionListener
{
    private JList jlFontSize;
    private JButton jbOk = new JButton("ok");
    private JButton jbCancel = new JButton("cancel");
    private DBMain owner;
    /**
     * Reset to -1 on every opening, so a cancelled or closed dialog reports no choice.
     */
    private int mrResult;
    public FontDialog(DBMain owner)
    {
	super(owner, "Schriftgröße", true);
	this.owner = owner;
	// Twenty sizes in steps of 2: index 0 gives 12, index 19 gives 12 + 38 = 50.
	Integer[] fontsizes = new Integer[20];
	for(int i = 0; i < fontsizes.length; i++)
	{
	    fontsizes[i] = 12 + 2*i;
	}

	jlFontSize = new JList(fontsizes);
	jlFontSize.getSelectionModel().setSelectionMode(
		ListSelectionModel.SINGLE_SELECTION);

	JPanel jpButtons = new JPanel(new GridLayout(1, 0));
	jpButtons.add(jbOk);
	jpButtons.add(jbCancel);
	jbOk.addActionListener(this);
	jbCancel.addActionListener(this);

	getContentPane().add(jpButtons, BorderLayout.SOUTH);
	getContentPane().add(new JScrollPane(jlFontSize),BorderLayout.CENTER);
	
	// Enter in the dialog triggers OK.
	getRootPane().setDefaultButton(jbOk);	
	pack();
    }
    
    public void setVisible(boolean b)
    {
	if(b)
	{
	    // Preselects the current shared size; the default 30 is index 9 of the list.
	    jlFontSize.setSelectedValue(Helper.getFont().getSize(), true);
	    setLocationRelativeTo(owner);
	    mrResult = -1;
	}
	super.setVisible(b);
    }
    
    public int getFontSize()
    {
	return mrResult;
    }
    
    public void actionPerformed(ActionEvent e)
    {
	if(e.getSource() == jbOk)
	{
	    // OK with no row selected also yields -1; Cancel keeps the -1 set on opening, and either
	    // button hides the dialog.
	    mrResult = jlFontSize.isSelectionEmpty() ? -1 : (Integer)jlFontSize.getSelectedValue(); 
	}
	if(e.getSource() == jbCancel)
	{
	}
	setVisible(false);
    }
}
