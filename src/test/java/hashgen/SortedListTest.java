/*
 * Checks that SortedList orders the DefaultListModel it wraps by the given Collator, and that
 * addSorted puts an item in order when its flag is true and appends it otherwise.
 */
package hashgen;

import static org.junit.Assert.assertArrayEquals;

import java.text.Collator;

import javax.swing.DefaultListModel;

import org.junit.Test;

public class SortedListTest {

    @Test
    public void sortsByItsComparatorAndInsertsInPlaceOrAtTheEnd() {
        DefaultListModel model = new DefaultListModel();
        for (String s : new String[] {"pear", "Apple", "fig", "banana"}) {
            model.addElement(s);
        }
        SortedList list = new SortedList(model, Collator.getInstance());

        list.sort();
        assertArrayEquals(new Object[] {"Apple", "banana", "fig", "pear"}, model.toArray());

        list.addSorted("cherry", true);
        // With false, date is appended after pear, out of order.
        list.addSorted("date", false);
        assertArrayEquals(new Object[] {"Apple", "banana", "cherry", "fig", "pear", "date"}, model.toArray());
    }
}
