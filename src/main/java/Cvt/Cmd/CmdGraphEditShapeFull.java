package Cvt.Cmd;

import Cvt.Document;
import Cvt.Util.Draw.BoxShapePaintConfig;
import Cvt.Util.Draw.ShapePaintConfiguration;

/**
 * Édition complète de la configuration de forme des graphiques sélectionnés dans une boite de dialogue
 * initialisée avec celle du premier graphique. Une forme imposée (ellipse ...) reste celle des graphiques et
 * interdit les coins arrondis.
 */
public class CmdGraphEditShapeFull extends CmdGraphEditShape
{
	private final ShapePaintConfiguration.ShapeEnum _shape;
	private ShapePaintConfiguration _newCfg;

	public CmdGraphEditShapeFull(Document doc)
	{
		this(doc, (ShapePaintConfiguration.ShapeEnum) null);
	}

	/**
	 * @param doc le document.
	 * @param shape la forme imposée aux graphiques, ou null.
	 */
	public CmdGraphEditShapeFull(Document doc, ShapePaintConfiguration.ShapeEnum shape)
	{
		super(doc);
		_shape = shape;
	}

	@Override
	protected boolean prepare(ShapePaintConfiguration exempleCfg)
	{
		BoxShapePaintConfig dlg = new BoxShapePaintConfig(_doc.getAppl().getCurrentModal());
		// This works on a clone, so imposing the shape for the dialog does not change the first
		// graphic's configuration.
		ShapePaintConfiguration cfg = exempleCfg.clone();
		if (_shape != null)
		{
			cfg.setShape(_shape);
			dlg.setCanUseRoundRect(false);
		}
		dlg.setConfiguration(cfg);
		if (!dlg.DoModal())
			return false;
		_newCfg = dlg.getConfiguration();
		// The imposed shape is set again after the dialog, whatever was chosen there.
		if (_shape != null)
			_newCfg.setShape(_shape);
		return true;
	}

	@Override
	protected ShapePaintConfiguration getNewConfiguration(ShapePaintConfiguration oldCfg)
	{
		// Each graphic gets its own clone of the single result, so no two graphics share one
		// configuration object.
		return _newCfg.clone();
	}
}
