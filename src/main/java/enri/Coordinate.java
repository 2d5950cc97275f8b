package enri;

/**
 * The static part turns latitude and longitude into metres east and north of the origin; each
 * instance maps those metres onto one canvas, north up.
 */
public class Coordinate {
	static double lat0, lon0, mpm=1852, cos0=1;	//mpm: metres per minute of arc
	public int centsx, centsy;
	double scale=1, wcx, wcy;		//scale: px per metre, wcx,wcy: world point at the centre

	public static void setOrigin(double lat, double lon, double mpm) {
		lat0=lat;
		lon0=lon;
		Coordinate.mpm=mpm;
		cos0=Math.cos(Math.toRadians(lat));
	}

	public static float[] toXY(double lat, double lon) {
		return new float[] {(float)((lon-lon0)*60*mpm*cos0), (float)((lat-lat0)*60*mpm)};
	}

	public void setScale(double scale) {
		this.scale=scale;
	}

	public void setScreenCent(int x, int y) {
		centsx=x;
		centsy=y;
	}

	public void setWorldCent(double x, double y) {
		wcx=x;
		wcy=y;
	}

	public int getsx(double wx) {
		return (int)Math.round(centsx+(wx-wcx)*scale);
	}

	public int getsy(double wy) {
		return (int)Math.round(centsy-(wy-wcy)*scale);
	}

	public int getrm(double r) {
		return (int)Math.round(r*scale);
	}

	/**
	 * The world point under the screen point x,y becomes the centre; 0,0 puts the origin back.
	 */
	public void offCenter(int x, int y) {
		if (x==0&&y==0)
			setWorldCent(0, 0);
		else setWorldCent(wcx+(x-centsx)/scale, wcy-(y-centsy)/scale);
	}
}
