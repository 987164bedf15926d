/*
 * Maps the launcher's modules and module packages to their resource keys and tags, and builds a
 * short file summary for display. GRIFPackage groups GRIFModule constants into sets for the
 * Boolean, simulation and Markov packages, with ALL as their union. Each GRIFModule carries a
 * fixed tag, a string key resolved through ResLauncher and an icon key resolved through
 * ResIconLauncher. A module is found either from a file name, through its extension's tag, or from
 * the localized display text.
 */
package QuabeVan.Utils;

import Cvt.Launcher.GRIFFileExtension;

import QuabeVan.Res.ResIconLauncher;
import QuabeVan.Res.ResLauncher;

import Util.EnumWithDesc;

import java.io.File;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.swing.ImageIcon;

import org.apache.commons.io.FileUtils;

public abstract class QuabeVanUtils {
    /**
     * Empty marker type implemented by both enums below.
     */
    public static interface QuabeVanEnum {} 
    /**
     * Enumération pour pointer la ressource du module
     *
     */
    public static enum GRIFPackage implements QuabeVanEnum{

        /**
         * Each constant holds a ResIconLauncher key for its own icon; SIMULATION reuses the PETRI
         * icon key and BOOLEAN reuses the TREE one.
         */
        SIMULATION(ResIconLauncher.PETRI), BOOLEAN(ResIconLauncher.TREE), MARKOV(ResIconLauncher.MARKOV), ALL(ResIconLauncher.ALL_MODULES);
        /**
         * Icone à afficher.
         */
        private String _ressImg;

        private GRIFPackage(String ressImg) {
            _ressImg = ressImg;
        }

        public String getRessImg() {
            return _ressImg;
        }

        /**
         * A new set is built on each call, and the LinkedHashSet keeps insertion order, so ALL
         * lists the seven Boolean modules, then the four simulation ones, then MARKOV, twelve in
         * all.
         */
        public Set<GRIFModule> getModules() {
            Set<GRIFModule> set = new LinkedHashSet<>();
            if (this == GRIFPackage.BOOLEAN || this == GRIFPackage.ALL) {
                set.add(GRIFModule.TALVEVEL);
                set.add(GRIFModule.TREE);
                set.add(GRIFModule.ETREE);
                set.add(GRIFModule.RISK);
                set.add(GRIFModule.SIL);
                set.add(GRIFModule.TORSALIO);
                set.add(GRIFModule.BOOLMULTI);
            }

            if (this == GRIFPackage.SIMULATION || this == GRIFPackage.ALL) {
                set.add(GRIFModule.BSTOCK);
                set.add(GRIFModule.PETRO);
                set.add(GRIFModule.PETRI12);
                set.add(GRIFModule.FLEX);
            }

            if (this == GRIFPackage.MARKOV || this == GRIFPackage.ALL) {
                set.add(GRIFModule.MARKOV);
            }
            return set;
        }
    }

    /**
     *
     * Représente le nom du panel et implémente l'interface EnumWithDesc.
     *
     */
    public static enum GRIFModule implements EnumWithDesc, QuabeVanEnum {

        /**
         * The first argument is the tag matched by getGRIFModule, the second a ResLauncher string
         * key and the third a ResIconLauncher icon key.
         */
        TALVEVEL("TalveVel", ResLauncher.TALVEVEL,ResIconLauncher.TALVEVEL),
        BOOLMULTI("Bool",ResLauncher.BOOL,ResIconLauncher.BOOLMULTI),
        ETREE("ETree", ResLauncher.ETREE,ResIconLauncher.ETREE),
        TORSALIO("Torsalio", ResLauncher.TORSALIO,ResIconLauncher.TORSALIO),
        RISK("Risk",ResLauncher.RISK,ResIconLauncher.RISK),
        SIL("SIL",ResLauncher.SIL,ResIconLauncher.SIL),
        TREE("Tree", ResLauncher.TREE,ResIconLauncher.TREE), 
        BSTOCK("SelbeNex",ResLauncher.BSTOCK,ResIconLauncher.BSTOCK),
        FLEX("Flex",ResLauncher.FLEX,ResIconLauncher.FLEX),
        PETRO("Petro",ResLauncher.PETRO,ResIconLauncher.PETRO),
        PETRI12("Petri12",ResLauncher.PETRI,ResIconLauncher.PETRI),
        MARKOV("Markov",ResLauncher.MARKOV,ResIconLauncher.MARKOV);
        
           
        /**
        * Le tag du panel (passé au sous projet). Ne pas utiliser getDesc() pour
        * obtenir ce tag car cela nous invite à passer dans le resources et implique
        * que les couples nom du module/(get)Desc() soient distincts
        */
        private final String _tag;

        /**
        * Clé de ressource du nom du module.
        */
        private final String _ress;
        private final String _iconRess;
        
        private GRIFModule(String tag,String ress,String iconRess) {
            _tag=tag;
            _ress = ress;
            _iconRess = iconRess;
        }
        
        public String getTag() {
            return _tag;
        }
        
        /**
         * Resolves the icon key to a URL on every call, whereas getIcon goes through
         * ResIconLauncher's per-key cache.
         */
        public URL getImageURL(){
            return ResIconLauncher.getInstance().getURLIcon(_iconRess);
        }
        public ImageIcon getIcon(){
            return ResIconLauncher.getIcon(_iconRess);
        }

        @Override
        public String getDesc() {
            return ResLauncher.getString(_ress);   
        }

        @Override
        public EnumWithDesc[] getValues() {
            return values();
        }
        
        public static  GRIFModule getGRIFModule(String fileName){
            // Takes the text after the last dot, so "a.b.xyz" gives "xyz"; a name with no dot
            // gives lastIndexOf -1 plus 1 = 0, so the whole name is used as the extension.
            String ext = fileName.substring(fileName.lastIndexOf(".") + 1);
            String moduleTag=GRIFFileExtension.getModuleToUseByExtension(ext);
            // An extension with no known module tag gives null; otherwise the first constant whose
            // tag equals the returned tag is chosen, or null if none matches.
            if(moduleTag==null)
               return null;
            for(GRIFModule module:values()){
                if(moduleTag.equals(module.getTag()))   
                   return module;
            }
            return null;
        }
        
        /**
         * Cherche le module dont la description correspond au texte.
         *
         * @param text Le text à tester
         * @return le Module si le text est correcte sinon null
         */
        public static final GRIFModule getModuleFromTag(String text) {
            if (text == null || text.isEmpty()) {
                return null;
            }

            for (GRIFModule module :  GRIFModule.values()) {
                // Matches the localized text from getDesc, not getTag, so the text must be in the
                // current language, and equals is case-sensitive.
                if (module.getDesc().equals(text)) {
                    return module;
                }
            }
            return null;
        }

    }
    
    /**
     * Day.month.year followed by 24-hour time to the minute, shared by every getFileInfo call.
     */
    public static final SimpleDateFormat _format= new SimpleDateFormat("dd.MM.yyyy HH:mm");
    
    public static final String getFileInfo(File file){
        // A null file, a missing path or a directory gives an empty string instead of HTML.
        if(file==null||!file.exists()||!file.isFile())
            return "";
        StringBuilder sb=new StringBuilder();
        // Wrapped in html tags with br breaks so a Swing component shows the path, date and size
        // on three lines.
        sb.append("<html>");
        sb.append(file.getAbsolutePath()).append("<br>");
        Date date=new Date(file.lastModified());
        sb.append(ResLauncher.getString(ResLauncher.LASTMODIFIEDFILE)).append(_format.format(date)).append("<br>");
        // Commons IO rounds the size down to whole units, so 1536 bytes shows as 1 KB.
        sb.append(ResLauncher.getString(ResLauncher.SIZEFILE)).append(FileUtils.byteCountToDisplaySize(file.length()));
        sb.append("</html>");
        return sb.toString();
    }
}
