/*
 * Builds a full-screen Swing viewer that replays a chosen recorded data file on an airport map.
 * The frame places a drawing canvas (ca1) on the left and a control strip (pa2) on the right, and
 * acts as the listener for every widget. Opening a file creates the DataBank (db), picks a map
 * origin from a four-character code in the file's path, and resets every switch, range and speed.
 * After that, buttons, checkboxes, radios, lists, Enter and mouse clicks change db.flag, db.mode,
 * db.speed and the canvas switches, and often call db.oneshot(). Until a file is opened db is
 * null, so most handlers return early.
 */
package zenteTec;

import enri.Chooser;
import enri.Coordinate;
import enri.ViewerStyle;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.io.File;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * One object handles every event and tells them apart by comparing the event source with its
 * widget fields.
 */
class ZenteTec extends JFrame implements ActionListener, ListSelectionListener,
KeyListener, MouseListener, MouseMotionListener, ComponentListener {

   /**
    * Mode values: in actionPerformed rb1[0] selects replay (db.mode 1) and rb1[1] selects snapshot
    * (db.mode 2).
    */
   int[] radio1 = {0, 1};
   /**
    * Range values passed to ca1.setRange by index; Open uses index 3 (4000) or 5 (8000) depending
    * on the airport code.
    */
   int[] radio2 = {400, 1000, 2000, 4000, 6000, 8000, 10000};
   /**
    * Speed divisors turned into db.speed as 100/value; each divides 100 exactly, e.g. 20 gives 5
    * and 100 gives 1.
    */
   int[] radio3 = {5, 10, 20, 50, 100};
   JRadioButton[] rb1, rb2, rb3;
   JCheckBox chDEP = new JCheckBox("chDEP");
   JCheckBox chARR = new JCheckBox("chARR");
   JCheckBox[] chList = {chDEP, chARR};
   JLabel lbLogo, lbSolo, lbNot, lbRange, lbMode, lbBai, lbColor;
   JButton btOpen, btStart, btStop, btExit;
   JTextField tfSolo;
   JList ls1, ls2;
   JCheckBox chTag1, chTag2, chType;
   Chooser choo = new Chooser(this, "ConfigSur.txt");
   JPanel pa1, pa2;
   Canvas1 ca1;
   DataBank db;
   ImageIcon logo;
   
   int screenW, screenH;
   /**
    * Layout scale: 2 by default, 3 with the single argument "L"; it selects list fonts, cell
    * heights and a side strip 204 or 324 pixels wide.
    */
   int Z = 2;
   boolean isApt;
   
   /**
    * Start folder for the file chooser; after each open it becomes the chosen file's parent
    * folder.
    */
   String cDir = ".";  // Current Directory
   String win = "com.sun.java.swing.plaf.windows.WindowsLookAndFeel";
   String jav = "javax.swing.plaf.metal.MetalLookAndFeel";
   String path, rjxx, name;
   
  public static void main(String[] args) {
    // Builds the frame on the Swing event thread.
    SwingUtilities.invokeLater(() -> new ZenteTec(args));
  }
   
  ZenteTec(String[] args) {
    super("ZenteTec");
    // Only a lone argument is examined, so "D" (start folder) and "L" (larger layout) cannot both
    // apply.
    if (args.length == 1 && args[0].equals("D")) {
     cDir = "/OpenData2016/201605/RJTT".replace('/', File.separatorChar);
    }
    if (args.length == 1 && args[0].equals("L")) {
     Z = 3;
    }
    addComponentListener(this);
    Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
    screenW = screen.width;
    screenH = screen.height;
    // Wide screens get a fixed 1720x1280 window centred on them, e.g. 2560x1440 puts it at (420,
    // 80).
    if (screenW > 2000) {
      screenW = 1720;
      screenH = 1280;
      setBounds((screen.width-screenW)/2, (screen.height-screenH)/2,
                 screenW, screenH);
     } else {
      setSize(screen);  
    }   
    setDefaultCloseOperation(EXIT_ON_CLOSE);
    // The frame is shown before its children exist; resize() skips the null canvas and panel until
    // the last step of the constructor.
    setVisible(true);
    
    ca1 = new Canvas1(choo, Z);
    ca1.addMouseListener(this);
    ca1.addMouseMotionListener(this);
    ca1.setCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
    
    pa2 = new JPanel();
    pa2.setLayout(null);
    ViewerStyle vs = new ViewerStyle(pa2, Z);
    
    lbLogo = new JLabel("lbLogo");
    vs.set(lbLogo);
    logo = new ImageIcon(getClass().getClassLoader().getResource("Logo03.jpg"));
    lbLogo.setIcon(logo);
    Font p12 = new Font("Dialog", Font.PLAIN, 12);   //  Window標準
    Font b12 = new Font("Monospaced", Font.BOLD, 12);
    Font p24 = new Font("Dialog", Font.PLAIN, 24);
    Font b16 = new Font("Monospaced", Font.BOLD, 16);
    Font b20 = new Font("Monospaced", Font.BOLD, 20);
    Font b24 = new Font("Monospaced", Font.BOLD, 24);
    
    btOpen = new JButton("btOpen");
    btStart = new JButton("btStart");
    btStop = new JButton("btStop");
    btExit = new JButton("btExit");
    for (JButton b : new JButton [] {btOpen, btStart, btStop, btExit}) {
      vs.set(b);
      b.addActionListener(this);
    }
    tfSolo = new JTextField("tfSolo");
    vs.set(tfSolo);
    tfSolo.addKeyListener(this);
    tfSolo.setText(" AP12345");
    
    ls1 = new JList();
    ls1.addListSelectionListener(this);
    JScrollPane scrollPane = new JScrollPane(ls1);
    String[] liss = {" default", " sea", " land", " runway", " tag", " target", " text"};
    ls2 = new JList<String>(liss);
    ls2.addListSelectionListener(this);
    // List positions and sizes are absolute because pa2 has no layout manager.
    if (Z == 2) {
      scrollPane.setBounds(24, 290, 72, 224);
      ls1.setFont(b12);
      ls2.setBounds(26, 740, 100, 100);
      ls2.setFont(b12);
      ls1.setFixedCellHeight(14);
      ls2.setFixedCellHeight(14);
     } else {
      scrollPane.setBounds(24, 290, 120, 214);
      ls1.setFont(b24);
      ls2.setBounds(112, 740, 160, 224);
      ls2.setFont(b24);
      ls1.setFixedCellHeight(28);
      ls2.setFixedCellHeight(28);
    }
    pa2.add(scrollPane);
    pa2.add(ls2);
    
    lbRange = new JLabel("lbRange");
    lbMode = new JLabel("lbMode");
    lbBai = new JLabel("lbBai");
    lbColor = new JLabel("lbColor");
    lbSolo = new JLabel("lbSolo");
    lbNot = new JLabel("lbNot");
    for (JLabel lb : new JLabel[] {lbRange, lbMode, lbBai, lbColor, lbSolo, lbNot}) {
      vs.set(lb);
    }
    lbNot.setForeground(Color.red);
    lbNot.setText(" Not found");
    lbNot.setVisible(false);
    lbBai.setText("Fast  Fwd");
    
    for (JCheckBox checkBox : chList) {
      vs.set(checkBox);
      checkBox.addActionListener(this);
    }
    chDEP.setBackground(Color.magenta);
    chARR.setBackground(Color.cyan);
    
    chTag1 = new JCheckBox("chTag1", true);
    chTag2 = new JCheckBox("chTag2", true);
    chType = new JCheckBox("chType", true);
    for (JCheckBox chBox : new JCheckBox[] {chTag1, chTag2, chType}) {
      vs.set(chBox);
    }
    chTag1.addActionListener(this);
    chTag2.addActionListener(this);
    chType.addActionListener(this);
    
    rb1 = vs.set("rb1", radio1, 0);
    rb2 = vs.set("rb2", radio2, 5);
    rb3 = vs.set("rb3", radio3, 1);
    
    for (JRadioButton rb : rb1) {
      rb.addActionListener(this);
    }
    for (JRadioButton rb : rb2) {
      rb.addActionListener(this);
    }
    for (JRadioButton rb : rb3) {
      rb.addActionListener(this);
    }
    
    // A null layout here too, so resize() alone sets where the canvas and the strip go.
    pa1 = (JPanel) getContentPane();
    pa1.setBackground(Color.black);
    pa1.setLayout(null);
    pa1.add(ca1);
    pa1.add(pa2);
    
    resize();
  }
 
  /**
   * Gives the canvas everything left of the strip and sets ca1.paint0; e.g. at 1720x1280 with Z 2
   * the canvas is 1516x1250 and the strip sits at x 1516, 204 wide.
   */
  void resize() {
   int width = (Z == 2) ? 204 : 324;
   if (ca1 != null && pa2 != null) {
      ca1.paint0 = true;
      ca1.setBounds(0, 0, screenW-width, screenH-30);
      pa2.setBounds(screenW-width, 0, width, screenH-30);
   }
  }
  
  public void componentMoved  (ComponentEvent e) {}
  public void componentShown  (ComponentEvent e) {}
  public void componentHidden (ComponentEvent e) {}
  /**
   * The frame's new size replaces the screen size, so the split follows window resizing.
   */
  public void componentResized(ComponentEvent e) {
   Dimension dim = e.getComponent().getSize();
   screenW = dim.width;
   screenH = dim.height;
   resize();
  }
    
  public void actionPerformed(ActionEvent e) {
   int i;
   // Any action hides the "Not found" label left by an earlier solo search.
   lbNot.setVisible(false);
   Object source = e.getSource();
   // Before the first open there is no bank; only Open and Exit act.
   if (db == null && source != btOpen && source != btExit) return;
    
   if (source == btOpen) {
     if (ca1 == null)
     return;  
     try {
       JFileChooser chooser = new JFileChooser(cDir);
       chooser.setFileFilter(new FFilter());
       chooser.setAcceptAllFileFilterUsed(false);
      
       // Shows the dialog in the Windows look if it is installed, otherwise in Metal, then sets
       // Metal globally again afterwards.
       boolean isWin = false;
       UIManager.LookAndFeelInfo[] arr = UIManager.getInstalledLookAndFeels();
       for (UIManager.LookAndFeelInfo lFeel : arr) {
         if (lFeel.toString().indexOf("WindowsLookAndFeel") > -1) {
          isWin = true;
         }
       }
       UIManager.setLookAndFeel(isWin ? win : jav);
       SwingUtilities.updateComponentTreeUI(chooser);
      
       int retval = chooser.showOpenDialog(this);
       UIManager.setLookAndFeel(jav);
       SwingUtilities.updateComponentTreeUI(chooser);
       // Proceeds on any result except cancel.
       if (retval != JFileChooser.CANCEL_OPTION) {
       ca1.setCursor(new Cursor(Cursor.WAIT_CURSOR)); 
      
       File selectedFile = chooser.getSelectedFile();    
       path = selectedFile.getPath();
      
       name = selectedFile.getName();
       cDir = selectedFile.getParent();

       // Files whose names start with "apt" show the DEP, ARR and second tag checkboxes.
       isApt = name.startsWith("apt");
       // Takes the first "RJ" in the whole path, else the first "RO", and keeps four characters
       // from there, e.g. ".../RJTT/apt1.txt" gives "RJTT". If neither is found, substring(-1, 3)
       // throws, and the catch below prints the trace and exits.
       int x = path.indexOf("RJ"); if (x == -1) x = path.indexOf("RO");
       rjxx = path.substring(x, x+4);
       // Each known code sets the coordinate origin and the map file for the canvas; any other
       // code prints a message and ends the program.
       if (rjxx.equals("ROAH")) {
         Coordinate.setOrigin(26.198275, 127.638725, 1852);
         ca1.mname="ROAH_200716.map"; 
       } else if (rjxx.equals("RJTT")) {
         Coordinate.setOrigin(35.553387871, 139.782465896, 1852);
         ca1.mname="RJTT_151015.map";
       } else if (rjxx.equals("RJFF")) { 
         Coordinate.setOrigin(33.593694, 130.449917, 1852);
         ca1.mname="RJFF_180816.map";
       } else {
         System.out.println("Map が見つかりません\n");
         System.exit(0);
       }
       
       // Clears the previous bank's allDot before it is replaced.
       if (db != null) db.allDot = null;
       db = new DataBank(this, path);
       // Fills ls1 from the bank; a non-negative pos9 preselects that entry and moves db.fp to it.
       ls1.setListData(db.poslist);
       if (db.pos9 > -1) {      
        ls1.setSelectedIndex(db.pos9);
        db.fp = db.pos[db.pos9];
      }
      
      ca1.fname = name;
      ca1.db = db;
      ca1.isApt = isApt;
      ca1.data = null;
      
      // After an open, playback runs: Stop is the only enabled button, and later db.flag is 1 and
      // db.mode is 1.
      btOpen.setEnabled(false);
      btStart.setEnabled(false);
      btStop.setEnabled(true);
      chDEP.setVisible(isApt);
      chARR.setVisible(isApt);
      chTag2.setVisible(isApt);
      chDEP.setSelected(true);
      ca1.swDEP = true;
      chARR.setSelected(true);
      ca1.swARR = true;
      chTag2.setSelected(isApt);
      ca1.swTag2 = isApt;
      
      chTag1.setSelected(true);
      ca1.swTag1 = true;
      chType.setSelected(true);
      ca1.swType = true;
      rb1[0].setSelected(true);
      rb3[1].setSelected(true);
      // Resets to replay at the second speed choice, 100/10 = 10, and removes any off-centre
      // shift.
      db.mode = 1;
      ca1.co.offCenter(0, 0);
      db.speed = 100/radio3[1]; 
      // Default range per code: 4000 for ROAH and RJFF, 8000 for RJTT; RJFF also moves the world
      // centre by -1000 on its second axis.
      if (rjxx.equals("ROAH")) {
        rb2[3].setSelected(true);  // 4000
        ca1.setRange(radio2[3]);
      } else if (rjxx.equals("RJFF")) {
        rb2[3].setSelected(true);  // 4000
        ca1.setRange(radio2[3]);
        ca1.co.setWorldCent(0.0, -1000.0);
      } else if (rjxx.equals("RJTT")) {
        rb2[5].setSelected(true);  // 8000
        ca1.setRange(radio2[5]);
      }
      db.flag = 1;
      db.stamp = "";
      ca1.paint0 = true;

      ca1.setCursor(new Cursor(Cursor.CROSSHAIR_CURSOR));
       }
      
     } catch (Exception e1) {
       // Any failure while opening prints the stack trace and terminates.
       e1.printStackTrace();
       System.exit(0);
     }
   } else if (source == btStart) {
     // Start and Stop only switch db.flag and the button states; Start also forces replay mode.
     btOpen.setEnabled(false);
     btStart.setEnabled(false);
     btStop.setEnabled(true);
     db.flag = 1;
     db.mode = 1;
   } else if (source == btStop) {
     btOpen.setEnabled(true);
     btStart.setEnabled(true);
     btStop.setEnabled(false);
     db.flag = 0;
   } else if (source == btExit) {
     System.exit(0);       
   } else if (source == chDEP) {
      // Each checkbox copies its state into the matching canvas switch, then calls db.oneshot().
      ca1.swDEP = chDEP.isSelected();
      db.oneshot();
   } else if (source == chARR) {
      ca1.swARR = chARR.isSelected();
      db.oneshot();
   } else if (source == chTag1) {
      ca1.swTag1 = chTag1.isSelected();
      db.oneshot();  
   } else if (source == chTag2) {
      ca1.swTag2 = chTag2.isSelected();
      db.oneshot();
   } else if (source == chType) {
      ca1.swType = chType.isSelected();
      db.oneshot();
   }
    
   // Runs after the button chain; only a change to the selected state acts. Snapshot clears
   // db.flag and draws everything once with ca1.drawAll().
   if (source == rb1[0]) {
     if (rb1[0].isSelected()) {
       btOpen.setEnabled(false);
       btStart.setEnabled(false);
       btStop.setEnabled(true);
       db.mode = 1;// Mode REPLAY
       db.flag = 1;
     }
   } else if (source == rb1[1]) {
     if (rb1[1].isSelected()) {
       btOpen.setEnabled(true);
       btStart.setEnabled(true);
       btStop.setEnabled(false);
       db.mode = 2;// Mode SNAPSHOT
       db.flag = 0;
       ca1.drawAll();
     }
   }
    
   // The range radio at index i applies radio2[i], e.g. rb2[0] gives 400.
   for (i=0; i<rb2.length; i++) {
     if (source == rb2[i]) {
       if (rb2[i].isSelected()) {
         ca1.setRange(radio2[i]);
         db.oneshot();
         break;
       }
     }
   }
    
   // The speed radio at index i sets 100/radio3[i], e.g. rb3[4] gives 1.
   for (i=0; i<rb3.length; i++) {
     if (source == rb3[i]) {
       if (rb3[i].isSelected()) {
         db.speed = 100/radio3[i];
         break;
       }
     }
   }
   // Repaints the strip so the changed buttons and labels show.
   pa2.repaint();
  }
    
  public void valueChanged(ListSelectionEvent e) {
   // Acts only while the selection is still adjusting, then clears it so the same entry can be
   // picked again. The clearing has no selected index, so the pos < 0 check ends that case.
   if (e.getValueIsAdjusting()) {
      JList jlist = (JList)e.getSource();
      int pos = jlist.getSelectedIndex();
      if (pos < 0) return;
      jlist.clearSelection();
      
      if (jlist == ls1) {
       // ls1 has entries only after an open, so db exists here. It jumps db.fp to the chosen
       // position and clears inView and stamp.
       db.fp = db.pos[pos];
       db.inView.clear();
       db.stamp = "";
      } else if (jlist == ls2) {
       // ls2 style choices work before any open. Otherwise playback is paused around the update
       // and redraw, and the saved flag is then restored.
       if (db == null) { choo.update(pos); return; }
       int n = db.flag;
       db.flag = 0;
       choo.update(pos);
       ca1.paint0 = true;
       db.oneshot();
       db.flag = n;
      }
    }
  }
    
  public void keyPressed(KeyEvent e) {
   lbNot.setVisible(false);
   if (db == null) return;
   // Enter starts a solo search for the text in tfSolo.
   if (e.getKeyCode() == KeyEvent.VK_ENTER) {
     btOpen.setEnabled(true);
     btStart.setEnabled(true);
     btStop.setEnabled(false);
     db.mode = 3; // SOLO
     db.flag = 0;
     ca1.drawSolo(tfSolo.getText().trim(), lbNot);
   }
  }
  public void keyTyped(KeyEvent e) {}
  public void keyReleased(KeyEvent e) {}
    
  public void mouseEntered(MouseEvent e) {}
  public void mouseExited(MouseEvent e) {}
  public void mouseClicked(MouseEvent e) {}
  public void mouseReleased(MouseEvent e) {}
    
  public void mousePressed(MouseEvent e) {
    if (db == null) return;
    int x = e.getX();
    int y = e.getY();
    if (SwingUtilities.isLeftMouseButton(e)) {
      // The left button shifts the view centre to the click and calls db.oneshot().
      ca1.offcenter(x, y); //左ボタンでオフセンタ 
      db.oneshot();
    } else if (SwingUtilities.isRightMouseButton(e)) {
     // The right button always stops playback. Only when ca1.hook returns an id does the viewer
     // enter solo mode with it.
     db.flag = 0;
     String ssid = ca1.hook(x, y); //右ボタンでフック 
     if (ssid != null) {
       btOpen.setEnabled(true);
       btStart.setEnabled(true);
       btStop.setEnabled(false);
       db.mode = 3; // SOLO
       ca1.drawSolo(ssid.trim(), lbNot);
       }
   } 
  }
    
  public void mouseDragged(MouseEvent e) {}
  public void mouseMoved(MouseEvent e)   {}
}
