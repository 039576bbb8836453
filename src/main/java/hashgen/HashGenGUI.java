/*
 * Builds a Swing window that computes file checksums in two ways: one combined signature over the
 * files found under a chosen root folder, and one signature per file in a separate list. Folders
 * and files reach the two lists through file choosers or drag and drop. browseFolder expands
 * folders recursively, and ApplyFilter prunes only the individual list by the comma-separated
 * suffix filter. Pressing Hash reads the selected algorithm and feeds the group files into a
 * single digest or CRC32. It then hashes each individual file and appends all results, under a
 * timestamp, to the output area. The changesMade flag is set by hashing and cleared by saving, and
 * it decides whether Exit or closing the window asks to save first.
 */
package hashgen;

import gnu.crypto.hash.HashFactory;
import gnu.crypto.hash.IMessageDigest;

import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.KeyEvent;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.URI;
import java.text.Collator;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Scanner;
import java.util.zip.CRC32;

import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.TransferHandler;

/**
 * All state lives on the event-dispatch thread: the two list models, the filter, the root folder
 * path and the unsaved-output flag are read and changed by the button handlers and the two drop
 * handlers. Hashing runs inside the Hash handler itself, so the window takes no input until it
 * finishes.
 */
public class HashGenGUI extends javax.swing.JFrame {

    int totalFiles;
    
    int onFileNumber;
    Rectangle progRect;
    
    //Default mode is that all types are accepted.  This will be used to store
    //the selected filetypes, which must be separated by commas.  This supports
    //wildcard mode.  Example: *.exe,*.dll
    String[] filter;
    
    //Set once hashes were created.  This is used to prompt the user
    //if they want to save hash data on application exit if hashes were created.
    private boolean changesMade;

    //Keep the original folder name here
    private String originalFolderName;
    
    //Declare the models for the JLists that will hold the files
    private DefaultListModel lstModel;
    /**
     * lstModel backs lstFiles and lstModelIndividual backs lstIndividual. Both hold path strings
     * and may contain repeats, and only lstModelIndividual is ever pruned by ApplyFilter.
     */
    private DefaultListModel lstModelIndividual;
    
    /** Creates new form HashGenGUI */
    public HashGenGUI() {
        // Must run first: the components used below, such as jLabel7, lstFiles and lstIndividual,
        // are null until initComponents has created them.
        initComponents();
        
        // The image path is relative, so it is resolved against the process working directory, and
        // the logo shows only when the program starts from the folder that holds lib.
        jLabel7.setIcon(new ImageIcon(Toolkit.getDefaultToolkit().getImage("lib/logo.png")));
        jLabel7.repaint();
        jLabel6.setVisible(false);
        // These models replace the lists' default models, so all later adds and removals go
        // through lstModel and lstModelIndividual rather than through the JLists.
        lstModel = new DefaultListModel();
        lstFiles.setModel(lstModel);
        lstModelIndividual = new DefaultListModel();
        lstIndividual.setModel(lstModelIndividual);
        // Set to the chosen root by the folder chooser or a folder drop. Group hashing uses it to
        // cut each file path down to the part below the root.
        originalFolderName = "";
        changesMade = false;

        // Each list gets its own handler. A drop on the group list must be a single folder and
        // replaces that list, while a drop on the individual list adds files and expands any
        // folders.
        lstFiles.setDragEnabled(true);
        lstFiles.setTransferHandler(new GroupTransferHandler());
        lstIndividual.setDragEnabled(true);
        lstIndividual.setTransferHandler(new IndividualTransferHandler());
       
        //Default filter mode
        filter = null;
    }

    //This method is called from within the constructor to
    //initialize the form.
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {
        buttonGroup = new javax.swing.ButtonGroup();
        jScrollPane1 = new javax.swing.JScrollPane();
        lstFiles = new javax.swing.JList();
        jLabel1 = new javax.swing.JLabel();
        btnAddIndividual = new javax.swing.JButton();
        btnSelectFolder = new javax.swing.JButton();
        btnHash = new javax.swing.JButton();
        btnClearList = new javax.swing.JButton();
        btnSave = new javax.swing.JButton();
        jScrollPane2 = new javax.swing.JScrollPane();
        lstIndividual = new javax.swing.JList();
        btnClearIndividual = new javax.swing.JButton();
        jLabel3 = new javax.swing.JLabel();
        btnExit = new javax.swing.JButton();
        jLabel7 = new javax.swing.JLabel();
        rdoSHA1 = new javax.swing.JRadioButton();
        rdoSHA256 = new javax.swing.JRadioButton();
        rdoSHA512 = new javax.swing.JRadioButton();
        rdoMD5 = new javax.swing.JRadioButton();
        rdoCRC32 = new javax.swing.JRadioButton();
        jLabel2 = new javax.swing.JLabel();
        jScrollPane3 = new javax.swing.JScrollPane();
        txtOutput = new javax.swing.JTextArea();
        chkEdit = new javax.swing.JCheckBox();
        btnApply = new javax.swing.JButton();
        txtFilter = new javax.swing.JTextField();
        jLabel5 = new javax.swing.JLabel();
        btnClearFilter = new javax.swing.JButton();
        btnClearOutput = new javax.swing.JButton();
        jLabel6 = new javax.swing.JLabel();
        hashProgress = new javax.swing.JProgressBar();

        // With DO_NOTHING_ON_CLOSE the close button alone does not end the program, so the
        // listener routes the close through the exit handler and unsaved output gets the same
        // prompt. That handler ignores its event argument, so passing null is enough.
        setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosing(java.awt.event.WindowEvent evt) {
                btnExitActionPerformed(null);
            }
        });
        setTitle("20G Hashgen v1.15");
        setResizable(false);

        jScrollPane1.setViewportView(lstFiles);

        jLabel1.setText("List of files for Group Signature:");

        btnAddIndividual.setText("Add Individual Files");
        btnAddIndividual.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnAddIndividualActionPerformed(evt);
            }
        });

        btnSelectFolder.setText("Select Folder");
        btnSelectFolder.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnSelectFolderActionPerformed(evt);
            }
        });

        btnHash.setText("Hash");
        btnHash.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnHashActionPerformed(evt);
            }
        });

        btnClearList.setText("Clear List");
        btnClearList.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnClearListActionPerformed(evt);
            }
        });

        btnSave.setText("Save");
        btnSave.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnSaveActionPerformed(evt);
            }
        });

        lstIndividual.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                lstIndividualKeyPressed(evt);
            }
        });
        jScrollPane2.setViewportView(lstIndividual);

        btnClearIndividual.setText("Clear List");
        btnClearIndividual.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnClearIndividualActionPerformed(evt);
            }
        });

        jLabel3.setText("List of files for Individual Signatures:");

        btnExit.setText("Exit");
        btnExit.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnExitActionPerformed(evt);
            }
        });

        // All five radio buttons share buttonGroup, so exactly one is selected at a time. SHA-1 is
        // selected at start, and the Hash handler falls through to CRC32 when none of the other
        // four is selected.
        buttonGroup.add(rdoSHA1);
        rdoSHA1.setSelected(true);
        rdoSHA1.setText("SHA-1");
        rdoSHA1.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        rdoSHA1.setMargin(new java.awt.Insets(0, 0, 0, 0));

        buttonGroup.add(rdoSHA256);
        rdoSHA256.setText("SHA-256");
        rdoSHA256.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        rdoSHA256.setMargin(new java.awt.Insets(0, 0, 0, 0));

        buttonGroup.add(rdoSHA512);
        rdoSHA512.setText("SHA-512");
        rdoSHA512.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        rdoSHA512.setMargin(new java.awt.Insets(0, 0, 0, 0));

        buttonGroup.add(rdoMD5);
        rdoMD5.setText("MD5");
        rdoMD5.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        rdoMD5.setMargin(new java.awt.Insets(0, 0, 0, 0));

        buttonGroup.add(rdoCRC32);
        rdoCRC32.setText("CRC32");
        rdoCRC32.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        rdoCRC32.setMargin(new java.awt.Insets(0, 0, 0, 0));

        jLabel2.setText("Output:");

        txtOutput.setColumns(20);
        // The output starts read-only; chkEditStateChanged switches editing on and off.
        txtOutput.setEditable(false);
        txtOutput.setRows(5);
        // Only input-method text events reach this listener, and they mark the output as unsaved.
        txtOutput.addInputMethodListener(new java.awt.event.InputMethodListener() {
            public void caretPositionChanged(java.awt.event.InputMethodEvent evt) {
            }
            public void inputMethodTextChanged(java.awt.event.InputMethodEvent evt) {
                txtOutputInputMethodTextChanged(evt);
            }
        });
        jScrollPane3.setViewportView(txtOutput);

        chkEdit.setText("Enable Editing");
        chkEdit.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        chkEdit.setMargin(new java.awt.Insets(0, 0, 0, 0));
        chkEdit.addChangeListener(new javax.swing.event.ChangeListener() {
            public void stateChanged(javax.swing.event.ChangeEvent evt) {
                chkEditStateChanged(evt);
            }
        });

        btnApply.setText("Apply");
        btnApply.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnApplyActionPerformed(evt);
            }
        });

        // The field shows *.* at start, but filter stays null, and nothing is filtered, until
        // Apply or Clear is pressed.
        txtFilter.setText("*.*");
        txtFilter.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusGained(java.awt.event.FocusEvent evt) {
                txtFilterFocusGained(evt);
            }
        });

        jLabel5.setText("Enter comma separated filters: *.exe, *.dll");

        btnClearFilter.setText("Clear");
        btnClearFilter.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnClearFilterActionPerformed(evt);
            }
        });

        btnClearOutput.setText("Clear Output");
        btnClearOutput.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnClearOutputActionPerformed(evt);
            }
        });

        // With string painting on and no custom string set, the bar draws its percentage.
        hashProgress.setDoubleBuffered(true);
        hashProgress.setStringPainted(true);

        // Uses GroupLayout from the org.jdesktop.layout library. The numbers passed to add are
        // pixel sizes and gaps, and because the frame is not resizable they fix the window's
        // shape.
        org.jdesktop.layout.GroupLayout layout = new org.jdesktop.layout.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(layout.createSequentialGroup()
                        .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                            .add(layout.createSequentialGroup()
                                .add(rdoSHA1)
                                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                                .add(rdoSHA256)
                                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                                .add(rdoSHA512)
                                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                                .add(rdoMD5)
                                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                                .add(rdoCRC32)
                                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                                .add(btnHash))
                            .add(layout.createSequentialGroup()
                                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.TRAILING)
                                    .add(layout.createSequentialGroup()
                                        .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                                            .add(layout.createSequentialGroup()
                                                .add(jLabel7, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 242, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                                                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                                                .add(jLabel6))
                                            .add(jScrollPane1, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 309, Short.MAX_VALUE)
                                            .add(jLabel1)
                                            .add(layout.createSequentialGroup()
                                                .add(btnSelectFolder)
                                                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                                                .add(btnClearList)))
                                        .add(147, 147, 147)
                                        .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                                            .add(jLabel3)
                                            .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.TRAILING, false)
                                                .add(layout.createSequentialGroup()
                                                    .add(txtFilter)
                                                    .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                                                    .add(btnClearFilter)
                                                    .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                                                    .add(btnApply))
                                                .add(org.jdesktop.layout.GroupLayout.LEADING, layout.createParallelGroup(org.jdesktop.layout.GroupLayout.TRAILING)
                                                    .add(layout.createSequentialGroup()
                                                        .add(btnClearIndividual)
                                                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                                                        .add(btnAddIndividual))
                                                    .add(jScrollPane2, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 302, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)))
                                            .add(jLabel5)))
                                    .add(jScrollPane3, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 765, Short.MAX_VALUE)
                                    .add(org.jdesktop.layout.GroupLayout.LEADING, hashProgress, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 765, Short.MAX_VALUE))
                                .add(19, 19, 19)))
                        .add(0, 0, 0))
                    .add(org.jdesktop.layout.GroupLayout.TRAILING, layout.createSequentialGroup()
                        .add(btnClearOutput)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(chkEdit)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(btnSave)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(btnExit)
                        .add(249, 249, 249))
                    .add(layout.createSequentialGroup()
                        .add(jLabel2)
                        .addContainerGap(746, Short.MAX_VALUE))))
        );

        // linkSize gives the group and individual list scroll panes the same width.
        layout.linkSize(new java.awt.Component[] {jScrollPane1, jScrollPane2}, org.jdesktop.layout.GroupLayout.HORIZONTAL);

        layout.setVerticalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(org.jdesktop.layout.GroupLayout.TRAILING, layout.createSequentialGroup()
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.TRAILING, false)
                    .add(layout.createSequentialGroup()
                        .addContainerGap()
                        .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                            .add(jLabel5)
                            .add(jLabel6))
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                            .add(btnApply)
                            .add(btnClearFilter)
                            .add(txtFilter, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)))
                    .add(jLabel7, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.TRAILING)
                    .add(jLabel3)
                    .add(jLabel1))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.TRAILING)
                    .add(jScrollPane2, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(jScrollPane1, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(btnAddIndividual)
                    .add(btnClearIndividual)
                    .add(btnClearList, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 23, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(btnSelectFolder))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(rdoSHA1)
                    .add(rdoSHA256)
                    .add(rdoSHA512)
                    .add(rdoMD5)
                    .add(rdoCRC32)
                    .add(btnHash))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(hashProgress, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .add(8, 8, 8)
                .add(jLabel2)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(jScrollPane3, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 249, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(btnExit)
                    .add(btnSave)
                    .add(chkEdit)
                    .add(btnClearOutput))
                .addContainerGap())
        );

        // pack sizes the frame to the layout's preferred sizes, and since resizing is off, that
        // size stays.
        pack();
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Resets the text and sets filter to the single entry *.*, which keeps every path. ApplyFilter
     * is not run, so entries already removed from the individual list stay removed.
     */
    private void btnClearFilterActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnClearFilterActionPerformed
        ResetProgress();
        txtFilter.setText("*.*");
        filter = txtFilter.getText().trim().split(",");
    }//GEN-LAST:event_btnClearFilterActionPerformed

    private void btnClearOutputActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnClearOutputActionPerformed
        ResetProgress();
        txtOutput.setText("");
    }//GEN-LAST:event_btnClearOutputActionPerformed

    /**
     * Reads the text fresh on each press and prunes at once. For "*.exe, *.dll" the split gives
     * "*.exe" and " *.dll", and ApplyFilter trims each entry. Empty text splits to one empty
     * entry, which every path ends with, so nothing is removed.
     */
    private void btnApplyActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnApplyActionPerformed
        ResetProgress();
        filter = txtFilter.getText().trim().split(",");
        ApplyFilter();
    }//GEN-LAST:event_btnApplyActionPerformed

    /**
     * Clears the field on focus only when it holds exactly the hint sentence shown in jLabel5. Any
     * other text, including the starting *.*, is left for editing.
     */
    private void txtFilterFocusGained(java.awt.event.FocusEvent evt) {//GEN-FIRST:event_txtFilterFocusGained
        if (txtFilter.getText().trim().equals("Enter comma separated filters: *.exe, *.dll")) {
            txtFilter.setText("");
        }
    }//GEN-LAST:event_txtFilterFocusGained

    /**
     * Marks the output as unsaved, so Exit will prompt.
     */
    private void txtOutputInputMethodTextChanged(java.awt.event.InputMethodEvent evt) {//GEN-FIRST:event_txtOutputInputMethodTextChanged
        changesMade = true;
    }//GEN-LAST:event_txtOutputInputMethodTextChanged

    /**
     * The checkbox state sets whether txtOutput can be edited, and the whole text of txtOutput is
     * what Save writes.
     */
    private void chkEditStateChanged(javax.swing.event.ChangeEvent evt) {//GEN-FIRST:event_chkEditStateChanged
        ResetProgress();
        txtOutput.setEditable(chkEdit.isSelected());
    }//GEN-LAST:event_chkEditStateChanged

    private void btnExitActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnExitActionPerformed
        // With changesMade clear, the program ends without a prompt. A Hash press, an input-method
        // edit of the output or a failed save sets it.
        if (!changesMade) {
            System.exit(0);
        } else {
            int answer = JOptionPane.showConfirmDialog(this, "Save changes before exit?", "Save Changes?", JOptionPane.YES_NO_CANCEL_OPTION);

            if (answer == JOptionPane.YES_OPTION) {
                // The chosen file is appended to, not replaced, just as with the Save button.
                JFileChooser dialog = new JFileChooser();
                int result = dialog.showSaveDialog(this);
                if (result == JFileChooser.APPROVE_OPTION) {
                    File tmpFile = dialog.getSelectedFile();
                    // Cleared before saving. If the save then fails, SaveOutput sets it again.
                    changesMade = false;
                    SaveOutput(tmpFile, true);
                }
                // Yes exits only once the output is saved; a cancelled save dialog or a failed
                // save keeps the window open, as do Cancel and closing the prompt.
                if (!changesMade) {
                    System.exit(0);
                }
            } else if (answer == JOptionPane.NO_OPTION) {
                System.exit(0);
            }
        }
    }//GEN-LAST:event_btnExitActionPerformed

    /**
     * Delete removes every selected entry. Each pass removes the lowest selected index, and the
     * list shifts the remaining selection down with the entries, so getSelectedIndex returns the
     * next one. With 1 and 3 selected out of five entries, index 1 goes, the old 3 becomes 2, and
     * then that goes too. Only the individual list has this key handler.
     */
    private void lstIndividualKeyPressed(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_lstIndividualKeyPressed
        if (evt.getKeyCode() == KeyEvent.VK_DELETE) {
            if(lstIndividual.getSelectedIndex() >-1){
                while (lstIndividual.getSelectedIndex() > -1) {
                    lstModelIndividual.remove(lstIndividual.getSelectedIndex());
                }
            }
        }
    }//GEN-LAST:event_lstIndividualKeyPressed

    /**
     * Empties only the individual list; the filter and the output stay as they are.
     */
    private void btnClearIndividualActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnClearIndividualActionPerformed
        ResetProgress();
        lstModelIndividual.clear();
    }//GEN-LAST:event_btnClearIndividualActionPerformed

    /**
     * changesMade is cleared before saving and set again by SaveOutput on failure, while a
     * cancelled dialog leaves it untouched. The output text is appended to the chosen file.
     */
    private void btnSaveActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnSaveActionPerformed
        ResetProgress();
        JFileChooser dialog = new JFileChooser();
        int result = dialog.showSaveDialog(this);
        if (result == JFileChooser.APPROVE_OPTION) {
            File tmpFile = dialog.getSelectedFile();
            changesMade = false;
            SaveOutput(tmpFile, true);
        }
    }//GEN-LAST:event_btnSaveActionPerformed

    /**
     * Adds each chosen file's absolute path without checking for duplicates, then prunes with the
     * current filter. Files that miss a filter set by an earlier Apply therefore vanish right
     * after being added. Cancelling the chooser changes nothing, not even the progress bar.
     */
    private void btnAddIndividualActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnAddIndividualActionPerformed
        JFileChooser dialog = new JFileChooser();
        dialog.setMultiSelectionEnabled(true);
        int result = dialog.showOpenDialog(this);
        if (result == JFileChooser.APPROVE_OPTION) {
            ResetProgress();
            File[] tmpList = dialog.getSelectedFiles();
            for (int i = 0; i < tmpList.length; i++) {
                lstModelIndividual.addElement(tmpList[i].getAbsolutePath());
            }
            ApplyFilter();
        }
    }//GEN-LAST:event_btnAddIndividualActionPerformed

    /**
     * Empties the group list but keeps originalFolderName; the next folder choice or folder drop
     * replaces it.
     */
    private void btnClearListActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnClearListActionPerformed
        ResetProgress();
        lstModel.clear();
    }//GEN-LAST:event_btnClearListActionPerformed

    private void btnSelectFolderActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnSelectFolderActionPerformed
        int confirm = JOptionPane.YES_OPTION;
        if (lstModel.size() > 0) {
            confirm = JOptionPane.showConfirmDialog(this, "This will clear the current Group Signature List.  Ok to continue?", "Select Folder", JOptionPane.YES_NO_OPTION);
        }

        // confirm starts at YES_OPTION, so with an empty group list the folder chooser opens
        // without asking.
        if (confirm == JOptionPane.YES_OPTION) {
            // Only directories can be picked. If the chooser is cancelled, the group list and the
            // root keep their earlier values, even after the user agreed to clear them.
            JFileChooser dialog = new JFileChooser();
            dialog.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
            int result = dialog.showOpenDialog(this);
            if (result == JFileChooser.APPROVE_OPTION) {
                ResetProgress();
                // The list is cleared first because browseFolder only appends.
                lstModel.clear();
                File tmpFile = dialog.getSelectedFile();
                // The absolute path becomes the root that group hashing strips from each file
                // path, and browseFolder builds each child path by extending it.
                originalFolderName = tmpFile.getAbsolutePath();
                browseFolder(originalFolderName, lstModel);
            }

            System.out.println("Sorting started");
        }
    }//GEN-LAST:event_btnSelectFolderActionPerformed

    /**
     * Only the individual list is pruned, and nothing happens while filter is null. A path stays
     * when any filter entry matches it, and each removal sets doAgain. Example with [a.txt, b.txt,
     * c.exe] and *.exe: the first pass removes a.txt, b.txt slides to index 0 while i moves to 1
     * and keeps c.exe. A second pass removes b.txt, and a third removes nothing, which ends the
     * recursion.
     */
    public void ApplyFilter(){
        boolean doAgain = false;
        if(filter !=null){
            if(lstModelIndividual.size()>0){
                boolean keeper = false;
                // The bound is read again on every iteration, so removals inside the loop never
                // push i past the end.
                for(int i=0;i<lstModelIndividual.size();i++){
                    // Reset for each path; it turns true if any single filter entry matches.
                    keeper = false;
                    for(int j = 0;j < filter.length; j++){
                        // Stars and the first dot are removed from each filter entry, and the result
                        // is matched case-insensitively against the end of the path. "*.exe" becomes
                        // "exe", so "setup.EXE" is kept, and so is any name ending in "exe" even
                        // without a dot; "*.tar.gz" becomes "tar.gz".
                        if(lstModelIndividual.get(i).toString().trim().toLowerCase().endsWith(filter[j].toLowerCase().trim().replace("*", "").replaceFirst("\\.", ""))){
                            keeper = true;
                        }
                        // A bare * or *.* entry keeps every path, whatever the suffix test gave.
                        if(filter[j].trim().equals("*")||filter[j].trim().equals("*.*")){
                            keeper = true;
                        }
                    }
                    if(!keeper){
                        lstModelIndividual.remove(i);
                        doAgain = true;
                    }
                }
            }
        }
        
        //Removing shifts the following entries, so run again until nothing is removed
        if(doAgain){
            ApplyFilter();
        }
    }
    
    /**
     * Runs entirely on the event-dispatch thread and reads each file one byte at a time. The
     * progress bar is drawn with paintImmediately because an ordinary repaint would wait until
     * this handler returns.
     */
    private void btnHashActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnHashActionPerformed
        // Set before anything is checked, so even a press with both lists empty makes Exit ask to
        // save.
        changesMade = true;
        //Hash the things
        String registrycode = "";

        // The names are looked up with HashFactory.getInstance from GNU Crypto. crc32 is never
        // passed to it and is handled with java.util.zip.CRC32 instead.
        if (rdoSHA1.isSelected()) {
            registrycode = "sha1";
        } else if (rdoSHA256.isSelected()) {
            registrycode = "sha-256";
        } else if (rdoSHA512.isSelected()) {
            registrycode = "sha-512";
        } else if (rdoMD5.isSelected()) {
            registrycode = "md5";
        } else {
            registrycode = "crc32";
        }
        // Each press first appends a separator and the local date and time, so the output collects
        // one dated block per run until Clear Output.
        txtOutput.append("\r\n---------------------------------------------------------------\r\n");
        txtOutput.append(getDateTime());
        txtOutput.append("\r\n\r\n");

        //Process Group List
        if (lstModel.getSize() > 0) {

            // Files are read in the order sl.getModel() gives after sort(), with sl built from
            // lstModel and the default-locale Collator. Because one digest covers every file, that
            // order decides the signature.
            SortedList sl = new SortedList(lstModel, Collator.getInstance());
            sl.sort();
            // One step per listed file, including files that the root test below skips.
            hashProgress.setMaximum(sl.getModel().getSize());
            
            //Reset the progress bar before hashing
            Rectangle progressRect = hashProgress.getBounds();
            hashProgress.setValue(0);
            // getBounds is in the parent's coordinates while paintImmediately expects the bar's
            // own, so x and y are zeroed to repaint the whole bar.
            progressRect.x = 0;
            progressRect.y = 0;
            hashProgress.paintImmediately(progressRect);
            
            try {
                // Any exception in this block, such as an unreadable file, ends hashing of the
                // group with an error message and no signature line. The date header has already
                // been appended.
                if (!registrycode.equals("crc32")) {
                    // A single digest object accumulates every file, so its final value is the
                    // folder signature.
                    IMessageDigest md = HashFactory.getInstance(registrycode);
                    for (int i = 0; i < sl.getModel().getSize(); i++) {
                        String filename = sl.getModel().getElementAt(i).toString();
                        // Only paths containing the root text are hashed. Others are skipped but
                        // still advance the progress bar.
                        if (filename.indexOf(originalFolderName) != -1) {
                            BufferedInputStream theFile
                                    = new BufferedInputStream(
                                    new FileInputStream(new File(
                                    filename)));
                            // Reads one byte per call through the buffer. read returns -1 at end
                            // of file, which is when the file's relative path is mixed in and the
                            // stream is closed.
                            while (true) {
                                int tmp;
                                if ((tmp = theFile.read()) != -1) {
                                    md.update((byte) tmp);
                                } else {
                                    //Grab the subpath and clean all slashes.  Also lowercase.
                                    String sub = filename.substring(originalFolderName.length()).replace("/", "").replace("\\", "").toLowerCase();
                                    for (int j = 0; j < sub.length(); j++) {
                                        // Each char is cast to byte, so only its low eight bits
                                        // enter the digest.
                                        md.update((byte) sub.charAt(j));
                                    }
                                    theFile.close();
                                    break;
                                }
                            }
                        }

                        // The value is the zero-based index, so the bar reaches its maximum only
                        // when it is set after the loop.
                        hashProgress.setValue(i);
                        progressRect = hashProgress.getBounds();
                        progressRect.x = 0;
                        progressRect.y = 0;
                        System.out.println(i + " / " + hashProgress.getMaximum());
                        hashProgress.paintImmediately(progressRect);
                    }

                    // Filled to the maximum once every file has been read.
                    hashProgress.setValue(hashProgress.getMaximum());
                    progressRect = hashProgress.getBounds();
                    progressRect.x = 0;
                    progressRect.y = 0;
                    hashProgress.paintImmediately(progressRect);
                    
                    // Writes a header naming the algorithm and the root folder, then the digest as
                    // lowercase hex from cleanDigest.
                    txtOutput.append("Folder signature using ");
                    txtOutput.append(registrycode);
                    txtOutput.append(" for ");
                    txtOutput.append(originalFolderName);
                    txtOutput.append(":\r\n");
                    txtOutput.append(cleanDigest(md.digest()));
                    txtOutput.append("\r\n\r\n");
                } else {
                    //Use CRC32
                    CRC32 crc = new CRC32();
                    // Same walk as the digest branch, but one CRC32 collects all files.
                    // CRC32.update(int) uses only the low eight bits of its argument, for file
                    // bytes and path chars alike.
                    for (int i = 0; i < sl.getModel().getSize(); i++) {
                        String filename = sl.getModel().getElementAt(i).toString();
                        if (filename.indexOf(originalFolderName) != -1) {
                            BufferedInputStream theFile
                                    = new BufferedInputStream(
                                    new FileInputStream(new File(
                                    filename)));
                            while (true) {
                                int tmp;
                                if ((tmp = theFile.read()) != -1) {
                                    crc.update(tmp);
                                } else {
                                    //Grab the subpath and clean all slashes.
                                    String sub = filename.substring(originalFolderName.length()).replace("/", "").replace("\\", "");
                                    for (int j = 0; j < sub.length(); j++) {
                                        crc.update(sub.charAt(j));
                                    }                                    
                                    theFile.close();
                                    break;
                                }
                            }
                        }

                        hashProgress.setValue(i);
                        progressRect = hashProgress.getBounds();
                        progressRect.x = 0;
                        progressRect.y = 0;
                        System.out.println(i + " / " + hashProgress.getMaximum());
                        hashProgress.paintImmediately(progressRect);
                    }

                    hashProgress.setValue(hashProgress.getMaximum());
                    progressRect = hashProgress.getBounds();
                    progressRect.x = 0;
                    progressRect.y = 0;
                    hashProgress.paintImmediately(progressRect);

                    
                    // Only the CRC32 branch writes this extra separator before its header.
                    txtOutput.append("-------------------------------------------------------\r\n\r\n");
                    txtOutput.append("Folder signature using ");
                    txtOutput.append(registrycode);
                    txtOutput.append(" for ");
                    txtOutput.append(originalFolderName);
                    txtOutput.append(":\r\n");
                    // getValue holds the unsigned 32-bit CRC in a long. The int cast keeps the
                    // same bits, and toHexString prints them unsigned in lowercase without leading
                    // zeros, so 0x00ABCDEF prints as abcdef and 0xFFFFFFFF as ffffffff.
                    txtOutput.append(Integer.toHexString((int) crc.getValue()));
                    txtOutput.append("\r\n\r\n");
                }
            } catch (Exception ex) {
                JOptionPane.showMessageDialog(this, "Error -- " + ex.toString(), "Problem", JOptionPane.PLAIN_MESSAGE);
            }
        }

        //Process Individual List
        if (lstModelIndividual.size() > 0) {

                  // The same bar is reused: its maximum becomes the number of individual files,
                  // even if the group pass has just filled it.
                  hashProgress.setMaximum(lstModelIndividual.getSize());                
                  //Reset the progress bar before hashing
                  Rectangle progressRect = hashProgress.getBounds();
                  hashProgress.setValue(0);
                  progressRect.x = 0;
                  progressRect.y = 0;
                  hashProgress.paintImmediately(progressRect);

                  // An exception here stops the remaining individual files with an error message.
                  // Lines already appended for earlier files stay in the output.
                  try {
                    // Unlike the group pass, each file gets a fresh digest or CRC32, so every
                    // output line is independent of the others.
                    if (!registrycode.equals("crc32")) { //It's not CRC32...
    
                        // Each file then becomes one line holding the signature, the algorithm
                        // name and the stored path, separated by commas.
                        txtOutput.append("\r\nFile Signatures (Signature, Signature Type, File Name):\r\n\r\n");
                        for(int i=0;i<lstModelIndividual.size();i++){
                            // Created per file, so no bytes from an earlier file carry over into
                            // the next signature.
                            IMessageDigest md = HashFactory.getInstance(registrycode);
                            String filename = lstModelIndividual.get(i).toString();
                            BufferedInputStream theFile
                            = new BufferedInputStream(
                              new FileInputStream(new File(filename)));
                            while (true) {
                                int tmp;
                                if ((tmp = theFile.read()) != -1) {
                                    md.update((byte) tmp);
                                } else {
                                    txtOutput.append(cleanDigest(md.digest()));
                                    txtOutput.append(",");
                                    txtOutput.append(registrycode);
                                    txtOutput.append(",");
                                    txtOutput.append(filename);
                                    txtOutput.append("\r\n");
                                    // The bar moves only after a file is fully read and its line
                                    // written, showing the zero-based index of that file.
                                    hashProgress.setValue(i);
                                    progressRect = hashProgress.getBounds();
                                    progressRect.x = 0;
                                    progressRect.y = 0;
                                    System.out.println(i + " / " + hashProgress.getMaximum());
                                    hashProgress.paintImmediately(progressRect);
                                    theFile.close();
                                    break;
                                }
                            }
                        }
                        hashProgress.setValue(hashProgress.getMaximum());
                        progressRect = hashProgress.getBounds();
                        progressRect.x = 0;
                        progressRect.y = 0;
                        hashProgress.paintImmediately(progressRect);
                    } else {
                        //Use CRC32.
                        txtOutput.append("\r\nFile Signatures (Signature, Signature Type, File Name):\r\n\r\n");
                        for(int i=0;i<lstModelIndividual.size();i++){
                            CRC32 crc = new CRC32();
                            String filename = lstModelIndividual.get(i).toString();
                            BufferedInputStream theFile
                            = new BufferedInputStream(
                              new FileInputStream(new File(filename)));
                            while (true) {
                                int tmp;
                                if ((tmp = theFile.read()) != -1) {
                                    crc.update(tmp);
                                } else {
                                    // Same unpadded lowercase hex as the group CRC32, so a value
                                    // with leading zero bits prints fewer than eight digits.
                                    txtOutput.append(Integer.toHexString((int) crc.getValue()));
                                    txtOutput.append(",");
                                    txtOutput.append(registrycode);
                                    txtOutput.append(",");
                                    txtOutput.append(filename);
                                    txtOutput.append("\r\n");
                                    hashProgress.setValue(i);
                                    progressRect = hashProgress.getBounds();
                                    progressRect.x = 0;
                                    progressRect.y = 0;
                                    System.out.println(i + " / " + hashProgress.getMaximum());
                                    hashProgress.paintImmediately(progressRect);
                                    theFile.close();
                                    break;
                                }
                            }
                        }
                        hashProgress.setValue(hashProgress.getMaximum());
                        progressRect = hashProgress.getBounds();
                        progressRect.x = 0;
                        progressRect.y = 0;
                        hashProgress.paintImmediately(progressRect);
                    }
                } catch (Exception ex) {
                    JOptionPane.showMessageDialog(this, "Error -- " + ex.toString(), "Problem", JOptionPane.PLAIN_MESSAGE);
                }
        }

        //If neither list has items, show an error
        if (lstModel.size() < 1 && lstModelIndividual.size() < 1) {
            JOptionPane.showMessageDialog(this, "Must select file(s) / folder to hash.", "Problem", JOptionPane.PLAIN_MESSAGE);
        }
    }//GEN-LAST:event_btnHashActionPerformed

    /**
     * Turns each byte into two lowercase hex digits. Masking with 0xff maps a signed byte such as
     * -1 to 255, and values below 16 get a leading 0. Bytes {0x0A, 0xFF} give 0aff, so a 20-byte
     * SHA-1 result always yields 40 characters.
     */
    public String cleanDigest(byte[] digest) {
        String hex = "";

        for (int i = 0; i < digest.length; i++) {
            int b = digest[i] & 0xff;
            if (Integer.toHexString(b).length() == 1) {
                hex = hex + "0";
            }
            hex = hex + Integer.toHexString(b);
        }
        return hex;
    }

    /**
     * Local time as two-digit month and day, a four-digit year, and a 24-hour clock with seconds.
     */
    private String getDateTime() {
        DateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
        Date date = new Date();
        return dateFormat.format(date);
    }
    
    /**
     * Writes the whole output text using the platform default charset. With append true, the text
     * is added to the end of an existing file, so saving twice to the same file stores the earlier
     * text twice. On any exception an error is shown and the output counts as unsaved again.
     */
    private void SaveOutput(File outputFile, boolean append) {
        try {
            //Append data
            BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream (outputFile, append));
            
            //Write the data
            bos.write(txtOutput.getText().getBytes());
            
            //Flush the output stream
            bos.flush();
            
            //Close the output stream
            bos.close();
        } catch (Exception ex) {
            changesMade = true;
            JOptionPane.showMessageDialog(this, "Error -- " + ex.toString(), "Problem", JOptionPane.PLAIN_MESSAGE);
        }
    }


    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton btnAddIndividual;
    private javax.swing.JButton btnApply;
    private javax.swing.JButton btnSave;
    private javax.swing.JButton btnClearFilter;
    private javax.swing.JButton btnClearList;
    private javax.swing.JButton btnClearOutput;
    private javax.swing.JButton btnExit;
    private javax.swing.JButton btnHash;
    private javax.swing.JButton btnSelectFolder;
    private javax.swing.ButtonGroup buttonGroup;
    private javax.swing.JCheckBox chkEdit;
    /**
     * Shared by both hashing passes and ResetProgress; each of them sets its own maximum before
     * updating the value.
     */
    private javax.swing.JProgressBar hashProgress;
    private javax.swing.JButton btnClearIndividual;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JLabel jLabel3;
    private javax.swing.JLabel jLabel5;
    private javax.swing.JLabel jLabel6;
    private javax.swing.JLabel jLabel7;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JScrollPane jScrollPane2;
    private javax.swing.JScrollPane jScrollPane3;
    /**
     * Shows lstModel. It has no key handler, so entries leave it only through Clear List, a new
     * folder choice or a folder drop.
     */
    private javax.swing.JList lstFiles;
    /**
     * Shows lstModelIndividual; the Delete key removes its selected entries.
     */
    private javax.swing.JList lstIndividual;
    private javax.swing.JRadioButton rdoCRC32;
    private javax.swing.JRadioButton rdoMD5;
    private javax.swing.JRadioButton rdoSHA1;
    private javax.swing.JRadioButton rdoSHA256;
    private javax.swing.JRadioButton rdoSHA512;
    private javax.swing.JTextField txtFilter;
    /**
     * Keeps every run's results until cleared, and its whole text is what Save writes.
     */
    private javax.swing.JTextArea txtOutput;
    // End of variables declaration//GEN-END:variables

    /**
     * @param args the command line arguments
     */
    public static void main(String args[]) {
        // With no arguments, the window is built on the event-dispatch thread through invokeLater.
        // With any arguments, they go to HashGenCL and no window is created here.
        if(args.length<=0){
            java.awt.EventQueue.invokeLater(new Runnable() {

                public void run() {
                    System.out.println("Attempting to load GUI.  Use parameter ? for help with command line operations.");
                    new HashGenGUI().setVisible(true);
                }
            });
        }else{
            new HashGenCL(args);
        }
    }
    
    /**
     * Adds the path of every non-directory entry below folderPath to model, descending into
     * subfolders depth first; directories themselves are not added. File.list gives no guaranteed
     * order, so the list order can vary between runs.
     */
    public void browseFolder(String folderPath, DefaultListModel model){
        File destination = new File(folderPath);
        // list returns null for a path that is not a readable directory. The isDirectory test
        // guards the plain-file case. A null from an unreadable directory fails inside the try and
        // is reported, and because each recursive call has its own catch, only that folder's
        // entries are lost.
        String [] entries = destination.list();
        try {
            
            if(destination.isDirectory()){
                for(int i=0;i<entries.length;i++) {
                    // Child paths are joined with a forward slash, which java.io.File also accepts
                    // on Windows.
                    File destinationUnterfile = new File(folderPath + "/" + entries[i]);
                    if(destinationUnterfile.isDirectory()){
                        browseFolder(folderPath + "/" + entries[i], model);
                    }else{
                        model.addElement(destinationUnterfile.getPath());
                    }
                }
            }else{
                // A path that is not a folder only prints a console message and adds nothing.
                System.out.println("Please specify a folder to browse.");
            }

        } catch (Exception e) {
            System.out.println("Error -- " + e.toString());
            JOptionPane.showMessageDialog(this, e.toString());
        }
    }
    
    
    /**
     * Sorts in place into ascending collator order with an exchange sort. For each i, every later
     * element that compares smaller is swapped into slot i, so after pass i the first i+1 slots
     * are final. Example: [c, a, b] becomes [a, c, b] in pass 0 and [a, b, c] in pass 1. An empty
     * array skips both loops.
     */
    public static void sortArray(Collator collator, String[] strArray) {
        if (strArray.length == 1) {
            return;
        }
        for (int i = 0; i < strArray.length; i++) {
            for (int j = i + 1; j < strArray.length; j++) {
                if (collator.compare(strArray[i], strArray[j]) > 0) {
                    String tmp = strArray[i];
                    strArray[i] = strArray[j];
                    strArray[j] = tmp;
                }
            }

            System.out.println("sort loop " + i);
        }
    }
    
    /**
     * Sets the bar to 0 of 1 and repaints it at once so it reads empty. Many handlers and both
     * drop handlers call it before doing their work.
     */
    public void ResetProgress(){
        //Reset progress bar
        Rectangle progressRect = hashProgress.getBounds();
        hashProgress.setMaximum(1);
        hashProgress.setValue(0);
        progressRect.x = 0;
        progressRect.y = 0;
        hashProgress.paintImmediately(progressRect);
    }
    
    /**
     * Handles drops on the group list. canImport accepts when any offered flavor is the Java file
     * list or has the uri-list subtype. importData collects the dropped files and accepts only a
     * single folder, which replaces the group list and becomes the root.
     */
    class GroupTransferHandler extends TransferHandler {
        /**
         * Compared with DataFlavor.getSubType, so any uri-list flavor passes, whatever its MIME
         * primary type or representation class.
         */
        private final String URI_LIST = "uri-list";

        @Override
        public boolean canImport(JComponent comp, DataFlavor[] transferFlavors) {
            for (DataFlavor flavor : transferFlavors) {
                if (flavor.equals(DataFlavor.javaFileListFlavor)) {
                    return true;
                }

                if (URI_LIST.equals(flavor.getSubType())) {
                    return true;
                }
            }

            return false;
        }

        @Override
        public boolean importData(JComponent comp, Transferable t) {
            List<File> files = null;
            try {
                ResetProgress();
                // Every offered flavor is read, and when several match, the last one read decides
                // files. Any failure while reading, including a malformed URI, rejects the whole
                // drop.
                for (DataFlavor flavor : t.getTransferDataFlavors()) {
                    Object obj = t.getTransferData(flavor);
                    if (DataFlavor.javaFileListFlavor.equals(flavor)) {
                        files = (List<File>) t.getTransferData(flavor);
                    } else if (URI_LIST.equals(flavor.getSubType()) && (obj instanceof String)) {
                        String urilist = (String) obj;
                        // Each line of the uri-list is read as one URI. new File(URI) accepts only
                        // absolute file: URIs and throws otherwise, which the catch turns into a
                        // rejected drop.
                        Scanner scanner = new Scanner(urilist.trim());
                        files = new LinkedList<File>();
                        while (scanner.hasNextLine()) {
                            files.add(new File(new URI(scanner.nextLine())));
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            
            // Only a drop of exactly one directory is taken. A single file or several items get
            // the message instead and leave the list unchanged.
            if(files.get(0).isDirectory() && files.size()<2){
                int confirm = JOptionPane.YES_OPTION;
                if (lstModel.size() > 0) {
                    // As with the folder button, consent is asked only when the list already has
                    // entries; the dialog has no parent component.
                    confirm = JOptionPane.showConfirmDialog(null, "This will clear the current Group Signature List.  Ok to continue?", "Select Folder", JOptionPane.YES_NO_OPTION);
                }

                if (confirm == JOptionPane.YES_OPTION) {
                    // Same order as the folder button: clear, record the root, then fill
                    // recursively.
                    lstModel.clear();
                    originalFolderName = files.get(0).getAbsolutePath();
                    browseFolder(originalFolderName, lstModel);
                    Object[] tmpNames = lstModel.toArray();
                    Arrays.sort(tmpNames);
                }
            }else{
                JOptionPane.showMessageDialog(null, "Can only drop one folder here.");
            }
            // Returns true even when the drop was turned down with the message.
            return true;
        }
    }

    /**
     * Handles drops on the individual list with the same flavor checks as the group handler, but
     * takes any mix of files and folders. Files are added by absolute path and folders are
     * expanded through browseFolder, with no confirmation and no change to the root folder.
     */
    class IndividualTransferHandler extends TransferHandler {
        private final String URI_LIST = "uri-list";

        @Override
        public boolean canImport(JComponent comp, DataFlavor[] transferFlavors) {
            for (DataFlavor flavor : transferFlavors) {
                if (flavor.equals(DataFlavor.javaFileListFlavor)) {
                    return true;
                }

                if (URI_LIST.equals(flavor.getSubType())) {
                    return true;
                }
            }

            return false;
        }

        @Override
        public boolean importData(JComponent comp, Transferable t) {
            List<File> files = null;
            try {
                ResetProgress();
                // As in the group handler, the last matching flavor read sets files, and any read
                // or URI error rejects the drop.
                for (DataFlavor flavor : t.getTransferDataFlavors()) {
                    Object obj = t.getTransferData(flavor);
                    if (DataFlavor.javaFileListFlavor.equals(flavor)) {
                        files = (List<File>) t.getTransferData(flavor);
                    } else if (URI_LIST.equals(flavor.getSubType()) && (obj instanceof String)) {
                        String urilist = (String) obj;
                        Scanner scanner = new Scanner(urilist.trim());
                        files = new LinkedList<File>();
                        while (scanner.hasNextLine()) {
                            files.add(new File(new URI(scanner.nextLine())));
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            
            // Items are added in the order given, and nothing here checks for paths already in the
            // list.
            for(int i = 0;i<files.size();i++){
                if(files.get(i).isDirectory()){
                    browseFolder(files.get(i).getAbsolutePath(), lstModelIndividual);
                }else{
                    lstModelIndividual.addElement(files.get(i).getAbsolutePath());
                }
            }
            
            // Pruning runs after all items are in, so once a filter is set, dropped files that
            // don't match, and files found inside dropped folders that don't match, are removed at
            // once.
            ApplyFilter();
            return true;
        }
    }
}
