/*
 * Exercises the HashGenGUI window inside the test JVM by finding its components by type and button
 * text, pressing buttons, dropping files through transfer handlers and answering the option panes
 * and file choosers they open. Swing state is read and changed only on the event thread, and
 * buttons that open modal dialogs are pressed with invokeLater so the test thread stays free to
 * find and answer the dialog. Components are picked by their position in a depth-first walk of the
 * window, where the group side comes at index 0 and the individual side at index 1. Results are
 * checked against MessageDigest, CRC32 and a command-line run from HashGenCLTest, and
 * /proc/self/fd is read to confirm hashing leaves no file open.
 */
package hashgen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.zip.CRC32;

import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Drives the real window through its buttons, lists, transfer handlers and dialogs; needs a display. */
public class HashGenGUITest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Opened fresh before each test and disposed, with every other window, after it.
     */
    HashGenGUI gui;
    File folder;
    File a;
    File b;

    @Before
    public void setUp() throws Exception {
        // a.txt lies directly in g and b.bin in g/sub, so selecting g must recurse to list both.
        a = file("g/a.txt", "hello\n");
        b = file("g/sub/b.bin", "world\n");
        folder = a.getParentFile();
        // Built and shown on the event thread as Swing requires; the Callable overload hands the
        // frame back to the test thread.
        gui = edt(() -> {
            HashGenGUI g = new HashGenGUI();
            g.setVisible(true);
            return g;
        });
    }

    @After
    public void tearDown() throws Exception {
        edt(() -> {
            // Disposes every window, including dialogs left open and any frame started by main, so
            // none leak into the next test.
            for (Window w : Window.getWindows()) {
                w.dispose();
            }
        });
    }

    File file(String name, String text) throws Exception {
        File f = new File(tmp.getRoot(), name);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), text.getBytes("UTF-8"));
        return f;
    }

    /**
     * Wrapping the Callable in a FutureTask lets invokeAndWait run it and get() return its result,
     * rethrowing any exception it threw wrapped in an ExecutionException.
     */
    static <T> T edt(Callable<T> c) throws Exception {
        FutureTask<T> task = new FutureTask<T>(c);
        SwingUtilities.invokeAndWait(task);
        return task.get();
    }

    /** Runs r on the event thread once everything queued before it is handled. */
    static void edt(Runnable r) throws Exception {
        // An empty r serves as a barrier: it returns only after events queued earlier, such as a
        // pressLater click, have been handled.
        SwingUtilities.invokeAndWait(r);
    }

    /** Every component of the type under c, in the window's order (the group side comes first). */
    static <T> List<T> all(Container c, Class<T> type) {
        // Adds a match before searching inside it, so order follows getComponents at each level of
        // the tree.
        List<T> found = new ArrayList<T>();
        for (Component child : c.getComponents()) {
            if (type.isInstance(child)) {
                found.add(type.cast(child));
            }
            if (child instanceof Container) {
                found.addAll(all((Container) child, type));
            }
        }
        return found;
    }

    /**
     * index picks among buttons sharing a label in walk order; "Clear List" 0 is on the group side
     * and 1 on the individual side.
     */
    AbstractButton button(String text, int index) {
        List<AbstractButton> found = new ArrayList<AbstractButton>();
        for (AbstractButton button : all(gui, AbstractButton.class)) {
            if (button.getText().equals(text)) {
                found.add(button);
            }
        }
        return found.get(index);
    }

    /**
     * The first JList in walk order is the group list; individualList takes the second.
     */
    JList groupList() {
        return all(gui, JList.class).get(0);
    }

    JList individualList() {
        return all(gui, JList.class).get(1);
    }

    String output() {
        return all(gui, JTextArea.class).get(0).getText();
    }

    /** Presses the button later on the event thread, so that a dialog it opens can be answered. */
    static void pressLater(AbstractButton button) {
        SwingUtilities.invokeLater(button::doClick);
    }

    /**
     * Queues the click, then waits on an empty task behind it, so the click and the work it starts
     * on the event thread are done before the test checks results.
     */
    static void press(AbstractButton button) throws Exception {
        pressLater(button);
        edt(() -> { });
    }

    /** Waits for an open dialog holding a component of the type. */
    static <T> T dialog(Class<T> type) throws Exception {
        // Polls up to 200 times, 50 ms apart, about ten seconds in all; frames are skipped so the
        // main window's own components are never taken for a dialog's.
        for (int i = 0; i < 200; i++) {
            for (Window w : Window.getWindows()) {
                if (w.isShowing() && !(w instanceof Frame) && !all(w, type).isEmpty()) {
                    return all(w, type).get(0);
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no dialog with a " + type.getSimpleName());
    }

    /** Answers the open option pane with the option and returns its message. */
    static Object answer(int option) throws Exception {
        JOptionPane pane = dialog(JOptionPane.class);
        // Setting the value on the event thread closes the pane as if that option were clicked;
        // its message stays readable afterwards.
        edt(() -> pane.setValue(option));
        return pane.getMessage();
    }

    /**
     * A single-selection chooser takes only the first file; approveSelection then closes it as if
     * OK were pressed.
     */
    static void choose(File... files) throws Exception {
        JFileChooser chooser = dialog(JFileChooser.class);
        edt(() -> {
            if (chooser.isMultiSelectionEnabled()) {
                chooser.setSelectedFiles(files);
            } else {
                chooser.setSelectedFile(files[0]);
            }
            chooser.approveSelection();
        });
    }

    /** Drops the files onto the list through its transfer handler, later on the event thread. */
    static void drop(JList list, File... files) {
        // Offers only the Java file-list flavor, the form a desktop drop of files takes;
        // getTransferData ignores which flavor is asked for.
        Transferable t = new Transferable() {
            public DataFlavor[] getTransferDataFlavors() {
                return new DataFlavor[] {DataFlavor.javaFileListFlavor};
            }

            public boolean isDataFlavorSupported(DataFlavor flavor) {
                return DataFlavor.javaFileListFlavor.equals(flavor);
            }

            public Object getTransferData(DataFlavor flavor) {
                return Arrays.asList(files);
            }
        };
        // Fails the test at once if the handler refuses the file-list flavor.
        assertTrue(list.getTransferHandler().canImport(list, t.getTransferDataFlavors()));
        // The import is queued rather than waited for, because it may open a confirmation or error
        // pane that the test must answer.
        SwingUtilities.invokeLater(() -> list.getTransferHandler().importData(list, t));
    }

    /** Whether this JVM still holds the file open. */
    static boolean held(File f) throws Exception {
        // Each entry under /proc/self/fd is a link to something this process has open; comparing
        // canonical files matches it against f, which works only where /proc exists, such as
        // Linux.
        for (File fd : new File("/proc/self/fd").listFiles()) {
            if (fd.getCanonicalFile().equals(f.getCanonicalFile())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reads the model on the event thread and converts each item to a string so it compares equal
     * to a file path.
     */
    static List<Object> items(JList list) throws Exception {
        return edt(() -> {
            List<Object> items = new ArrayList<Object>();
            for (int i = 0; i < list.getModel().getSize(); i++) {
                items.add(list.getModel().getElementAt(i).toString());
            }
            return items;
        });
    }

    static List<Object> sortedItems(JList list) throws Exception {
        List<Object> items = items(list);
        // A null comparator sorts by natural String order, used where the list's own order is not
        // under test.
        items.sort(null);
        return items;
    }

    @Test
    public void startOpensTheWindowWithItsLogo() throws Exception {
        // main is expected to return and show its own frame, so the loop polls for a showing frame
        // other than the test's.
        HashGenGUI.main(new String[0]);
        Frame started = null;
        for (int i = 0; i < 200 && started == null; i++) {
            Thread.sleep(50);
            for (Frame f : Frame.getFrames()) {
                if (f != gui && f.isShowing()) {
                    started = f;
                }
            }
        }
        assertEquals("20G Hashgen v1.15", started.getTitle());
        ImageIcon logo = (ImageIcon) all(started, JLabel.class).get(0).getIcon();
        assertEquals(242, logo.getIconWidth());
    }

    @Test
    public void groupListFillsFromTheChooserAndFromADroppedFolder() throws Exception {
        File other = file("other/c.txt", "c").getParentFile();
        // Choosing into an empty list asks nothing; the second choice, with items present, first
        // asks to clear them.
        pressLater(button("Select Folder", 0));
        choose(folder);
        assertEquals(Arrays.asList(a.getPath(), b.getPath()), sortedItems(groupList()));

        pressLater(button("Select Folder", 0));
        assertEquals("This will clear the current Group Signature List.  Ok to continue?", answer(JOptionPane.YES_OPTION));
        choose(other);
        assertEquals(Arrays.asList(other.getPath() + "/c.txt"), items(groupList()));

        // Dropping a single folder on a non-empty list asks the same clear question before
        // refilling it.
        drop(groupList(), folder);
        answer(JOptionPane.YES_OPTION);
        assertEquals(Arrays.asList(a.getPath(), b.getPath()), sortedItems(groupList()));

        // Two folders at once are refused with a message, and the list keeps its two files.
        drop(groupList(), folder, other);
        assertEquals("Can only drop one folder here.", answer(JOptionPane.OK_OPTION));
        assertEquals(2, items(groupList()).size());

        press(button("Clear List", 0));
        assertTrue(items(groupList()).isEmpty());
    }

    @Test
    public void individualListTakesChosenAndDroppedFilesAndDeletesSelectedRows() throws Exception {
        File c = file("c.txt", "c");
        pressLater(button("Add Individual Files", 0));
        // Chosen files keep the order given, c then a, rather than being sorted.
        choose(c, a);
        assertEquals(Arrays.asList(c.getPath(), a.getPath()), items(individualList()));

        JList list = individualList();
        // Dropping c again with the folder gives five rows, c, a, c, then a and b from the folder
        // at the end, so duplicates are kept.
        drop(list, c, folder);
        assertEquals(5, items(list).size());
        assertTrue(items(list).subList(3, 5).containsAll(Arrays.asList(a.getPath(), b.getPath())));

        edt(() -> {
            // Selecting rows 0 and 2, both copies of c, and pressing Delete leaves a, a, b.
            list.setSelectedIndices(new int[] {0, 2});
            list.dispatchEvent(new KeyEvent(list, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0,
                    KeyEvent.VK_DELETE, KeyEvent.CHAR_UNDEFINED));
        });
        assertEquals(3, items(list).size());
        assertEquals(a.getPath(), items(list).get(0));

        press(button("Clear List", 1));
        assertTrue(items(list).isEmpty());
    }

    @Test
    public void filterKeepsMatchingRowsAndClearSetsItBack() throws Exception {
        File c = file("c.dat", "c");
        // The filter takes comma-separated wildcard patterns; applying "*.txt, *.bin" drops c.dat
        // and keeps a and b in their order.
        drop(individualList(), a, b, c);
        JTextField filter = all(gui, JTextField.class).get(0);
        edt(() -> filter.setText("*.txt, *.bin"));
        press(button("Apply", 0));
        assertEquals(Arrays.asList(a.getPath(), b.getPath()), items(individualList()));

        // Clear resets the field to *.*, after which a dropped c.dat is accepted again, giving
        // three rows.
        press(button("Clear", 0));
        assertEquals("*.*", filter.getText());
        drop(individualList(), c);
        assertEquals(3, items(individualList()).size());
    }

    @Test
    public void hashPrintsTheFolderSignatureAndEachFileWithTheChosenAlgorithm() throws Exception {
        drop(groupList(), folder);
        drop(individualList(), a, b);
        press(button("SHA-256", 0));
        press(button("Hash", 0));
        String out = output();
        // The output begins with a CRLF, a line of dashes and a date and time stamp before any
        // result.
        assertTrue(out, out.matches("(?s)\r\n-{63}\r\n\\d\\d/\\d\\d/\\d{4} \\d\\d:\\d\\d:\\d\\d\r\n\r\n.*"));
        // The folder signature must match a command-line run over the same folder, so window and
        // command line have to hash the folder the same way.
        String cl = HashGenCLTest.run(tmp.getRoot(), "-a", "sha256", "-g", folder.getPath());
        assertTrue(out, out.contains(HashGenCLTest.folderSignature(cl)));
        for (File f : new File[] {a, b}) {
            String sha = HashGenCLTest.hex(MessageDigest.getInstance("SHA-256").digest(Files.readAllBytes(f.toPath())));
            // File lines in the window use the name sha-256 and commas without spaces.
            assertTrue(out, out.contains(sha + ",sha-256," + f.getPath() + "\r\n"));
        }
        JProgressBar progress = all(gui, JProgressBar.class).get(0);
        // The bar ends full at 2, and neither file may still be open once hashing has finished.
        assertEquals(2, progress.getMaximum());
        assertEquals(2, progress.getValue());
        assertFalse(held(a) || held(b));

        press(button("CRC32", 0));
        press(button("Hash", 0));
        CRC32 crc = new CRC32();
        crc.update(Files.readAllBytes(a.toPath()));
        // After switching to CRC32 the heading names crc32 and each CRC is printed with
        // Integer.toHexString, without leading zeros.
        assertTrue(output(), output().contains("Folder signature using crc32 for " + folder.getPath() + ":\r\n"));
        assertTrue(output(), output().contains(Integer.toHexString((int) crc.getValue()) + ",crc32," + a.getPath() + "\r\n"));
        assertFalse(held(a) || held(b));

        // a file gone from disk stops the group and the individual list, each with a message
        b.delete();
        // Pressed later because the group and the list each open their own error pane, answered in
        // turn by the loop below.
        pressLater(button("Hash", 0));
        for (int i = 0; i < 2; i++) {
            assertTrue(answer(JOptionPane.OK_OPTION).toString().startsWith("Error -- java.io.FileNotFoundException: " + b.getPath()));
        }

        press(button("Clear List", 0));
        press(button("Clear List", 1));
        // With both lists cleared, Hash only shows a prompt.
        pressLater(button("Hash", 0));
        assertEquals("Must select file(s) / folder to hash.", answer(JOptionPane.OK_OPTION));
    }

    @Test
    public void outputClearsAndTurnsEditable() throws Exception {
        drop(individualList(), a);
        press(button("Hash", 0));
        JTextArea text = all(gui, JTextArea.class).get(0);
        assertFalse(text.getText().isEmpty());
        press(button("Clear Output", 0));
        assertEquals("", text.getText());

        // The output area starts read-only, and each press of Enable Editing flips that state.
        assertFalse(text.isEditable());
        press(button("Enable Editing", 0));
        assertTrue(text.isEditable());
        press(button("Enable Editing", 0));
        assertFalse(text.isEditable());
    }

    @Test
    public void saveAppendsTheOutputToTheChosenFile() throws Exception {
        // saved.txt already holds a line, so the check below shows Save appends instead of
        // replacing.
        File saved = file("saved.txt", "earlier\n");
        drop(individualList(), a);
        press(button("Hash", 0));
        pressLater(button("Save", 0));
        choose(saved);
        // Waits for the event thread to finish the write that approving the chooser started.
        edt(() -> { });
        assertEquals("earlier\n" + output(), new String(Files.readAllBytes(saved.toPath()), "UTF-8"));

        pressLater(button("Save", 0));
        // A file in a folder that does not exist makes the write fail, which shows a
        // FileNotFoundException pane.
        choose(new File(tmp.getRoot(), "missing/saved.txt"));
        assertTrue(answer(JOptionPane.OK_OPTION).toString().startsWith("Error -- java.io.FileNotFoundException"));
        // Exit still asks to save; Cancel closes the pane so tearDown can dispose the window.
        pressLater(button("Exit", 0));
        assertEquals("Save changes before exit?", answer(JOptionPane.CANCEL_OPTION));
    }

    @Test
    public void exitAfterHashingAsksToSaveAndCancelKeepsTheWindow() throws Exception {
        drop(individualList(), a);
        press(button("Hash", 0));
        pressLater(button("Exit", 0));
        assertEquals("Save changes before exit?", answer(JOptionPane.CANCEL_OPTION));
        edt(() -> { });
        // Cancel leaves the window open.
        assertTrue(gui.isShowing());

        // closing from the title bar asks too; Yes and then no file keeps the window
        SwingUtilities.invokeLater(() -> gui.dispatchEvent(new WindowEvent(gui, WindowEvent.WINDOW_CLOSING)));
        assertEquals("Save changes before exit?", answer(JOptionPane.YES_OPTION));
        // Waits for the chooser that Yes opens, then cancels it on the event thread.
        JFileChooser chooser = dialog(JFileChooser.class);
        edt(chooser::cancelSelection);
        edt(() -> { });
        assertTrue(gui.isShowing());
    }
}
