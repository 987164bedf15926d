package QuabeVan.Ihm.Utils;

import Aladdin.CvtHasp;

import Cvt.Launcher.GRIFFileExtension;
import Cvt.Launcher.QuabeVan;
import Cvt.Launcher.GRIFLicenceConfigPanelAction;

import QuabeVan.Data.LauncherRecentFiles;
import QuabeVan.QuabeVanAppl;
import QuabeVan.Res.ResIconLauncher;
import QuabeVan.Res.ResLauncher;
import QuabeVan.Utils.QuabeVanUtils;
import QuabeVan.Utils.QuabeVanUtils.QuabeVanEnum;
import QuabeVan.Utils.QuabeVanUtils.GRIFModule;
import QuabeVan.Utils.QuabeVanUtils.GRIFPackage;

import Util.Appl.Application;
import Util.CvtDesktop;
import Util.IconUtils;
import Util.Logging.Loggeur;
import Util.Swing.CvtOptionPane;
import Util.Swing.GBC;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseListener;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.EventListener;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;
import java.util.logging.Level;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JToggleButton;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileFilter;

/**
 * Factory to create buttons that are used in the {@link QuabeVanAppl launcher}.<br>
 * All the functions are static and used by the creators of these buttons.
 *
 */
public abstract class LauncherButtonFactory {

    /**
     * Create the modules buttons (the big labels with icon) and fill the given {@link JPanel} with these buttons.<br>
     * Each column holds at most 4 rows; the last column is completed with empty panels.<br>
     *
     * @param parent the panel to fill with the modules buttons
     * @param mode the package whose modules are shown
     * @param action the callback to register on the modules button
     */
    public static void fillPanelWithModuleBtns(JPanel parent, GRIFPackage mode, Function<GRIFModule, MouseAdapter> action){

        //First: clear the panel
        parent.removeAll();
        
        // ALL is shown as the three package sets in a fixed order (boolean, simulation, markov),
        // so each package starts in its own column.
        List<Set<GRIFModule>> modules;
        if (mode == GRIFPackage.ALL) {
        	modules = Arrays.asList(
        			GRIFPackage.BOOLEAN.getModules(),
        			GRIFPackage.SIMULATION.getModules(),
        			GRIFPackage.MARKOV.getModules()
        	);
        } else {
        	modules = Arrays.asList(mode.getModules());
        }
        
        // x is the grid column and y the row inside it; a column holds rows 0 to 3.
        int x = 0;
        int y = 0;
        Iterator<Set<GRIFModule>> iterator = modules.iterator();
        ButtonGroup grp = new ButtonGroup();
        // Add the modules buttons
        while (iterator.hasNext()) {
        	Set<GRIFModule> modulesPackage = iterator.next();
        	Iterator<GRIFModule> iteratorPackage = modulesPackage.iterator();
        	// Each pass places one cell, either a module button or a filler panel, until the
        	// column is full and this package has no modules left.
        	while(true) {
        		if (iteratorPackage.hasNext()) {
        			GRIFModule module = iteratorPackage.next();
        			
        			JToggleButton btn = createModuleButton(parent, module,
        					module.getDesc(),
        					module.getDesc(),
        					action.apply(module), x, y);
        			// A null button here skips the y++ below, so that module leaves no empty cell
        			// behind.
        			if (btn == null) continue;
        			
        			// One ButtonGroup for all packages, so only one module can be selected at a
        			// time across the whole panel.
        			grp.add(btn);
        		} else {
	        		// Fill the rest of the column with empty panels
	        		JPanel panel = new JPanel();
	        		// The filler keeps the grid at 4 rows per column, so a short package column
	        		// lines up with the full ones.
	        		panel.setBackground(parent.getBackground());
	        		parent.add(panel, new GBC(x, y)
	        				.setFill(GridBagConstraints.HORIZONTAL)
	        				.setAnchor(GridBagConstraints.WEST)
	        				.setWeight(100, 0));
        		}
	        
	        	y++;
	        	// With 5 modules, the first column holds 4, the next gets 1 plus 3 fillers, and
	        	// the loop ends when that column is full.
	        	if (y == 4) {
	        		if (!iteratorPackage.hasNext()) {
	        			y = 0;
	        			x++;
	        			break; // break after a full column
	        		} else {
        				// More modules remain, so they continue in the next column of the same
        				// package.
        				y = 0;
            			x++;
	        		}
	        	}
        	}
        }
    }
    
    /**
     * Adds a left-aligned toggle button with a 40-pixel icon at (x, y) and returns it, or returns
     * null when no module can be resolved.
     */
    protected static JToggleButton createModuleButton(JPanel parent, 
    		QuabeVanEnum grfEnum,
    		String text,
    		String tooltip,
    		EventListener action,
    		int x, int y) {

		GRIFModule module;
		// When the enum is not a module, the module is looked up from the text; in that case the
		// text is a file name.
		if (grfEnum instanceof GRIFModule) {
			module = (GRIFModule) grfEnum;
		} else {
			module = GRIFModule.getGRIFModule(text);
		}
		// The caller gets null and nothing is added to the panel.
		if (module == null) return null;
		
		// Set the icon of this module
		ImageIcon resizedIcon = new ImageIcon(IconUtils.getImageRes(module.getImageURL(), 40));
		
		String newText = text;
		// If the module name is too long, cut it and add "..."
		if(newText.length() > 20){
			// Labels are limited to 20 characters plus "...", so a 25-character name becomes its
			// first 20 characters followed by "...". The full text stays in the tooltip.
			newText = text.substring(0, 20) + (  "..." );
		}
		
		JToggleButton btn = new JToggleButton(newText, resizedIcon);
	    
	    btn.setFocusPainted(false);
	    btn.setToolTipText(tooltip);
	    btn.setBackground(parent.getBackground());
	    btn.setHorizontalAlignment(SwingConstants.LEFT);
	    btn.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, btn.getFont().getSize()));
	    btn.setForeground(Color.BLACK);
	    btn.setBorder(null);
	    
	    // Only ActionListener or MouseListener is attached; any other listener type is silently
	    // ignored.
	    if (action instanceof ActionListener) {
	    	btn.addActionListener((ActionListener) action);
	    } else if (action instanceof MouseListener) {
	    	btn.addMouseListener((MouseListener) action);
	    }
	    
	    parent.add(btn, new GBC(x, y)
	            .setFill(GridBagConstraints.HORIZONTAL)
	            .setAnchor(GridBagConstraints.WEST)
	            .setWeight(100, 0)
	            .setInsets(5));
	    return btn;
    }
    
    /**
     * Fill the given panel with the recent files buttons
     * @param parent the panel to fill
     * @param module the module or package whose recent files are shown
     * @param func the function to register on the button
     * @param xMax the max amount of button on the x axis (horizontal)
     * @param yMax the max amount of button on the y axis (vertical)
     * @param withOpenButton whether an "open from" button is added first
     */
    public static void fillPanelWithRecentlyOpenFiles(JPanel parent, QuabeVanEnum module, Function<File, EventListener> func,
            int xMax, int yMax, boolean withOpenButton){
        
        // Lays files out column by column, yMax per column, until xMax columns are filled; the
        // open button takes cell (0,0).
        final LauncherRecentFiles filesMng = QuabeVanAppl.getRecentFilesManager();
        
        List<File> files = filesMng.getRecentFiles(module);

        parent.removeAll();
        
        // Index for the buttons grid layout panel
        int x = 0;
        int y = 0;
        
        if (withOpenButton) {

	        JButton openButton = createOpenButton(parent);
	        
	        openButton.setHorizontalAlignment(SwingConstants.LEFT);
	        openButton.setFocusPainted(false);
	        
	        // The open button takes the first row
	        parent.add(openButton, new GBC(x, y++)
	                .setFill(GridBagConstraints.HORIZONTAL)
	                .setAnchor(GridBagConstraints.WEST)
	                .setWeight(100, 0)
	                .setInsets(5));
        }
        
        // With no recent files, only the open button (if any) is shown, and no filler row is
        // added.
        if (files == null || files.isEmpty()) {
        	parent.revalidate();
            parent.repaint();
        	return;
        }
        // Add buttons to the panel one by one until the X max is reached; missing files are replaced by empty panels
        ButtonGroup grp = new ButtonGroup();
        // i only moves forward while files remain; after that, file stays null and the rest of the
        // grid is filled with blank panels.
        int i = 0;
        do { 
            File file = null;
            if(files.size() > i) {
                file = files.get(i++);
            }
            
            // Missing or non-regular files take a blank cell instead of a button, so each later
            // button still sits in its own cell.
            if(file != null && file.exists() && file.isFile()) {
                // Get info about the file: path and name displayed in the tooltip of the button
                final String tooltipFile = QuabeVanUtils.getFileInfo(file);
                
                // Create the button and register the function
                grp.add(createModuleButton(parent, module, file.getName(), tooltipFile, func.apply(file), x, y++));
                
            }else{
                // Add an invisible panel to force the good layout
                JPanel panel = new JPanel();
                panel.setBackground(parent.getBackground());
                parent.add(panel, new GBC(x, y++)
                        .setFill(GridBagConstraints.HORIZONTAL)
                        .setWeight(100, 0)
                        .setInsets(0)
                        .setAnchor(GridBagConstraints.CENTER));
            }

            // Check if we finished this vertical column
            if(y == yMax) {
                // Start a new column
                y = 0;
                x++;
            }
                
        } while(x != xMax);
        
        // Add an empty panel with vertical weight
        JPanel panel = new JPanel();
        panel.setBackground(parent.getBackground());
        // The filler spans all xMax columns on row yMax and takes the leftover height, which keeps
        // the buttons at the top.
        parent.add(panel, new GBC(0, yMax, xMax, 1)
                .setFill(GridBagConstraints.BOTH)
                .setWeight(100, 100)
                .setAnchor(GridBagConstraints.CENTER));
        
        parent.revalidate();
        parent.repaint();
    }
    
    /**
     * A button in a group is the larger menu style (18pt, 30 pixels high); a button without a
     * group is the smaller style (14pt, 20 pixels high).
     */
    public static AbstractButton createMenuButton(JPanel parent, String ressource, ButtonGroup grp, 
            int y, ActionListener act, boolean isToggleButton){
        
        AbstractButton btn = isToggleButton ? new JToggleButton(ressource) : new JButton(ressource);
        btn.setFocusPainted(false);
        
        int margin;
        int height;
        if (grp != null) {
            grp.add(btn);
            btn.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 18));
            margin = 5;
            height = 30;
        } else {
            btn.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 14));
            margin = 5;
            height = 20;
        }
        btn.setBorder(null);
        btn.setBackground(parent.getBackground());
        btn.setForeground(Color.BLACK);
        btn.addActionListener(act);
        // A width of -1 keeps only the height fixed; the horizontal fill sets the width.
        btn.setPreferredSize(new Dimension(-1, height));
        
        // The vertical weight of 10 shares extra height among the menu buttons in column 0.
        parent.add(btn, new GridBagConstraints(0, y, 1, 1, 
                0D, 10D, GridBagConstraints.WEST, 
                GridBagConstraints.HORIZONTAL, new Insets(margin, 0, 0, 0), 0, 0));
        
        return btn;
    }
    
    public static JPopupMenu createLicencePopUp() {
    	JPopupMenu popupMenu = new JPopupMenu(null);
    	
    	String configRess = "MENU_HELP_LICENSE_CONF";
    	JMenuItem config = new JMenuItem(ResLauncher.getString(configRess));
    	config.setToolTipText(ResLauncher.getString(configRess+"_TOOLTIP"));
    	config.addActionListener(e -> GRIFLicenceConfigPanelAction.changeConfigRestart(QuabeVanAppl.getApplication(), true));
    	
    	JMenu hl = createLicenceMenu(false);
    	popupMenu.add(hl);
    	JMenu sl = createLicenceMenu(true);
    	popupMenu.add(sl);
    	popupMenu.add(config);
    	return popupMenu;
    }
    
    /**
     * The server menu adds a fingerprint item; both menus offer generate and apply.
     */
    private final static JMenu createLicenceMenu(boolean forServer) {
		String ress = forServer ? "MENU_HELP_LICENSE_SL" : "MENU_HELP_LICENSE_HL";
    	JMenu menu = new JMenu(ResLauncher.getString(ress));
    	menu.setToolTipText(ResLauncher.getString(ress+"_TOOLTIP"));
    	
    	if (forServer) {
    		String fingerprintRess = "MENU_HELP_LICENSE_FINGERPRINT";
        	JMenuItem fingerPrintItem = new JMenuItem(ResLauncher.getString(fingerprintRess));
        	fingerPrintItem.setToolTipText(ResLauncher.getString(fingerprintRess+"_TOOLTIP"));
        	fingerPrintItem.addActionListener(e -> CvtHasp.generateUpdateInformation(null, false));
        	menu.add(fingerPrintItem);
    	}
    	
    	String generateLicenseRess = "MENU_HELP_LICENSE_GENERATE";
    	JMenuItem generateLicenceItem = new JMenuItem(ResLauncher.getString(generateLicenseRess));
    	generateLicenceItem.setToolTipText(ResLauncher.getString(generateLicenseRess+"_TOOLTIP"));
    	generateLicenceItem.addActionListener((e) -> {
    		final Application appl = Application.getApplication();
    		try {
				// If this fails, the user sees an error dialog and the menu stays usable.
				CvtHasp.generateUpdateInformation(null, true);
			} catch (Exception error) {
				CvtOptionPane.showMessageDialog(appl.getCurrentModal(), ResLauncher.getString("LICENCE_ERROR"),
						ResLauncher.getString("LICENCE_ERROR_TITLE"), JOptionPane.ERROR_MESSAGE);
				error.printStackTrace();
			}
    	});
    	menu.add(generateLicenceItem);
    	
    	String applyLicenceRess = "MENU_HELP_LICENSE_APPLY";
    	JMenuItem applyLicenceItem = new JMenuItem(ResLauncher.getString(applyLicenceRess));
    	applyLicenceItem.setToolTipText(ResLauncher.getString(applyLicenceRess+"_TOOLTIP"));
    	applyLicenceItem.addActionListener((e) -> {
    		final Application appl = Application.getApplication();
    		try {
				CvtHasp.updateKey(appl);
			} catch (Exception error) {
				CvtOptionPane.showMessageDialog(appl.getCurrentModal(), ResLauncher.getString("LICENCE_ERROR"),
						ResLauncher.getString("LICENCE_ERROR_TITLE"), JOptionPane.ERROR_MESSAGE);
				error.printStackTrace();
			}
    	});
    	menu.add(applyLicenceItem);
    	
    	return menu;
    }
    
    
    private static JButton createOpenButton(JPanel parent) {
		// Get an instance of the Launcher resource manager
		final ResIconLauncher resIconLauncher = ResIconLauncher.getInstance();
		
        ImageIcon resizedIcon = new ImageIcon(IconUtils.getImageRes(resIconLauncher.getURLIcon("FOLDER"), 40, 40));
        
        JButton openFromBtn = new JButton(ResLauncher.getString("OPEN_FROM"), resizedIcon);
        openFromBtn.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, openFromBtn.getFont().getSize()));
        openFromBtn.setBackground(parent.getBackground());
        openFromBtn.setHorizontalAlignment(SwingConstants.LEFT);
        openFromBtn.setBorder(null);
        openFromBtn.setForeground(Color.BLACK);
        
        openFromBtn.addActionListener(e -> {
            openFile(parent);
        });
        
        return openFromBtn;
    }
    
    private static void openFile(JPanel parent) {
        JFileChooser fileChooser = new JFileChooser(CvtDesktop.getUserHome());
        // Only show folders and files with a GRIF module extension
        fileChooser.setFileFilter(new FileFilter() {
            
            @Override
            public String getDescription() {
                GRIFModule[] modules = GRIFModule.values();
                StringBuilder sb = new StringBuilder();
                for(GRIFModule module : modules) {
                    sb.append(".*");
                    sb.append(GRIFFileExtension.getMainExtension(module.getTag()));
                    sb.append(';');
                }
                // This drops the trailing ';'. It assumes the module list is not empty, or
                // setLength(-1) would throw.
                sb.setLength(sb.length()-1);
                return sb.toString();
            }
            
            @Override
            public boolean accept(File f) {
                if(f.isDirectory()) {
                    return true;
                }
                int idx = f.getName().lastIndexOf('.');
                // A name with no '.' is rejected; a name ending in '.' passes an empty extension
                // to the lookup.
                if(idx == -1 || idx >= f.getName().length()) return false;
                return GRIFFileExtension.getModuleToUseByExtension(f.getName().substring(idx+1)) != null;
            }
        });
        
        fileChooser.setMultiSelectionEnabled(false);
        
        // Show it.
        fileChooser.showOpenDialog(SwingUtilities.getWindowAncestor(parent));
        
        // Process the results.
        File file = fileChooser.getSelectedFile();
        
        if(file == null) {
            // The user didn't select anything
            return;
        }
        
        try {
            QuabeVanAppl appl = (QuabeVanAppl) QuabeVanAppl.getApplication();            
            // The file opens in a module that follows the launcher's current language, with "." as
            // the working folder.
            QuabeVan.openFile(file, new File("."), "-lang", appl.getLgg()+"");
            // After starting, this waits one second on the calling thread, which is the Swing
            // event thread for a button.
            TimeUnit.SECONDS.sleep(1);
            
        } catch (IOException|InterruptedException err) {
            Loggeur.log(Level.SEVERE, err.getMessage());
            JOptionPane.showMessageDialog(SwingUtilities.getWindowAncestor(parent),
                    ResLauncher.msgFormat("CANT_OPEN_FILE_MF", file.getAbsolutePath()),
                    ResLauncher.getString("CANT_OPEN_FILE_ERROR"),
                    JOptionPane.ERROR_MESSAGE);
        }
    }
    public static JPopupMenu createLggMenu(){
        JPopupMenu popupMenu = new JPopupMenu(null);
        
        JMenuItem frenchLgg = new JMenuItem(ResLauncher.getString("FRENCH_LGG"), ResIconLauncher.getIcon("FRENCH_LGG"));
        // Index 0 is French and 1 is English, matching the order of the menu items.
        frenchLgg.addActionListener((e) -> {
            ((QuabeVanAppl) QuabeVanAppl.getApplication()).updateLgg(0);
        });
        
        JMenuItem englishLgg = new JMenuItem(ResLauncher.getString("ENGLISH_LGG"), ResIconLauncher.getIcon("ENGLISH_LGG"));
        englishLgg.addActionListener((e) -> {
            ((QuabeVanAppl) QuabeVanAppl.getApplication()).updateLgg(1);
        });
        
        popupMenu.add(frenchLgg);
        popupMenu.add(englishLgg);
        return popupMenu;
    }
}
