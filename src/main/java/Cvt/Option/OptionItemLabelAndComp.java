package Cvt.Option;

import Cvt.Ctrl.CvtJLabel;
import Cvt.Res.ResCvt;

import Util.Swing.CvtJPanel;
import Util.Swing.GBC;

import java.awt.GridBagConstraints;
import java.awt.GridLayout;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.border.EmptyBorder;

/**
 * <p>Description: Ancetre de toutes les options qui sont composées d'un libellé à gauche et d'un composant à droite </p>
 *
 */
public abstract class OptionItemLabelAndComp extends OptionItem
{
    // Elements graphiques crees et utilises
    protected JLabel _nameLbl ;
	/** Permet d'utiliser un GridBagLayout sur _panel */
	protected boolean _gbcLayout = false ;

    /**
     *  Constructeur. this(ongletName,optionType, labelName, key, id, false);
     */
    public OptionItemLabelAndComp( String ongletName, int optionType, String labelName, String key, String id ) {
        this(ongletName,optionType, labelName, key, id,false) ;
    }

    /**
     * Constructeur.
     * @param ongletName Nom de l'onglet dans l'ecran des options ou doit etre ajoute l'item
     * @param optionType Type d'option
     * @param labelName Le texte du label du composant principal
     * @param key Identifiant de l'option
     * @param gbcLayout true correspond a un GridBagConstraints dans le panel
     */
    public OptionItemLabelAndComp( String ongletName, int optionType, String labelName, String key, String id, boolean gbcLayout )
    {
        super(ongletName, optionType, labelName, key, id) ;
        _gbcLayout = gbcLayout;
    }

	/**
	 * Creation des elements graphiques et les ajoute.
	 */
    public void initPanel() {
        // Subclasses must set _optionComponent before this runs, or a null component is added.
        initPanel(_optionComponent);
    }

    /**
     * Creation des elements graphiques et les ajoute.
     * @param compOnTheTight composant qui sera ajoute au panel
     */
    protected void initPanel( JComponent compOnTheTight )
    {
        // With a GridBagLayout the label fills the west cell and the component keeps its own size
        // in the east cell; otherwise a two-column GridLayout gives both equal width.
        if( _gbcLayout ) {
            _panel = new CvtJPanel();
            _panel.setBorder( new EmptyBorder( 1, 1, 1, 1 ));
            _nameLbl = new CvtJLabel( ResCvt.getString( _labelName ));
            _panel.add( _nameLbl, new GBC( 0, 0 )
			            .setAnchor( GridBagConstraints.WEST )
			            .setFill( GridBagConstraints.BOTH )
			            .setWeight( 100D, 100D ));
            _panel.add( compOnTheTight, new GBC( 1, 0 )
			            .setAnchor( GridBagConstraints.EAST )
			            .setFill( GridBagConstraints.NONE )
			            .setWeight( 100D, 100D ));
        }
        else
		{
			_panel = new CvtJPanel( new GridLayout( 1, 2 ));
			_panel.setBorder( new EmptyBorder( 1, 1, 1, 1 ));
			_nameLbl = new CvtJLabel( ResCvt.getString( _labelName ));
			_panel.add( _nameLbl );
			_panel.add( compOnTheTight );
		}
	}


	/**
	 * Positionnement du tool tip si besoin sur le composant. Par defaut sur le _nameLbl et
	 * le composant graphique principal
	 */
	protected void refreshToolTip()
	{
		super.refreshToolTip() ;
		// This relies on initPanel having already created _nameLbl.
		refreshToolTip( _nameLbl ) ;
	}

    /**
     * This only takes effect if called before initPanel builds the panel.
     */
    public void setGBCLayout(boolean withGBCLayout){ _gbcLayout = withGBCLayout; }

}
