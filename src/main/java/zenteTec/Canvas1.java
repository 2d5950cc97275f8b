/*
 * Draws a position map with double buffering. makeIm1 rebuilds the static background image im0
 * only while paint0 is set: axes, range rings, filled contour and runway shapes, and outlined
 * route paths read from the classpath resource named by mname. On every call it then copies im0
 * into im1. drawAll, drawSolo and drawTag overlay track dots from the DataBank db onto im1 and
 * call repaint, while paint only copies im1 to the screen. paint0 starts false and g1 is created
 * only in the rebuild, so paint0 must be set, as setRange and offcenter do, before the first draw.
 */
package zenteTec;

import enri.Chooser;
import enri.Coordinate;
import enri.Dot;
import enri.Util;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.geom.GeneralPath;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JLabel;

class Canvas1 extends Canvas {		//ポジション・マップを描く
	int rmax = 8000;
	int range = 8000;
	Coordinate co = new Coordinate();
	Dimension dim;
	boolean paint0;
	Image im0, im1;
	Graphics g0, g1;
	int textw, texth, tagx, tagy;
	/**
	 * Maps the end point of each route segment, as its raw "x,y" text, to the header line of its
	 * group; a point shared by two groups keeps the last group put.
	 */
	HashMap<String,String> point = null;
	HashMap<String,ArrayList<String>> data = null;
	ArrayList<String> contour = null;
	ArrayList<String> rwy = null;
	String path=null;
	String fname=null;
	String mname=null;
	GeneralPath gp=null;
	/**
	 * isApt turns on departure/arrival colouring and filtering; the sw flags choose which of those
	 * groups and which tag lines are drawn.
	 */
	boolean isApt, swDEP=true, swARR=true, swTag1=true, swTag2=true, swType=true;
	Chooser choo;
	/**
	 * Size mode: 2 selects the smaller fonts and text positions in every draw method, any other
	 * value the larger ones.
	 */
	int Z;
	DataBank db;
	Font f12=new Font("Monospaced", Font.PLAIN, 12);
	Font f14=new Font("Monospaced", Font.PLAIN, 14);
	Font f16=new Font("Monospaced", Font.PLAIN, 16);
	Font f24=new Font("Monospaced", Font.PLAIN, 24);
	Font f28=new Font("Monospaced", Font.PLAIN, 28);
	Font f32=new Font("Monospaced", Font.PLAIN, 32);
	Font f48=new Font("Monospaced", Font.PLAIN, 48);
	Font f96=new Font("Monospaced", Font.PLAIN, 96);
	String solop;

	Canvas1(Chooser choo, int sizeMode) {
		super();
		this.choo=choo;
		this.Z=sizeMode;
	}

	void makeIm1() {
		if (paint0) {
			paint0=false;
			setBackground(choo.col[1]);
			dim=getSize();
			// The scale makes range world units span half the width, so the centre-to-edge
			// distance equals range: width 800 and range 8000 give 0.05 pixels per unit.
			co.setScale(dim.width/2d/range);
			co.setScreenCent(dim.width/2, dim.height/2);
			im0=createImage(dim.width, dim.height);
			im1=createImage(dim.width, dim.height);
			g0=im0.getGraphics();
			g1=im1.getGraphics();

			String tmpStr="", prs="";
			ArrayList<String> points=null;
			// The resource is parsed once and kept, and later rebuilds only reproject it at the
			// current scale and centre. The file has three sections: contour lines and runway
			// lines, each section ended by a line starting with "----", then groups each opened by
			// a line starting with "P" and closed by "----".
			if (data==null) {
				data=new HashMap<String, ArrayList<String>>();
				point=new HashMap<String, String>();
				contour=new ArrayList<String>();
				rwy=new ArrayList<String>();
				try {
					BufferedReader br=new BufferedReader(new InputStreamReader(getClass().getClassLoader().getResourceAsStream(mname)));
					while ((tmpStr=br.readLine())!=null) {
						if (tmpStr.startsWith("----"))
							break;
						else contour.add(tmpStr);
					}
					while ((tmpStr=br.readLine())!=null) {
						if (tmpStr.startsWith("----"))
							break;
						else rwy.add(tmpStr);
					}
					while ((tmpStr=br.readLine())!=null) {
						if (tmpStr.startsWith("P")) {
							prs=tmpStr;
							points=new ArrayList<String>();
						} else if (tmpStr.startsWith("----"))
							data.put(prs, points);
						else points.add(tmpStr);
					}
					br.close();
				} catch (Exception e) {
					// A missing resource or any read or parse failure prints the trace and exits
					// the JVM.
					e.printStackTrace();
					System.exit(0);
				}
			}
			int rm, px0=co.getsx(0), py0=co.getsy(0);
			g0.setColor(Color.black);
			g0.drawLine(px0,0, px0,dim.height);	//x,y軸
			g0.drawLine(0,py0, dim.width,py0);
			for (int i=1; i<=5; i++) {
				// There are 1852 metres per nautical mile, so i=3 gives a 5556 m radius, converted
				// to pixels.
				rm=co.getrm(1852*i);			//1NM間隔の円を5NMまで描く
				g0.drawOval(px0-rm,py0-rm, rm*2,rm*2);
			}
			String[] d=null;
			gp=new GeneralPath();
			// Segment lines start with a four-space-indented letter: M moves, L draws a line, C
			// draws a cubic curve; other lines are ignored. All three layers share gp, which is
			// reset after each fill.
			for (String s:contour) {
				d=s.split(",");
				if (d[0].equals("    M"))
					moveTo(d);
				else if (d[0].equals("    C"))
					curvTo(d);
				else if (d[0].equals("    L"))
					lineTo(d);
			}
			Graphics2D g2=(Graphics2D)g0;
			g2.setColor(choo.col[2]);
			g2.fill(gp);
			gp.reset();
			for (String s:rwy) {
				d=s.split(",");
				if (d[0].equals("    M"))
					moveTo(d);
				else if (d[0].equals("    L"))
					lineTo(d);
			}
			g2.setColor(choo.col[3]);
			g2.fill(gp);
			gp.reset();
			// Route groups are only outlined, not filled, and every segment end point is recorded
			// in point (fields 5 and 6 for curves).
			for (String s0:data.keySet()) {
				for (String s:data.get(s0)) {
					d=s.split(",");
					if (d[0].equals("    M")) {
						moveTo(d);
						point.put(d[1]+","+d[2], s0);
					} else if (d[0].equals("    C")) {
						curvTo(d);
						point.put(d[5]+","+d[6], s0);
					} else if (d[0].equals("    L")) {
						lineTo(d);
						point.put(d[1]+","+d[2], s0);
					}
				}
			}
			g0.setColor(Color.black);
			g2.draw(gp);
			px0=co.getsx(0);
			py0=co.getsy(0);
			g0.setColor(Color.white);
			g0.drawOval(px0-6, py0-6, 12,12);	//中心
			g0.setColor(choo.col[6]);
			if (Z==2) {
				g0.setFont(f24);
				g0.drawString(fname, 20, 36);
				g0.setFont(f16);
				g0.drawString(mname, 20, dim.height-30);
			} else {
				g0.setFont(f48);
				g0.drawString(fname, 20, 72);
				g0.setFont(f32);
				g0.drawString(mname, 20, dim.height-30);
			}
		}
		// This runs on every call: im1 is reset to the background, so each draw method starts from
		// a clean map with the crosshair at the current screen centre.
		g1.drawImage(im0, 0,0, this);
		g1.setFont(Z==2?f12:f24);
		int px0=co.centsx;
		int py0=co.centsy;
		g1.setColor(Color.white);
		g1.drawLine(px0-10,py0,px0+10,py0);
		g1.drawLine(px0,py0-10,px0,py0+10);
	}

	void drawAll() {
		makeIm1();
		Color col0=null;
		int px1, py1;
		// In airport mode the flight key is the first word of the toFLT entry, and any flight not
		// in dep is treated as an arrival. Outside airport mode the dots take g1's current colour,
		// the white left by makeIm1.
		for (Dot dot:db.allDot ) {
			px1=co.getsx(dot.wx);
			py1=co.getsy(dot.wy);
			if (isApt) {
				String flight=db.toFLT.get(dot.indx).split(" ")[0];
				if (db.dep.containsKey(flight))
					if (swDEP)
						col0=Color.magenta;
					else continue;
				else if (swARR)
					col0=Color.cyan;
				else continue;
				g1.setColor(col0);
				g1.fillRect(px1,py1, 2,2);
			} else g1.fillRect(px1,py1, 2,2);
		}
		repaint();
	}

	void drawSolo(String solop, JLabel lbNot) {				//指定便の航跡を表示+毎分の時刻も表示
		this.solop=solop;
		makeIm1();
		Color col=choo.col[5];
		short indx=-1;
		String flight="";
		String tmpStr="";
		// Departures get magenta and their destination, arrivals get cyan and their origin; other
		// flights keep choo.col[5] and no suffix.
		if (db.dep.containsKey(solop)) {
			col=Color.magenta;
			tmpStr=" to "+db.dep.get(solop);
		} else if (db.arr.containsKey(solop)) {
			col=Color.cyan;
			tmpStr=" fr "+db.arr.get(solop);
		}
		g1.setFont(Z==2?f14:f28);
		String tmpMin="";
		for (Dot dot:db.allDot) {
			String flight0=db.toFLT.get(dot.indx);
			// Only the first flight string starting with solop is drawn, even if several flights
			// match.
			if (indx==-1&&flight0.startsWith(solop)) {
				indx=dot.indx;
				flight=flight0;
			}
			if (dot.indx==indx) {
				int px1=co.getsx(dot.wx);
				int py1=co.getsy(dot.wy);
				g1.setColor(col);
				g1.fillRect(px1,py1,  2,2);
				String tod=Util.getTod(dot.sss).substring(0,5);
				// tmpMin starts empty, so the first point is always labelled; after that, a label
				// and a larger square appear each time the first five characters of the time
				// string change.
				if (!tod.equals(tmpMin)) {		//newMin
					tmpMin=tod;
					g1.fillRect(px1-2,py1-2, 5,5);
					g1.setColor(Color.white);
					g1.drawString(tod, px1+8, py1+6);
				}
			}
		}
		// With no match, lbNot is shown and repaint is skipped, so the screen keeps its previous
		// picture.
		if (indx==-1) {
			lbNot.setVisible(true);
			return;
		}
		g1.setColor(Color.white);
		if (Z==2) {
			g1.setFont(f48);
			g1.drawString(flight+tmpStr, 20, 88);
		} else {
			g1.setFont(f96);
			g1.drawString(flight+tmpStr, 20, 176);
		}
		repaint();
	}

	void drawTag(int sss) {
		makeIm1();
		g1.setFont(Z==2?f14:f28);
		FontMetrics fm=g1.getFontMetrics();
		textw=fm.stringWidth("1");
		// texth sets the gap between the two tag rows drawn by tag.
		texth=fm.getHeight()-4;
		Map<String,ArrayList<Dot>> inView=db.inView;
		String tag1=null, tag2=null;
		Color col=choo.col[4];
		for (String flight:inView.keySet()) {
			// inView keys are built in DataBank as the flight, a space and one more field, so the
			// split yields the flight and that field.
			String flt = flight.split("\\s+")[0];
			String code = flight.split("\\s+")[1];
			tag1 = swType? flt+" "+code: flt;
			tag2 = "";
			col=choo.col[4];
			if (isApt) {
				// In airport mode, hidden departures or arrivals are skipped entirely; flights in
				// neither map keep choo.col[4] and an empty second tag.
				if (db.dep.containsKey(flt))
					if (swDEP) {
						tag2 = "to "+db.dep.get(flt);
						col = Color.magenta;
					} else continue;
				else if (db.arr.containsKey(flt))
					if (swARR) {
						tag2 = "fr "+db.arr.get(flt);
						col = Color.cyan;
					} else continue;
			}
			ArrayList<Dot> trk=inView.get(flight);
			// Tracks are stored newest first, so the oldest points sit at the end. Removal runs
			// from the end and stops at the first point within 60 s of sss. trk and
			// inView.get(flight) are the same list.
			for (int i=trk.size()-1; i>=0; i--) {		//60秒より古い点を消去
				if (trk.get(i).sss<sss-60)
					inView.get(flight).remove(i);
				else break;
			}
			for (int i=0; i<trk.size(); i++) {
				Dot dot=trk.get(i);
				int px1=co.getsx(dot.wx);
				int py1=co.getsy(dot.wy);
				if (i==0) {					//最新の1点め
					g1.setColor(col);	//カラー
					g1.fillOval(px1-3,py1-3, 7,7);	//最新点にマーク
					// Tags are drawn only in mode 1, with a leader line running up and right from
					// the mark to the tag.
					if (db.mode==1) {
						tagx=px1+23;			//最新点のタグ位置
						tagy=py1-20;
						if (swTag1) {	//tag1あり
							g1.setColor(choo.col[4]);
							g1.drawLine(px1+3,  py1-3, px1+20, py1-20);
							tag(tag1, tagx, 1, choo.col[4]);
						}
						if (swTag2&&col!=choo.col[5])
							tag(tag2, tagx, 2, choo.col[4]);
					}
					g1.setColor(col);
				} else g1.fillRect(px1-1, py1-1, 3,3);	//最新点以外
			}
		}
		if (db.stamp!=null) {
			g1.setColor(choo.col[6]);
			if (Z==2) {
				g1.setFont(f48);
				g1.drawString(db.stamp, 20, 88);
			} else {
				g1.setFont(f96);
				g1.drawString(db.stamp, 20, 176);
			}
		}
		repaint();
	}

	void tag(String str, int x, int i, Color col) {
		if (str==null)
			return;
		// Row i sits i-1 text heights below tagy: with texth 14, row 1 is at tagy and row 2 at
		// tagy+14.
		int yy=tagy-texth+i*texth;
		g1.setColor(col);
		g1.drawString(str, x, yy);
	}

	/**
	 * d holds the segment fields as text; each point is parsed as doubles and projected with getsx
	 * and getsy before being added to gp.
	 */
	void moveTo(String[] d) {
		gp.moveTo(co.getsx(Double.parseDouble(d[1])), co.getsy(Double.parseDouble(d[2])));
	}

	void lineTo(String[] d) {
		gp.lineTo(co.getsx(Double.parseDouble(d[1])), co.getsy(Double.parseDouble(d[2])));
	}

	/**
	 * Fields 1-4 are the two control points and fields 5-6 the end point.
	 */
	void curvTo(String[] d) {
		gp.curveTo(co.getsx(Double.parseDouble(d[1])), co.getsy(Double.parseDouble(d[2])),
				      co.getsx(Double.parseDouble(d[3])), co.getsy(Double.parseDouble(d[4])),
				      co.getsx(Double.parseDouble(d[5])), co.getsy(Double.parseDouble(d[6])));
	}

	void moveTo(double x0, double y0) {
		gp.moveTo(co.getsx(x0),co.getsy(y0));
	}

	void lineTo(double x0, double y0) {
		gp.lineTo(co.getsx(x0),co.getsy(y0));
	}

	/**
	 * AWT's default update clears the component before calling paint; skipping that avoids a blank
	 * flash, since im1 covers the whole canvas.
	 */
	public void update(Graphics g ){
		paint(g);
	}

	public void paint(Graphics g) {
		g.drawImage(im1, 0,0, this);
	}

	void setRmax(int rm) {
		rmax=rm;
	}

	/**
	 * repaint alone only shows the old im1; paint0 makes the next makeIm1 rebuild the background
	 * at the new scale.
	 */
	void setRange(int r) {
		range=r;
		paint0=true;
		repaint();
	}

	void offcenter(int x0, int y0) {
		co.offCenter(x0, y0);
		paint0=true;
		repaint();
	}

	/**
	 * A dot counts only if it lies within 24 pixels (576 is 24 squared) and is closer than any
	 * earlier dot; ties keep the first found. Mode 2 searches every loaded dot, other modes only
	 * the tracks in view. The result is the first 8 characters of the flight string, or null when
	 * nothing is close.
	 */
	public String hook(int x0, int y0) {		//x0,y0はポインタの位置
		int dx, dy;
		String hook=null;
		int mindist2=1000000;
		if (db.mode==2) {
			short indx=-1;
			for (Dot dot:db.allDot ) {
				dx=co.getsx(dot.wx)-x0;
				dy=co.getsy(dot.wy)-y0;
				int dist2=dx*dx+dy*dy;
				if (dist2<(12*12*4) && mindist2>dist2) {
					mindist2=dist2;
					indx=dot.indx;
				}
			}
			if (indx>-1)
				hook=db.toFLT.get(indx).substring(0,8);
		} else {
			for (String id:db.inView.keySet()) {
				for (Dot dot:db.inView.get(id)) {
					dx=co.getsx(dot.wx)-x0;
					dy=co.getsy(dot.wy)-y0;
					int dist2=dx*dx+dy*dy;
					if (dist2<(12*12*4) && mindist2>dist2) {
						mindist2=dist2;
						hook=id;
					}
				}
			}
			if (hook!=null)
				hook=hook.substring(0,8);
		}
		return hook;
	}
}
