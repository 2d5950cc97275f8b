package enri;

import java.awt.Color;
import java.io.File;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.util.List;

import javax.swing.JColorChooser;
import javax.swing.JFrame;

/**
 * The colours of the map, kept in a file of the working folder, one RGB value a line:
 * 0 unused, 1 sea, 2 land, 3 runway, 4 tag, 5 target, 6 text.
 */
public class Chooser {
	static final Color[] COL0={Color.black, new Color(16,40,72), new Color(72,80,64),
		new Color(150,150,150), Color.green, Color.yellow, Color.white};
	static final String[] NAME={"default", "sea", "land", "runway", "tag", "target", "text"};
	public Color[] col=COL0.clone();
	JFrame frame;
	File file;

	public Chooser(JFrame frame, String fileName) {
		this.frame=frame;
		this.file=new File(fileName);
		try {
			if (file.exists()) {
				List<String> ls=Files.readAllLines(file.toPath());
				for (int i=0; i<col.length; i++)
					col[i]=new Color(Integer.parseInt(ls.get(i).trim()));
			}
		} catch (Exception e) {
			e.printStackTrace();
			col=COL0.clone();
		}
	}

	public void update(int i) {		//0:既定値に戻す, 1-6:色を選ぶ
		if (i==0)
			col=COL0.clone();
		else {
			Color c=JColorChooser.showDialog(frame, NAME[i], col[i]);
			if (c==null)
				return;
			col[i]=c;
		}
		try (PrintWriter pw=new PrintWriter(file)) {
			for (Color c:col)
				pw.println(c.getRGB()&0xffffff);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
