/*
 * Runs Zoomer end to end through AppletViewer.launch on a PNG it writes itself, then checks
 * Zoomer's fields (message, cnt, targetPix, thread, speed) and what paint draws. picture() records
 * every pixel value it writes in colours, so a frame can be checked to hold only colours from the
 * picture. Zoomer works on its own thread, so checks poll with waitUntil. Each launched Zoomer
 * goes into started, so close() stops it and disposes its Frame after every test.
 */
import static java.util.stream.Collectors.toSet;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Frame;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;
import javax.imageio.ImageIO;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Starts Zoomer through the stand-in host, as a user does, on a picture of distinct colours. */
public class ZoomerTest {
    @Rule public TemporaryFolder folder = new TemporaryFolder();
    List<Zoomer> started = new ArrayList<>();
    Set<Integer> colours = new HashSet<>();

    String picture() throws Exception {
	BufferedImage image = new BufferedImage(31, 23, BufferedImage.TYPE_INT_RGB);
	for (int y = 0; y < 23; y++) {
	    for (int x = 0; x < 31; x++) {
		// Red is x*8 and green is y*8, at most 240 and 176, so no channel overflows and every
		// pixel differs; for example (2,1) gives 0x100880.
		image.setRGB(x, y, x * 8 << 16 | y * 8 << 8 | 0x80);
		// getRGB adds the 0xff alpha byte, which makes these values match the ARGB ints that
		// targetPix and shown() hold.
		colours.add(image.getRGB(x, y));
	    }
	}
	File file = folder.newFile("picture.png");
	ImageIO.write(image, "png", file);
	return "image=" + file.getPath();
    }
    Zoomer launch(String... args) {
	Zoomer zoomer = AppletViewer.launch(args);
	started.add(zoomer);
	return zoomer;
    }
    static void waitUntil(BooleanSupplier condition) throws InterruptedException {
	// Fails the test after 10 seconds instead of hanging when the condition never comes true.
	long deadline = System.currentTimeMillis() + 10000;
	while (!condition.getAsBoolean()) {
	    assertTrue("timed out", System.currentTimeMillis() < deadline);
	    Thread.sleep(1);
	}
    }
    static int[] frame(Zoomer zoomer) {
	// Cloning while holding the zoomer's monitor gives a snapshot that later writes to targetPix
	// cannot change.
	synchronized (zoomer) {
	    return zoomer.targetPix.clone();
	}
    }
    /** What paint() shows of the applet's whole area. */
    static int[] shown(Zoomer zoomer) {
	int width = zoomer.getWidth(), height = zoomer.getHeight();
	BufferedImage screen = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
	// Paints into an offscreen image and reads it back row by row, one ARGB int per pixel.
	zoomer.paint(screen.getGraphics());
	return screen.getRGB(0, 0, width, height, null, 0, width);
    }
    @After
    public void close() {
	for (Zoomer zoomer : started) {
	    zoomer.stop();
	    ((Frame) zoomer.getParent()).dispose();
	}
    }

    @Test
    public void showsThePictureAsAMovingZoom() throws Exception {
	Zoomer zoomer = launch(picture(), "speed=200");
	assertEquals("Loading image...", zoomer.message);
	// Before the picture loads, paint draws only these two colours.
	assertEquals(Set.of(0xff000000, 0xff00ffff),
		     Arrays.stream(shown(zoomer)).boxed().collect(toSet()));
	// A positive cnt is taken as the sign that the first frame exists, so the loading message must
	// be gone.
	waitUntil(() -> zoomer.cnt > 0);
	assertNull(zoomer.message);
	int[] first = frame(zoomer);
	for (int pixel : first) {
	    assertTrue(colours.contains(pixel));
	}
	// Only a changed frame shows that the zoom moves.
	waitUntil(() -> !Arrays.equals(first, frame(zoomer)));
	synchronized (zoomer) {
	    assertArrayEquals(zoomer.targetPix, shown(zoomer));
	}
    }

    @Test
    public void reportsAPictureThatCannotBeLoaded() throws Exception {
	Zoomer zoomer = launch("image=" + new File(folder.getRoot(), "missing.png").getPath());
	// A failed load must end the thread within the join's 10 seconds, leaving the message behind.
	zoomer.thread.join(10000);
	assertFalse(zoomer.thread.isAlive());
	assertEquals("Error: status = 4", zoomer.message);
	// With no image parameter at all, the status reported is 0.
	Zoomer none = launch();
	none.thread.join(10000);
	assertEquals("Error: status = 0", none.message);
    }

    @Test
    public void stopEndsTheThreadAndStartGoesOnFromTheSameFrame() throws Exception {
	Zoomer zoomer = launch(picture(), "speed=1000");
	waitUntil(() -> zoomer.cnt >= 3000);
	Thread stopped = zoomer.thread;
	zoomer.stop();
	stopped.join(10000);
	assertFalse(stopped.isAlive());
	int stoppedAt = zoomer.cnt;
	zoomer.start();
	// The first change after restart must be one full step of speed; for example, stopping at 3000
	// gives 4000.
	waitUntil(() -> zoomer.cnt != stoppedAt);
	assertEquals(stoppedAt + 1000, zoomer.cnt);
    }

    @Test
    public void speedIs20WithoutTheParameterAndAtLeast1() throws Exception {
	String image = picture();
	assertEquals(20, launch(image).speed);
	// A speed of 0 is raised to 1.
	assertEquals(1, launch(image, "speed=0").speed);
    }
}
