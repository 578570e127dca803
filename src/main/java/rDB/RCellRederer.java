/*
 * Cell renderer with a fixed 20-point Times New Roman font and 100-pixel height, registered by
 * Helper for String columns.
 */
package rDB;

import java.awt.Dimension;
import java.awt.Font;

import javax.swing.table.DefaultTableCellRenderer;

public class RCellRederer extends DefaultTableCellRenderer
{
    public RCellRederer()
    {
	setFont(new Font("Times New Roman", Font.PLAIN, 20));
	Dimension d = new Dimension(getWidth(),100);
	setSize(d);
	setPreferredSize(d);
	setMinimumSize(d);
    }
}
