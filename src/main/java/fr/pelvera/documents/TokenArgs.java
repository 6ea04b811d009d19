package fr.pelvera.documents;

/** Arguments d'un document sauvegardé : { token }. */
public final class TokenArgs {

    private String token;

    public String getToken() {
        return token;
    }
}
