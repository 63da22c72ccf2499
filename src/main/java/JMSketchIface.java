/**
 * Single-structure API that JMSketchLaunch implements by forwarding each call to its loaded child
 * applet. Its methods take no cell or structure index, unlike JMViewIface. Through MAppletIface it
 * also requires setParentApplet. Indices passed to the atom methods go to the child unchanged.
 */
public interface JMSketchIface extends MAppletIface{

  String evaluateChemicalTerms(String expression);
  String getAtomAlias(int index);
  int getAtomCount();
  String getAtomExtraLabel(int index);
  boolean getAutoScale();
  String getImageShowURL();
  String getMol(String id);
  double getMolExactMass();
  String getMolFormula();
  double getMolMass();
  String getMolProperty(String key);
  int getMolPropertyCount();
  String getMolPropertyKey(int index);
  String getPiece(String id);
  double getScale();
  String getSelectedMol(String id);
  boolean hasValenceError();
  boolean isAtomSelected(int index);
  boolean isChemicalTermsExpressionSyntaxError();
  boolean isEmpty();
  void postImage(String id, String imgURL);
  void redo();
  void selectAllAtoms(boolean select);
  void selectAtom(int index, boolean select);
  void setAtomAlias(int index, String alias);
  void setAtomExtraLabel(int index, String label);
  void setMol(String id, String mol);
  void setMol(String mol);
  void setMolProperty(String key, String value);
  void setPiece(String mol);
  void setScale(double scale);
  void setAutoScale(boolean auto);
  void undo();

}
