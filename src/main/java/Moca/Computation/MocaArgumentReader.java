package Moca.Computation;

import Computation.Case.CaseAnalysis;
import Computation.CmdExportCAToTableFile;

import Cvt.Appl;
import Cvt.DefaultArgumentReader;
import Cvt.Document;

import Util.CvtDesktop;
import Util.Exception.GrifException;
import Util.File.FileCopyUtility;
import Util.IO.IndentWriter;
import Util.Logging.Loggeur;
import Util.Time.DurationCounter;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Lecteur d'arguments de l'application.
 */
public class MocaArgumentReader extends DefaultArgumentReader
{
    /** Argument pour la ligne de commande: -moca2xls <file> */
    public static final String MOCA2XLS_ARG = "-moca2xls";

    /** Argument pour la ligne de commande: -moca2xml <file> */
    public static final String MOCA2XML_ARG = "-moca2xml";

    /** Argument pour la ligne de commande: -chrono2xml <file> */
    public static final String CHRONO2XML_ARG = "-chrono2xml";
    
    /**
     * Constructor.
     */
    public MocaArgumentReader(Appl appl, String[] args)
    {
        super(appl, args);
    }

    /**
     * Returns how many arguments were consumed: 2 for a Moca option and its file. Any other option
     * is handed to the parent reader.
     */
    @Override
    public int readArgument(String[] args, int currentIdx) throws GrifException
    {
        String arg = args[currentIdx];

        // Est-ce un argument que je traite ?
        if ((!arg.equalsIgnoreCase(MOCA2XLS_ARG)) &&
            (!arg.equalsIgnoreCase(MOCA2XML_ARG)) &&
            (!arg.equalsIgnoreCase(CHRONO2XML_ARG)))
            return super.readArgument(args, currentIdx);

        // The option must be followed by a file path; as the last argument it is an error.
        if (args.length-1 <= currentIdx)
            throw new GrifException("Option '" + arg + "' without <resultFile>");

        // Lecture du nom du chemin du fichier resultat
        String resultFile = args[currentIdx+1];

        _mapArguments.put(arg, resultFile);

        return 2;
    }

    @Override
    public void startCommands() throws GrifException
    {
        // Parent commands run first, then xls, xml and chrono in that order. Each one does nothing
        // unless its option was given.
        super.startCommands();
        startMoca2XLS();
        startMoca2XML();
        startChrono2XML();
    }

    /**
     * -moca2xls: lance le calcul en lui envoyant le fichier  de session, et en y inserant les nouveaux points a calculer.
     * exporte le resultat au format xls.
     */
    private final void startMoca2XLS()
    {
        final String resultFile = (String) _mapArguments.get(MOCA2XLS_ARG);

        if (resultFile == null) return;

        CvtDesktop.startActionFromCommandLine(new Runnable()
        {
            public void run()
            {
                Document doc = _appl.getDocument();

                CaseAnalysis result = doc.getResultBank().getDefaultCaseAnalysis("moca");

                CmdComputeMoca cmd = new CmdComputeMoca(doc, _appl.getFrame(), result);
                // Blocking, so the computation finishes before the export reads the case.
                cmd.setBlocking(true);
                cmd.firstdo();
                Loggeur.log(Loggeur.FINE, "-moca2xls : Moca computation  done");
                File errorFile = result.getFile("StdErr");
                // A non-empty StdErr is only logged; the export still runs.
                if ((errorFile != null) && (errorFile.length()>0)) {
                    Loggeur.log(Loggeur.FINE, "Moca computation in error "+errorFile);
                }
                CmdExportCAToTableFile exportxls = new CmdExportCAToTableFile(doc);
                exportxls.setFile(new File(resultFile));
                exportxls.setCa(result);
                exportxls.setOpenFile(false);
                exportxls.firstdo();
            }
        });
    }

    /**
     * -moca2xml: lance le calcul en lui envoyant le fichier  de session, et en y inserant les nouveaux points a calculer.
     * exporte le resultat au format xml.
     */
    private final void startMoca2XML()
    {
        final String resultFile = (String) _mapArguments.get(MOCA2XML_ARG);

        if (resultFile == null) return;

        CvtDesktop.startActionFromCommandLine(new Runnable()
        {
            public void run()
            {
                Document doc = _appl.getDocument();
                CaseAnalysis result = doc.getResultBank().getDefaultCaseAnalysis("moca");
            	// compute moca
                CmdComputeMoca cmd = new CmdComputeMoca(doc, _appl.getFrame(), result);
                cmd.setBlocking(true);
                cmd.firstdo();
                Loggeur.log(Loggeur.FINE, "-moca2xml : Moca computation  done");
                // The "Result" file is copied as is. An IOException is logged and not rethrown.
                try {
                    File errorFile = result.getFile("StdErr");
                    if ((errorFile != null) && (errorFile.length()>0)) {
                        Loggeur.log(Loggeur.FINE, "Moca computation in error "+errorFile);
                    }
                    // copy result into resultFile
                    File xmlResult = result.getFile("Result");
                    FileCopyUtility.copyFile(xmlResult, new File(resultFile));                    
                } catch (IOException e) {
                    Loggeur.log(e);
                }
            }
        });
    }

    /**
     * -chrono2xml: writes the chrono of the default Moca case as XML without launching a
     * computation.
     */
    private final void startChrono2XML()
    {
        final String resultFile = (String) _mapArguments.get(CHRONO2XML_ARG);

        if (resultFile == null) return;

        CvtDesktop.startActionFromCommandLine(new Runnable()
        {
            public void run()
            {
                Document doc = _appl.getDocument();

                CaseAnalysis result = doc.getResultBank().getDefaultCaseAnalysis("moca");
                // save chrono to resultFile                       
                Loggeur.log(Loggeur.FINE, "-chrono2xml : Moca export chrono");
                try {
                    DurationCounter timeResult = result.getChrono();
                    // try-with-resources closes the writer even if writeXML throws.
                    try (IndentWriter wr = new IndentWriter(new FileWriter(resultFile)))
                    {
                        timeResult.writeXML(wr);
                    }
                } catch (IOException e) {
                    Loggeur.log(e);
                }
            }
        });
    }
}
