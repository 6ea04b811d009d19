/*
 * JSON arguments of openUrl; an absent url key leaves it null.
 */
package fr.pelvera.documents;

/** Arguments d'openUrl : { url }. */
public final class UrlArgs {

    private String url;

    public String getUrl() {
        return url;
    }
}
