/*
 * Runs the editor window for configuration files: it builds the frame and its File and Help menus,
 * sends every menu action through one actionPerformed, and rebuilds the three editing tabs
 * whenever a configuration is loaded or created. The current ConfigSet is held in config and
 * passed to the tabs. lastFile names where Save writes; it is null for new or default-based
 * configurations, and then Save is disabled and falls back to Save as. Each successful load or
 * save records the file in the persisted ApplicationState history and regenerates the recent-file
 * items from it. At start the last history entry is reopened when readable, otherwise an empty
 * configuration is created.
 */
package gui;

import configuration.ApplicationState;
import configuration.ConfigSet;
import configuration.ConfigSetV4;

import gui.print.ConfigPrinter;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTabbedPane;
import javax.swing.KeyStroke;
import javax.swing.Popup;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.WindowConstants;
import javax.swing.filechooser.FileFilter;

public class ConfigWindow implements ActionListener {
    JFrame frame;
    JMenuItem menuItemLoad, menuItemSave, menuItemSaveAs, menuItemPrint, menuItemQuit;
    JMenuItem menuItemNew;
    KeyChordPane keyTab;
    MouseChordPane mouseTab;
    OptionsPane defaultsPane;
    private JTabbedPane tabbedPane;

    /**
     * Accepts directories so the chooser can still be navigated, plus files whose whole name ends
     * in .cfg in any letter case: "a.CfG" passes, "a.cfg.bak" does not.
     */
    public class ConfigFilter extends FileFilter {

        /*
         * (non-Javadoc)
         * 
         * @see javax.swing.filechooser.FileFilter#accept(java.io.File)
         */
        @Override
        public boolean accept(File f) {
            if (f.isDirectory())
                return true;

            return (f.getName().matches(".*\\.[cC][fF][gG]"));
        }

        /*
         * (non-Javadoc)
         * 
         * @see javax.swing.filechooser.FileFilter#getDescription()
         */
        @Override
        public String getDescription() {
            return "Twiddler config files";
        }

    }


    public static void main(String[] args) {
        // A version string starting with 1.2, 1.3 or 1.4 ends the program with status 1 before any
        // window is built.
        if (System.getProperty("java.version").matches("1\\.[234].*")) {

            System.out.println("You are currently running Java version " + System.getProperty("java.version"));
            System.out.println("It appears your version of Java is too old; you may want to upgrade to Java 1.5 or higher.");
            System.exit(1);
        }
        tryToSetLnF();
        new ConfigWindow();
    }

    private static void tryToSetLnF() {
        try {

            String lookAndFeel = " ";
            String Windowslnfname = "com.sun.java.swing.plaf.windows.WindowsLookAndFeel";
            String syslnf = UIManager.getSystemLookAndFeelClassName();
            // Only when the system look-and-feel is the Windows one is it kept; every other case
            // asks for the GTK look-and-feel, and a failure to load it is printed while startup
            // continues.
            if (syslnf == Windowslnfname)
                lookAndFeel = syslnf;
            else
                lookAndFeel = "com.sun.java.swing.plaf.gtk.GTKLookAndFeel";
            UIManager.setLookAndFeel(lookAndFeel);
        }
        catch (UnsupportedLookAndFeelException e) {
            System.out.println(e.toString());
        }
        catch (ClassNotFoundException e) {
            System.out.println(e.toString());
        }
        catch (InstantiationException e) {
            System.out.println(e.toString());
        }
        catch (IllegalAccessException e) {
            System.out.println(e.toString());
        }
        // Only frames created after this call get the decoration, so it runs before the
        // ConfigWindow builds its frame.
        JFrame.setDefaultLookAndFeelDecorated(true);

    }

    /**
     * Target of Save; null means the configuration has no file yet, which goes together with Save
     * being disabled.
     */
    private File lastFile = null;
    private ApplicationState state;
    /**
     * Maps each recent-file menu item to its path, so actionPerformed can tell which file a
     * clicked item stands for.
     */
    private HashMap<JMenuItem, String> recentFiles;
    private JMenu filemenu;
    /**
     * Anchor separator after which addFileHistory inserts the recent-file items.
     */
    private Component fileListSep = null;
    Popup alertPopup = null; // popup for alerts
    JButton alertOk = null; // popup ok button.
    protected ConfigSet config;
    private JMenuItem menuItemAbout;
    private JMenuItem menuItemNewDef;

    public ConfigWindow() {
        createAndShowGUI();
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        // Sources are matched by identity against the stored menu items; anything else is looked
        // up among the recent-file items and ignored if none matches.
        if (e.getSource() == menuItemLoad) {
            System.out.println();
            loadFile();
        } else if (e.getSource() == menuItemSaveAs) {
            System.out.println();
            saveAsFile();
        } else if (e.getSource() == menuItemSave) {
            System.out.println();
            saveFile();
        } else if (e.getSource() == menuItemNew) {
            System.out.println();
            newFile();
        } else if (e.getSource() == menuItemNewDef) {
            System.out.println();
            defaultFile();
        } else if (e.getSource() == menuItemPrint) {
            // Printing works on the ConfigSetV4 form of the current configuration.
            ConfigPrinter cp = new ConfigPrinter(ConfigSetV4.getConfigSetV4(config));
            cp.printConfig();
        } else if (e.getSource() == menuItemQuit) {
            System.exit(0);
        } else if (e.getSource() == menuItemAbout) {
            AboutDialog ad = new AboutDialog();
            ad.pack();
            ad.setVisible(true);
        } else if (e.getSource() == alertOk && alertPopup != null) {
            alertPopup.hide();
        } else {
            Iterator<Map.Entry<JMenuItem, String>> jit = recentFiles.entrySet().iterator();
            Map.Entry<JMenuItem, String> ent;
            while (jit.hasNext()) {
                ent = jit.next();
                if (ent.getKey() == e.getSource()) {
		    loadFile(new File(ent.getValue()));
                    return;
                }
            }
        }

    }

    /**
     * Rebuilds the recent-file items: old ones are taken out of the menu, then each history name
     * is inserted at the same index just after fileListSep. Repeated insertion at one index
     * reverses the order, so history [a, b, c] shows as c, b, a.
     */
    private void addFileHistory(JMenu menu) {
        Iterator<JMenuItem> jit = recentFiles.keySet().iterator();
        JMenuItem mi;
        while (jit.hasNext()) {
            menu.remove(jit.next());
        }
        Iterator<String> sit = state.getFilenameHistory().iterator();
        String filename;
        Component menuItems[] = menu.getMenuComponents();
        int pos = 0;
        for (int i = 0; i < menuItems.length; i++) {
            if (menuItems[i] == fileListSep)
                pos = i;
        }
        // The index after the separator; if the separator is not found pos stays 0 and items go in
        // at index 1.
        pos++;
        // Cleared before refilling so items already removed from the menu no longer resolve to a
        // file.
        recentFiles.clear();
        while (sit.hasNext()) {
            filename = sit.next();
            mi = new JMenuItem("Load " + filename);
            mi.getAccessibleContext().setAccessibleDescription("Load a recent configuration");
            mi.addActionListener(this);
            recentFiles.put(mi, filename);
            menu.insert(mi, pos);

        }
    }

    /**
     * Called after each successful load or save: the file becomes the Save target, the history is
     * persisted at once, the menu and title are refreshed and Save is enabled.
     */
    private void addFileHistoryEntry(File f) {
        lastFile = f;
        state.addFileName(f);
        state.save();
        addFileHistory(filemenu);
        frame.setTitle("Twiddler Configuration - " + f.getAbsolutePath());
        menuItemSave.setEnabled(true);

    }

    private void createAndShowGUI() {
        // State is loaded first because the menu bar built next reads its file history.
        state = ApplicationState.load();
        System.out.println("last files: " + state.getFilenameHistory().toString());
        // Create and set up the window.
        frame = new JFrame("Twiddler Configuration");
        frame.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
        // The menu bar and the tabbed pane must exist before loadFile or newFile run, since both
        // use menuItemSave and tabbedPane.
        frame.setJMenuBar(constructMenuBar());
        tabbedPane = new JTabbedPane();
        frame.getContentPane().add(tabbedPane, BorderLayout.CENTER);
        if (state.getFilenameHistory().size() > 0) {

            // The last history entry is reopened if it is a readable regular file; otherwise an
            // empty configuration is started.
            File f = new File(state.getFilenameHistory().lastElement());
            if (f.exists() && f.canRead() && f.isFile())
                loadFile(f);
            else
                newFile();
        } else
            newFile();
        // Both sizes are clipped to the usable screen area; on a 1280x800 area the maximum becomes
        // 1280x800 while the 1024x768 preferred size stays.
        frame.setMaximumSize((checkMonitorDimensions(new Dimension(1780, 1150))));
        frame.setPreferredSize((checkMonitorDimensions(new Dimension(1024, 768))));
        frame.pack();
        frame.setVisible(true);
    }

    public JMenuBar constructMenuBar() {
        // menubar setup
        JMenuBar menuBar;
        menuBar = new JMenuBar();
        // Build the first menu.
        filemenu = new JMenu("File");
        filemenu.setMnemonic(KeyEvent.VK_F);
        menuBar.add(filemenu);
        menuItemNew = new JMenuItem("New");
        menuItemNew.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_N, InputEvent.CTRL_MASK));
        menuItemNew.getAccessibleContext().setAccessibleDescription("Create a new configuration file");
        menuItemNew.addActionListener(this);
        filemenu.add(menuItemNew);
        menuItemNewDef = new JMenuItem("New from default");
        menuItemNewDef.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_N, InputEvent.CTRL_MASK | InputEvent.SHIFT_MASK));
        menuItemNewDef.getAccessibleContext().setAccessibleDescription(
                "Open a new configuration from the default config file");
        menuItemNewDef.addActionListener(this);
        filemenu.add(menuItemNewDef);
        menuItemLoad = new JMenuItem("Open...", KeyEvent.VK_L);
        menuItemLoad.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_O, InputEvent.CTRL_MASK));
        menuItemLoad.getAccessibleContext().setAccessibleDescription("Load a configuration");
        menuItemLoad.addActionListener(this);
        filemenu.add(menuItemLoad);
        menuItemSave = new JMenuItem("Save", KeyEvent.VK_S);
        menuItemSave.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, InputEvent.CTRL_MASK));
        menuItemSave.getAccessibleContext().setAccessibleDescription("Save a configuration");
        menuItemSave.addActionListener(this);
        filemenu.add(menuItemSave);
        menuItemSaveAs = new JMenuItem("Save as...");
        menuItemSaveAs.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, InputEvent.CTRL_MASK | InputEvent.SHIFT_MASK));
        menuItemSaveAs.getAccessibleContext().setAccessibleDescription("Save a configuration to a specific filename");
        menuItemSaveAs.addActionListener(this);
        filemenu.add(menuItemSaveAs);
        filemenu.add(new JSeparator());
        menuItemPrint = new JMenuItem("Print", KeyEvent.VK_P);
        menuItemPrint.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_P, InputEvent.CTRL_MASK));
        menuItemPrint.getAccessibleContext().setAccessibleDescription("Print a configuration");
        menuItemPrint.addActionListener(this);
        filemenu.add(menuItemPrint);
        // Kept in a field so addFileHistory can find it; the recent-file items sit between it and
        // the separator added after them.
        fileListSep = new JSeparator();
        filemenu.add(fileListSep);
        // Created before addFileHistory, which iterates it.
        recentFiles = new HashMap<JMenuItem, String>();
        addFileHistory(filemenu);

        filemenu.addSeparator();

        menuItemQuit = new JMenuItem("Quit", KeyEvent.VK_Q);
        menuItemQuit.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F4, InputEvent.ALT_MASK));
        menuItemQuit.getAccessibleContext().setAccessibleDescription("Exits the program");
        menuItemQuit.addActionListener(this);
        filemenu.add(menuItemQuit);
        JMenu helpmenu = new JMenu("Help");
        helpmenu.setMnemonic(KeyEvent.VK_H);

        menuBar.add(helpmenu);
        menuItemAbout = new JMenuItem("About", KeyEvent.VK_Q);
        menuItemAbout.getAccessibleContext().setAccessibleDescription(
                "Informationa about the GUI version and about Example Devices");
        menuItemAbout.addActionListener(this);
        helpmenu.add(menuItemAbout);
        return menuBar;
    }

    public void loadFile() {
        // set up the file-loading dialog
        JFileChooser fc = new JFileChooser();
        ConfigFilter filter = new ConfigFilter();
        fc.setFileFilter(filter);
        int returnVal = fc.showOpenDialog(frame);
        // The key tab's right side is cleared even when the dialog is cancelled; this relies on
        // keyTab having been created at startup.
        keyTab.setRightComponent(new JPanel());
        if (returnVal == JFileChooser.APPROVE_OPTION) {
            loadFile(fc.getSelectedFile());
        }
    }

    public void loadFile(File f) {
        // A missing, unreadable or non-regular file only shows an error; the current configuration
        // and tabs stay as they are.
        if (!(f.exists() && f.canRead() && f.isFile())) {
            JOptionPane.showMessageDialog(frame, "File " + f.getAbsolutePath() + " cannot be opened.", "error",
                    JOptionPane.ERROR_MESSAGE);
            return;
        }
        config = ConfigSet.loadConfigSet(f);
        // Exact class comparison: anything whose runtime class is not ConfigSetV4 is passed to the
        // ConfigSetV4 constructor, so the tabs built below work on that class.
        if (!config.getClass().equals(ConfigSetV4.class)) {
            System.out.println("upgrading to new format!");
            config = new ConfigSetV4(config);
        }
        addFileHistoryEntry(f);

        // preserve selected pane across loads so it doesn't reset to the
        // keychord pane each time.
        int oldPaneNum = tabbedPane.getSelectedIndex();
        // With no selected tab, as on the first load at startup, the index is -1 and becomes 1,
        // selecting the MouseChord tab.
        if (oldPaneNum < 0)
            oldPaneNum = 1;
        // The panes take the configuration in their constructors, so each load builds new ones
        // rather than updating the old.
        tabbedPane.removeAll();
        keyTab = new KeyChordPane(config);
        tabbedPane.addTab("KeyChord Mapping", null, keyTab, "Edits keyChords for the Twiddler");
        mouseTab = new MouseChordPane(config);
        tabbedPane.addTab("MouseChord Mapping", null, mouseTab, "Edits Mouse Chords for the Twiddler");
        defaultsPane = new OptionsPane(config);
        tabbedPane.addTab("Config", null, defaultsPane, "Sets default options for the Twiddler");
        tabbedPane.setSelectedIndex(oldPaneNum);

    }

    /**
     * Shrinks each side of d to the usable screen bounds and returns the same, modified object; a
     * side already within bounds is left as is.
     */
    protected Dimension checkMonitorDimensions(Dimension d) {
        GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
        Rectangle dm = ge.getMaximumWindowBounds();
        if (dm.getWidth() < d.width) {
            d.width = (int) dm.getWidth();
        }
        if (dm.getHeight() < d.height) {
            d.height = (int) dm.getHeight();
        }
        return d;
    }

    public void defaultFile() {
        // The bundled default is copied to a temporary file because loading works from a File.
        InputStream defStream = this.getClass().getResourceAsStream("/data/factory.cfg");
        // Resource form of try: the stream is closed when the block ends, on success or on an
        // IOException.
        try (defStream) {
            System.out.println("default file URL is " + defStream.toString() + "  " + defStream.available());
            // write it out to temp space
            File temp = File.createTempFile("pattern", ".suffix");
            temp.deleteOnExit();
            // Mode "rws" writes content and metadata synchronously; this inner block closes the
            // file before loadFile reads it.
            try (RandomAccessFile out = new RandomAccessFile(temp, "rws")) {
                while (defStream.available() > 0) {
                    System.out.println("saved foff" + Integer.toString(defStream.available()));
                    // Each pass reads into a buffer sized to what is available right now and
                    // writes the bytes read. The loop ends once available() reports 0.
                    byte b[] = new byte[defStream.available()];
                    int n = defStream.read(b);
                    // Only the n bytes actually read are written, which can be fewer than the
                    // buffer.
                    out.write(b, 0, n);
                }
            }
            loadFile(temp);
            // loadFile made the temporary file the Save target; resetting it leaves the
            // configuration without a file, so Save falls back to Save as.
            lastFile = null;
            menuItemSave.setEnabled(false);
        } catch (IOException e) {
            JOptionPane.showMessageDialog(frame, "The default config cannot be opened.", "error",
                    JOptionPane.ERROR_MESSAGE);
        }
    }

    public void newFile() {
        // Starts an empty configuration with fresh panes on the first tab and no file, so Save
        // stays disabled until a Save as.
        config = new ConfigSetV4();
        tabbedPane.removeAll();
        keyTab = new KeyChordPane(config);
        tabbedPane.addTab("KeyChord Mapping", null, keyTab, "Edits Key Chords for the Twiddler");
        mouseTab = new MouseChordPane(config);
        tabbedPane.addTab("MouseChord Mapping", null, mouseTab, "Edits Mouse Chords for the Twiddler");
        defaultsPane = new OptionsPane(config);
        tabbedPane.addTab("Config", null, defaultsPane, "Sets default options for the Twiddler");
        tabbedPane.setSelectedIndex(0);
        lastFile = null;
        menuItemSave.setEnabled(false);

    }

    public void saveAsFile() {
        JFileChooser fc = new JFileChooser();
        ConfigFilter filter = new ConfigFilter();
        fc.setFileFilter(filter);
        int returnVal = fc.showSaveDialog(frame);
        if (returnVal == JFileChooser.APPROVE_OPTION) {
            File f = fc.getSelectedFile();
            // The write goes through the key tab's twidConfig; on failure an error is shown and
            // neither lastFile nor the history change.
            if (!keyTab.twidConfig.saveConfigTo(f)) {
                showSaveError(f);
                return;
            }
            System.out.println("saved as " + f.toString());
            // The chosen file becomes lastFile, so later plain saves write there without asking.
            addFileHistoryEntry(fc.getSelectedFile());
        }
    }

    public void saveFile() {
        // With no file yet, Save behaves as Save as.
        if (lastFile != null) {
            if (!config.saveConfigTo(lastFile)) {
                showSaveError(lastFile);
                return;
            }
            System.out.println("saved (" + lastFile.getAbsolutePath() + ")");
            // Even a plain save re-records the file, persisting the history and re-enabling Save.
            addFileHistoryEntry(lastFile);
        } else
            saveAsFile();
    }

    private void showSaveError(File f) {
        JOptionPane.showMessageDialog(frame, "File " + f.getAbsolutePath() + " cannot be saved.", "error",
                JOptionPane.ERROR_MESSAGE);
    }

}
