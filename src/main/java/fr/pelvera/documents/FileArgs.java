package fr.pelvera.documents;

/** Arguments d'un fichier de travail : { from }. */
public final class FileArgs {

    private String from;

    public String getFrom() {
        return from;
    }
}
