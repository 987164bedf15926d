package SIL;

import Cvt.ApplStarter;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class SilJobsTest
{
	private static SAppl __appl;

	@BeforeAll
	static void startProgram() throws Exception
	{
		java.awt.EventQueue.invokeAndWait(() -> {
			try { __appl = ApplStarter.start("SIL", SAppl::new); } catch (Exception e) { throw new RuntimeException(e); }
		});
	}

	@Test
	void starts() throws Exception
	{
		java.awt.EventQueue.invokeAndWait(() -> {
			System.out.println("doc=" + __appl.getDocument());
			Cvt.Document d = __appl.selectedNew();
			System.out.println("new doc=" + d);
		});
	}
}
