/*
 * Stand-in for the browser's Java plug-in and the web page that embedded the applets, which no
 * registry serves. It hosts a launcher in a window with an AppletStub and an AppletContext, calls
 * init() and start(), and then plays the page's scripts: one call a line from standard input.
 */
import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Toolkit;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

public class AppletHost implements AppletStub,AppletContext{

  private final Map<String,String> params = new HashMap<String,String>();
  private final JFrame frame = new JFrame();
  private final AppletLaunch applet;
  /** the last document shown */
  URL shown = null;

  /** Usage: AppletHost LauncherClass [name=value ...], then one call a line on standard input. */
  public static void main(String[] args) throws Exception{
    System.out.println("Image server: "+ImageServer.start());
    AppletLaunch applet = (AppletLaunch)Class.forName(args[0]).getDeclaredConstructor().newInstance();
    AppletHost host = new AppletHost(applet, Arrays.copyOfRange(args, 1, args.length));
    host.start();
    BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
    for(String line; (line = in.readLine())!=null;){
      if(line.trim().length()>0){
        try{
          System.out.println(host.call(line.trim().split(" +")));
        }catch(Exception e){
          System.out.println(e.getCause()!=null ? e.getCause() : e);
        }
      }
    }
    applet.stop();
    applet.destroy();
    System.exit(0);
  }

  /** Puts the applet, sized 400x300, with its name=value parameters, in a window. */
  public AppletHost(AppletLaunch applet, String... params){
    this.applet = applet;
    for(String p : params){
      this.params.put(p.substring(0, p.indexOf('=')), p.substring(p.indexOf('=')+1));
    }
    applet.setStub(this);
    applet.setPreferredSize(new Dimension(400, 300));
    applet.setSize(400, 300);
    frame.add(applet);
    frame.pack();
    frame.setVisible(true);
  }

  /** Calls init() and start(), then waits, as a page's scripts do, until the inner applet is shown. */
  public void start() throws Exception{
    applet.init();
    applet.start();
    for(int i=0;i<500 && applet.app==null;i++){
      Thread.sleep(20);
    }
    SwingUtilities.invokeAndWait(new Runnable(){
      public void run(){
      }
    });
  }

  /**
   * Calls the applet's public method of that name and number of arguments, each argument (@FILE:
   * that file's text) converted to the parameter's type. Returns its value, or "ok" for a void one.
   */
  Object call(String... words) throws Exception{
    for(Method m : applet.getClass().getMethods()){
      Class<?>[] types = m.getParameterTypes();
      if(m.getName().equals(words[0]) && types.length==words.length-1){
        Object[] values = new Object[types.length];
        for(int i=0;i<types.length;i++){
          String w = words[i+1].startsWith("@") ? new String(Files.readAllBytes(Paths.get(words[i+1].substring(1)))) : words[i+1];
          values[i] = types[i]==int.class ? Integer.valueOf(w) : types[i]==double.class ? Double.valueOf(w) : types[i]==boolean.class ? Boolean.valueOf(w) : w;
        }
        Object value = m.invoke(applet, values);
        return m.getReturnType()==void.class ? "ok" : value;
      }
    }
    throw new NoSuchMethodException(words[0]);
  }

  public boolean isActive(){
    return true;
  }

  /** The current folder. */
  public URL getDocumentBase(){
    return getCodeBase();
  }

  /** The current folder. */
  public URL getCodeBase(){
    try{
      return Paths.get("").toAbsolutePath().toUri().toURL();
    }catch(MalformedURLException e){
      return null;
    }
  }

  public String getParameter(String name){
    return params.get(name);
  }

  public AppletContext getAppletContext(){
    return this;
  }

  public void appletResize(int width, int height){
    applet.setPreferredSize(new Dimension(width, height));
    frame.pack();
  }

  public Image getImage(URL url){
    return Toolkit.getDefaultToolkit().getImage(url);
  }

  /** Prints the document instead of opening it. */
  public void showDocument(URL url){
    shown = url;
    System.out.println("showDocument "+url);
  }

  public void showDocument(URL url, String target){
    showDocument(url);
  }

  /** Not called by the applets. */
  public AudioClip getAudioClip(URL url){
    return null;
  }

  public Applet getApplet(String name){
    return null;
  }

  public Enumeration<Applet> getApplets(){
    return null;
  }

  public void showStatus(String status){
  }

  public void setStream(String key, InputStream stream){
  }

  public InputStream getStream(String key){
    return null;
  }

  public Iterator<String> getStreamKeys(){
    return null;
  }
}
