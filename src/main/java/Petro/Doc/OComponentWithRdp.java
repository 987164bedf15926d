package Petro.Doc;

/** Component with ".rdp" file. */
public interface OComponentWithRdp extends OComponent {

    /** Extern path of rdp (absolute path, relative path, or native name). */
    public String getPetriFilePath();

}
