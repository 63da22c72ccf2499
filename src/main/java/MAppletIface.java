/*
 * Shared base interface declaring only setParentApplet, for both launcher APIs.
 */
import javax.swing.JApplet;

public interface MAppletIface {

  public void setParentApplet(JApplet jApplet);
}
