package Util.Swing;

import Util.Swing.textComponent.AbstractTextCompletionList;
import Util.Swing.textComponent.CvtTextComponent;
import Util.Swing.textComponent.JTextComponentActions;
import Util.Swing.textComponent.JTextComponentDecorator;
import Util.Swing.textComponent.JTextComponentDefaultDecorator;
import Util.Swing.textComponent.JTextComponentEditionColored;
import Util.Swing.textComponent.ToolTipTextProvider;

import java.awt.Point;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTextArea;

/**
 * Text area of the application:
 * <ul>
 * <li>Escape moves the focus to the next component, the background shows when the area is being
 * edited (light grey otherwise);
 * <li>Ctrl-F (find), Ctrl-K (find next), Ctrl-L (go to line), Ctrl-P (print) and a popup menu to
 * edit the text with the system editor;
 * <li>it can get other decorators, a tooltip provider and an automatic completion (see
 * CvtTextComponentFactory).
 * </ul>
 */
public class CvtJTextArea extends JTextArea implements CvtTextComponent {

    private static final long serialVersionUID = 1L;

    /**
     * Every decorator of the area, in installation order; installDecorator uses it to refuse a
     * decorator given twice.
     */
    private final List<JTextComponentDecorator> _decorators = new ArrayList<>();

    private JTextComponentActions _actions;

    private ToolTipTextProvider _toolTipProvider;

    private AbstractTextCompletionList _autoCompletion;

    public CvtJTextArea() {
        super();
        init();
    }

    /**
     * @param rows number of rows shown
     * @param columns number of columns shown
     */
    public CvtJTextArea(int rows, int columns) {
        super(rows, columns);
        init();
    }

    private void init() {
        // These decorators install themselves when they are built.
        _decorators.add(new JTextComponentDefaultDecorator(this));
        _decorators.add(new JTextComponentEditionColored(this));
        // The actions are kept apart too, because getPositionOfLine goes through them.
        _actions = new JTextComponentActions(this);
        _decorators.add(_actions);
    }

    /**
     * Installs one more decorator on the area.
     */
    public void installDecorator(JTextComponentDecorator decorator) {
        // A null decorator, or one already listed (compared with equals), is ignored.
        if (decorator == null || _decorators.contains(decorator)) {
            return;
        }
        // It is installed before it is listed, so a decorator whose installation throws is not
        // listed.
        decorator.installDecorator();
        _decorators.add(decorator);
    }

    /**
     * @param line line number, the first line being 1
     * @return the position of the beginning of the line (the length of the text after the last
     *         line)
     */
    public int getPositionOfLine(int line) {
        return _actions.getPositionOfLine(line);
    }

    // ---------------------------------------------------------------------------------------
    // CvtTextComponent

    @Override
    public void setToolTipManager(ToolTipTextProvider provider) {
        _toolTipProvider = provider;
    }

    @Override
    public void setAutoCompletionManager(AbstractTextCompletionList mng) {
        // Switching managers unregisters the old one first. Passing the current manager again
        // skips that but still calls registerComponent.
        if (_autoCompletion != null && _autoCompletion != mng) {
            _autoCompletion.unregisterComponent(this);
        }
        _autoCompletion = mng;
        if (mng != null) {
            mng.registerComponent(this);
        }
    }

    @Override
    public void removeAutoCompletionMng() {
        if (_autoCompletion != null) {
            _autoCompletion.unregisterComponent(this);
        }
        _autoCompletion = null;
    }

    @Override
    public String getToolTipText(MouseEvent event) {
        // The provider is asked first; a null answer falls back to the area's own tooltip.
        if (_toolTipProvider != null) {
            String tip = _toolTipProvider.getToolTipText(event);
            if (tip != null) {
                return tip;
            }
        }
        return super.getToolTipText(event);
    }

    @Override
    public Point getToolTipLocation(MouseEvent event) {
        // A null location from the provider falls back to the default placement.
        if (_toolTipProvider != null) {
            Point location = _toolTipProvider.getToolTipLocation(event);
            if (location != null) {
                return location;
            }
        }
        return super.getToolTipLocation(event);
    }
}
