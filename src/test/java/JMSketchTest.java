/*
 * Tests a JMSketchLaunch hosted by AppletHost, driving the sketch only through the launcher's
 * methods. Each test checks results through returned text and numbers, or by counting the pixels
 * the drawing paints. The launcher is created and started fresh before every test. The splash
 * helper hosts a launcher without starting it, to inspect what it shows before any sketch exists.
 */
import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;

import javax.imageio.ImageIO;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

import org.junit.Before;
import org.junit.Test;

/** Jobs 1 and 3 to 12, each through JMSketchLaunch as the stand-in page hosts it. */
public class JMSketchTest{

  private JMSketchLaunch sketch;

  @Before
  public void open() throws Exception{
    sketch = new JMSketchLaunch();
    // Starting the host before each test means every test begins with an empty structure and empty
    // undo and redo lists.
    new AppletHost(sketch).start();
  }

  /** Counts the pixels a component paints that are not white, or only those in colour. */
  static int ink(Component c, boolean colour){
    BufferedImage img = new BufferedImage(c.getWidth(), c.getHeight(), BufferedImage.TYPE_INT_RGB);
    // The drawing fills its white background before drawing the structure, so only structure
    // pixels count as ink.
    c.paint(img.getGraphics());
    int n = 0;
    for(int x=0;x<img.getWidth();x++){
      for(int y=0;y<img.getHeight();y++){
        int p = img.getRGB(x, y), r = (p>>16)&255, g = (p>>8)&255, b = p&255;
        // Colour means the channel spread is over 80: pure blue (0,0,255) has a spread of 255 and
        // counts, while grey (128,128,128) has a spread of 0 and does not, nor do black bonds.
        if(colour ? Math.max(r, Math.max(g, b))-Math.min(r, Math.min(g, b))>80 : (p&0xffffff)!=0xffffff){
          n++;
        }
      }
    }
    return n;
  }

  private Component drawing(){
    // JMSketch.init adds its drawing to the parent's content pane when it has a parent, so it is
    // component 0 there.
    return sketch.getContentPane().getComponent(0);
  }

  /** Hosts a launcher without starting it and returns what its splash shows. */
  private static Component splash(String... params) throws Exception{
    JMSketchLaunch l = new JMSketchLaunch();
    new AppletHost(l, params);
    l.init();
    // The empty task returns only after everything init queued on the event thread has run, so the
    // splash is complete when it is read.
    SwingUtilities.invokeAndWait(new Runnable(){
      public void run(){
      }
    });
    return l.getContentPane().getComponent(0);
  }

  @Test
  public void launchShowsSplashThenSketch() throws Exception{
    JMSketchLaunch l = new JMSketchLaunch();
    // With no sketch loaded, the launcher answers -1, empty and null instead of failing.
    assertEquals(-1, l.getAtomCount());
    assertTrue(l.isEmpty());
    assertNull(l.getAppletInfo());
    assertTrue(((Container)splash()).getComponent(2) instanceof JProgressBar);
    ImageIO.write(new BufferedImage(20, 20, BufferedImage.TYPE_INT_RGB), "png", new File("target/splash.png"));
    assertNotNull(((JLabel)splash("splashScreenImage=target/splash.png")).getIcon());
    assertTrue(((Container)splash("splashScreenImage=target/missing.png")).getComponent(2) instanceof JProgressBar);
    assertSame(((JMSketch)sketch.app).drawing, drawing());
    assertTrue(sketch.getAppletInfo().startsWith("JMSketch"));
    // An empty structure paints only white.
    assertEquals(0, ink(drawing(), false));
    sketch.setMol("CCO");
    assertTrue(ink(drawing(), false)>0);
  }

  @Test
  public void structureInAndOut(){
    sketch.setMol("c1ccccc1O");
    String mol = sketch.getMol("mol");
    assertTrue(mol.contains("M  END"));
    sketch.setMol("CCO");
    assertEquals("CCO", sketch.getMol("smiles"));
    assertEquals(3, sketch.getAtomCount());
    // The molfile text has line breaks, so with no format named it is read as a molfile, giving
    // phenol's 7 heavy atoms.
    sketch.setMol(mol);
    assertEquals(7, sketch.getAtomCount());
    sketch.setMol("sdf", sketch.getMol("sdf"));
    assertEquals("C1=CC=CC=C1O", sketch.getMol("smiles"));
    assertTrue(sketch.getMol("sdf").endsWith("$$$$\n"));
    assertFalse(sketch.isEmpty());
  }

  @Test
  public void unreadableTextBadTermsAndEmptyUndoChangeNothing(){
    sketch.undo();
    assertTrue(sketch.isEmpty());
    sketch.setMol("CCO");
    // An unclosed ring, a broken molfile and an unknown format each make read return null, so the
    // structure stays CCO.
    sketch.setMol("C1CC");
    sketch.setMol("mol", "not\na\nmolfile");
    sketch.setMol("inchi", "C");
    assertEquals("CCO", sketch.getMol("smiles"));
    assertNull(sketch.getMol("inchi"));
    // Terms match only whole expressions after trimming, so any arithmetic is a syntax error.
    assertNull(sketch.evaluateChemicalTerms("mass() + 1"));
    assertTrue(sketch.isChemicalTermsExpressionSyntaxError());
    assertEquals("3", sketch.evaluateChemicalTerms("atomCount()"));
    assertFalse(sketch.isChemicalTermsExpressionSyntaxError());
  }

  @Test
  public void calculations(){
    sketch.setMol("CCO");
    assertEquals("C2H6O", sketch.getMolFormula());
    assertEquals(46.07, sketch.getMolMass(), 0.01);
    assertEquals(46.0419, sketch.getMolExactMass(), 0.0001);
    assertFalse(sketch.hasValenceError());
    sketch.setMol("c1ccccc1O");
    assertEquals(94.11, sketch.getMolMass(), 0.01);
    // A carbon with five neighbours has no CDK atom type, which hasValenceError reports.
    sketch.setMol("C(C)(C)(C)(C)C");
    assertTrue(sketch.hasValenceError());
  }

  @Test
  public void chemicalTerms(){
    sketch.setMol("CCO");
    assertEquals("C2H6O", sketch.evaluateChemicalTerms("formula()"));
    assertEquals(46.07, Double.parseDouble(sketch.evaluateChemicalTerms("mass()")), 0.01);
    assertEquals(46.0419, Double.parseDouble(sketch.evaluateChemicalTerms("exactMass()")), 0.0001);
    assertFalse(sketch.isChemicalTermsExpressionSyntaxError());
  }

  @Test
  public void dataFields(){
    // The text after the space becomes the title, stored under a "cdk:" key that keys() skips, so
    // the count is 0.
    sketch.setMol("CCO ethanol");
    assertEquals(0, sketch.getMolPropertyCount());
    sketch.setMolProperty("b", "2");
    sketch.setMolProperty("a", "1");
    // Keys keep the order they were set in: b then a, so index 1 is "a".
    assertEquals("a", sketch.getMolPropertyKey(1));
    assertNull(sketch.getMolProperty("c"));
    String sdf = sketch.getMol("sdf");
    assertTrue(sdf.contains("> <b>\n2\n"));
    sketch.setMol("C");
    sketch.setMol(sdf);
    assertEquals(2, sketch.getMolPropertyCount());
    assertEquals("1", sketch.getMolProperty("a"));
  }

  @Test
  public void atomLabels(){
    sketch.setMol("CCO");
    sketch.setAtomAlias(2, "OH");
    sketch.setAtomExtraLabel(0, "first");
    assertEquals("OH", sketch.getAtomAlias(2));
    assertEquals("first", sketch.getAtomExtraLabel(0));
    assertNull(sketch.getAtomAlias(0));
    // Index 3 is past the three atoms, so the answer is null.
    assertNull(sketch.getAtomExtraLabel(3));
  }

  @Test
  public void selection(){
    sketch.setMol("CCCC");
    // CCCC has only carbon atoms, so nothing is coloured until selected atoms get the blue glow.
    assertEquals(0, ink(drawing(), true));
    sketch.selectAtom(2, true);
    sketch.selectAtom(3, true);
    assertTrue(sketch.isAtomSelected(2));
    assertFalse(sketch.isAtomSelected(1));
    // Extracting atoms 2 and 3 cuts the bond to atom 1, so the written end carbon keeps an
    // explicit H count.
    assertEquals("[CH2]C", sketch.getSelectedMol("smiles"));
    assertTrue(ink(drawing(), true)>0);
    sketch.selectAllAtoms(true);
    assertEquals("CCCC", sketch.getSelectedMol("smiles"));
    sketch.selectAllAtoms(false);
    assertFalse(sketch.isAtomSelected(2));
    assertEquals(0, ink(drawing(), true));
  }

  @Test
  public void undoAndRedo(){
    sketch.setMol("CCO");
    sketch.setMolProperty("a", "1");
    sketch.setAtomAlias(0, "Me");
    // Undo list, newest first: CCO with a, then CCO, then empty. This undo moves the aliased
    // structure onto the redo list.
    sketch.undo();
    assertNull(sketch.getAtomAlias(0));
    sketch.undo();
    assertEquals(0, sketch.getMolPropertyCount());
    sketch.redo();
    assertEquals("1", sketch.getMolProperty("a"));
    // Setting a structure saves a step and clears the redo list, so the next redo does nothing.
    // Three undos then reach the empty start.
    sketch.setMol("C");
    sketch.redo();
    assertEquals("C", sketch.getMol("smiles"));
    sketch.undo();
    sketch.undo();
    sketch.undo();
    assertTrue(sketch.isEmpty());
  }

  @Test
  public void scale(){
    sketch.setMol("CCO");
    assertEquals(1, sketch.getScale(), 0);
    assertTrue(sketch.getAutoScale());
    int fitted = ink(drawing(), false);
    sketch.setScale(0.5);
    assertFalse(sketch.getAutoScale());
    int small = ink(drawing(), false);
    sketch.setScale(2);
    assertEquals(2, sketch.getScale(), 0);
    assertTrue(ink(drawing(), false)>small);
    sketch.setAutoScale(true);
    // Turning auto scale back on fits the structure to the same size, so it paints the same pixel
    // count as before.
    assertEquals(fitted, ink(drawing(), false));
  }

  @Test
  public void clickAddsPiece(){
    sketch.setMol("CCO");
    assertNull(sketch.getPiece("smiles"));
    sketch.setPiece("C1CC1");
    assertEquals("C1CC1", sketch.getPiece("smiles"));
    drawing().dispatchEvent(new MouseEvent(drawing(), MouseEvent.MOUSE_CLICKED, 0, 0, 10, 10, 1, false));
    // The piece is added as a separate fragment, written after a dot, and the next undo removes it
    // in one step.
    assertEquals("CCO.C1CC1", sketch.getMol("smiles"));
    sketch.undo();
    assertEquals("CCO", sketch.getMol("smiles"));
  }

  @Test
  public void postImage() throws Exception{
    String server = ImageServer.start();
    sketch.setMol("CCO");
    assertNull(sketch.getImageShowURL());
    sketch.postImage("jpg", server);
    URL shown = new URL(sketch.getImageShowURL());
    assertEquals("image/jpeg", shown.openConnection().getContentType());
    assertEquals(drawing().getWidth(), ImageIO.read(shown).getWidth());
    // Nothing accepts connections on port 1, so the post fails and the show URL is reset to null.
    sketch.postImage("png", "http://localhost:1/");
    assertNull(sketch.getImageShowURL());
  }
}
