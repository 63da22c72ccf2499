import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.JApplet;
import javax.swing.JPanel;

import org.openscience.cdk.atomtype.CDKAtomTypeMatcher;
import org.openscience.cdk.depict.DepictionGenerator;
import org.openscience.cdk.exception.CDKException;
import org.openscience.cdk.geometry.GeometryUtil;
import org.openscience.cdk.interfaces.IAtom;
import org.openscience.cdk.interfaces.IAtomContainer;
import org.openscience.cdk.interfaces.IAtomType;
import org.openscience.cdk.interfaces.IBond;
import org.openscience.cdk.interfaces.IChemObject;
import org.openscience.cdk.interfaces.IChemObjectBuilder;
import org.openscience.cdk.interfaces.IMolecularFormula;
import org.openscience.cdk.io.IChemObjectWriter;
import org.openscience.cdk.io.MDLV2000Reader;
import org.openscience.cdk.io.MDLV2000Writer;
import org.openscience.cdk.io.SDFWriter;
import org.openscience.cdk.layout.StructureDiagramGenerator;
import org.openscience.cdk.renderer.generators.standard.StandardGenerator;
import org.openscience.cdk.silent.SilentChemObjectBuilder;
import org.openscience.cdk.smiles.SmiFlavor;
import org.openscience.cdk.smiles.SmilesGenerator;
import org.openscience.cdk.smiles.SmilesParser;
import org.openscience.cdk.tools.manipulator.AtomContainerManipulator;
import org.openscience.cdk.tools.manipulator.MolecularFormulaManipulator;

/**
 * Structure sketcher that JMSketchLaunch loads by name. It holds one structure and draws it with
 * the CDK depiction. A JMView cell is a JMSketch without a parent.
 */
public class JMSketch extends JApplet implements JMSketchIface,MouseListener,PropertyChangeListener{

  private static final long serialVersionUID = 2071545012931873560L;
  private static final IChemObjectBuilder BUILDER = SilentChemObjectBuilder.getInstance();
  /** atom property that marks a selected atom */
  private static final String SELECTED = "JMSketch.selected";
  /** atom property that holds the atom alias */
  private static final String ALIAS = "JMSketch.alias";

  private JApplet parent = null;
  /** the structure */
  protected IAtomContainer mol = BUILDER.newAtomContainer();
  private IAtomContainer piece = null;
  private final Deque<IAtomContainer> undoList = new ArrayDeque<IAtomContainer>();
  private final Deque<IAtomContainer> redoList = new ArrayDeque<IAtomContainer>();
  private double scale = 1;
  private boolean autoScale = true;
  private boolean syntaxError = false;
  private String imageShowURL = null;

  /** the drawing of the structure, centred */
  protected final JPanel drawing = new JPanel(){
    private static final long serialVersionUID = 1L;
    @Override
    protected void paintComponent(Graphics g){
      super.paintComponent(g);
      BufferedImage img = image(autoScale?0:scale, getWidth(), getHeight());
      if(img!=null){
        g.drawImage(img, (getWidth()-img.getWidth())/2, (getHeight()-img.getHeight())/2, null);
      }
    }
  };

  /**
   * Puts the drawing into the content pane of the parent, registered for its mouse events, or
   * into its own when it has no parent.
   */
  @Override
  public void init(){
    drawing.setBackground(Color.WHITE);
    if(parent!=null){
      parent.getContentPane().add(drawing, BorderLayout.CENTER);
      drawing.addMouseListener((MouseListener)parent);
    }else{
      getContentPane().add(drawing, BorderLayout.CENTER);
    }
  }

  @Override
  public void setParentApplet(JApplet jApplet) {
    parent = jApplet;
  }

  @Override
  public String getAppletInfo(){
    return "JMSketch: chemical structure sketcher";
  }

  /**
   * Draws the structure at the zoom given, or fitted to width x height when the zoom is 0.
   * Returns null when it cannot be drawn. A copy is drawn, as depicting adds CDK's own properties.
   */
  BufferedImage image(double zoom, int width, int height){
    IAtomContainer m = copy(mol);
    for(IAtom a : m.atoms()){
      a.setProperty(StandardGenerator.HIGHLIGHT_COLOR, highlight(a));
    }
    for(IBond b : m.bonds()){
      b.setProperty(StandardGenerator.HIGHLIGHT_COLOR, highlight(b));
    }
    DepictionGenerator gen = new DepictionGenerator().withAtomColors().withOuterGlowHighlight();
    try{
      return (zoom>0 ? gen.withZoom(zoom) : gen.withSize(width, height).withFillToFit()).depict(m).toImg();
    }catch(Exception e){
      return null;
    }
  }

  /** Returns the colour an atom or bond is highlighted in, or null: selected atoms in blue. */
  protected Color highlight(IChemObject o){
    return Boolean.TRUE.equals(o.getProperty(SELECTED)) ? Color.BLUE : null;
  }

  /**
   * Reads text in the format named (for null, SMILES, or a molfile when the text has a line
   * break) and lays it out in 2D when it has no coordinates. Returns null when it cannot.
   */
  private static IAtomContainer read(String id, String text){
    if(id==null){
      id = text.indexOf('\n')<0 ? "smiles" : "mol";
    }
    try{
      IAtomContainer m = null;
      if(id.equals("smiles")){
        m = new SmilesParser(BUILDER).parseSmiles(text);
      }else if(id.equals("mol") || id.equals("sdf")){
        m = new MDLV2000Reader(new StringReader(text)).read(BUILDER.newAtomContainer());
      }
      if(m!=null && !m.isEmpty() && !GeometryUtil.has2DCoordinates(m)){
        new StructureDiagramGenerator().generateCoordinates(m);
      }
      return m;
    }catch(Exception e){
      return null;
    }
  }

  /** Writes a structure in the format named, or returns null for an unknown format. */
  private static String write(String id, IAtomContainer m){
    try{
      if("smiles".equals(id)){
        return new SmilesGenerator(SmiFlavor.Default).create(m);
      }
      StringWriter out = new StringWriter();
      IChemObjectWriter writer = "mol".equals(id) ? new MDLV2000Writer(out) : "sdf".equals(id) ? new SDFWriter(out) : null;
      if(writer==null){
        return null;
      }
      writer.write(m);
      writer.close();
      return out.toString();
    }catch(Exception e){
      return null;
    }
  }

  private static IAtomContainer copy(IAtomContainer m){
    try{
      return m.clone();
    }catch(CloneNotSupportedException e){
      throw new IllegalStateException(e);
    }
  }

  /** Keeps the structure as it is as an undo step, and drops what could be redone. */
  private void save(){
    undoList.push(copy(mol));
    redoList.clear();
  }

  /** Takes the structure from one list, keeping the current one on the other. */
  private void swap(Deque<IAtomContainer> from, Deque<IAtomContainer> to){
    if(!from.isEmpty()){
      to.push(mol);
      mol = from.pop();
      drawing.repaint();
    }
  }

  /** Returns atom index of the structure, or null when there is none. */
  protected IAtom atom(int index){
    return index>=0 && index<mol.getAtomCount() ? mol.getAtom(index) : null;
  }

  private String getAtomProperty(int index, String key){
    IAtom a = atom(index);
    return a!=null ? a.<String>getProperty(key) : null;
  }

  /** Sets a property of an atom as one undo step. */
  private void setAtomProperty(int index, String key, String value){
    IAtom a = atom(index);
    if(a!=null){
      save();
      a.setProperty(key, value);
      drawing.repaint();
    }
  }

  /** Returns the keys of the data fields in the order set, without CDK's own "cdk:" keys. */
  private List<String> keys(){
    List<String> keys = new ArrayList<String>();
    for(Object key : mol.getProperties().keySet()){
      if(key instanceof String && !((String)key).startsWith("cdk:")){
        keys.add((String)key);
      }
    }
    return keys;
  }

  private IMolecularFormula formula(){
    return MolecularFormulaManipulator.getMolecularFormula(mol);
  }

  /**
   * JMSketchIface methods
   */

  @Override
  public String evaluateChemicalTerms(String expression) {
    syntaxError = false;
    switch(expression.trim()){
      case "mass()": return String.valueOf(getMolMass());
      case "exactMass()": return String.valueOf(getMolExactMass());
      case "formula()": return getMolFormula();
      case "atomCount()": return String.valueOf(getAtomCount());
      default:
        syntaxError = true;
        return null;
    }
  }

  @Override
  public String getAtomAlias(int index) {
    return getAtomProperty(index, ALIAS);
  }

  @Override
  public int getAtomCount() {
    return mol.getAtomCount();
  }

  @Override
  public String getAtomExtraLabel(int index) {
    return getAtomProperty(index, StandardGenerator.ANNOTATION_LABEL);
  }

  @Override
  public boolean getAutoScale() {
    return autoScale;
  }

  @Override
  public String getImageShowURL() {
    return imageShowURL;
  }

  @Override
  public String getMol(String id) {
    return write(id, mol);
  }

  @Override
  public double getMolExactMass() {
    return MolecularFormulaManipulator.getMass(formula(), MolecularFormulaManipulator.MonoIsotopic);
  }

  @Override
  public String getMolFormula() {
    return MolecularFormulaManipulator.getString(formula());
  }

  @Override
  public double getMolMass() {
    return MolecularFormulaManipulator.getMass(formula(), MolecularFormulaManipulator.MolWeight);
  }

  @Override
  public String getMolProperty(String key) {
    return mol.getProperty(key);
  }

  @Override
  public int getMolPropertyCount() {
    return keys().size();
  }

  @Override
  public String getMolPropertyKey(int index) {
    List<String> keys = keys();
    return index>=0 && index<keys.size() ? keys.get(index) : null;
  }

  @Override
  public String getPiece(String id) {
    return piece!=null ? write(id, piece) : null;
  }

  @Override
  public double getScale() {
    return scale;
  }

  @Override
  public String getSelectedMol(String id) {
    List<IAtom> atoms = new ArrayList<IAtom>();
    for(IAtom a : mol.atoms()){
      if(Boolean.TRUE.equals(a.getProperty(SELECTED))){
        atoms.add(a);
      }
    }
    return write(id, AtomContainerManipulator.extractSubstructure(mol, atoms));
  }

  /** True when CDK's atom typer cannot type an atom. */
  @Override
  public boolean hasValenceError() {
    CDKAtomTypeMatcher matcher = CDKAtomTypeMatcher.getInstance(BUILDER);
    try{
      for(IAtom a : mol.atoms()){
        IAtomType type = matcher.findMatchingAtomType(mol, a);
        if(type==null || "X".equals(type.getAtomTypeName())){
          return true;
        }
      }
      return false;
    }catch(CDKException e){
      return true;
    }
  }

  @Override
  public boolean isAtomSelected(int index) {
    IAtom a = atom(index);
    return a!=null && Boolean.TRUE.equals(a.getProperty(SELECTED));
  }

  @Override
  public boolean isChemicalTermsExpressionSyntaxError() {
    return syntaxError;
  }

  @Override
  public boolean isEmpty() {
    return mol.isEmpty();
  }

  /**
   * Draws the structure as a png or jpg image, posts it to imgURL and keeps the first line of the
   * answer as the image show URL (null when the post fails).
   */
  @Override
  public void postImage(String id, String imgURL) {
    imageShowURL = null;
    try{
      BufferedImage img = image(autoScale?0:scale, drawing.getWidth(), drawing.getHeight());
      BufferedImage rgb = new BufferedImage(img.getWidth(), img.getHeight(), BufferedImage.TYPE_INT_RGB);
      rgb.createGraphics().drawImage(img, 0, 0, Color.WHITE, null);
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      if(ImageIO.write(rgb, id, bytes)){
        HttpURLConnection con = (HttpURLConnection)new URL(imgURL).openConnection();
        con.setDoOutput(true);
        con.setRequestProperty("Content-Type", "image/"+("jpg".equals(id) ? "jpeg" : id));
        con.getOutputStream().write(bytes.toByteArray());
        imageShowURL = new BufferedReader(new InputStreamReader(con.getInputStream())).readLine();
      }
    }catch(Exception e){}
  }

  @Override
  public void redo() {
    swap(redoList, undoList);
  }

  @Override
  public void selectAllAtoms(boolean select) {
    for(IAtom a : mol.atoms()){
      a.setProperty(SELECTED, select);
    }
    drawing.repaint();
  }

  @Override
  public void selectAtom(int index, boolean select) {
    IAtom a = atom(index);
    if(a!=null){
      a.setProperty(SELECTED, select);
      drawing.repaint();
    }
  }

  @Override
  public void setAtomAlias(int index, String alias) {
    setAtomProperty(index, ALIAS, alias);
  }

  /** The extra label is drawn as the atom's annotation. */
  @Override
  public void setAtomExtraLabel(int index, String label) {
    setAtomProperty(index, StandardGenerator.ANNOTATION_LABEL, label);
  }

  /** Text that cannot be read, or an unknown format, leaves the structure as it was. */
  @Override
  public void setMol(String id, String mol) {
    IAtomContainer m = read(id, mol);
    if(m!=null){
      save();
      this.mol = m;
      drawing.repaint();
    }
  }

  @Override
  public void setMol(String mol) {
    setMol(null, mol);
  }

  @Override
  public void setMolProperty(String key, String value) {
    save();
    mol.setProperty(key, value);
  }

  @Override
  public void setPiece(String mol) {
    piece = read(null, mol);
  }

  @Override
  public void setScale(double scale) {
    this.scale = scale;
    autoScale = false;
    drawing.repaint();
  }

  @Override
  public void setAutoScale(boolean auto) {
    autoScale = auto;
    drawing.repaint();
  }

  @Override
  public void undo() {
    swap(undoList, redoList);
  }

  /**
   * Listener events
   */

  /** Adds a copy of the piece beside the structure, as one undo step. */
  public void mouseClicked(MouseEvent e) {
    if(piece!=null){
      IAtomContainer p = copy(piece);
      if(!mol.isEmpty()){
        double[] m = GeometryUtil.getMinMax(mol), q = GeometryUtil.getMinMax(p);
        GeometryUtil.translate2D(p, m[2]-q[0]+1.5, m[1]-q[1]);
      }
      save();
      mol.add(p);
      drawing.repaint();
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
    drawing.repaint();
  }

}
