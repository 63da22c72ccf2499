/*
 * Launcher for the applet class JMSketch. init names that class before the base init builds the
 * splash, and the base loader thread later creates the child. Every JMSketchIface method except
 * setParentApplet forwards to the child through getLoadApplet. While no child exists, those
 * methods return fixed values: null for text, -1 for counts, masses and scale, false for flags,
 * and true for isEmpty. changeSplashToApplet links the child back to this launcher, clears the
 * splash and initializes the child.
 */
import javax.swing.JApplet;

public class JMSketchLaunch extends AppletLaunch implements JMSketchIface {

  private static final long serialVersionUID = -1182256914899748908L;

  @Override
  public void init(){
    // Must be set before super.init(), which skips the splash when the name is null.
    loadAppletName = "JMSketch"; 
    super.init();
  }

    /**
     * JMSketchIface methods delegated to the launched applet
     */
  
  @Override
  public void setParentApplet(JApplet jApplet) {
  }

  @Override
  public String evaluateChemicalTerms(String expression) {
    if(getLoadApplet()!=null){
      return getLoadApplet().evaluateChemicalTerms(expression);
    }else{
      return null;
    }
  }

  @Override
  public String getAtomAlias(int index) {
    if(getLoadApplet()!=null){
      return getLoadApplet().getAtomAlias(index);
    }else{
      return null;
    }
  }

  @Override
  public int getAtomCount() {
    if(getLoadApplet()!=null){
      return getLoadApplet().getAtomCount();
    }else{
      // -1 is returned while no child is loaded, so callers can tell that case apart from 0.
      return -1;
    }
  }

  @Override
  public String getAtomExtraLabel(int index) {
    if(getLoadApplet()!=null){
      return getLoadApplet().getAtomExtraLabel(index);
    }else{
      return null;
    }
  }

  @Override
  public boolean getAutoScale() {
    if(getLoadApplet()!=null){
      return getLoadApplet().getAutoScale();
    }else{
      return false;
    }
  }

  @Override
  public String getImageShowURL() {
    if(getLoadApplet()!=null){
      return getLoadApplet().getImageShowURL();
    }else{
      return null;
    }
  }

  @Override
  public String getMol(String id) {
    if(getLoadApplet()!=null){
      return getLoadApplet().getMol(id);
    }else{
      return null;
    }
  }

  @Override
  public double getMolExactMass() {
    if(getLoadApplet()!=null){
      return getLoadApplet().getMolExactMass();
    }else{
      // Both mass getters also fall back to -1 while no child exists.
      return -1;
    }
  }

  @Override
  public String getMolFormula() {
    if(getLoadApplet()!=null){
      return getLoadApplet().getMolFormula();
    }else{
      return null;
    }
  }

  @Override
  public double getMolMass() {
    if(getLoadApplet()!=null){
      return getLoadApplet().getMolMass();
    }else{
      return -1;
    }
  }

  @Override
  public String getMolProperty(String key) {
    if(getLoadApplet()!=null){
      return getLoadApplet().getMolProperty(key);
    }else{
      return null;
    }
  }

  @Override
  public int getMolPropertyCount() {
    if(getLoadApplet()!=null){
      return getLoadApplet().getMolPropertyCount();
    }else{
      return -1;
    }
  }

  @Override
  public String getMolPropertyKey(int index) {
    if(getLoadApplet()!=null){
      return getLoadApplet().getMolPropertyKey(index);
    }else{
      return null;
    }
  }

  @Override
  public String getPiece(String id) {
    if(getLoadApplet()!=null){
      return getLoadApplet().getPiece(id);
    }else{
      return null;
    }
  }

  @Override
  public double getScale() {
    if(getLoadApplet()!=null){
      return getLoadApplet().getScale();
    }else{
      return -1;
    }
  }

  @Override
  public String getSelectedMol(String id) {
    if(getLoadApplet()!=null){
      return getLoadApplet().getSelectedMol(id);
    }else{
      return null;
    }
  }

  @Override
  public boolean hasValenceError() {
    if(getLoadApplet()!=null){
      return getLoadApplet().hasValenceError();
    }else{
      // Flag getters report false until a child exists.
      return false;
    }
  }

  @Override
  public boolean isAtomSelected(int index) {
    if(getLoadApplet()!=null){
      return getLoadApplet().isAtomSelected(index);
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
  public boolean isEmpty() {
    if(getLoadApplet()!=null){
      return getLoadApplet().isEmpty();
    }else{
      // With no child the sketch reports empty, the only boolean default here that is true.
      return true;
    }
  }

  @Override
  public void postImage(String id, String imgURL) {
    // Setters and actions are dropped while the child is loading. Calls made before
    // changeSplashToApplet runs are lost, not queued.
    if(getLoadApplet()!=null){
      getLoadApplet().postImage(id, imgURL);
    }
  }

  @Override
  public void redo() {
    if(getLoadApplet()!=null){
      getLoadApplet().redo();
    }
  }

  @Override
  public void selectAllAtoms(boolean select) {
    if(getLoadApplet()!=null){
      getLoadApplet().selectAllAtoms(select);
    }
  }

  @Override
  public void selectAtom(int index, boolean select) {
    if(getLoadApplet()!=null){
      getLoadApplet().selectAtom(index, select);
    }
  }

  @Override
  public void setAtomAlias(int index, String alias) {
    if(getLoadApplet()!=null){
      getLoadApplet().setAtomAlias(index, alias);
    }
  }

  @Override
  public void setAtomExtraLabel(int index, String label) {
    if(getLoadApplet()!=null){
      getLoadApplet().setAtomExtraLabel(index, label);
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
  public void setMolProperty(String key, String value) {
    if(getLoadApplet()!=null){
      getLoadApplet().setMolProperty(key, value);
    }
  }

  @Override
  public void setPiece(String mol) {
    if(getLoadApplet()!=null){
      getLoadApplet().setPiece(mol);
    }
  }

  @Override
  public void setScale(double scale) {
    if(getLoadApplet()!=null){
      getLoadApplet().setScale(scale);
    }
  }

  @Override
  public void setAutoScale(boolean auto) {
    if(getLoadApplet()!=null){
      getLoadApplet().setAutoScale(auto);
    }
  }

  @Override
  public void undo() {
    if(getLoadApplet()!=null){
      getLoadApplet().undo();
    }
  }

  /**
   * get launching applet object
   */
  protected JMSketchIface getLoadApplet(){
    // The child must implement JMSketchIface as well as extend JApplet, or this cast throws
    // ClassCastException.
    return (JMSketchIface)app;
  }

  @Override
  protected void changeSplashToApplet() {
      ((JMSketchIface)app).setParentApplet(this);
      // Removes the splash label or fallback panel before the child is initialized.
      this.getContentPane().removeAll();
      // Runs on the event thread via run(). The child's init reads parameters through this
      // launcher, which is its stub.
      app.init();
      // Starts the child only while the launcher is between start and stop, since the start call
      // that spawned this load found no child to forward to.
      if(this.isStarted){
        ((JApplet)getLoadApplet()).start();
      }
      // Lays out the emptied content pane again.
      validate();
  }

}
