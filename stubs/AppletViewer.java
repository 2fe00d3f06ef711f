// A plain stand-in for the browser's applet host, which no longer runs on this Java: it gives
// Zoomer its size, parameters and document base, and calls init(), start() and stop().
import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class AppletViewer implements AppletStub, AppletContext {
    Map<String, String> parameters = new HashMap<>(); // name=value の引数

    public static void main(String[] args) {
	launch(args);
    }

    /**
     * Starts a Zoomer in a Frame as an applet tag with these name=value arguments would, and
     * returns it running.
     */
    static Zoomer launch(String... args) {
	AppletViewer viewer = new AppletViewer();
	for (String arg : args) {
	    int eq = arg.indexOf('=');
	    viewer.parameters.put(arg.substring(0, eq), arg.substring(eq + 1));
	}
	Zoomer applet = new Zoomer();
	applet.setStub(viewer);
	applet.setPreferredSize(new Dimension
	    (Integer.parseInt(viewer.parameters.getOrDefault("width", "320")),
	     Integer.parseInt(viewer.parameters.getOrDefault("height", "240"))));

	Frame frame = new Frame("Zoomer");
	frame.add(applet);
	frame.pack();
	frame.addWindowListener(new WindowAdapter() {
		public void windowClosing(WindowEvent e) {
		    applet.stop();
		    frame.dispose();
		}
	    });
	frame.setVisible(true);
	applet.init();
	applet.start();
	return applet;
    }

    /**
     * Gives true even after stop(), unlike a real applet host, which marks the applet inactive
     * just before calling stop().
     */
    public boolean isActive() {
	return true;
    }
    public URL getDocumentBase() {
	try {
	    return new File("").getAbsoluteFile().toURI().toURL();
	} catch (MalformedURLException e) {
	    throw new IllegalStateException(e);
	}
    }
    public URL getCodeBase() {
	return getDocumentBase();
    }
    public String getParameter(String name) {
	return parameters.get(name);
    }
    public AppletContext getAppletContext() {
	return this;
    }
    /**
     * Ignores the requested size, where a real host would resize the applet.
     */
    public void appletResize(int width, int height) {
    }

    public Image getImage(URL url) {
	return Toolkit.getDefaultToolkit().getImage(url);
    }
    public AudioClip getAudioClip(URL url) {
	return null;
    }
    public Applet getApplet(String name) {
	return null;
    }
    public Enumeration<Applet> getApplets() {
	return Collections.emptyEnumeration();
    }
    public void showDocument(URL url) {
    }
    public void showDocument(URL url, String target) {
    }
    public void showStatus(String status) {
    }
    public void setStream(String key, InputStream stream) {
    }
    public InputStream getStream(String key) {
	return null;
    }
    public Iterator<String> getStreamKeys() {
	return Collections.emptyIterator();
    }
}
