/*
 * The text a control is built with doubles as its key: set looks it up in NAME, whose index picks
 * the matching row of B2 or B3, then cuts the two-letter prefix to leave the shown text. Radio
 * groups skip that step; they are built here from a list of values and laid out as a grid from
 * their row. Both paths use one font and add to the same panel.
 */
package enri;

import java.awt.Font;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

/**
 * Lays out the side panel: each control, named by its field name, gets its text, font and bounds
 * for the layout z (2: 204 px wide, 3: 324 px wide).
 */
public class ViewerStyle {
	/**
	 * NAME, B2 and B3 are parallel, so entry i of each belongs to the same control; a new control
	 * needs an entry at the same place in all three.
	 */
	static final String[] NAME={"lbLogo", "btOpen", "btStart", "btStop", "btExit",
		"lbMode", "rb1", "lbBai", "rb3", "lbRange", "rb2", "lbSolo", "tfSolo", "lbNot",
		"chDEP", "chARR", "chTag1", "chTag2", "chType", "lbColor"};
	// x, y, w, h; radio groups add the number of columns
	static final int[][] B2={{0,0,204,64}, {8,70,92,26}, {104,70,92,26}, {8,100,92,26},
		{104,100,92,26}, {8,132,80,18}, {8,150,96,22,2}, {8,178,100,18}, {8,196,64,22,3},
		{110,268,90,18}, {110,290,90,22,1}, {8,526,80,18}, {8,546,110,24}, {120,546,84,24},
		{8,580,92,22}, {104,580,92,22}, {8,608,64,22}, {72,608,64,22}, {136,608,64,22},
		{26,720,100,18}};
	static final int[][] B3={{0,0,324,64}, {8,70,150,34}, {166,70,150,34}, {8,108,150,34},
		{166,108,150,34}, {8,146,150,24}, {8,170,150,30,2}, {8,202,150,24}, {8,226,100,30,3},
		{160,288,150,28}, {160,318,150,30,1}, {8,532,150,28}, {8,562,180,34}, {196,562,128,34},
		{8,602,150,30}, {166,602,150,30}, {8,636,100,30}, {110,636,100,30}, {212,636,100,30},
		{112,706,150,30}};
	static final String[] MODE={"Replay", "Snapshot"};
	JPanel panel;
	int[][] b;
	Font font;

	public ViewerStyle(JPanel panel, int z) {
		this.panel=panel;
		// Any z other than 2 takes the wide layout and the larger font.
		b=(z==2)?B2:B3;
		font=new Font("Dialog", Font.BOLD, (z==2)?12:20);
	}

	int[] bounds(String name) {
		for (int i=0; i<NAME.length; i++)
			if (NAME[i].equals(name))
				return b[i];
		// An unknown name throws instead of falling back to a position; by then set has already
		// replaced the control's text.
		throw new IllegalArgumentException(name);
	}

	public void set(JComponent c) {
		String name;
		if (c instanceof JLabel) {
			name=((JLabel)c).getText();
			((JLabel)c).setText(name.equals("lbLogo")?"":name.substring(2));
		} else if (c instanceof JTextField) {
			name=((JTextField)c).getText();
			((JTextField)c).setText(name.substring(2));
		} else {
			name=((AbstractButton)c).getText();
			((AbstractButton)c).setText(name.substring(2));
		}
		int[] r=bounds(name);
		c.setFont(font);
		c.setBounds(r[0], r[1], r[2], r[3]);
		panel.add(c);
	}

	public JRadioButton[] set(String name, int[] values, int selected) {
		int[] r=bounds(name);
		ButtonGroup bg=new ButtonGroup();
		JRadioButton[] rb=new JRadioButton[values.length];
		for (int i=0; i<values.length; i++) {
			// rb1 values index MODE, so 0 shows Replay; other groups show the number itself.
			rb[i]=new JRadioButton(name.equals("rb1")?MODE[values[i]]:String.valueOf(values[i]));
			rb[i].setFont(font);
			// The fifth entry is the column count: for rb3 in B2 (8,196,64,22,3), button 4 sits in
			// column 1, row 1, at x 8+64=72, y 196+22=218.
			rb[i].setBounds(r[0]+i%r[4]*r[2], r[1]+i/r[4]*r[3], r[2], r[3]);
			bg.add(rb[i]);
			panel.add(rb[i]);
		}
		// selected must be an index into values, or this throws.
		rb[selected].setSelected(true);
		return rb;
	}
}
