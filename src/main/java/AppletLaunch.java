/*
 * Shows a splash screen, then loads a second applet by class name and hands its area and lifecycle
 * to it. init builds the splash on the Swing event thread, using the image named by the
 * splashScreenImage parameter or, failing that, a fallback panel with an indeterminate progress
 * bar. start spawns a thread that runs run(). run() creates an instance of the class named in
 * loadAppletName, makes this launcher its stub, and calls the subclass hook changeSplashToApplet
 * on the event thread. Lifecycle, mouse and property-change calls go to whatever getLoadApplet
 * returns, and are dropped while it is null.
 */
import java.applet.AppletStub;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;

import javax.swing.ImageIcon;
import javax.swing.JApplet;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * Applet launcher
 *
 */
public abstract class AppletLaunch extends JApplet implements AppletStub,Runnable,MouseListener,PropertyChangeListener{

private static final long serialVersionUID = 953710707247570776L;
/** applet name to launch */
  protected String loadAppletName = null;
  /** applet splash screen image url*/
  protected String imgSplashName = null;
  /** applet background color*/
  protected Color bgColor = Color.WHITE;
  
  /**
   * Holds the loaded splash image. It stays null when no parameter is given or the URL is
   * malformed, which sends createSplashScreen to its fallback panel.
   */
  private Image imgSplash = null;
  
  /**
   * True between start and stop. changeSplashToApplet reads it to decide whether a child created
   * on the loader thread is started right away.
   */
  protected boolean isStarted;
  
  protected JLabel label=null;
  /**
   * The child applet, built by run() and replaced on each later run. Subclasses expose it through
   * getLoadApplet.
   */
  protected JApplet app=null;
  
  
  /**
   * methods delegated to the launched applet
   */

  public String getAppletInfo(){
    if(getLoadApplet()!=null){
      return ((JApplet)getLoadApplet()).getAppletInfo();
    }else{
      return null;
    }
  }

  /**
   * Mouse callbacks cast the child to MouseListener, so a loaded child that does not implement it
   * makes these calls throw ClassCastException.
   */
  public void mouseClicked(MouseEvent e) {
    if(getLoadApplet()!=null){
      ((MouseListener)getLoadApplet()).mouseClicked(e);
    }
  }

  public void mouseEntered(MouseEvent e) {
    if(getLoadApplet()!=null){
      ((MouseListener)getLoadApplet()).mouseEntered(e);
    }
  }

  public void mouseExited(MouseEvent e) {
    if(getLoadApplet()!=null){
      ((MouseListener)getLoadApplet()).mouseExited(e);
    }
  }

  public void mousePressed(MouseEvent e) {
    if(getLoadApplet()!=null){
      ((MouseListener)getLoadApplet()).mousePressed(e);
    }
  }

  public void mouseReleased(MouseEvent e) {
    if(getLoadApplet()!=null){
      ((MouseListener)getLoadApplet()).mouseReleased(e);
    }
  }

  public void propertyChange(PropertyChangeEvent evt) {
    if(getLoadApplet()!=null){
      ((PropertyChangeListener)getLoadApplet()).propertyChange(evt);
    }
  }

  /**
   * initialize applet
   */
  public void init(){
    imgSplashName = this.getParameter("splashScreenImage");
    if(bgColor!=null)  setBackground(bgColor);
    // Subclasses must set loadAppletName before calling super.init(). When it is null, no splash
    // is built.
    if(loadAppletName==null){
      return;
    }
    // Swing components are built on the event thread. Off that thread, the splash is queued with
    // invokeLater and init returns before the splash exists.
    if(SwingUtilities.isEventDispatchThread()){
        createSplashScreen();
      }
      else{
          javax.swing.SwingUtilities.invokeLater(new Runnable(){
            public void run(){
                createSplashScreen();
              }
          });
      }
    validate();
  }

  private void createSplashScreen(){
    this.getContentPane().setLayout(new BorderLayout());
    try{
      loadSplash();
      // A null image is turned into the same InterruptedException that a load error raises, so
      // every failure lands in the fallback panel.
      if(imgSplash==null){
        throw new InterruptedException();
      }
      JLabel splashLabel = new JLabel(new ImageIcon(imgSplash));
      getContentPane().add(splashLabel);
    }catch (InterruptedException e){
      JPanel content = new JPanel();
      // The fallback content panel holds a spacer, a text row and a bar. For a 300x200 applet the
      // spacer is 270x60, the text row 300x30 and the bar 200x15, since 2*(300/3) is 200.
      Dimension dim = new Dimension(this.getWidth()-30,this.getHeight()/2-40);
      JPanel panel = new JPanel();
      panel.setPreferredSize(dim);
      content.add(panel);
      dim = new Dimension(this.getWidth(),30);
      panel = new JPanel();
      panel.setPreferredSize(dim);
      JLabel labelPleaseWait = new JLabel("Applet is loading... Please wait.");
      panel.add(labelPleaseWait);
      content.add(panel);
      JProgressBar progressBar = new JProgressBar();
      dim = new Dimension(2*(this.getWidth()/3),15);
      progressBar.setMinimumSize(dim);
      progressBar.setPreferredSize(dim);
      progressBar.setMaximumSize(dim);
      progressBar.setIndeterminate(true); 
      progressBar.setDoubleBuffered(true);
      progressBar.setOrientation(SwingConstants.HORIZONTAL);
      content.add(progressBar);
      getContentPane().add(content,BorderLayout.CENTER);
    }
    setVisible(true);
  }

  private void loadSplash()throws InterruptedException{
    if(imgSplashName!=null){
      // Values with this prefix have it stripped and are URL-decoded as UTF-8, so %2F becomes a
      // slash. If that decoding fails, the prefixed text is kept.
      if(imgSplashName.startsWith("@javascript-URI-encoded@")){
        try{
          imgSplashName = URLDecoder.decode(imgSplashName.substring("@javascript-URI-encoded@".length()), "UTF-8");
        }catch (UnsupportedEncodingException e){}
      }
      MediaTracker tracker = new MediaTracker(this);
      try{
        // The name is appended to the code base's text, so it is resolved relative to that
        // location. A MalformedURLException leaves imgSplash null with nothing tracked.
        URL urlImg = new URL(this.getCodeBase() + imgSplashName);
        imgSplash = this.getImage(urlImg);
        tracker.addImage(imgSplash, 1);
        // Blocks the event thread until the image finishes loading or fails.
        tracker.waitForID(1);
      }catch (MalformedURLException e){}
      if (tracker.isErrorAny()){
        throw new InterruptedException();
      }
    }
  }
  
  /**
   * call start method of launching applet 
   */
  public void start(){
    // Null here on the first start, because run() loads after this on its own thread. The
    // isStarted flag, set before that thread starts, covers that case.
    if(getLoadApplet()!=null){
      ((JApplet)getLoadApplet()).start();
    }
    // Each call spawns another loader thread, and its run() destroys the current child before
    // building a new one, so a stop and start cycle replaces the child.
    isStarted = true;
    (new Thread(this)).start();
    System.out.println("Applet started");
  }

  /**
   * call stop method of launching applet 
   */
  public void stop(){
    if(getLoadApplet()!=null){
      ((JApplet)getLoadApplet()).stop();
    }
    // Cleared so that a child finishing its load after stop is initialized but not started.
    isStarted = false;
  }
  
  /**
   * call destroy method of launching applet 
   */
  public void destroy(){
    if(getLoadApplet()!=null){
      ((JApplet)getLoadApplet()).destroy();
    }

  }

  /**
   * get launching applet object
   */
  protected abstract Object getLoadApplet();

  /**
   * launching applet in applet container thread
   */
  public void run(){
    try{
      // Loads the class by the exact name set in the subclass's init. That class needs a public
      // no-argument constructor and must extend JApplet.
      Class<?> cls = Class.forName(loadAppletName);
      if(app!=null){ app.destroy(); }
      app = (JApplet)cls.newInstance();// нарушено потокобезопасноть
      // The launcher fulfils AppletStub through its inherited Applet methods, so the child's
      // getParameter and getCodeBase calls resolve against this launcher's own environment.
      app.setStub(this);// нарушено потокобезопасноть
      if(SwingUtilities.isEventDispatchThread()){
        changeSplashToApplet();
      }
      else{
        // invokeAndWait keeps this thread blocked until the splash has been swapped for the child.
        javax.swing.SwingUtilities.invokeAndWait(new Runnable(){
          public void run(){
            changeSplashToApplet();
          }
        });
    }
    }
    catch(Exception exc){
      // Any failure, including a missing class or an exception thrown by changeSplashToApplet, is
      // only printed, and the splash stays and is repainted.
      exc.printStackTrace();
      this.repaint();
    }
  }
  
  /**
   * Subclass hook, run on the event thread once app holds a new child, that clears the splash and
   * sets the child up.
   */
  protected abstract void changeSplashToApplet();

  @Override
  public void appletResize(int width, int height) {
    // Resize requests from the child resize the launcher itself. They are ignored until a child
    // exists.
    if(getLoadApplet()!=null){
      resize(width, height);
    }
  }

}
