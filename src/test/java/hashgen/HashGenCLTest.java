/*
 * Checks the command-line behaviour of HashGenGUI's main by launching it in a child JVM, capturing
 * everything it prints and comparing that text with digests computed here with MessageDigest and
 * CRC32. Each test builds its inputs under a fresh TemporaryFolder, which is also the child's
 * working directory, so relative paths such as an output file resolve there. The static helpers
 * run, folderSignature and hex are also used by HashGenGUITest to cross-check the window's output
 * against the command line.
 */
package hashgen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.zip.CRC32;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Runs the command line as a user does: HashGenGUI's main with arguments, in its own JVM. */
public class HashGenCLTest {

    /**
     * JUnit creates a new folder before each test and deletes it afterwards, so files from one
     * test never reach another.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Starts hashgen.HashGenGUI with the arguments in dir and returns what it printed. */
    static String run(File dir, String... args) throws Exception {
        // Uses the java launcher of the running JVM and its own classpath, so the child loads the
        // same compiled classes as the test.
        List<String> cmd = new ArrayList<String>(Arrays.asList(
                new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-cp", System.getProperty("java.class.path"), "hashgen.HashGenGUI"));
        cmd.addAll(Arrays.asList(args));
        // Output goes to a temporary file rather than a pipe, so a child that prints a lot cannot
        // stall on a full pipe while waitFor waits for it.
        File out = File.createTempFile("hashgen", ".out");
        out.deleteOnExit();
        // Merging stderr into the same file means messages printed on either stream appear in the
        // returned text.
        Process p = new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true).redirectOutput(out).start();
        // Every run, the error cases included, must exit with status 0; any other status fails the
        // test before the output is read.
        assertEquals(0, p.waitFor());
        return new String(Files.readAllBytes(out.toPath()));
    }

    /** The "Folder signature ... :" line and the signature under it. */
    static String folderSignature(String output) {
        // Matches the heading, a CRLF, then the run of word characters after it, so the hex digest
        // is included but nothing after it.
        Matcher m = Pattern.compile("Folder signature using .*:\r\n\\w+").matcher(output);
        assertTrue(output, m.find());
        return m.group();
    }

    /**
     * Masking turns each byte into an int from 0 to 255, so a byte of -1 prints as "ff", always
     * two lower-case digits.
     */
    static String hex(byte[] digest) {
        StringBuilder s = new StringBuilder();
        for (byte b : digest) {
            s.append(String.format("%02x", b & 0xff));
        }
        return s.toString();
    }

    /**
     * Writes the text as UTF-8 under the temporary folder, creating any parent folders first, and
     * returns the file.
     */
    File file(String name, String text) throws Exception {
        File f = new File(tmp.getRoot(), name);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), text.getBytes("UTF-8"));
        return f;
    }

    @Test
    public void helpAndQuestionMarkPrintTheUsage() throws Exception {
        // Both keywords must print the same usage text.
        for (String arg : new String[] {"help", "?"}) {
            String out = run(tmp.getRoot(), arg);
            assertTrue(out, out.startsWith("How to use the 20G Hashgen v1.15:"));
            assertTrue(out, out.contains("Algorithms available are: sha1, sha256, sha512, md5, crc32"));
        }
    }

    @Test
    public void individualSignaturesCoverEachFileAndEachFileInAFolder() throws Exception {
        File one = file("one.txt", "first");
        File two = file("two.bin", "second");
        file("dir/three.txt", "third");
        file("dir/deeper/four.txt", "fourth");
        File dir = new File(tmp.getRoot(), "dir");
        // Files inside dir are expected as the folder path plus a '/'-joined relative path,
        // including the nested deeper folder, so -i has to recurse into folders.
        String[] expected = {one.getPath(), two.getPath(), dir.getPath() + "/three.txt", dir.getPath() + "/deeper/four.txt"};

        String sha = run(tmp.getRoot(), "-a", "SHA1", "-i", one.getPath(), two.getPath(), dir.getPath());
        String crc = run(tmp.getRoot(), "-a", "crc32", "-i", one.getPath(), two.getPath(), dir.getPath());
        // A split yields one more piece than there are separators, so this counts four result
        // lines; SHA1 given in upper case prints as lower-case sha1 with spaces around the commas,
        // while crc32 lines have none.
        assertEquals(sha, 4, sha.split(" , sha1 , ").length - 1);
        assertEquals(crc, 4, crc.split(",crc32,").length - 1);
        for (String path : expected) {
            byte[] content = Files.readAllBytes(new File(path).toPath());
            String digest = hex(MessageDigest.getInstance("SHA-1").digest(content));
            assertTrue(sha, sha.contains(digest + " , sha1 , " + path + "\r\n"));
            CRC32 c = new CRC32();
            c.update(content);
            // The CRC is printed with Integer.toHexString of its 32 bits, so it has no leading
            // zeros; a CRC of 0x0012abcd appears as 12abcd.
            assertTrue(crc, crc.contains(Integer.toHexString((int) c.getValue()) + ",crc32," + path + "\r\n"));
        }
    }

    @Test
    public void groupSignatureHashesTheFolderInCollatedOrder() throws Exception {
        // created out of order; the collator puts "Mid" between "alpha" and "zeta"
        file("g/zeta/one.txt", "1");
        file("g/Mid/Two.txt", "22");
        file("g/alpha/three.txt", "333");
        file("g/b.txt", "4444");
        File folder = new File(tmp.getRoot(), "g");

        // The expected digest is rebuilt here: every regular file under the folder, sorted by the
        // default locale's Collator rather than by plain string order.
        List<String> paths = Files.walk(folder.toPath()).filter(Files::isRegularFile)
                .map(Path::toString).collect(Collectors.toList());
        paths.sort(Collator.getInstance());
        MessageDigest md = MessageDigest.getInstance("SHA-256");
        for (String path : paths) {
            md.update(Files.readAllBytes(new File(path).toPath()));
            // Each file's bytes go in first, then its path relative to the folder with every '/'
            // removed and lower-cased; g/Mid/Two.txt gives "/Mid/Two.txt", then "MidTwo.txt", then
            // "midtwo.txt".
            md.update(path.substring(folder.getPath().length()).replace("/", "").toLowerCase().getBytes("UTF-8"));
        }

        String out = run(tmp.getRoot(), "-a", "sha256", "-g", folder.getPath());
        // The algorithm passed as sha256 is printed as sha-256 in the heading.
        assertEquals("Folder signature using sha-256 for " + folder.getPath() + ":\r\n" + hex(md.digest()),
                folderSignature(out));
    }

    @Test
    public void outputIsAppendedToTheNamedFile() throws Exception {
        File f = file("f.txt", "data");
        // The first run uses -o and the second the long form -output; both name the same file
        // relative to the child's working directory.
        run(tmp.getRoot(), "-a", "md5", "-i", f.getPath(), "-o", "out.txt");
        String second = run(tmp.getRoot(), "-a", "md5", "-i", f.getPath(), "-output", "out.txt");
        File out = new File(tmp.getRoot(), "out.txt");
        assertTrue(second, second.contains("Output successfully saved to: " + out.getPath()));

        String saved = new String(Files.readAllBytes(out.toPath()));
        String line = hex(MessageDigest.getInstance("MD5").digest("data".getBytes("UTF-8"))) + ",md5," + f.getPath() + "\r\n";
        // Two pieces from the split and the endsWith check together show the file still holds the
        // first run's line with the second run's line at its end, so output is appended rather
        // than overwritten.
        assertEquals(saved, 2, saved.split(Pattern.quote(line)).length);
        assertTrue(saved, saved.endsWith(line));
    }

    @Test
    public void errorsAreReported() throws Exception {
        File f = file("f.txt", "data");
        File missing = new File(tmp.getRoot(), "missing");
        // Each message must be the whole trimmed output, so nothing else may be printed with it,
        // and the run still has to exit with 0.
        assertEquals("Not a valid algorithm.", run(tmp.getRoot(), "-a", "sha3", "-i", f.getPath()).trim());
        assertEquals(f.getPath() + " is not a valid directory.", run(tmp.getRoot(), "-a", "md5", "-g", f.getPath()).trim());
        assertEquals(missing.getPath() + " is not a valid file or directory.",
                run(tmp.getRoot(), "-a", "md5", "-i", missing.getPath()).trim());
        // This message ends with a bare \n, unlike the CRLF result lines.
        assertTrue(run(tmp.getRoot(), "-a", "md5").endsWith("No files or folders selected to hash.\n"));

        // /proc/self/mem opens but cannot be read, even by root: the group and the file list say so
        Files.createSymbolicLink(new File(tmp.getRoot(), "mem").toPath(), new File("/proc/self/mem").toPath());
        // The -g over the temporary folder, which holds the link, and the -i on the path itself
        // must each report an IOException, hence the count of two.
        String out = run(tmp.getRoot(), "-a", "md5", "-g", tmp.getRoot().getPath(), "-i", "/proc/self/mem");
        assertEquals(out, 2, out.split("Error -- java.io.IOException").length - 1);
    }
}
