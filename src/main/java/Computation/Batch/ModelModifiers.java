package Computation.Batch;

import Util.Bean.CvtCloneable;
import Util.IO.IndentWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

/**
 * The modifications of the model made for the computation of one case, done in order and undone
 * in the reverse order. Saved as a "modifiers" tag holding one "modifier" tag each.
 */
public class ModelModifiers implements ModelModifier, CvtCloneable
{
    /**
     * Insertion order is the order of modify; addModifier never stores null, so the loops need no
     * null check.
     */
    private final List<DefaultModelModifier> _modifiers = new ArrayList<DefaultModelModifier>();

    public ModelModifiers()
    {
    }

    public ModelModifiers(List<DefaultModelModifier> modifiers)
    {
        // A null list gives an empty set of modifiers, and null entries are skipped.
        if (modifiers != null)
            for (DefaultModelModifier modifier : modifiers)
                addModifier(modifier);
    }

    public void addModifier(DefaultModelModifier modifier)
    {
        if (modifier != null)
            _modifiers.add(modifier);
    }

    /** @return the modifiers, in the order they are done */
    public List<DefaultModelModifier> getModifiers()
    {
        // This is the live list, not a copy: adding or removing through it changes what modify and
        // unmodify do.
        return _modifiers;
    }

    @Override
    public void modify()
    {
        for (DefaultModelModifier modifier : _modifiers)
            modifier.modify();
    }

    @Override
    public void unmodify()
    {
        // Undone last first, so a modifier that touched what an earlier one changed puts back the
        // value that earlier one set, and the first modifier finally restores the original state.
        ListIterator<DefaultModelModifier> it = _modifiers.listIterator(_modifiers.size());
        while (it.hasPrevious())
            it.previous().unmodify();
    }

    /** @return a copy holding copies of the modifiers */
    @Override
    public ModelModifiers clone()
    {
        // Each modifier is cloned, so changing the copy never changes this set.
        ModelModifiers clone = new ModelModifiers();
        for (DefaultModelModifier modifier : _modifiers)
            clone.addModifier(modifier.clone());
        return clone;
    }

    public void writeExternalXML(IndentWriter out) throws IOException
    {
        out.write("<modifiers>\n");
        out.addIndent(1);
        for (DefaultModelModifier modifier : _modifiers)
        {
            modifier.writeExternalXML(out);
            // One modifier per line; no newline is written after the closing tag.
            out.write("\n");
        }
        out.addIndent(-1);
        out.write("</modifiers>");
    }

    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        for (DefaultModelModifier modifier : _modifiers)
        {
            if (sb.length() > 0)
                sb.append(", ");
            sb.append(modifier);
        }
        return sb.toString();
    }
}
