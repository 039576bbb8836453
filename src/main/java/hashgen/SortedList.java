/*
 * A JList whose DefaultListModel is kept in comparator order. sort() reorders the model it was
 * given in place, and addSorted inserts an element at its binary-search position.
 */
package hashgen;

import java.text.Collator;
import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.JList;

public class SortedList extends JList
{
  /**
   * Used by both sort and findInsertionPoint; the no-argument constructor uses a Collator, which
   * compares only Strings.
   */
  Comparator comparator;

  public SortedList()
  {
    this(new DefaultListModel(), 
      Collator.getInstance());
  }

  public SortedList(Vector v, Comparator comp) {
    this(new DefaultListModel(), comp);
    DefaultListModel model = (DefaultListModel)getModel();
    int size = v.size();
    for (int x = 0; x < size; x++)
      model.addElement(v.elementAt(x));
  }

  public SortedList(Object[] o, Comparator comp) {
    this(new DefaultListModel(), comp);
    DefaultListModel model = (DefaultListModel)getModel();
    int size = o.length;
    for (int x = 0; x < size; x++)
      model.addElement(o[x]);
  }

  public SortedList(DefaultListModel model, Comparator comp) {
    super(model);
    comparator = comp;
  }

  /**
   * Copies the model into a Vector, sorts it stably, then writes back only the slots that now hold
   * a different object.
   */
  public void sort() {
    DefaultListModel model = (DefaultListModel)getModel();
    int size = model.getSize();
    Vector list = new Vector();
    for (int x = 0; x < size; x++) {
      Object o = model.get(x);
      list.addElement(o);
    }
    Collections.sort(list, comparator);

    for (int x = 0; x < size; x++)
      if (model.getElementAt(x) != list.elementAt(x))
        model.set(x, list.elementAt(x));
  }

  public void addSorted(Object element, boolean bSort)
  {
    DefaultListModel model = (DefaultListModel)getModel();
    if (!bSort) {
      model.addElement(element);
    }
    else {
      int insertionPoint = findInsertionPoint(element);

      model.insertElementAt(element, insertionPoint);
    }
  }

  /**
   * The model must already be in comparator order. A missing element's negative result such as -3
   * becomes index 2; a match returns its existing index.
   */
  int findInsertionPoint(Object element) {
    DefaultListModel model = (DefaultListModel)getModel();
    int size = model.getSize();
    Vector list = new Vector();
    for (int x = 0; x < size; x++) {
      Object o = model.get(x);
      list.addElement(o);
    }
    int insertionPoint = Collections.binarySearch(list, element, 
      comparator);

    if (insertionPoint < 0) {
      insertionPoint = -(insertionPoint + 1);
    }
    return insertionPoint;
  }
}
