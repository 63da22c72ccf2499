/*
 * Launcher for the applet class JMView, built on the base class's splash-and-load cycle. Every
 * JMViewIface method except setParentApplet forwards to the child from getLoadApplet, and focus
 * events are forwarded too. Until the child exists, getters return fixed values: null for text, -1
 * for counts, masses, getTabScale and the selected index, 0 for both getBestTabScale forms, false
 * for flags and selection results, and true for isEmpty. Setters do nothing in that state.
 * changeSplashToApplet clears the splash, initializes and possibly starts the child, then places
 * it in the centre of the content pane.
 */
import java.awt.BorderLayout;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JApplet;

public class JMViewLaunch extends AppletLaunch implements FocusListener,JMViewIface {

  private static final long serialVersionUID = -2526907038005565646L;

  @Override
  public void init(){
    // Read by the base init and later by run() through Class.forName, so it must be the class's
    // binary name.
    loadAppletName = "JMView";
    super.init();
  }

  /**
   * JMViewIface methods delegated to the launched applet
   */

  @Override
  public void setParentApplet(JApplet jApplet) {
  }

  @Override
  public void addMol(String id, String mol) {
    // Dropped while the child is loading, and nothing is replayed once it exists.
    if(getLoadApplet()!=null){
      getLoadApplet().addMol(id, mol);
    }
  }

  @Override
  public void addMol(String mol) {
    if(getLoadApplet()!=null){
      getLoadApplet().addMol(mol);
    }
  }

  @Override
  public void animate(String frames) {
    if(getLoadApplet()!=null){
      getLoadApplet().animate(frames);
    }
  }

  @Override
  public String evaluateChemicalTerms(String expression,int index) {
    // The expression comes first and the index second here, unlike most index-taking methods of
    // this interface.
    if(getLoadApplet()!=null){
      return getLoadApplet().evaluateChemicalTerms(expression,index);
    }else{
      return null;
    }
  }

  @Override
  public void focusGained(FocusEvent event) {
    // The child must implement FocusListener, or this cast throws ClassCastException once the
    // child is loaded.
    if(getLoadApplet()!=null){
      ((FocusListener)getLoadApplet()).focusGained(event);
    }
  }

  @Override
  public void focusLost(FocusEvent event) {
    if(getLoadApplet()!=null){
      ((FocusListener)getLoadApplet()).focusLost(event);
    }
  }

  @Override
  public String getAtomAlias(int index,int indexAtom) {
    if(getLoadApplet()!=null){
      return getLoadApplet().getAtomAlias(index,indexAtom);
    }else{
      return null;
    }
  }

  @Override
  public int getAtomCount(int index) {
    // -1 is returned while no child is loaded, so callers can tell that case apart from 0.
    if(getLoadApplet()!=null){
      return getLoadApplet().getAtomCount(index);
    }else{
      return -1;
    }
  }

  @Override
  public String getAtomExtraLabel(int index,int indexAtom) {
    if(getLoadApplet()!=null){
      return getLoadApplet().getAtomExtraLabel(index,indexAtom);
    }else{
      return null;
    }
  }

  @Override
  public double getBestTabScale() {
    // Both getBestTabScale forms default to 0, not the -1 that getTabScale returns, so the scale
    // getters disagree while no child exists.
    if(getLoadApplet()!=null){
      return getLoadApplet().getBestTabScale();
    }else{
      return 0;
    }
  }

  @Override
  public double getBestTabScale(int index) {
    if(getLoadApplet()!=null){
      return getLoadApplet().getBestTabScale(index);
    }else{
      return 0;
    }
  }

  @Override
  public boolean getC(int index) {
    if(getLoadApplet()!=null){
      return getLoadApplet().getC(index);
    }else{
      return false;
    }
  }

  @Override
  public int getCellCount() {
    // -1 cells signals that no child is loaded.
    if(getLoadApplet()!=null){
      return getLoadApplet().getCellCount();
    }else{
      return -1;
    }
  }

  @Override
  public String getL(int index) {
    if(getLoadApplet()!=null){
      return getLoadApplet().getL(index);
    }else{
      return null;
    }
  }

  @Override
  public String getM(int index, String id) {
    if(getLoadApplet()!=null){
      return getLoadApplet().getM(index, id);
    }else{
      return null;
    }
  }

  @Override
  public double getMolExactMass(int index) {
    if(getLoadApplet()!=null){
      return getLoadApplet().getMolExactMass(index);
    }else{
      return -1;
    }
  }

  @Override
  public String getMolFormula(int index) {
    if(getLoadApplet()!=null){
      return getLoadApplet().getMolFormula(index);
    }else{
      return null;
    }
  }

  @Override
  public double getMolMass(int index) {
    if(getLoadApplet()!=null){
      return getLoadApplet().getMolMass(index);
    }else{
      return -1;
    }
  }

  @Override
  public String getMProperty(int index, String key) {
    if(getLoadApplet()!=null){
      return getLoadApplet().getMProperty(index, key);
    }else{
      return null;
    }
  }

  @Override
  public int getMPropertyCount(int index) {
    if(getLoadApplet()!=null){
      return getLoadApplet().getMPropertyCount(index);
    }else{
      return -1;
    }
  }

  @Override
  public String getMPropertyKey(int index, int keyIndex) {
    if(getLoadApplet()!=null){
      return getLoadApplet().getMPropertyKey(index, keyIndex);
    }else{
      return null;
    }
  }

  @Override
  public int getSelectedIndex() {
    if(getLoadApplet()!=null){
      return getLoadApplet().getSelectedIndex();
    }else{
      // -1 is returned while no child is loaded, so a caller using the result as an index has to
      // check for it first.
      return -1;
    }
  }

  @Override
  public String getT(int index) {
    if(getLoadApplet()!=null){
      return getLoadApplet().getT(index);
    }else{
      return null;
    }
  }

  @Override
  public double getTabScale(int index) {
    if(getLoadApplet()!=null){
      return getLoadApplet().getTabScale(index);
    }else{
      return -1;
    }
  }

  @Override
  public boolean hasValenceError(int index) {
    if(getLoadApplet()!=null){
      return getLoadApplet().hasValenceError(index);
    }else{
      return false;
    }
  }

  @Override
  public boolean isAtomSetVisible(int index) {
    if(getLoadApplet()!=null){
      return getLoadApplet().isAtomSetVisible(index);
    }else{
      return false;
    }
  }

  @Override
  public boolean isChemicalTermsExpressionSyntaxError() {
    if(getLoadApplet()!=null){
      return getLoadApplet().isChemicalTermsExpressionSyntaxError();
    }else{
      return false;
    }
  }

  @Override
  public boolean isEmpty(int index) {
    if(getLoadApplet()!=null){
      return getLoadApplet().isEmpty(index);
    }else{
      // With no child every index reports empty, the only boolean default here that is true.
      return  true;
    }
  }

  @Override
  public boolean isSelected(int index, int indexAtom) {
    if(getLoadApplet()!=null){
      return getLoadApplet().isSelected(index, indexAtom);
    }else{
      return false;
    }
  }

  @Override
  public boolean selectAllAtoms(int index, boolean select) {
    // The selection methods return the child's boolean. With no child they return false and select
    // nothing.
    if(getLoadApplet()!=null){
      return getLoadApplet().selectAllAtoms(index,select);
    }else{
      return false;
    }
  }

  @Override
  public boolean selectAtom(int index,int atomIndex, boolean select) {
    if(getLoadApplet()!=null){
      return getLoadApplet().selectAtom(index,atomIndex, select);
    }else{
      return false;
    }
  }

  @Override
  public void setActionB(int index, String action) {
    if(getLoadApplet()!=null){
      getLoadApplet().setActionB(index, action);
    }
  }

  @Override
  public void setActionC(int index, boolean select, String action) {
    if(getLoadApplet()!=null){
      getLoadApplet().setActionC(index, select, action);
    }
  }

  @Override
  public void setAtomAlias(int index,int indexAtom, String atomAlias) {
    if(getLoadApplet()!=null){
      getLoadApplet().setAtomAlias(index,indexAtom, atomAlias);
    }
  }

  @Override
  public void setAtomExtraLabel(int index,int indexAtom, String atomExtraLabel) {
    if(getLoadApplet()!=null){
      getLoadApplet().setAtomExtraLabel(index,indexAtom, atomExtraLabel);
    }
    
  }

  @Override
  public void setAtomSetColor(int index,int atomSetIndex) {
    if(getLoadApplet()!=null){
      getLoadApplet().setAtomSetColor(index,atomSetIndex);
    }
    
  }

  @Override
  public boolean setAtomSetSeq(int index,int atomSetIndex, int atomIndex) {
    // The child-less case returns false here, as the other boolean-returning setters do.
    if(getLoadApplet()!=null){
      return getLoadApplet().setAtomSetSeq(index,atomSetIndex, atomIndex);
    }else{
      return false;
    }
  }

  @Override
  public void setAtomSetVisible(int index, boolean visible) {
    if(getLoadApplet()!=null){
      getLoadApplet().setAtomSetVisible(index, visible);
    }
  }

  @Override
  public void setBondSetColor(int index,int bondSetIndex) {
    if(getLoadApplet()!=null){
      getLoadApplet().setBondSetColor(index,bondSetIndex);
    }
  }

  @Override
  public boolean setBondSetSeq(int index,int bondSetIndex, int atomSetIndex, int order) {
    if(getLoadApplet()!=null){
      return getLoadApplet().setBondSetSeq(index,bondSetIndex, atomSetIndex, order);
    }else{
      return false;
    }
  }

  @Override
  public boolean setBondSetSeqAll(int index,int bondSetIndex) {
    if(getLoadApplet()!=null){
      return getLoadApplet().setBondSetSeqAll(index,bondSetIndex);
    }else{
      return false;
    }
  }

  @Override
  public void setC(int index, boolean select) {
    if(getLoadApplet()!=null){
      getLoadApplet().setC(index, select);
    }
  }

  @Override
  public void setL(int index, String label) {
    if(getLoadApplet()!=null){
      getLoadApplet().setL(index, label);
    }
  }

  @Override
  public void setM(int index, String id, String mol) {
    if(getLoadApplet()!=null){
      getLoadApplet().setM(index, id, mol);
    }
  }

  @Override
  public void setM(int index, String mol) {
    if(getLoadApplet()!=null){
      getLoadApplet().setM(index, mol);
    }
  }

  @Override
  public void setMol(String id, String mol) {
    if(getLoadApplet()!=null){
      getLoadApplet().setMol(id, mol);
    }
  }

  @Override
  public void setMol(String mol) {
    if(getLoadApplet()!=null){
      getLoadApplet().setMol(mol);
    }
  }

  @Override
  public void setMProperty(int index,String key, String value) {
    if(getLoadApplet()!=null){
      getLoadApplet().setMProperty(index,key, value);
    }
  }

  @Override
  public void setSelectedIndex(int index) {
    if(getLoadApplet()!=null){
      getLoadApplet().setSelectedIndex(index);
    }
  }

  @Override
  public void setT(int index, String text) {
    if(getLoadApplet()!=null){
      getLoadApplet().setT(index, text);
    }
  }



  /**
   * get launching applet object
   */
  protected JMViewIface getLoadApplet(){
    // The child must implement JMViewIface as well as extend JApplet, or this cast throws
    // ClassCastException.
    return (JMViewIface)app;
  }

  @Override
  protected void changeSplashToApplet() {
      ((JMView)app).setParentApplet(this);
      // Clears the splash first. The child is added to the pane only after init and the optional
      // start.
      this.getContentPane().removeAll();
      // Runs on the event thread. The child's stub is this launcher, so its init sees the
      // launcher's parameters and code base.
      app.init();
      // isStarted is true only between start and stop, so a child loaded after stop stays
      // unstarted.
      if(this.isStarted){
        ((JApplet)getLoadApplet()).start();
      }
      // The content pane uses the BorderLayout set in createSplashScreen, so the CENTER position
      // gives the child all the space.
      getContentPane().add(app,BorderLayout.CENTER);
      // Lays out the pane so the newly added child is sized and shown.
      validate();
  }

}
