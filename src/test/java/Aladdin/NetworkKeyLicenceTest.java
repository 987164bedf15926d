/*
 * Starts the TalveVel program once with a setup file that turns the network key on, turns
 * automatic address lookup off and gives a loopback address, then checks that the key object
 * reports network mode and demo version, that the launch errors name the refused lookup, that
 * decryption and plug-in login throw, and that a nine-block document may not be saved.
 */
package Aladdin;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import Cvt.ApplStarter;
import Cvt.Document;
import Cvt.Graphic.ToolGraph;
import Cvt.Launcher.GRIFSetup;
import Cvt.Res.ResCvt;

import TalveVel.BAppl;

import Util.Logging.GRIFMessages;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * With the network key option of the setup on, the licence server is not asked: the program runs as the
 * demonstration version, with its limits.
 */
class NetworkKeyLicenceTest
{
	private static BAppl __appl;

	@BeforeAll
	static void startProgram() throws Exception
	{
		File setup = new File(ApplStarter.newFolder("netkey"), "setup.ini");
		Files.writeString(setup.toPath(), GRIFSetup.OPTION_SETUP_NET + "=true\n" + GRIFSetup.OPTION_SETUP_NETIPAUTO + "=false\n"
				+ GRIFSetup.OPTION_SETUP_NETIP + "=127.0.0.1\n");
		// The property is set before start is called, so the launch can find this setup file.
		System.setProperty(GRIFSetup.SYSTEM_PROP_HASP_INI, setup.getAbsolutePath());
		__appl = ApplStarter.start("TalveVel", BAppl::new);
	}

	@Test
	void theLicenceServerIsNotAskedAndTheDemoLimitsHold()
	{
		CvtHasp hasp = CvtHasp.getInstance();
		assertTrue(hasp.isNet());
		assertTrue(hasp.isVersionDemo());
		// The message is formatted with an empty argument and trimmed, so contains matches its
		// fixed text whatever address the launch filled in.
		String refused = ResCvt.msgFormat("MSG_HASP_NET_LOOKUP_REFUSED_MF", "").trim();
		assertTrue(__appl.getLaunchingErrors().toString().contains(refused), __appl.getLaunchingErrors().toString());
		assertThrows(HaspException.class, () -> hasp.decrypt(new byte[16]));
		assertThrows(HaspException.class, () -> hasp.login(null, 8), "a plug-in with its own key feature is refused");

		Document doc = __appl.selectedNew();
		// Blocks are placed at x = 50, 110, … 530 so they do not overlap; with nine of them,
		// saving must be forbidden.
		for (int i = 0; i < 9; i++)
		{
			ToolGraph bloc = BAppl.defineTool(BAppl.TOOL_ID_BLOC);
			bloc.setCoord(50 + 60 * i, 100);
			bloc.create(doc);
		}
		assertTrue(doc.isSavingForbiden(new GRIFMessages()));
	}
}
