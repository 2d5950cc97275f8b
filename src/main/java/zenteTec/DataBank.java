/*
 * Loads a comma-separated track file into allDot, one Dot per line in file order, giving each new
 * flight key a sequential short index in toFLT and toIndx. A daemon Timer calls run every 10 ms.
 * Both run and the manual step oneshot advance the cursor fp through allDot, push each dot onto
 * the front of its flight's inView list, and hand a time step to the frame's canvas ca1 through
 * drawTag. pos and poslist record where each half-hour starts.
 */
package zenteTec;

import enri.Coordinate;
import enri.Dot;
import enri.Util;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;
import java.util.Vector;

class DataBank extends TimerTask {
	ArrayList<Dot> allDot = new ArrayList<Dot>();
	Map<Short,String> toFLT = new TreeMap<Short,String>();
	Map<String,Short> toIndx = new TreeMap<String,Short>();
	Map<String,ArrayList<Dot>> inView = new TreeMap<String,ArrayList<Dot>>();
	Map<String, String> dep = new TreeMap<String, String>();
	Map<String, String> arr = new TreeMap<String, String>();
	/**
	 * Clears only the load-time index structures; inView, dep, arr, poslist and fp keep their
	 * contents.
	 */
	void clear() {
		allDot.clear();
		toFLT.clear();
		toIndx.clear();
	}
	Vector<String> poslist = new Vector<String>();
	String stamp;
	ZenteTec fr1;
	int mode=1, ss0=-1, fp;		//mode:2print-all, 3print-solo;
	final int MM=30, MMM=49;
	int[] pos=new int[MMM];
	int pos9=-1, count=0, speed=10, speedc=0;
	int flag=-1;										//0:pause, 1:continue
	DataBank(ZenteTec frame, String data) {
		this.fr1=frame;
		try {
			int ss,indx=0, mm=-1,n=0, i=0;
			String str, flight;
			int pp=data.lastIndexOf("\\");
			System.out.println(data.substring(pp+1));
			BufferedReader br=new BufferedReader(new FileReader(data));
			while ((str=br.readLine())!=null) {
				String[] sa = str.split(",");
				flight=sa[1]+" "+sa[5];
				// Converts the time of day to seconds from fixed character positions: "09:30:15"
				// gives 9*3600+30*60+15 = 34215.
				ss = Integer.parseInt(sa[0].substring(0,2))*3600 + Integer.parseInt(sa[0].substring(3,5))*60 + Integer.parseInt(sa[0].substring(6,8));
				float[] xy = Coordinate.toXY(Double.parseDouble(sa[2]), Double.parseDouble(sa[3]));
				if (!toIndx.containsKey(flight)) {			//DB未登録(=初登場)な機なら
					toIndx.put(flight, (short) indx);		//便名→indxテーブルにindx登録
					toFLT.put((short)indx, flight);
       				indx++;									//シーケンシャルなindex
					if (frame.isApt) {                      //飛行場絡みモデル時、
						String flt=sa[1].trim();
						String fr=sa[6].trim();
						String to=sa[7].trim();
						// A flight leaving frame.rjxx goes into dep with its destination, and one
						// arriving there goes into arr with its origin, both keyed by flight
						// alone.
						if (fr.equals(frame.rjxx))
							dep.put(flt, to);
						else if (to.equals(frame.rjxx))
							arr.put(flt, fr);
					}
				}
	 			short indx0 = toIndx.get(flight);
				allDot.add(new Dot(indx0, ss, xy[0], xy[1]));	//正統データの登録
				// mm<ss keeps only the first line of each marked second. Marks fall on each
				// half-hour (0 to 84600 s, 48 of them) plus 86280 s, which is 23:58:00, so the 49
				// slots of pos hold at most one allDot position per mark.
				if (mm<ss&&(ss%1800==0||ss==86280)) {
					mm=ss;
					if (str.startsWith("09:00"))
						pos9=n;
					pos[n++]=i;
					poslist.add(" "+str.substring(0,5));
				}
				i++;
			}
			br.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		Timer t=new Timer(true);			//サブ・スレッドのスタート
		t.scheduleAtFixedRate(this, 0, 10); //10: update speed msec
	}

	public void run() {
		if (flag==0)
			return;
		// With a 10 ms period and speed 10, work happens on every tenth tick, about every 100 ms.
		speedc++;
		if (speedc<speed)
			return;
		speedc=0;
		while (fp<allDot.size()) {
			Dot dot=allDot.get(fp);
			String flight=toFLT.get(dot.indx);
			if (inView.containsKey(flight))
				inView.get(flight).add(0, dot);
			else {
				ArrayList<Dot> a=new ArrayList<Dot>();
				a.add(0, dot);
				inView.put(flight, a);
			}
	  		// A new timestamp ends the step: with flag 1 every new second is drawn, otherwise only
	  		// every 20th. The dot just added stays in inView either way.
	  		if (ss0!=dot.sss) {
				ss0=dot.sss;
				count++;
	   			if (flag==1||count==20) {
	    			count=0;
	    			stamp=Util.getTod(dot.sss);
	    			fr1.ca1.drawTag(dot.sss);
	    			fp++;
	     			return;
	    		}
			}
			fp++;
		}
	}

	public void oneshot() {
		if (flag==1)
			return;								//動画モードの場合stop on
		if (mode==2) {
			fr1.ca1.drawAll();
			return;
		}
		if (mode==3) {
			fr1.ca1.drawSolo(fr1.ca1.solop, fr1.lbNot);
			return;
		}
		// Forces a background rebuild, then advances to the next new timestamp and draws it;
		// because ss0 starts at -1, the first dot draws at once.
		fr1.ca1.paint0=true;			//単発モードの場合
		while (fp<allDot.size()) {
			Dot dot=allDot.get(fp);
			String flight=toFLT.get(dot.indx);
			if (inView.containsKey(flight))
				inView.get(flight).add(0, dot);
			else {
				ArrayList<Dot> a=new ArrayList<Dot>();
				a.add(0, dot);
				inView.put(flight, a);
			}
	  		if (ss0!=dot.sss) {
				ss0=dot.sss;
			    stamp=Util.getTod(dot.sss);
			    fr1.ca1.drawTag(dot.sss);
			    fp++;
			    return;
			}
			fp++;
		}
	}
}
