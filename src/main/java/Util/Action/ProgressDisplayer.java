/*
 * Sink for progress: a current and a maximum value as doubles, an indeterminate flag, a note and a
 * display string. Two ready-made implementations are given. NULLDISPLAYER ignores every setter and
 * reports 0 and null. LOGDISPLAYER logs notes and display strings at FINE level and otherwise
 * behaves like the null one.
 */
package Util.Action;

import Util.Logging.Loggeur;

public interface ProgressDisplayer
{
	/**
	 * Lets callers pass a displayer without null checks.
	 */
	static final ProgressDisplayer NULLDISPLAYER = new ProgressDisplayer()
	{
		public void setNote(String s) {}
		public void setMaximumProgress(double max){}
		public void setDisplayString(String s) {}
		public void setCurrentProgress(double cur){}
		public double getMaximumProgress() {	return 0;	}
		public String getDisplayString() {	return null;	}
		public double getCurrentProgress()	{return 0;	}
		@Override
		public void setIndeterminate(boolean b)	{}
	};
	
	/**
	 * Only text is logged; numeric progress is dropped.
	 */
	static final ProgressDisplayer LOGDISPLAYER = new ProgressDisplayer()
			{
				public void setNote(String s) 	{	Loggeur.log(Loggeur.FINE,s);	}
				public void setMaximumProgress(double max){}
				public void setDisplayString(String s) 	{	Loggeur.log(Loggeur.FINE,s);	}
				public void setCurrentProgress(double cur){}
				public double getMaximumProgress() 	{	return 0;	}
				public String getDisplayString() 	{	return null;	}
				public double getCurrentProgress() 	{	return 0;	}
				@Override
				public void setIndeterminate(boolean b) 	{}
			};
	
	
	
	/**
	 * Indeterminate means the current/maximum ratio is not meaningful for display.
	 */
	void setIndeterminate(boolean b);
	
	/**
	 * 
	 * Les values par defaut doivent etre 0 0 ""
	 */
	void setMaximumProgress(double max);
	void setCurrentProgress(double cur);
	
	
	double getCurrentProgress() ;
	double getMaximumProgress() ;
	void setNote(String s);
	
	/**
	 * Affichage à afficher dans la chaine du progresser (par rapport aux blocs associés il doit s'agir d'une information annexe
	 */
	void setDisplayString(String s);
	String getDisplayString();
}
