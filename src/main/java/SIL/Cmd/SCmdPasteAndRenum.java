package SIL.Cmd;

import Bool.Computation.BDDDefaultCaseAnalysis;
import Bool.Doc.LogCCF;
import Bool.SRS.LogSRS;

import Cvt.Cmd.CmdLogChgDataProperty;
import Cvt.Cmd.CopyPaste.CmdClipboardPasteRenamerHelper;
import Cvt.Cmd.CopyPaste.CmdPasteAndRenum;
import Cvt.Cmd.CopyPaste.InfoGraph;
import Cvt.Cmd.CopyPaste.InfoSelect;
import Cvt.Document;
import Cvt.Logical.Logical;
import Cvt.Util.LogicalRenamer;

import SIL.Doc.LogSILBDDVariable;
import SIL.Doc.SLogComponent;
import SIL.Doc.SLogFailureMode;
import SIL.Doc.SLogWithSons;
import SIL.Doc.SSIF;
import SIL.Doc.ToolSIF;

import Util.Bean.CvtBool;

import java.util.Collection;
import java.util.Iterator;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SCmdPasteAndRenum extends CmdPasteAndRenum
{
	public SCmdPasteAndRenum(Document doc)
	{
		super(doc);
	}
	@Override
	protected CmdClipboardPasteRenamerHelper createCmdClipboardPasteRenamerHelper()
	{
		return new SCmdClipboardPasteRenamerHelper(); // spec. weak crp component Name
	}
  
	/**
	 * After the links are connected, CCF results are rebuilt for every pasted or moved logical,
	 * because the extent of the copy is not known in advance.
	 */
	@Override
	public void endConnectLogicals() 
	{		
		super.endConnectLogicals();

		// construit en entier le CCFRESULTS et met a jour les probabilités
		// _switchMapLogDstSrc : donne la correspancdance entre les composant Destination et les composant source. Ces logiques composant correspoondent a ceux qui ont été déplacés, ou pasté
		// Attention : Ces logiques ont deja leur liens mis à jour

		// Traite tout les composant des ccf, par ce que l'on ne connait pas
		// l'etendu de la copie, ainsi CmdUpdateCCFResults gére a la mano
		// le CCF qu'il traite
		// d'abord la destination :
		for (Logical dst : _switchMapLogDstSrc.keySet())
		  if (dst instanceof SSIF) ((SSIF)dst).setParent(null, false); // detache les sif pour le UpdatCCF
		
		// The SIFs must already be detached by the loop above before any CCF update starts.
		for (Logical dst : _switchMapLogDstSrc.keySet())
			if (dst instanceof SLogWithSons)
			{
				// lance la mise a jour des ccf pour les composants concernés par le copier coller
				SCmdUpdateCCF			cmdUpdateCCF = new SCmdUpdateCCF(_dstDoc,(SLogWithSons) dst);
				cmdUpdateCCF.firstdo();
				_cmds.add(cmdUpdateCCF);
				// si on est dans le document source, alors update la source
				SLogWithSons	src = (SLogWithSons) _switchMapLogDstSrc.get(dst);
				// On a move within one document the source logical is updated too, since it lost
				// what was moved.
				if (_srcDoc==_dstDoc && src!=dst)
				{ 
					SCmdUpdateCCF			cmdUpdateCCFSrc = new SCmdUpdateCCF(_srcDoc,src);
					cmdUpdateCCFSrc.firstdo();
					_cmds.add(cmdUpdateCCFSrc);
				}
			}
	}
	@Override
	public void endConnectTools() 
	{
		// *** A surcharger car ne doit concerner que la liste des outils copié a partir
		// des source
		// parcours les info graph de la data clipboard

		for (Iterator i = getDataClipboard().graphicIterator(); i.hasNext();)
		{
			InfoGraph			iGrf = (InfoGraph) i.next();
			// Graphics not marked as copied are skipped; they stand for links that are kept rather
			// than created.
			if (!iGrf.copy())	// n'en tiens aps compte pour la création du lien : correspond a un lien conservé d'un lien that seul. Le L&T est mis sans info chanel
				continue;
			
			// recupere l'identifiant dans la source
			// pas de log associé : in cor juste couper/coller
			Logical					originLog = iGrf._log;
			if (originLog == null)
				continue;
			// recupere le composant destination correspondant
			// sa doit etre fait car sinon ca ne serait pas un copier coller et donc pas un updateCCFResult
			Logical					newLog = _switchMapLogSrcDst.get(originLog);

			// The destination SIF tool is pointed at its new SIF and its resources refreshed
			// before the base mapping runs.
			if (newLog instanceof SSIF)
			{
				// mise a jour du nouveau sif
				SSIF				sif = (SSIF) newLog;
				ToolSIF			newToolSif = (ToolSIF) iGrf._son;
				newToolSif.setSif(sif);				
				newToolSif.updateRessources(null);
			}		
		}
		

		// realise mapping
		super.endConnectTools();
	
		
	
		// pour les SIF du mappage de la destination : met à jour le resultbank de la destination
		// remarque le fait de mettre à jous les ressources avant de mettre dans la doncomune casraigni normalement correct
		// et surtout evite de proposer de recalculer le ChartData lors de la mise à jour de la ressource dans l undo
		BDDDefaultCaseAnalysis defaultCa = (BDDDefaultCaseAnalysis) _dstDoc.getResultBank().getDefaultCaseAnalysis();
		// Runs after the base mapping. Each pasted SIF gets its default case-analysis result and
		// chart set up and is marked not valid, so it must be recomputed.
		for (Iterator i = getDataClipboard().graphicIterator(); i.hasNext();)
		{
			InfoGraph			iGrf = (InfoGraph) i.next();
			
			// recupere l'identifiant dans la source
			// pa sde log associé » ic or juste couper/coller
			Logical					originLog = iGrf._log;
			if (originLog == null)
				continue;
			
			Logical					newLog = _switchMapLogSrcDst.get(originLog);

			if (newLog instanceof SSIF)
			{
				SSIF				sif = (SSIF) newLog;
				// surcharge le SIF
				SCmdInitBDDCAResult		cmdUpdateDefaultCA = new SCmdInitBDDCAResult(_dstDoc,sif);
				// These sub-commands are run but not added to _cmds.
				cmdUpdateDefaultCA.firstdo();

				SCmdConfigureSIF		cmdUpdateChart = new SCmdConfigureSIF(_dstDoc,defaultCa,sif);
				cmdUpdateChart.firstdo();
				
				// marque le sif de la destination comme non valide
				CmdLogChgDataProperty cmdUpdate = new CmdLogChgDataProperty(_dstDoc,sif,"isValid",new CvtBool(false));
				cmdUpdate.firstdo();
											
			}
		}
		
		
	}

	@Override
	protected void 						layoutGraphs(InfoSelect iSelect)
	{
		// *** A redefinir mais ne fait rien maintenant
	}

	

		//===================================================
		// classe qui renome et réssoud pour le SIL
		//==========================================================
		// callback de resolution des conflits
		// sont géré !
		//		-	tout les log qui ont un champ Name normal
		//		-	LogSILCCFVariable LogCCFFMode sont resolu par la reference vers le SLogComposant : attention
		// doivent etre resolu automatiquement
		//		-	LogSILCCFVariable :	Name automatique du type localCCFname
		//		-	LogCCFFMode resolue par la reference vers le composant dans update CCF
		//		-	SSIF ou la propriété name ne correpond pas à la regle du sif automatique
		
		public class	SCmdClipboardPasteRenamerHelper extends CmdClipboardPasteRenamerHelper
		{
			@Override
			protected String		getNewName(Logical log,LogicalRenamer renamer,Set<String>	forbiddenNames)
			{
				// cas special des SIF si ce n'est pas leur nom par defaut : maintien les
				// appel de log Modifadapte dans la box de copier coller
				if (log instanceof SSIF && !log.getProperty("Name").equals(((SSIF) log).getVariableName()))
					return super.getNewName(log,LogicalRenamer.AUTO_RENAME, forbiddenNames);
				// on ne laisse pas le CCFS Propose
				if (log instanceof SLogComponent )
					if (!log.getProperty("Name").equals(((SLogComponent) log).getVariableName()))
						return super.getNewName(log,LogicalRenamer.AUTO_RENAME,forbiddenNames);

				// remplace les leg bdd
				if (log instanceof LogSILBDDVariable)
				{
					SSIF					sif = ((LogSILBDDVariable) log).getSif();
					if (sif!=null)
					{
						String		currentName = (String ) log.getProperty("Name");
						return getNewName(sif,currentName);
					}
				}
					
				// remplace les ref de modes
				if (log instanceof SLogFailureMode)
				{
					SLogComponent		component = ((SLogFailureMode) log).getSLogComponent();
					// Throws if the failure mode has no component.
					SSIF						sif = component.getSif();
					if (sif!=null)
					{
						String		currentName = (String ) log.getProperty("Name");
						return getNewName(sif,currentName);
					}
				}
				
				// remplace le debut du message
				if (log instanceof LogSRS)
				{
					Logical						sif = ((LogSRS) log).getRefLogical();
					if (sif!=null && sif instanceof SSIF)
					{
						String		currentName = (String ) log.getProperty("Name");
						return getNewName((SSIF) sif,currentName);
					}
				}
				
				// remplace le nom de la fisnal par le nom du SIF
				if (log instanceof LogCCF)	
				{
					// recuepre le Pare,t
					Collection<SLogWithSons>  parents = log.getParentUsers(SLogWithSons.class,"ccfs");
					if (parents!=null && parents.size()>0)
					{
						SLogWithSons	parent = parents.iterator().next();
						SSIF					sif = parent.getSif();
						if (sif!=null)
						{
							String		currentName = (String ) log.getProperty("Name");
							return getNewName(sif,currentName);
						}
					}
				}
				
				
				// Only reached when the earlier LogSRS branch did not return, that is when its
				// referenced logical is null or not a SIF.
				if (log instanceof LogSRS)			// SRS propsoe le nom du SIF
				{
					LogSRS							srs = (LogSRS) log;
					SSIF													sif = (SSIF) srs.getFLProperty("resultRef").getFirstLogical();
					if (sif!=null)
					{
						return getNewName(sif,(String) srs.getProperty("Name"));
					}				
				}
				
				return super.getNewName(log,renamer, forbiddenNames);
			}
			
			/**
			 * remplace le SIFX de debut de message
			 * @param sif
			 * @param currentName
			 * @return
			 */
			private String				getNewName(SSIF sif,String currentName)
			{
				// Get ID from current SIF to Nwer SIF
				Long						oldSifID = sif.getLongProperty("ID");
				Long					futurSifID = getNewIds().get(sif); // Id déjà calculé
				// Each SIF is expected to have a new id already; if one is missing the old id is
				// kept, so the name is unchanged.
				if (futurSifID == null)
				{ assert false;	futurSifID = new Long(oldSifID); }

				
				String				oldSifName = "SIF"+oldSifID;
				assert oldSifName.equals(sif.getVariableName());
				String				newSifName = "SIF"+futurSifID;

				return currentName.replaceFirst(Pattern.quote(oldSifName),Matcher.quoteReplacement(newSifName));		
			}


			
		}
}
