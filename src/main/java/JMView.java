import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.openscience.cdk.interfaces.IAtom;
import org.openscience.cdk.interfaces.IBond;
import org.openscience.cdk.interfaces.IChemObject;

/**
 * Table viewer that JMViewLaunch loads by name: a grid of cells, each a JMSketch without a parent
 * that shows its structure, with a label L, a text field T, a check box C and a button B.
 */
public class JMView extends JApplet implements JMViewIface,MouseListener,PropertyChangeListener,FocusListener{

  private static final long serialVersionUID = -6314729081736275617L;
  /** atom and bond property that holds its set number, 0 when unset */
  private static final String SET = "JMView.set";

  private JApplet parent = null;
  final List<Cell> cells = new ArrayList<Cell>();
  private final JPanel grid = new JPanel(new GridLayout(0, 2));
  private int selected = -1;
  private boolean focused = false;
  private boolean syntaxError = false;
  private Timer animation = null;

  /**
   * A cell: a sketch with its label, text field, check box and button, and the sets it draws in
   * colour.
   */
  class Cell extends JMSketch implements ActionListener{
    private static final long serialVersionUID = 1L;
    final JLabel l = new JLabel();
    final JTextField t = new JTextField();
    final JCheckBox c = new JCheckBox();
    final JButton b = new JButton("B");
    String actionB = null;
    String actionC = null;
    boolean selectC;
    int atomSetColor = -1;
    int bondSetColor = -1;
    boolean atomSetVisible = true;

    Cell(){
      init();
      JPanel fields = new JPanel(new GridLayout(1, 4));
      fields.add(l);
      fields.add(t);
      fields.add(c);
      fields.add(b);
      getContentPane().add(fields, BorderLayout.SOUTH);
      c.addActionListener(this);
      b.addActionListener(this);
      drawing.addMouseListener(parent!=null ? (MouseListener)parent : JMView.this);
    }

    /** Opens the button's action, or the check box's when the user set it as chosen. */
    public void actionPerformed(ActionEvent e){
      if(e.getSource()==b){
        open(actionB);
      }else if(c.isSelected()==selectC){
        open(actionC);
      }
    }

    /** Draws the atoms and bonds of the chosen sets in red. */
    @Override
    protected Color highlight(IChemObject o){
      if(atomSetVisible && set(o)==(o instanceof IAtom ? atomSetColor : bondSetColor)){
        return Color.RED;
      }
      return super.highlight(o);
    }
  }

  /**
   * Puts the grid into the content pane, and registers the parent for mouse and focus events.
   */
  @Override
  public void init(){
    getContentPane().add(grid, BorderLayout.CENTER);
    if(parent!=null){
      addMouseListener((MouseListener)parent);
      addFocusListener((FocusListener)parent);
    }
  }

  /** Stops the animation. */
  @Override
  public void destroy(){
    animate("");
  }

  @Override
  public void setParentApplet(JApplet jApplet) {
    parent = jApplet;
  }

  @Override
  public String getAppletInfo(){
    return "JMView: chemical structure table viewer";
  }

  /** Returns cell index, or null when there is none. */
  private Cell cell(int index){
    return index>=0 && index<cells.size() ? cells.get(index) : null;
  }

  /** Returns the set an atom or bond belongs to. */
  private static int set(IChemObject o){
    Integer set = o.getProperty(SET);
    return set!=null ? set : 0;
  }

  /** Opens a document, relative to the document base, through the applet context. */
  private void open(String action){
    if(action!=null){
      try{
        getAppletContext().showDocument(new URL(getDocumentBase(), action));
      }catch(MalformedURLException e){}
    }
  }

  /** Frames the selected cell, in the highlight colour while the viewer has the focus. */
  private void frame(){
    for(int i=0;i<cells.size();i++){
      Color color = i!=selected ? Color.WHITE : focused ? Color.BLUE : Color.GRAY;
      ((JComponent)cells.get(i).getContentPane()).setBorder(BorderFactory.createLineBorder(color, 2));
    }
  }

  /**
   * JMViewIface methods
   */

  @Override
  public void addMol(String id, String mol) {
    Cell c = new Cell();
    c.setMol(id, mol);
    cells.add(c);
    grid.add(c);
    frame();
    grid.revalidate();
  }

  @Override
  public void addMol(String mol) {
    addMol(null, mol);
  }

  /**
   * Shows the records of an SD text one after another through setMol, twice a second, over and
   * over. An empty text stops it.
   */
  @Override
  public void animate(String frames) {
    if(animation!=null){
      animation.stop();
    }
    final List<String> records = new ArrayList<String>();
    for(String record : frames.split("\\$\\$\\$\\$\\r?\\n?")){
      if(record.trim().length()>0){
        records.add(record);
      }
    }
    if(!records.isEmpty()){
      animation = new Timer(500, new ActionListener(){
        private int frame = 0;
        public void actionPerformed(ActionEvent e){
          setMol(records.get(frame++ % records.size()));
        }
      });
      animation.setInitialDelay(0);
      animation.start();
    }
  }

  /** Evaluates the expression on cell index. */
  @Override
  public String evaluateChemicalTerms(String expression, int index) {
    Cell c = cell(index);
    if(c==null){
      return null;
    }
    String value = c.evaluateChemicalTerms(expression);
    syntaxError = c.isChemicalTermsExpressionSyntaxError();
    return value;
  }

  @Override
  public String getAtomAlias(int index, int indexAtom) {
    Cell c = cell(index);
    return c!=null ? c.getAtomAlias(indexAtom) : null;
  }

  @Override
  public int getAtomCount(int index) {
    Cell c = cell(index);
    return c!=null ? c.getAtomCount() : -1;
  }

  @Override
  public String getAtomExtraLabel(int index, int indexAtom) {
    Cell c = cell(index);
    return c!=null ? c.getAtomExtraLabel(indexAtom) : null;
  }

  /** Returns the smallest best scale of the cells, so that one scale fits every cell. */
  @Override
  public double getBestTabScale() {
    double best = 0;
    for(int i=0;i<cells.size();i++){
      double scale = getBestTabScale(i);
      if(i==0 || scale<best){
        best = scale;
      }
    }
    return best;
  }

  /** Returns the scale at which the cell's structure, drawn at scale 1, just fits its cell. */
  @Override
  public double getBestTabScale(int index) {
    Cell c = cell(index);
    if(c==null){
      return 0;
    }
    BufferedImage img = c.image(1, 0, 0);
    return Math.min(c.drawing.getWidth()/(double)img.getWidth(), c.drawing.getHeight()/(double)img.getHeight());
  }

  @Override
  public boolean getC(int index) {
    Cell c = cell(index);
    return c!=null && c.c.isSelected();
  }

  @Override
  public int getCellCount() {
    return cells.size();
  }

  @Override
  public String getL(int index) {
    Cell c = cell(index);
    return c!=null ? c.l.getText() : null;
  }

  @Override
  public String getM(int index, String id) {
    Cell c = cell(index);
    return c!=null ? c.getMol(id) : null;
  }

  @Override
  public double getMolExactMass(int index) {
    Cell c = cell(index);
    return c!=null ? c.getMolExactMass() : -1;
  }

  @Override
  public String getMolFormula(int index) {
    Cell c = cell(index);
    return c!=null ? c.getMolFormula() : null;
  }

  @Override
  public double getMolMass(int index) {
    Cell c = cell(index);
    return c!=null ? c.getMolMass() : -1;
  }

  @Override
  public String getMProperty(int index, String key) {
    Cell c = cell(index);
    return c!=null ? c.getMolProperty(key) : null;
  }

  @Override
  public int getMPropertyCount(int index) {
    Cell c = cell(index);
    return c!=null ? c.getMolPropertyCount() : -1;
  }

  @Override
  public String getMPropertyKey(int index, int keyIndex) {
    Cell c = cell(index);
    return c!=null ? c.getMolPropertyKey(keyIndex) : null;
  }

  @Override
  public int getSelectedIndex() {
    return selected;
  }

  @Override
  public String getT(int index) {
    Cell c = cell(index);
    return c!=null ? c.t.getText() : null;
  }

  @Override
  public double getTabScale(int index) {
    Cell c = cell(index);
    return c!=null ? c.getScale() : -1;
  }

  @Override
  public boolean hasValenceError(int index) {
    Cell c = cell(index);
    return c!=null && c.hasValenceError();
  }

  @Override
  public boolean isAtomSetVisible(int index) {
    Cell c = cell(index);
    return c!=null && c.atomSetVisible;
  }

  @Override
  public boolean isChemicalTermsExpressionSyntaxError() {
    return syntaxError;
  }

  @Override
  public boolean isEmpty(int index) {
    Cell c = cell(index);
    return c==null || c.isEmpty();
  }

  @Override
  public boolean isSelected(int index, int indexAtom) {
    Cell c = cell(index);
    return c!=null && c.isAtomSelected(indexAtom);
  }

  @Override
  public boolean selectAllAtoms(int index, boolean select) {
    Cell c = cell(index);
    if(c==null){
      return false;
    }
    c.selectAllAtoms(select);
    return true;
  }

  @Override
  public boolean selectAtom(int index, int atomIndex, boolean select) {
    Cell c = cell(index);
    if(c==null || c.atom(atomIndex)==null){
      return false;
    }
    c.selectAtom(atomIndex, select);
    return true;
  }

  @Override
  public void setActionB(int index, String action) {
    Cell c = cell(index);
    if(c!=null){
      c.actionB = action;
    }
  }

  @Override
  public void setActionC(int index, boolean select, String action) {
    Cell c = cell(index);
    if(c!=null){
      c.selectC = select;
      c.actionC = action;
    }
  }

  @Override
  public void setAtomAlias(int index, int indexAtom, String atomAlias) {
    Cell c = cell(index);
    if(c!=null){
      c.setAtomAlias(indexAtom, atomAlias);
    }
  }

  @Override
  public void setAtomExtraLabel(int index, int indexAtom, String atomExtraLabel) {
    Cell c = cell(index);
    if(c!=null){
      c.setAtomExtraLabel(indexAtom, atomExtraLabel);
    }
  }

  @Override
  public void setAtomSetColor(int index, int atomSetIndex) {
    Cell c = cell(index);
    if(c!=null){
      c.atomSetColor = atomSetIndex;
      c.drawing.repaint();
    }
  }

  @Override
  public boolean setAtomSetSeq(int index, int atomSetIndex, int atomIndex) {
    Cell c = cell(index);
    IAtom a = c!=null ? c.atom(atomIndex) : null;
    if(a==null){
      return false;
    }
    a.setProperty(SET, atomSetIndex);
    c.drawing.repaint();
    return true;
  }

  @Override
  public void setAtomSetVisible(int index, boolean visible) {
    Cell c = cell(index);
    if(c!=null){
      c.atomSetVisible = visible;
      c.drawing.repaint();
    }
  }

  @Override
  public void setBondSetColor(int index, int bondSetIndex) {
    Cell c = cell(index);
    if(c!=null){
      c.bondSetColor = bondSetIndex;
      c.drawing.repaint();
    }
  }

  /** Puts in bondSetIndex each bond of that order whose two atoms are in atomSetIndex. */
  @Override
  public boolean setBondSetSeq(int index, int bondSetIndex, int atomSetIndex, int order) {
    Cell c = cell(index);
    boolean found = false;
    if(c!=null){
      for(IBond b : c.mol.bonds()){
        if(b.getOrder().numeric()==order && set(b.getBegin())==atomSetIndex && set(b.getEnd())==atomSetIndex){
          b.setProperty(SET, bondSetIndex);
          found = true;
        }
      }
      c.drawing.repaint();
    }
    return found;
  }

  @Override
  public boolean setBondSetSeqAll(int index, int bondSetIndex) {
    Cell c = cell(index);
    if(c==null){
      return false;
    }
    for(IBond b : c.mol.bonds()){
      b.setProperty(SET, bondSetIndex);
    }
    c.drawing.repaint();
    return true;
  }

  @Override
  public void setC(int index, boolean select) {
    Cell c = cell(index);
    if(c!=null){
      c.c.setSelected(select);
    }
  }

  @Override
  public void setL(int index, String label) {
    Cell c = cell(index);
    if(c!=null){
      c.l.setText(label);
    }
  }

  @Override
  public void setM(int index, String id, String mol) {
    Cell c = cell(index);
    if(c!=null){
      c.setMol(id, mol);
    }
  }

  @Override
  public void setM(int index, String mol) {
    setM(index, null, mol);
  }

  /** Sets the selected cell's structure, or adds a cell, then selected, when none is. */
  @Override
  public void setMol(String id, String mol) {
    if(selected<0){
      addMol(id, mol);
      setSelectedIndex(cells.size()-1);
    }else{
      cells.get(selected).setMol(id, mol);
    }
  }

  @Override
  public void setMol(String mol) {
    setMol(null, mol);
  }

  @Override
  public void setMProperty(int index, String key, String value) {
    Cell c = cell(index);
    if(c!=null){
      c.setMolProperty(key, value);
    }
  }

  /** Selects a cell; an index with no cell selects none. */
  @Override
  public void setSelectedIndex(int index) {
    selected = cell(index)!=null ? index : -1;
    frame();
  }

  @Override
  public void setT(int index, String text) {
    Cell c = cell(index);
    if(c!=null){
      c.t.setText(text);
    }
  }

  /**
   * Listener events
   */

  /** Selects the cell clicked, and takes the focus. */
  public void mouseClicked(MouseEvent e) {
    Cell c = (Cell)SwingUtilities.getAncestorOfClass(Cell.class, e.getComponent());
    if(c!=null){
      setSelectedIndex(cells.indexOf(c));
      requestFocusInWindow();
    }
  }

  public void mouseEntered(MouseEvent e) {
  }

  public void mouseExited(MouseEvent e) {
  }

  public void mousePressed(MouseEvent e) {
  }

  public void mouseReleased(MouseEvent e) {
  }

  /** Redraws. */
  public void propertyChange(PropertyChangeEvent evt) {
    repaint();
  }

  public void focusGained(FocusEvent e) {
    focused = true;
    frame();
  }

  public void focusLost(FocusEvent e) {
    focused = false;
    frame();
  }

}
