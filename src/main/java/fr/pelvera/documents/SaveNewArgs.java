/*
 * JSON arguments of saveNew; absent keys leave the fields null.
 */
package fr.pelvera.documents;

/** Arguments de saveNew : { from, name }. */
public final class SaveNewArgs {

    private String from;

    private String name;

    public String getFrom() {
        return from;
    }

    public String getName() {
        return name;
    }
}
