/*
 * Runs a command-line hashing tool: the constructor reads the options, gathers files, hashes them,
 * prints a report and ends the JVM. With -g, it walks one folder and puts every file path into
 * lstModel. It then sorts that list and builds a single folder signature from all the file
 * contents and their relative paths. With -i, it gathers files and folders into lstModelIndividual
 * and hashes each file on its own. The report builds up in hashOutput while the same text is
 * printed, and SaveOutput appends it to the -output file at the end.
 */
package hashgen;

import gnu.crypto.hash.HashFactory;
import gnu.crypto.hash.IMessageDigest;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.text.Collator;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.zip.CRC32;

import javax.swing.DefaultListModel;

public class HashGenCL
{
  /**
   * Holds the report text built during the run; SaveOutput writes it to the output file once all
   * hashing is done.
   */
  String hashOutput = "";
  /**
   * Absolute path of the -g folder, or empty without -g; its length is cut from each file path to
   * get the relative path hashed into the group signature.
   */
  private String originalFolderName;
  /**
   * Path strings of every file under the -g folder, sorted before hashing.
   */
  private DefaultListModel lstModel = new DefaultListModel();
  /**
   * Holds path strings for files found in -i folders and File objects for -i files; toString turns
   * both into a path when hashing.
   */
  private DefaultListModel lstModelIndividual = new DefaultListModel();

  /**
   * Every run that gets past the help check ends with System.exit(0), even on errors; with no
   * arguments the constructor returns without doing anything.
   */
  public HashGenCL(String[] arguments)
  {
    originalFolderName = "";
    if (arguments.length > 0) {
      // The match is case-insensitive and can occur anywhere in the first argument, so "--help" or
      // "/?" also show the help.
      if ((arguments[0].toLowerCase().trim().contains("help")) || (arguments[0].trim().contains("?"))) {
        System.out.println("How to use the 20G Hashgen v1.15:");
        System.out.println("");
        System.out.println("java -jar hashgen.jar [options]");
        System.out.println("Where options include:");
        System.out.println("-a <algorithm to use>");
        System.out.println("Algorithms available are: sha1, sha256, sha512, md5, crc32");
        System.out.println("You may only use 1 algorithm");
        System.out.println("");
        System.out.println("-g \"<folder path and name>\"");
        System.out.println("Generate a group signature");
        System.out.println("");
        System.out.println("-i \"<folder path and name or file path and name>\" \"<folder path and name or file path and name>\"");
        System.out.println("Generate individual signatures");
        System.out.println("");
        System.out.println("-output \"< file>\"");
        System.out.println("File to save the output to.  If one is not specified, the output will show on the screen only.");
        System.out.println("");
        System.out.println("Important Note:");
        System.out.println("A group signature will only be performed on one folder");
        System.out.println("");
        System.out.println("Example for getting a group signature:");
        System.out.println("java -jar hashgen.jar -a sha1 -g \"c:\\windows\" -output \"output.txt\"");
        System.out.println("");
        System.out.println("Example for getting individual signatures for the same folder:");
        System.out.println("java -jar hashgen.jar -a sha256 -i \"c:\\windows\" -output \"output.txt\"");
        System.out.println("");
        System.out.println("Example for getting individual signatures for a couple files:");
        System.out.println("java -jar hashgen.jar -a md5 -i \"c:\\windows\\file1.txt\" \"c:\\windows\\file2.exe\" -output \"output.txt\"");
        System.out.println("");
        System.out.println("Example for getting individual signatures for a folder and a couple of files:");
        System.out.println("java -jar hashgen.jar -a crc32 -i \"c:\\temp\" \"c:\\windows\\file1.txt\" \"c:\\windows\\file2.exe\" -output \"output.txt\"");
        System.out.println("");
        System.out.println("Example for getting a group signature and individual signatures for a folder and a couple of files:");
        System.out.println("java -jar hashgen.jar -a sha512 -g \"c:\\windows\" -i \"c:\\temp\" \"c:\\windows\\file1.txt\" \"c:\\windows\\file2.exe\" -output \"output.txt\"");
        System.exit(0);
      }
      else
      {
        String outputFile = "";
        String algorithm = "";

        // Options may come in any order; -g, -a and -output/-o each read the next argument as
        // their value. The loop does not skip those values, so it visits them again as plain
        // arguments, and they are ignored unless they equal a flag.
        for (int i = 0; i < arguments.length; i++) {
          if (arguments[i].toLowerCase().equals("-g")) {
            File tmpFile = new File(arguments[(i + 1)]);
            if (tmpFile.isDirectory()) {
              originalFolderName = tmpFile.getAbsolutePath();
              // A second -g replaces the first: the list is cleared and the folder path
              // overwritten, so only one folder ever gets a group signature.
              lstModel.clear();
              browseFolder(originalFolderName, this.lstModel);
            }
            else {
              System.out.println(arguments[(i + 1)] + " is not a valid directory.");
              System.exit(0);
            }
            if (lstModel.size() > 0)
              Arrays.sort(lstModel.toArray());
          }
          else if (arguments[i].toLowerCase().equals("-i")) {
            // Takes each following argument up to the next one starting with "-"; folders are
            // walked recursively, so every file beneath them gets its own signature.
            for (int j = i + 1; 
              (j < arguments.length) && (!arguments[j].startsWith("-")); j++) {
              File tmpFile = new File(arguments[j]);
              if (tmpFile.isDirectory()) {
                browseFolder(tmpFile.getAbsolutePath(), this.lstModelIndividual);
              }
              else if (tmpFile.isFile()) {
                this.lstModelIndividual.addElement(tmpFile);
              }
              else {
                System.out.println(arguments[j] + " is not a valid file or directory.");
                System.exit(0);
              }
            }
          }
          else if ((arguments[i].toLowerCase().equals("-output")) || 
            (arguments[i].toLowerCase().equals("-o"))) {
            outputFile = arguments[(i + 1)];
          }
          else if (arguments[i].toLowerCase().equals("-a")) {
            algorithm = arguments[(i + 1)];
          }
        }

        // Maps the option to the name HashFactory looks up; "crc32" only marks the branches that
        // use java.util.zip.CRC32. The check runs after listing, so folders are walked even when
        // -a is missing or unknown.
        String registrycode = "";
        if (algorithm.toLowerCase().equals("sha1")) {
          registrycode = "sha1";
        } else if (algorithm.toLowerCase().equals("sha256")) {
          registrycode = "sha-256";
        } else if (algorithm.toLowerCase().equals("sha512")) {
          registrycode = "sha-512";
        } else if (algorithm.toLowerCase().equals("md5")) {
          registrycode = "md5";
        } else if (algorithm.toLowerCase().equals("crc32")) {
          registrycode = "crc32";
        }
        else {
          System.out.println("Not a valid algorithm.");
          System.exit(0);
        }

        // The separator and timestamp go to both the report and the console, so each appended run
        // in the output file starts with them.
        this.hashOutput = (this.hashOutput + "\r\n---------------------------------------------------------------\r\n");
        this.hashOutput = (this.hashOutput + getDateTime());
        this.hashOutput = (this.hashOutput + "\r\n\r\n");
        System.out.println("\r\n---------------------------------------------------------------\r\n");
        System.out.print(getDateTime());
        System.out.print("\r\n\r\n");

        if (this.lstModel.getSize() > 0) {
          // SortedList wraps lstModel itself, so sort() reorders these same paths in Collator
          // order; this makes the signature independent of the order File.list returned, for the
          // same locale.
          new SortedList(lstModel, Collator.getInstance()).sort();
          try {
            // One digest covers the whole folder: each file's bytes, then its relative path.
            // Renaming or moving a file inside the folder changes the signature, just as editing
            // its contents does.
            if (!registrycode.equals("crc32")) {
              IMessageDigest md = HashFactory.getInstance(registrycode);
              for (int i = 0; i < this.lstModel.getSize(); i++) {
                String filename = this.lstModel.get(i).toString();
                // Entries whose path does not contain the folder path are left out of the
                // signature.
                if (filename.indexOf(this.originalFolderName) != -1) {
                  BufferedInputStream theFile = new BufferedInputStream(new FileInputStream(new File(filename)));
                  while (true) {
                    int tmp = theFile.read();
                    if (tmp == -1) {
                      // the relative path, without separators, is part of the group signature
                      String sub = filename.substring(this.originalFolderName.length()).replace("/", "").replace("\\", "").toLowerCase();
                      // Example: folder /home/u/docs and file /home/u/docs/Sub/A.txt give
                      // "/Sub/A.txt", then "SubA.txt", then "suba.txt". Casting each char to byte
                      // keeps only its low 8 bits.
                      for (int j = 0; j < sub.length(); j++)
                        md.update((byte)sub.charAt(j));
                      theFile.close();
                      break;
                    }
                    md.update((byte)tmp);
                  }
                }
              }
              // digest() completes the hash over everything fed in; cleanDigest turns it into
              // lowercase hex.
              String cleandigest = cleanDigest(md.digest());
              this.hashOutput = (this.hashOutput + "Folder signature using ");
              this.hashOutput = (this.hashOutput + registrycode);
              this.hashOutput = (this.hashOutput + " for ");
              this.hashOutput = (this.hashOutput + this.originalFolderName);
              this.hashOutput = (this.hashOutput + ":\r\n");
              this.hashOutput = (this.hashOutput + cleandigest);
              this.hashOutput = (this.hashOutput + "\r\n\r\n");
              System.out.print("Folder signature using ");
              System.out.print(registrycode);
              System.out.print(" for ");
              System.out.print(this.originalFolderName);
              System.out.print(":\r\n");
              System.out.print(cleandigest);
              System.out.print("\r\n\r\n");
            }
            else
            {
              // Feeds data in the same order as the digest branch, but here the relative path
              // keeps its case; CRC32.update(int) uses the low 8 bits of each char.
              CRC32 crc = new CRC32();
              for (int i = 0; i < this.lstModel.getSize(); i++) {
                String filename = this.lstModel.get(i).toString();
                if (filename.indexOf(this.originalFolderName) != -1) {
                  BufferedInputStream theFile = new BufferedInputStream(new FileInputStream(new File(filename)));
                  while (true) {
                    int tmp = theFile.read();
                    if (tmp == -1) {
                      String sub = filename.substring(this.originalFolderName.length()).replace("/", "").replace("\\", "");
                      for (int j = 0; j < sub.length(); j++)
                        crc.update(sub.charAt(j));
                      theFile.close();
                      break;
                    }
                    crc.update(tmp);
                  }
                }
              }
              this.hashOutput = (this.hashOutput + "Folder signature using ");
              this.hashOutput = (this.hashOutput + registrycode);
              this.hashOutput = (this.hashOutput + " for ");
              this.hashOutput = (this.hashOutput + this.originalFolderName);
              this.hashOutput = (this.hashOutput + ":\r\n");
              // The hex is not zero-padded, so a checksum of 0x00ab12cd prints as "ab12cd".
              this.hashOutput = (this.hashOutput + Integer.toHexString((int)crc.getValue()));
              this.hashOutput = (this.hashOutput + "\r\n\r\n");
              System.out.print("Folder signature using ");
              System.out.print(registrycode);
              System.out.print(" for ");
              System.out.print(this.originalFolderName);
              System.out.print(":\r\n");
              System.out.print(Integer.toHexString((int)crc.getValue()));
              System.out.print("\r\n\r\n");
            }
          }
          catch (Exception ex)
          {
            // If any file in the group fails to read, no folder signature is produced, but the run
            // goes on to the individual signatures.
            System.out.println("Error -- " + ex.toString());
          }
        }

        if (this.lstModelIndividual.size() > 0) {
          try {
            // Each file gets a fresh digest, so every signature depends only on that file's bytes,
            // not on its name.
            if (!registrycode.equals("crc32")) {
              this.hashOutput = (this.hashOutput + "\r\nFile Signatures (Signature, Signature Type, File Name):\r\n\r\n");
              System.out.print("\r\nFile Signatures (Signature, Signature Type, File Name):\r\n\r\n");
              for (int i = 0; i < this.lstModelIndividual.size(); i++) {
                IMessageDigest md = HashFactory.getInstance(registrycode);
                String filename = this.lstModelIndividual.get(i).toString();
                BufferedInputStream theFile = new BufferedInputStream(new FileInputStream(new File(filename)));
                while (true) {
                  int tmp = theFile.read();
                  if (tmp == -1) {
                    String cleandigest = cleanDigest(md.digest());
                    // Report rows are separated by bare commas while console rows use " , "; the
                    // CRC branch swaps the two.
                    this.hashOutput = (this.hashOutput + cleandigest);
                    this.hashOutput = (this.hashOutput + ",");
                    this.hashOutput = (this.hashOutput + registrycode);
                    this.hashOutput = (this.hashOutput + ",");
                    this.hashOutput = (this.hashOutput + filename);
                    this.hashOutput = (this.hashOutput + "\r\n");
                    System.out.print(cleandigest);
                    System.out.print(" , ");
                    System.out.print(registrycode);
                    System.out.print(" , ");
                    System.out.print(filename);
                    System.out.print("\r\n");
                    theFile.close();
                    break;
                  }
                  md.update((byte)tmp);
                }
              }
            }
            else
            {
              this.hashOutput = (this.hashOutput + "\r\nFile Signatures (Signature, Signature Type, File Name):\r\n\r\n");
              System.out.print("\r\nFile Signatures (Signature, Signature Type, File Name):\r\n\r\n");
              for (int i = 0; i < this.lstModelIndividual.size(); i++) {
                // A new CRC32 for each file keeps the checksums independent of one another.
                CRC32 crc = new CRC32();
                String filename = this.lstModelIndividual.get(i).toString();
                BufferedInputStream theFile = new BufferedInputStream(new FileInputStream(new File(filename)));
                while (true) {
                  int tmp = theFile.read();
                  if (tmp == -1) {
                    this.hashOutput = (this.hashOutput + Integer.toHexString((int)crc.getValue()));
                    this.hashOutput = (this.hashOutput + " , ");
                    this.hashOutput = (this.hashOutput + registrycode);
                    this.hashOutput = (this.hashOutput + " , ");
                    this.hashOutput = (this.hashOutput + filename);
                    this.hashOutput = (this.hashOutput + "\r\n");
                    System.out.print(Integer.toHexString((int)crc.getValue()));
                    System.out.print(",");
                    System.out.print(registrycode);
                    System.out.print(",");
                    System.out.print(filename);
                    System.out.print("\r\n");
                    theFile.close();
                    break;
                  }
                  crc.update(tmp);
                }
              }
            }
          }
          catch (Exception ex)
          {
            // One try surrounds the whole loop, so a failure stops the remaining files; rows
            // already added remain and are still saved.
            System.out.println("Error -- " + ex.toString());
          }
        }

        // This is checked only after hashing, so the header has already been printed when nothing
        // was selected.
        if ((this.lstModel.size() < 1) && (this.lstModelIndividual.size() < 1)) {
          System.out.println("No files or folders selected to hash.");
          System.exit(0);
        }
        // Output is appended, not overwritten. With no -output the path is empty, opening it
        // throws and the exception is caught quietly, so the results stay on screen only.
        SaveOutput(new File(outputFile), true);
        System.exit(0);
      }
    }
  }

  /**
   * Masks each byte to 0–255 and pads it to two hex digits; for example, bytes 10 and -1 become
   * "0aff".
   */
  public String cleanDigest(byte[] digest) {
    String hex = "";
    for (int i = 0; i < digest.length; i++) {
      int b = digest[i] & 0xFF;
      if (Integer.toHexString(b).length() == 1) hex = hex + "0";
      hex = hex + Integer.toHexString(b);
    }
    return hex;
  }
  private String getDateTime() {
    // Formats local time as month/day/year with a 24-hour clock.
    DateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
    Date date = new Date();
    return dateFormat.format(date);
  }
  /**
   * Writes the report in the platform's default charset; append mode keeps earlier runs in the
   * same file.
   */
  private void SaveOutput(File outputFile, boolean append) {
    try {
      BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(outputFile, append));
      bos.write(this.hashOutput.getBytes());
      bos.flush();
      bos.close();
      System.out.println("");
      System.out.println("");
      System.out.println("Output successfully saved to: " + outputFile.getAbsoluteFile());
    }
    catch (Exception ex)
    {
      // An empty path means no -output was given, so that failure produces no message.
      if (outputFile.getPath().length() > 0) System.out.println("Error -- " + ex.toString());
    }
  }

  /**
   * Recursively adds the path of every regular file at any depth; child paths are built with "/",
   * and entries come in File.list order.
   */
  public void browseFolder(String folderPath, DefaultListModel model) { File destination = new File(folderPath);
    // If listing a subfolder fails, list() returns null, the loop throws, and this call's catch
    // prints the error. The rest of that subfolder is skipped, while the parent folder carries on.
    String files[] = destination.list();
    try { if (destination.isDirectory()) {
        for (int i = 0; i < files.length; i++) {
          File destinationUnterfile = new File(folderPath + "/" + files[i]);
          if (destinationUnterfile.isDirectory())
            browseFolder(folderPath + "/" + files[i], model);
          else if (destinationUnterfile.isFile())
            model.addElement(destinationUnterfile.getPath());
        }
      } else {
        System.out.println("Please specify a folder to browse.");
      }
    }
    catch (Exception e) {
      System.out.println("Error -- " + e.toString());
    }
  }
}
