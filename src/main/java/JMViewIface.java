/**
 * Multi-part API that JMViewLaunch implements by forwarding each call to its loaded child applet.
 * Most methods take an int index as their first parameter. The exceptions include getCellCount,
 * getSelectedIndex, both addMol and setMol overloads, the no-argument getBestTabScale, animate,
 * and evaluateChemicalTerms, which takes its index second. Atom, atom-set and bond-set indices are
 * passed alongside that first index. Through MAppletIface it also requires setParentApplet.
 */
public interface JMViewIface extends MAppletIface{

  void addMol(String id, String mol);
  void addMol(String mol);
  void animate(String frames);
  String evaluateChemicalTerms(String expression,int index);
  String getAtomAlias(int index, int indexAtom);
  int getAtomCount(int index);
  String getAtomExtraLabel(int index, int indexAtom);
  double getBestTabScale();
  double getBestTabScale(int index);
  boolean getC(int index);
  int getCellCount();
  String getL(int index);
  String getM(int index, String id);
  double getMolExactMass(int index);
  String getMolFormula(int index);
  double getMolMass(int index);
  String getMProperty(int index, String key);
  int getMPropertyCount(int index);
  String getMPropertyKey(int index, int keyIndex);
  int getSelectedIndex();
  String getT(int index);
  double getTabScale(int index);
  boolean hasValenceError(int index);
  boolean isAtomSetVisible(int index);
  boolean isChemicalTermsExpressionSyntaxError();
  boolean isEmpty(int index);
  boolean isSelected(int index, int indexAtom);
  boolean selectAllAtoms(int index, boolean select);
  boolean selectAtom(int index, int atomIndex, boolean select);
  void setActionB(int index, String action);
  void setActionC(int index, boolean select, String action);
  void setAtomAlias(int index, int indexAtom, String atomAlias);
  void setAtomExtraLabel(int index, int indexAtom, String atomExtraLabel);
  void setAtomSetColor(int index, int atomSetIndex);
  boolean setAtomSetSeq(int index, int atomSetIndex, int atomIndex);
  void setAtomSetVisible(int index, boolean visible);
  void setBondSetColor(int index, int bondSetIndex);
  boolean setBondSetSeq(int index, int bondSetIndex, int atomSetIndex, int order);
  boolean setBondSetSeqAll(int index, int bondSetIndex);
  void setC(int index, boolean select);
  void setL(int index, String label);
  void setM(int index, String id, String mol);
  void setM(int index, String mol);
  void setMol(String id, String mol);
  void setMol(String mol);
  void setMProperty(int index, String key, String value);
  void setSelectedIndex(int index);
  void setT(int index, String text);

}
