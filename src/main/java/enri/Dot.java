package enri;

/**
 * One position of a flight: its index in DataBank.toFLT, the second of the day, and metres east
 * and north of the origin.
 */
public class Dot {
	public short indx;
	public int sss;
	public float wx, wy;

	public Dot(short indx, int sss, float wx, float wy) {
		this.indx=indx;
		this.sss=sss;
		this.wx=wx;
		this.wy=wy;
	}
}
