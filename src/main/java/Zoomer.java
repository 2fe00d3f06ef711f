/*
 * Loads one image named by the applet parameters, then animates it by filling the applet area with
 * a stretched view of a four-cornered region of the source picture, whose corners swing on cosine
 * paths. init reads the parameters and hands the image to a MediaTracker. start launches a thread
 * whose run waits for the load, grabs the source pixels and then loops over step. step rewrites
 * the pixel array behind the displayed image, and paint shows either the status message or that
 * image.
 */
import java.applet.Applet;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.image.MemoryImageSource;
import java.awt.image.PixelGrabber;

public class Zoomer extends Applet implements Runnable {
    static double rnd[] = new double[8];

    static {
	// 一応、乱数をもらっておこう。
	// 以後は毎回同じものを使う。
	for (int i = 0; i < rnd.length; i++) {
	    // Each factor lies in [1, 2) and stays fixed, so every corner coordinate swings at its own
	    // rate.
	    rnd[i] = Math.random() + 1.0;
	}
    }

    Image sourceImage;  // 素材の絵
    Image targetImage;  // 変換後の絵
    int sourcePix[];    // sourcePix[横座標 + 縦座標 * 元絵の幅]
    int targetPix[];    // targetPix[横座標 + 縦座標 * 変換後絵の幅]
    Dimension sourceSize; // 元絵の大きさ
    Dimension targetSize; // 変換後絵の大きさ

    Thread thread;
    String message; // 表示するメッセージ（nullなら絵を表示する）
    MediaTracker md; // 例の番人君

    int speed = 20;
    int cnt;

    public void init() {
	String imageParameter 
	    = getParameter("image");
	if (imageParameter != null) {
	    sourceImage = getImage(getDocumentBase(), imageParameter);
	}
	String speedParameter = getParameter("speed");
	if (speedParameter != null) {
	    speed = Integer.parseInt(speedParameter);
	    // Values of 1 or below become 1, so cnt always moves forward between frames.
	    if (speed <= 1) speed = 1;
	}
	targetSize = size();

	md = new MediaTracker(this); // 番人の生成
	if (sourceImage != null) md.addImage(sourceImage, 0); // 番人に絵を預ける（flg = 0）
	message = "Loading image...";
    }
    public void start() {
	if (thread == null) {
	    thread = new Thread(this);
	    thread.start();
	}
    }
    /**
     * Waits for the frame in hand, so the thread is never stopped inside repaint(), where it would
     * leave the event queue locked.
     */
    public synchronized void stop() {
	if (thread != null) {
	    thread.stop();
	    thread = null;
	}
    }
    void initPixels() {
	// 絵を剥ぎ取る
	sourcePix = new int[sourceSize.width*sourceSize.height];
	// This array backs targetImage through MemoryImageSource, so step refreshes the picture by
	// rewriting it and flushing.
	targetPix = new int[targetSize.width*targetSize.height];
	PixelGrabber pg = new PixelGrabber
	    (sourceImage, 0, 0, sourceSize.width, sourceSize.height, 
	     sourcePix, 0, sourceSize.width);
	try {
	    pg.grabPixels();
	} catch (InterruptedException e) {
	    e.printStackTrace();
	}

	// 絵を生成する
	targetImage = createImage(new MemoryImageSource(targetSize.width,
							targetSize.height, 
							targetPix, 0, 
							targetSize.width));	
    }

    public synchronized void paint(Graphics g) {
	if (message != null) {
	    g.setColor(Color.black);
	    g.fillRect(0, 0, size().width, size().height);
	    g.setColor(Color.cyan);
	    g.drawString(message, 10, 20);
	} else {
	    g.drawImage(targetImage, 0, 0, null);
	}
    }
    public void update(Graphics g) {
	paint(g);
    }
    synchronized void step(int cnt) {
	int sw = sourceSize.width, sh = sourceSize.height;
	int tw = targetSize.width, th = targetSize.height;
	
	// 入力の4点の移動
	int x0 = sw/2 - (int)((sw-1)*Math.cos(rnd[0]*cnt/2000.) + sw) /4;
	int x1 = sw/2 + (int)((sw-1)*Math.cos(rnd[1]*cnt/2000.) + sw) /4;
	int x2 = sw/2 - (int)((sw-1)*Math.cos(rnd[2]*cnt/2000.) + sw) /4;
	int x3 = sw/2 + (int)((sw-1)*Math.cos(rnd[3]*cnt/2000.) + sw) /4;
	int y0 = sh/2 - (int)((sh-1)*Math.cos(rnd[4]*cnt/2000.) + sh) /4;
	int y1 = sh/2 + (int)((sh-1)*Math.cos(rnd[5]*cnt/2000.) + sh) /4;
	int y2 = sh/2 - (int)((sh-1)*Math.cos(rnd[6]*cnt/2000.) + sh) /4;
	int y3 = sh/2 + (int)((sh-1)*Math.cos(rnd[7]*cnt/2000.) + sh) /4;
	
	// あとは計算した配列を移すだけ。
	for (int y = 0; y < th; y++) {
	    for (int x = 0; x < tw; x++) {
		// Blends the four corner values by weights (tw - x)/tw and (th - y)/th; at x = 0, y = 0
		// this reads sourcePix[x0 + y0 * sw].
		targetPix[x + y * tw] = sourcePix[
		    ( ( x0 * (th - y) + x2 * y ) * (tw - x) + 
		      ( x1 * (th - y) + x3 * y ) * x ) / (th * tw)
		    + ( ( ( y0 * (tw - x) + y2 * x ) * (th - y) + 
			  ( y1 * (tw - x) + y3 * x ) * y ) / ( th * tw ) )
		    * sw];
	    }
	}
	targetImage.flush();
	repaint();
    }
    public void run() {
	while(true){
	    if (sourceImage == null || md.isErrorAny()) {     // エラーが起きたか？
		message = "Error: status = " + md.statusID(0, false);
		repaint();
		return; // スレッド終了
	    }
	    // Passing true also starts loading any image not yet requested.
	    if (md.checkAll(true)) { // すべての絵（当然１枚だけだが）が到着したか？
		break; // 終わった！
	    }
	    try {
		Thread.sleep(100); // 待つ
	    } catch (InterruptedException e) {
		e.printStackTrace();
	    }
	}
	message = null;

	sourceSize = new Dimension
	    (sourceImage.getWidth(null), sourceImage.getHeight(null));
	initPixels();
	
	while(true){
	    step(cnt);
	    try {
		Thread.sleep(20);
	    } catch (InterruptedException e) {
		e.printStackTrace();
	    }	    
	    // speed sets how far the cosine phases advance per frame.
	    cnt += speed;
	}
    }
}
