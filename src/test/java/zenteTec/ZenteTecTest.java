/*
 * Builds real ZenteTec windows on the event thread and drives them through their buttons, text
 * field, lists and mouse events, then checks the loaded data bank, the canvas projection and pixel
 * colours in the canvas image. Before each test ConfigSur.txt is removed from the working folder,
 * so a file left by an earlier run cannot shape the new window. Every window a test starts is kept
 * in frames, so teardown can clear and dispose all of them. Helpers poll with until, for up to
 * about five seconds, before asserting.
 */
package zenteTec;

import static org.junit.jupiter.api.Assertions.*;

import enri.Chooser;
import enri.Coordinate;
import enri.Dot;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Drives ZenteTec as main() builds it, on the sample airport file; needs a display (Xvfb).
 */
class ZenteTecTest {
	/**
	 * DEP and ARR are the 24-bit colours expected for departure and arrival points; T9 is 09:00:00
	 * as a second of the day, 32400.
	 */
	static final int DEP=0xff00ff, ARR=0x00ffff, T9=9*3600;
	List<ZenteTec> frames=new ArrayList<ZenteTec>();
	ZenteTec z;
	@TempDir
	File tmp;

	@BeforeEach
	void setUp() throws Exception {
		new File("ConfigSur.txt").delete();
		z=start();
	}

	@AfterEach
	void tearDown() throws Exception {
		// Windows that never opened a file have no data bank, hence the null check before flag is
		// zeroed.
		edt(() -> {
			for (ZenteTec f:frames) {
				if (f.db!=null)
					f.db.flag=0;
				f.dispose();
			}
		});
	}

	ZenteTec start(String... args) throws Exception {
		ZenteTec[] f=new ZenteTec[1];
		// The window is built on the event thread; the one-element array carries it out of the
		// lambda.
		edt(() -> f[0]=new ZenteTec(args));
		frames.add(f[0]);
		return f[0];
	}

	static void edt(Runnable r) throws Exception {
		SwingUtilities.invokeAndWait(r);
	}

	static void until(BooleanSupplier c) throws Exception {
		// 500 polls 10 ms apart give about five seconds; the final assert turns a timeout into a
		// test failure.
		for (int i=0; i<500&&!c.getAsBoolean(); i++)
			Thread.sleep(10);
		assertTrue(c.getAsBoolean());
	}

	static Component find(Predicate<Component> p, Component[] cs) {
		for (Component c:cs) {
			// Depth-first: a showing match is returned before its children are searched, and only
			// showing components can match.
			if (c.isShowing()&&p.test(c))
				return c;
			Component d=(c instanceof Container)?find(p, ((Container)c).getComponents()):null;
			if (d!=null)
				return d;
		}
		return null;
	}

	static Component find(Predicate<Component> p) throws Exception {
		Component[] f=new Component[1];
		// Searches all windows again on each poll, so a dialog that opens later, such as a file or
		// colour chooser, is found once it shows.
		until(() -> (f[0]=find(p, Window.getWindows()))!=null);
		return f[0];
	}

	static File sample() throws Exception {
		// Turned into a file path from the test resources, which works only while the resources
		// sit on disk rather than in a jar.
		return new File(ZenteTecTest.class.getResource("/RJTT/apt_20160501_09.csv").toURI());
	}

	File track(String dir, String name, String... lines) throws Exception {
		// dir becomes a subfolder of the temp folder, so a track can sit under a folder named for
		// its airport.
		File f=new File(tmp, dir+"/"+name);
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), List.of(lines));
		return f;
	}

	/** Answers the open dialog as a user would. */
	static void open(ZenteTec z, File f) throws Exception {
		// invokeLater rather than invokeAndWait: the click opens a modal dialog, and waiting on it
		// would block this thread before the dialog could be answered.
		SwingUtilities.invokeLater(z.btOpen::doClick);
		JFileChooser fc=(JFileChooser)find(c -> c instanceof JFileChooser);
		edt(() -> {
			fc.setSelectedFile(f);
			fc.approveSelection();
		});
		// Waits until the window has a data bank and its canvas holds that same bank; the empty
		// edt call then flushes pending event-thread work.
		until(() -> z.db!=null&&z.ca1.db==z.db);
		edt(() -> {});
	}

	static void stop(ZenteTec z) throws Exception {
		// Lets the replay reach 09:00:05 first; the string compare works because the stamp is
		// fixed-width HH:MM:SS.
		until(() -> z.db.stamp.compareTo("09:00:05")>=0);
		edt(z.btStop::doClick);
		// The pause gives a step already under way time to finish before the test reads the state.
		Thread.sleep(150);
	}

	static void press(ZenteTec z, Dot d, int dx, int button) throws Exception {
		// dx shifts both x and y, so the press lands diagonally off the dot; 4 exercises the
		// nearest-flight search, 0 hits the dot.
		int x=z.ca1.co.getsx(d.wx)+dx, y=z.ca1.co.getsy(d.wy)+dx;
		int mask=(button==MouseEvent.BUTTON1)?InputEvent.BUTTON1_DOWN_MASK:InputEvent.BUTTON3_DOWN_MASK;
		// Dispatched straight to the canvas, so no real mouse is needed.
		edt(() -> z.ca1.dispatchEvent(new MouseEvent(z.ca1, MouseEvent.MOUSE_PRESSED, 0, mask, x, y, 1,
				false, button)));
	}

	static void enter(ZenteTec z, String solo) throws Exception {
		edt(() -> {
			z.tfSolo.setText(solo);
			// The window's keyPressed is called directly with an Enter event from tfSolo, as if
			// typed.
			z.keyPressed(new KeyEvent(z.tfSolo, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ENTER, '\n'));
		});
	}

	static void pick(JList<?> ls, int i) {
		SwingUtilities.invokeLater(() -> {
			// Switching adjusting on and then off makes the list send a final non-adjusting
			// selection event; invokeLater keeps a dialog that the pick opens from blocking the
			// test.
			ls.setValueIsAdjusting(true);
			ls.setSelectedIndex(i);
			ls.setValueIsAdjusting(false);
		});
	}

	static Dot first(ZenteTec z, String flight) {
		// Points are scanned in allDot order, and the flight matches the start of its toFLT entry,
		// so AP12345 finds AP12345 B738.
		for (Dot d:z.db.allDot)
			if (z.db.toFLT.get(d.indx).startsWith(flight))
				return d;
		return null;
	}

	static int rgb(ZenteTec z, Dot d) {
		// Alpha is masked off so the value compares with the 24-bit DEP and ARR.
		return ((BufferedImage)z.ca1.im1).getRGB(z.ca1.co.getsx(d.wx), z.ca1.co.getsy(d.wy))&0xffffff;
	}

	static String texts(AbstractButton[] bs) {
		String s="";
		for (AbstractButton b:bs)
			s+=" "+b.getText();
		return s.trim();
	}

	@Test
	void startLaysOutEveryControlReadably() throws Exception {
		// Runs the checks on the default window and on one started with L; the expected width
		// follows each window's Z.
		for (ZenteTec f:new ZenteTec[] {z, start("L")}) {
			Component[] cs=f.pa2.getComponents();
			assertEquals(f.Z==2?204:324, f.pa2.getWidth());
			for (int i=0; i<cs.length; i++) {
				Rectangle r=cs[i].getBounds();
				// Each control must lie within the panel width and end above its bottom edge.
				assertTrue(r.x>=0&&r.x+r.width<=f.pa2.getWidth()&&r.y+r.height<f.pa2.getHeight(), r.toString());
				// Lists and scroll panes are skipped; any other control may be at most 2 px
				// shorter than it prefers.
				if (!(cs[i] instanceof JScrollPane||cs[i] instanceof JList))
					assertTrue(cs[i].getPreferredSize().width<=r.width&&cs[i].getPreferredSize().height<=r.height+2,
							cs[i]+" is cut");
				// Each pair of controls is checked once for overlap.
				for (int j=i+1; j<cs.length; j++)
					assertFalse(r.intersects(cs[j].getBounds()), cs[i]+" overlaps "+cs[j]);
			}
			assertEquals("Open Start Stop Exit", texts(new JButton[] {f.btOpen, f.btStart, f.btStop, f.btExit}));
			assertEquals("Replay Snapshot", texts(f.rb1));
			assertEquals("400 1000 2000 4000 6000 8000 10000", texts(f.rb2));
			assertEquals("5 10 20 50 100", texts(f.rb3));
			assertEquals("DEP ARR Tag1 Tag2 Type", texts(new AbstractButton[] {f.chDEP, f.chARR, f.chTag1, f.chTag2, f.chType}));
			// Defaults: range 8000, speed 10, Replay.
			assertTrue(f.rb2[5].isSelected()&&f.rb3[1].isSelected()&&f.rb1[0].isSelected());
		}
		// Argument D picks the fixed data folder as the start folder, compared in the platform's
		// path form.
		assertEquals(new File("/OpenData2016/201605/RJTT").getPath(), start("D").cDir);
	}

	@Test
	void openReadsTheFileAndDrawsEachAirportsMap() throws Exception {
		open(z, sample());
		assertEquals("RJTT_151015.map", z.ca1.mname);
		// The sample holds two departures and two arrivals keyed by flight; AP12345 maps to RJFF.
		assertEquals(Set.of("AP12345", "AP23456"), z.db.dep.keySet());
		assertEquals("RJFF", z.db.dep.get("AP12345"));
		assertEquals(Set.of("AP34567", "AP45678"), z.db.arr.keySet());
		// Only the marks 09:00 and 09:30 appear, each with a leading space.
		assertEquals(List.of(" 09:00", " 09:30"), z.db.poslist);
		assertEquals(0, z.ls1.getSelectedIndex());
		assertTrue(z.chDEP.isVisible()&&z.chTag2.isSelected());
		stop(z);
		// a non-airport RJFF file and an airport ROAH file, each with a point far off the runway
		open(z, track("RJFF", "trk_RJFF_2016050109.csv", "09:00:00,AP11111,33.65,130.45,900,B738",
				"09:00:05,AP11111,33.65,130.45,900,B738"));
		stop(z);
		assertEquals("RJFF_180816.map", z.ca1.mname);
		// For a non-airport file the DEP and Tag2 boxes are hidden.
		assertFalse(z.chDEP.isVisible()||z.chTag2.isVisible());
		// A point 100 m east and 500 m south of the origin must show the runway colour of the RJFF
		// map.
		assertEquals(z.ca1.choo.col[3].getRGB()&0xffffff, rgb(z, new Dot((short)0, 0, 100, -500)));
		open(z, track("ROAH", "apt_ROAH_2016050109.csv", "09:00:00,AP22222,26.25,127.64,900,B738,ROAH,RJTT",
				"09:00:05,AP22222,26.25,127.64,900,B738,ROAH,RJTT"));
		stop(z);
		assertEquals("ROAH_200716.map", z.ca1.mname);
		assertEquals(Set.of("AP22222"), z.db.dep.keySet());
		assertEquals(z.ca1.choo.col[3].getRGB()&0xffffff, rgb(z, new Dot((short)0, 0, 100, 0)));
	}

	@Test
	void openMarksOnlyExactHalfHours() throws Exception {
		open(z, track("RJTT", "apt_RJTT_20160501.csv", "08:30:00,AP1,35.55,139.78,0,B738,RJTT,RJFF",
				"08:59:59,AP1,35.55,139.78,0,B738,RJTT,RJFF", "09:00:01,AP1,35.55,139.78,0,B738,RJTT,RJFF",
				"10:00:00,AP1,35.55,139.78,0,B738,RJTT,RJFF"));
		// Neither 08:59:59 nor 09:00:01 is a mark, so only 08:30 and 10:00 are listed; with no
		// 09:00 mark pos9 stays -1 and nothing is selected.
		assertEquals(List.of(" 08:30", " 10:00"), z.db.poslist);
		assertEquals(-1, z.db.pos9);
		assertEquals(-1, z.ls1.getSelectedIndex());
		// a whole day: 48 half-hours and 23:58
		String[] day=new String[50];
		for (int k=0; k<50; k++)
			day[k]=String.format("%02d:%02d:00,AP1,35.55,139.78,0,B738,RJTT,RJFF", k<48?k/2:23, k<48?k%2*30:k+10);
		ZenteTec f=start();
		open(f, track("RJTT", "apt_RJTT_day.csv", day));
		assertEquals(" 23:58", f.db.poslist.get(48));
		assertEquals(50, f.db.allDot.size());
	}

	@Test
	void replayDrawsTheLastMinuteFrom0900() throws Exception {
		open(z, sample());
		stop(z);
		// A stamp of 09:00:xx becomes 900xx, so the check keeps it within the first minute after
		// 09:00.
		int now=Integer.parseInt(z.db.stamp.replace(":", ""));
		assertTrue(now>=90000&&now<90100, z.db.stamp);
		for (ArrayList<Dot> trk:z.db.inView.values())
			for (Dot d:trk)
				assertTrue(d.sss>=T9&&d.sss>=z.db.ss0-60);
		assertEquals(DEP, rgb(z, z.db.inView.get("AP12345 B738").get(0)));
		assertEquals(ARR, rgb(z, z.db.inView.get("AP34567 A320").get(0)));
	}

	@Test
	void stopHoldsAndStartGoesOn() throws Exception {
		// Start and Stop before any file is open must not throw.
		edt(z.btStart::doClick);
		edt(z.btStop::doClick);
		open(z, sample());
		stop(z);
		String s=z.db.stamp;
		Thread.sleep(300);
		// After Stop the stamp must not move for 300 ms; Start must move it again.
		assertEquals(s, z.db.stamp);
		edt(z.btStart::doClick);
		until(() -> !s.equals(z.db.stamp));
	}

	@Test
	void speedButtonsSetTheStep() throws Exception {
		open(z, sample());
		edt(z.rb3[4]::doClick);
		// Both steps match 100 divided by the label: 100 gives 1 and 5 gives 20.
		assertEquals(1, z.db.speed);
		edt(z.rb3[0]::doClick);
		assertEquals(20, z.db.speed);
	}

	@Test
	void rangeSpansHalfTheCanvas() throws Exception {
		open(z, sample());
		stop(z);
		edt(z.rb2[0]::doClick);
		// A 400 m range spans half the canvas width, within 1 px.
		assertEquals(z.ca1.getWidth()/2, z.ca1.co.getsx(400)-z.ca1.co.getsx(0), 1);
	}

	@Test
	void timeListGoesOnFromTheMark() throws Exception {
		open(z, sample());
		stop(z);
		pick(z.ls1, 1);
		edt(() -> {});
		// Picking the 09:30 mark moves fp to the first point at 09:30:00 and empties the view.
		assertEquals(T9+1800, z.db.allDot.get(z.db.fp).sss);
		assertTrue(z.db.inView.isEmpty());
		edt(z.btStart::doClick);
		until(() -> "09:30:00".equals(z.db.stamp));
	}

	@Test
	void snapshotDrawsEveryPointByDepAndArr() throws Exception {
		open(z, sample());
		stop(z);
		edt(z.rb1[1]::doClick);
		Dot d=first(z, "AP12345"), a=first(z, "AP34567");
		assertEquals(DEP, rgb(z, d));
		assertEquals(ARR, rgb(z, a));
		edt(z.chDEP::doClick);
		// Unticking DEP drops the departure colour but leaves arrivals drawn.
		assertNotEquals(DEP, rgb(z, d));
		assertEquals(ARR, rgb(z, a));
		edt(z.rb1[0]::doClick);
		// Going back to Replay sets mode 1 and flag 1.
		assertEquals(1, z.db.mode);
		assertEquals(1, z.db.flag);
	}

	@Test
	void soloDrawsOneTrackOrNotFound() throws Exception {
		open(z, sample());
		stop(z);
		enter(z, "AP34567");
		// Entering a flight switches to mode 3 and draws only it, in its arrival colour.
		assertEquals(3, z.db.mode);
		assertEquals(ARR, rgb(z, first(z, "AP34567")));
		assertNotEquals(DEP, rgb(z, first(z, "AP12345")));
		assertFalse(z.lbNot.isVisible());
		enter(z, "XX99999");
		// An unknown flight shows the not-found label.
		assertTrue(z.lbNot.isVisible());
	}

	@Test
	void rightClickHooksTheNearestFlight() throws Exception {
		open(z, sample());
		stop(z);
		// A press 4 px off a point hooks that flight, in Replay and in Snapshot, where it also
		// switches to mode 3.
		press(z, z.db.inView.get("AP23456 B772").get(0), 4, MouseEvent.BUTTON3);
		assertEquals("AP23456", z.ca1.solop);
		edt(z.rb1[1]::doClick);
		press(z, first(z, "AP45678"), 4, MouseEvent.BUTTON3);
		assertEquals("AP45678", z.ca1.solop);
		assertEquals(3, z.db.mode);
	}

	@Test
	void leftClickCentresThePointAcrossRangesUntilTheNextOpen() throws Exception {
		open(z, sample());
		stop(z);
		Dot d=first(z, "AP23456");
		press(z, d, 0, MouseEvent.BUTTON1);
		// A left click moves the pressed point to the screen centre, within 1 px, and it stays
		// there after a range change.
		assertEquals(z.ca1.co.centsx, z.ca1.co.getsx(d.wx), 1);
		assertEquals(z.ca1.co.centsy, z.ca1.co.getsy(d.wy), 1);
		edt(z.rb2[2]::doClick);
		assertEquals(z.ca1.co.centsx, z.ca1.co.getsx(d.wx), 1);
		assertEquals(z.ca1.co.centsy, z.ca1.co.getsy(d.wy), 1);
		open(z, sample());
		// Opening a file again puts the origin back at the centre.
		assertEquals(z.ca1.co.centsx, z.ca1.co.getsx(0));
	}

	static int tagPixels(ZenteTec z, Dot d) {
		BufferedImage im=(BufferedImage)z.ca1.im1;
		int n=0, x0=z.ca1.co.getsx(d.wx), y0=z.ca1.co.getsy(d.wy);
		// Counts exact tag-colour pixels in a 116 by 36 px box up and to the right of the dot.
		for (int x=x0+4; x<x0+120; x++)
			for (int y=y0-36; y<y0; y++)
				if (im.getRGB(x, y)==z.ca1.choo.col[4].getRGB())
					n++;
		return n;
	}

	@Test
	void tagBoxesRedrawWhileStopped() throws Exception {
		open(z, sample());
		stop(z);
		assertTrue(tagPixels(z, z.db.inView.get("AP12345 B738").get(0))>0);
		edt(z.chTag1::doClick);
		edt(z.chTag2::doClick);
		// Turning both tags off leaves no tag pixels; Tag2 alone brings them back, all while
		// stopped.
		assertEquals(0, tagPixels(z, z.db.inView.get("AP12345 B738").get(0)));
		edt(z.chTag2::doClick);
		assertTrue(tagPixels(z, z.db.inView.get("AP12345 B738").get(0))>0);
	}

	@Test
	void colourListSetsKeepsAndRestores() throws Exception {
		open(z, sample());
		stop(z);
		edt(z.rb1[1]::doClick);
		Color c=new Color(1, 2, 3);
		pick(z.ls2, 1);
		// Picking entry 1 opens a colour dialog, which is answered with a colour and OK.
		JColorChooser cc=(JColorChooser)find(x -> x instanceof JColorChooser);
		edt(() -> cc.setColor(c));
		JButton ok=(JButton)find(x -> x instanceof JButton&&"OK".equals(((JButton)x).getText()));
		edt(ok::doClick);
		until(() -> c.equals(z.ca1.getBackground()));
		// A new window reads back the chosen sea colour.
		assertEquals(c, start().choo.col[1]);
		pick(z.ls2, 0);
		edt(() -> {});
		// A Chooser on an absent file keeps the built-in defaults, which entry 0 must restore in
		// this window and in new ones.
		Color[] col0=new Chooser(null, "absent.txt").col;
		assertArrayEquals(col0, z.choo.col);
		assertArrayEquals(col0, start().choo.col);
	}

	@Test
	void canvasAndPanelFollowTheWindow() throws Exception {
		edt(() -> z.setSize(1400, 800));
		// At 1400 wide the canvas gets 1400-204=1196 and the panel starts there, 770 high.
		until(() -> z.ca1.getWidth()==1196&&z.pa2.getX()==1196&&z.pa2.getHeight()==770);
	}

	@Test
	void rulesOfTheProjectionAndTheFilter() {
		Coordinate.setOrigin(35, 139, 1852);
		// One minute of arc north is 1852 m; one minute east is scaled by cos 35 degrees, about
		// 1517 m.
		float[] n=Coordinate.toXY(35+1/60d, 139), e=Coordinate.toXY(35, 139+1/60d);
		assertEquals(1852, n[1], 0.01);
		assertEquals(0, n[0], 0.01);
		assertEquals(1852*Math.cos(Math.toRadians(35)), e[0], 0.01);
		FFilter ff=new FFilter();
		// Folders and .csv in any case pass; other extensions fail.
		assertTrue(ff.accept(tmp)&&ff.accept(new File("a.CSV")));
		assertFalse(ff.accept(new File("a.txt")));
	}
}
