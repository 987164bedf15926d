package Cvt;

import Util.Appl.Application;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.function.Supplier;

/**
 * Starts one of the suite's programs in the test JVM the way Appl.run does (on the event thread), without a window: the test JVM runs
 * headless in unit-test mode (surefire's argLine), with its user home under target/, and the program works in its
 * folder of the install folder run/.
 */
public final class ApplStarter
{
	private ApplStarter()
	{
	}

	/**
	 * @param moduleDir the program's folder under run/ (menu file, module settings)
	 * @param program makes the program (its constructor already reads the user home and the module path)
	 * @return the program, created, with its first empty document
	 */
	public static <A extends Appl> A start(String moduleDir, Supplier<A> program) throws Exception
	{
		new File(System.getProperty("user.home")).mkdirs();
		System.setProperty("modulePath", new File("run", moduleDir).getPath());
		A appl = program.get();
		// the program is created on the event thread, as Appl.run does
		Runnable create = () -> {
			Application.setAppl(appl);
			try
			{
				appl.create(new String[0]);
			}
			catch (Exception e)
			{
				throw new IllegalStateException(e);
			}
		};
		if (EventQueue.isDispatchThread())
			create.run();
		else
		{
			try
			{
				EventQueue.invokeAndWait(create);
			}
			catch (InvocationTargetException e)
			{
				throw e.getCause() instanceof IllegalStateException && e.getCause().getCause() instanceof Exception
						? (Exception) e.getCause().getCause() : e;
			}
		}
		return appl;
	}

	/**
	 * @return a new empty folder under target/ for the files a test writes
	 */
	public static File newFolder(String name)
	{
		File dir = new File("target/test-files/" + name + "-" + System.nanoTime());
		dir.mkdirs();
		return dir;
	}

	/** @return the first component of this class (with this tool tip, if one is given) in the container, or null */
	public static <C> C find(Container parent, Class<C> clazz, String toolTip)
	{
		for (Component c : parent.getComponents())
		{
			if (clazz.isInstance(c) && (toolTip == null || toolTip.equals(((javax.swing.JComponent) c).getToolTipText())))
				return clazz.cast(c);
			C found = (c instanceof Container) ? find((Container) c, clazz, toolTip) : null;
			if (found != null)
				return found;
		}
		return null;
	}
}
