/*
 * Entry point for the standalone launcher: main passes the arguments to AlbiziaLauncher.run and
 * exits the process with its code. Login throws a GrifException carrying the CvtHasp messages when
 * the version is not usable. Logout calls CvtHasp only when isVersionWithHasp is true, and only
 * logs a HaspException.
 */
package Bool.Computation;

import Aladdin.CvtHasp;
import Aladdin.HaspException;

import Cvt.Util.File.GrifDirectories;

import Util.Exception.GrifException;
import Util.Logging.GRIFMessages;
import Util.Logging.Loggeur;

import java.io.File;
import java.io.IOException;

public class AlbiziaLauncherExtern extends AlbiziaLauncher
{

	/**
	 * First looks for Albizia-Launcher-Ext in the parent of the execution path, then inside the
	 * execution path itself. The second path is returned even if it does not exist. On
	 * IOException, the jar path is resolved from the current directory.
	 */
	public static String getJarPath()
	{
		try
		{
			File binDir = new File(GrifDirectories.getModuleExecutionPath()).getCanonicalFile().getParentFile();
			File albiLAuncherDir = new File(binDir, "Albizia-Launcher-Ext");
			if( !albiLAuncherDir.exists() )
			{
				// Cherche dans le répertoire d'exécution lui-même
				binDir = new File(GrifDirectories.getModuleExecutionPath()).getCanonicalFile();
				albiLAuncherDir = new File(binDir, "Albizia-Launcher-Ext");
			}
			return new File(albiLAuncherDir, "Albizia-Launcher.jar").getAbsolutePath();
		}
		catch( IOException e )
		{
			return new File("../Albizia-Launcher-Ext/Albizia-Launcher.jar").getAbsolutePath();
		}

	}

	@Override
	public int getHaspID()
	{
		return 6;
	}

	@Override
	public void loginHasp() throws GrifException
	{
		CvtHasp hasp = CvtHasp.getInstance(getHaspID());
		if( !hasp.isVersionUsable() )
		{
			GRIFMessages msgs = hasp.getMessages();
			throw new GrifException(msgs);
		}
	}

	@Override
	public void logoutHasp()
	{
		if( CvtHasp.isVersionWithHasp() )
		{
			try
			{
				Loggeur.log(Loggeur.INFO, "Hasp logout...");
				CvtHasp.getInstance().logout();
			}
			catch( HaspException e )
			{
				Loggeur.log(e);
			}
		}
		else
		{
			Loggeur.log(Loggeur.INFO, "Logout (no Hasp)");
		}
	}

	public static void main( String[] args )
	{
		AlbiziaLauncherExtern albi = new AlbiziaLauncherExtern();
		int ret = AlbiziaLauncher.run(albi, args);
		System.exit(ret);
	}
}
