/*
 * Tests the JMViewLaunch launcher, hosted in an AppletHost window, through the methods a page's
 * scripts would call. Before each test, open() builds a fresh launcher and host and fills two
 * cells, ethanol at index 0 and benzene at index 1, which the tests index by. Most checks go
 * through launcher methods. Borders, buttons, drawings and images are read from the inner JMView,
 * which view.app holds once the host has started. Drawn pixels are counted with JMSketchTest.ink.
 */
import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.FocusEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import javax.swing.JComponent;
import javax.swing.border.LineBorder;

import org.junit.Before;
import org.junit.Test;

/** Jobs 2 and 13 to 22, each through JMViewLaunch as the stand-in page hosts it. */
public class JMViewTest{

  private JMViewLaunch view;
  /**
   * Its shown field holds the last URL passed to showDocument, which actionsOpenDocuments reads.
   */
  private AppletHost host;

  @Before
  public void open() throws Exception{
    view = new JMViewLaunch();
    host = new AppletHost(view);
    // start() runs init and start, waits up to about ten seconds for view.app to be set, then
    // drains the Swing event queue, so the addMol calls below reach the inner viewer.
    host.start();
    view.addMol("CCO");
    view.addMol("smiles", "c1ccccc1");
  }

  /**
   * Casts view.app to JMView, so this fails with ClassCastException if the launcher holds another
   * component.
   */
  private JMView.Cell cell(int index){
    return ((JMView)view.app).cells.get(index);
  }

  /**
   * Assumes the cell's content pane carries a LineBorder. cellSelection expects gray for the
   * selected cell without focus, blue with focus and white for an unselected cell.
   */
  private Color frame(int index){
    return ((LineBorder)((JComponent)cell(index).getContentPane()).getBorder()).getLineColor();
  }

  @Test
  public void launchShowsViewer(){
    JMViewLaunch l = new JMViewLaunch();
    // A launcher that was never started reports -1 cells and calls index 0 empty.
    assertEquals(-1, l.getCellCount());
    assertTrue(l.isEmpty(0));
    assertSame(view.app, view.getContentPane().getComponent(0));
    assertTrue(view.getAppletInfo().startsWith("JMView"));
    view.validate();
    assertTrue(JMSketchTest.ink(cell(1).drawing, false)>0);
  }

  @Test
  public void cellsAndStructures(){
    assertEquals(2, view.getCellCount());
    view.setM(0, "C");
    // Copying cell 0's structure in the "mol" format makes cell 1 read back as the SMILES "C".
    view.setM(1, "mol", view.getM(0, "mol"));
    assertEquals("C", view.getM(1, "smiles"));
    assertTrue(view.isEmpty(2));
    // With no cell selected, setMol appends a third cell and selects it. The next setMol replaces
    // that cell's structure, so the count stays 3.
    view.setMol("N");
    assertEquals(3, view.getCellCount());
    assertEquals(2, view.getSelectedIndex());
    view.setMol("smiles", "O");
    assertEquals("O", view.getM(2, "smiles"));
    assertEquals(3, view.getCellCount());
  }

  @Test
  public void calculationsPerCell(){
    assertEquals("C6H6", view.getMolFormula(1));
    assertEquals(78.11, view.getMolMass(1), 0.01);
    // Ethanol, C2H6O: 2×12 + 6×1.007825 + 15.994915 = 46.0419.
    assertEquals(46.0419, view.getMolExactMass(0), 0.0001);
    assertEquals(6, view.getAtomCount(1));
    assertFalse(view.hasValenceError(0));
    // The central carbon has five carbon neighbours, which the viewer reports as a valence error.
    view.setM(0, "C(C)(C)(C)(C)C");
    assertTrue(view.hasValenceError(0));
    assertEquals("6", view.evaluateChemicalTerms("atomCount()", 1));
    assertFalse(view.isChemicalTermsExpressionSyntaxError());
    // The syntax-error flag follows the most recent evaluation: false after the good expression,
    // true after this one.
    assertNull(view.evaluateChemicalTerms("charge()", 1));
    assertTrue(view.isChemicalTermsExpressionSyntaxError());
  }

  @Test
  public void dataFieldsPerCell(){
    view.setMProperty(1, "name", "benzene");
    assertEquals(1, view.getMPropertyCount(1));
    assertEquals("name", view.getMPropertyKey(1, 0));
    assertEquals("benzene", view.getMProperty(1, "name"));
    assertNull(view.getMProperty(0, "name"));
  }

  @Test
  public void atomsPerCell(){
    view.setAtomAlias(0, 2, "OH");
    view.setAtomExtraLabel(1, 0, "one");
    assertEquals("OH", view.getAtomAlias(0, 2));
    assertEquals("one", view.getAtomExtraLabel(1, 0));
    assertTrue(view.selectAtom(0, 1, true));
    assertTrue(view.isSelected(0, 1));
    assertFalse(view.isSelected(1, 1));
    assertTrue(view.selectAllAtoms(1, true));
    assertTrue(view.isSelected(1, 5));
  }

  @Test
  public void noSuchCellOrAtomAnswersFalse(){
    // Ethanol has atoms 0 to 2 and there is no cell 2, so these out-of-range indices answer false.
    assertFalse(view.selectAtom(0, 3, true));
    assertFalse(view.selectAtom(2, 0, true));
    assertFalse(view.selectAllAtoms(-1, true));
    assertFalse(view.setAtomSetSeq(0, 1, 3));
    assertFalse(view.setAtomSetSeq(2, 1, 0));
    assertFalse(view.setBondSetSeqAll(2, 1));
    assertFalse(view.setBondSetSeq(0, 1, 0, 2));
    assertNull(view.evaluateChemicalTerms("formula()", 2));
  }

  @Test
  public void cellFields(){
    view.setL(0, "ethanol");
    view.setT(1, "text");
    view.setC(1, true);
    assertEquals("ethanol", view.getL(0));
    assertEquals("text", view.getT(1));
    assertTrue(view.getC(1));
    assertFalse(view.getC(0));
  }

  @Test
  public void actionsOpenDocuments(){
    view.setActionB(0, "b.html");
    cell(0).b.doClick();
    // The host's document base is the current folder, so only the end of the resolved URL is
    // checked.
    assertTrue(host.shown.toString().endsWith("/b.html"));
    view.setActionC(1, false, "c.html");
    // This first click turns the check box on, which does not match the given state false, so
    // shown stays on b.html. The second click turns it off and opens c.html.
    cell(1).c.doClick();
    assertTrue(host.shown.toString().endsWith("/b.html"));
    cell(1).c.doClick();
    assertTrue(host.shown.toString().endsWith("/c.html"));
  }

  @Test
  public void cellSelection(){
    assertEquals(-1, view.getSelectedIndex());
    view.setSelectedIndex(1);
    assertEquals(1, view.getSelectedIndex());
    assertEquals(Color.GRAY, frame(1));
    JMView v = (JMView)view.app;
    // Sending the focus event straight to the viewer switches the selected frame from gray to blue
    // without a real window focus.
    v.dispatchEvent(new FocusEvent(v, FocusEvent.FOCUS_GAINED));
    assertEquals(Color.BLUE, frame(1));
    Component d = cell(0).drawing;
    d.dispatchEvent(new MouseEvent(d, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 1, false));
    assertEquals(0, view.getSelectedIndex());
    assertEquals(Color.BLUE, frame(0));
    assertEquals(Color.WHITE, frame(1));
    v.dispatchEvent(new FocusEvent(v, FocusEvent.FOCUS_LOST));
    assertEquals(Color.GRAY, frame(0));
  }

  @Test
  public void scales(){
    view.validate();
    view.setM(0, "CCCCCCCCCCCC");
    assertEquals(1, view.getTabScale(0), 0);
    double best = view.getBestTabScale(0);
    // The twelve-carbon chain needs a smaller scale than benzene. The no-argument form gives cell
    // 0's value here.
    assertTrue(best<view.getBestTabScale(1));
    assertEquals(best, view.getBestTabScale(), 0);
    BufferedImage img = cell(0).image(best, 0, 0);
    // An image at the best scale matches the drawing's width within 2 pixels.
    assertEquals(cell(0).drawing.getWidth(), img.getWidth(), 2);
  }

  @Test
  public void atomAndBondSets(){
    view.setM(0, "CCCC");
    assertTrue(view.isAtomSetVisible(0));
    assertEquals(0, JMSketchTest.ink(cell(0).drawing, true));
    assertTrue(view.setAtomSetSeq(0, 1, 0));
    assertTrue(view.setAtomSetSeq(0, 1, 1));
    view.setAtomSetColor(0, 1);
    assertTrue(JMSketchTest.ink(cell(0).drawing, true)>0);
    view.setAtomSetColor(0, 7);
    assertTrue(view.setBondSetSeq(0, 2, 1, 1));
    view.setBondSetColor(0, 2);
    assertTrue(JMSketchTest.ink(cell(0).drawing, true)>0);
    // Moving every bond to set 3, which has no colour yet, leaves no coloured pixels.
    assertTrue(view.setBondSetSeqAll(0, 3));
    assertEquals(0, JMSketchTest.ink(cell(0).drawing, true));
    view.setBondSetColor(0, 3);
    assertTrue(JMSketchTest.ink(cell(0).drawing, true)>0);
    view.setAtomSetVisible(0, false);
    assertFalse(view.isAtomSetVisible(0));
    assertEquals(0, JMSketchTest.ink(cell(0).drawing, true));
  }

  @Test
  public void animationShowsRecordsUntilStopped() throws Exception{
    view.addMol("N");
    // The SD records of ethanol and ammonia are joined, and animate plays them into the selected
    // cell 1.
    String sd = view.getM(0, "sdf")+view.getM(2, "sdf");
    view.setSelectedIndex(1);
    view.animate(sd);
    Thread.sleep(300);
    assertEquals("CCO", view.getM(1, "smiles"));
    Thread.sleep(500);
    assertEquals("N", view.getM(1, "smiles"));
    // An empty string stops the animation, so cell 1 keeps its last record.
    view.animate("");
    Thread.sleep(600);
    assertEquals("N", view.getM(1, "smiles"));
    view.animate(sd);
    Thread.sleep(300);
    // destroy() also stops the animation, so the first record, CCO, stays in cell 1.
    view.destroy();
    Thread.sleep(600);
    assertEquals("CCO", view.getM(1, "smiles"));
  }
}
