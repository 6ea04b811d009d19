/*
 * JSON arguments of writeBack: the file whose bytes go to the saved document named by token.
 */
package fr.pelvera.documents;

/** Arguments de writeBack : { from, token }. */
public final class WriteArgs {

    private String from;

    private String token;

    public String getFrom() {
        return from;
    }

    public String getToken() {
        return token;
    }
}
